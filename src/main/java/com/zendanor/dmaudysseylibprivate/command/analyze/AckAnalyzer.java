/*
 * Interprets the JSON acknowledgement a device sends back for a command and records the outcome as
 * an error code. analyze hands the received command to analyzeAck, which decodes the parameter
 * bytes as US-ASCII, reads the "Comm" field and maps it to Ack, Nack, InProgress or
 * ParameterFormat, refining a NACK through "NackStatus". For a START_LVLM reply it also keeps the
 * "SPLValue" field, and callers read both results through getErrorCode and getSplString after
 * analyze returns.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

public class AckAnalyzer extends Analyzer {

	String mCommandName = "";
	String mCommandNameProgress = "";
	public EnErrorCode mErrorCode;
	private String mSplString;

	public AckAnalyzer(String name, String nameInProgress) {
		mCommandName = name;
		mCommandNameProgress = nameInProgress;
	}

	@Override
	public void analyze(ReceiveCommand rcv) {
		analyzeAck(rcv);
	}

	@Override
	public void analyzeByte(int bandNo, EnChannelType channelNo, byte[] byteInfo) {

	}

	/**
	 * Every path through this method sets mErrorCode, so no earlier code survives a call; the
	 * three early returns leave mSplString as the previous call left it.
	 */
	protected void analyzeAck(ReceiveCommand rcv) {
		if (rcv == null) {
			setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
			return;
		}

		if (rcv.getParameter() == null) {
			setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
			return;
		}

		byte[] rcvInfo = rcv.getParameter();
		if (rcvInfo == null) {
			setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
			return;
		}

		String command = "";

		String StrValue = "";
		try {
			StrValue = new String(rcvInfo, "US-ASCII");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Cleared before parsing so that a reply without SPLValue, or one that fails to parse,
		// yields null rather than an earlier value; an SPLValue of "1A" is stored as "0x1A".
		mSplString = null;
		try {
			JsonObject allObject = new Gson().fromJson(StrValue, JsonObject.class);

			if(allObject == null) {
			} else {
				if(allObject.has("Comm")) {
					command = allObject.get("Comm").getAsString();
				}

				if(rcv.getCommandName().equals("START_LVLM")) {
					if(allObject.get("SPLValue") != null) {
						mSplString = "0x" + allObject.get("SPLValue").getAsString();
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}

		if (command == null) {
			setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
			return;
		}
		// command starts as an empty string, so a payload that is empty, is not JSON or lacks
		// "Comm" falls through to ParameterFormat in the final else.
		if (command.equals("ACK")) {
			setErrorCode(EnErrorCode.EnErrorCode_Ack);
		} else if (command.equals("NACK")) {
			setErrorCode(EnErrorCode.EnErrorCode_Nack);
			// The payload is decoded and parsed a second time for the NackStatus lookup.
			StrValue = "";
			try {
				StrValue = new String(rcvInfo, "US-ASCII");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Refine the NACK into a more specific error when a status is given
			try {
				JsonObject allObject = new Gson().fromJson(StrValue, JsonObject.class);
				// A NackStatus outside the three listed values leaves the plain Nack code, while
				// {"Comm":"NACK","NackStatus":"HP_On"} ends as MeasuringHeadphoneError.
				if(allObject.has("NackStatus")) {
					String status = allObject.get("NackStatus").getAsString();
					if (status.equals("Mic_Off")) {
						setErrorCode(EnErrorCode.EnErrorCode_MeasuringMicError);
					} else  if (status.equals("HP_On")) {
						setErrorCode(EnErrorCode.EnErrorCode_MeasuringHeadphoneError);
					} else if (status.equals("CanNotCom"))  {
						setErrorCode(EnErrorCode.EnErrorCode_CannotCommunication);
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}

		} else if (command.equals("INPROGRESS")) {
			setErrorCode(EnErrorCode.EnErrorCode_InProgress);
		} else {
			setErrorCode(EnErrorCode.EnErrorCode_ParameterFormat);
		}


	}

	private void setErrorCode(EnErrorCode EnErrorCode) {
		mErrorCode = EnErrorCode;
	}

	public EnErrorCode getErrorCode() {
		return mErrorCode;
	}

	public String getSplString() {
		return mSplString;
	}

}
