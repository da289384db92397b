/*
 * Keeps one TCP connection to a device, by default on port 1256, and moves command bytes across
 * it. Each write and most reads run on a short-lived worker thread that the caller joins, so the
 * public methods block and hand results back through shared fields such as mRetRecv, isSuccessSend
 * and mSuccess. connectTh must come first, because it opens the socket and sets the streams that
 * every send and receive uses. A send method writes a command, then its matching check method
 * reads a 531-byte packet, converts it with CommandUtil, runs an analyzer and reports to the
 * caller's listener, reading again on replies for other commands or on in-progress replies. The
 * shared receive paths also scan the text for headphone and microphone status and pass changes to
 * the registered listeners.
 */
package com.zendanor.dmaudysseylibprivate.socket;

import android.os.Looper;

import com.zendanor.dmaudysseylibprivate.command.CommandUtil;
import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibprivate.command.analyze.AckAnalyzer;
import com.zendanor.dmaudysseylibprivate.command.analyze.GetResponseAnalyzer;
import com.zendanor.dmaudysseylibprivate.command.analyze.GetStartChannelAfter2ndAnalyzer;
import com.zendanor.dmaudysseylibprivate.command.analyze.GetStartChannelAnalyzer;
import com.zendanor.dmaudysseylibrary.ChannelReport;
import com.zendanor.dmaudysseylibrary.CommandController;
import com.zendanor.dmaudysseylibrary.CommandListener;
import com.zendanor.dmaudysseylibrary.ControllerListener;
import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.GetChannelReportCommandListener;
import com.zendanor.dmaudysseylibrary.GetResponseCommandListener;
import com.zendanor.dmaudysseylibrary.HeadphoneMicStatusChangeListener;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.SwLevelMatchingCommandListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * TCP/IP Communicationクラス
 */
public class SocketController {

    /** Socket instance */
	private Socket socket;
	/** the InputStream instance */
	private InputStream indata;	
	/** the OutputStream instance */
	private OutputStream out;
    
    /** Packet size */
	private final int PACKET_SIZE = 531;
	/**
	 * Used as the first measuring position, and as the threshold in every read loop, which runs
	 * while readDataSize is below 1, that is until at least one byte has been read.
	 */
	private final int FIRST_POSITION = 1;
    
  
    /** Connecting IPAddress */
    private String mConnectingIpAddress = "";
    /** Port number for connecting */
    private int mPort = 1256;
    /**
     * Milliseconds: the socket read timeout set in connect, the join limit in recvTh, and doubled
     * to 20000 as the limit in recvThGetResponse.
     */
    private int mWaitTime = 10000;
    
    /** 接続されている時、true */
    public boolean mConnecting = false;
    /** receive byte array */
    private byte[] mRetRecv = new byte[] {0};
    /**
     * Filled by recvEventing; recvThEventing compares it by reference with mRetRecv to choose what
     * to return.
     */
    private byte[] mRetRecvNew = new byte[] {0};
	/**
	 * Created on first use by sharedInstance; the public constructor still allows other instances.
	 */
	static SocketController sSocketController;	
	
	/**
	 * Compared with FIRST_POSITION to choose between the first-position analyzer and the
	 * later-position analyzer.
	 */
	private int mPosition;
	private EnChannelType mEnChannelType;
	private DmError mError;
	private String mSplString;
	/**
	 * Reset at the start of each check method and read back by the send methods through getSuccess
	 * once the check returns.
	 */
	private boolean mSuccess;
	private boolean mIsFinish;
	private float mProgress;
	private GetResponseCommandListener mGetResponsecommandListener;
	private GetChannelReportCommandListener				mGetChannelReportCommandListener;
	/**
	 * Reset to 0 by sendThChReport before each check; each null receive adds one, and the fifth
	 * gives NullParameter.
	 */
	private int retryCount;//for Channel Report ReTry number
	private ChannelReport mChannelReport;
	/**
	 * Holds the parameter of each GetResponse packet at offset sequence times 512, so sequence
	 * numbers 0 to 127 fit in its 65536 bytes.
	 */
	private byte mResponseBuf[]	= new byte[65536];
	/**
	 * Both are set by recvChReport and read by checkRecvDataChReport to find out whether more
	 * commands follow the first one.
	 */
	private int mReceiveLengthFromSocket;//for ReceiveLength from Socket input-Stream
	private int mTotalReciveLength;	//recv Commandlength from Socket input-Stream
	private ControllerListener mInitCoeffientListener;
	private ControllerListener mWriteDSPFlashListener;
	
	/** Stops the eventing receive loop when true */
	public boolean mMicStatusEnd;
	/**
	 * Filled from CommandController.sharedInstance by the send methods that need it, and used to
	 * cancel timeout timers once a reply has arrived.
	 */
	private CommandController sCommandController;
	
	
	/** 書込み用の電文 */
	private byte[] mBufSend = new byte[]{0};	
	
	private SwLevelMatchingCommandListener mSwLevelMatchingCommandListener;
	private HeadphoneMicStatusChangeListener mHeadphoneMicStatusChangeListener;
	private boolean isSuccessSend;
    
	/**
	 * The assembled GetResponse data; null means no complete data, and sendThGetResponse clears it
	 * after handing it on.
	 */
	private ByteArrayOutputStream mResponseData;
	private int mCounter;	
    
    /** 送信の成否 */
    private boolean mRetSend;
    /** 接続の成否 */
    private boolean mRetConnect;    
    
    /** 受信サイズ */
    private int mSizeRecv;	
    /**
     * Counts re-reads in checkRecvDataWriteDsp after a reply with no command; the fifth in a row
     * stops the retries and resets the counter.
     */
    private int writeDataCounter =0;
    private int WRITE_DATA_MAX_RETRY_COUNT =5;
    /**
     * recvFourSubwooferModel allocates its buffer with this size instead of PACKET_SIZE.
     */
    private int FOUR_SUB_GET_AVRSTS_PACKET_SIZE = 729;// For 4Subwoofermodel  GET CH LEVEL SETTING COMMAND PACKET SIZE IS  729
    
	//Initial Coeffiecient Command
	int countReceiveData =0;
	int countReceiveCommand = 0;//retry count for empty commands
	
	 
	/**
	 * Constructor
	 */
    public SocketController() {
        super();
    }
	   
    /**
     * Get DmError
     * 
     * @return DmError
     */
    public DmError getError() {
        // Written by sendTh with a command name and by the init-coefficient and DSP flash checks;
        // other paths leave the previous value in place.
        return mError;
    }

    /**
     * Get success
     * 
     * @return boolean
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Get isFinish
     * 
     * @return boolean
     */
    public boolean isFinish() {
        // Set only by the init-coefficient and DSP flash checks, and true only when their reply
        // was Ack.
        return mIsFinish;
    }

    /**
     * init coeffient
     * 
     * @return ControllerListener
     */
    public ControllerListener getInitCoeffientListener() {
        return mInitCoeffientListener;
    }

    /**
     * DSP FLASH
     * 
     * @return ControllerListener
     */
    public ControllerListener getWriteDSPFlashListener() {
        return mWriteDSPFlashListener;
    }

