package com.zendanor.dmaudysseylibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filter setting data.
 */
@SuppressWarnings("unused")
public class FilterData {

  /**
   * Getters and setters hand out and store the same list object with no copy, so a caller's later
   * changes to a list show up here.
   */
  private ArrayList<Float> mDispLargeData;

  private ArrayList<Float> mDispSmallData;

  private ArrayList<Float> mCoefficient32kHz;

  private ArrayList<Float> mCoefficient441kHz;

  private ArrayList<Float> mCoefficient48kHz;

  /**
   * @return the Data of Large.
   */
  public ArrayList<Float> getDispLargeData() {
    return mDispLargeData;
  }

  /**
   * @return the Data of Small.
   */
  public ArrayList<Float> getDispSmallData() {
    return mDispSmallData;
  }

  /**
   * @return the Data of 32kHz sampling.
   */
  public ArrayList<Float> getCoefficient32kHz() {
    return mCoefficient32kHz;
  }

  /**
   * Set FilterData.
   *
   * @param data
   *          data of Coefficient32kHz
   */
  public void setCoefficient32kHz(ArrayList<Float> data) {
    mCoefficient32kHz = data;
  }

  /**
   * @return the Data of 441kHz sampling.
   */
  public ArrayList<Float> getCoefficient441kHz() {
    return mCoefficient441kHz;
  }

  /**
   * Set FilterData.
   *
   * @param data
   *          data of Coefficient441kHz
   */
  public void setCoefficient441kHz(ArrayList<Float> data) {
    mCoefficient441kHz = data;
  }

  /**
   * @return the Data of 48kHz sampling.
   */
  public ArrayList<Float> getCoefficient48kHz() {
    return mCoefficient48kHz;
  }

  /**
   * Set FilterData.
   *
   * @param data
   *          data of Coefficient48kHz
   */
  public void setCoefficient48kHz(ArrayList<Float> data) {
    mCoefficient48kHz = data;
  }

  /**
   * Set FilterData.
   *
   * @param data
   *          the Data of Large.
   */
  public void setDispLargeData(ArrayList<Float> data) {
    mDispLargeData = data;
  }

  /**
   * Set FilterData.
   *
   * @param data
   *          the Data of Small.
   */
  public void setDispSmallData(ArrayList<Float> data) {
    mDispSmallData = data;
  }

  /**
   * Get the Data Size by Sampling Frequency.
   *
   * @param enSamplingFreq
   *          Same as EnSamplingFreq.
   * @return returns the Size of Data Allocation, or 0 when there is no data.
   */
  public int getDataSize(EnSamplingFreq enSamplingFreq) {
    // A null frequency counts as no data. Returning here also avoids the NullPointerException that
    // a switch on null would throw.
    if (enSamplingFreq == null) {
      return 0;
    }
    switch (enSamplingFreq) {
      case EnSamplingFreq_32kHz:
        // A list that was never set counts as size 0, so sums below treat a missing rate as empty.
        return mCoefficient32kHz != null ? mCoefficient32kHz.size() : 0;

      case EnSamplingFreq_441kHz:
        return mCoefficient441kHz != null ? mCoefficient441kHz.size() : 0;

      case EnSamplingFreq_48kHz:
        return mCoefficient48kHz != null ? mCoefficient48kHz.size() : 0;

      default:
        break;
    }
    return 0;
  }

  /**
   * Get Data Size Sum of SamplingFreq 32kHz & 441kHz.
   * Calculates with "By Sampling Frequency".(If the data size of one side is 0, the other side
   * becomes the Size of Data Allocation.)
   *
   * @return returns the Size of Data Allocation.
   */
  public int getDataSizeSum32and441Khz() {
    // Null or unset lists add 0. For example, 32kHz with 10 values and no 44.1kHz data gives 10.
    return getDataSizeSum(Arrays.asList(EnSamplingFreq.EnSamplingFreq_32kHz,
        EnSamplingFreq.EnSamplingFreq_441kHz));
  }

  /**
   * Get Data Size Sum of SamplingFreq ALL.
   * Calculates with "By Sampling Frequency".(If the data size of one side is 0, the other side
   * becomes the Size of Data Allocation.)
   *
   * @return returns the Size of Data Allocation.
   */
  public int getDataSizeSum() {
    // Sum over all three rates. The order of the list does not change the result.
    return getDataSizeSum(Arrays.asList(EnSamplingFreq.EnSamplingFreq_32kHz,
        EnSamplingFreq.EnSamplingFreq_48kHz, EnSamplingFreq.EnSamplingFreq_441kHz));
  }

  /**
   * Get Data Size Sum.
   * Calculates with "By Sampling Frequency".(If the data size of one side is 0, the other side
   * becomes the Size of Data Allocation.)
   *
   * @return returns the Size of Data Allocation.
   */
  private int getDataSizeSum(List<EnSamplingFreq> sampleList) {
    if (sampleList == null) {
      return 0;
    }

    int size = 0;
    for (EnSamplingFreq enSampleFreq : sampleList) {
      size += getDataSize(enSampleFreq);
    }
    return size;
  }

  /**
   * Get List of Filter Data.
   *
   * @param enSampleFreq
   *          Type of Sampling frequency.
   * @return Array of coefficient data, empty when there is no data.
   */
  public Float[] getAsFloatArray(EnSamplingFreq enSampleFreq) {
    ArrayList<Float> fl = null;

    // enSampleFreq must not be null: switching on null throws NullPointerException, unlike
    // getDataSize, which returns 0.
    switch (enSampleFreq) {
      case EnSamplingFreq_32kHz:
        fl = getCoefficient32kHz();
        break;

      case EnSamplingFreq_441kHz:
        fl = getCoefficient441kHz();
        break;

      case EnSamplingFreq_48kHz:
        fl = getCoefficient48kHz();
        break;

      default:
        break;
    }

    if (fl != null) {
      // A new array is built on each call, so writing to it leaves the stored list unchanged.
      // Elements that are null in the list stay null.
      Float[] dl = new Float[fl.size()];

      for (int i = 0; i < fl.size(); i++) {
        dl[i] = fl.get(i);
      }

      return dl;
    } else {
      // An unset list gives an empty array, never null, so callers can loop without a null check.
      return new Float[0];
    }
  }
}
