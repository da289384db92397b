/*
 * Turns a GET_AVRSTS reply into a DeviceStatus. analyze checks the command name, decodes the
 * parameter bytes as US-ASCII text and passes it to convStringToDeviceStatus. That method reads
 * the top-level JSON fields, builds an SWSetup, maps the amp assign string and hands the ChSetup
 * array to convJsonArrtoChannelArr. convJsonArrtoChannelArr clears mChannelList, a buffer shared
 * with createDetectedChannelListjson and addChannel, fills it entry by entry and returns it as an
 * array. Callers read the outcome through getDeviceStatus and getErrorCode; mErrorCode is only
 * ever overwritten, never cleared.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.DeviceStatus;
import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnDeviceStatusAmpAssignType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnSWLayout;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.EnSpeakerPreset;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.SWSetup;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * analyze class about GET_AVRSTS
 */
public class GetAVRStatusAnalyzer extends Analyzer {

	//target command
    private static final String TARGET_COMMAND = "GET_AVRSTS";

    //buffer for creating Channel list
    private ArrayList<Channel> mChannelList;

    //deviceStatus
    private DeviceStatus mDeviceStatus;

    //error code
    private DmError mErrorCode = null;

    /**
     * Returns without touching any state for a null command or any name other than GET_AVRSTS. A
     * null parameter sets NullParameter and leaves mDeviceStatus as it was. Otherwise
     * mDeviceStatus is replaced by the conversion result, which is null when the JSON cannot be
     * used.
     */
    @Override
	public void analyze(ReceiveCommand receiveCommand) {

		//validation
		if (receiveCommand == null || receiveCommand.getCommandName() == null || receiveCommand.getCommandName().equals(TARGET_COMMAND) == false) {

			//do nothing
			return;
		}

		//get parameter
		byte[] param = receiveCommand.getParameter();

		//analyze
		if (param != null) {

            //Byte->Json String
            String statusStr = null;

            //changing Bytes to Ascii string
            try {
                // US-ASCII is a charset every Java platform must provide, so the catch below is
                // not expected to run; bytes outside ASCII are decoded to replacement characters
                // rather than raising an error.
                statusStr = new String(param, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                // Parsing still goes ahead with an empty string, which Gson turns into null, so
                // convStringToDeviceStatus records ParameterFormat again and returns null.
                setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
                e.printStackTrace();
                statusStr = "";
            }

            //create DeviceStaut object using json String
            mDeviceStatus = convStringToDeviceStatus(statusStr);

		} else {

			//error (parameter is nothing)
            setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
		}
	}

    /**
     * Left empty because this reply is handled as a whole in analyze, not byte by byte per
     * channel.
     */
    @Override
    public void analyzeByte(int index, EnChannelType mType, byte[] param) {
        // nothing to do
    }

    /**
     * Convert To DeviceStatus
     * @param jsonString is parameter of GET_AVRSTS. It's format is Json.
     */
    private DeviceStatus convStringToDeviceStatus(String jsonString) {

        // Optional fields fall back to defaults: false for the flags, None for the preset, Na for
        // the subwoofer mode and layout. Only JsonParseException is caught, so other exceptions
        // thrown by the Json accessors reach the caller of analyze.
        try {
            Gson gson = new Gson();
            //Json String to JsonObject
            JsonObject jsonset = gson.fromJson(jsonString, JsonObject.class);
            // Gson returns null for empty input, for example the "" fallback from analyze; that
            // case is reported as a format error instead of failing further down.
            if (jsonset == null) {
                setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
                return null;
            }
            //HP Plug Status
            boolean HPPlug = false;
            // getAsBoolean also accepts a string and parses it, so "HPPlug":"true" yields true and
            // any other string yields false.
            if(jsonset.has("HPPlug")){HPPlug = jsonset.get("HPPlug").getAsBoolean();}
            //BT_Tx Status
            boolean BTTXStatus = false;
            if(jsonset.has("BTTXStatus")){BTTXStatus = jsonset.get("BTTXStatus").getAsBoolean();}
            //Speaker Preset
            EnSpeakerPreset spPreset = EnSpeakerPreset.EnSpeakerPreset_None;
            // Matching ignores case and goes through getAsString, so both "both" and a numeric 2
            // are recognized. An unrecognized value such as "3" keeps the default None.
            if(jsonset.has("SpPreset")){
                String strSpPreset = jsonset.get("SpPreset").getAsString();
                if(strSpPreset.equalsIgnoreCase("1")){
                    spPreset = EnSpeakerPreset.EnSpeakerPreset_1;
                }else if(strSpPreset.equalsIgnoreCase("2")){
                    spPreset = EnSpeakerPreset.EnSpeakerPreset_2;
                }else if(strSpPreset.equalsIgnoreCase("Both")){
                    spPreset = EnSpeakerPreset.EnSpeakerPreset_Both;
                }else if(strSpPreset.equalsIgnoreCase("None")){
                    spPreset = EnSpeakerPreset.EnSpeakerPreset_None;
                }
            }
            //Mic
            boolean mic = false;
            if(jsonset.has("Mic")){ mic = jsonset.get("Mic").getAsBoolean();}
            //SWSetup
            SWSetup swSetup;

            EnSWMode swMode = EnSWMode.EnSWMode_Na;
            EnSWLayout swLayout = EnSWLayout.EnSWLayout_Na;
            // The nested SWSetup object is serialized back to text and parsed again by a second
            // Gson. SWNum, SWMode and SWLayout are read without has() checks, so the object must
            // contain all three.
            if(jsonset.has("SWSetup")){
                String subwooferSetup = jsonset.get("SWSetup").toString();
                LogUtil.d("DMS-99292>>subwooferSetup>>"+subwooferSetup);
                Gson gsonSwSetup = new Gson();
                JsonObject subwooferObject = gsonSwSetup.fromJson(subwooferSetup, JsonObject.class);

                int subwooferNumber = subwooferObject.get("SWNum").getAsInt();
                LogUtil.d("DMS-99292>>subwooferNumber>>"+subwooferNumber);

                String strSubwooferMode = subwooferObject.get("SWMode").getAsString();
                LogUtil.d("DMS-99292>>strSubwooferMode>>"+strSubwooferMode);
                // Mode strings are matched ignoring case; anything else, for example "Auto",
                // leaves swMode at Na.
                if(strSubwooferMode.equalsIgnoreCase("N/A")){
                    swMode = EnSWMode.EnSWMode_Na;
                }else if(strSubwooferMode.equalsIgnoreCase("Standard")){
                    swMode = EnSWMode.EnSWMode_Standard;
                }else if(strSubwooferMode.equalsIgnoreCase("Directional")){
                    swMode = EnSWMode.EnSWMode_Directional;
                }

                String strSubwooferLayout = subwooferObject.get("SWLayout").getAsString();
                LogUtil.d("DMS-99292>>strSubwooferLayout>>"+strSubwooferLayout);
                // Layouts are matched the same way, so "left/right" gives LeftRight; an unlisted
                // layout stays Na.
                if(strSubwooferLayout.equalsIgnoreCase("N/A")){
                    swLayout = EnSWLayout.EnSWLayout_Na;
                }else if(strSubwooferLayout.equalsIgnoreCase("Left/Right")){
                    swLayout = EnSWLayout.EnSWLayout_LeftRight;
                }else if(strSubwooferLayout.equalsIgnoreCase("Front/Rear")){
                    swLayout = EnSWLayout.EnSWLayout_FrontRear;
                }else if(strSubwooferLayout.equalsIgnoreCase("FL/FR/Rear")){
                    swLayout = EnSWLayout.EnSWLayout_FlFrRear;
                }else if(strSubwooferLayout.equalsIgnoreCase("FL/FR/RL/RR")){
                    swLayout = EnSWLayout.EnSWLayout_FlFrRlRr;
                }
                swSetup = new SWSetup(subwooferNumber, swMode, swLayout);
            }else{
                // With no SWSetup in the reply, the setup starts with 1 and Na mode and layout.
                // The subwoofer counts are overwritten from ChSetup in convJsonArrtoChannelArr if
                // that array has entries.
                swSetup = new SWSetup(1, swMode, swLayout);

            }
            //AMP Assign
            String AmpAssign = jsonset.get("AmpAssign").getAsString();
            //ChSetupArray

            JsonArray ChSetup = jsonset.get("ChSetup").getAsJsonArray();

            // AmpAssign and ChSetup above and AssignBin below are read without has() checks and
            // are required. The amp assign lookup returns null for an unknown string, and that
            // null is passed to DeviceStatus unchanged.
            EnDeviceStatusAmpAssignType ampAssignType = convStringToEnAmpAssignType(AmpAssign);
            String ampAssignBinary = jsonset.get("AssignBin").getAsString();
            // The same swSetup object goes to the channel conversion, which updates its subwoofer
            // counts before it is stored in the DeviceStatus.
            Channel[] channelArr = convJsonArrtoChannelArr(ChSetup, swSetup);

            // The argument order differs from the order the fields were read: mic comes before the
            // amp assign values, and BTTXStatus follows the channel array.
            return new DeviceStatus(HPPlug, mic, ampAssignType, ampAssignBinary, channelArr, BTTXStatus, spPreset, swSetup);
        } catch (JsonParseException e) {
            // Gson syntax errors are JsonParseException subclasses and end up here; the method
            // then falls through and returns null.
            setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * create Channel Array
     * @param channelJsonStringArray channel setup entries
     * @param subwooferSetup subwoofer setup, updated with the subwoofer counts
     * @return detected channels
     */
    private Channel[] convJsonArrtoChannelArr(JsonArray channelJsonStringArray, SWSetup subwooferSetup) {
        // Reset on every call because addChannel appends to this list; without it a second reply
        // would also return the channels of earlier ones.
        mChannelList = new ArrayList<Channel>();
        //ChannelArray
        int channelArraySize =channelJsonStringArray.size();
        int totalSubwoofer = 0;
        int totalSubwooferCableConnected = 0;
        // The first pass only counts subwoofers, so that the totals are known before any subwoofer
        // channel type is chosen in the second pass.
        for(int i=0;i<channelArraySize;i++){
            try {
                JsonObject obj = channelJsonStringArray.get(i).getAsJsonObject();
                // The test looks for substrings in the serialized entry. Every entry whose text
                // contains "SW" counts, and it also counts as cable-connected if a value is
                // exactly "E". For example {"SW1":"E"} and {"SW2":"N"} give 2 subwoofers, 1
                // connected.
                if(obj.toString().contains("SW")){
                    totalSubwoofer++;
                    if(obj.toString().contains(":\"E\"")){
                        totalSubwooferCableConnected++;
                    }
                }
                // The setters run on every iteration, so after the loop the setup holds the final
                // totals. An empty ChSetup array never reaches them and keeps the values from
                // construction.
                subwooferSetup.setMaxSubwoofer(totalSubwoofer);
                subwooferSetup.setSubNum(totalSubwooferCableConnected);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        // Must run after the counting loop, because createDetectedChannelListjson reads getSubNum
        // from the setup to decide each subwoofer's channel type.
        for(int i=0;i<channelArraySize;i++){
            try {
                createDetectedChannelListjson(channelJsonStringArray.get(i).getAsJsonObject(), subwooferSetup);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        // The list size and the two loops below only write to the log and change no state.
        LogUtil.d("DMS-98413>>channellist>>"+mChannelList.size());
        Channel[] channels = mChannelList.toArray(new Channel[mChannelList.size()]);
        for(int channel=0;channel< channels.length;channel++){
            LogUtil.d("convJsonArrtoChannelArrChannelType>>"+channels[channel].getChannelType());
        }
        for(Channel channel:channels){
            LogUtil.d("DMS-98413>>channel>>"+channel.getChannelType());
        }

        // If Back Right channel is skipped in the list, convert Back Left to Back Center
        for( Channel channel: channels ) {
            // For each measured SBL channel, finding any skipped SBR changes SBL into a measured
            // SBackCenter. The SBR entry is not removed and stays in the returned array with skip
            // set.
            if( channel.getChannelType() == EnChannelType.EnChannelType_SBackLeft && !channel.isSkipMeasurement() ) {
                for( Channel backRightChannel: channels ) {
                    if( backRightChannel.getChannelType() == EnChannelType.EnChannelType_SBackRight &&
                            backRightChannel.isSkipMeasurement() ) {
                        channel.setChannelType(EnChannelType.EnChannelType_SBackCenter);
                        channel.setSkipMeasurement(false);
                        channel.setSpeakerConfig( channel.getSpeakerConfig() );

                    }
                }
            }
        }

        // The array holds the same Channel objects as mChannelList, in ChSetup order, including
        // the type changes made above.
        return channels;
    }

    /**
     * change jsonObject to ChannelList
     * @param jsonobj is channel information object
     */
    private void createDetectedChannelListjson(JsonObject jsonobj, SWSetup subwooferSetup) {
        //ChannelType
        EnChannelType channeltype = null;
        //ChannelConnect
        String connecttype="N";
        // Each entry is expected to have one key. Keys are tested in this fixed order and only the
        // first match is used; has() matches whole keys, so "C" does not catch a "CH" entry.
        // connecttype stays "N" if a read throws JsonParseException.
        if (jsonobj.has("FL")){//FL:channel Left Front
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_FrontLeft;
            try {
                connecttype = jsonobj.get("FL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FR")){//FR:channel Right Front
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_FrontRight;
            try {
                connecttype = jsonobj.get("FR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("C")){//C:channel Center
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_Center;
            try {
                connecttype = jsonobj.get("C").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SLA")){//SLA:channel Left Surrond(Front)
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_SurrLeftA;
            try {
                connecttype = jsonobj.get("SLA").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SRA")){//SRA:channel Right Surround(Front)
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_SurrRightA;
            try {
                connecttype = jsonobj.get("SRA").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SLB")){//SLB:channel Left Surround(Rear)
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_SurrLeftB;
            try {
                connecttype = jsonobj.get("SLB").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SRB")){//SRB:channel Right Suuround(Rear)
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_SurrRightB;
            try {
                connecttype = jsonobj.get("SRB").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SBL")){//SBL:channel Back Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_SBackLeft;
            try {
                connecttype = jsonobj.get("SBL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SBR")){//SBR:channelBack Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_SBackRight;
            try {
                connecttype = jsonobj.get("SBR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FHL")){//FHL:channel Front Height Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_FrontHeightLeft;
            try {
                connecttype = jsonobj.get("FHL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FHR")){//FHR:channel Front Height Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_FrontHeightRight;
            try {
                connecttype = jsonobj.get("FHR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FWL")){//FWL:channel Front Wide Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_FrontWideLeft;
            try {
                connecttype = jsonobj.get("FWL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FWR")){//FWR:channel Front Wide Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_FrontWideRight;
            try {
                connecttype = jsonobj.get("FWR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TFL")){//TFL:channel Top Front Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_TopFrontLeft;
            try {
                connecttype = jsonobj.get("TFL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TFR")){//TFR:channel Top Front Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_TopFrontRight;
            try {
                connecttype = jsonobj.get("TFR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TML")){//TML:channel Top Middle Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_TopMiddleLeft;
            try {
                connecttype = jsonobj.get("TML").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TMR")){//TMR:channel Top Middle Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_TopMiddleRight;
            try {
                connecttype = jsonobj.get("TMR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TRL")){//TRL:channel Top Rear Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_TopBackLeft;
            try {
                connecttype = jsonobj.get("TRL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TRR")){//TRR:channel Top Rear Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_TopBackRight;
            try {
                connecttype = jsonobj.get("TRR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("RHL")){//RHL:channel Rear Height Left
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_RearHeightLeft;
            try {
                connecttype = jsonobj.get("RHL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("RHR")){//RHR:channel Rear Height Right
            //Set ChannelType
            channeltype = EnChannelType.EnChannelType_RearHeightRight;
            try {
                connecttype = jsonobj.get("RHR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FDL")){ // FDL: channel Front Dolby Left
            // Entries from here on carry no per-branch comment line; otherwise they follow the
            // same pattern of one key, one channel type and its connection string.
            channeltype = EnChannelType.EnChannelType_FrontDolbyLeft;
            try {
                connecttype = jsonobj.get("FDL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("FDR")){ // FDR: channel Front Dolby Right
            channeltype = EnChannelType.EnChannelType_FrontDolbyRight;
            try {
                connecttype = jsonobj.get("FDR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SDL")){ // SDL: channel Surround Dolby Left
            channeltype = EnChannelType.EnChannelType_SurrDolbyLeft;
            try {
                connecttype = jsonobj.get("SDL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SDR")){ // SDR: channel Surround Dolby Right
            channeltype = EnChannelType.EnChannelType_SurrDolbyRight;
            try {
                connecttype = jsonobj.get("SDR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("BDL")){ // BDL: channel Back Dolby Left
            channeltype = EnChannelType.EnChannelType_SBDolbyLeft;
            try {
                connecttype = jsonobj.get("BDL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("BDR")){ // BDR: channel Back Dolby Right
            channeltype = EnChannelType.EnChannelType_SBDolbyRight;
            try {
                connecttype = jsonobj.get("BDR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SHL")){ // SHL: channel Surround HeightLeft
            channeltype = EnChannelType.EnChannelType_SurrHeightLeft;
            try {
                connecttype = jsonobj.get("SHL").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("SHR")){ // SHR: channel Surround HeightRight
            channeltype = EnChannelType.EnChannelType_SurrHeightRight;
            try {
                connecttype = jsonobj.get("SHR").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("CH")){ // CH: channel Center height
            channeltype = EnChannelType.EnChannelType_FrontHeightCenter;
            try {
                connecttype = jsonobj.get("CH").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }else if(jsonobj.has("TS")){ // TS: channel Top Surround
            channeltype = EnChannelType.EnChannelType_Overhead;
            try {
                connecttype = jsonobj.get("TS").getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        } else if(jsonobj.toString().contains("SW")){
            String strSubwooferNumber = String.valueOf(jsonobj.keySet().toArray()[0]);
            EnSWMode subMode = EnSWMode.EnSWMode_Na;
            EnSWLayout subLayOut = null;
            int totalSubwooferCableConnected = 0;
            // Without a setup, the type is chosen with Na mode, 0 connected subwoofers and a null
            // layout.
            if(subwooferSetup != null){
                subMode = subwooferSetup.getSubMode();
                totalSubwooferCableConnected = subwooferSetup.getSubNum();
                subLayOut = subwooferSetup.getSubLayout();
            }
            channeltype = Channel.getSubwooferChannelType(strSubwooferNumber, subMode, totalSubwooferCableConnected, subLayOut);
            try {
                connecttype = jsonobj.get(strSubwooferNumber).getAsString();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            LogUtil.d("DMS-98413>>>SUbwoofer is >>"+channeltype+">>spConnect>>"+connecttype);
        }
        // Entries whose keys match nothing are dropped without any error code being set.
        if (channeltype != null) {
            addChannel(channeltype, Channel.speakerConnectStringToEnSpeakerConnect(connecttype));
        }
    }

    /**
     * add channel to ChannelList
     * @param channelType :ChannelType
     * @param spCon : ChannelConnect
     */
    private void addChannel(EnChannelType channelType,EnSpeakerConnect spCon){

        // Builds a Channel of the given type and marks it skipped only when the connection is
        // None; every other connection value is marked for measurement. The channel is appended at
        // the end, so list order follows ChSetup order.
        Channel channel=new Channel();
        channel.initWithChannelType(channelType);
        channel.setSpeakerConfig(spCon);
        if(spCon== EnSpeakerConnect.EnSpeakerConnect_None){
            channel.setSkipMeasurement(true);
        }else{
            channel.setSkipMeasurement(false);
        }
        mChannelList.add(channel);
    }



    /**
     * Convert String AmpAssign To EnAmpAssignType
     * @param ampAssignType : AmpAssign
     * @return : EnAmpAssign type
     */

    private EnDeviceStatusAmpAssignType convStringToEnAmpAssignType(String ampAssignType) {
        // A new map is built on every call. The lookup is exact and case-sensitive: "Zone2_3"
        // gives Zone23, while "zone2_3", any unlisted string or null gives null.
        return new HashMap<String, EnDeviceStatusAmpAssignType>() {{
            put("Normal", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Normal);
            put("Zone2", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Zone2);
            put("Zone3", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Zone3);
            put("Zone2_3", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Zone23);
            put("BiAmp", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_BiAmp);
            put("ZoneMono" , EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_ZoneMono);
            put("2chBiAmp", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_2chBiAmp);
            put("2ch", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_2ch);
            put("FrontHi", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontHeight);
            put("FrontWi", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontWide);
            put("FrontB", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontB);
            put("9ch", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_9ch);
            put("11ch", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_11ch);
            put("PreAmp", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_PreAmp);
            put("BiAmpZ2", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_BiAmpZone2);
            put("Free", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Free);
            put("Atmos", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Atomos);
            put("Auro3D", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Auro3D);
            put("TFront", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_TopFront);
            put("TMiddle", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_TopMiddle);
            put("FDolby", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontDolby);
            put("SDolby", EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_SurroundDolby);
        }}.get(ampAssignType);
    }

    /**
     * Getter
     */
    public DeviceStatus getDeviceStatus() {
        // Null until analyze has produced a status. A failed conversion sets it to null; a null
        // parameter leaves the earlier value.
        return mDeviceStatus;
    }

    public DmError getErrorCode() {
        // Null until the first error is set. analyze never clears it, so a successful reply after
        // a failed one still reports the older error.
        return mErrorCode;
    }
    /**
     * Setter
     */
    public void setErrorCode(EnErrorCode errorCode) {
        // Each call wraps the enum in a new DmError and replaces the previous error.
        mErrorCode = new DmError(errorCode);
    }
}