    /**
     * progress
     * 
     * @return progress value
     */
    public float getProgress() {
        // Rises from 0 to 1 during recvThGetResponse; the init-coefficient and DSP flash checks
        // set it to 0, or to 1 on Ack.
        return mProgress;
    }
    
    /**
     * SocketControllerのインスタンスを取得する
     * 
     * @return SocketController
     */
    public static SocketController sharedInstance() {
        if (sSocketController == null) {
            sSocketController = new SocketController();
        }
        return sSocketController;
    }
    
    /**
     * 接続受付ポートを設定する。
     * 
     * @param mPort
     */
    public void setPortNum( int mPort ) {
    	// A port of 0 is ignored, so the previous port (1256 unless changed) stays in use.
    	if ( mPort != 0 ) {
    		this.mPort = mPort;
    	}
    }
    
    /**
     * ポート番号を取得する。
     * 
     * @return mPort
     */
    public int getPortNum() {
    	return mPort;
    }
    
    /**
     * 　接続したIPアドレス取得。
     * 
     * @return IPアドレス
     */
    public String getConnectingIp() {
    	return mConnectingIpAddress;
    }
    
	/**
	   * 接続する
	   * @param ipaddress IPアドレス
	   * @param portNo ポート番号
	   * @return 接続の成否
	   */
	private boolean connect(String ipaddress, int portNo) {

	    // 実際の接続
	    if ( socket != null ) {
            // Dropping the old socket first matters: close sets socket to null, and only then does
            // the next block create a new one; close also pauses 200 ms.
            close();
        }
	    try {
	    	if(socket == null) {
	    		// The Socket constructor blocks until the connection is made or throws; any
	    		// exception is logged and turns into a false result.
	    		socket = new Socket(ipaddress, portNo);
	    	}
	        if (socket.isConnected() && socket != null) {
	        	indata = socket.getInputStream();
	        
	            out = socket.getOutputStream();
	            // Blocking reads on the input stream now throw after mWaitTime ms instead of
	            // waiting forever.
	            socket.setSoTimeout(mWaitTime);
	            return true;
	        }
	    } catch (Exception e) {
	    	LogUtil.d("connect "+ e.toString());
	        return false;
	    }

	    return false;
	}
	
    /**
     * 接続する（スレッド）
     * 
     * @param address
     *            IPAddress         
     * @return boolean
     */
    public boolean connectTh(String address) {
        mConnectingIpAddress = address;

        // The socket is opened on a worker thread because Android throws
        // NetworkOnMainThreadException for network calls on the main thread; joining at once still
        // makes the caller wait.
        Thread t = new Thread() {
            public void run() {
                mRetConnect = connect(mConnectingIpAddress, mPort);
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.connectTh " + e.toString());
            mRetConnect = false;
        }

        // mConnecting follows the result, so a failed reconnect also marks the controller as
        // disconnected.
        mConnecting = mRetConnect;
        return mRetConnect;
    }

    /**
     * 切断
     */
    public void close() {
        try {
            // With no socket the close call throws, the exception is swallowed, and mConnecting is
            // still set to false below.
            socket.close();
            socket = null;
        } catch (Exception e) {
            // NOP
        }
        mConnecting = false;
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }
	    
    /**
     * 送信する（スレッド）
     * @param buf 送信情報
     * @return mRetSend 送信の成否
     */
    
   public boolean sendTh(byte[] buf) {

        // The buffer goes through the mBufSend field so that the anonymous thread can reach it;
        // the result comes back through mRetSend after the join.
        mBufSend = buf;
    	Thread t = new Thread() {
    		public void run() 
    		{
                // 実際の送信
    			mRetSend = send(mBufSend);
    		}
    	};
		t.start();

	    try {
            t.join();
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.sendTh " + e.toString());
			mRetSend = false;
		}

        return mRetSend;
    }

    public void setSwLevelMatchingCommandListener(SwLevelMatchingCommandListener mSwLevelMatchingCommandListener) {
        this.mSwLevelMatchingCommandListener = mSwLevelMatchingCommandListener;
    }

    public void setHeadphoneMicStatusChangeListener(HeadphoneMicStatusChangeListener mHeadphoneMicStatusChangeListener) {
        this.mHeadphoneMicStatusChangeListener = mHeadphoneMicStatusChangeListener;
    }

    /**
     * 送信する（スレッド）
     * @param buf 送信情報
     * @param mCommandName 
     * @param mListener 
     */
    public void sendTh(byte[] buf, String mCommandName, CommandListener mListener) {
    	if(sCommandController == null) {
    		sCommandController = CommandController.sharedInstance();	
        }
    	boolean success = false;
    	// Clears the previous receive result so that a stale packet cannot be analysed if no new
    	// one arrives.
    	mRetRecv = new byte[] {0};
        mBufSend = buf;
        Thread t = new Thread() {
            public void run() 
            {
                // 実際の送信
                isSuccessSend = send(mBufSend);
            }
        };
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.sendTh " + e.toString());
            isSuccessSend = false;
        }
        
        DmError error =null;
        mSplString=null;
        // The reply is read only after a successful write; a failed write reports success false
        // with a null error to the listener.
        if(isSuccessSend) {
        	error=  checkRecvData(mCommandName);
        	success = getSuccess();
        }
        
        if(mListener!=null) {
            mListener.onSend(success, error);
        }       
        mError = error;
    }
    /**
     * Receives the next START_LVLM response
     */
    public void receiveNextSwLevel() {
    	// Reads another START_LVLM reply without sending anything, using the one-second receive
    	// window; the outcome is left in mSuccess and mSplString, and the returned error is
    	// dropped.
    	checkRecvData("START_LVLM");
    }
    /**
     * get SplString
     * @return
     */
    public String getSplString() {
        return mSplString;
    }
    /*********************
     * Ack response check
     **********************/
    private DmError checkRecvData(String mCommandName)
    {
    	DmError error =null;
        byte[] rr;

        mRetRecv = new byte[] {0};
        mSuccess = false;
        
        // START_LVLM replies are awaited for only one second (recvThWithoutTimeout); every other
        // command waits up to mWaitTime.
        if(mCommandName.equals("START_LVLM")){
            rr = recvThWithoutTimeout(PACKET_SIZE);//タイムアウトなし for Start-LVLM COMMAND
        }else{
            rr = recvTh(PACKET_SIZE);
        }
        
        // rr is null when the receive thread ran past its join limit and was interrupted.
        if (rr != null && rr.length > 0) {
        
        	sCommandController.cancelTimeoutTimer();
        	
            ReceiveCommand command =CommandUtil.convertByteArrToReceiveCommand(rr);
            String recCmd = null;
            
            AckAnalyzer ack = new AckAnalyzer(mCommandName,"");
            if(command!=null && command.toString().length() > 0){//Receving Command Exist
            	     recCmd = command.getCommandName();
                // A reply for another command is thrown away and the next one read;
                // Thread.interrupted clears the flag, so an interrupt stops one re-read and lets
                // the mismatched reply fall through to analysis.
                if(!mCommandName.equals(recCmd)) {//Receiving Command doesn't match to executing Command
                	if(!Thread.interrupted()) {
	            		return checkRecvData(mCommandName);
                    }	
            	}
            }
            
			// A one-byte rr is the {0} placeholder set at the top, left when no receive result
			// replaced it; three of these in a row each return success with no error, and the
			// fourth returns NullParameter and resets errorCount.
			if(errorCount == 3) {
				errorCount = 0;
				mSuccess = false;
				return	new DmError(EnErrorCode.EnErrorCode_NullParameter);

			}
            if(recCmd == null && rr.length == 1) {			
				 errorCount++;
				mSuccess = true;
				return	null;

			}
			

			/*For Ack Command All Case */
            if(recCmd == null) {		
				return new DmError(EnErrorCode.EnErrorCode_NullParameter);	

           }
            ack.analyze(command);
        	if(command.toString().length()>0) {
	        	EnErrorCode result = ack.getErrorCode();
				if(result.equals(EnErrorCode.EnErrorCode_Ack)) { 
					setSuccess(true);
					mSplString=ack.getSplString();
					LogUtil.d("mSplString = "+mSplString);
					// mSplString is non-null only for replies that carry a level value; the
					// listener is called only when the current thread's Looper belongs to a thread
					// named main, so calls from worker threads just prepare a Looper and skip the
					// callback.
					if(mSplString!=null) {
						// Prepare a Looper if this thread has none
						Looper looperSwLevel= Looper.myLooper();
						if(looperSwLevel == null)
						{
	                	    Looper.prepare();                	
	                	    looperSwLevel = Looper.myLooper();
	                	    LogUtil.d("looper = "+looperSwLevel);
						}
						if(looperSwLevel.getThread().getName().equals("main")) {
							boolean success =true;
							mSwLevelMatchingCommandListener.onSplFloatValueObtained(success, null, mSplString);
						}	
					}				
				}else if(result.equals(EnErrorCode.EnErrorCode_Nack)) {
					    error = new DmError(result);
				} else if(result.equals(EnErrorCode.EnErrorCode_InProgress)) {	// Receiving Command Exist & Calibraing                
					if(!Thread.interrupted()) {
						error = checkRecvData(mCommandName);
					}
				} else {
					 error = new DmError(result);
				}

            }
        } else {//Receiving Command Null
		    error = new DmError(EnErrorCode.EnErrorCode_NullParameter);

		}
        return error;
    }	

