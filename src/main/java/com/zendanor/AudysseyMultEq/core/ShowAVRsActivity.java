/*
 * Lists AV receivers found on the local network and, depending on the mode in the intent, either
 * sends stored correction data to a tapped receiver or connects to it and opens speaker
 * configuration. Devices reach mArrayListAVR from three sources: the DmAudysseyLibrary search,
 * saved search-by-IP addresses, and two BonjourSearch browsers. All of them report back through
 * uPnPDeviceUpdateNotification or httpDeviceUpdateNotification. A send runs
 * performIntendedOperation, confirmFileSendToAvr and transferFileData, and the listener built in
 * confirmFileSendToAvr then turns library states into progress, completion or error dialogs.
 * Shared flags such as isAVRConfirmedToSend, isSearchByIPActive and mIsClickable keep taps,
 * searches and dialogs from overlapping.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.AVRGridViewAdapter;
import com.zendanor.AudysseyMultEq.model.CustomDimension;
import com.zendanor.AudysseyMultEq.model.DeviceDetails;
import com.zendanor.AudysseyMultEq.model.Discovery;
import com.zendanor.AudysseyMultEq.receivers.WiFiBroadcastReceiver;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.IPAddressFormatValidator;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.RegularTextView;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.BonjourSearch;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.ConnectDeviceUiListener;
import com.zendanor.dmaudysseylibrary.DmAudysseyLibrary;
import com.zendanor.dmaudysseylibrary.DmDevice;
import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnCalibrationStatus;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnSpeakerPreset;
import com.zendanor.dmaudysseylibrary.EnTransferMultEqDataError;
import com.zendanor.dmaudysseylibrary.EnTransferMultEqDataState;
import com.zendanor.dmaudysseylibrary.HttpDeviceUpdateListener;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.TransferMultEqListener;
import com.zendanor.dmaudysseylibrary.UPnPDeviceUpdateListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Activity class is responsible to show the AVRs in the network.
 */
