/*
 * Reads the JSON reply to the START_CHNL command and keeps two results from it, a status code and
 * one speaker-connection value. analyze checks the command name and parameter bytes, decodes the
 * bytes as US-ASCII and passes the text to convStringToChannelReport. That method sets the error
 * code from the Comm field and returns the connection, which analyze then stores for
 * getChannelReportAfter2ndSpConnect. Callers read getErrorCode or mErrorCode after each analyze
 * call, because each checked reply overwrites both results.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

public class GetStartChannelAfter2ndAnalyzer extends Analyzer{
	/** Communication Tag */
	private static final String TAG = "GetStartChannel";

	/** Target Command */
	private static final String TARGET_COMMAND = "START_CHNL";

	private String mPosition;
	/**
	 * Status of the last reply; it keeps its previous value when a reply has no Comm, an unknown
	 * Comm or an unknown NackStatus.
	 */
	public EnErrorCode mErrorCode;
	private EnChannelType mChannelType;
	/**
	 * Speaker connection from the last reply that passed the command and parameter checks; it is
	 * None unless an ACK reply reported one.
	 */
	public EnSpeakerConnect mChannelReportSpConnect;

	/**
	 * Only the position is kept; the article and messageBuilder arguments are not stored.
	 */
	public void startChannelAnalyzer(String article, Channel messageBuilder,
			String position) {

		mPosition = position;
	}

	public void setChannelType(EnChannelType channelType)
	{
		mChannelType = channelType;
	}

	@Override
	public void analyze(ReceiveCommand receiveCommand) {

		// A wrong command name gets the same NullParameter code as a null command, and the stored
		// speaker connection is left unchanged.
		if ((receiveCommand != null) && receiveCommand.getCommandName().equals(TARGET_COMMAND)) {
		} else {
			setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
			return;
		}

    	byte[] param = receiveCommand.getParameter();
    	if (param == null) {
    		setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
    		return;
    	}

    	// If decoding fails, the empty string goes to Gson, which yields null, so None is stored
    	// and the error code is left unchanged.
    	String jsonString = "";
        try {
			jsonString = new String(param, "US-ASCII");
		}
        catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        EnSpeakerConnect enSpeakerConnect = convStringToChannelReport(jsonString);	// Get speaker connect from the JSON string

        setChannelReportAfter2nd(enSpeakerConnect);	// Store the speaker connect
	}

	@Override
	public void analyzeByte(int tag, EnChannelType channelType, byte[] array){

	}

	/**
	 * Set EnSpeakerConnect Data instance from JSONString
	 * @param jsonString
	 * @return EnSpeakerConnect Data instance
	 */
	private EnSpeakerConnect convStringToChannelReport(String jsonString){
		EnSpeakerConnect enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;											// Default when no speaker connect is reported

		try {
			JsonObject jsonObject = new Gson().fromJson(jsonString, JsonObject.class);																// Set jsonString for jsonObject
			// An empty reply, or one without Comm, returns None and keeps the previous error code.
			if(jsonObject != null && jsonObject.has("Comm")){
				String Comm = jsonObject.get("Comm").getAsString();
				if(Comm.equals("ACK")){
					setErrorCode(EnErrorCode.EnErrorCode_Ack);
					if(jsonObject.has("SpConnect")){
						enSpeakerConnect =  Channel.speakerConnectStringToEnSpeakerConnect(jsonObject.get("SpConnect").getAsString());
					}
					// Each SW1 to SW4 block resets the value to None before reading its own
					// SpConnect, so the last block present wins and replaces any top-level
					// SpConnect; for example, SW1 with a connection followed by SW2 without one
					// yields None.
					if(jsonObject.has("SubEQHT")){
						JsonObject SubEQHT = jsonObject.get("SubEQHT").getAsJsonObject();
						if(SubEQHT.has("SW1")){
							JsonObject SW1 = SubEQHT.get("SW1").getAsJsonObject();
			    			enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if(SW1.has("SpConnect")){
			    				enSpeakerConnect = Channel.speakerConnectStringToEnSpeakerConnect(SW1.get("SpConnect").getAsString());
			    			}
			    		}
				   		if(SubEQHT.has("SW2")){
			    			JsonObject SW2 = SubEQHT.get("SW2").getAsJsonObject();
			    			enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if(SW2.has("SpConnect")){
				   				enSpeakerConnect = Channel.speakerConnectStringToEnSpeakerConnect(SW2.get("SpConnect").getAsString());
						   	}
				   		}
			   			if(SubEQHT.has("SW3")){
			   				JsonObject SW3 = SubEQHT.get("SW3").getAsJsonObject();
			   				enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if(SW3.has("SpConnect")){
				   				enSpeakerConnect = Channel.speakerConnectStringToEnSpeakerConnect(SW3.get("SpConnect").getAsString());
						   	}
				   		}
				   		if(SubEQHT.has("SW4")){
			   				JsonObject SW4 = SubEQHT.get("SW4").getAsJsonObject();
			   				enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if(SW4.has("SpConnect")){
				   				enSpeakerConnect = Channel.speakerConnectStringToEnSpeakerConnect(SW4.get("SpConnect").getAsString());
						   	}
				   		}
			    	}
				}
				else if(Comm.equals("INPROGRESS")){
					setErrorCode(EnErrorCode.EnErrorCode_InProgress);
				}
				else if(Comm.equals("NACK")){
					// Only three NackStatus values map to an error code; any other value keeps the
					// previous code.
					String tmp = jsonObject.get("NackStatus").getAsString();
					if(tmp.equals("Mic_Off")){
						setErrorCode(EnErrorCode.EnErrorCode_MeasuringMicError);
					}
					else if(tmp.equals("HP_On")){
						setErrorCode(EnErrorCode.EnErrorCode_MeasuringHeadphoneError);
					}
					else if(tmp.equals("Noise")){
						setErrorCode(EnErrorCode.EnErrorCode_MeasuringNoiseError);
					}
				}
			}
		}
		catch (JsonParseException e) {
			// A malformed reply is only logged; None is returned and the error code keeps its last
			// value.
			e.printStackTrace();
		}

		return enSpeakerConnect;
	}

	/**
	 * Set each channel speakerconnect
	 * @param mEnSpeakerConnect
	 */
	public void setChannelReportAfter2nd(EnSpeakerConnect mEnSpeakerConnect)
	{
		mChannelReportSpConnect = mEnSpeakerConnect;
	}

	/**
	 * Get SpeakerConnect Report
	 * @return speaker connect of the channel
	 */
	public EnSpeakerConnect getChannelReportAfter2ndSpConnect()
	{
		return mChannelReportSpConnect;
	}

	/**
	 * Set Error Code
	 * @param enErrorCode
	 */
	private void setErrorCode(EnErrorCode enErrorCode) {
    	mErrorCode =enErrorCode;
    }

	/**
	 * Get Error Code
	 */
	public EnErrorCode getErrorCode() {
		return mErrorCode;
	}

}
