/*
 * Binds a list of DistanceLevelItem entries to list rows that show each speaker's name, distance
 * and level, and swaps those read-only views for edit fields whenever the results activity's
 * static edit flag is set. Each edit field gets a chain of input filters (range, decimal places,
 * partial regex) and a text watcher that parses the text with the locale's number format and
 * writes the value into lstUpdatedItems. That list is built at construction from the same item
 * objects as lstItems, so a change made through one is seen through the other. Display text,
 * filter patterns and parsing all follow the device locale's decimal separator, detected once in
 * the constructor.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SpeakerDetectionResultsActivity;
import com.zendanor.AudysseyMultEq.model.DistanceLevelItem;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.FontFitTextView;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnUnitDistanceType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeakerDetectionDistanceLevelAdapter extends BaseAdapter {



    private final Context mContext;
    /**
     * Drives the row count, getItem and every value shown in getView.
     */
    public ArrayList<DistanceLevelItem> lstItems = null;
    /**
     * Receives every edit from the text watchers, indexed by the row's holder index, so it must
     * keep the same order and size as lstItems.
     */
    public ArrayList<DistanceLevelItem> lstUpdatedItems = null;
    private final EnUnitDistanceType enUnitDistanceType;

    private final Locale mLocale;
    private final NumberFormat mNumberFormat;
    /**
     * True when the locale writes decimals with a comma; picks which regex pattern each edit field
     * gets.
     */
    private final boolean mIsDecimalComma;


    public SpeakerDetectionDistanceLevelAdapter(Context context, ArrayList<DistanceLevelItem> packageList,EnUnitDistanceType enUnitDistanceType) {
        this.mContext = context;
        this.lstItems = packageList;
        lstUpdatedItems = new ArrayList<>();
        lstUpdatedItems.addAll(packageList);
        this.enUnitDistanceType = enUnitDistanceType;
        mLocale = mContext.getResources().getConfiguration().locale;
        mNumberFormat = NumberFormat.getInstance(mLocale);
        // Check decimal separator based on locale
        String val = String.format(mLocale, "%.1f", 0.0F);
        mIsDecimalComma = (val.contains(","));


        // The distance ceiling is fixed once here: 18 in meters, and in feet either 60 or 59.1
        // depending on Utility's check of the selected target model name.
        if (enUnitDistanceType == EnUnitDistanceType.EnUnitDistanceType_Meters) {
            distanceMaxValue = 18.0f;
        }
        else{
            if(Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                distanceMaxValue = 60.0f;//60 feet value
            }
            else{
                distanceMaxValue = 59.1f;
            }
        }

    }
    /**
     * Cached on each row view through its tag; index is rewritten on every bind, so watchers that
     * capture the holder always write to the row currently shown.
     */
    class ViewHolder {
        FontFitTextView locationTV;
        TextView distanceTV;
        TextView levelTV;
        EditText distanceEditText;
        EditText levelEditText;
        TextWatcher distanceWatcher;
        TextWatcher levelWatcher;
        int index;
    }

    @Override
    public int getCount() {
        return lstItems.size();
    }

    @Override
    public Object getItem(int index) {
        return lstItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports the same id of 0.
        return 0;
    }

    private final float distanceMaxValue;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myConvertView = convertView;
        // A new row is inflated only when no recycled view is passed in; a recycled view already
        // carries its holder.
        if (myConvertView == null) {
            myConvertView = mInflater.inflate(R.layout.list_item_speaker_detection_result_distance_level, null);

            ViewHolder holder = new ViewHolder();


            holder.locationTV = myConvertView.findViewById(R.id.location_tv);
            holder.distanceTV = myConvertView.findViewById(R.id.distance_tv);
            holder.levelTV = myConvertView.findViewById(R.id.level_tv);

            holder.distanceEditText = myConvertView.findViewById(R.id.distance_et);
            holder.levelEditText = myConvertView.findViewById(R.id.level_et);

            myConvertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) myConvertView.getTag();

        // Each bind adds new watchers, so the previous ones are removed first to keep one watcher
        // per field and to stop the setText calls below from writing the display text back into
        // the list.
        if(holder.distanceWatcher != null) {
            holder.distanceEditText.removeTextChangedListener(holder.distanceWatcher);
        }
        if(holder.levelWatcher != null) {
            holder.levelEditText.removeTextChangedListener(holder.levelWatcher);
        }

        holder.index = position;


        EnChannelType channelType = lstItems.get(holder.index).getChannelType();
        float distance = lstItems.get(holder.index).getDistance();
        float level = lstItems.get(holder.index).getLevel();

        String sChannelTypeName = Utility.getSpeakerName(mContext,channelType);
        holder.locationTV.setText(sChannelTypeName);


        // The level is rounded to the nearest half before display; getSignedSpeakerLevel adds a
        // plus sign to positive values.
        holder.levelTV.setText(getSignedSpeakerLevel(Utility.roundToHalf(level)));
        if (enUnitDistanceType == EnUnitDistanceType.EnUnitDistanceType_Meters) {
            holder.distanceTV.setText(String.format(mLocale, "%.2f", distance));

            // Up to two integer digits and up to two decimals, e.g. "12.34" is accepted; in comma
            // locales the separator in the pattern becomes a comma.
            String decimalFormatter = "^([0-9]{1,2})?(\\.([0-9]{0,2}))?$";
            if(mIsDecimalComma) {
                decimalFormatter = "^([0-9]{1,2})?(\\,([0-9]{0,2}))?$";
            }
            // Android runs the filters in array order, so a keystroke must pass the 0 to
            // distanceMaxValue range check, the decimal-place limit and the pattern.
            holder.distanceEditText.setFilters(new InputFilter[]{new InputFilterMinMax( 0, distanceMaxValue), new DecimalDigitsInputFilter(2), new PartialRegexInputFilter(decimalFormatter)});
        } else {

            holder.distanceTV.setText(String.format(mLocale, "%.1f", distance));
            // Feet use the same shape as meters but allow only one decimal, e.g. "59.1".
            String decimalFormatter = "^([0-9]{1,2})?(\\.([0-9]{0,1}))?$";
            if(mIsDecimalComma) {
                decimalFormatter = "^([0-9]{1,2})?(\\,([0-9]{0,1}))?$";
            }
            holder.distanceEditText.setFilters(new InputFilter[]{new InputFilterMinMax( 0, distanceMaxValue), new DecimalDigitsInputFilter(1), new PartialRegexInputFilter(decimalFormatter)});
        }

        if(mIsDecimalComma) {
            // Levels are limited to -12..12 with one decimal; the pattern allows an optional sign,
            // up to two digits, and after the separator at most one character from the class
            // [0,5].
            holder.levelEditText.setFilters(new InputFilter[]{new InputFilterMinMax( -12.0f, 12.0f), new DecimalDigitsInputFilter(1), new PartialRegexInputFilter("^([-+]{1})?([0-9]{1,2})?(\\,([0,5]{1})?)?$")});
        } else {
            holder.levelEditText.setFilters(new InputFilter[]{new InputFilterMinMax( -12.0f, 12.0f), new DecimalDigitsInputFilter(1), new PartialRegexInputFilter("^([-+]{1})?([0-9]{1,2})?(\\.([0,5]{1})?)?$")});
        }
        LogUtil.i("iSEditModeActive >" + SpeakerDetectionResultsActivity.iSEditModeActive + " channelType >" + channelType + " distance >" + distance);

        // The static flag is read only while binding, so rows change mode only when the list is
        // rebound.
        if(SpeakerDetectionResultsActivity.iSEditModeActive) {
            holder.distanceEditText.setVisibility(View.VISIBLE);
            holder.levelEditText.setVisibility(View.VISIBLE);
            if (EnUnitDistanceType.EnUnitDistanceType_Feet == enUnitDistanceType) {
                holder.distanceEditText.setText(String.format(mLocale, "%.1f", distance));
            } else {
                holder.distanceEditText.setText(String.format(mLocale, "%.2f", distance));
            }

            // Only the first row asks for focus, which places the cursor in its distance field.
            if(position == 0) {
                holder.distanceEditText.requestFocus();
            }

            holder.levelEditText.setText(String.format(mLocale, "%.1f", Utility.roundToHalf(level)));

            holder.distanceTV.setVisibility(View.GONE);
            holder.levelTV.setVisibility(View.GONE);
        } else {
            holder.distanceEditText.setVisibility(View.GONE);
            holder.levelEditText.setVisibility(View.GONE);

            // On leaving edit mode, the soft keyboard is hidden if a view inside this row still
            // holds focus.
            View focusObj = myConvertView.findFocus();
            if (focusObj != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusObj.getWindowToken(), 0);
            }

            holder.distanceTV.setVisibility(View.VISIBLE);
            holder.levelTV.setVisibility(View.VISIBLE);
        }




        holder.distanceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editText) {
                // Clearing the field stores a distance of 0, while text that fails to parse is
                // only logged and leaves the previous distance in place.
                if (editText.length() == 0) {
                    lstUpdatedItems.get(holder.index).setDistance(0.0f);
                } else {
                    try {
                        float mDistanceValue = parseLocalizedFloat(editText.toString());
                        lstUpdatedItems.get(holder.index).setDistance(mDistanceValue);
                    } catch (ParseException e) {
                        LogUtil.d("Edited value" + e);
                    } catch (Exception e) {
                        LogUtil.d("Edited value" + e);
                    }
                }
            }
        };

        holder.distanceEditText.addTextChangedListener(holder.distanceWatcher);


        holder.levelWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editText) {
                // Unlike distance, a level that fails to parse is reset to 0, as is an empty
                // field.
                if (editText.length() == 0) {
                    lstUpdatedItems.get(holder.index).setLevel(0.0f);
                } else {
                    try {
                        float mLevelValue = parseLocalizedFloat(editText.toString());
                        lstUpdatedItems.get(holder.index).setLevel(mLevelValue);
                    } catch (ParseException e) {
                        lstUpdatedItems.get(holder.index).setLevel(0.0f);
                    } catch (Exception e) {
                        lstUpdatedItems.get(holder.index).setLevel(0.0f);
                    }
                }
            }
        };
        holder.levelEditText.addTextChangedListener(holder.levelWatcher);

        return myConvertView;
    }




    /**
     * Parses string using locale-specific decimal format
     */
    private float parseLocalizedFloat(String textValue) throws ParseException {
        // The level field may begin with a plus sign, which the locale format's parse would
        // reject, so it is removed first; "+3,5" in a comma locale parses as 3.5.
        if (textValue.startsWith("+")) {
            textValue = textValue.substring(1);
        }
        if (mNumberFormat instanceof DecimalFormat) {
            return Objects.requireNonNull(((DecimalFormat) mNumberFormat).parse(textValue)).floatValue();
        } else {
            // Fallback to invariant locale if needed
            return Float.parseFloat(textValue);
        }
    }
    /**
     * Rejects any edit whose resulting text is not a number inside [min, max].
     */
    class InputFilterMinMax implements InputFilter {

        private final float min;
        private final float max;

        public InputFilterMinMax(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String inputText = "";
            try {
                // Rebuilds the text as it would read after the edit: the replaced span is cut out
                // and the new source is inserted at dstart.
                String startText = dest.toString().substring(0, dstart);
                String endText = dest.toString().substring(dend);
                inputText = startText + endText;
                inputText = inputText.substring(0, dstart) + source.toString() + inputText.substring(dstart);
            } catch (Exception e) {
            }
            // A lone sign is let through so that the user can start typing a signed value.
            if (inputText.length() == 1 && (inputText.charAt(0) == '-' || inputText.charAt(0) == '+')) {
                return null;
            }
            try {
                 // Example with max 18: the field holds "1" and "9" is typed, giving "19", which
                 // is out of range and is dropped.
                 float input = parseLocalizedFloat(inputText);
                LogUtil.i("44488#input >" + input);
                if (isInRange(min, max, input))
                    return null;
            } catch (ParseException | NumberFormatException nfe) {
            }
            // Returning empty text discards the inserted characters; a deletion's source is
            // already empty, so a deletion still goes through even when what remains does not
            // parse.
            return "";
        }

        private boolean isInRange(Float a, Float b, Float c) {
            // Accepts the bounds in either order, so (12, -12) behaves like (-12, 12).
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

    }
    /**
     * Limits how many digits may follow the first dot or comma in the field.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        private final int decimalDigits;

        public DecimalDigitsInputFilter(int decimalDigits) {
            this.decimalDigits = decimalDigits;
        }


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
// Find the position of the decimal separator
            final int dlen = dest.length();
            int dotPosition = -1;
            for (int i = 0; i < dlen; i++) {
                char c = dest.charAt(i);
                if (c == '.' || c == ',') {
                    dotPosition = i;
                    break;
                }
            }
// If there is a separator present
            if (dotPosition >= 0) {
// prevent inputting a second separator
                if (source.equals(".") || source.equals(",")) {
                    return "";
                }
// Only filter if the edit ends after the separator
                if (dend <= dotPosition) {
                    // Edits that end at or before the separator change only the whole-number part
                    // and are always allowed.
                    return null;
                }
// Allow only while the decimal part stays within ($decimalDigits)
                if (dlen - dotPosition <= decimalDigits) {
                    return null;
                }
                return "";
            }

            return null;
        }


    }
    /**
     * Accepts text that fully matches the pattern, or that the matcher ran into the end of,
     * treating it as a possible beginning of a match.
     */
    public class PartialRegexInputFilter implements InputFilter {
        private final Pattern mPattern;

        public PartialRegexInputFilter(String pattern) {
            this.mPattern = Pattern.compile(pattern);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Build the result string as the user would see it
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()).toString();

            // Check if the result matches the pattern
            Matcher matcher = mPattern.matcher(result);
            if (matcher.matches() || matcher.hitEnd()) {
                return null;  // Allows partial match or a full match
            } else {
                return "";  // Rejects input if it doesn't match
            }
        }
    }
    /**
     * Rounding is left to the caller; this only adds a plus sign to positive values, so 3.5 gives
     * "+3.5", while 0 and -2 give "0.0" and "-2.0".
     */
    String getSignedSpeakerLevel(float level){

        float roundedLevel = level;
        if (roundedLevel > 0) {
            return String.format(mLocale, "+%.1f", roundedLevel);
        } else {
            return String.format(mLocale, "%.1f", roundedLevel);
        }
    }
    /**
     * Rounds half up using the float's exact binary value: round(1.25f, 1) gives 1.3, since 1.25
     * is exact in binary. A negative place count throws, and any failure of the conversion returns
     * 0.
     */
    private float round(float value, int decimal) {
        if (decimal < 0) throw new IllegalArgumentException();
        BigDecimal bd;
        try {
            bd = new BigDecimal(value);
            bd = bd.setScale(decimal, RoundingMode.HALF_UP);
            return bd.floatValue();
        }catch (Exception e) {
            return 0;
        }
    }
    /**
     * Truncates rather than rounds by copying the float's decimal string up to the wanted number
     * of digits after the dot: 3.789f with 1 decimal gives "3.7", and with 0 decimals gives "3.",
     * which still parses as 3.0.
     */
    public static float roundDown(float value, int decimal) {
        try {
            String originalString = String.valueOf(value);

            int startIndex = -1;
            String resultString = "";
            int numberAfterDot=0;

            for (int i = 0; i < originalString.length(); i++) {
                String current = "" + originalString.charAt(i);

                if (startIndex > -1) {
                    numberAfterDot++;
                    if(numberAfterDot > decimal) {
                        break;
                    }
                    resultString = resultString.concat(current);
                } else {
                    resultString = resultString.concat(current);
                }

                if (current.equals(".")) {
                    startIndex = 0;
                }
            }

            return Float.parseFloat(resultString);
        }
        catch (Exception e) {
            // Any failure while building or parsing the truncated text gives 0.
            return 0;
        }
    }

}
