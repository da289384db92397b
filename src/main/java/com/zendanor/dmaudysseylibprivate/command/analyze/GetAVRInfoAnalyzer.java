/*
 * Turns the JSON reply to a GET_AVRINF request into a DeviceInfo describing the receiver. analyze
 * filters by command name, decodes the parameter bytes as US-ASCII and passes the text to
 * convStringToDeviceInfo, which reads each field and maps the DType and EQType strings to enums
 * through the two converter methods. Failures are recorded as a DmError wrapping an EnErrorCode,
 * and callers read getDeviceInfo and getErrorCode after analyze returns.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibrary.DeviceInfo;
import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnDeviceInfoDataType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnMultEQType;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

public class GetAVRInfoAnalyzer extends Analyzer {

    private static final String TARGET_COMMAND = "GET_AVRINF";

    private static final String TAG = "GetAVRInfoAnalyzer";

    /**
     * Replaced on each GET_AVRINF reply, with null when parsing fails; other command names leave
     * it unchanged.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Stays null until a failure is recorded; a later successful parse does not clear it.
     */
    private DmError mErrorCode = null;

    @Override
    public void analyze(ReceiveCommand rcv) {
        if (rcv == null) {
            setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
            return;
        }
        if(null == rcv.getCommandName()) {
            setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
            return;
        }

        // Replies for any other command name are ignored without touching mDeviceInfo or
        // mErrorCode.
        if(rcv.getCommandName().equals(TARGET_COMMAND)) {
            byte[] rcvInfo = rcv.getParameter();
            if(rcvInfo == null) {
                setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
                return;
            }
            String StrValue = "";
            try {
                StrValue = new String(rcvInfo, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mDeviceInfo = convStringToDeviceInfo(StrValue);
            LogUtil.d("Receive: GET_AVRINF");
        }
    }

    private DeviceInfo convStringToDeviceInfo(String jsonStr) {
        try {
            // Gson returns null for empty input, which is reported as ParameterFormat; malformed
            // JSON throws a JsonParseException handled in the catch below.
            JsonObject jsonObject = new Gson().fromJson(jsonStr, JsonObject.class);
            if (jsonObject == null) {
                setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
                return null;
            }
            String Ifver = jsonObject.get("Ifver").getAsString();
            EnDeviceInfoDataType DType = convStrToEnDataType(jsonObject.get("DType").getAsString());
            // Init and Final stay 0 unless CoefWaitTime is present and contains them; each is read
            // on its own, so {"CoefWaitTime":{"Init":5}} gives Init 5 and Final 0.
            int Init = 0;
            int Final = 0;
            if(jsonObject.has("CoefWaitTime")) {
                JsonObject CoefWaitTime = jsonObject.get("CoefWaitTime").getAsJsonObject();
                if (CoefWaitTime.has("Init")) {
                    Init = CoefWaitTime.get("Init").getAsInt();
                }
                if (CoefWaitTime.has("Final")) {
                    Final = CoefWaitTime.get("Final").getAsInt();
                }
            }
            float ADC = jsonObject.get("ADC").getAsFloat();
            int SysDelay = jsonObject.get("SysDelay").getAsInt();
            EnMultEQType EQType = convStrToEnMultEqType(jsonObject.get("EQType").getAsString());
            boolean SWLvlMatch = jsonObject.get("SWLvlMatch").getAsBoolean();
            boolean LFC = jsonObject.get("LFC").getAsBoolean();
            // Auro, Upgrade and DolbyVersion are optional and default to false, an empty string
            // and 0.
            boolean Auro = false;
            if(jsonObject.has("Auro")){
                Auro = jsonObject.get("Auro").getAsBoolean();
            }
            String Upgrade = "";
            if(jsonObject.has("Upgrade")){
                Upgrade = jsonObject.get("Upgrade").getAsString();
            }
            float DolbyVersion = 0;
            if(jsonObject.has("DolbyVersion")){
                DolbyVersion = jsonObject.get("DolbyVersion").getAsFloat();
            }
            LogUtil.d("interfaceVersion = " + Ifver);
            // Init and Final go after LFC in the argument list, not in the order the fields were
            // read.
            return new DeviceInfo(Ifver, DType, ADC, SysDelay, EQType, SWLvlMatch, LFC, Init, Final, Auro, Upgrade, DolbyVersion);
        } catch(JsonParseException e) {
            setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unrecognized names fall back to MultEQ, the same as an explicit "MultEQ".
     */
    private EnMultEQType convStrToEnMultEqType(String str) {
        EnMultEQType mutEQType = EnMultEQType.EnMultEQType_MultEQ;
        switch(str) {
            case "MultEQXT32" :
                mutEQType = EnMultEQType.EnMultEQType_MultEQXT32;
                break;
            case "MultEQ" :
                mutEQType = EnMultEQType.EnMultEQType_MultEQ;
                break;
            case "MultEQXT" :
                mutEQType = EnMultEQType.EnMultEQType_MultEQXT;
                break;
        }
        return mutEQType;
    }

    /**
     * Maps the DType string to its enum; "FixedB" gives FixedB, while "Float" or any unknown name
     * gives Float.
     */
    private EnDeviceInfoDataType convStrToEnDataType(String str) {

        EnDeviceInfoDataType dType = EnDeviceInfoDataType.EnDeviceInfoDataType_Float;

        switch(str) {
            case "FixedA" :
                dType = EnDeviceInfoDataType.EnDeviceInfoDataType_FixedA;
                break;
            case "FixedB" :
                dType = EnDeviceInfoDataType.EnDeviceInfoDataType_FixedB;
                break;
            case "FixedC" :
                dType = EnDeviceInfoDataType.EnDeviceInfoDataType_FixedC;
                break;
            case "Float" :
            default:
                dType = EnDeviceInfoDataType.EnDeviceInfoDataType_Float;
                break;
        }
        return dType;
    }

    @Override
    public void analyzeByte(int i, EnChannelType enChannelType, byte[] bytes) {

    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public DmError getErrorCode() {
        return mErrorCode;
    }

    /**
     * Wraps the code in a new DmError, replacing any earlier error; it is public, so callers can
     * also set it directly.
     */
    public void setErrorCode(EnErrorCode EnErrorCode) {
        mErrorCode = new DmError(EnErrorCode);
    }
}
