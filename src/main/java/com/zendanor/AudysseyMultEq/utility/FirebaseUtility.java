package com.zendanor.AudysseyMultEq.utility;

import android.os.Bundle;

import com.zendanor.AudysseyMultEq.model.CustomDimension;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Each public method logs one Firebase Analytics event under a fixed name. Parameters go into the
 * event only when their source value is non-null.
 */
public class FirebaseUtility {

    private FirebaseAnalytics mTracker;

    /**
     * These strings are the event names sent to Firebase. Renaming one reports the action under a
     * new event name, separate from the old one.
     */
    final static String EVENT_WELCOME                       = "welcome";
    
    final static String EVENT_CREATE_NEW                    = "create_new";
    final static String EVENT_OPEN_DOC                      = "open_document";
    final static String EVENT_HELP                          = "help";
    final static String EVENT_EDIT                          = "edit";
    
    final static String EVENT_COPY                             = "copy";
    final static String EVENT_RENAME                           = "rename";
    final static String EVENT_DELETE                           = "delete";
    
    final static String EVENT_SEND_TO_AVR                      = "send_to_avr";

    final static String EVENT_SEND_A_COPY                      = "send_a_copy";
    final static String EVENT_MOVE_TO                       = "move_to";

    final static String EVENT_CHOOSE_CURVE              = "choose_curve_data";
    
    final static String EVENT_CHOOSE_AVR                     = "choose_avr";
    final static String EVENT_EDIT_SPKR_CONFIG                = "edit_speaker_configuration";
    final static String EVENT_SUB_LVL_MATCH                             = "subwoofer_level_matching";
    final static String EVENT_FINISH_MEASUREMENT                          = "finish_measurement";
    
    final static String EVENT_EDIT_SPKR_DET_RES                  = "edit_speaker_detection_results";
    final static String EVENT_SOUND_CORR_RES                  = "sound_correction_results";
    final static String EVENT_TAR_SOUND_OPN                  = "target_sound_options";
    final static String EVENT_MID_COMP                  = "midrange_compensation";
    final static String EVENT_CUR_EDITOR                  = "curve_editor";
    final static String EVENT_FREQ_RANGE_ROLLOFF                  = "frequency_range_rolloff";
    
    final static String EVENT_AVR_DISCOVERY                  = "avr_discovery";
    
    /**
     * Keys of the parameters put into an event's Bundle. model_name is shared by the
     * custom-dimension events and the discovery event.
     */
    final static String PARAM_LABEL                         = "label";
    
    final static String PARAM_MODEL                        = "model_name";
    final static String PARAM_MAC_ADDRESS                        = "avr_mac_address";
    final static String PARAM_DISC_STAT                        = "discovery_status";
    final static String PARAM_SCHEME                        = "scheme";

    /**
     * The tracker must be non-null because it is used at once. Every construction turns analytics
     * collection on, whatever it was set to before.
     */
    public FirebaseUtility(FirebaseAnalytics tracker){
        mTracker = tracker;
        // Enable Firebase Analytics Collection
        mTracker.setAnalyticsCollectionEnabled(true);
    }
    
    /**
     * The short overloads pass null for the parts they omit, and the full form then leaves those
     * keys out.
     */
    private void updateEventInTracker(String action){
        updateEventInTracker(action, null, null);
    }
    
    private void updateEventInTracker(String action, String label){
        updateEventInTracker(action, label, null);
    }
    
    private void updateEventInTracker(String action, CustomDimension cdim){
        updateEventInTracker(action, null, cdim);
    }
    
    /**
     * A null label leaves out the label key. A non-null cdim always adds both model and MAC keys,
     * even if one of its fields is null.
     */
    private void updateEventInTracker(String action, String label, CustomDimension cdim){
        Bundle event = new Bundle();
        if(label != null) {
            event.putString(PARAM_LABEL, label);
        }
        
        if(cdim != null) {
            event.putString(PARAM_MODEL, cdim.modelName);
            event.putString(PARAM_MAC_ADDRESS, cdim.avrMACAddress);
        }
        
        // The event is logged even when the Bundle is empty, so a call with all nulls still
        // records the action.
        mTracker.logEvent(action, event);
    }
    