public class ShowAVRsActivity extends AppCompatActivity implements UPnPDeviceUpdateListener, HttpDeviceUpdateListener
        , WiFiBroadcastReceiver.WiFiStateChange {
    /**
     * Holds the search-by-IP help overlay so onDestroy can dismiss it if it is still up. Only
     * showHelpForIPAddress assigns it; the main help overlay from showHelp is not kept here.
     */
    private Dialog mHelpDialog;

    /**
     * Rebuilt each time inflateIPAddressScreen runs. Its validate result decides whether the
     * Search button starts a connect-by-IP or shows the format error.
     */
    IPAddressFormatValidator ipAddressFormatValidator;
    public EditText mEditTextIpAddress;
    Dialog mDialogIpAddressScreen;
    private RelativeLayout mAVRDialogueProgressbarView;
    public Button mSearchButton;
    /**
     * Set true once showIPAddressErrorDialog puts up its alert, and set false again by that
     * alert's OK button. While it is true, a second failure report does not stack another alert on
     * top.
     */
    boolean isShowIPDialogVisible;
    private TitleMenuImageButton mHelpButton;
    private TitleMenuImageButton mRefreshAVRButton;
    private TransparentButton mDoneSelectButton;
    private TransparentButton mCancelButton;
    private TransparentButton mEditButton;
    private GridView mAVRGridView;
    /**
     * Devices shown in the grid, at most one per IP address, because addDeviceIfNotExist checks
     * for a match before adding. Grid positions, mSelectedAVRPosition and the invalid-model flags
     * in loadAVRs all index into this list. It stays null until the first device update or WiFi
     * change creates it; onResume and the refresh button clear it, and onWiFiStateChange swaps in
     * a new empty list.
     */
    private ArrayList<DmDevice> mArrayListAVR;
    private AVRGridViewAdapter mAVRGridViewAdapter;
    /**
     * Stays -1 until the user presses Send in the confirmation dialog, then holds the grid index
     * of the chosen receiver. transferFileData reads it to pick the device, and the transfer
     * listener only fills the receiver's name into the progress text once it is set.
     */
    private int mSelectedAVRPosition = -1;
    Dialog mDialog;
    /**
     * Taken from DmAudysseyLibrary.sharedInstance in initDiscovery. onResume, the refresh button
     * and the Bonjour callbacks all use it afterwards, so initDiscovery has to run first, as it
     * does in onCreate.
     */
    private DmAudysseyLibrary mDmLib;
    private ActionBar mActionBar;
    /**
     * Replaced on every confirmFileSendToAvr call. Each instance captures that call's receiver
     * name and grid position, and transferFileData hands whichever instance is current to the
     * device.
     */
    private TransferMultEqListener mTransferMultEqListener;
    /**
     * The indeterminate please-wait dialog shown by transferFileData. The listener dismisses it
     * when the preset or calculating state arrives, and onStop dismisses it too.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Horizontal progress dialog that is reused across transfer states. It is null whenever no
     * transfer progress is on screen, which is how showSendProgress knows to build a new one.
     */
    private ProgressDialog mSendProgressDialog;

    private RelativeLayout mAVRProgressbarView;
    /**
     * Read from the "avr_operation_mode" extra. A value of 1 makes a grid tap start a send; any
     * other value makes the tap connect and open speaker configuration.
     */
    private int mOperationMode = -1;
    LinearLayout mDoneDescLL;
    LinearLayout mCancelDescLL;
    LinearLayout mRefreshDescLL;
    LinearLayout mEditTextIpAddressDescLL;
    private RegularTextView mTextViewMainHelpDesc;
    /**
     * Most error dialogs dismiss the alert held here before showing their own and then store
     * theirs, so a newer error replaces an older one instead of piling up. onStop dismisses
     * whatever is held.
     */
    AlertDialog mErrorDialog = null;
    /**
     * True from onResume until onPause. The dialog helpers check it, so nothing is shown while
     * another activity is in front.
     */
    private boolean isActivityVisible = true;
    /**
     * Mirrors the last isShow value passed to showAVRDialog. The refresh button does nothing while
     * it is true, which stops a second refresh while the looking or connecting overlay is up.
     */
    private boolean isLoadingStatus = true;
    /**
     * True only after the user submits a well-formed address in the search-by-IP dialog. While it
     * is true, addDeviceIfNotExist saves each newly added device to the search-by-IP list, so
     * later calls to initDiscovery, onResume and refresh reconnect to that device. initDiscovery
     * and the refresh button reset it.
     */
    boolean isConnectByIp = false;
    /**
     * Set true by a post 60 seconds after initDiscovery starts. It is set false whenever a
     * non-empty UPnP or HTTP device list arrives, when initDiscovery runs, and when a search-by-IP
     * starts. uPnPDeviceUpdateNotification uses it to choose between restarting discovery on an
     * empty list and showing the no-receiver message.
     */
    public boolean isAVRDiscoveryTimeout = false;
    /**
     * When true, an empty HTTP device update is reported as a failed search by address. The Search
     * button sets it after starting the connect, and any non-empty HTTP update clears it.
     */
    private boolean isAVRConnectByIPTimeout = false;
    /**
     * Holds the address typed into the search-by-IP dialog while that search is pending, and an
     * empty string otherwise. The Search button ignores taps while it is non-empty, and
     * httpDeviceUpdateNotification compares incoming device addresses against it.
     */
    String isSearchByIPActive = "";
    /**
     * Copy of the saved search-by-IP entries. onResume and the refresh button clear and refill it
     * before reconnecting to those addresses.
     */
    private ArrayList<DeviceDetails> mDeviceDetailsList;
    private FirebaseUtility mFirebaseUtility;
    private FirebaseAnalytics tracker;
    private Discovery discoveryTrack;

    /**
     * Labels sent with the discovery analytics event. getDeviceDiscoveryScheme returns one of the
     * last three, and PARAM_NO_DEVICE fills both the scheme and the model slots when a search ends
     * with nothing.
     */
    static final String PARAM_NO_DEVICE = "no_device_found";
    static final String SCHEME_SEARCHBYIP = "via_search_by_ip";
    static final String SCHEME_UPNP = "via_upnp";
    static final String SCHEME_BONJOUR = "via_bonjour";

    /**
     * Addresses reported by each BonjourSearch since the last bonjour() call, with a fresh pair of
     * lists created on every call. They only serve to label a device as found through that search
     * type in the two analytics helpers.
     */
    private ArrayList<String> lstIPListByBonjourAirplay;
    private ArrayList<String> lstIPListByBonjourHeos;

    /**
     * Static so the static bonjourOff can reach them. The delayed runnable in bonjour() only
     * creates a searcher when its slot is null, so bonjourOff must run before a new pair can
     * replace an old one.
     */
    private static BonjourSearch searchAirplay;
    private static BonjourSearch searchHeos;
    private static final long BONJOUR_DELAY_MS = 3000;
    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * posts to the main thread's looper. removeCallbacksAndMessages(null) on it cancels a pending
     * searcher start.
     */
    private final Handler mBonjourHandler = new Handler();

    /**
     * Restarts the two network browsers. The old ones are stopped and the address lists are reset;
     * after BONJOUR_DELAY_MS a runnable creates one AIRPLAY and one HEOS BonjourSearch. Each
     * address a browser reports is recorded in its list and passed to the library as a one-element
     * connect-by-Bonjour list. refreshDeviceSearch follows, so the library can report the device
     * through its update listeners. onResume and the refresh button call this method.
     */
    private void bonjour(Context context) {
        bonjourOff();

        lstIPListByBonjourAirplay = new ArrayList<>();
        lstIPListByBonjourHeos = new ArrayList<>();

        // Both the delayed runnable and the browsers use this context; the callers pass the
        // application context.
        final Context finalContext = context;

        LogUtil.d("Controller running ");
        // The searchers are created 3000 ms later. An earlier pending post is removed here, and
        // onPause and onDestroy remove a pending one.
        mBonjourHandler.removeCallbacksAndMessages(null);
        mBonjourHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Controller running ", "tested ok");

                // Because bonjourOff ran at the top of bonjour(), both slots are normally null
                // here. The null checks mean an existing browser is kept rather than replaced.
                if (searchAirplay == null) {
                    searchAirplay = new BonjourSearch(finalContext, BonjourSearch.SearchType.AIRPLAY) {
                        @Override
                        public void onDeviceFound(String ip, String endpoint) {
                            ArrayList<String> lstIP = new ArrayList<>();
                            lstIP.add(ip);

                            // The address is recorded before the library calls, so
                            // getDeviceDiscoveryScheme can already label this device even if an
                            // update for it is raised during those calls.
                            lstIPListByBonjourAirplay.add(ip);
                            mDmLib.startDeviceConnectByBonjour(lstIP);
                            mDmLib.refreshDeviceSearch();
                        }
                    };
                }

                if (searchHeos == null) {
                    searchHeos = new BonjourSearch(finalContext, BonjourSearch.SearchType.HEOS) {
                        @Override
                        public void onDeviceFound(String ip, String endpoint) {
                            ArrayList<String> lstIP = new ArrayList<>();
                            lstIP.add(ip);

                            lstIPListByBonjourHeos.add(ip);
                            mDmLib.startDeviceConnectByBonjour(lstIP);
                            mDmLib.refreshDeviceSearch();
                        }
                    };
                }
            }
        }, BONJOUR_DELAY_MS);
    }

    /**
     * After both browsers are stopped and cleared, the null slots let the next bonjour() run
     * create new ones. onPause and onDestroy call this, so the browsers stop when the screen is
     * left.
     */
    private static void bonjourOff() {
        //  콜백 정지
        if (searchAirplay != null) {
            searchAirplay.stop();
            searchAirplay = null;
        }
        if (searchHeos != null) {
            searchHeos.stop();
            searchHeos = null;
        }
    }

    /**
     * Text of the address the user last searched for. removeIpAddressLayout closes the search
     * dialog when a reported device's address equals it, ignoring case. The initial single space
     * matches no address.
     */
    private String mIPaddressText = " ";
    /**
     * Guards the send flow. It is set true when a grid tap starts a send. It returns to false when
     * the user cancels the confirmation or preset dialog, the transfer is cancelled, the transfer
     * finishes, or an error is reported. While it is true, further grid taps in send mode are
     * ignored.
     */
    private boolean isAVRConfirmedToSend = false;
    /**
     * Set by the first non-success error from the transfer listener. While it is true, later
     * progress states no longer open or update the progress dialog, so the error dialog is not
     * covered. confirmFileSendToAvr resets it for each new send.
     */
    private boolean errorStatus = false;
    /**
     * The receiver most recently tapped in the grid. The preset dialog reads its preset option,
     * cancelTransferMultEqData cancels through it, and the connect listener reads its status and
     * hands it to SpeakerConfigurationActivity.
     */
    private DmDevice mSelectedDmDevice;
    /**
     * Set true when the connect listener launches speaker configuration, so further successful
     * connect callbacks for the same tap do not launch it a second time.
     */
    private boolean isEnterAudysseyModeCallback = false;

    /**
     * Method onCreate
     * Core flows of ShowAVRsActivity is here. Responsible to create the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("file transfer----", "one");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why the title is
        // dropped first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen is set here. clearScreenWakeLockflags also clears FLAG_FULLSCREEN, so once a
        // transfer dialog is acknowledged or cancelled the window is no longer full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.show_avr_activity);
        isAVRConfirmedToSend = false;
        discoveryTrack = new Discovery();
        // Order matters. init creates mDeviceDetailsList, which initDiscovery fills. setActionBar
        // assigns mRefreshAVRButton, on which initDiscovery sets the refresh listener. Both must
        // therefore run before initDiscovery.
        init();

        setOperationMode();
        setActionBar();
        initDiscovery();
        tracker = ((MultEqApplication) getApplication()).getDefaultTracker();
        // The analytics helper is built after discovery has started. It is used from the
        // device-update callbacks, grid taps and the no-receiver message.
        mFirebaseUtility = new FirebaseUtility(tracker);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;
        // Registers for WiFi change callbacks only while the screen is visible; onPause removes
        // the listener.
        WiFiBroadcastReceiver.setListener(this);
        LogUtil.d("onResume called");
        // While the search-by-IP dialog is open, the restart is skipped, so a pending
        // typed-address search is not disturbed.
        if (mDialogIpAddressScreen != null && mDialogIpAddressScreen.isShowing()) {
            LogUtil.d("Do not call refresh mDmLib.refreshDeviceSearch()");
        } else {
            LogUtil.d("onResume called1");
            showAVRDialog(true, getResources().getString(R.string.looking_for_avr));

            final Context finalContext = getApplicationContext();
            if(finalContext != null) {
                bonjour(finalContext);
            }

            // mArrayListAVR is still null on the first resume after onCreate, because only a
            // device update or WiFi change creates it. In that case only the browsers restart
            // here, since initDiscovery in onCreate already started the search. On later resumes
            // the list and saved details are cleared, every saved address is reconnected, and the
            // search is refreshed.
            if (mArrayListAVR != null && mDeviceDetailsList != null) {
                LogUtil.d("onResume called2");
                mArrayListAVR.clear();
                mDeviceDetailsList.clear();
                // showEditButton re-reads the saved list, so coming back from the address list
                // screen updates the edit button.
                showEditButton();
                ArrayList<String> lstDeviceIPAddress = new ArrayList<>();
                ArrayList<DeviceDetails> deviceDetailsList = MultEqApplication.getSearchByIpList(getApplicationContext());
                for (DeviceDetails deviceDetails : deviceDetailsList) {
                    mDeviceDetailsList.add(deviceDetails);
                    lstDeviceIPAddress.add(deviceDetails.getDeviceIPAddress());
                }

                mDmLib.startDeviceConnectByIp(lstDeviceIPAddress);
                mDmLib.refreshDeviceSearch();
            }
        }
    }

    @Override
    public void onPause() {
        // Cancels a pending browser start and stops the running browsers, so no browser reports
        // devices while the screen is hidden. Setting isActivityVisible false then keeps the
        // dialog helpers from showing anything.
        mBonjourHandler.removeCallbacksAndMessages(null);
        bonjourOff();
        isActivityVisible = false;
        super.onPause();
        LogUtil.d("onPause called");
        WiFiBroadcastReceiver.removeListener();
    }

    @Override
    public void onDestroy() {
        // Only the search-by-IP help is dismissed here, as it is the one overlay kept in a field
        // for this.
        if (mHelpDialog != null && mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
        }
        mBonjourHandler.removeCallbacksAndMessages(null);
        bonjourOff();
        super.onDestroy();
    }

    /**
     * method to listen to network event
     */

    public void onWiFiStateChange() {
        // Resets the grid to an empty list and adapter, then waits for WiFi to have an address
        // before restarting discovery. Any exception from setting the adapter is ignored.
        mArrayListAVR = new ArrayList<DmDevice>();
        mAVRGridViewAdapter = new AVRGridViewAdapter(this, mArrayListAVR);
        try {
            mAVRGridView.setAdapter(mAVRGridViewAdapter);
        } catch (Exception e) {

        }
        WifiManager wifi;
        try {
            wifi = (WifiManager) ((Activity) getApplicationContext()).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        if (wifi != null) {

            boolean isIPFetched = false;
            // The loop ends in one of three ways. WiFi is turned off, which returns without
            // calling initDiscovery. A non-zero address is seen, after which it sleeps 5000 ms and
            // calls initDiscovery. Or the sleep is interrupted, which returns without restarting.
            while (!isIPFetched && wifi.isWifiEnabled()) {
                if (wifi.getConnectionInfo() != null) {
                    if (wifi.getConnectionInfo().getIpAddress() != 0) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {

                            return;
                        }
                        initDiscovery();
                        isIPFetched = true;
                    }
                }
            }
        }

    }

    private void showNoAVRFoundMessage() {
        // The alert is non-cancelable, so the user has to pick. Try again runs initDiscovery,
        // which shows the looking overlay again because the list is empty, and starts a new
        // 60-second window. Cancel closes this screen. Any earlier alert held in mErrorDialog is
        // dismissed first.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        alertDialogBuilder.setCustomTitle(null);
        alertDialogBuilder.setMessage(R.string.no_avr_found_on_network).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        initDiscovery();
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to show search by IP screen.
     */
    public void inflateIPAddressScreen() {
        // Builds the full-screen translucent dialog for typing a receiver's address. setSubnetMask
        // prefills the network part of the phone's own address. Search validates the text and
        // starts a library connect-by-IP, and httpDeviceUpdateNotification then either closes this
        // dialog through removeIpAddressLayout or shows the address error. Dismissing the dialog
        // by any route clears isSearchByIPActive.
        mDialogIpAddressScreen = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialogIpAddressScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogIpAddressScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = getLayoutInflater();
        View dialogueView = inflater.inflate(R.layout.dialogue_search_ipaddress, null);
        mDialogIpAddressScreen.setContentView(dialogueView);
        Window window = mDialogIpAddressScreen.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Centred, and with blur-behind cleared, so the activity shows through the translucent
        // theme without blurring.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        mDialogIpAddressScreen.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ipAddressFormatValidator = new IPAddressFormatValidator();
        mEditTextIpAddress = (EditText) dialogueView.findViewById(R.id.edit_text_ipaddress);
        // Enter only hides the keyboard. Returning false leaves the key to the EditText's own
        // handling, and no search is started from the keyboard.
        mEditTextIpAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mEditTextIpAddress.getWindowToken(), 0);

                            } catch (Exception e) {

                            }

                            break;
                    }
                }
                return false;
            }
        });

        mAVRDialogueProgressbarView = (RelativeLayout) dialogueView.findViewById(R.id.dialog_progressbar_view);
        mAVRDialogueProgressbarView.setVisibility(View.INVISIBLE);
        // A newly built dialog starts with no search pending and its input enabled, however the
        // previous one ended.
        isSearchByIPActive = "";
        mEditTextIpAddress.setEnabled(true);
        mUserMessageTextView = (TextView) dialogueView.findViewById(R.id.tv_user_message);
        mUserMessageTextView.setVisibility(View.VISIBLE);
        // Must follow the lookup of mEditTextIpAddress, since setSubnetMask writes the prefix into
        // it and moves the cursor to its end.
        setSubnetMask();
        mSearchButton = (Button) dialogueView.findViewById(R.id.button_search);

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search is pending while isSearchByIPActive holds an address, so repeated taps
                // before a result arrives are ignored.
                if (!isSearchByIPActive.equals("")) return;

                mEditTextIpAddress.setEnabled(false);
                mUserMessageTextView.setVisibility(View.INVISIBLE);
                // Kept for removeIpAddressLayout, which compares reported device addresses against
                // this text.
                mIPaddressText = mEditTextIpAddress.getText().toString();
                isAVRDiscoveryTimeout = false;
                final String ip = mEditTextIpAddress.getText().toString();
                // Stored before validation so httpDeviceUpdateNotification can match reported
                // devices against it; the invalid branch below resets it to empty.
                isSearchByIPActive = ip;
                Boolean isIPValid = ipAddressFormatValidator.validate(isSearchByIPActive);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextIpAddress.getWindowToken(), 0);
                } catch (Exception e) {

                }

                if (isIPValid) {
                    // With isConnectByIp set, addDeviceIfNotExist saves the device to the
                    // search-by-IP list once it is found.
                    isConnectByIp = true;
                    // Passes a one-element list holding the typed address.
                    mDmLib.startDeviceConnectByIp(new ArrayList<String>() {{
                        add(ip);
                    }});
                    isAVRConnectByIPTimeout = false;
                    isAVRConnectByIPTimeout = true;
                    // The spinner stays on until an HTTP device update settles the search.
                    mAVRDialogueProgressbarView.setVisibility(View.VISIBLE);
                } else {
                    // A malformed address shows the error, hides the spinner and re-enables input,
                    // so the user can correct the text straight away.
                    showIPAddressErrorDialog();
                    mAVRDialogueProgressbarView.setVisibility(View.INVISIBLE);
                    isSearchByIPActive = "";
                    mUserMessageTextView.setVisibility(View.VISIBLE);
                    mEditTextIpAddress.setEnabled(true);
                }
            }
        });

        // From here on the field points at this dialog's button, and showHelpForIPAddress
        // positions its label against it; the same holds for mHelpButton below.
        mCancelButton = (TransparentButton) dialogueView.findViewById(R.id.done_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogIpAddressScreen.dismiss();
            }
        });

        // Runs for Cancel, for removeIpAddressLayout and for any other dismissal. A later HTTP
        // update is then handled as ordinary discovery rather than as this search's result.
        mDialogIpAddressScreen.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isSearchByIPActive = "";
            }
        });

        mHelpButton = (TitleMenuImageButton) dialogueView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpForIPAddress();
            }
        });
        mDialogIpAddressScreen.show();
    }

    /**
     * method to show search by ip screen help.
     */
    void showHelpForIPAddress() {
        // Overlay for the search-by-IP dialog. Two labels are placed next to the dialog's Cancel
        // button and address field, hidden, and then faded in after 1000 and 1500 ms. Any touch on
        // the overlay closes it, and closing removes the pending posts so no label appears
        // afterwards.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = getLayoutInflater();
        View helpView = inflater.inflate(R.layout.show_searchbyipaddress_help, null);
        mCancelDescLL = (LinearLayout) helpView.findViewById(R.id.done_button_help_desc_ll);
        mEditTextIpAddressDescLL = (LinearLayout) helpView.findViewById(R.id.edittext_desc_ll);
        final RelativeLayout.LayoutParams layoutParamsForDone = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsForDone.setMargins(0, 0, 0, 0);
        mCancelDescLL.setLayoutParams(layoutParamsForDone);
        int[] screenLocationCancel = new int[2];
        mCancelButton.getLocationInWindow(screenLocationCancel);
        mCancelDescLL.setX(screenLocationCancel[0] + (mCancelButton.getWidth() / 2));
        // The label goes at the button's horizontal centre and three quarters of its height down,
        // using integer division. Example: a button at (600, 40) that is 100 wide and 60 high puts
        // the label at x 650 and y 40 + 45 = 85.
        mCancelDescLL.setY(screenLocationCancel[1] + (mCancelButton.getHeight() * 3 / 4));

        final RelativeLayout.LayoutParams layoutParamsForIPAddress = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsForIPAddress.setMargins(0, 0, 0, 0);
        mEditTextIpAddressDescLL.setLayoutParams(layoutParamsForIPAddress);
        int[] screenLocationEdittext = new int[2];
        mEditTextIpAddress.getLocationInWindow(screenLocationEdittext);
        mEditTextIpAddressDescLL.setX(screenLocationEdittext[0]);
        // The address label starts at the field's left edge and halfway down its height.
        mEditTextIpAddressDescLL.setY(screenLocationEdittext[1] + (mEditTextIpAddress.getHeight() / 2));


        // Hidden until the delayed posts below make them visible with their fade.
        mCancelDescLL.setVisibility(View.INVISIBLE);
        mEditTextIpAddressDescLL.setVisibility(View.INVISIBLE);

        dialog.setContentView(helpView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Kept so onDestroy can close it if it is still up.
        mHelpDialog = dialog;

        final Animation fadeInDoneAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInDoneAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInDoneAnimation.setDuration(1000);

        final Animation fadeInSpeakersAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInSpeakersAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInSpeakersAnimation.setDuration(1000);

        final Animation fadeInLabelAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInSpeakersAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInSpeakersAnimation.setDuration(1000);

        final Handler handlerForDone = new Handler();
        final Runnable runnableForDone = new Runnable() {
            public void run() {
                mCancelDescLL.setVisibility(View.VISIBLE);
                mCancelDescLL.startAnimation(fadeInDoneAnimation);
            }
        };
        handlerForDone.postDelayed(runnableForDone, 1000);
        final Handler handlerForSpeakers = new Handler();
        final Runnable runnableForSpeakers = new Runnable() {
            public void run() {
                mEditTextIpAddressDescLL.setVisibility(View.VISIBLE);
                mEditTextIpAddressDescLL.startAnimation(fadeInSpeakersAnimation);
            }
        };
        handlerForSpeakers.postDelayed(runnableForSpeakers, 1500);


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LogUtil.d("Dialog dismissed");
                handlerForDone.removeCallbacks(runnableForDone);
                handlerForSpeakers.removeCallbacks(runnableForSpeakers);
            }
        });
        // Any touch dismisses the overlay; returning false leaves the event unconsumed.
        helpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });
    }


    /**
     * Hint text in the search-by-IP dialog. It is hidden while a search is pending and shown again
     * whenever the input is re-enabled.
     */
    public TextView mUserMessageTextView;

    /**
     * method to show IP ADDRESS ERROR.
     */
    private void showIPAddressErrorDialog() {
        // Shows the address error only when no such error is already open and the search-by-IP
        // dialog is still showing; otherwise the call does nothing. OK clears the pending address
        // and re-enables input, so a new search can start.
        if (!isShowIPDialogVisible && mDialogIpAddressScreen.isShowing()) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ShowAVRsActivity.this);
            alertDialogBuilder.setMessage(R.string.search_by_ipaddress_error_message).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isSearchByIPActive = "";
                            mUserMessageTextView.setVisibility(View.VISIBLE);
                            mEditTextIpAddress.setEnabled(true);
                            isShowIPDialogVisible = false;
                        }
                    });
            alertDialogBuilder.show();
            alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowIPDialogVisible = false;
                }
            });
            // Set after show, so a second call before OK is skipped.
            isShowIPDialogVisible = true;
        }
    }


    /**
     * method to show Confirmation ot send audyssey data to AVR.
     */
    public void confirmFileSendToAvr(String avrName, final int aPos) {
        // The screen flags are set before the transfer starts. Each error dialog's OK, the
        // completion OK, and cancelling the confirmation or the preset dialog clear them.
        setScreenWakeLockflags();
        // Turns each transfer callback into UI. ShowPreset swaps the please-wait dialog for the
        // preset picker. Calculating, Initializing, TranseringFilterData and Finalizing update the
        // progress bar with text for that state. Finish without an error shows the completion
        // dialog. A non-null error other than the success code stops progress reporting for this
        // send and maps the code to one error dialog.
        mTransferMultEqListener = new TransferMultEqListener() {
            @Override
            public void onTransferMultEqDataStatusChanged(final EnTransferMultEqDataState aEnTransferMultEqDataState,
                                                          final EnChannelType aEnTransferMultEqSendingChannel, final float aProgress,
                                                          final EnTransferMultEqDataError transferMultEqDataError) {
                if (transferMultEqDataError != null) {
                    LogUtil.d("DMS-50971>>" + transferMultEqDataError);
                }
                LogUtil.d("DMS-50971>>TransferMultEqListener.transferMultEqDataState = " + aEnTransferMultEqDataState);
                LogUtil.d("TransferMultEqListener.progress = " + aProgress);
                // Rebuilt on each callback. Once a position is selected, the XXXX placeholder is
                // replaced by the receiver's name plus a blank line, and the text for the state is
                // appended below it.
                final String confirmationString = getResources().getString(R.string.please_wait_while_the_curve_data_is_sent_to_your_XXXX_AVR);
                String confirmationMessage = confirmationString;

                if (mSelectedAVRPosition != -1) {
                    confirmationMessage = confirmationMessage.replace("XXXX", avrName).concat("\n\n");
                }
                // The preset picker's buttons call transferFileData again with the chosen preset.
                if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_ShowPreset) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    showPresetDialog();
                }
                // Handled before and apart from the error check below. It dismisses the
                // please-wait dialog and, unless an earlier error set errorStatus, shows the
                // analyzing text.
                if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEQDataState_Calculating) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (!errorStatus) {
                        confirmationMessage += getResources().getString(R.string.analyzing_room_data);
                        // aProgress is scaled to a percentage and rounded; for example, 0.375
                        // becomes Math.round(37.5), which is 38.
                        showSendProgress(true, confirmationMessage, Math.round(aProgress * 100));
                    }
                }
                if (transferMultEqDataError == null) {
                    if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_Initializing) {
                        if (!errorStatus) {
                            confirmationMessage += getResources().getString(R.string.send_to_avr_message_initializing);
                            showSendProgress(true, confirmationMessage, Math.round(aProgress * 100));
                        }
                    } else if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_Finish) {
                        // Finish without an error clears the send guard and shows the completion
                        // dialog on the UI thread.
                        isAVRConfirmedToSend = false;
                        if (!errorStatus) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSendCompletedDialog(getResources().getString(R.string.transfer_complete));
                                }
                            });
                        }
                    } else if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_TranseringFilterData) {
                        if (!errorStatus) {
                            // The channel being sent picks the line of text, as mapped in
                            // getFileSendStatusMessage.
                            confirmationMessage += getFileSendStatusMessage(aEnTransferMultEqSendingChannel);
                            showSendProgress(true, confirmationMessage, Math.round(aProgress * 100));
                        }
                    } else if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_Finalizing) {
                        if (!errorStatus) {
                            confirmationMessage += getResources().getString(R.string.applying_room_corrections);
                            showSendProgress(true, confirmationMessage, Math.round(aProgress * 100));
                            // In the finalizing state the progress dialog's Cancel button is
                            // disabled, so the transfer can no longer be cancelled from the
                            // screen. getButton returns null until the dialog has been shown,
                            // hence the check.
                            if (mSendProgressDialog != null && mSendProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                                Button cancelBtn = mSendProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                cancelBtn.setEnabled(false);
                            }
                        }
                    }
                } else {

                    // Any error other than the success code ends the send. The guard is cleared so
                    // the grid accepts a new tap, errorStatus blocks further progress updates, and
                    // the progress dialog closes before the matching error dialog opens.
                    if (transferMultEqDataError != EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_Success) {
                        isAVRConfirmedToSend = false;
                    }
                    if (transferMultEqDataError != EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_Success) {
                        errorStatus = true;
                        showSendProgress(false, "", 0);
                    }
                    LogUtil.d("transferMultEqDataError = " + transferMultEqDataError);
                    // Open-stream errors give communication error 1. A get-device-info error gives
                    // the reboot notice at Finish for a model that isNoZone2PreOutAVR matches, and
                    // communication error 1 otherwise. The two update codes give the version
                    // errors, and the remaining codes each give their own dialog.
                    if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_OpenStreamError) {
                        showConnectDeviceDialog();
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEQDataErrorCode_GetDeviceInfoError) {
                        if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_Finish &&
                                Utility.isNoZone2PreOutAVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName())) {
                            showRebootErrorDialog();
                        } else {
                            showConnectDeviceDialog();
                        }
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEQDataErrorCode__NeedUpdateApp) {
                        showAppUpdateErrorDialog();
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEQDataErrorCode__NeedUpdateDevice) {
                        showFirmwareUpdateErrorDialog();
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_EnterCalibrationModeError) {

                        // The size check keeps the model lookup inside
                        // AVRGridViewAdapter.mAVRArrayList. The reboot notice needs Finish, no
                        // channel, zero progress and a matching model; every other case shows
                        // communication error 2.
                        if (AVRGridViewAdapter.mAVRArrayList.size() > aPos) {
                            if (aEnTransferMultEqDataState == EnTransferMultEqDataState.EnTransferMultEqDataState_Finish &&
                                    aEnTransferMultEqSendingChannel == null &&
                                    aProgress == 0 &&
                                    Utility.isNoZone2PreOutAVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName())) {
                                showRebootErrorDialog();
                            } else {
                                showEnterCalibrationModeErrorDialog(String.valueOf(2));
                            }
                        } else {
                            showEnterCalibrationModeErrorDialog(String.valueOf(2));
                        }
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_SetSettingDataError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSetSettingDataErrorDialog();
                            }
                        });
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTransferAudysseyFilterDataErrorDialog();
                            }
                        });
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_TransferFlatFilterDataError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTransferFlatFilterDataErrorDialog();
                            }
                        });
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_FilterTransferCompleteError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFilterTransferCompleteErrorDialog();
                            }
                        });
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_WriteDspFlashError) {
                        showWriteDspFlashErrorDialog();
                    } else if (transferMultEqDataError == EnTransferMultEqDataError.EnTransferMultEqDataErrorCode_ExitCalibrationModeError) {
                        showExitCalibrationModeErrorDialog();
                    }
                }
            }
        };

        // Cleared before the confirmation opens, so an error from a previous send does not
        // suppress this send's progress.
        errorStatus = false;


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(getResources().getString(R.string.avr_file_send_confirmation_msg).replace("XXXX", avrName))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is only recorded when Send is pressed. Models in one of the
                        // listed families start the transfer with EnSpeakerPreset_Get, and any
                        // later ShowPreset state opens the preset picker; other models start with
                        // a null preset. If the list has shrunk past aPos, no transfer starts.
                        mSelectedAVRPosition = aPos;
                        if (AVRGridViewAdapter.mAVRArrayList.size() > aPos) {
                            if (Utility.isFY21AVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName()) ||
                                    Utility.isFY22AVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName()) ||
                                    Utility.isFY23FlagshipAVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName()) ||
                                    Utility.isFY23AVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName()) ||
                                    Utility.isCY2023AVR(AVRGridViewAdapter.mAVRArrayList.get(aPos).getModelName())) {
                                transferFileData(EnSpeakerPreset.EnSpeakerPreset_Get);
                            } else {
                                transferFileData(null);
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isAVRConfirmedToSend = false;
                        // dialog.cancel() also fires the cancel listener below, which clears the
                        // screen flags.
                        dialog.cancel();
                    }
                });
        // Back or a tap outside takes the same path as the Cancel button.
        alertDialogBuilder.setOnCancelListener(dialog -> {
            isAVRConfirmedToSend = false;
            clearScreenWakeLockflags();
        });
        alertDialogBuilder.show();
    }

    /**
     * Paired with clearScreenWakeLockflags. addFlags only sets bits, so repeated calls leave the
     * same state.
     */
    private void setScreenWakeLockflags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 		// hide notification bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	// Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 	// Wake screen when notify
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // Hide Lock Screen
    }

    /**
     * Called from each dialog that ends or abandons a send. Clearing a flag that is not set has no
     * effect.
     */
    private void clearScreenWakeLockflags() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 		// hide notification bar
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	// Keep screen on
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 	// Wake screen when notify
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  	// Hide Lock Screen
    }


    /**
     * Model mismatch alert. Its OK only dismisses and leaves the screen flags as they are.
     */
    private void showTargetModelErrorDialog() {

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(R.string.error_dialog_msg_title_model_mismatch_error);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_model_mismatch_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * The code passed in is appended to the title in parentheses. The transfer listener passes 2
     * and the connect listener passes 3, so a title T becomes "T (2)" or "T (3)". OK clears the
     * screen flags.
     */
    private void showEnterCalibrationModeErrorDialog(String errorCode) {

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        String title = getResources().getString(R.string.error_dialog_msg_title_communication_connection_error) + " (" + errorCode + ")";
        dialogTitle.setText(title);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_communication_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * Communication error 3, used for the set-setting-data transfer error; OK clears the screen
     * flags.
     */
    private void showSetSettingDataErrorDialog() {

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(3);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        String title = getResources().getString(R.string.error_dialog_msg_title_communication_connection_error).concat(" (").concat(errorCode).concat(")");
        dialogTitle.setText(title);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_communication_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }

    }

    /**
     * Transfer failures share one title with codes 1 to 4: Audyssey filter data is 1, flat filter
     * data 2, the transfer-complete step 3 and the DSP flash write 4. This dialog is code 1.
     */
    private void showTransferAudysseyFilterDataErrorDialog() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        String title = getResources().getString(R.string.error_dialog_msg_title_transfer_failed_error).concat(" (").concat(errorCode).concat(")");
        dialogTitle.setText(title);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_transfer_failed_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });

        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    private void showTransferFlatFilterDataErrorDialog() {

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(2);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        String title = getResources().getString(R.string.error_dialog_msg_title_transfer_failed_error).concat(" (").concat(errorCode).concat(")");
        dialogTitle.setText(title);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_transfer_failed_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });


        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    private void showFilterTransferCompleteErrorDialog() {
        // Any exception while this dialog is built or shown is caught, and then no dialog appears.
        try {
            if (mErrorDialog != null && mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            String errorCode = String.valueOf(3);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
            TextView dialogTitle = new TextView(getApplicationContext());
            String title = getResources().getString(R.string.error_dialog_msg_title_transfer_failed_error).concat(" (").concat(errorCode).concat(")");
            dialogTitle.setText(title);
            dialogTitle.setPadding(10, 10, 10, 10);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.BLACK);
            dialogTitle.setTextSize(20);
            alertDialogBuilder.setCustomTitle(dialogTitle);
            alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_transfer_failed_error)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            clearScreenWakeLockflags();
                            dialog.dismiss();
                        }
                    });
            if (isActivityVisible) {
                mErrorDialog = alertDialogBuilder.show();
            }
        } catch (Exception e) {

        }
    }

    private void showWriteDspFlashErrorDialog() {

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(4);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        String title = getResources().getString(R.string.error_dialog_msg_title_transfer_failed_error).concat(" (").concat(errorCode).concat(")");
        dialogTitle.setText(title);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_transfer_failed_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });

        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * Shown for the exit-calibration-mode error, with a title saying the transfer succeeded. OK
     * clears the flags, closes this screen and opens MainActivity. Visibility is checked before
     * the show is posted to the UI thread.
     */
    private void showExitCalibrationModeErrorDialog() {

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }


        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(R.string.error_dialog_msg_title_transfer_success_avr_off);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_transfer_success_avr_off)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                        finish();
                        Intent gotoSaveSharePreviewScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(gotoSaveSharePreviewScreenIntent);
                    }
                });
        if (isActivityVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mErrorDialog = alertDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Reboot notice that presses its own OK after 300000 ms (five minutes) if it is still open.
     * OK, whether pressed by hand or by the timer, cancels the timer, clears the screen flags and
     * clicks the title bar's Done button, whose listener finishes this activity.
     */
    private void showRebootErrorDialog() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        // A one-element array, so the anonymous listeners and runnables can replace and clear the
        // Timer, which a captured final local could not allow.
        final Timer[] timer = {null};
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(R.string.error_dialog_msg_title_rebooting_avr);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_rebooting_avr)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (timer[0] != null) {
                            timer[0].cancel();
                            timer[0] = null;
                        }
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                        mDoneSelectButton.callOnClick();
                    }
                });
        // Dismissal by any route cancels the timer, so it cannot fire after the dialog is gone.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer[0] != null) {
                    timer[0].cancel();
                    timer[0] = null;
                }
            }
        });
        if (isActivityVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timer[0] != null) {
                        timer[0].cancel();
                        timer[0] = null;
                    }
                    long milliSeconds = 300000;//5 minutes
                    // Shown first and then stored, so a later error dialog can dismiss it.
                    final AlertDialog rebootDialog = alertDialogBuilder.show();
                    mErrorDialog = rebootDialog;
                    timer[0] = new Timer();
                    timer[0].schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread, so the press is posted to the UI
                            // thread and applies only to this reboot dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rebootDialog.isShowing()) {
                                        rebootDialog.getButton(AlertDialog.BUTTON_POSITIVE).callOnClick();
                                    }
                                }
                            });
                        }
                    }, milliSeconds);
                }
            });
        }
    }

    /**
     * method to read the operation mode from the intent extras
     */
    void setOperationMode() {
        // Bundle.getInt returns 0 when the key is missing but other extras exist, so -1 survives
        // only an intent with no extras at all.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mOperationMode = extras.getInt("avr_operation_mode");
        }
    }

    /**
     * method to initialize UI element
     */
    private void init() {
        // Grid columns fill the screen width using grid_width and grid_spacing. mDialog is a
        // non-cancelable connection-error dialog, which the update callbacks dismiss if it is
        // showing. Tapping the bottom bar opens the search-by-IP dialog.
        mAVRGridView = (GridView) findViewById(R.id.avr_grid_view);
        mAVRGridView.setVisibility(View.VISIBLE);
        mAVRGridView.setColumnWidth((int) getResources().getDimension(R.dimen.grid_width));
        mAVRGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.grid_spacing));
        mAVRGridView.setNumColumns(GridView.AUTO_FIT);
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.custom_dialog_connection_error);
        mDeviceDetailsList = new ArrayList<>();
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateIPAddressScreen();
            }
        });

        // The overlay that showAVRDialog shows and hides is looked up once here.
        mAVRProgressbarView = (RelativeLayout) findViewById(R.id.progressbar_view);
    }

    /**
     * method to start AVR discovery
     */
    void initDiscovery() {
        // Starts discovery. It clears the connect-by-IP mark and shows the looking overlay if the
        // grid list exists and is empty. It arms the timeout post, registers this activity for
        // both update listeners and reconnects every saved address, then starts the library search
        // or refreshes one already running. It also replaces the refresh button listener, so
        // setActionBar must have run first.
        isConnectByIp = false;
        if (mArrayListAVR != null && mArrayListAVR.size() == 0) {
            showAVRDialog(true, getString(R.string.looking_for_avr));
        }
        // Each call opens a fresh 60000 ms window. An empty UPnP update inside it restarts
        // discovery, while one after it shows the no-receiver message.
        isAVRDiscoveryTimeout = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    isAVRDiscoveryTimeout = true;
                    LogUtil.d("Timer");
                } catch (Exception e) {
                }
            }
        }, 60000);
        mDmLib = DmAudysseyLibrary.sharedInstance();
        // Registered before the connect and search calls, so their results reach this activity.
        mDmLib.setHttpDeviceUpdateListener(this);
        mDmLib.setUPnPDeviceUpdateListener(this);
        ArrayList<String> lstDeviceIPAddress = new ArrayList<String>();
        ArrayList<DeviceDetails> deviceDetailsList = MultEqApplication.getSearchByIpList(getApplicationContext());
        for (DeviceDetails deviceDetails : deviceDetailsList) {
            mDeviceDetailsList.add(deviceDetails);
            lstDeviceIPAddress.add(deviceDetails.getDeviceIPAddress());
        }

        mDmLib.startDeviceConnectByIp(lstDeviceIPAddress);

        LogUtil.d("auto search ----startDeviceConnectByIp ");

        LogUtil.d("auto search started");
        if (mDmLib.isSearching()) {
            mDmLib.refreshDeviceSearch();
        } else {
            mDmLib.startDeviceSearch();
        }

        mRefreshAVRButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtil.d("Loading status :" + isLoadingStatus);
                // Ignored while the overlay is up. If the library is still searching, only the
                // spin and the overlay restart. Otherwise the lists are cleared, the browsers
                // restart, and saved addresses are reconnected before the search is refreshed.
                if (isLoadingStatus == false) {
                    startRefreshAnimation(true);
                    isConnectByIp = false;

                    if (mDmLib.isSearching()) {
                        LogUtil.d("Searching not completed ");

                    } else {
                        mArrayListAVR.clear();
                        mDeviceDetailsList.clear();
                        bonjour(getApplicationContext());
                        LogUtil.d("Searching completed ");
                        ArrayList<String> lstDeviceIPAddress = new ArrayList<String>();
                        ArrayList<DeviceDetails> deviceDetailsList = MultEqApplication.getSearchByIpList(getApplicationContext());
                        for (DeviceDetails deviceDetails : deviceDetailsList) {
                            mDeviceDetailsList.add(deviceDetails);
                            lstDeviceIPAddress.add(deviceDetails.getDeviceIPAddress());
                        }

                        mDmLib.startDeviceConnectByIp(lstDeviceIPAddress);
                        mDmLib.refreshDeviceSearch();

                    }
                    showAVRDialog(true, getResources().getString(R.string.looking_for_avr));
                }
            }
        });
    }

    /**
     * Listener for UPnP Device Search Update.
     */
    @Override
    public void uPnPDeviceUpdateNotification(final List<DmDevice> dlst) {
        // A non-empty list clears the timeout mark, hides the overlay, and merges a copy of the
        // list into the grid on the UI thread. An empty list before the 60-second mark restarts
        // discovery. An empty list after it rebuilds the grid from the current list. If that list
        // is empty and the search-by-IP dialog is closed, the no-receiver message and a no-device
        // analytics event follow.
        LogUtil.d("Device Update +uPnPDeviceUpdateNotification ");
        if (dlst != null && dlst.size() != 0) {
            isAVRDiscoveryTimeout = false;
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    showAVRDialog(false, "");
                }
            });
            if (mArrayListAVR == null) {
                mArrayListAVR = new ArrayList<DmDevice>();
            }
            // The posted runnable works on its own copy, so later changes to the library's list do
            // not affect the merge.
            final List<DmDevice> devices = new ArrayList<>(dlst);
            runOnUiThread(new Runnable() {
                public void run() {
                    addDeviceIfNotExist(devices, true);
                    loadAVRs();
                    // Stops the refresh spin once devices are shown.
                    startRefreshAnimation(false);

                }
            });
        } else {
            LogUtil.d("Device Update!!! UPNP " + dlst.size());
            if (mArrayListAVR == null) {
                mArrayListAVR = new ArrayList<DmDevice>();
            }
            if (isAVRDiscoveryTimeout) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showAVRDialog(false, "");
                        try {
                            mAVRGridViewAdapter = new AVRGridViewAdapter(getApplicationContext(), mArrayListAVR);
                            mAVRGridView.setAdapter(mAVRGridViewAdapter);
                        } catch (Exception e) {

                        }
                        if (mArrayListAVR.size() == 0) {
                            if (mDialogIpAddressScreen != null && mDialogIpAddressScreen.isShowing()) {
                                LogUtil.d("IP Address Dialogue is showing....");
                            } else {
                                LogUtil.d("IP Address Dialogue is not showing....");
                                showNoAVRFoundMessage();
                                mFirebaseUtility.updateEventToFirebaseTrackerAVRDiscovery(PARAM_NO_DEVICE, PARAM_NO_DEVICE);
                            }
                            startRefreshAnimation(false);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        initDiscovery();
                    }
                });
            }
        }
    }

    /**
     * For each non-null device, the discovery scheme is first recorded in discoveryTrack, even for
     * devices that are then skipped. Models without a known image, where getAVRImage returns -1,
     * are left out, and an address already in the grid list is not added twice. New devices are
     * logged to analytics and, during a search by address, saved to the search-by-IP list. An
     * exception on one device is caught, so the rest of the list is still processed.
     */
    private void addDeviceIfNotExist(final List<DmDevice> dlst, boolean isUpnp) {
        for (int i = 0; i < dlst.size(); i++) {
            DmDevice dm = dlst.get(i);
            if (dm != null) {
                try {
                    Discovery.SCHEME schemeId = getDeviceDiscoverySchemeAnalyics(dm.getIpAddress(), isUpnp);
                    discoveryTrack.addDeviceStatus(dm.getIpAddress(), schemeId);
                    final int imgResourceId = Utility.getAVRImage(dm.getModelName());
                    if (imgResourceId != -1) {
                        boolean isExistAlready = false;
                        for (DmDevice dmAvr : mArrayListAVR) {
                            if (dmAvr.getIpAddress().equals(dm.getIpAddress())) {
                                isExistAlready = true;
                                break;
                            }
                        }
                        if (!isExistAlready) {
                            String schemeName = getDeviceDiscoveryScheme(dm.getIpAddress(), isUpnp);
                            mArrayListAVR.add(dm);
                            mFirebaseUtility.updateEventToFirebaseTrackerAVRDiscovery(schemeName, dm.getModelName());
                            if (isConnectByIp) {
                                MultEqApplication.setSearchByIpList(getApplicationContext(), new DeviceDetails(dm.getIpAddress(), dm.getFriendlyName()));
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Picks the analytics label. Any UPnP update gives via_upnp. For HTTP updates, an address
     * reported by either browser gives via_bonjour, and anything else counts as a typed address.
     * Example: an HTTP update for an address in lstIPListByBonjourHeos returns via_bonjour.
     */
    private String getDeviceDiscoveryScheme(String ip, boolean isUpnp) {
        if (isUpnp) {
            return SCHEME_UPNP;
        }

        if (lstIPListByBonjourAirplay != null) {
            for (String strIP : lstIPListByBonjourAirplay) {
                if (ip.equals(strIP)) {
                    return SCHEME_BONJOUR;
                }
            }
        }

        if (lstIPListByBonjourHeos != null) {
            for (String strIP : lstIPListByBonjourHeos) {
                if (ip.equals(strIP)) {
                    return SCHEME_BONJOUR;
                }
            }
        }

        return SCHEME_SEARCHBYIP;
    }

    /**
     * Makes the same decision as getDeviceDiscoveryScheme but keeps the two browsers apart. The
     * AIRPLAY list is checked first, so an address in both lists counts as BONJOUR_AIRPLAY.
     */
    private Discovery.SCHEME getDeviceDiscoverySchemeAnalyics(String ip, boolean isUpnp) {
        if (isUpnp) {
            return Discovery.SCHEME.UPNP;
        }
        if (lstIPListByBonjourAirplay != null) {
            for (String strIP : lstIPListByBonjourAirplay) {
                if (ip.equals(strIP)) {
                    return Discovery.SCHEME.BONJOUR_AIRPLAY;
                }
            }
        }
        if (lstIPListByBonjourHeos != null) {
            for (String strIP : lstIPListByBonjourHeos) {
                if (ip.equals(strIP)) {
                    return Discovery.SCHEME.BONJOUR_HEOS_AUDIO;
                }
            }
        }
        return Discovery.SCHEME.MANUAL_IP;
    }

    /**
     * Method to load AVR in the gridview
     */
    void loadAVRs() {
        // Rebuilds the adapter from the current list and rewires tap handling; nothing happens for
        // a null or empty list. Outside mode -1, each device gets a flag that is true when
        // selected data exists and its target model differs from the device's model, ignoring
        // case. Without selected data, every flag is false. addDeviceIfNotExist never adds null,
        // so there is one flag per grid position.
        if (mArrayListAVR != null && mArrayListAVR.size() > 0) {
            final ArrayList<Boolean> invalidAVRsArray = new ArrayList<Boolean>();
            mAVRGridViewAdapter = new AVRGridViewAdapter(this, mArrayListAVR);
            if (mOperationMode != -1) {
                for (DmDevice dm : mArrayListAVR) {
                    if (dm != null) {
                        LogUtil.d("dm.getModelName-" + dm.getModelName());
                        if (MultEqApplication.selectedMultEqData != null
                                && !dm.getModelName().equalsIgnoreCase(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                            invalidAVRsArray.add(Boolean.TRUE);
                        } else {
                            invalidAVRsArray.add(Boolean.FALSE);
                        }
                    }
                }

                mAVRGridViewAdapter.setInvalidAVRStatus(invalidAVRsArray);
            }

            mAVRGridView.setAdapter(mAVRGridViewAdapter);
            mAVRGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    LogUtil.d("DMS-99292>>Selected AVR Position-" + position);
                    LogUtil.d("DMS-99292>>Operation Mode->" + mOperationMode);
                    // Reset on each tap, so the connect listener sends the analytics event and
                    // opens the speaker setup once for this selection.
                    isEnterAudysseyModeCallback = false;
                    // Send mode. A tap on a flagged receiver does nothing beyond recording the
                    // selection, and a tap while a send is already confirmed is ignored.
                    if (mOperationMode == 1) {
                        mSelectedDmDevice = mArrayListAVR.get(position);
                        LogUtil.d("DMS-99292>>mSelectedDmDevice ->" + mSelectedDmDevice.getFriendlyName());
                        if (invalidAVRsArray.get(position)) return;
                        try {
                            if (!isAVRConfirmedToSend) {
                                isAVRConfirmedToSend = true;
                                performIntendedOperation(mOperationMode, position);
                            }

                        } catch (Exception e) {
                            LogUtil.e("DMS-99292>>Selected device initialisation failed.");
                        }
                    } else {
                        // Connect mode. mIsClickable blocks further taps until the connect
                        // listener reports back. The connecting overlay is shown and
                        // initWithDevice runs 500 ms later; if that throws, the overlay is hidden
                        // and taps are allowed again.
                        if (mIsClickable) {
                            mIsClickable = false;
                            LogUtil.e("DMS-99292>>calling connecting...");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAVRDialog(true, getResources().getString(R.string.connecting));
                                }
                            });
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mSelectedDmDevice = mArrayListAVR.get(position);
                                        LogUtil.e("DMS-99292>>calling initWithDevice..." + mSelectedDmDevice.getFriendlyName());
                                        mSelectedDmDevice.initWithDevice(mConnectDeviceUiListener);
                                    } catch (Exception e) {
                                        LogUtil.e("DMS-99292>initialisation failed." + e);
                                        showAVRDialog(false, "");
                                        mIsClickable = true;
                                    }
                                }
                            }, 500);
                        } else {
                            LogUtil.e("DMS-99292>>not clickable...");
                        }
                    }
                }
            });
        }
    }


    AlertDialog alertDialog;

    /**
     * Preset picker opened by the ShowPreset transfer state. The title follows the tapped
     * receiver's preset option: preset 1, preset 2, both, or the generic title for any other
     * value. The preset buttons restart the transfer with that preset and close the dialog. Cancel
     * closes it and clears the send guard and the screen flags.
     */
    private void showPresetDialog() {

        //Get the root view
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //Here we will inflate our view, preset_dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.preset_dialog, viewGroup, false);

        //Here we will need to use builder to make the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EnSpeakerPreset presetOption = mSelectedDmDevice.getPresetOption();
        System.out.println("selectedPreset>>" + presetOption);
        String presetTitle = getResources().getString(R.string.preset_select_title);
        if (presetOption == EnSpeakerPreset.EnSpeakerPreset_1) {
            presetTitle = getResources().getString(R.string.preset_1_title_msg);
        } else if (presetOption == EnSpeakerPreset.EnSpeakerPreset_2) {
            presetTitle = getResources().getString(R.string.preset_2_title_msg);
        } else if (presetOption == EnSpeakerPreset.EnSpeakerPreset_Both) {
            presetTitle = getResources().getString(R.string.preset_select_which_title_msg);
        }

        ((TextView) dialogView.findViewById(R.id.tvPresetTitle)).setText(presetTitle);
        builder.setTitle(null);

        //Now we need to set the view that we made above
        builder.setView(dialogView);
        builder.setCancelable(true);

        //FInally creating the dialog
        alertDialog = builder.create();
        // Back or a tap outside cancels it as the Cancel button does.
        alertDialog.setOnCancelListener(dialog -> {
            isAVRConfirmedToSend = false;
            clearScreenWakeLockflags();
        });

        // Not shown if the activity is finishing; the buttons are wired either way.
        if (!isFinishing()) {
            alertDialog.show();
        }

        //preset 1 button listener
        Button btnPreset1 = dialogView.findViewById(R.id.btnPreset1);
        btnPreset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferFileData(EnSpeakerPreset.EnSpeakerPreset_1);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        //preset 2 button listener
        Button btnPreset2 = dialogView.findViewById(R.id.btnPreset2);
        btnPreset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferFileData(EnSpeakerPreset.EnSpeakerPreset_2);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        //cancel button listener
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                isAVRConfirmedToSend = false;
                clearScreenWakeLockflags();
                System.out.println("cancel button pressed...");
            }
        });

    }

    /**
     * Shows please-wait, then posts the transfer call to this thread's looper, so it runs after
     * the current click handler returns. The device at mSelectedAVRPosition is passed both as
     * receiver and as first argument, with the selected data, the current listener and the preset,
     * which is null for models without presets. If the position is past the end of the list, no
     * call is made.
     */
    private void transferFileData(final EnSpeakerPreset selectedPreset) {
        mProgressDialog = new ProgressDialog(ShowAVRsActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
        mProgressDialog.show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mSelectedAVRPosition < mArrayListAVR.size()) {
                    mArrayListAVR.get(mSelectedAVRPosition).transferMultEqData(
                            mArrayListAVR.get(mSelectedAVRPosition),
                            MultEqApplication.selectedMultEqData,
                            mTransferMultEqListener,
                            selectedPreset);
                }
            }
        });
    }

    /**
     * method to show headphone detected message
     */
    private void showHeadSetConnectedMessage() {

        // Shown when the connected receiver reports headphones plugged in. OK refreshes the
        // library search and leaves the overlay showing the looking text.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(getResources().getString(R.string.error_dialog_msg_title_headphone_detected));
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_headphone_detected)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDmLib.refreshDeviceSearch();
                        showAVRDialog(false, "");
                        showAVRDialog(true, getResources().getString(R.string.looking_for_avr));
                        dialog.dismiss();
                    }
                });

        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }

    }


    /**
     * method to Disconnect bluetooth when bluetooth transmitter in use.
     */
    private void showDisconnectBluetoothMessage() {

        // Same pattern for a receiver whose bluetooth transmitter is in use: OK refreshes the
        // search and puts the looking overlay back.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(getResources().getString(R.string.wd_transmitting_bluetooth_to_other_devices));

        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.wd_error_dialog_msg_content_disconnect_bluetooth_devices)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDmLib.refreshDeviceSearch();
                        showAVRDialog(false, "");
                        showAVRDialog(true, getResources().getString(R.string.looking_for_avr));
                        dialog.dismiss();
                    }
                });

        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to show ConnectDevice Error
     */
    private void showConnectDeviceDialog() {

        // Communication error 1, used by the connect listener and by the open-stream and
        // get-device-info transfer errors. OK clears the screen flags.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(getResources().getString(R.string.error_dialog_msg_title_communication_connection_error) + " (" + errorCode + ")");
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_communication_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to show GetDeviceInfo Error
     */
    private void showGetDeviceInfoErrorDialog() {

        // Communication error 2, shown only from the connect listener. Its OK only dismisses the
        // alert.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(2);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(getResources().getString(R.string.error_dialog_msg_title_communication_connection_error) + " (" + errorCode + ")");
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_communication_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to show GetDeviceStatus Error
     */
    private void showGetDeviceStatusErrorDialog() {

        // Communication error 4 for a failed status query during connect; its OK only dismisses
        // the alert.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        String errorCode = String.valueOf(4);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(getResources().getString(R.string.error_dialog_msg_title_communication_connection_error) + " (" + errorCode + ")");
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_communication_error)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to show Update App Error
     */
    private void showAppUpdateErrorDialog() {

        // OK clears the flags and finishes this screen. It then opens the store page for this
        // package through a market: URI, falling back to the web address when no app handles that
        // URI, and System.exit(0) ends the process.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(R.string.error_dialog_msg_title_version_error);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_version_error_a)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                        finish();
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        System.exit(0);

                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to show Firmware Update Error
     */
    private void showFirmwareUpdateErrorDialog() {

        // Firmware update needed. OK clears the screen flags and dismisses.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowAVRsActivity.this);
        TextView dialogTitle = new TextView(getApplicationContext());
        dialogTitle.setText(R.string.error_dialog_msg_title_version_error);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDialogBuilder.setCustomTitle(dialogTitle);
        alertDialogBuilder.setMessage(R.string.error_dialog_msg_content_version_error_b)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearScreenWakeLockflags();
                        dialog.dismiss();
                    }
                });
        if (isActivityVisible) {
            mErrorDialog = alertDialogBuilder.show();
        }
    }

    /**
     * method to start the operation chosen for the selected AVR
     */
    void performIntendedOperation(int operationMode, int position) {
        // Only mode 1 does anything here. The model, MAC address and hex discovery status of the
        // selected receiver are logged, and then the send confirmation opens with the receiver's
        // friendly name.
        if (operationMode == 1) {
            String model = mSelectedDmDevice.getModelName();
            String macAddress = mSelectedDmDevice.macAddress();
            String discoveryName = discoveryTrack.getDiscoveryStatusHex(mSelectedDmDevice.getIpAddress());
            mFirebaseUtility.updateEventToFirebaseTrackerSaveorShareDocumentSendtoAVRcustomDimension(new CustomDimension(model, macAddress), discoveryName);
            confirmFileSendToAvr(mArrayListAVR.get(position).getFriendlyName(), position);
        }
    }

    /**
     * Set false by a connect-mode tap, and set true again when onDeviceConnectedFromDmDevice
     * finishes or initWithDevice throws.
     */
    private boolean mIsClickable = true;

    /**
     * Listener for device connection events.
     */
    private ConnectDeviceUiListener mConnectDeviceUiListener = new ConnectDeviceUiListener() {

        @Override
        public void onDeviceConnectedFromDmDevice(final boolean result, final DmError error) {
            // With no error and a true result, the receiver must have measurement channels and an
            // OK status. Headphones or an active bluetooth transmitter then give their messages;
            // otherwise speaker configuration opens once per tap. With an error, the overlay is
            // hidden on the UI thread and the error code picks a dialog.
            String model = mSelectedDmDevice.getModelName();
            String macAddress = mSelectedDmDevice.macAddress();
            if (error == null) {
                if (result) {
                    LogUtil.d("Device Connected status :" + result + ">>" + mSelectedDmDevice.isBTTXConnected());
                    if (mSelectedDmDevice.getMeasurementChannels() != null && mSelectedDmDevice.isDeviceStatusOK()) {
                        if (mSelectedDmDevice.isHPPlugged()) {
                            showHeadSetConnectedMessage();
                        } else if (mSelectedDmDevice.isBTTXConnected()) {
                            showDisconnectBluetoothMessage();
                        } else {
                            if (!isEnterAudysseyModeCallback) {
                                CustomDimension customDimension = new CustomDimension(model, macAddress);
                                String discoveryName = discoveryTrack.getDiscoveryStatusHex(mSelectedDmDevice.getIpAddress());
                                mFirebaseUtility.updateEventToFirebaseTrackerMeasureRoomChooseAVRwithCustomDimension(customDimension, discoveryName);
                                isEnterAudysseyModeCallback = true;


                                LogUtil.d("Launching SpeakerConfigurationActivity");
                                final Intent startAudysseyIntent = new Intent(getApplicationContext(), SpeakerConfigurationActivity.class);
                                // The device is handed over through the static field, which is
                                // assigned before startActivity.
                                SpeakerConfigurationActivity.mSelectedDmDevice = mSelectedDmDevice;
                                startActivity(startAudysseyIntent);
                            }
                        }
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAVRDialog(false, "");
                    }
                });
                LogUtil.d("Error in device connection :" + error.getErrorCode());
                if (error.getErrorCode() == EnErrorCode.EnErrorCode_ConnectDevice) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConnectDeviceDialog();//error 1
                        }
                    });
                } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_GetDeviceInfoError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGetDeviceInfoErrorDialog();
                        }
                    });

                } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_EnterCalibrationModeError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEnterCalibrationModeErrorDialog(String.valueOf(3));
                        }
                    });
                } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_GetDeviceStatusError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGetDeviceStatusErrorDialog();
                        }
                    });
                } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_NeedUpdateApp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAppUpdateErrorDialog();
                        }
                    });

                } else if (error.getErrorCode() == EnErrorCode.EnErrorCode_NeedUpdateDevice) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFirmwareUpdateErrorDialog();
                        }
                    });

                }
            }
            // Restored at the end of every path, so the grid accepts the next tap whatever the
            // outcome.
            mIsClickable = true;
        }

        @Override
        public void onCalibrateGetResponseFromDmDevice(final EnCalibrationStatus status, final EnChannelType channelType,
                                                       final float progress, final DmError error) {
        }

        @Override
        public void onDeviceConnectedGetGetAVRStatusFromDmDevice(boolean result, DmError error) {
            if (error == null) {
                LogUtil.d("Error Code if case:" + error);
            }
        }

        @Override
        public void onDeviceConnectedStartCancelTask() {

            // The library's cancel task is bracketed by the disconnecting overlay, shown at its
            // start and hidden at its end.
            showAVRDialog(true, getResources().getString(R.string.disconnecting));
        }

        @Override
        public void onDeviceConnectedEndCancelTask() {
            showAVRDialog(false, " ");
        }

        @Override
        public void onCalibrationNoneSpeakerNotificationFromDmDevice(final ArrayList<Channel> channelList) {
            // This and the following calibration callbacks only log what they receive.
            for (Channel ch : channelList) {
                LogUtil.d("None Speaker Channel>>" + ch.getChannelType());
            }
        }

        @Override
        public void onGetSpeakerSkipSettingResult(Channel[] channels) {

            for (Channel channel : channels) {
                LogUtil.d("Skipped Channel>>" + channel.getChannelType() + " : " + channel.isSkipMeasurement());
            }
        }

        @Override
        public void onCalibrationReverseSpeakerNotificationFromDmDevice(final ArrayList<Channel> channelList) {
            LogUtil.d("Reverse Speaker Notification list size::" + channelList.size());
        }

        @Override
        public void onCompleteCalibrationFromDmDevice(boolean result, DmError error) {
            LogUtil.d("Completing Calibration.....");
            if (!result) {
                LogUtil.d("Complete calibration failed.");
            }
            if (error != null) {
                LogUtil.e("Error in Complete calibration :" + error.getErrorCode());
            }
        }

        @Override
        public void onCancelCalibrationFromDmDevice(boolean result, DmError error) {
            LogUtil.d("Cancelling Calibration.....");
            if (!result) {
                LogUtil.d("Cancel calibration failed.");
            }
            if (error != null) {
                LogUtil.d("Error in Cancel calibration :" + error.getErrorCode());
            }
        }
    };


    /**
     * method to set up the action bar
     */
    void setActionBar() {
        // Sets up the custom title bar. Done finishes the screen, help opens the overlay, and the
        // edit button opens ShowIPAddressListActivity. The refresh button is only looked up here;
        // initDiscovery sets its listener.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarBlue)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        View actionBarLayout = layoutInflater.inflate(R.layout.titlebar_select_avr, null);

        mRefreshAVRButton = (TitleMenuImageButton) actionBarLayout.findViewById(R.id.refresh_avr_button);

        mDoneSelectButton = (TransparentButton) actionBarLayout.findViewById(R.id.done_button);
        mDoneSelectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mHelpButton = (TitleMenuImageButton) actionBarLayout.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        mActionBar.setCustomView(actionBarLayout);

        mEditButton = (TransparentButton) actionBarLayout.findViewById(R.id.edit_button);

        // Uses mEditButton, so it has to follow the lookup above.
        showEditButton();

        mEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ShowAVRsActivity.this, ShowIPAddressListActivity.class));
            }
        });


    }


    /**
     * method to show edit button
     */
    public void showEditButton() {
        // Visible and enabled only when at least one saved address exists. INVISIBLE keeps the
        // button's space in the title bar.
        if (MultEqApplication.getSearchByIpList(getApplicationContext()).size() > 0) {
            mEditButton.setEnabled(true);
            mEditButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setEnabled(false);
            mEditButton.setVisibility(View.INVISIBLE);
        }
    }

    private Animation mRefreshRotationAnimation;

    void startRefreshAnimation(boolean startAnimation) {
        // The rotation is loaded once and set to repeat without end, so it spins until a false
        // call clears it.
        if (mRefreshRotationAnimation == null) {
            mRefreshRotationAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate_anim);
            mRefreshRotationAnimation.setRepeatCount(Animation.INFINITE);
        }
        if (startAnimation == true) {
            mRefreshAVRButton.startAnimation(mRefreshRotationAnimation);
        } else {
            mRefreshAVRButton.clearAnimation();
        }
    }

    /**
     * Method to show progress dialog during file send
     */
    private void showSendProgress(boolean send, String message, int progress) {
        // The first call after the field is null creates the dialog with the given message but
        // progress 0, and shows it if the screen is visible. Later calls set the message and the
        // progress. For example, states at 0.2 and then 0.5 show 0 and then 50. Cancel clears the
        // flags and cancels the transfer. A false call dismisses the dialog and clears the field,
        // so the next send builds a fresh dialog.
        if (send) {
            LogUtil.d("showSendProgress>>" + progress);

            if (mSendProgressDialog == null) {

                mSendProgressDialog = new ProgressDialog(ShowAVRsActivity.this);
                mSendProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mSendProgressDialog.setMax(100);
                mSendProgressDialog.setProgress(0);
                mSendProgressDialog.setMessage(message);
                mSendProgressDialog.setProgressNumberFormat(null);
                mSendProgressDialog.setProgressPercentFormat(null);
                mSendProgressDialog.setCancelable(false);
                mSendProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearScreenWakeLockflags();
                        cancelTransferMultEqData();
                        dialogInterface.dismiss();
                    }
                });

                if (isActivityVisible) mSendProgressDialog.show();
            } else {
                mSendProgressDialog.setMessage(message);
                mSendProgressDialog.setProgress(progress);
            }
        } else {
            if (mSendProgressDialog != null) {
                mSendProgressDialog.dismiss();
                mSendProgressDialog = null;
            }
        }
    }

    private void cancelTransferMultEqData() {
        // Cancels through the tapped device and clears the send guard; used by the progress Cancel
        // button and by the completion OK.
        mSelectedDmDevice.cancelTransferMultEqData();
        isAVRConfirmedToSend = false;
        LogUtil.d("Cancelling Transfer....");
    }

    /**
     * Method to show file transfer complete message
     */
    private void showSendCompletedDialog(String message) {
        // Replaces the progress bar with a finished bar at 100 and an OK button. OK clears the
        // send guard through cancelTransferMultEqData and clears the screen flags.
        if (mSendProgressDialog != null) {
            mSendProgressDialog.dismiss();
            mSendProgressDialog = null;
        }
        LogUtil.d("showSendCompletedDialog");
        int progress = Math.round(100);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setProgress(progress);
        dialog.setMessage(message);
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);
        dialog.setButton(ProgressDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelTransferMultEqData();
                clearScreenWakeLockflags();
                dialogInterface.dismiss();
            }
        });

        if (isActivityVisible) {
            dialog.show();

            dialog.setProgress(progress);
        }
    }

    /**
     * Custom Dialog listener to show and hide the dialog
     */
    public void showAVRDialog(final boolean isShow, final String aMessage) {
        // isLoadingStatus is set at once on the calling thread, while the text and visibility
        // change on the UI thread. The text is always updated. The overlay is made visible only
        // while the activity is visible, and it is hidden unconditionally.
        isLoadingStatus = isShow;
        LogUtil.d("Loading status :showAVRDialog " + isLoadingStatus);
        runOnUiThread(new Runnable() {
            public void run() {
                TextView mMessageTextView = (TextView)
                        mAVRProgressbarView.findViewById(R.id.tv_avr_alert_text);
                mMessageTextView.setText(aMessage);
                try {
                    if (isShow) {
                        if (isActivityVisible) mAVRProgressbarView.setVisibility(View.VISIBLE);
                    } else {
                        mAVRProgressbarView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    mAVRProgressbarView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * method to detect activity called on stop
     */
    @Override
    public void onStop() {
        super.onStop();
        // Closes the please-wait, error and progress dialogs once the screen is no longer visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        if (mSendProgressDialog != null && mSendProgressDialog.isShowing()) {
            mSendProgressDialog.dismiss();
        }
        LogUtil.d("onStop called");
    }

    /**
     * method to show Help
     */
    void showHelp() {
        // Main help overlay. Labels for Done and refresh are placed from the buttons' window
        // positions, and they fade in at 1000 and 1500 ms, with the main description following at
        // 2000 ms. Any touch closes the overlay, and closing removes the pending posts.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = getLayoutInflater();
        View helpView = inflater.inflate(R.layout.show_avr_help_overlay_layout, null);
        mDoneDescLL = (LinearLayout) helpView.findViewById(R.id.done_button_help_desc_ll);
        mTextViewMainHelpDesc = (RegularTextView) helpView.findViewById(R.id.desc_tv);
        mRefreshDescLL = (LinearLayout) helpView.findViewById(R.id.refresh_desc_ll);
        final RelativeLayout.LayoutParams layoutParamsForDone = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsForDone.setMargins(0, 0, 0, 0);
        mDoneDescLL.setLayoutParams(layoutParamsForDone);
        int[] screenLocationDone = new int[2];
        mDoneSelectButton.getLocationInWindow(screenLocationDone);
        mDoneDescLL.setX(screenLocationDone[0] + (mDoneSelectButton.getWidth() / 2));
        mDoneDescLL.setY(screenLocationDone[1] + (mDoneSelectButton.getHeight() * 3 / 4));

        final RelativeLayout.LayoutParams refreshLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        refreshLayoutParams.setMargins(0, 0, 0, 0);
        mRefreshDescLL.setLayoutParams(refreshLayoutParams);
        int[] screenLocationSpeakers = new int[2];
        mRefreshAVRButton.getLocationInWindow(screenLocationSpeakers);
        // The refresh label is shifted left by help_arrow_container_width. Example: a button at x
        // 900 and 80 wide, with a 200-pixel container, gives 900 - 200 + 40 = 740.
        mRefreshDescLL.setX(screenLocationSpeakers[0] - getResources().getDimension(R.dimen.help_arrow_container_width) + (mRefreshAVRButton.getWidth() / 2));
        mRefreshDescLL.setY(screenLocationSpeakers[1] + (mRefreshAVRButton.getHeight() * 3 / 4));

        mDoneDescLL.setVisibility(View.INVISIBLE);
        mRefreshDescLL.setVisibility(View.INVISIBLE);
        mTextViewMainHelpDesc.setVisibility(View.INVISIBLE);

        dialog.setContentView(helpView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();

        final Animation fadeInDoneAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInDoneAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInDoneAnimation.setDuration(1000);

        final Animation fadeInSpeakersAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInSpeakersAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInSpeakersAnimation.setDuration(1000);

        final Animation fadeInLabelAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInLabelAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInLabelAnimation.setDuration(1000);

        final Handler handlerForDone = new Handler();
        final Runnable runnableForDone = new Runnable() {
            public void run() {
                mDoneDescLL.setVisibility(View.VISIBLE);
                mDoneDescLL.startAnimation(fadeInDoneAnimation);
            }
        };
        handlerForDone.postDelayed(runnableForDone, 1000);
        final Handler handlerForSpeakers = new Handler();
        final Runnable runnableForSpeakers = new Runnable() {
            public void run() {
                mRefreshDescLL.setVisibility(View.VISIBLE);
                mRefreshDescLL.startAnimation(fadeInSpeakersAnimation);
            }
        };
        handlerForSpeakers.postDelayed(runnableForSpeakers, 1500);

        final Handler handlerForLabel = new Handler();
        final Runnable runnableForLabel = new Runnable() {
            public void run() {
                mTextViewMainHelpDesc.setVisibility(View.VISIBLE);
                mTextViewMainHelpDesc.startAnimation(fadeInLabelAnimation);
            }
        };
        handlerForLabel.postDelayed(runnableForLabel, 2000);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LogUtil.d("Dialog dismissed");
                handlerForDone.removeCallbacks(runnableForDone);
                handlerForSpeakers.removeCallbacks(runnableForSpeakers);
                handlerForLabel.removeCallbacks(runnableForLabel);
            }
        });
        helpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });
    }


    /*
    * getFileSendStatusMessage method is to get File Send status Message
    * (cases are the ordinals of EnChannelType)
    * */
    private String getFileSendStatusMessage(EnChannelType channelType) {

        // Adding or reordering EnChannelType constants changes which text each case shows. Several
        // ordinals share one text, and the subwoofer cases fill one template with a position word
        // through String.format. Any unlisted ordinal returns an empty string, which leaves the
        // progress message with only the receiver name line.
        switch (channelType.ordinal()) {
            // Front
            case 0: {
                return getResources().getString(R.string.sending_front_left_channel_data);
            }
            case 1: {
                return getResources().getString(R.string.sending_center_channel_data);
            }
            case 2: {
                return getResources().getString(R.string.sending_front_right_channel_data);
            }
            case 15: {
                return getResources().getString(R.string.sending_front_wide_left);
            }
            case 3: {
                return getResources().getString(R.string.sending_front_wide_right);
            }

            //Surround
            case 14:
            case 13: {
                return getResources().getString(R.string.sending_surround_left_channel_data);
            }
            case 4:
            case 5: {
                return getResources().getString(R.string.sending_surround_right_channel_data);
            }
            case 8: {
                return getResources().getString(R.string.sending_surround_back_right_channel_data);
            }
            case 10: {
                return getResources().getString(R.string.sending_surround_back_left_channel_data);
            }
            case 9: {
                return getResources().getString(R.string.checking_surround_back_center);
            }

            //Subwoofer
            case 42: {
                return getResources().getString(R.string.sending_subwoofer_data);
            }
            case 55: {
                return getResources().getString(R.string.sending_Subwoofer_1_data);
            }
            case 56: {
                return getResources().getString(R.string.sending_Subwoofer_2_data);
            }
            case 57: {
                return getResources().getString(R.string.sending_Subwoofer_3_data);
            }
            case 58: {
                return getResources().getString(R.string.sending_Subwoofer_4_data);
            }
            case 43: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_left));
            }
            case 45: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_right));
            }
            case 47: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_front));
            }
            case 49: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_rear));
            }
            case 44:
            case 59:
            case 60: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_fl));
            }
            case 46:
            case 62:
            case 61: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_fr));
            }
            case 63: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_rear));
            }
            case 64: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_rl));
            }
            case 65: {
                return String.format(getResources().getString(R.string.sending_subwoofer_dr_data), getResources().getString(R.string.subwoofer_rr));
            }

            //Heights
            case 27: {
                return getResources().getString(R.string.sending_surround_height_left_channel_data);
            }
            case 22: {
                return getResources().getString(R.string.sending_surround_height_right_channel_data);
            }
            case 33: {
                return getResources().getString(R.string.sending_front_height_left_channel_data);
            }
            case 16: {
                return getResources().getString(R.string.sending_front_height_right_channel_data);
            }
            case 26: {
                return getResources().getString(R.string.sending_rear_height_left_channel_data);
            }
            case 23: {
                return getResources().getString(R.string.sending_rear_height_right_channel_data);
            }
            case 34: {
                return getResources().getString(R.string.sending_centre_height);
            }

            //Dolby
            case 29: {
                return getResources().getString(R.string.sending_surround_dolby_left_channel_data);
            }
            case 20: {
                return getResources().getString(R.string.sending_surround_dolby_right_channel_data);
            }
            case 25: {
                return getResources().getString(R.string.sending_back_dolby_left_channel_data);
            }
            case 24: {
                return getResources().getString(R.string.sending_back_dolby_right_channel_data);
            }
            case 32: {
                return getResources().getString(R.string.sending_front_dolby_left_channel_data);
            }
            case 17: {
                return getResources().getString(R.string.sending_front_dolby_right_channel_data);
            }

            //Top
            case 35: {
                return getResources().getString(R.string.sending_top_surround_channel_data);
            }
            case 28: {
                return getResources().getString(R.string.sending_top_rear_left_channel_data);
            }
            case 21: {
                return getResources().getString(R.string.sending_top_rear_right_channel_data);
            }
            case 30: {
                return getResources().getString(R.string.sending_top_middle_left_channel_data);
            }
            case 19: {
                return getResources().getString(R.string.sending_top_middle_right_channel_data);
            }
            case 31: {
                return getResources().getString(R.string.sending_top_front_left_channel_data);
            }
            case 18: {
                return getResources().getString(R.string.sending_top_front_right_channel_data);
            }
            default: {
                return "";
            }
        }
    }

    /*
     * setSubnetMask method is to set the Subnet mask in Edit Text
     * */

    private void setSubnetMask() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int serverAddressPort = dhcp.netmask;

        if (serverAddressPort == 0) {
            int prefixLength = getNetMaskLen();
            serverAddressPort = getSubnetMask(prefixLength);
        }

        // Each address octet is ANDed with the matching mask octet, so a byte only partly covered
        // by the mask keeps just its masked bits.
        int mask = (serverAddressPort & 0x000000FF);
        int ip = dhcp.ipAddress;
        ip = ip & 0x000000FF;
        ip = ip & mask;

        mask = (serverAddressPort >> 8 & 0x000000FF);
        int ip8 = dhcp.ipAddress;
        ip8 = ip8 >> 8 & 0x000000FF;
        ip8 = ip8 & mask;

        mask = (serverAddressPort >> 16 & 0x000000FF);
        int ip16 = dhcp.ipAddress;
        ip16 = ip16 >> 16 & 0x000000FF;
        ip16 = ip16 & mask;

        String subNet = "";
        // bitCount gives the number of mask bits. Below 8 gives no prefix, 8 to 15 gives one
        // octet, 16 to 23 gives two, and 24 or more gives three; the fourth octet is never filled
        // in.
        int netmaskLength = Integer.bitCount(serverAddressPort);

        if (netmaskLength < 8) {
            subNet = "";
        } else if (netmaskLength < 16) {
            subNet = ip + ".";
        } else if (netmaskLength < 24) {
            subNet = ip + "." + ip8 + ".";
        } else {
            subNet = ip + "." + ip8 + "." + ip16 + ".";
        }

        mEditTextIpAddress.setText(subNet);
        // The cursor goes after the prefix, so the user types the rest of the address.
        mEditTextIpAddress.setSelection(subNet.length());
    }

    /*
     * getNetMaskLen method is to get the NetMask length from real address
     * */
    public int getNetMaskLen() {
        // Walks every interface's addresses. For each non-loopback address with a dot and no
        // colon, it reads the prefix length of the interface address at index i, where i counts
        // the non-loopback addresses seen so far on that interface. The last match wins. An index
        // past the end returns 0, a SocketException returns whatever was found before it, and no
        // match returns 0, which leaves the field empty.
        int subnet = 0;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> inetAddress = networkInterface.getInetAddresses();
                for (int i = 0; inetAddress.hasMoreElements(); ) {
                    InetAddress address = inetAddress.nextElement();
                    if (!address.isLoopbackAddress()) {
                        if (address.getHostAddress().contains(".") && !address.getHostAddress().contains(":")) {
                            NetworkInterface current = NetworkInterface.getByInetAddress(address);
                            InterfaceAddress realAddress = current.getInterfaceAddresses().get(i);
                            LogUtil.d("realAddress : " + realAddress + ", " + current.getInterfaceAddresses().size() + ", " + networkInterface.getDisplayName());
                            subnet = realAddress.getNetworkPrefixLength();
                            LogUtil.d("subnetMask Length: " + subnet);
                        }
                        i++;
                    }
                }
            }

        } catch (SocketException e) {
            LogUtil.d("GlobalStatic" + e.getLocalizedMessage());
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
        return subnet;
    }


    /**
     * Keeps only whole bytes of the prefix, each as 255 placed in its byte position with the first
     * octet lowest. Example: prefix 20 gives i = 2 and 255 + 255 * 256 = 65535, a 16-bit mask; the
     * four remaining bits are dropped.
     */
    private int getSubnetMask(int prefixLength) {
        int serverAddressPort = 0;
        int i = prefixLength / 8;
        for (int index = 0; index < i; index++) {
            serverAddressPort += 255 * (int) Math.pow(256, index);
        }
        return serverAddressPort;
    }

    /**
     * Listener for HTTP Device Search Update.
     */

    @Override
    public void httpDeviceUpdateNotification(final List<DmDevice> arg0) {
        // Handles results from the library's HTTP side, which carries both connect-by-IP and
        // Bonjour hand-offs. A non-empty list clears the timeout marks, closes the search dialog
        // on a match, and merges a copy of the list on the UI thread. An empty list reports the
        // address error only while isAVRConnectByIPTimeout is set.
        LogUtil.d("Device Update +httpDeviceUpdateNotification");

        if (arg0 != null && arg0.size() != 0) {
            // typedIP is -1 when no search by address is pending, 0 when one is pending but no
            // reported device has that address, and 1 when one does. In case 0 the address error
            // is shown and the search ends without merging.
            int typedIP = -1;

            if (!isSearchByIPActive.equals("")) {
                typedIP = 0;
            }

            for (DmDevice dm : new ArrayList<>(arg0)) {
                if (dm != null && dm.getIpAddress().equals(isSearchByIPActive)) {
                    typedIP = 1;
                    break;
                }
            }

            if (typedIP == 0) {
                showAVRDialog(false, "");
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mAVRDialogueProgressbarView != null) {
                            mAVRDialogueProgressbarView.setVisibility(View.INVISIBLE);
                            isSearchByIPActive = "";
                            mUserMessageTextView.setVisibility(View.VISIBLE);
                            mEditTextIpAddress.setEnabled(true);
                        }
                        LogUtil.d("Device Update  33 +httpDeviceUpdateNotification");
                        showIPAddressErrorDialog();
                    }
                });
                // Cleared on this thread as well as in the posted runnable, so updates arriving
                // before that runnable runs are not matched against the same address.
                isSearchByIPActive = "";
                isAVRConnectByIPTimeout = false;

                return;
            }

            isAVRConnectByIPTimeout = false;
            isAVRDiscoveryTimeout = false;
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (typedIP == 1) {
                //Close the edit box
                removeIpAddressLayout(arg0);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    showAVRDialog(false, "");
                }
            });
            if (mArrayListAVR == null) {
                mArrayListAVR = new ArrayList<DmDevice>();
            }
            final List<DmDevice> devices = new ArrayList<>(arg0);
            runOnUiThread(new Runnable() {
                public void run() {
                    addDeviceIfNotExist(devices, false);
                    // The edit button is refreshed because a search by address may have just saved
                    // a new entry.
                    showEditButton();
                    loadAVRs();
                    startRefreshAnimation(false);
                }
            });
        } else {
            LogUtil.d("Device Update!!! httpDeviceUpdateNotification" + arg0.size() + isAVRConnectByIPTimeout);
            if (mArrayListAVR == null) {
                mArrayListAVR = new ArrayList<DmDevice>();
            }
            // With the mark set, an empty update also re-enables input and sends a no-device
            // analytics event along with the address error.
            if (isAVRConnectByIPTimeout) {
                showAVRDialog(false, "");
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mAVRDialogueProgressbarView != null) {
                            mAVRDialogueProgressbarView.setVisibility(View.INVISIBLE);
                            isSearchByIPActive = "";
                            mUserMessageTextView.setVisibility(View.VISIBLE);
                            mEditTextIpAddress.setEnabled(true);
                        }
                        LogUtil.d("Device Update  33 +httpDeviceUpdateNotification");
                        showIPAddressErrorDialog();
                        mFirebaseUtility.updateEventToFirebaseTrackerAVRDiscovery(PARAM_NO_DEVICE, PARAM_NO_DEVICE);
                    }
                });
            }
        }
    }

    /**
     * Dismisses the search dialog when any reported device's address equals the text last searched
     * for, ignoring case. The dialog's dismiss listener then clears the pending address.
     */
    private void removeIpAddressLayout(List<DmDevice> arg0) {
        for (DmDevice item : arg0) {
            if (item.getIpAddress().toString().equalsIgnoreCase(mIPaddressText)) {
                if (mDialogIpAddressScreen != null && mDialogIpAddressScreen.isShowing()) {
                    mDialogIpAddressScreen.dismiss();
                }
            }
        }
    }


}
