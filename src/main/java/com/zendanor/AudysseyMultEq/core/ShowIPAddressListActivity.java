/*
 * Shows the stored list of devices added by IP address and lets the user delete the checked ones.
 * onCreate builds the custom title bar first, then copies the stored list from MultEqApplication
 * into a local list. It shows the delete button only when an entry is checked, and binds the
 * adapter only when there is at least one entry. The adapter gets this activity as its
 * iDeleteEnableCallback. Delete asks for confirmation, then removes the adapter's selected entries
 * from the stored list and either refreshes the list or closes the screen when no entries remain.
 */
package com.zendanor.AudysseyMultEq.core;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.IPAddressListAdapter;
import com.zendanor.AudysseyMultEq.interfaces.iDeleteEnableCallback;
import com.zendanor.AudysseyMultEq.model.DeviceDetails;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;

import java.util.ArrayList;
import java.util.List;

public class ShowIPAddressListActivity extends AppCompatActivity implements iDeleteEnableCallback {
    private ListView lvIpaddress;
    /**
     * Local copy of the stored list that the adapter is built on.
     */
    private ArrayList<DeviceDetails> mDeviceDetailsList;
    private IPAddressListAdapter ipAddressListAdapter;
    private ActionBar mActionBar;
    private TransparentButton mDoneSelectButton;
    private TitleMenuImageButton mRefreshAVRButton;
    private TitleMenuImageButton mDeleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_ipaddress_list);
        setActionBar();
        init();
    }


    public void init(){
        lvIpaddress=(ListView)this.findViewById(R.id.lv_ipaddress);
        mDeviceDetailsList=new ArrayList<>();
        populateList();
    }

    public void populateList(){
        for (DeviceDetails des : MultEqApplication.getSearchByIpList(getApplicationContext())) {
            mDeviceDetailsList.add(des);
        }
        // Needs mDeleteButton, which setActionBar assigns, so init has to run after setActionBar.
        enableDeleteButton(mDeviceDetailsList);
        // With an empty list no adapter is set, and the delete button stays hidden.
        if(mDeviceDetailsList.size()>0) {
            ipAddressListAdapter=new IPAddressListAdapter(this,mDeviceDetailsList,this);
            lvIpaddress.setAdapter(ipAddressListAdapter);
            ipAddressListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on populateList having created the adapter, which the delete button can only reach
     * when an entry is checked.
     */
    public void removeIpAddress(){
        for (DeviceDetails details : ipAddressListAdapter.getSelectedIpaddressList()) {
            MultEqApplication.removeSearchByIpList(getApplicationContext(), details);
        }
        // Reads the stored list again after the removals; when it is empty the screen closes, and
        // otherwise the adapter gets the new list.
        if(MultEqApplication.getSearchByIpList(getApplicationContext()).size()>0) {
            ipAddressListAdapter.updateList(MultEqApplication.getSearchByIpList(getApplicationContext()));
        }else{
            finish();
        }
    }

    void setActionBar() {
        LayoutInflater inflater=LayoutInflater.from(ShowIPAddressListActivity.this);
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorTitleBarBlue)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Inflated with no parent and then installed as the action bar's custom view, which
        // replaces the default title.
        View view=inflater.inflate(R.layout.titlebar_edit_ipaddress,null);
        mDoneSelectButton=view.findViewById(R.id.done_button);
        mDoneSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mDeleteButton=(TitleMenuImageButton)view.findViewById(R.id.btn_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDeleteDialog();
            }
        });
        mActionBar.setCustomView(view);
    }
    private void showConfirmDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowIPAddressListActivity.this);
        // The dialog is not cancelable, so the back key and outside touches do not close it;
        // Cancel just closes it, and OK removes the selected entries.
        builder.setTitle(getResources().getString(R.string
                .dialog_title_delete))
                .setMessage(getResources().getString(R.string.ipaddress_delete_message))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.dialog_button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeIpAddress();
                            }
                        });
        builder.show();
    }

    /**
     * Hides the button first and shows it again on the first checked entry, so an empty list or a
     * list with nothing checked leaves it hidden.
     */
    @Override
    public void enableDeleteButton(List<DeviceDetails> deviceDetailsList) {
        mDeleteButton.setVisibility(View.INVISIBLE);
        for (DeviceDetails details : deviceDetailsList) {
                if (details.isChecked()) {
                    mDeleteButton.setVisibility(View.VISIBLE);
                    break;
                }
        }
    }
}