    /********************** First Screen (Main Menu) *******************************/
    public void updateEventToFirebaseTrackerMainMenuWelcomeScreen(){
        updateEventInTracker(EVENT_WELCOME);
    }
    
    public void updateEventToFirebaseTrackerMainMenuCreateNew(){
        updateEventInTracker(EVENT_CREATE_NEW);
    }

    public void updateEventToFirebaseTrackerMainMenuOpenDocument(){
        updateEventInTracker(EVENT_OPEN_DOC);
    }

    public void updateEventToFirebaseTrackerMainMenuHelp(){
        updateEventInTracker(EVENT_HELP);
    }

    public void updateEventToFirebaseTrackerMainMenuEdit(){
        updateEventInTracker(EVENT_EDIT);
    }
    
    
    /********************** Edit Mode *******************************/

    /**
     * <p>Summary of Edit Mode</p>
     * <p>Copy() Method is to update the report to the server</p>
     */
    public void updateEventToFirebaseTrackerEditModeCopy(){
        updateEventInTracker(EVENT_COPY);
    }
    
    /**
     * <p>Summary of Edit Mode</p>
     * <p>Rename() Method is to update the report to the server</p>
     */
    public void updateEventToFirebaseTrackerEditModeRename(){
        updateEventInTracker(EVENT_RENAME);
    }
    
    /**
     * <p>Summary of Edit Mode</p>
     * <p>Delete() Method is to update the report to the server</p>
     */
    public void updateEventToFirebaseTrackerEditModeDelete(){
        updateEventInTracker(EVENT_DELETE);
    }
    
    
    /********************** Save or Share File *******************************/
    /**
     * <p>Summary of save or share options</p>
     * <p>SendtoAVR()Method is to update the report to the server</p>
     * @param cDim
     * @param discoveryStatus
     */
    public void updateEventToFirebaseTrackerSaveorShareDocumentSendtoAVRcustomDimension(CustomDimension cDim, String discoveryStatus){
        // Built here rather than through updateEventInTracker because that helper has no
        // discovery_status parameter.
        Bundle event = new Bundle();
        if(cDim != null) {
            event.putString(PARAM_MODEL, cDim.modelName);
            event.putString(PARAM_MAC_ADDRESS, cDim.avrMACAddress);
        }
        if(discoveryStatus != null) {
            event.putString(PARAM_DISC_STAT, discoveryStatus);
        }
        mTracker.logEvent(EVENT_SEND_TO_AVR, event);
    }
    
    /**
     * <p>SaveorShareDocument()Method is to update the report to the server as Send a Copy</p>
     * @param label
     */
    public void updateEventToFirebaseTrackerSaveorShareDocumentSendaCopy(String label){
        updateEventInTracker(EVENT_SEND_A_COPY, label);
    }
    
    /**
     * <p>SaveorShareDocument()Method is to update the report to the server as Move To</p>
     */
    public void updateEventToFirebaseTrackerSaveorShareDocumentMoveto(){
        updateEventInTracker(EVENT_MOVE_TO);
    }

    /**
     * <p>Category() Method is to update the report to the server</p>
     * @param label
     */
    public void updateEventToFirebaseTrackerCategoryOpenfromCloud(String label){
        // Logged as choose_curve_data; a null label leaves the label key out.
        updateEventInTracker(EVENT_CHOOSE_CURVE, label);
    }

    
    /********************** Speaker Configuration - Measure Room *******************************/
    /**
     * <p>MeasureRoom() Method is to update the report to the server</p>
     * @param cDim
     * @param discoveryStatus
     */
    public void updateEventToFirebaseTrackerMeasureRoomChooseAVRwithCustomDimension(CustomDimension cDim, String discoveryStatus){
        // Same layout as the send-to-AVR event (model, MAC and discovery status, each optional),
        // but logged as choose_avr.
        Bundle event = new Bundle();
        if(cDim != null) {
            event.putString(PARAM_MODEL, cDim.modelName);
            event.putString(PARAM_MAC_ADDRESS, cDim.avrMACAddress);
        }
        if(discoveryStatus != null) {
            event.putString(PARAM_DISC_STAT, discoveryStatus);
        }
        mTracker.logEvent(EVENT_CHOOSE_AVR, event);
    }
    
