package com.zendanor.dmaudysseylibrary;

/**
 * CalculatedCurve
 *
 */
public class CalculatedCurve {
    /**
     * Before and after point lists for the channel given by channelId. Setters keep the array
     * references they are given and getters return them, with no copy.
     */
    float[] beforeCgPointList;
    float[] afterCgPointList;
    int channelId;


    /**
     *
     * @return float type's before cgpoint list
     */
    public float[] getBeforeCgPointList() {
        return beforeCgPointList;
    }

    /**
     *
     * @param beforeCgPointList
     */
    public void setBeforeCgPointList(float[] beforeCgPointList) {
        this.beforeCgPointList = beforeCgPointList;
    }

    /**
     *
     * @return float type's after cgpoint list
     */
    public float[] getAfterCgPointList() {
        return afterCgPointList;
    }

    /**
     *
     * @param afterCgPointList
     */
    public void setAfterCgPointList(float[] afterCgPointList) {
        this.afterCgPointList = afterCgPointList;
    }

    /**
     *
     * @return int type's channel id
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     *
     * @param channelId
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
