/*
 * Collects shared constant values: storage names and extensions, preference keys, chart gridline
 * and label positions, dialog option codes, screen size codes, slider limits, help topic codes and
 * menu codes for opening a document.
 */
package com.zendanor.AudysseyMultEq.model;

public class Constants {
	
	/* Keys for storing files in storage */
	public static final String THUMBNAIL_IMG_FOLDER = "thumbnails";

	public static final String THUMBNAIL_FILE_EXTENSION = ".png";
	
	public static final String FILE_EXTENSION = ".ady";
	
	public static final String TEMP_FILE_NAME = "Temp.dat";
	
	public static final String SHARED_PREF_DMH = "dmh_shared_pref";
	
	public static final String KEY_UNIT = "key_unit";
	
	public static final String KEY_PATH = "key_path";

	public static final String KEY_APP_FIRST_TIME_LAUNCH = "key_first_time_launch";

	public static final String KEY_APP_ELUA_ACCEPTED = "key_elua_accepted";

    public static final String KEY_AVR_OPERATION_MODE = "avr_operation_mode";

    /**
     * -1 marks no operation, kept apart from the send mode 1.
     */
    public static final int AVR_OPERATION_MODE_NONE = -1;

    public static final int AVR_OPERATION_MODE_SEND = 1;

    public static final String CURVE_DATA_INSTANCE_KEY = "curve_data_instance";
	
	public static final int FILE_NAME_MAX_LENGTH = 64;
	
	public static final String METER = "m";
	
	public static final String FEET = "ft";
	
	
	/**
	 * Major gridlines at 20 and 20000 match MIN_FREQUENCY and MAX_FREQUENCY, with 100, 1000 and
	 * 10000 between them.
	 */
	public static final float[] MAJOR_GRIDLINE_POINTS = new float[] {

		20f, 100f, 1000f, 10000f, 20000f 
	};
	
	/**
	 * Fills each span between major lines with whole multiples: 30 to 90, 200 to 900 and 2000 to
	 * 9000, so no value repeats a major line.
	 */
	public static final float[] MINOR_GRIDLINE_POINTS = new float[] {

		30f, 40f, 50f, 60f, 70f, 80f, 90f,
		200f, 300f, 400f, 500f, 600f, 700f, 800f, 900f,
		2000f, 3000f, 4000f, 5000f, 6000f, 7000f, 8000f, 9000f
	};
	
	/**
	 * Nine levels from 20 down to -20 in steps of 5, listed in descending order.
	 */
	public static final float[] LEVEL_GRIDLINE_POINTS = new float[] {
		
		20f, 15f, 10f, 5f, 0f, -5f, -10f, -15f, -20f
	};
	
	public static final float[] LABEL_POINTS = new float[] {

		20f, 50f, 100f, 500f, 1000f, 5000f, 10000f, 20000f 
	};
	
	
	/** Values for each curve dialog option */
	public static final int DIALOG_OPTION_SEND_TO_AVR = 0;
	public static final int DIALOG_OPTION_SEND_A_COPY = 1;
	public static final int DIALOG_OPTION_MOVE_TO = 2;
	/**
	 * These codes reuse 0 to 2 from the options above, so a code only has meaning together with
	 * the dialog it came from.
	 */
	public static final int DIALOG_OPTION_CREATE_NEW_CURVE = 0;
	public static final int DIALOG_OPTION_IMPORT_CURVE = 1;
	public static final int DIALOG_OPTION_IMPORT_FROM_STORAGE = 2;

	/** Keys for search by IP */
	public  static final String KEY_SEARCH_BY_IP_LIST = "search_by_ip";
	public  static final String IPADDRESS = "KEY_IP_ADDRESS";
	
	/**
	 * The screen codes are not ordered by size: large is 1, small 2, normal 3.
	 */
	public static final int SCREEN_SMALL = 2;
	public static final int SCREEN_LARGE = 1;
	public static final int SCREEN_NORMAL = 3;
	public static final int SCREEN_OHTER = 4;
	
    /** minimum and maximum values of speaker correction gain slider */
    public static final int SPEAKER_CORRECTION_GAIN_MAX = 20;
    /**
     * The slider therefore spans 51 whole values, from -30 up to 20.
     */
    public static final int SPEAKER_CORRECTION_GAIN_MIN = -30;
    
   
	/** Keys for help choice switch */
    public static final String HELP_TOPIC_CHOICE = "choice";
    public static final int HELP_SWITCH_KEY_INTRODUCTION = 0;
    public static final int HELP_SWITCH_KEY_MEASURING_YOUR_ROOM = 1;
    public static final int HELP_SWITCH_KEY_EDITING_YOUR_ROOM = 2;
    public static final int HELP_SWITCH_KEY_SHARING_CURVES = 3;
    public static final int HELP_SWITCH_KEY_SUPPORT = 4;
    public static final int HELP_SWITCH_KEY_ABOUT = 5;
    public static final int HELP_SWITCH_KEY_LEGAL = 6;
	
	/** Freq Values */
	public static final int MIN_FREQUENCY = 20;
	public static final int MAX_FREQUENCY = 20000;
	
	/**
	 * Unlike the rest, this field is not final and can be reassigned at run time.
	 */
	public static String DRIVE_FILE_PREFIX= "file://";
	
	/** Constants for Dialog Options for opening a document */
	public static final int OPEN_DCOUMENT_MENU_SPEAKER_DETECTION_RESULT = 0;
	public static final int OPEN_DCOUMENT_MENU_SOUND_CORRECTION_RESULT = 1;
	public static final int OPEN_DCOUMENT_MENU_TARGET_SOUND_OPTIONS = 2;
	public static final int OPEN_DCOUMENT_MENU_MIDRANGE_COMPENSATION = 3;
	public static final int OPEN_DCOUMENT_MENU_CURVE_EDITOR = 4;
	public static final int OPEN_DCOUMENT_MENU_FREQUENCY_RANGE_ROLL_OFF = 5;
	public static final int OPEN_DCOUMENT_MENU_AUDYSSEY_SETTINGS = 6;

    public static final String FOLDER_NAME = "MultEQ Editor";

}
