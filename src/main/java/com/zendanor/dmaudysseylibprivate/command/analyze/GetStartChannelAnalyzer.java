/*
 * Turns the JSON reply to START_CHNL into a ChannelReport and a status code. The report holds the
 * speaker connection, polarity, distance, a list of subwoofer entries and a response coefficient.
 * analyze validates the command and its parameter bytes, decodes them as US-ASCII and passes the
 * text to convStringToChannelReport; getChannelReport then returns the result. Only an ACK reply
 * produces a report, while other replies set the status and leave a null report. The channel type,
 * set through setChannelType or analyzeByte, decides whether an ACK without SubEQHT still gets a
 * subwoofer entry, so it must be set before such a reply arrives.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.ChannelReport;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.SubEQHTReport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GetStartChannelAnalyzer extends Analyzer {
	/** Communication Tag */
	private static final String TAG = "GetStartChannel";

	/** Target Command */
	private static final String TARGET_COMMAND = "START_CHNL";

	private String mPosition;
	/**
	 * Status of the last reply; it keeps its previous value when Comm or NackStatus is missing or
	 * not recognized.
	 */
	public EnErrorCode mErrorCode;
	private EnChannelType mChannelType;
	/**
	 * Report from the last reply that passed the checks in analyze; it is null after INPROGRESS,
	 * NACK or an unreadable reply.
	 */
	private ChannelReport mChannelReport;

	public void startChannelAnalyzer(String article, Channel messageBuilder,
			String position) {
		mPosition = position;
	}

	public void setChannelType(EnChannelType channelType)
	{
		mChannelType = channelType;
	}

	@Override
	public void analyzeByte(int tag, EnChannelType channelType, byte[] array){
		// The tag and bytes are ignored; only the channel type is recorded, the same as
		// setChannelType.
		mChannelType = channelType;
	}

	@Override
	public void analyze(ReceiveCommand receiveCommand) {
		// A null command, a null name or another name all report NullParameter, and the previous
		// report stays in place.
		if ((receiveCommand != null) && (receiveCommand.getCommandName() != null)) {
			if (receiveCommand.getCommandName().equals(TARGET_COMMAND)) {
			}
			else {
				setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
				return;
			}
		}
		else {
			setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
			return;
		}
    	byte[] param = receiveCommand.getParameter();
    	if (param == null) {
    		setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
    		return;
    	}

    	String jsonString = "";
        try {
			jsonString = new String(param, "US-ASCII");
		}
        catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Non-ACK replies return null here, so storing the result clears any earlier report.
		ChannelReport channelReport = convStringToChannelReport(jsonString);	// Get ChannelReport from the JSON string
 		setChannelReport(channelReport);	// Store the channel report
	}

	/**
	 * Set ChannelReport Data instance from JSONString
	 * @param jsonString
	 * @return ChannelReport Data instance
	 */
	private ChannelReport convStringToChannelReport(String jsonString){
		ChannelReport channelReport = null;											// Reset Data for ChannelReport

		try {
			// If parsing throws, this empty object is kept; an empty reply parses to null. The Comm
			// check then fails, null is returned and the error code is left unchanged.
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject = new Gson().fromJson(jsonString, JsonObject.class);		// Set jsonString for jsonObject
			}
			catch (JsonParseException e) {
				e.printStackTrace();
			}
			// The report and every SW entry share one list, so entries are appended in SW1 to SW4
			// order and absent blocks are skipped; a reply with SW1 and SW3 gives a list of two.
			List<SubEQHTReport> subEQHTReports = new ArrayList<SubEQHTReport>();
			if(jsonObject != null && jsonObject.has("Comm")){
				String Comm = jsonObject.get("Comm").getAsString();
				if(Comm.equals("ACK")){
					// Defaults are no connection, normal polarity, distance 0, the empty list and
					// coefficient 1.0; each field below overrides a default only when it is
					// present.
					channelReport = new ChannelReport(EnSpeakerConnect.EnSpeakerConnect_None, false, 0, subEQHTReports, 1.0f);
					setErrorCode(EnErrorCode.EnErrorCode_Ack);
					if(jsonObject.has("SpConnect")){
						channelReport.setEnSpeakerConnect(Channel.speakerConnectStringToEnSpeakerConnect(jsonObject.get("SpConnect").getAsString()));
					}
					if(jsonObject.has("Polarity")){
						String polarity = jsonObject.get("Polarity").getAsString();
						// Only "R" means reversed; "N" and any other text give false.
						boolean charge = (polarity.equals("N")) ? false : (polarity.equals("R")) ? true : false;
						channelReport.setReversePolarity(charge);
					}
					if(jsonObject.has("Distance")){
						int distance = jsonObject.get("Distance").getAsInt();
						// Distance arrives as an integer in hundredths, so 350 becomes 3.5f;
						// values outside 0 to 1800 keep the default 0.
						if(0 <= distance && distance <= 1800){
							channelReport.setDistance((float)distance/100);
						}
					}
					if(jsonObject.has("SubEQHT")){
						JsonObject subEQHT = jsonObject.get("SubEQHT").getAsJsonObject();
						if (subEQHT.has("SW1")) {
							JsonObject sw1 = subEQHT.get("SW1").getAsJsonObject();
							// Each entry starts with no connection, normal polarity and zero trim
							// and delay, and only the keys present in its block replace these
							// values.
							SubEQHTReport subEQHTReport = new SubEQHTReport(EnSpeakerConnect.EnSpeakerConnect_None, false, 0,0);
							EnSpeakerConnect enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if (sw1.has("SpConnect")) {
								subEQHTReport.setEnSpeakerConnect(Channel.speakerConnectStringToEnSpeakerConnect(sw1.get("SpConnect").getAsString()));
							}
							if (sw1.has("Polarity")) {
								String polarity = sw1.get("Polarity").getAsString();
								boolean charge = (polarity.equals("N")) ? false : (polarity.equals("R")) ? true : false;
								subEQHTReport.setIsReversePolarity(charge);					
							}
							if (sw1.has("TrimAdjust")) {
								subEQHTReport.setTrimAdjust(sw1.get("TrimAdjust").getAsFloat());
							}
							if (sw1.has("DelayAdjust")) {
								subEQHTReport.setDelayAdjust(sw1.get("DelayAdjust").getAsFloat());
							}
							subEQHTReports.add(subEQHTReport);
							channelReport.setSubEQHTReport(subEQHTReports);
				    	}
				   		if (subEQHT.has("SW2")) {
							JsonObject sw2 = subEQHT.get("SW2").getAsJsonObject();
							SubEQHTReport subEQHTReport = new SubEQHTReport(EnSpeakerConnect.EnSpeakerConnect_None, false, 0,0);
							EnSpeakerConnect enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if (sw2.has("SpConnect")) {
								subEQHTReport.setEnSpeakerConnect(Channel.speakerConnectStringToEnSpeakerConnect(sw2.get("SpConnect").getAsString()));
							}
							if (sw2.has("Polarity")) {
								String polarity = sw2.get("Polarity").getAsString();
								boolean charge = (polarity.equals("N")) ? false : (polarity.equals("R")) ? true : false;
								subEQHTReport.setIsReversePolarity(charge);					
							}
							if (sw2.has("TrimAdjust")) {
								subEQHTReport.setTrimAdjust(sw2.get("TrimAdjust").getAsFloat());
							}
							if (sw2.has("DelayAdjust")) {
								subEQHTReport.setDelayAdjust(sw2.get("DelayAdjust").getAsFloat());
							}
							subEQHTReports.add(subEQHTReport);
							channelReport.setSubEQHTReport(subEQHTReports);
				   		}
			   			if (subEQHT.has("SW3")) {
							JsonObject sw3 = subEQHT.get("SW3").getAsJsonObject();
							SubEQHTReport subEQHTReport = new SubEQHTReport(EnSpeakerConnect.EnSpeakerConnect_None, false, 0,0);
							EnSpeakerConnect enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if (sw3.has("SpConnect")) {
								subEQHTReport.setEnSpeakerConnect(Channel.speakerConnectStringToEnSpeakerConnect(sw3.get("SpConnect").getAsString()));
							}
							if (sw3.has("Polarity")) {
								String polarity = sw3.get("Polarity").getAsString();
								boolean charge = (polarity.equals("N")) ? false : (polarity.equals("R")) ? true : false;
								subEQHTReport.setIsReversePolarity(charge);					
							}
							if (sw3.has("TrimAdjust")) {
								subEQHTReport.setTrimAdjust(sw3.get("TrimAdjust").getAsFloat());
							}
							if (sw3.has("DelayAdjust")) {
								subEQHTReport.setDelayAdjust(sw3.get("DelayAdjust").getAsFloat());
							}
							subEQHTReports.add(subEQHTReport);
							channelReport.setSubEQHTReport(subEQHTReports);
				   		}
				   		if (subEQHT.has("SW4")) {
							JsonObject sw4 = subEQHT.get("SW4").getAsJsonObject();
							SubEQHTReport subEQHTReport = new SubEQHTReport(EnSpeakerConnect.EnSpeakerConnect_None, false, 0,0);
							EnSpeakerConnect enSpeakerConnect = EnSpeakerConnect.EnSpeakerConnect_None;
							if (sw4.has("SpConnect")) {
								subEQHTReport.setEnSpeakerConnect(Channel.speakerConnectStringToEnSpeakerConnect(sw4.get("SpConnect").getAsString()));
							}
							if (sw4.has("Polarity")) {
								String polarity = sw4.get("Polarity").getAsString();
								boolean charge = (polarity.equals("N")) ? false : (polarity.equals("R")) ? true : false;
								subEQHTReport.setIsReversePolarity(charge);					
							}
							if (sw4.has("TrimAdjust")) {
								subEQHTReport.setTrimAdjust(sw4.get("TrimAdjust").getAsFloat());
							}
							if (sw4.has("DelayAdjust")) {
								subEQHTReport.setDelayAdjust(sw4.get("DelayAdjust").getAsFloat());
							}
							subEQHTReports.add(subEQHTReport);
							channelReport.setSubEQHTReport(subEQHTReports);
				   		}
			    	}
					else {
						// Without SubEQHT, a channel whose type name contains "_SW" gets one entry
						// that copies the main connection and polarity with zero trim and delay.
						if (mChannelType.toString().contains("_SW")) {
							subEQHTReports.add(new SubEQHTReport(channelReport.getEnSpeakerConnect(), channelReport.isReversePolarity(), 0, 0));
							channelReport.setSubEQHTReport(subEQHTReports);
						}
					}
					if (jsonObject.has("ResponseCoef")) {
						channelReport.setResponseCoef(jsonObject.get("ResponseCoef").getAsFloat());
					}
					else {
 						// A missing ResponseCoef resets the coefficient to 1.0, the same value the
 						// constructor gives.
 						channelReport.setResponseCoef(1.0f);
					}
					// The report is stored here, and analyze stores the same object again after
					// this method returns.
					setChannelReport(channelReport);		// Store the channel report
					return channelReport;
				}
				else if(Comm.equals("INPROGRESS")){
					setErrorCode(EnErrorCode.EnErrorCode_InProgress);
				}
				else if(Comm.equals("NACK")){
					// Only three NackStatus values map to an error code; any other value is logged
					// and keeps the previous code.
					String tmp = jsonObject.get("NackStatus").getAsString();
					LogUtil.d("--------------------Recv Nack IN [" + tmp + " ]");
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
			// A JsonParseException reaching here sets Nack, and the method returns the report
			// built so far, or null.
			setErrorCode(EnErrorCode.EnErrorCode_Nack);
			e.printStackTrace();
		}

		return channelReport;
	}

	/**
	 * Set each channel report
	 * @param channelReport
	 */
	public void setChannelReport(ChannelReport channelReport)
	{
		mChannelReport = channelReport;
	}

	/**
	 * Get Channel Report
	 * @return ChannelReport data instance
	 */
	public ChannelReport getChannelReport()
	{
		return mChannelReport;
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
