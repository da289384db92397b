/*
 * Shows one row per speaker location of a detection result, with its size setting (Small, Large
 * and other codes) and its crossover frequency, and lets the user edit them while
 * SpeakerDetectionResultsActivity.iSEditModeActive is set. The constructor takes the caller's list
 * of ConfigCrossoverItem and may append subwoofer mode and layout rows. It then normalises each
 * row's values. getView binds each row to text views and spinners, using code-to-label and
 * code-to-position tables chosen by the receiver model family from
 * MultEqApplication.selectedMultEqData. Spinner listeners write the picked codes back into the
 * items and call updateRowItemCondition, which applies the front, surround and subwoofer rules
 * across all rows and then asks the list to redraw.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SpeakerDetectionResultsActivity;
import com.zendanor.AudysseyMultEq.model.ConfigCrossoverItem;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.FontFitTextView;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSWLayout;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter whose rows are backed by the ConfigCrossoverItem list passed in; the row views read
 * from and write to those items directly.
 */
public class SpeakerDetectionConfigurationCrossoverAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list object itself, not a copy, so rows appended here and values changed
     * by the spinners show up in the caller's list too.
     */
    public  ArrayList<ConfigCrossoverItem> lstItems ;
    /**
     * True when any row is a subwoofer channel pair. It is set only in the constructor, and the
     * front-speaker rules in the constructor and in updateRowItemCondition branch on it.
     */
    boolean isSubwooferPresent = false;
    public SpeakerDetectionConfigurationCrossoverAdapter(Context context,
                                                         ArrayList configurationList) {
        mContext = context;
        lstItems = configurationList;
        // Extra subwoofer mode and layout rows are appended only for four-subwoofer models that
        // report more than one subwoofer; getView checks the same condition before labelling those
        // rows.
        if(Utility.isFourSubwooferModel(MultEqApplication.selectedMultEqData.getTargetModelName()) && 1<MultEqApplication.selectedMultEqData.getSubwooferNum())
        {
            ConfigCrossoverItem swModeConfigCrossoverItem = new ConfigCrossoverItem(mContext.getResources().getString(R.string.subwoofer_mode),
                    new ArrayList<>(Arrays.asList(EnChannelType.EnChannelType_SWMode)));
            // These added rows start as "S" with crossover "U" so the code tables below can handle
            // them like speaker rows; getView replaces their texts with the mode or layout name
            // and "-".
            swModeConfigCrossoverItem.setConfigurationValue("S");
            swModeConfigCrossoverItem.setCrossoverValue("U");
            lstItems.add(swModeConfigCrossoverItem);

            // The layout row is added only when the subwoofer mode is Directional. With Standard
            // mode there is a mode row and no layout row.
            if(EnSWMode.EnSWMode_Directional == MultEqApplication.selectedMultEqData.getSubwooferMode()) {
                ConfigCrossoverItem swLayoutConfigCrossoverItem = new ConfigCrossoverItem(mContext.getResources().getString(R.string.subwoofer_layout),
                        new ArrayList<>(Arrays.asList(EnChannelType.EnChannelType_SWLayout)));
                swLayoutConfigCrossoverItem.setConfigurationValue("S");
                swLayoutConfigCrossoverItem.setCrossoverValue("U");
                lstItems.add(swLayoutConfigCrossoverItem);
            }
        }
        // First pass: stores each row's crossover as received, including the added rows, and finds
        // out whether a subwoofer row exists. The second pass needs that answer for every row.
        for (ConfigCrossoverItem items : lstItems){
            items.setCrossoverOriginalValue(items.getCrossoverValue());
            if (Utility.isSubwooferChannelPair(items.getChannelPairName())){
                isSubwooferPresent = true;
            }
        }
        // Second pass, run after isSubwooferPresent is final. A front row that is Small with a
        // Full crossover and has no subwoofer beside it is changed to Large. For example "S"/"F"
        // becomes "L"/"F".
        for (ConfigCrossoverItem items : lstItems){
            // Subwoofer mode and layout rows are held at "S" and skipped by the front rule below.
            if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.subwoofer_mode)) || items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.subwoofer_layout))){
                items.setConfigurationValue("S");
                continue;
            }
            if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front))){
                if (!isSubwooferPresent){
                    if (items.getConfigurationValue().equalsIgnoreCase("S")){
                        if (items.getCrossoverValue().equalsIgnoreCase("F")){
                            items.setConfigurationValue("L");
                        }
                    }
                }

            }
        }
    }

    @Override
    public int getCount() {
        // One list row per item, including any appended subwoofer mode and layout rows.
        return lstItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return lstItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports ID 0.
        return 0;
    }

    /**
     * Per-row cache of views and selection state. It is created once for each inflated row view
     * and reused when Android recycles that view for another position.
     */
    final class ViewHolder {
        public FontFitTextView locationTV, configurationTV, crossoverTV;
        public Spinner mSpinnerConfiguration, mSpinnerCrossover, mSpinnerCrossoverNew;
        /**
         * Position of the item this view is showing now. It is rewritten on every bind, and the
         * listeners read it when they fire, so a recycled view always writes to its current item.
         */
        public int index;
        /**
         * -1 means nothing has been picked in the configuration spinner yet, so its dropdown marks
         * no entry with a check mark.
         */
        public int mConfigurationSelectedPosition = -1;
        /**
         * Shared by both crossover spinners of the row, so the check mark in either dropdown
         * follows whichever of the two spinners last reported a selection.
         */
        public int mCrossoverSelectedPosition = -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The spinners and their adapters are built only when a new row view is inflated. Recycled
        // views keep the lists built for the model that was selected at that time.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_item_speaker_detection_result_configuration_crossover, null);
            holder = new ViewHolder();
            holder.locationTV=(FontFitTextView)convertView.findViewById(R.id.location_tv);
            holder.configurationTV=(FontFitTextView)convertView.findViewById(R.id.configuration_tv);
            holder.crossoverTV=(FontFitTextView)convertView.findViewById(R.id.crossover_tv);

            holder.mSpinnerConfiguration = (Spinner)convertView.findViewById(R.id.configuration_spinner);
            // Small sits at position 0 and Large at 1; getConfigurationIndex relies on this order.
            List<Configuration> lstConfiguration = new ArrayList<>();
            lstConfiguration.add(new Configuration(mContext.getResources().getString(R.string.text_small),"S"));
            lstConfiguration.add(new Configuration(mContext.getResources().getString(R.string.text_large),"L"));
            ConfigurationSpinnerAdapter adapterConfiguration = new ConfigurationSpinnerAdapter(mContext,
                    R.layout.activity_spinner_item, lstConfiguration, holder);
            holder.mSpinnerConfiguration.setAdapter(adapterConfiguration);

            holder.mSpinnerCrossover = (Spinner)convertView.findViewById(R.id.crossover_spinner);
            // Entries pair a display label with the two-character code stored in the item.
            // Three-digit frequencies use their first two digits, so "10" is 100Hz and "25" is
            // 250Hz.
            List<CrosssoverFrequency> lstCrossoverFrequency = new ArrayList<>();
            lstCrossoverFrequency.add(new CrosssoverFrequency("40Hz", "40"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("60Hz", "60"));
            // 70Hz is offered only when isNotFY23OrNewerModel is false for the model. Its presence
            // shifts every later position by one, which is why the index tables differ per model
            // family.
            if (!Utility.isNotFY23OrNewerModel(MultEqApplication.selectedMultEqData.getTargetModelName()))
                lstCrossoverFrequency.add(new CrosssoverFrequency("70Hz", "70"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("80Hz", "80"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("90Hz", "90"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("100Hz", "10"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("110Hz", "11"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("120Hz", "12"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("150Hz", "15"));
            // 180Hz is offered only for the model families listed here. When 70Hz is left out and
            // 180Hz is kept, the order matches getCrossoverIndexFromFY20ToFy22. When both are
            // present it matches getCrossoverIndexFromFY23.
            if (Utility.isFY20AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY21AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY21FlagshipAVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY22AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY23FlagshipAVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY23AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2023AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2024AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2025AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2026AVR(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                lstCrossoverFrequency.add(new CrosssoverFrequency("180Hz", "18"));
            }
            lstCrossoverFrequency.add(new CrosssoverFrequency("200Hz", "20"));
            lstCrossoverFrequency.add(new CrosssoverFrequency("250Hz", "25"));
            CrossoverSpinnerAdapter adapterCrossover = new CrossoverSpinnerAdapter(mContext,
                    R.layout.activity_spinner_item, lstCrossoverFrequency, holder);
            holder.mSpinnerCrossover.setAdapter(adapterCrossover);

            // Second crossover spinner: the same frequencies with Full Range "F" put first at
            // position 0, so each frequency sits one place later than in the first spinner, as
            // getCrossoverIndexFromFY23New expects.
            holder.mSpinnerCrossoverNew = (Spinner) convertView.findViewById(R.id.crossover_spinner_new);
            List<CrosssoverFrequency> lstCrossoverFrequency1 = new ArrayList<>();
            lstCrossoverFrequency1.add(new CrosssoverFrequency(mContext.getResources().getString(R.string.text_fullrange), "F"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("40Hz", "40"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("60Hz", "60"));
            if (!Utility.isNotFY23OrNewerModel(MultEqApplication.selectedMultEqData.getTargetModelName()))
                lstCrossoverFrequency1.add(new CrosssoverFrequency("70Hz", "70"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("80Hz", "80"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("90Hz", "90"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("100Hz", "10"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("110Hz", "11"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("120Hz", "12"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("150Hz", "15"));
            if (Utility.isFY20AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY21AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY21FlagshipAVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY22AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY23FlagshipAVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isFY23AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2023AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2024AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2025AVR(MultEqApplication.selectedMultEqData.getTargetModelName())
                    || Utility.isCY2026AVR(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                lstCrossoverFrequency1.add(new CrosssoverFrequency("180Hz", "18"));
            }
            lstCrossoverFrequency1.add(new CrosssoverFrequency("200Hz", "20"));
            lstCrossoverFrequency1.add(new CrosssoverFrequency("250Hz", "25"));
            CrossoverSpinnerAdapter adapterCrossoverNew = new CrossoverSpinnerAdapter(mContext,
                    R.layout.activity_spinner_item, lstCrossoverFrequency1, holder);
            holder.mSpinnerCrossoverNew.setAdapter(adapterCrossoverNew);

            // The holder is stored on the view so the else branch can get it back when the list
            // recycles this view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Values are read from the item for this position on every bind, not cached in the holder,
        // because listeners and updateRowItemCondition change them between binds.
        holder.index = position;
        String location = lstItems.get(holder.index).getChannelPairName();
        String event = lstItems.get(holder.index).getConfigurationValue();
        String crossover = lstItems.get(holder.index).getCrossoverValue();

        holder.locationTV.setText(location);

        System.out.println("getConfigurationIndex>>"+location +">>"+event+">>"+crossover);
        // "S" selects position 0 and "L" position 1. "N" and "E" also select position 0 (Small),
        // and any other code gives -1.
        holder.mSpinnerConfiguration.setSelection(getConfigurationIndex(event));
        holder.mSpinnerConfiguration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try{
                    LogUtil.d("selected item " + arg2);
                    // Remembered so ConfigurationSpinnerAdapter can put the check mark beside this
                    // entry in the dropdown.
                    holder.mConfigurationSelectedPosition = arg2;
                    Configuration spinnerEventItem = (Configuration) holder.mSpinnerConfiguration.getAdapter().getItem (arg2);;
                    String event = spinnerEventItem.getValue();
                    lstItems.get(holder.index).setConfigurationValue(event);
                    // Large always gets a full-range crossover. Going back to Small restores the
                    // frequency last chosen in a crossover spinner, so choosing 80Hz, then Large,
                    // then Small again brings back "80".
                    if (event.equalsIgnoreCase("L")){
                        lstItems.get(holder.index).setCrossoverValue("F");
                    }else{
                        lstItems.get(holder.index).setCrossoverValue(lstItems.get(holder.index).getCrossoverSmallConfigPrevValue());
                    }
                    // Applies the rules that tie rows together and then refreshes the whole list,
                    // so other rows may change their values and editability after this pick.
                    updateRowItemCondition(holder.index);
                }catch (Exception ex){
                    // Any exception while handling the pick leaves the row's configuration as "N",
                    // shown as None.
                    lstItems.get(holder.index).setConfigurationValue("N");
                    lstItems.get(holder.index).setChannelPairName(lstItems.get(holder.index).getChannelPairName());
                    lstItems.get(holder.index).setSpeakerList(lstItems.get(holder.index).getSpeakerList());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The position for the stored code comes from the table for the model family; a code that
        // is not in the table gives -1.
        holder.mSpinnerCrossover.setSelection(getCrossoverIndex(MultEqApplication.selectedMultEqData.getTargetModelName(),crossover));
        holder.mSpinnerCrossover.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try{
                    holder.mCrossoverSelectedPosition = arg2;
                    CrosssoverFrequency spinnerEventItem = (CrosssoverFrequency) holder.mSpinnerCrossover.getAdapter().getItem (arg2);
                    String event = spinnerEventItem.getValue();
                    lstItems.get(holder.index).setCrossoverValue(event);
                    // Also saved as the frequency to restore when the row goes from Large back to
                    // Small.
                    lstItems.get(holder.index).setCrossoverSmallConfigPrevValue(event);
                    // Keeps size and crossover consistent: Full means Large and any frequency
                    // means Small. Only the second spinner offers "F", so picks from this spinner
                    // set Small.
                    if (event.equalsIgnoreCase("F")){
                        lstItems.get(holder.index).setConfigurationValue("L");
                    }else{
                        lstItems.get(holder.index).setConfigurationValue("S");
                    }
                    updateRowItemCondition(holder.index);
                }catch (Exception ex){
                    // On an exception the crossover falls back to "U", shown as Unknown.
                    lstItems.get(holder.index).setCrossoverValue("U");
                    lstItems.get(holder.index).setChannelPairName(lstItems.get(holder.index).getChannelPairName());
                    lstItems.get(holder.index).setSpeakerList(lstItems.get(holder.index).getSpeakerList());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // getCrossoverIndexNew returns -1 for models outside the FY23-or-newer family, where this
        // spinner is not used.
        holder.mSpinnerCrossoverNew.setSelection(getCrossoverIndexNew(MultEqApplication.selectedMultEqData.getTargetModelName(),crossover));
        holder.mSpinnerCrossoverNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try{
                    holder.mCrossoverSelectedPosition = arg2;
                    CrosssoverFrequency spinnerEventItem = (CrosssoverFrequency) holder.mSpinnerCrossoverNew.getAdapter().getItem (arg2);
                    String event = spinnerEventItem.getValue();
                    System.out.println("thecfc>>"+event);
                    lstItems.get(holder.index).setCrossoverValue(event);
                    // As with the first spinner, a frequency picked here becomes the value
                    // restored when the row returns to Small.
                    lstItems.get(holder.index).setCrossoverSmallConfigPrevValue(event);
                    // Picking Full Range here turns the row Large; picking any frequency turns it
                    // Small.
                    if (event.equalsIgnoreCase("F")){
                        lstItems.get(holder.index).setConfigurationValue("L");
                    }else{
                        lstItems.get(holder.index).setConfigurationValue("S");
                    }
                    updateRowItemCondition(holder.index);
                }catch (Exception ex){
                    lstItems.get(holder.index).setCrossoverValue("U");
                    lstItems.get(holder.index).setChannelPairName(lstItems.get(holder.index).getChannelPairName());
                    lstItems.get(holder.index).setSpeakerList(lstItems.get(holder.index).getSpeakerList());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // A null or empty configuration is shown as "N", which getConfiguration turns into the
        // None text.
        String configValue = "";
        if (event == null){
            configValue = "N";
        }else {
            if (event.length()==0){
                configValue = "N";
            }else {
                configValue = event;
            }
        }
        // Older models show the size as text. FY23-or-newer models always show the Yes text and
        // hide the size spinner, so their size changes only through the crossover pick.
        if (Utility.isNotFY23OrNewerModel(MultEqApplication.selectedMultEqData.getTargetModelName()))
            holder.configurationTV.setText(getConfiguration(configValue));
        else {
            holder.configurationTV.setText(mContext.getResources().getString(R.string.measurement_yes));
            holder.mSpinnerConfiguration.setVisibility(View.GONE);
        }
        // Labels come from the string table for the model family; a code that is not in the table
        // shows as an empty string.
        holder.crossoverTV.setText(getCrossover(MultEqApplication.selectedMultEqData.getTargetModelName(),crossover));
        // Subwoofer rows show the item's subwoofer status in place of a size, and "-" for
        // crossover.
        if (Utility.isSubwooferChannelPair(location)){
            String values = lstItems.get(holder.index).getSubwooferStatus();
            holder.configurationTV.setText(values);
            holder.crossoverTV.setText("-");
        }
        // Uses the same condition as the constructor, so these labels apply only when the mode and
        // layout rows were appended.
        if(Utility.isFourSubwooferModel(MultEqApplication.selectedMultEqData.getTargetModelName()) && 1<MultEqApplication.selectedMultEqData.getSubwooferNum()) {
            if (location.equalsIgnoreCase(mContext.getResources().getString(R.string.subwoofer_mode))) {
                //setting subwoofermode value
                holder.configurationTV.setText(getSubwooferMode(MultEqApplication.selectedMultEqData.getSubwooferMode()));
                holder.crossoverTV.setText("-");
            }
            if (location.equalsIgnoreCase(mContext.getResources().getString(R.string.subwoofer_layout))) {
                //setting subwooferlayout value
                holder.configurationTV.setText(getSubwooferLayout(MultEqApplication.selectedMultEqData.getSubwooferLayout()));
                holder.crossoverTV.setText("-");
            }
        }
        // Chooses text view or spinner for each column. The static edit flag is read on each bind,
        // so a change to it shows only on rows bound after the change.
        LogUtil.i("iSEditModeActive>" + SpeakerDetectionResultsActivity.iSEditModeActive);
        if (SpeakerDetectionResultsActivity.iSEditModeActive) {
            // Subwoofer, mode and layout rows are always read-only, even in edit mode.
            if (Utility.isSubwooferChannelPair(location) ||
                    location.equalsIgnoreCase(mContext.getResources().getString(R.string.subwoofer_mode))
                    || location.equalsIgnoreCase(mContext.getResources().getString(R.string.subwoofer_layout))) {
                holder.mSpinnerConfiguration.setVisibility(View.GONE);
                holder.configurationTV.setVisibility(View.VISIBLE);
                holder.mSpinnerCrossover.setVisibility(View.GONE);
                holder.mSpinnerCrossoverNew.setVisibility(View.GONE);
                holder.crossoverTV.setVisibility(View.VISIBLE);

            } else {
                // Small rows. An editable row gets the size spinner plus the first crossover
                // spinner on older models, or size text plus the Full Range spinner on newer ones.
                if (lstItems.get(holder.index).getConfigurationValue().equalsIgnoreCase("S")) {
                    if (lstItems.get(holder.index).isConfigEditable()) {
                        if (Utility.isNotFY23OrNewerModel(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                            holder.mSpinnerConfiguration.setVisibility(View.VISIBLE);
                            holder.configurationTV.setVisibility(View.GONE);
                            holder.mSpinnerCrossover.setVisibility(View.VISIBLE);
                            holder.crossoverTV.setVisibility(View.GONE);
                        } else {
                            holder.configurationTV.setVisibility(View.VISIBLE);
                            holder.mSpinnerCrossoverNew.setVisibility(View.VISIBLE);
                            holder.mSpinnerCrossover.setVisibility(View.GONE);
                            holder.crossoverTV.setVisibility(View.GONE);
                        }
                    } else {
                        // Small but locked: the size shows as text while the first crossover
                        // spinner stays visible, so the frequency can still be changed on any
                        // model family.
                        holder.mSpinnerConfiguration.setVisibility(View.GONE);
                        holder.configurationTV.setVisibility(View.VISIBLE);
                        holder.mSpinnerCrossoverNew.setVisibility(View.GONE);
                        holder.mSpinnerCrossover.setVisibility(View.VISIBLE);
                        holder.crossoverTV.setVisibility(View.GONE);
                    }
                } else {
                    // Large and other non-Small rows. The size spinner is offered only on older
                    // models when the row is editable.
                    if (lstItems.get(holder.index).isConfigEditable()) {
                        if (Utility.isNotFY23OrNewerModel(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                            holder.mSpinnerConfiguration.setVisibility(View.VISIBLE);
                            holder.configurationTV.setVisibility(View.GONE);
                        } else {
                            holder.mSpinnerCrossoverNew.setVisibility(View.VISIBLE);
                            holder.mSpinnerCrossover.setVisibility(View.GONE);
                            holder.configurationTV.setVisibility(View.VISIBLE);
                            holder.crossoverTV.setVisibility(View.GONE);
                        }
                    } else {
                        holder.mSpinnerConfiguration.setVisibility(View.GONE);
                        holder.configurationTV.setVisibility(View.VISIBLE);
                    }
                    // On older models a Large row shows its crossover as text. On newer models the
                    // Full Range spinner is shown whether or not the row is editable.
                    if (Utility.isNotFY23OrNewerModel(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                        holder.mSpinnerCrossover.setVisibility(View.GONE);
                        holder.crossoverTV.setVisibility(View.VISIBLE);
                    } else {
                        holder.mSpinnerCrossoverNew.setVisibility(View.VISIBLE);
                        holder.mSpinnerCrossover.setVisibility(View.GONE);
                        holder.crossoverTV.setVisibility(View.GONE);
                    }
                }
            }
        }else {
            // Outside edit mode every row shows plain text.
            holder.mSpinnerConfiguration.setVisibility(View.GONE);
            holder.mSpinnerCrossover.setVisibility(View.GONE);
            holder.mSpinnerCrossoverNew.setVisibility(View.GONE);
            holder.configurationTV.setVisibility(View.VISIBLE);
            holder.crossoverTV.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Directional and Standard map to their text; any other value, including null, shows "N/A".
     */
    private String getSubwooferMode(EnSWMode mSubwooferMode) {
        if(mSubwooferMode == EnSWMode.EnSWMode_Directional){
            return mContext.getResources().getString(R.string.subwoofer_mode_2);
        }else if(mSubwooferMode == EnSWMode.EnSWMode_Standard){
            return mContext.getResources().getString(R.string.subwoofer_mode_1);
        }
        return "N/A";
    }

    /**
     * Each of the four layouts maps to its text; any other value, including null, shows "N/A".
     */
    private String getSubwooferLayout(EnSWLayout mSubwooferLayout) {
        if(mSubwooferLayout== EnSWLayout.EnSWLayout_LeftRight){
            return mContext.getResources().getString(R.string.subwoofer_layout_1);
        } else if(mSubwooferLayout==EnSWLayout.EnSWLayout_FrontRear){
            return mContext.getResources().getString(R.string.subwoofer_layout_2);
        }else if(mSubwooferLayout==EnSWLayout.EnSWLayout_FlFrRear){
            return mContext.getResources().getString(R.string.subwoofer_layout_3);
        }else if(mSubwooferLayout == EnSWLayout.EnSWLayout_FlFrRlRr){
            return mContext.getResources().getString(R.string.subwoofer_layout_4);
        }
        return "N/A";
    }

    /**
     * Enforces the size rules after the row at the given position has changed. A front change
     * without a subwoofer locks front rows to Large/Full. A front change with a subwoofer either
     * forces the other speaker rows to Small or unlocks them. A surround change does the same for
     * surround back and front wide. Changes to any other row only trigger the refresh at the end.
     */
    public void updateRowItemCondition(int position){
        if (lstItems.get(position).getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front))){
            // Without a subwoofer every front row is made Large with Full crossover and locked,
            // even if the user just picked Small.
            if (!isSubwooferPresent){
                for (ConfigCrossoverItem items : lstItems){
                    if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front))){
                        if (items.getConfigurationValue().equalsIgnoreCase("S")){
                            items.setConfigurationValue("L");
                            items.setCrossoverValue("F");
                        }
                        // Locked whether or not its value had to change.
                        items.setConfigEditable(false);
                    }
                }
            }else{
                //front set to small: other speakers are forced to small
                if (lstItems.get(position).getConfigurationValue().equalsIgnoreCase("S")){
                    // Front and subwoofer rows are left as they are here, with front kept
                    // editable; every other row, including mode and layout rows, is locked.
                    for (ConfigCrossoverItem items : lstItems){
                        if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front)) || Utility.isSubwooferChannelPair(items.getChannelPairName())){
                            if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front))){
                                items.setConfigEditable(true);
                            }
                        }else {
                            if (items.getConfigurationValue().equalsIgnoreCase("L")){
                                items.setConfigurationValue("S");
                                // A row forced back to Small gets the frequency it last had as
                                // Small, from getCrossoverSmallConfigPrevValue.
                                items.setCrossoverValue(items.getCrossoverSmallConfigPrevValue());
                            }
                            items.setConfigEditable(false);
                        }
                    }
                }else{
                    // Starts as true and turns false once a Small surround row is met. Surround
                    // back and front wide rows visited before that get true, so the result depends
                    // on the surround row coming first in lstItems.
                    boolean makeDisable = true;
                    for (ConfigCrossoverItem items : lstItems){
                        if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front))){
                            // A Large front always gets a full-range crossover.
                            items.setCrossoverValue("F");
                        }else if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_surround))){
                            items.setConfigEditable(true);
                            if (items.getConfigurationValue().equalsIgnoreCase("S")){
                                makeDisable = false;
                            }
                        }else if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_surround_back)) || items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front_wide))){
                            // The flag value is passed straight to setConfigEditable: while it is
                            // true the row stays editable, and after a Small surround row it is
                            // locked.
                            items.setConfigEditable(makeDisable);
                        }else {
                            // Every other row, subwoofer and mode rows included, becomes editable
                            // again.
                            items.setConfigEditable(true);
                        }
                    }
                }
            }
        }else if (lstItems.get(position).getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_surround))){
            // A Small surround forces surround back and front wide to Small, restoring their
            // previous small frequency, and locks them.
            if (lstItems.get(position).getConfigurationValue().equalsIgnoreCase("S")){
                for (ConfigCrossoverItem items : lstItems){
                    if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_surround_back)) || items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front_wide))){
                        if (items.getConfigurationValue().equalsIgnoreCase("L")){
                            items.setConfigurationValue("S");
                            items.setCrossoverValue(items.getCrossoverSmallConfigPrevValue());
                        }
                        items.setConfigEditable(false);
                    }
                }
            }else{
                // A non-Small surround only unlocks surround back and front wide; their values
                // stay as they are.
                for (ConfigCrossoverItem items : lstItems){
                    if (items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_surround_back)) || items.getChannelPairName().equalsIgnoreCase(mContext.getResources().getString(R.string.measurement_front_wide))){
                        items.setConfigEditable(true);
                    }
                }
            }
        }
        // Redraws every row, so getView runs again and the visibility rules pick up the new values
        // and editable flags.
        notifyDataSetChanged();
    }

    /**
     * Turns a size code into display text. "I" and any code not listed come back unchanged.
     */
    public String getConfiguration(String value){
        String configuration = value;
        switch (value){
            case "S":
                configuration = mContext.getResources().getString(R.string.text_small);
                break;
            case "L":
                configuration = mContext.getResources().getString(R.string.text_large);
                break;
            case "N":
                configuration = mContext.getResources().getString(R.string.text_none);
                break;
            case "E":
                configuration = mContext.getResources().getString(R.string.text_exist);
                break;
            case "I":
                break;

        }
        return configuration;
    }

    /**
     * Maps a size code to a position in the two-entry size spinner. "I" and codes not listed give
     * -1.
     */
    public int getConfigurationIndex(String value){
        int configIndex = -1;
        switch (value){
            case "S":
                configIndex = 0;
                break;
            case "L":
                configIndex = 1;
                break;
            case "N":
                configIndex = 0;
                break;
            case "E":
                configIndex = 0;
                break;
            case "I":
                break;
        }
        return configIndex;
    }

    /**
     * Model families: FY20 to FY22, FY23 and the CY2023 to CY2026 models, and all others. The same
     * split is used in getCrossoverIndex.
     */
    public String getCrossover(String targetModelName, String value){
        if (Utility.isFY20AVR(targetModelName) || Utility.isFY21AVR(targetModelName)
                || Utility.isFY21FlagshipAVR(targetModelName) || Utility.isFY22AVR(targetModelName)) {
            return getCrossoverFromFY20ToFy22(value);
        } else if (Utility.isFY23FlagshipAVR(targetModelName) || Utility.isFY23AVR(targetModelName)
                || Utility.isCY2023AVR(targetModelName) || Utility.isCY2024AVR(targetModelName)
                || Utility.isCY2025AVR(targetModelName) || Utility.isCY2026AVR(targetModelName)) {
            return getCrossoverFromFY23(value);
        } else {
            return getCrossoverUptoFY19(value);
        }
    }

    /**
     * Gives the position in the first crossover spinner, using the index table for the family.
     */
    public int getCrossoverIndex(String targetModelName, String value){
        if (Utility.isFY20AVR(targetModelName) || Utility.isFY21AVR(targetModelName)
                || Utility.isFY21FlagshipAVR(targetModelName) || Utility.isFY22AVR(targetModelName)) {
            return getCrossoverIndexFromFY20ToFy22(value);
        } else if (Utility.isFY23FlagshipAVR(targetModelName) || Utility.isFY23AVR(targetModelName)
                || Utility.isCY2023AVR(targetModelName) || Utility.isCY2024AVR(targetModelName)
                || Utility.isCY2025AVR(targetModelName) || Utility.isCY2026AVR(targetModelName)) {
            return getCrossoverIndexFromFY23(value);
        } else {
            return getCrossoverIndexUptoFY19(value);
        }
    }

    /**
     * Gives the position in the Full Range spinner, or -1 for models where isNotFY23OrNewerModel
     * is true.
     */
    public int getCrossoverIndexNew(String targetModelName, String value){
        if (!Utility.isNotFY23OrNewerModel(targetModelName)) {
            return getCrossoverIndexFromFY23New(value);
        } else {
            return -1;
        }
    }

    /**
     * Code-to-label table for the family without 70Hz and 180Hz. Codes not listed give an empty
     * string.
     */
    public String getCrossoverUptoFY19(String value){
        String configuration = "";
            switch (value){
                case "40":
                    configuration = "40Hz";
                    break;
                case "60":
                    configuration = "60Hz";
                    break;
                case "80":
                    configuration = "80Hz";
                    break;
                case "90":
                    configuration = "90Hz";
                    break;
                case "10":
                    configuration = "100Hz";
                    break;
                case "11":
                    configuration = "110Hz";
                    break;
                case "12":
                    configuration = "120Hz";
                    break;
                case "15":
                    configuration = "150Hz";
                    break;
                case "20":
                    configuration = "200Hz";
                    break;
                case "25":
                    configuration = "250Hz";
                    break;
                // This table and the FY20 to FY22 one show "F" with the full-band text; the FY23
                // table uses the full-range text.
                case "F":
                    configuration = mContext.getResources().getString(R.string.text_fullband);
                    break;
                case "U":
                    configuration = mContext.getResources().getString(R.string.text_unknown);
                    break;

            }
        return configuration;
    }


    /**
     * Same as the previous table plus "18" for 180Hz.
     */
    public String getCrossoverFromFY20ToFy22(String value){
        String configuration = "";
        switch (value){
            case "40":
                configuration = "40Hz";
                break;
            case "60":
                configuration = "60Hz";
                break;
            case "80":
                configuration = "80Hz";
                break;
            case "90":
                configuration = "90Hz";
                break;
            case "10":
                configuration = "100Hz";
                break;
            case "11":
                configuration = "110Hz";
                break;
            case "12":
                configuration = "120Hz";
                break;
            case "15":
                configuration = "150Hz";
                break;
            case "18":
                configuration = "180Hz";
                break;
            case "20":
                configuration = "200Hz";
                break;
            case "25":
                configuration = "250Hz";
                break;
            case "F":
                configuration = mContext.getResources().getString(R.string.text_fullband);
                break;
            case "U":
                configuration = mContext.getResources().getString(R.string.text_unknown);
                break;

        }
        return configuration;
    }


    /**
     * Adds both "70" and "18" for the FY23-and-later families.
     */
    public String getCrossoverFromFY23(String value){
        String configuration = "";
        switch (value){
            case "40":
                configuration = "40Hz";
                break;
            case "60":
                configuration = "60Hz";
                break;
            case "70":
                configuration = "70Hz";
                break;
            case "80":
                configuration = "80Hz";
                break;
            case "90":
                configuration = "90Hz";
                break;
            case "10":
                configuration = "100Hz";
                break;
            case "11":
                configuration = "110Hz";
                break;
            case "12":
                configuration = "120Hz";
                break;
            case "15":
                configuration = "150Hz";
                break;
            case "18":
                configuration = "180Hz";
                break;
            case "20":
                configuration = "200Hz";
                break;
            case "25":
                configuration = "250Hz";
                break;
            case "F":
                configuration = mContext.getResources().getString(R.string.text_fullrange);
                break;
            case "U":
                configuration = mContext.getResources().getString(R.string.text_unknown);
                break;

        }
        return configuration;
    }


    /**
     * Positions for a list of 40 through 250Hz with no 70Hz or 180Hz entry. "F" gives 10, the
     * position right after 250Hz.
     */
    public int getCrossoverIndexUptoFY19(String value){
        int configIndex = -1;
        switch (value){
            case "40":
                configIndex = 0;
                break;
            case "60":
                configIndex = 1;
                break;
            case "80":
                configIndex = 2;
                break;
            case "90":
                configIndex = 3;
                break;
            case "10":
                configIndex = 4;
                break;
            case "11":
                configIndex = 5;
                break;
            case "12":
                configIndex = 6;
                break;
            case "15":
                configIndex = 7;
                break;
            case "20":
                configIndex = 8;
                break;
            case "25":
                configIndex = 9;
                break;
            case "F":
                configIndex = 10;
                break;
            // Unknown selects the first entry, 40Hz.
            case "U":
                configIndex = 0;
                break;
        }
        return configIndex;
    }

    /**
     * "18" takes position 8, so 200Hz and 250Hz move to 9 and 10.
     */
    public int getCrossoverIndexFromFY20ToFy22(String value){
        int configIndex = -1;
        switch (value){
            case "40":
                configIndex = 0;
                break;
            case "60":
                configIndex = 1;
                break;
            case "80":
                configIndex = 2;
                break;
            case "90":
                configIndex = 3;
                break;
            case "10":
                configIndex = 4;
                break;
            case "11":
                configIndex = 5;
                break;
            case "12":
                configIndex = 6;
                break;
            case "15":
                configIndex = 7;
                break;
            case "18":
                configIndex = 8;
                break;
            case "20":
                configIndex = 9;
                break;
            case "25":
                configIndex = 10;
                break;
            case "F":
                configIndex = 11;
                break;
            case "U":
                configIndex = 0;
                break;
        }
        return configIndex;
    }


    /**
     * Positions for the list that has both 70Hz and 180Hz. There is no "F" case, so Full gives -1.
     */
    public int getCrossoverIndexFromFY23(String value){
        int configIndex = -1;
        switch (value){
            case "40":
                configIndex = 0;
                break;
            case "60":
                configIndex = 1;
                break;
            case "70":
                configIndex = 2;
                break;
            case "80":
                configIndex = 3;
                break;
            case "90":
                configIndex = 4;
                break;
            case "10":
                configIndex = 5;
                break;
            case "11":
                configIndex = 6;
                break;
            case "12":
                configIndex = 7;
                break;
            case "15":
                configIndex = 8;
                break;
            case "18":
                configIndex = 9;
                break;
            case "20":
                configIndex = 10;
                break;
            case "25":
                configIndex = 11;
                break;
            case "U":
                configIndex = 0;
                break;
        }
        return configIndex;
    }

    /**
     * Every frequency is one place later than in getCrossoverIndexFromFY23 because Full Range "F"
     * takes position 0. Unknown selects 40Hz at position 1.
     */
    public int getCrossoverIndexFromFY23New(String value){
        int configIndex = -1;
        switch (value){
            case "40":
                configIndex = 1;
                break;
            case "60":
                configIndex = 2;
                break;
            case "70":
                configIndex = 3;
                break;
            case "80":
                configIndex = 4;
                break;
            case "90":
                configIndex = 5;
                break;
            case "10":
                configIndex = 6;
                break;
            case "11":
                configIndex = 7;
                break;
            case "12":
                configIndex = 8;
                break;
            case "15":
                configIndex = 9;
                break;
            case "18":
                configIndex = 10;
                break;
            case "20":
                configIndex = 11;
                break;
            case "25":
                configIndex = 12;
                break;
            case "U":
                configIndex = 1;
                break;
            case "F":
                configIndex = 0;
                break;
        }
        return configIndex;
    }

    /**
     * One size spinner entry: the shown text and the code written into the item.
     */
    class Configuration{
        private String configuration;
        String value;

        public Configuration(String configuration,String value) {
            this.configuration = configuration;
            this.value = value;
        }

        public String getConfiguration() {
            return configuration;
        }

        public void setConfiguration(String configuration) {
            this.configuration = configuration;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * One crossover spinner entry: the shown label such as "80Hz" and its two-character code such
     * as "80".
     */
    class CrosssoverFrequency{
        private String crossoverFrequency;
        private String value;

        public CrosssoverFrequency(String crossoverFrequency, String value) {
            this.crossoverFrequency = crossoverFrequency;
            this.value = value;
        }

        public String getCrossoverFrequency() {
            return crossoverFrequency;
        }

        public void setCrossoverFrequency(String crossoverFrequency) {
            this.crossoverFrequency = crossoverFrequency;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * Draws crossover entries and marks the row's current pick in the open dropdown. The holder is
     * used only to read mCrossoverSelectedPosition.
     */
    private class CrossoverSpinnerAdapter extends ArrayAdapter<CrosssoverFrequency> {
        List<CrosssoverFrequency> items;
        int maxCharCount = 0;
        ViewHolder holder;

        private CrossoverSpinnerAdapter(Context context, int textViewResourceId, List<CrosssoverFrequency> items, ViewHolder holder) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.holder = holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position outside the list is clamped to 0, so the first entry is drawn in its
            // place.
            if(position >= items.size() || position < 0)position = 0;

            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            // The label replaces the text set by the base ArrayAdapter.
            textView.setText(items.get(position).getCrossoverFrequency());
            textView.setBackgroundResource(R.drawable.edit_text_bg);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if(position >= items.size() || position < 0)position = 0;
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            // The picked entry gets three en-quad spaces and a check mark after its label, for
            // example "80Hz" followed by the spaces and the mark.
            if(position == holder.mCrossoverSelectedPosition) {
                //ADD PADDING
                String paddingStr = "\u2000" + "\u2000" + "\u2000";
                int charDiff = maxCharCount - items.get(position).toString().length();
                for(int i = 0; i < charDiff; ++i) {
                    paddingStr = paddingStr.concat("\u2000");
                }
                paddingStr = paddingStr.concat("\u2713");
                textView.setText(items.get(position).getCrossoverFrequency().concat(paddingStr));
            }
            else {
                textView.setText(items.get(position).getCrossoverFrequency());
            }
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.spinner_popup_bgcolor));
            return textView;
        }
    }

    /**
     * Draws size entries in the same way as CrossoverSpinnerAdapter, reading
     * mConfigurationSelectedPosition for the check mark.
     */
    private class ConfigurationSpinnerAdapter extends ArrayAdapter<Configuration> {
        List<Configuration> items;
        int maxCharCount = 0;
        ViewHolder holder;

        private ConfigurationSpinnerAdapter(Context context, int textViewResourceId, List<Configuration> items, ViewHolder holder) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.holder = holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(position >= items.size() || position < 0)position = 0;

            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            // The entry text is already a display string. getConfiguration passes it through
            // unchanged unless it equals one of the codes "S", "L", "N" or "E".
            textView.setText(getConfiguration(items.get(position).getConfiguration()));
            textView.setBackgroundResource(R.drawable.edit_text_bg);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if(position >= items.size() || position < 0)position = 0;
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            // The check mark follows the last position reported by this row's size spinner
            // listener; it stays off while that position is -1.
            if(position == holder.mConfigurationSelectedPosition) {
                //ADD PADDING
                String paddingStr = "\u2000" + "\u2000" + "\u2000";
                int charDiff = maxCharCount - items.get(position).getConfiguration().length();
                for(int i = 0; i < charDiff; ++i) {
                    paddingStr = paddingStr.concat("\u2000");
                }
                paddingStr = paddingStr.concat("\u2713");
                textView.setText(items.get(position).getConfiguration().concat(paddingStr));
            }
            else {
                textView.setText(items.get(position).getConfiguration());
            }
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.spinner_popup_bgcolor));
            return textView;
        }
    }
}
