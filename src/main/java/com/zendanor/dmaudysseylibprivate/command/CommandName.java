/*
 * Holds the ASCII command names carried in frames. CommandSender writes a name's bytes right after
 * the two sequence-number bytes, and CommandUtil reads exactly ten bytes at offsets 5 to 14 back
 * into a name on receive. Matching against these constants therefore depends on exact spelling and
 * length, byte for byte.
 */
package com.zendanor.dmaudysseylibprivate.command;

/**
 * コマンド名定義クラス.
 */
public class CommandName {

    public static final String COMMAND_GET_AVR_INFO = "GET_AVRINF";
    public static final String COMMAND_SET_POS_NUM = "SET_POSNUM";
    public static final String COMMAND_SET_SW_ABRT = "SET_SWARBT";
    public static final String COMMAND_SET_EQ_CURVE = "SET_EQCURV";
    public static final String COMMAND_SET_DISPLAY_FILTER = "SET_DISFIL";
    public static final String COMMAND_SET_COEFFICIENT_DATA = "SET_COEFDT";
    public static final String COMMAND_SET_SETTING_DATA = "SET_SETDAT";
    public static final String COMMAND_INITIALIZE_COEFFICIENT = "INIT_COEFS";
    public static final String COMMAND_FINALIZE_COEFFICIENT = "FINZ_COEFS";
    public static final String COMMAND_GET_AVR_STATUS = "GET_AVRSTS";
    public static final String COMMAND_GET_REPORT = "GET_REPORT";
    public static final String COMMAND_GET_RESPONSE = "GET_RESPON";
    /**
     * At nine characters this name is one byte shorter than the others; CommandSender sizes a
     * frame from the name's actual byte length, while CommandUtil always reads ten name bytes on
     * receive.
     */
    public static final String COMMAND_CALIBRATE = "CALIBRATE";
    public static final String COMMAND_ENTER_AUDYSSEY = "ENTER_AUDY";
    public static final String COMMAND_START_LEVEL_MATCHING = "START_LVLM";
    public static final String COMMAND_START_CHNL = "START_CHNL";
    public static final String COMMAND_START_SP_LEVEL = "STRT_SPLST";
    public static final String COMMAND_ABORT_OPARATION = "ABORT_OPRT";
    public static final String COMMAND_EXIT_AUDYSSEY = "EXIT_AUDMD";
    public static final String COMMAND_FLASH_INPROGRESS = "FLASH_IPRG";
    public static final String COMMAND_FLASH_COMPLETE = "FLASH_COMP";

    public static final String COMMAND_STS_INPRGR = "STS_INPRGR";
    public static final String COMMAND_STS_COMPLE = "STS_COMPLE";
    public static final String COMMAND_STS_CLCERR = "STS_CLCERR";

    public static final String COMMAND_ENTER_INPROGRESS = "ENT_INPRGR";
    public static final String COMMAND_ENTER_COMPLETE = "ENT_COMPLE";
    public static final String COMMAND_GET_SP_LEVEL = "GET_SPLSTS";

}
