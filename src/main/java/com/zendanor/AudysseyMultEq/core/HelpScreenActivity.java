/*
 * Builds a full-screen help screen whose root view is kept clear of the system bars and display
 * cutout, then sets up the custom title bar and the topic list. A topic tap stores its position in
 * the adapter's shared static selection, redraws the list so the highlight moves, and swaps a new
 * detail fragment for that position into the container. Because the selection is static, it
 * outlives the activity and is reset only when the screen starts without saved state.
 */
package com.zendanor.AudysseyMultEq.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.HelpTopicListAdapter;
import com.zendanor.AudysseyMultEq.fragments.HelpDetailFragment;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;

/**
 * Help: a list of topics; tapping one shows its page (HelpDetailFragment) in the fragment
 * container. Done closes the screen.
 */
public class HelpScreenActivity extends AppCompatActivity {

	private ActionBar			mActionBar			= null;
	private TransparentButton	mDoneButton			= null;
	private ListView			mHelpListView		= null;
	/**
	 * Kept so the click handler can ask the list to redraw after the selection changes.
	 */
	private HelpTopicListAdapter mHelpTopicListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_help_screen);
		// Copies the bar and cutout insets into the root's margins, so no content is drawn under
		// them. Returning CONSUMED stops child views from receiving the same insets again.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.help_rl), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.topMargin = insets.top;
			mlp.leftMargin = insets.left;
			mlp.rightMargin = insets.right;
			mlp.bottomMargin = insets.bottom;
			v.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		});
		// The highlighted topic is static in the adapter; a fresh screen starts with none.
		if (savedInstanceState == null) {
			// -1 can never equal a row position, so no row starts highlighted.
			HelpTopicListAdapter.selectedPosition = -1;
		}
		setActionBar();
		init();
	}

	/**
	 * Replaces the action bar title with the help title bar; Done closes this screen.
	 */
	void setActionBar() {

		LayoutInflater inflator = LayoutInflater.from(this);

		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		View customHelpView = inflator.inflate(R.layout.titlebar_help_screen, null);

		mDoneButton = (TransparentButton) customHelpView.findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setCustomView(customHelpView);
	}

	void init() {
		mHelpListView = (ListView) findViewById(R.id.help_list_view);
		mHelpTopicListAdapter = new HelpTopicListAdapter(this, getResources().getStringArray(R.array.help_list_items));
		mHelpListView.setAdapter(mHelpTopicListAdapter);
		mHelpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before notifyDataSetChanged, so the redraw reads the new position.
				HelpTopicListAdapter.selectedPosition = position;
				mHelpTopicListAdapter.notifyDataSetChanged();
				showHelpDetail(position);
			}
		});
	}

	/**
	 * HelpDetailFragment is a platform Fragment, so the platform FragmentManager is used.
	 */
	void showHelpDetail(int position) {
		HelpDetailFragment fragment = new HelpDetailFragment();
		Bundle bundle = new Bundle();
		// The position indexes the same help_list_items array the adapter was built from, so
		// tapping the third row passes 2.
		bundle.putInt("choice", position);
		fragment.setArguments(bundle);
		// replace drops any earlier page in fragment_rl, so only one topic shows. Nothing is added
		// to the back stack, so Back leaves the screen rather than stepping through earlier
		// topics.
		getFragmentManager().beginTransaction().replace(R.id.fragment_rl, fragment).commit();
	}
}