    /**
     * <p>MeasureRoom() Method is to update the report to the server</p>
     * @param cDim
     */
    public void updateEventToFirebaseTrackerMeasureRoomEditSpeakerConfigwithCustomDimension(CustomDimension cDim){
        updateEventInTracker(EVENT_EDIT_SPKR_CONFIG, cDim);
    }
    
    /**
     * <p>MeasureRoom() Method is to update the report to the server</p>
     * @param cDim
     */
    public void updateEventToFirebaseTrackerMeasureRoomSubWooferLevelMatchwithCustomDimension(CustomDimension cDim){
        updateEventInTracker(EVENT_SUB_LVL_MATCH, cDim);
    }
    
    /**
     * <p>MeasureRoom() Method is to update the report to the server</p>
     * @param label
     * @param cDim
     */
    public void updateEventToFirebaseTrackerMeasureRoomFinishMeasurement(String label, CustomDimension cDim){
        // Label and custom dimension are each optional; either can be null on its own.
        updateEventInTracker(EVENT_FINISH_MEASUREMENT, label, cDim);
    }
    

    /********************** SpeakerConfiguration - MainScreen *******************************/
    /**
     * <p>OpenDocument() Method is to update the report to the server</p>
     */
    public void updateEventToFirebaseTrackerOpenDocumentEditSpeakerDetectionResults(){
        updateEventInTracker(EVENT_EDIT_SPKR_DET_RES);
    }
    
    /**
     * <p>OpenDocument() Method is to update the report to the server</p>
     */
    public void updateEventToFirebaseTrackerOpenDocumentSoundCorrection(){
        updateEventInTracker(EVENT_SOUND_CORR_RES);
    }
    
    /**
     * <p>OpenDocument() Method is to update the report to the server</p>
     * @param label
     */
    public void updateEventToFirebaseTrackerOpenDocumentTargetSoundOptions(String label){
        updateEventInTracker(EVENT_TAR_SOUND_OPN, label);
    }
    
    /**
     * <p>OpenDocument() Method is to update the report to the server</p>
     * @param label
     */
    public void updateEventToFirebaseTrackerOpenDocumentMidrangeCompensation(String label){
        updateEventInTracker(EVENT_MID_COMP, label);
    }

    /**
     * <p>OpenDocument() Method is to update the report to the server</p>
     */
    public void updateEventToFirebaseTrackerOpenDocumentCurveEditor(){
        updateEventInTracker(EVENT_CUR_EDITOR);
    }
    
    /**
     * <p>OpenDocument() Method is to update the report to the server</p>
     * @param label
     */
    public void updateEventToFirebaseTrackerOpenDocumentFrequencyRange(String label){
        updateEventInTracker(EVENT_FREQ_RANGE_ROLLOFF, label);
    }
    
    /**
     * <p>AVRDiscovery() Method is to update the report to the server</p>
     * @param scheme
     * @param modelName
     */
    public void updateEventToFirebaseTrackerAVRDiscovery(String scheme, String modelName){
        // Carries only the model name, with no MAC key, unlike the custom-dimension events. Scheme
        // and model are each skipped when null.
        Bundle event = new Bundle();
        if(scheme != null) {
            event.putString(PARAM_SCHEME, scheme);
        }
        
        if(modelName != null) {
            event.putString(PARAM_MODEL, modelName);
        }
        
        mTracker.logEvent(EVENT_AVR_DISCOVERY, event);
    }
}