    /** Count of consecutive one-byte receives without a command */
    int errorCount = 0;

    /*********************
     * GET CHANNEL REPORT COMMAND Step1 
     *********************/
    public void sendThChReport(byte[] buf, String mCommandName, GetChannelReportCommandListener mListener,String mstringPosition, EnChannelType mEnChannelType)
    {
    	if(sCommandController == null) {
    		sCommandController = CommandController.sharedInstance();
		}
        // The position arrives as text; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException before anything is sent.
        mPosition = Integer.valueOf(mstringPosition);
		this.mBufSend = buf;
    	mGetChannelReportCommandListener=mListener;
        mSuccess = false; 
    	Thread t = new Thread() {
            public void run() {
                isSuccessSend = send(mBufSend);
            }
        };
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.sendTh " + e.toString());
            isSuccessSend = false;
        }
        
        
        DmError error =null;
        mSplString=null;
        if(isSuccessSend) {
        	retryCount =0;      //for Channel Report GET
        	error=  checkRecvDataChReport(mPosition, mEnChannelType);
        	mSuccess = getSuccess();
        }
        
        // At the first position a clean result delivers the channel report and then onSend(true,
        // null). At later positions a SpeakerNoneError is held back from onSend. Any failure
        // reports NullParameter with onSend(false).
        if(mSuccess) {
    		if(mPosition == FIRST_POSITION) {
    			if(error == null)
    			{
    				mListener.onChannelReportObtained(mEnChannelType, mChannelReport);
        			mListener.onSend(true, null);
    			}else{
    				mListener.onSend(true, error);
    			}
    		}else{
    			if(error == null || error.getErrorCode() != EnErrorCode.EnErrorCode_SpeakerNoneError)
    			{
    				mListener.onSend(true, error);
    			}
    		}  
    	} else {
    		error = new DmError(EnErrorCode.EnErrorCode_NullParameter);
    		mListener.onSend(false, error);
    	}
    	
    }
    
    /*********************
     * GET CHANNEL REPORT COMMAND Step2(MEASURING)
     *********************/
    /**
     * チャンネルレポートの受信データの成否をチェック。
     * 
     * @param mPosition
     *            measuring position
     * @param mEnChannelType
     *            channel type
     * @return DmError
     */
     private DmError checkRecvDataChReport(int mPosition, EnChannelType mEnChannelType)
    {        
    	DmError error =null;
    	EnErrorCode ec = null;
        
        mReceiveLengthFromSocket = 0;//initialize ReceiveLength from Socket input-Stream
        mTotalReciveLength = 0;
        mSuccess = false;

        // 受信データ取得
        byte[] rr;
        // This receive has no time limit; rr comes back null only after a read error or an
        // interrupted join.
        rr = recvChReportTh(PACKET_SIZE );
    	List<ReceiveCommand> mListReceiveCommand = new ArrayList<ReceiveCommand>();
        ReceiveCommand mReceiveCommand = null;       
        if (rr != null && rr.length > 0) {
        	// Any data counts as a reply, so the get-channel-report timeout and the calibration
        	// response timeout are cleared before parsing.
        	sCommandController.cancelTimeoutTimerGetChReport();
        	sCommandController.resetCalibrationResponseTimeoutTimer();
        	/*1Command_recv */
        	mReceiveCommand =CommandUtil.convertByteArrToReceiveCommand(rr);
        	mListReceiveCommand.add(mReceiveCommand);
        	
        	/* Multiple commands in one receive */
        	int commLength =0; 
        	// Taken from CommandUtil after converting the first command and used as the offset
        	// where a following command would start in rr.
        	commLength= CommandUtil.getCommandAllLength();
        	LogUtil.d("Recv commLength  "+String.valueOf(commLength));
        	
        	// A second command is looked for only when bytes were counted from the socket and the
        	// received total is larger than that offset.
        	if((mReceiveLengthFromSocket!=0) && (commLength < mTotalReciveLength)) //multi command recveieved , TOTAL RECV LENGTH is more than token 1command  
        	{
        		while(mTotalReciveLength > 4)//If RECEIVE COMMAND LENGTH remains more than 4
        		{
        			LogUtil.d("Recv mTotalReciveLength  "+String.valueOf(mTotalReciveLength));
    		        int subCc =0;
        			//get commanndName
        			byte[] subCmdName = new byte[4];//Reqest 4byteworth of command's commadName
        				// Copies the 4-byte header of the next command; if rr ends first the copy
        				// stops and the remaining header bytes stay 0.
        				for(int i=0 ; i<subCmdName.length ;i++) {
        					try{
        						subCmdName[i]=rr[commLength + i];
        					}catch(ArrayIndexOutOfBoundsException oob) 
        					{ 
        						break; 
        					}
        				}
        				
        			String stringSubCmd = "";
        			stringSubCmd = String.valueOf(subCmdName[0]);
        			
    			        
    			    // The first header byte is compared as a decimal string, so the value 82, the
    			    // ASCII code of 'R', is required; anything else ends the scan.
    			    if((stringSubCmd.equals("82")) == false) {// Command Top ID not 'R'
    			    	LogUtil.d("Recv mTotalReciveLength  "+String.valueOf(mTotalReciveLength));
    			    	LogUtil.d("------While Break  NOT 'R' ");
    			    	break;
    			     } 
	        			byte[] lenPld = new byte[2];//get Lenth of REMAINING COMMAND
	                    lenPld[0]= subCmdName[1];
	                    lenPld[1]= subCmdName[2];
	                    //To convert 2 Byte Byte array on on Integer value
	                    final int SHIFT = 8;          //1byte = 8bit
	                    // Header bytes 1 and 2 form a big-endian length; masking with 0xff stops
	                    // sign extension. Example: 0x01 and 0x8A give (0 shl 8)+1 = 1, then (1 shl
	                    // 8)+138 = 394.
	                    final int RANGE = lenPld.length;  //Bytelength of Argument
	                    final int BYTE_BOUNDARY = 0xff; //Boundary of 1byte and 2byte
	                    int subResult = 0;   // Digit after change
	                    int mask = 0;

	                    for( int index = 0; index < RANGE; index++ ) {
	                        mask = lenPld[index];
	                        mask = mask & BYTE_BOUNDARY;
	                        subResult = (subResult << SHIFT) + mask;
	                    }
	                    int remainCommLength =subResult;
	                    LogUtil.d("Recv remainCommLength  "+String.valueOf(remainCommLength));
	                    // A length of zero or one that would run past the end of rr ends the scan,
	                    // so the copy below stays inside the array.
	                    if(remainCommLength <= 0 || remainCommLength > (rr.length - commLength)) {// remaining command must lie within the received data
	                    	LogUtil.d("------While Break  remainCommLength out of range ");
	                    	break;
	                    }
	                    /* 2nd COmmand */
		                byte[] subcommandBuf =new byte[remainCommLength];
		 		        subCc = commLength;//starting position of 2nd command
		 		        int j =0; 
		 		        // Copies remainCommLength bytes starting at commLength; the inner break
		 		        // falls at the same point as the loop bound.
		 		        while(j < subcommandBuf.length) {//actiual regeneratation of 2nd command
		 	        		 subcommandBuf[j] = rr[subCc];
		 	        		 ++j;
		 	        		 ++subCc;
		 	        		 if(subCc >= (commLength + remainCommLength)) {
		 	        			break;
		 	        		 }
		 			        }
		 		        /* 2nd Command receive */
		 				//parsing current Command
	            		ReceiveCommand resultResponse = CommandUtil.convertByteArrToReceiveCommand(subcommandBuf);//Command Analyze
						if(resultResponse != null) {
							mListReceiveCommand.add(resultResponse);
						}
	            		// Moves to the next command: for example, with a first command of 531
	            		// bytes and a second of 394, the next header is looked for at 925.
	            		mTotalReciveLength  =	 mTotalReciveLength  - remainCommLength;//recvLngth is renewed
	                    commLength = commLength + remainCommLength;//comm position is renewed

        		}
	 			       
	 		}
	        	/* END of multiple commands receive */
            for(int i=0; i < mListReceiveCommand.size(); i++){
            	LogUtil.d("Recv reAnalyze count  [ " +String.valueOf(i)+ " ]");
				ReceiveCommand command = mListReceiveCommand.get(i);
            
            	if(mPosition == FIRST_POSITION)
            	{
                	GetStartChannelAnalyzer start = new GetStartChannelAnalyzer();
            		start.setChannelType(mEnChannelType);
            		start.analyze(command);
            		
            		if(start.getErrorCode() !=null) {
            			ec = start.getErrorCode();
            		}else{
            			// A command that the analyzer gives no error code is treated as still in
            			// progress.
            			ec = EnErrorCode.EnErrorCode_InProgress;
            		}
            		
            		if(ec.equals(EnErrorCode.EnErrorCode_Ack)) {
            			mChannelReport = start.getChannelReport();
            			
            			// An Ack without a report means the report has not arrived yet, so the
            			// next packet is read and its result is returned.
            			if(mChannelReport == null)
            			{
            				error = checkRecvDataChReport(mPosition,mEnChannelType);
            				
            			}else{
            				setSuccess(true);	
            			}
            		}else if(ec.equals(EnErrorCode.EnErrorCode_Nack)) {
                		error = new DmError(EnErrorCode.EnErrorCode_Nack);
                		
            		}else if(ec.equals(EnErrorCode.EnErrorCode_InProgress)) {
    	            	mGetChannelReportCommandListener.onChannelReportInProgressObtained(mEnChannelType);
    	            	// Only the last command in the batch triggers another read; an earlier
    	            	// in-progress command just notifies the listener.
    	            	if(i == mListReceiveCommand.size() - 1) {
	            	
    	            		error = checkRecvDataChReport(mPosition,mEnChannelType);  // Receiving Command Exist & Calibraing
    	            	}
            		} else if(ec.equals(EnErrorCode.EnErrorCode_MeasuringMicError)
            				|| ec.equals(EnErrorCode.EnErrorCode_MeasuringNoiseError)
            				|| ec.equals(EnErrorCode.EnErrorCode_MeasuringHeadphoneError)) {
		                error = new DmError(ec);
		                setSuccess(true);
            		}
	            }else{
	    	    	// From the second position on, a speaker reported as not connected is handed on by
	    	    	// the connection callback alone: sendThChReport keeps its SpeakerNoneError back.
	    	    	GetStartChannelAfter2ndAnalyzer after2nd = new GetStartChannelAfter2ndAnalyzer();
	            	after2nd.setChannelType(mEnChannelType);
	            	after2nd.analyze(command);
	            	// As at the first position, a missing error code is treated as InProgress.
	            	ec = (after2nd.getErrorCode() != null) ? after2nd.getErrorCode() : EnErrorCode.EnErrorCode_InProgress;
	            	
	            	if(ec.equals(EnErrorCode.EnErrorCode_Ack))
	            	{
	            		EnSpeakerConnect afterSpConnect;
	            		afterSpConnect = after2nd.getChannelReportAfter2ndSpConnect();	            	
	            		if(afterSpConnect == EnSpeakerConnect.EnSpeakerConnect_None)
	            		{
	            			error = new DmError(EnErrorCode.EnErrorCode_SpeakerNoneError);
							mGetChannelReportCommandListener.onChannelReportSpConnectObtained(mEnChannelType, afterSpConnect);
	            		}
	            		setSuccess(true);
	            	}else if(ec.equals(EnErrorCode.EnErrorCode_Nack)) {
						error = new DmError(EnErrorCode.EnErrorCode_Nack);
						setSuccess(true);					
	            	}else if(ec.equals(EnErrorCode.EnErrorCode_InProgress)) {//Receiving Command Exist & Calibraing
		            	LogUtil.d("Recv INPROGRESS "+String.valueOf(mRetRecv.length));
		            	mGetChannelReportCommandListener.onChannelReportInProgressObtained(mEnChannelType);
		            	if(i == mListReceiveCommand.size() - 1) {
			            	error = checkRecvDataChReport(mPosition,mEnChannelType);
		            	}
		            }
	            	else if(ec.equals(EnErrorCode.EnErrorCode_MeasuringMicError)
	            			|| ec.equals(EnErrorCode.EnErrorCode_MeasuringNoiseError)
	            			|| ec.equals(EnErrorCode.EnErrorCode_MeasuringHeadphoneError)) {
		                error = new DmError(ec);
		                setSuccess(true);
		            }            	
	            }
            }
        }else {//Receiving Command NULL
        	// Five null receives in a row give NullParameter; each earlier one leads to a fresh
        	// receive through recursion.
        	retryCount ++;
        	LogUtil.d("Recv NULL [" +String.valueOf(retryCount)+ " }");
        	if(retryCount == 5)
        	{
	        	error = new DmError(EnErrorCode.EnErrorCode_NullParameter);
	        	retryCount = 0;
	        	return error;
        	}else {
        		return	checkRecvDataChReport(mPosition,mEnChannelType);
        	}       
        }
        return error;
    }
     /**
      * Big-endian two-byte value: for example, 0x02 and 0x13 give (2 shl 8) + 19 = 531.
      */
     private int calc2bytesToInt(byte byte1,byte byte2)
     {
         byte[] lenPld;
         lenPld = new byte[] {byte1, byte2};
         int lengthPayload = 0x00;
         for( int j = 0; j < lenPld.length; j++ ) {
             lengthPayload = ( lengthPayload << 8 ) + ( lenPld[j] & 0xff );
         }
         return lengthPayload;
     }

    /*********************************
     * GET CHANNEL REPORT COMMAND Result(Response Data) receiving
     *********************************/
    public void sendThGetResponse(int mPosition, byte[] buf, GetResponseCommandListener mListener, EnChannelType mEnChannelType)
    {
   	 // mCounter counts the packets received by recvThGetResponse and drives its progress and
   	 // completion test.
   	 mCounter =0;//AarryCounter
	 if(sCommandController == null) {
		 sCommandController = CommandController.sharedInstance();
	 }
	 this.mBufSend = buf;
	 this.mPosition = mPosition;
	 this.mEnChannelType = mEnChannelType;
	 this.mGetResponsecommandListener=mListener;
	 Thread t = new Thread() {
         public void run() {
             // 実際の送信
             isSuccessSend = send(mBufSend);
         }
     };
     t.start();

     try {
         t.join();
     } catch (InterruptedException e) {
         LogUtil.e("TCPIP.sendTh " + e.toString());
         isSuccessSend = false;
     }
     
     DmError error =null;
     mSplString=null;
     DmError recvError = null;
     boolean success = false;
     if(isSuccessSend) {
    	 recvError = checkRecvDataGetResponse();
    	 success = getSuccess();
     }
     
	 // Data is handed on only when the check succeeded and a buffer was assembled; clearing it
	 // afterwards makes the next call start with no data.
	 if(success && mResponseData != null) {
       		 mGetResponsecommandListener.onResponseDataObtained(mPosition, mEnChannelType, mResponseData.toByteArray());
       		 mResponseData = null;
    	}else{
    		 error = recvError;
    	}
	 // onSend is called on every path, with the latest progress value, even after the data has
	 // already been delivered.
	 mGetResponsecommandListener.onSend(success, error,mProgress,mEnChannelType);
    }
    /**
     * GetResponseの受信データの成否をチェック。
     * 
     * @return DmError
     */
     private DmError checkRecvDataGetResponse()
    {        
    	DmError error =null;
        mSuccess = false;
        // Blocks for up to 2 × mWaitTime (20 s) while all response packets are collected into
        // mResponseData.
        recvThGetResponse();
        if(null != mResponseData && mResponseData.size() > 0){
	        	final GetResponseAnalyzer getResAnalyzer = new GetResponseAnalyzer();
	        	getResAnalyzer.analyzeByte(mPosition,mEnChannelType,mResponseData.toByteArray());
	        	EnErrorCode ec = getResAnalyzer.getErrorCode();
				// Success is set as soon as data is present, so a Nack or unknown code comes back
				// with success true and an error; a missing code is reported as Nack.
				setSuccess(true);
				if(ec != null && ec.toString().length() > 0)
				{//Receiving Command Exist & Calibraing
					if(ec.equals(EnErrorCode.EnErrorCode_Ack)) {
						setSuccess(true);
					} else if(ec.equals(EnErrorCode.EnErrorCode_Nack)) {
						error = new DmError(EnErrorCode.EnErrorCode_Nack);
					} else {
						error = new DmError(null);
					}
				}else{
					error = new DmError(EnErrorCode.EnErrorCode_Nack);
				}
        }else {//Receiving Command NULL
        	LogUtil.d("Recv NULL   GetResponse");
        	error = new DmError(EnErrorCode.EnErrorCode_NullParameter);
        }
        return error;
    }	
    private void setSuccess(boolean m)
    {
    	mSuccess = m;
    }
    private boolean getSuccess()
    {
    	return mSuccess;
    }
    
    /**
     * Receive response data until all sequences are received
     */
     public void recvThGetResponse()
     {
		 mSizeRecv = PACKET_SIZE;//Packet Size
		 mProgress = 0.0F;
	     Thread t = new Thread(new Runnable() {
	    	@Override
	    	public void run() {
	    		int finishLoop = 0;
	    		while (!Thread.currentThread().isInterrupted() && (finishLoop == 0)) 
				{
					// readResponse waits until a whole 531-byte packet is available before
					// reading.
					mRetRecv = readResponse();
					ReceiveCommand command = CommandUtil.convertByteArrToReceiveCommand(mRetRecv);
					if(command!=null && command.toString().length() > 0)
					{
						int lastSeq		= command.getLastSequenceNumber();
						int CurrentSeq	= command.getCurrentSequenceNumber();
						byte data[] = CommandUtil.getCommandPrameter();

						if ( data != null )
						{
							try {
								//create Input data
								mCounter++;
                                // Each packet's parameter goes to its own slot: sequence 3 is
                                // copied to offset 1536; a copy past the buffer or a short
                                // parameter aborts with GetResponseError.
                                System.arraycopy(data, 0, mResponseBuf, (CurrentSeq * 512), CommandUtil.getCommandParameterLength());
                            }catch(Exception e) {
							    LogUtil.d("39676#------mResponseData exception>>"+e.toString());
							    mResponseData = null;//**return NULL DATA**//
							    mGetResponsecommandListener.onProgress(false, new DmError(EnErrorCode.EnErrorCode_GetResponseError),mProgress,mEnChannelType);
							    
							    return;
							}
						}

						//progressbar Setting
						if(mCounter <= lastSeq) {
							float tmpProgres = (float)mCounter / (float)lastSeq;
							if(mProgress < tmpProgres ) {
								mProgress = tmpProgres;
								mGetResponsecommandListener.onProgress(true, null, mProgress,mEnChannelType);
							}
						}else {//all sequences received

							try {
								if(mResponseData == null){
									mResponseData =  new ByteArrayOutputStream();
								}
							 	// The whole 65536-byte buffer is written, not only the filled
							 	// slots, so the data handed on has that fixed length.
							 	mResponseData.write(mResponseBuf);
								mGetResponsecommandListener.onProgress(true, null, 1.0f,mEnChannelType);
								finishLoop = 1;
							} catch (IOException e) {
								e.printStackTrace();
								mResponseData = null;
								mGetResponsecommandListener.onProgress(false, new DmError(EnErrorCode.EnErrorCode_GetResponseError),mProgress,mEnChannelType);
								break;
							}
						}
					}
				}
    		 }
	     });
		 t.start();
		 try {
		     // If the collection runs past 20 s the thread is interrupted; readResponse checks the
		     // interrupt flag, so its loop ends and the caller gets no data.
		     t.join(mWaitTime*2);
		     if(t.isAlive()) {
		         t.interrupt();
		         mResponseData = null;
		         mGetResponsecommandListener.onProgress(false, new DmError(EnErrorCode.EnErrorCode_GetResponseError),mProgress,mEnChannelType);
		     }
		 } catch (InterruptedException e) {
	            LogUtil.e("TCPIP.recvTh " + e.toString());
	            mResponseData = null;
	            mGetResponsecommandListener.onProgress(false, new DmError(EnErrorCode.EnErrorCode_GetResponseError),mProgress,mEnChannelType);
		 }
     }

    public void sendThInitCoefficenetCommand(byte[] buf, String mCommandName, ControllerListener iACListener)
    {	
   	 this.mBufSend = buf;

        
    	 Thread t = new Thread() {
          public void run() {
              
              isSuccessSend = send(mBufSend);
          }
      };
      t.start();

      try {
          t.join();
      } catch (InterruptedException e) {
          LogUtil.e("TCPIP.sendTh " + e.toString());
          isSuccessSend = false;
      }
      // Both retry counters restart at zero for each new command so that earlier retries do not
      // count against it.
      countReceiveData =0;
      countReceiveCommand = 0;
      if(isSuccessSend) {
    	  checkReceiveDataInitCoefficient(mCommandName, iACListener);
      }
     
    }    
    
    public void checkReceiveDataInitCoefficient(String mCommandName, ControllerListener iACListener)
    {
   	 mInitCoeffientListener = iACListener;
        byte[] rr;

        mRetRecv = new byte[] {0};
        
        rr = recvTh(PACKET_SIZE);
        if (rr != null && rr.length > 0) 
		{
        	final ReceiveCommand command =CommandUtil.convertByteArrToReceiveCommand(rr);        	                

        	AckAnalyzer ack = new AckAnalyzer(mCommandName,"");
        	if(command!=null && command.toString().length()>0) {
	            String recCmd = command.getCommandName();
	            // A reply for a different command is skipped and the next one read, as in
	            // checkRecvData.
	            if(!mCommandName.equals(recCmd)) {
	            	if(!Thread.interrupted()) {
	            		checkReceiveDataInitCoefficient(mCommandName,iACListener);
	            		return;
	                }
	            }
        	}
        	ack.analyze(command);
        	if(command!=null && command.toString().length()>0) {
		            EnErrorCode result = ack.getErrorCode();
		            mIsFinish=false;
		            mProgress=0;
		            // An InProgress reply only records the error; no further read happens and the
		            // listener is not called, and a null result changes nothing.
		            if(result != null)
			         {
			        	if(result.equals(EnErrorCode.EnErrorCode_Ack)) 
			        	{ 
			        		mIsFinish=true;
			        		mProgress=1;

			        		mError = null;
							if(mInitCoeffientListener!=null)
							{
								mInitCoeffientListener.onInitCoefficient(true, 1, null);
							}
		                    mInitCoeffientListener = null;
			        	}else if(result.equals(EnErrorCode.EnErrorCode_Nack)) 
			            {
			        		mError = new DmError(EnErrorCode.EnErrorCode_Nack);
							if(mInitCoeffientListener!=null) 
							{
								mInitCoeffientListener.onInitCoefficient(mIsFinish, mProgress, mError);
	                		}
		                    mInitCoeffientListener = null;
	                
			            }else if(result.equals(EnErrorCode.EnErrorCode_InProgress)){// Receiving Command Exist & Calibraing    

			                mError =new DmError(EnErrorCode.EnErrorCode_InProgress);
		                	
			            }
        	}else{
        		mError = new DmError(EnErrorCode.EnErrorCode_NullParameter);

        	}		
        	}else {
        		// An empty command is re-read up to five times; a sixth empty one sets
        		// ResponseTimeout without calling the listener.
        		if(countReceiveCommand >= 5)
        		{
        			mError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
        		}else{
        			countReceiveCommand++;
        			if(!Thread.interrupted()){
    					checkReceiveDataInitCoefficient(mCommandName,iACListener);
        			}
        		}
        	 }
		}else{
    		// A null receive is re-read up to five times, then ResponseTimeout is set; the
    		// listener is not called on this path.
    		if(countReceiveData >= 5)
    		{
    			mError = new DmError(EnErrorCode.EnErrorCode_ResponseTimeout);
    		}else{
    			countReceiveData++;
    			if(!Thread.interrupted()) {
    				checkReceiveDataInitCoefficient(mCommandName,iACListener);
    			}
    		}
		}
    }

    public void sendThWriteDspFlashCommand(byte[] buf, String mCommandName, ControllerListener iACListener)
    {	
   	 this.mBufSend = buf;
   	 mRetRecv = new byte[] {0};

        
   	Thread t = new Thread() {
	   	 public void run() {
	          
	          isSuccessSend = send(mBufSend);
	      }
	};
	t.start();
	
	try {
	  t.join();
	} catch (InterruptedException e) {
	  LogUtil.e("TCPIP.sendTh " + e.toString());
	  isSuccessSend = false;
	}
   	if(isSuccessSend) {
  	  checkRecvDataWriteDsp(mCommandName, iACListener);
   	}
    }
    public void checkRecvDataWriteDsp(String mCommandName, ControllerListener iACListener)
    {	
	   	 mWriteDSPFlashListener = iACListener;
	
	   		byte[] rr;
	   		rr = recvTh(PACKET_SIZE);
	        if (rr != null && rr.length > 0) 
			{
	        	final ReceiveCommand command =CommandUtil.convertByteArrToReceiveCommand(rr);
	        	
	        	AckAnalyzer ack = new AckAnalyzer(mCommandName,"");
				String recCmd =null;
	        	if(command!=null && command.toString().length()>0) {
		            recCmd = command.getCommandName();
	        	}
	        	
	            // A reply without a command goes to the retry branch below; a reply for another
	            // command is discarded and the next one read.
	            if(recCmd != null) {
			        if(!recCmd.equals(mCommandName)) {
		        		mRetRecv = new byte[] { 0 };	
		            	if(!Thread.interrupted()) {
		            		checkRecvDataWriteDsp(mCommandName, iACListener);
		                }
		            }else {
				       	ack.analyze(command);
				        EnErrorCode result = ack.getErrorCode();
				        mIsFinish=false;
				        mProgress=0;
				        if(result != null)
					         {
					        	if(result.equals(EnErrorCode.EnErrorCode_Ack))
					        	{ 
			        				mIsFinish=true;
			        				mProgress=1;
					        		mError = null;
							       
									// Ack, Nack and unknown codes each call the listener once and
									// then drop it; InProgress only records the error.
									mWriteDSPFlashListener.onWriteDspFlash(true, 1, null);
									
									mWriteDSPFlashListener = null;
							       
					        	}else if(result.equals(EnErrorCode.EnErrorCode_Nack))
					            {
					        		
							         mError = new DmError(EnErrorCode.EnErrorCode_Nack);
									mWriteDSPFlashListener.onWriteDspFlash(mIsFinish, mProgress, mError);
									mWriteDSPFlashListener = null;
					            }else if(result.equals(EnErrorCode.EnErrorCode_InProgress)){// Receiving Command Exist & Calibraing    

				                	mError =new DmError(EnErrorCode.EnErrorCode_InProgress);
				                
					            }else{
						        	mError = new DmError(EnErrorCode.EnErrorCode_ParameterFormat);
									mWriteDSPFlashListener.onWriteDspFlash(mIsFinish, mProgress, mError);
					            
									mWriteDSPFlashListener = null;
					            }
				        
				        }else {//inculude receive NULL 	
				        	mError = new DmError(EnErrorCode.EnErrorCode_NullParameter);					       
				        }
		            }
		    	} else {
		    		mRetRecv = new byte[] { 0 };
	            	// Up to WRITE_DATA_MAX_RETRY_COUNT re-reads; after that the counter resets and
	            	// the method returns with mError unchanged.
	            	if(!Thread.interrupted() && (this.writeDataCounter < WRITE_DATA_MAX_RETRY_COUNT)){
	            		this.writeDataCounter = this.writeDataCounter +1; 
	            		checkRecvDataWriteDsp(mCommandName, iACListener);
	            	}
	            	else{
	            		writeDataCounter = 0;
	            	}	
		    	}
	   		} else{
	   			// A null receive (timeout) sets NullParameter without calling the listener.
	   			mError = new DmError(EnErrorCode.EnErrorCode_NullParameter);					   
		    }
    }
	
	private boolean send(byte[] send)
	{
		boolean result = false;
		try {
			// out comes from connect; without a connection the write throws, the exception is
			// caught and the result stays false.
			out.write(send, 0, send.length);
			out.flush();
			
			result = true;
		}catch(Exception e){
		}
		try {
			String sendString = new String(send, "UTF-8");
			LogUtil.d("DMS-99292>>@@@TCPIP.send>>>" +sendString);
		} catch (Exception e1) {
		}		
		return result;

	}
    /**
     * 一定時間まで受信を待ち続ける(スレッド)
     * 
     * @param size
     *            receiveSize
     * @return receiveBuf
     */
    public byte[] recvTh(int size) {
        mSizeRecv = size;

        Thread t = new Thread() {
            public void run() {
                mRetRecv = recv();
            }
        };
        t.start();
        try {
            // Waits at most mWaitTime; a receive still running is interrupted and the result
            // becomes null.
            t.join(mWaitTime);
            if (t.isAlive()) {
                t.interrupt();
                mRetRecv = null;
            }
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.recvTh " + e.toString());
        }
         return mRetRecv;
    }

  /**
   * 一定時間まで受信を待ち続けない(スレッド) for 4Subwoofer models
   * receives FOUR_SUB_GET_AVRSTS_PACKET_SIZE (729) bytes
   * @param size
   *            receiveSize
   * @return receiveBuf
   */
  public byte[] recvThWithoutTimeoutFourSubwoofer(int size) {
      mSizeRecv = size;

        Thread t = new Thread() {
            public void run() {
                mRetRecv = recvFourSubwooferModel();
            }
        };
        t.start();
        try {
            // One-second window, like recvThWithoutTimeout, but reading into a 729-byte buffer;
            // the size argument is stored but not used for the read.
            t.join(1000);
            if (t.isAlive()) {
                t.interrupt();
                mRetRecv = null;
            }
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.recvTh " + e.toString());
        }
         return mRetRecv;
    }
    /**
     * 受信する for 4Subwoofer models
     * receives FOUR_SUB_GET_AVRSTS_PACKET_SIZE (729) bytes
     * 
     * @return receiveBuf
     */
    private byte[] recvFourSubwooferModel()
    {    
        byte[] buf = new byte[FOUR_SUB_GET_AVRSTS_PACKET_SIZE];
        int readDataSize = 0;

        // Polls available() without sleeping and stops after the first non-empty read, returning
        // the full-size buffer with zeros after the data.
        while (!Thread.interrupted() && (FIRST_POSITION > readDataSize)) 
        {
            try {
            	if (this.indata.available() > 0) 
    		    {
            		readDataSize += this.indata.read(buf, 0, FOUR_SUB_GET_AVRSTS_PACKET_SIZE);     
		        }
                
            } catch (Exception e) {
                LogUtil.e("TCPIP.recv " + e.toString());
                break;
            }
        }
        try {
            String sendString = new String(buf,"UTF-8");
            LogUtil.e("DMS-99292>>@@@TCPIP.recv>>>" +sendString);
        } catch (Exception e1) {
        }
        return buf;
    }
    /**
     * 一定時間まで受信を待ち続けない(スレッド)
     * 
     * @param size
     *            receiveSize
     * @return receiveBuf
     */
    public byte[] recvThWithoutTimeout(int size) {
        mSizeRecv = size;

        Thread t = new Thread() {
            public void run() {
                mRetRecv = recv();
            }
        };
        t.start();
        try {
            t.join(1000);
            if (t.isAlive()) {
                t.interrupt();
                mRetRecv = null;
            }
        } catch (InterruptedException e) {
            LogUtil.e("TCPIP.recvTh " + e.toString());
        }
         return mRetRecv;
    }

    /**
     * 受信する
     * 
     * @return receiveBuf
     */
    private byte[] recv()
    { 
        byte[] buf = new byte[PACKET_SIZE];
        
        int readDataSize = 0;

        // Ends on the first read that returns data, a read error, or an interrupt; in every case
        // the 531-byte buffer is returned, all zeros if nothing came.
        while ( !Thread.interrupted() && (FIRST_POSITION > readDataSize)) 
        {
            try {
		        if ( this.indata.available() > 0 ) 
		        {
		        	readDataSize += this.indata.read(buf, 0, PACKET_SIZE);     		
		        }
                
            } catch (Exception e) {
                LogUtil.e("TCPIP.recv " + e.toString());
                break;
            }
        }
        try {
            String sendString = new String(buf,"UTF-8");
            // Every packet that passes through recv or readResponse is checked for headphone and
            // microphone status text, whatever command it answers.
            updateHeadPhoneMicStatus(sendString);
            LogUtil.e("DMS-99292>>@@@TCPIP.recv>>>" +sendString);
        } catch (Exception e1) {
        }
        return buf;
    }
    private void updateHeadPhoneMicStatus( String resultString) {



            // Plain substring tests on the decoded text: Mic_Off reports a mic error with success
            // false, while HP_On and HPPlug true both report a headphone error with success true.
            if(resultString.contains("\"NackStatus\":\"Mic_Off\"")) {
                if(mHeadphoneMicStatusChangeListener !=null)
                {
                    mHeadphoneMicStatusChangeListener.updateMicStatus(false);
                }
                if(mSwLevelMatchingCommandListener !=null)
                {
                    mSwLevelMatchingCommandListener.onSend(false, new DmError(EnErrorCode.EnErrorCode_MeasuringMicError));
                }
            }
            if(resultString.contains("\"NackStatus\":\"HP_On\"")) {
            	if(mHeadphoneMicStatusChangeListener !=null)
                {
                	mHeadphoneMicStatusChangeListener.updateHeadphoneStatus(true);
                }
                if(mSwLevelMatchingCommandListener !=null)
                {
                    mSwLevelMatchingCommandListener.onSend(true, new DmError(EnErrorCode.EnErrorCode_MeasuringHeadphoneError));
                }
            }
            if(resultString.contains("\"Mic\":true")) {
                if(mHeadphoneMicStatusChangeListener !=null)
                {
                    mHeadphoneMicStatusChangeListener.updateMicStatus(true);
                }
            }else if(resultString.contains("\"Mic\":false")) {
                if(mHeadphoneMicStatusChangeListener !=null)
                {
                    mHeadphoneMicStatusChangeListener.updateMicStatus(false);
                }
            }
            if(resultString.contains("\"HPPlug\":\"true\"")) {
                if(mHeadphoneMicStatusChangeListener !=null)
                {
                    mHeadphoneMicStatusChangeListener.updateHeadphoneStatus(true);
                }
                if(mSwLevelMatchingCommandListener !=null)
                {
                    mSwLevelMatchingCommandListener.onSend(true, new DmError(EnErrorCode.EnErrorCode_MeasuringHeadphoneError));
                }
            }else if(resultString.contains("\"HPPlug\":\"false\"")) {
                if(mHeadphoneMicStatusChangeListener !=null)
                {
                    mHeadphoneMicStatusChangeListener.updateHeadphoneStatus(false);
                }
            }
    }
    
    /**
     * 受信する(スレッド)
     * 
     * @param size
     *            receiveSize
     * @return receiveBuf
     */
    public byte[] recvChReportTh(int size) {
        this.mSizeRecv = size;
        
    	Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("TCPIP.recvChReportTh calling recv");
		        mRetRecv = new byte[] {0};
		        mRetRecv = recvChReport(mSizeRecv);
			}
		});
    	t.start();
        try {
        	// The join has no limit, so this call lasts as long as recvChReport waits; an
        	// interrupted join gives null.
        	t.join();
        } catch (InterruptedException e) {
            mRetRecv = null;
        }
        return mRetRecv;
    }  
 
    /**
     * 受信する
     * @param length 受信サイズ
     * 
     * @return 受信バッファ
     */
    private byte[] recvChReport(int length)
    {
        byte[] buf = new byte[length];
        int readDataSize = 0;
        
        // There is no time limit here. The loop ends only on data, a closed socket, a read error
        // or an interrupt, so a silent device on an open socket keeps recvChReportTh waiting.
        while (!Thread.interrupted() && (FIRST_POSITION > readDataSize)) 
        {
            try {
                if (indata.available() > 0) 
                {
                	// The count of bytes available is kept before reading, for the extra addition
                	// to readDataSize below.
                	mReceiveLengthFromSocket = indata.available();
                    LogUtil.d("TCPIP.recvChReport in.available():"+indata.available()); 
                	readDataSize += indata.read(buf, readDataSize, (length - readDataSize));
                
                    if (indata.available() > (length - readDataSize)) {
        	            readDataSize += (length - readDataSize);
                    }else {
                        readDataSize += mReceiveLengthFromSocket;
                    }
                } else {
                	// A closed socket ends the wait and returns the buffer as read so far, all
                	// zeros if nothing arrived.
                	if(socket.isClosed()) {
                		break;
                	}
                }
            } catch (Exception e) {
            	// a read error ends the wait with no data
            	LogUtil.e("TCPIP.recvChReport " + e.toString());
            	return null;
            }
        }
         
	    LogUtil.d("recvChReport" +" readDataSize 3:"+ readDataSize);
	    // The halved counter becomes mTotalReciveLength, which checkRecvDataChReport compares with
	    // the first command's length to decide whether more commands follow.
	    mTotalReciveLength = (readDataSize / 2);
        return buf;
    } 
      
    /**
     * 受信する
     * 
     * @return 受信バッファ
     */
    private byte[] readResponse()
    { 
        byte[] buf = new byte[PACKET_SIZE];
        int readDataSize = 0;
        
        while (!Thread.currentThread().isInterrupted() && (FIRST_POSITION > readDataSize)) 
        {
            try {
		        // Reads only when a whole packet is waiting; exceptions are ignored and polling
		        // goes on until a packet arrives or the thread is interrupted.
		        if (this.indata.available() >= PACKET_SIZE) 
		        {
		        	readDataSize += this.indata.read(buf, 0, PACKET_SIZE);     		
		        } 		
            } catch (Exception e) { 
            }
        }
        try {
            String sendString = new String(buf,"UTF-8");
            LogUtil.d("DMS-99292>>@@@TCPIP.recv>>>" +sendString);
            updateHeadPhoneMicStatus(sendString);
        } catch (Exception e1) {
        }
        return buf;
    }   
    /**
     * ConfirmConnecting
     * @return boolean
     */
    public boolean getConnecting() {
        return mConnecting;
    }

    /**
     * 受信する(スレッド)
     * @param size 受信サイズ
     * @return mRetRecvNew
     */
    public byte[] recvThEventing(int size) {
        // Clears the stop flag before each receive; setting mMicStatusEnd to true from another
        // thread ends the wait without data.
        mMicStatusEnd = false;
        mRetRecvNew = new byte[] {0};
        mSizeRecv = size;
        Thread t = new Thread() 
        {
            public void run() 
            {
                mRetRecvNew = recvEventing(mSizeRecv);
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            return null;
        }
        // Compares array references, not contents, to decide whether to return the received buffer
        // or null.
        if (mRetRecv != mRetRecvNew){
        	return mRetRecvNew;
        } else {
    	    return null;
        }
    }
    /**
     * 受信する
     * @param size 受信サイズ
     * @return 受信バッファ
     */
    private byte[] recvEventing(int size)
    {
        byte[] buf = new byte[size];
        int readDataSize = 0;
        // Ends on data, an interrupt or the stop flag; read exceptions are ignored, so the loop
        // keeps polling after an error.
        while (!Thread.interrupted()
        		&& (FIRST_POSITION > readDataSize)
                && !mMicStatusEnd)
        {
        	try {
				if (indata.available() > 0) {
					int tmp = indata.available();
					LogUtil.d("TCPIP.recv in.available():"+ indata
							.available());
					readDataSize += indata.read(buf, readDataSize, (size - readDataSize));
					if (indata.available() > (size - readDataSize)) {
						readDataSize += (size - readDataSize);
					} else {
						readDataSize += tmp;
					}
				}
        	}
	        catch (Exception e) {
	        }

		}
        return buf;
    }

}
