/*
 * Static helpers shared across the app, grouped by task: screen measurement and unit conversion;
 * upkeep of the list of curve-file names, which MultEqApplication stores as one colon-joined
 * string; sharing a file through a chooser dialog; and lookups that turn an EnChannelType into a
 * label, drawable name, screen position or partner channel. The class also holds fixed sets of
 * receiver model-name strings, chart helpers for the curve graph, and an ordering pass over
 * Channel arrays. Several methods read shared static state in MultEqApplication: mContext,
 * selectedMultEqData and mADYInternalDirPath. rename/deleteExitingFileMapping depend on
 * findFilePathLocation, and the plot and rolloff readers open their files through getJsonReader.
 * The three speaker lookups that take an SWSetup apply the same SWMix3 remap before their switch,
 * so their results stay in step.
 */
package com.zendanor.AudysseyMultEq.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.model.DisplaySize;
import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.CGSize;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.DmDevice;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnCurveEditorErrorCode;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.MultEqData;
import com.zendanor.dmaudysseylibrary.SWSetup;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every helper called from outside is static, and the class keeps no fields besides a constant.
 * The only instance members are the two package-private grid methods near the end, and each of
 * them returns 0.
 */
public class Utility {

	private static final boolean isStatusBarEnabled = false;

	/**
	 * Chooses which variant the image and dimension lookups return. Each lookup tests only for ==
	 * LARGE, so SMALL and null both give the small variant.
	 */
	public enum SPEAKER_SIZE {
		SMALL,
		LARGE
	}

	/**
	 * The SCREENLAYOUT_SIZE_MASK bits are mapped to this app's own codes. The codes do not grow
	 * with screen size: large gives 1, small 2, normal 3, xlarge 4, and undefined or any other
	 * value gives 0. Callers must compare against these numbers, not against the platform
	 * constants.
	 */
	public static int getScreenType(Context context) {
		// Determine screen size
		int screenType = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		// The masked value is one of the platform SCREENLAYOUT_SIZE_* constants. The default
		// branch also catches SCREENLAYOUT_SIZE_UNDEFINED.
		switch (screenType) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return 1;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				return 3;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return 2;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return 4;
			default:
				return 0;
		}
	}

	/**
	 * Multiplies by the density ratio densityDpi / DENSITY_DEFAULT, where DENSITY_DEFAULT is the
	 * 160 dpi baseline. For example, on a 320 dpi screen the ratio is 2.0, so 10 dp becomes 20 px.
	 * At 160 dpi the input comes back unchanged.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// The float cast makes this floating-point division. Without it, 240 / 160 would truncate
		// to 1 instead of giving 1.5.
		float dpiRatio = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		float pixels = dp * dpiRatio;
		return pixels;

	}

	/**
	 * Inverse of convertDpToPixel, using the same ratio. For example, 30 px on a 480 dpi screen
	 * (ratio 3.0) gives 10 dp. Converting a value one way and then back returns it, up to float
	 * rounding.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// Float division for the same reason as in convertDpToPixel. An integer ratio would
		// collapse densities such as 1.5 or 2.75.
		float dpiRatio = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		float dp = px / dpiRatio;
		return dp;
	}

	/**
	 * Fills a new DisplaySize from the default display's metrics, in pixels.
	 * getPlotPointsFromMultEqData uses this as the chart size on small layouts.
	 */
	public static DisplaySize getDisplaySize(Context context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager winmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// getMetrics writes into the DisplayMetrics created just above; the width and height are
		// read from it afterwards.
		winmanager.getDefaultDisplay().getMetrics(displaymetrics);

		DisplaySize displaySize = new DisplaySize();
		displaySize.setDisplayHeight(displaymetrics.heightPixels);
		displaySize.setDisplayWidth(displaymetrics.widthPixels);
		return displaySize;
	}

	/**
	 * Scans the stored curve-file names, ignoring case, and returns the index of the match, or -1
	 * when there is no match or no list at all. The loop never breaks, so if the list holds
	 * duplicates the last one wins. For example, with ["a.ady", "B.ady", "b.ady"] and target
	 * "b.ady", the result is 2. rename and delete rely on this index.
	 */
	public static int findFilePathLocation(Context context, String targetFileName) {
		int location = -1;
		// The list is fetched fresh from MultEqApplication on every call; this method keeps no
		// copy between calls.
		String[] filePaths = MultEqApplication.getCurveFilePath(context);
		if (filePaths != null) {
			// Every entry is visited even after a hit. This is what makes the last of several
			// case-insensitive matches the one reported.
			for (int i = 0; i < filePaths.length; i++) {
				if (filePaths[i].equalsIgnoreCase(targetFileName))
					location = i;
			}
		}
		LogUtil.d("Location found :" + location);
		return location;
	}

	/**
	 * Replaces one entry of the stored name list and writes the whole list back. Nothing is
	 * written when the old name is not found. The index comes from findFilePathLocation's own read
	 * of the list and is applied to a second read here, so both reads must return the same order.
	 */
	public static void renameExitingFileMapping(Context context, String oldFileName, String newFileName) {
		int renamedFileLocation = findFilePathLocation(context, oldFileName);
		// A second read of the same stored list. The index found above refers to this array as
		// long as the stored value did not change in between.
		String[] string = MultEqApplication.getCurveFilePath(context);
		String FilePaths = "";
		// -1 is the "not found" value from findFilePathLocation. Skipping the update in that case
		// keeps the stored list unchanged.
		if (renamedFileLocation != -1) {
			string[renamedFileLocation] = newFileName;
			for (int i = 0; i < string.length; i++) {
				// Each entry is followed by ':', so the rebuilt string always ends with a
				// separator. For example, ["x", "y"] becomes "x:y:". This matches the form
				// addtoExistingFileMapping appends to.
				FilePaths = FilePaths + string[i].concat(":");
				LogUtil.d("The file name is" + FilePaths);
			}
			// Persists the rebuilt string. Only this call changes the stored list; the array
			// edited above is a local result.
			MultEqApplication.setCurveFilePath(context, FilePaths);
		}
	}

	/**
	 * Removes one entry from the stored name list, matched ignoring case, and writes the rest back
	 * in the same colon-terminated form. For example, removing "B" from ["a", "b", "c"] stores
	 * "a:c:". Removing the only entry stores an empty string. When the name is absent, nothing is
	 * written.
	 */
	public static void deleteExitingFileMapping(Context context, String deletedFile) {
		int renamedFileLocation = findFilePathLocation(context, deletedFile);
		String[] string = MultEqApplication.getCurveFilePath(context);
		String FilePaths = "";
		if (renamedFileLocation != -1) {
			// Arrays.asList returns a fixed-size view whose remove throws
			// UnsupportedOperationException. Copying it into an ArrayList makes removal possible.
			ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(string));
			// renamedFileLocation is an int, so this calls remove(int index) and not
			// remove(Object). The entry at that position is dropped, whatever its text.
			arrayList.remove(renamedFileLocation);
			for (int i = 0; i < arrayList.size(); i++) {
				// The same separator rule as in renameExitingFileMapping: every remaining name
				// gets a trailing ':'.
				FilePaths = FilePaths + arrayList.get(i).concat(":");
				LogUtil.d("The file name is" + FilePaths);
			}
			MultEqApplication.setCurveFilePath(context, FilePaths);
		}
	}

	/**
	 * Appends a name plus ':' to the raw stored string, without checking for duplicates. This
	 * keeps names apart only when the stored string already ends with ':' or is empty. For
	 * example, "a:" becomes "a:b:". If the same name is added twice, findFilePathLocation later
	 * reports the second copy.
	 */
	public static void addtoExistingFileMapping(Context context, String newFileName) {
		String FilePaths = MultEqApplication.getCurveFilePathAsString(context);
		LogUtil.d("check Appending ...." + FilePaths + newFileName + ":");
		// The logged value and the stored value are built the same way, so the log shows exactly
		// what was saved.
		MultEqApplication.setCurveFilePath(context, FilePaths + newFileName + ":");
	}


	/**
	 * Returns false when the package is not installed, because getApplicationInfo throws
	 * NameNotFoundException. Otherwise it returns the ApplicationInfo.enabled flag, so an
	 * installed app that has been disabled also gives false. Flags value 0 asks for no extra
	 * metadata.
	 */
	public static boolean isAppEnabled(Context context, String packageName) {
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The stack trace is printed, and the method then reports the package as unavailable
			// rather than letting the exception reach the caller.
			e.printStackTrace();
			return false; // App doesn't exist
		}
		return info.enabled;
	}

	/**
	 * Opens the system settings screen for one package. The "package:" scheme on the data URI is
	 * what selects the app. uploadFileToGoogleDrive calls this so the user can re-enable a
	 * disabled app.
	 */
	public static void launchAppDetailsPage(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}

	/**
	 * Builds one ACTION_SEND intent for the file and lists every activity that can take it in an
	 * AlertDialog. Tapping a row aims the intent at that app and starts it. Nothing is shown when
	 * fileToBeSent is null or does not exist. The dialog rows and the activities list must stay in
	 * the same order, because the tapped position indexes straight into activities.
	 */
	public static void popAppListToShare(final Context aContext, final Activity activity, File fileToBeSent) {
		Uri uri = null;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		if (fileToBeSent != null) {
			try {
				if (Build.VERSION.SDK_INT < 24) {
					uri = Uri.parse("file://" + fileToBeSent.getPath());
				} else {
					// The authority string must match a provider declared in the app manifest for
					// getUriForFile to succeed. The application context is taken from the static
					// MultEqApplication.mContext rather than from aContext.
					uri = FileProvider.getUriForFile(MultEqApplication.mContext.getApplicationContext(), "com.zendanor.AudysseyMultEq.fileProvider", fileToBeSent);
				}
			} catch (IllegalArgumentException e) {
				// getUriForFile throws IllegalArgumentException when the file lies outside the
				// provider's configured paths. In that case a plain URI of the raw path is used
				// instead.
				uri = Uri.parse(fileToBeSent.getPath());
			}
		}
		// The existence check comes after the URI is built, so a missing file still gets a URI
		// object but never reaches any intent or dialog.
		if (fileToBeSent != null && fileToBeSent.exists()) {
			// The MIME type decides which activities queryIntentActivities returns below, so
			// changing it changes the list offered to the user.
			sharingIntent.setType("application/txt");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// The subject and body text come from string resources with the file name quoted in
			// single quotes. A later branch may overwrite the subject for one target.
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, aContext.getResources().getString(R.string.send_copy_email_subject) + " '"
					+ fileToBeSent.getName() + "'");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, aContext.getResources().getString(R.string.send_copy_email_text_part1) + " '"
					+ fileToBeSent.getName() + "' " + aContext.getResources().getString(R.string.send_copy_email_text_part2));
			// NEW_TASK lets aContext start the activity even when it is not an Activity context.
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Flags 0 returns every matching activity. Their order sets the row order of the
			// dialog, and the click handler relies on that order.
			final List<ResolveInfo> activities = aContext.getPackageManager()
					.queryIntentActivities(sharingIntent, 0);
			final ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
			// One ShareItem per ResolveInfo, added in the same order, so shareItems.get(i) and
			// activities.get(i) describe the same target.
			for (ResolveInfo resolveInfo : activities) {
				ShareItem shareItem = new ShareItem(resolveInfo.loadLabel(aContext.getPackageManager()).toString(),
						resolveInfo.activityInfo.packageName);
				shareItems.add(shareItem);
			}

			// The cast assumes the Activity's Application is a MultEqApplication; any other
			// Application class throws ClassCastException here. The tracker object is created
			// before the dialog and is used only after a tap.
			FirebaseUtility firebaseUtility = new FirebaseUtility(((MultEqApplication) (activity.getApplication())).getDefaultTracker());
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Complete Action using...");
			// setAdapter both supplies the rows and wires the click handler. Picking a row also
			// dismisses the dialog.
			builder.setAdapter(new SharedItemAdapter(aContext, activity, shareItems), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// i is the tapped row's position, valid for activities because the adapter was
					// built from it in order.
					ResolveInfo info = activities.get(i);
					LogUtil.d("Activity Name : " + info.activityInfo.name);
					firebaseUtility.updateEventToFirebaseTrackerSaveorShareDocumentSendaCopy(info.activityInfo.name);
					// Setting the package restricts the shared intent to the chosen app, so the
					// system does not show its own chooser again.
					sharingIntent.setPackage(info.activityInfo.packageName);
					// For an activity whose class name starts with this prefix, the subject is
					// replaced by the bare file name, with no surrounding text.
					if (info.activityInfo.name.startsWith("com.google.android.apps.docs")) {
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, fileToBeSent.getName());
					}
					// ActivityNotFoundException and SecurityException are both caught and dropped,
					// so a failed launch gives no message; the dialog has already closed.
					try {
						aContext.startActivity(sharingIntent);
					} catch (ActivityNotFoundException | SecurityException exception) {
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public static void uploadFileToGoogleDrive(Activity mContext, File fileToBeSent) {
		// First check if the Google Drive app is enabled or not. if not popup a toast message.
		if (isAppEnabled(mContext, mContext.getString(R.string.google_drive_package_name))) {
			Uri fileToUploadUri = Uri.parse("file://" + fileToBeSent.getPath());
			Intent intent = ShareCompat.IntentBuilder.from(mContext).setType("application/txt").setStream(fileToUploadUri).getIntent();
			// Set the package here itself.
			Intent send = intent.setPackage(mContext.getString(R.string.google_drive_package_name));
			send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(send);
		} else {
			// The toast and the settings page together send the user straight to where the app can
			// be enabled.
			Toast.makeText(mContext, mContext.getString(R.string.warning_enable_google_drive_app), Toast.LENGTH_SHORT).show();
			launchAppDetailsPage(mContext, mContext.getString(R.string.google_drive_package_name));
		}
	}

	/**
	 * Null-safe: null gives false. True for exactly the 22 constants listed, all SW-prefixed
	 * subwoofer types. Every other type falls to default and gives false.
	 */
	public static boolean isSubwoofer(EnChannelType channelType) {

		// The explicit guard is needed because a switch on a null enum throws
		// NullPointerException. The other is* checks below have no such guard.
		if (channelType == null) {
			return false;
		}

		boolean isSubwoofer;

		switch (channelType) {
			case EnChannelType_SWLFE:
			case EnChannelType_SWMix1:
			case EnChannelType_SWMix2:
			case EnChannelType_SWMix3:
			case EnChannelType_SWMix4:
			case EnChannelType_SWLFE2sp:
			case EnChannelType_SWLFE3sp:
			case EnChannelType_SWFront3sp:
			case EnChannelType_SWFront2sp:
			case EnChannelType_SWLeft2sp:
			case EnChannelType_SWRight2sp:
			case EnChannelType_SWMiddle2sp:
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWRear3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontLeft4sp:
			case EnChannelType_SWFrontRight4sp:
			case EnChannelType_SWBackLeft4sp:
			case EnChannelType_SWBackRight4sp:
				isSubwoofer = true;
				break;

			default:
				isSubwoofer = false;
		}
		return isSubwoofer;
	}

	/**
	 * True only for SBackLeft, SBackCenter and SBackRight. channelType must be non-null: with no
	 * guard, the switch throws NullPointerException on null.
	 */
	public static boolean isSurroundBackSpeaker(EnChannelType channelType) {
		boolean isBackSpeaker = false;
		// The variable starts as false and the default branch also sets it to false, so only the
		// three listed types return true.
		switch (channelType) {
			case EnChannelType_SBackLeft:
			case EnChannelType_SBackCenter:
			case EnChannelType_SBackRight:
				isBackSpeaker = true;
				break;
			default:
				isBackSpeaker = false;
		}
		return isBackSpeaker;
	}

	/**
	 * Only surround-back and surround types are ever checked; any other type returns false without
	 * touching dmDevice. For a qualifying type, dmDevice must be non-null. The answer comes from
	 * the first measurement channel of that type: Wireless or WirelessStereo gives true, and a
	 * null or any other connection gives false. No matching channel also gives false.
	 */
	public static boolean isWirelessSpeaker(EnChannelType channelType, DmDevice dmDevice) {
		boolean isWireless = false;
		// isSurroundSpeaker also accepts EnChannelType_SurrDolbyLeft and
		// EnChannelType_SurrDolbyRight, so those two types are checked for a wireless connection
		// as well.
		if (isSurroundBackSpeaker(channelType) || isSurroundSpeaker(channelType)) {
			Channel[] channels = dmDevice.getMeasurementChannels();
			// The channel array comes from getMeasurementChannels and is searched in order; the
			// loop stops at the first channel whose type equals the requested one.
			for (Channel channel : channels) {
				if (channel.getChannelType().equals(channelType)) {
					EnSpeakerConnect enSpeakerConnect = channel.getSpeakerConfig();
					// A null speaker config leaves isWireless false and still ends the search,
					// because the break below runs either way.
					if (enSpeakerConnect != null) {
						switch (enSpeakerConnect) {
							case EnSpeakerConnect_Wireless:
							case EnSpeakerConnect_WirelessStereo:
								isWireless = true;
								break;
							default:
								isWireless = false;
								break;
						}
					}
					// Only the first channel of the requested type is checked
					break;
				}
			}
		}
		return isWireless;
	}

	/**
	 * True for the ten listed surround types: plain, A, B, C and the SurrDolby pair, each left and
	 * right. Despite the local variable's name, this is only a membership test. A null argument
	 * throws NullPointerException.
	 */
	public static boolean isSurroundSpeaker(EnChannelType channelType) {
		boolean isWireless = false;
		switch (channelType) {
			case EnChannelType_SurrLeft:
			case EnChannelType_SurrRight:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrDolbyLeft:
			case EnChannelType_SurrDolbyRight:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightC:
			case EnChannelType_SurrLeftA:
			case EnChannelType_SurrRightA:
				isWireless = true;
				break;
			default:
				isWireless = false;
		}
		return isWireless;
	}

	/**
	 * True for the eight listed constants whose names contain Dolby: the surround, front and
	 * surround-back variants. The SurrDolby pair also passes isSurroundSpeaker. A null argument
	 * throws NullPointerException.
	 */
	public static boolean isDolbySpeaker(EnChannelType channelType) {
		boolean isDolby = false;
		switch (channelType) {
			case EnChannelType_SurrDolbyLeft:
			case EnChannelType_SurrDolbyRight:
			case EnChannelType_FrontDolbyLeft:
			case EnChannelType_FrontDolbyRight:
			case EnChannelType_FrontDolbyCenter:
			case EnChannelType_SBDolbyLeft:
			case EnChannelType_SBDolbyRight:
			case EnChannelType_SBDolbyCenter:
				isDolby = true;
				break;
			default:
				isDolby = false;
		}
		return isDolby;
	}

	/**
	 * Reverse lookup. Each measurement channel's type is mapped to its companion constant, and the
	 * first channel whose companion equals dolbySpeaker is returned; if none matches, the result
	 * is null. Several types share one companion, for example SurrLeft and SurrLeftA/B/C all map
	 * to EnChannelType_SurrDolbyLeft, so array order decides. With channels [FrontLeft, SurrLeftB,
	 * SurrLeft] and EnChannelType_SurrDolbyLeft, the result is SurrLeftB.
	 */
	public static EnChannelType getDolbyMainSpeaker(Channel[] measurementChannels, EnChannelType dolbySpeaker) {
		for (Channel channel : measurementChannels) {
			EnChannelType cmpSpeaker = null;
			// Types not listed map to null. So if dolbySpeaker is null, the first channel with an
			// unmapped type, such as a subwoofer, is returned.
			switch (channel.getChannelType()) {
				case EnChannelType_SBackLeft:
					cmpSpeaker = EnChannelType.EnChannelType_SBDolbyLeft;
					break;
				case EnChannelType_SBackRight:
					cmpSpeaker = EnChannelType.EnChannelType_SBDolbyRight;
					break;
				case EnChannelType_SBackCenter:
					cmpSpeaker = EnChannelType.EnChannelType_SBDolbyCenter;
					break;

				case EnChannelType_SurrLeftA:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyLeft;
					break;
				case EnChannelType_SurrRightA:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyRight;
					break;
				case EnChannelType_SurrLeft:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyLeft;
					break;
				case EnChannelType_SurrRight:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyRight;
					break;
				case EnChannelType_SurrLeftB:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyLeft;
					break;
				case EnChannelType_SurrRightB:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyRight;
					break;
				case EnChannelType_SurrLeftC:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyLeft;
					break;
				case EnChannelType_SurrRightC:
					cmpSpeaker = EnChannelType.EnChannelType_SurrDolbyRight;
					break;

				case EnChannelType_FrontLeft:
					cmpSpeaker = EnChannelType.EnChannelType_FrontDolbyLeft;
					break;
				case EnChannelType_FrontRight:
					cmpSpeaker = EnChannelType.EnChannelType_FrontDolbyRight;
					break;
				case EnChannelType_Center:
					cmpSpeaker = EnChannelType.EnChannelType_FrontDolbyCenter;
					break;
				default:
					cmpSpeaker = null;
			}

			// Reference comparison is enough here because enum constants are singletons.
			if (cmpSpeaker == dolbySpeaker) {
				return channel.getChannelType();
			}
		}
		// Reached when no channel maps to the requested companion, including when
		// measurementChannels is empty.
		return null;
	}

	/**
	 * Configures the WebView and then loads url. The default font size comes from a dimension
	 * resource; getDimension returns pixels, and the cast truncates them to an int. JavaScript is
	 * turned on. Overview mode together with the wide viewport scales the page to the view width.
	 * Text without a declared encoding is read as UTF-8.
	 */
	public static void loadHTML(Context context, WebView webView, String url) {
		// getDimension scales the resource to pixels for the current density, so the same dimen
		// gives a larger number on denser screens.
		webView.getSettings().setDefaultFontSize((int) context.getResources().getDimension(R.dimen.web_normal_text_size));
		webView.getSettings().setJavaScriptEnabled(true);
		// Overview mode and a wide viewport work as a pair: the page is laid out wide and then
		// zoomed out to fit the view.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		// Loading comes last, after all settings are applied to this WebView.
		webView.loadUrl(url);
	}

	// return json String from internal storage in android
	public static StringBuffer getJsonString(Context context, String fileName) {
		// Reads a file under MultEqApplication.mADYInternalDirPath line by line into a new buffer.
		// The read happens only when the external storage state is mounted or mounted read-only;
		// otherwise the buffer comes back empty. A missing file or an I/O error also gives
		// whatever was read so far.
		StringBuffer stringBuffer = new StringBuffer();
		// The state check uses Environment.getExternalStorageState even though the file is read
		// from mADYInternalDirPath.
		if (isExternalStorageReadable()) {
			File file = new File(MultEqApplication.mADYInternalDirPath);
			File fileJson = new File(file, fileName);

			// Try-with-resources closes the FileInputStream on every exit path, which also
			// releases the file behind the BufferedReader.
			try (FileInputStream inputStream = new FileInputStream(fileJson)) {
				BufferedReader buffreader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				// readLine strips the line terminator, so "a\r\nb" is read as the two lines "a"
				// and "b".
				while ((line = buffreader.readLine()) != null) {
					// A '\n' is added after every line, including the last. So "a\r\nb" becomes
					// "a\nb\n", with normalized endings and always a trailing newline.
					stringBuffer.append(line + '\n');
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Never null: an unreadable state, a missing file or an I/O failure all give an empty or
		// partial buffer instead.
		return stringBuffer;
	}

	// return a JsonReader for a file in internal storage in android
	public static JsonReader getJsonReader(String fileName) {
		// Uses the same storage-state check as getJsonString. When the check fails, the result is
		// null without the file being opened.
		if (isExternalStorageReadable()) {
			File file = new File(MultEqApplication.mADYInternalDirPath);
			try {
				File jsonFile = new File(file, fileName);
				// The JsonReader wraps an open FileReader; whoever receives it owns the file
				// handle. getPlotPointsFromFile and getFrontChannelFrequencyRangeRolloff pass it
				// on to MultEqData.unarchiveLite.
				return new JsonReader(new FileReader(jsonFile));
			} catch (Exception e) {

				// Any failure, typically FileNotFoundException from FileReader, is logged with its
				// message and turned into null, so callers must be ready for null.
				Log.d("gDrive: ", "exception-->" + e.getMessage());
				return null;
			}


		}
		return null;
	}

	/**
	 * Mounted and mounted read-only both count as readable. Every other state, such as removed,
	 * unmounted or shared, returns false.
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true as soon as FileName contains any of the nine characters below, and false if it
	 * contains none. A null name throws NullPointerException. For example, "my?file": '|' and '\\'
	 * are absent, then '?' is found at index 2, so the result is true. status only feeds the log.
	 */
	public static boolean isllegalfilename(String FileName) {
		int status = 0;
		// The array size must stay equal to the number of entries assigned below. Adding a
		// character means growing this array too.
		String[] checkString = new String[9];
		checkString[0] = "|";
		checkString[1] = "\\";
		checkString[2] = "?";
		checkString[3] = "*";
		checkString[4] = "<";
		checkString[5] = "\"";
		// ':' is also the separator that the file-mapping helpers add after each stored name.
		checkString[6] = ":";
		checkString[7] = ">";
		checkString[8] = "/";


		// Characters are checked in array order; this order only changes which index is logged
		// before returning true.
		for (int index = 0; index < checkString.length; index++) {
			if ((FileName.indexOf(checkString[index])) == -1) {
				status = FileName.indexOf(checkString[index]);
				LogUtil.d("status " + status);
			} else {
				status = FileName.indexOf(checkString[index]);
				LogUtil.d("status " + status);
				// The first forbidden character found ends the check; the remaining ones are not
				// tested.
				return true;
			}
		}
		return false;
	}

	/**
	 * true means the name is rejected: it is null or longer than 64 characters. A name of exactly
	 * 64 characters passes (false). An empty string also passes.
	 */
	public static boolean checkFileNameLength(String string) {
		// The null test comes first so that length() is never called on null.
		if (string == null || string.length() > 64) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns the index of the element closest to myNumber. The array need not be sorted, and the
	 * index is returned as a double. An exact match returns at once. Otherwise the closest value
	 * below and the closest value above are tracked, and the nearer one wins, with ties going to
	 * the upper one. For example, {100, 200, 400} with target 250 gives 1, and {200, 300} with
	 * target 250 gives 1. An empty array gives 0.
	 */
	public static double findNearestNumberPosition(double[] myNumbers, double myNumber) {
		double nearestSmallest = 0;
		double nearestGreatest = 0;
		double smallestposition = 0;
		double greatestposition = 0;
		for (int index = 0; index < myNumbers.length; index++) {
			double number = 0;
			number = myNumbers[index];
			// In both trackers, 0 means "no candidate yet". For example, in {300, 400} with target
			// 250 nothing is below, so nearestSmallest stays 0. Then |250 - 0| = 250 loses to |250
			// - 300| = 50, and the result is 0.
			if (number < myNumber) {
				// Among the values below the target, the largest one is kept, since it is the
				// closest from below.
				if ((nearestSmallest == 0) || (number > nearestSmallest)) {
					nearestSmallest = number;
					smallestposition = index;
				}
			} else if (number > myNumber) {
				if ((nearestGreatest == 0) || (number < nearestGreatest)) {
					nearestGreatest = number;
					greatestposition = index;
				}
			} else {
				// On an exact match the loop stops, so the later elements are never compared.
				return index;
			}
		}
		// The strict < sends equal distances to greatestposition.
		if ((Math.abs(myNumber - nearestSmallest)) < (Math.abs(myNumber - nearestGreatest))) {
			return smallestposition;
		} else {
			return greatestposition;
		}

	}

	/**
	 * Doubles the value, rounds to an int and halves again, giving the nearest multiple of 0.5.
	 * For example, 2.3 → 4.6 → 5 → 2.5, and 2.2 → 4.4 → 4 → 2.0. Math.round rounds halves toward
	 * positive infinity, so -1.25 → -2.5 → -2 → -1.0.
	 */
	public static float roundToHalf(float f) {
		return (float) (Math.round(f * 2) / 2.0);
	}

	/**
	 * Returns "" when context or channelType is null, and also for any type with no case, such as
	 * SWLFE2sp or SWLFE3sp. Most labels come from string resources. The A, B and C surround
	 * variants share the plain surround labels, and several subwoofer types share one positional
	 * label. A few types return fixed English text instead of a resource.
	 */
	public static String getSpeakerName(Context context, EnChannelType channelType) {
		String speakerName;
		// Checked first so that neither the switch on channelType nor getResources runs on null.
		if (context == null || channelType == null) {
			return "";
		}

		switch (channelType) {
			case EnChannelType_FrontLeft:
				speakerName = context.getResources().getString(R.string.front_l);
				break;
			case EnChannelType_FrontRight:
				speakerName = context.getResources().getString(R.string.front_r);
				break;
			case EnChannelType_Center:
				speakerName = context.getResources().getString(R.string.center);
				break;
			// All four left-surround constants map to one resource, so callers cannot tell them
			// apart by this label.
			case EnChannelType_SurrLeft:
			case EnChannelType_SurrLeftA:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrLeftC:
				speakerName = context.getResources().getString(R.string.surround_l);
				break;
			case EnChannelType_SurrRight:
			case EnChannelType_SurrRightA:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrRightC:
				speakerName = context.getResources().getString(R.string.surround_r);
				break;
			case EnChannelType_SBackLeft:
				speakerName = context.getResources().getString(R.string.surround_back_l);
				break;
			case EnChannelType_SBackRight:
				speakerName = context.getResources().getString(R.string.surround_back_r);
				break;
			case EnChannelType_SBackCenter:
				speakerName = context.getResources().getString(R.string.surround_back);
				break;
			case EnChannelType_SWLFE:
				speakerName = context.getResources().getString(R.string.subwoofer);
				break;

			case EnChannelType_SWLeft2sp:
				speakerName = context.getResources().getString(R.string.subwoofer_left);
				break;
			case EnChannelType_SWRight2sp:
				speakerName = context.getResources().getString(R.string.subwoofer_right);
				break;
			case EnChannelType_SWFront2sp:
			case EnChannelType_SWFront3sp:
				speakerName = context.getResources().getString(R.string.subwoofer_front);
				break;
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWRear3sp:
				speakerName = context.getResources().getString(R.string.subwoofer_rear);
				break;
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontLeft4sp:
				speakerName = context.getResources().getString(R.string.subwoofer_fl);
				break;
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontRight4sp:
				speakerName = context.getResources().getString(R.string.subwoofer_fr);
				break;
			case EnChannelType_SWBackLeft4sp:
				speakerName = context.getResources().getString(R.string.subwoofer_rl);
				break;
			case EnChannelType_SWBackRight4sp:
				speakerName = context.getResources().getString(R.string.subwoofer_rr);
				break;
			// One of the fixed English strings; it is not read from resources, unlike most
			// neighbouring cases.
			case EnChannelType_SWMiddle2sp:
				speakerName = "Subwoofer Middle";
				break;

			case EnChannelType_Overhead:
				speakerName = context.getResources().getString(R.string.top_surround);
				break;
			case EnChannelType_RearHeightLeft:
				speakerName = context.getResources().getString(R.string.rear_height_l);
				break;
			case EnChannelType_RearHeightRight:
				speakerName = context.getResources().getString(R.string.rear_height_r);
				break;
			case EnChannelType_SurrHeightLeft:
				speakerName = context.getResources().getString(R.string.surround_height_l);
				break;
			case EnChannelType_SurrHeightRight:
				speakerName = context.getResources().getString(R.string.surround_height_r);
				break;
			case EnChannelType_FrontHeightLeft:
				speakerName = context.getResources().getString(R.string.front_height_l);
				break;
			case EnChannelType_FrontHeightRight:
				speakerName = context.getResources().getString(R.string.front_height_r);
				break;
			case EnChannelType_FrontWideLeft:
				speakerName = context.getResources().getString(R.string.front_wide_l);
				break;
			case EnChannelType_FrontWideRight:
				speakerName = context.getResources().getString(R.string.front_wide_r);
				break;
			case EnChannelType_FrontHeightCenter:
				speakerName = context.getResources().getString(R.string.center_height);
				break;
			// This case and the next three return fixed English text.
			case EnChannelType_FrontHeightWideLeft:
				speakerName = "Front Height Wide Left";
				break;
			case EnChannelType_FrontHeightWideRight:
				speakerName = "Front Height Wide Right";
				break;
			case EnChannelType_SBHeightLeft:
				speakerName = "Surround Back Height Left";
				break;
			case EnChannelType_SBHeightRight:
				speakerName = "Surround Back Height Right";
				break;
			case EnChannelType_TopBackLeft:
				speakerName = context.getResources().getString(R.string.top_rear_l);
				break;
			case EnChannelType_TopBackRight:
				speakerName = context.getResources().getString(R.string.top_rear_r);
				break;
			case EnChannelType_TopFrontLeft:
				speakerName = context.getResources().getString(R.string.top_front_l);
				break;
			case EnChannelType_TopFrontRight:
				speakerName = context.getResources().getString(R.string.top_front_r);
				break;
			case EnChannelType_TopMiddleLeft:
				speakerName = context.getResources().getString(R.string.top_middle_l);
				break;
			case EnChannelType_TopMiddleRight:
				speakerName = context.getResources().getString(R.string.top_middle_r);
				break;
			case EnChannelType_FrontDolbyLeft:
				speakerName = context.getResources().getString(R.string.front_dolby_l);
				break;
			case EnChannelType_FrontDolbyRight:
				speakerName = context.getResources().getString(R.string.front_dolby_r);
				break;
			case EnChannelType_FrontDolbyCenter:
				speakerName = "Front Dolby Center";
				break;
			case EnChannelType_SBDolbyCenter:
				speakerName = "Surround Back Dolby Center";
				break;
			case EnChannelType_SurrDolbyLeft:
				speakerName = context.getResources().getString(R.string.surround_dolby_l);
				break;
			case EnChannelType_SurrDolbyRight:
				speakerName = context.getResources().getString(R.string.surround_dolby_r);
				break;
			case EnChannelType_SBDolbyLeft:
				speakerName = context.getResources().getString(R.string.back_dolby_l);
				break;
			case EnChannelType_SBDolbyRight:
				speakerName = context.getResources().getString(R.string.back_dolby_r);
				break;

			case EnChannelType_SWMix1:
				speakerName = context.getResources().getString(R.string.subwoofer_1);
				break;
			case EnChannelType_SWMix2:
				speakerName = context.getResources().getString(R.string.subwoofer_2);
				break;
			case EnChannelType_SWMix3:
				speakerName = context.getResources().getString(R.string.subwoofer_3);
				break;
			case EnChannelType_SWMix4:
				speakerName = context.getResources().getString(R.string.subwoofer_4);
				break;

			// Unknown types return "" rather than null, so callers can display the result
			// directly.
			default:
				speakerName = "";
				break;
		}
		return speakerName;
	}

	/**
	 * Returns a drawable resource name, not an int id, chosen by channel type and size, or "" when
	 * the type has no image. swSetup is read only when channelType is SWMix3, because && stops
	 * early for other types, so it may be null for them. For example, SWMix3 in EnSWMode_Standard
	 * with 3 subs and LARGE gives "rear_view_large_swe"; with 4 subs it gives
	 * "rear_view_large_swc".
	 */
	public static String getSpeakerImageResourceId(EnChannelType channelType, SPEAKER_SIZE enSpeakerSize, SWSetup swSetup) {
		String imageResourceId;

		// The same remap appears in getSpeakerImageSelectedResourceId and getSpeakerDimensions.
		// Changing one of them without the others would give a mismatched image or position.
		if (channelType == EnChannelType.EnChannelType_SWMix3 &&
				swSetup.getSubMode() == EnSWMode.EnSWMode_Standard &&
				swSetup.getSubNum() == 3) {
			// Change channel Type to SW Rear 3
			channelType = EnChannelType.EnChannelType_SWRear3sp;
		}

		// channelType must be non-null here; a switch on a null enum throws NullPointerException.
		switch (channelType) {
			case EnChannelType_FrontLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_fronta_l" : "rear_view_small_fronta_l";
				break;
			case EnChannelType_FrontRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_fronta_r" : "rear_view_small_fronta_r";
				break;
			case EnChannelType_Center:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_center" : "rear_view_small_center";
				break;
			case EnChannelType_SurrLeft:
			case EnChannelType_SurrLeftA:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surround_l" : "rear_view_small_surround_l";
				break;
			case EnChannelType_SurrRight:
			case EnChannelType_SurrRightA:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surround_r" : "rear_view_small_surround_r";
				break;
			case EnChannelType_SBackLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundback_l" : "rear_view_small_surroundback_l";
				break;
			case EnChannelType_SBackRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundback_r" : "rear_view_small_surroundback_r";
				break;
			case EnChannelType_SBackCenter:
				// For SBackCenter the large and small names differ in more than the size word:
				// "rearcenter" versus "centerback".
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearcenter" : "rear_view_small_centerback";
				break;
			case EnChannelType_SWLFE:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa" : "rear_view_small_swa";
				break;
			case EnChannelType_SWMix1:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa" : "rear_view_small_swa";
				break;
			case EnChannelType_SWMix2:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swb" : "rear_view_small_swb";
				break;
			case EnChannelType_SWMix3:
			case EnChannelType_SWBackLeft4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swc" : "rear_view_small_swc";
				break;
			case EnChannelType_SWMix4:
			case EnChannelType_SWBackRight4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swd" : "rear_view_small_swd";
				break;
			case EnChannelType_SWLeft2sp:
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontLeft4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa" : "rear_view_small_swa";
				break;
			case EnChannelType_SWRight2sp:
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontRight4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swb" : "rear_view_small_swb";
				break;
			case EnChannelType_SWFront2sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa" : "rear_view_small_swa";
				break;
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWRear3sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swe" : "rear_view_small_swe";
				break;
			case EnChannelType_SurrDolbyLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundenabled_l" : "rear_view_small_surroundenabled_l";
				break;
			case EnChannelType_SurrDolbyRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundenabled_r" : "rear_view_small_surroundenabled_r";
				break;
			case EnChannelType_FrontDolbyLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontenabled_l" : "rear_view_small_frontenabled_l";
				break;
			case EnChannelType_FrontDolbyRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontenabled_r" : "rear_view_small_frontenabled_r";
				break;
			case EnChannelType_FrontHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontheight_l" : "rear_view_small_frontheight_l";
				break;
			case EnChannelType_FrontHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontheight_r" : "rear_view_small_frontheight_r";
				break;
			case EnChannelType_SurrHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundheight_l" : "rear_view_small_surroundheight_l";
				break;
			case EnChannelType_SurrHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundheight_r" : "rear_view_small_surroundheight_r";
				break;
			case EnChannelType_RearHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_l" : "rear_view_small_rearheight_l";
				break;
			case EnChannelType_RearHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_r" : "rear_view_small_rearheight_r";
				break;
			case EnChannelType_TopFrontLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_front_l" : "rear_view_small_ceiling_front_l";
				break;
			case EnChannelType_TopFrontRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_front_r" : "rear_view_small_ceiling_front_r";
				break;
			case EnChannelType_TopMiddleLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_middle_l" : "rear_view_small_ceiling_middle_l";
				break;
			case EnChannelType_TopMiddleRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_middle_r" : "rear_view_small_ceiling_middle_r";
				break;
			case EnChannelType_TopBackLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_rear_l" : "rear_view_small_ceiling_rear_l";
				break;
			case EnChannelType_TopBackRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_rear_r" : "rear_view_small_ceiling_rear_r";
				break;
			case EnChannelType_Overhead:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_center" : "rear_view_small_ceiling_center";
				break;
			case EnChannelType_FrontHeightCenter:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_centerheight" : "rear_view_small_centerheight";
				break;
			case EnChannelType_FrontWideLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontwide_l" : "rear_view_small_frontwide_l";
				break;
			case EnChannelType_FrontWideRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontwide_r" : "rear_view_small_frontwide_r";
				break;
			case EnChannelType_SBDolbyLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearenabled_l" : "rear_view_small_rearenabled_l";
				break;
			case EnChannelType_SBDolbyRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearenabled_r" : "rear_view_small_rearenabled_r";
				break;
			case EnChannelType_SBHeightLeft:
				// For the surround-back height pair only the large size has an image; SMALL
				// returns "".
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_l" : "";
				break;
			case EnChannelType_SBHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_r" : "";
				break;


			// The types listed from here down fall through to default on purpose and get "", the
			// same as any unlisted type.
			case EnChannelType_SWFront3sp:
			case EnChannelType_SWLFE2sp:
			case EnChannelType_SWLFE3sp:
			case EnChannelType_SWMiddle2sp:

			case EnChannelType_FrontHeightWideLeft:
			case EnChannelType_FrontHeightWideRight:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightC:
			case EnChannelType_FrontDolbyCenter:
			case EnChannelType_SBDolbyCenter:
			// An empty string means "no image" to callers; it is not null.
			default:
				imageResourceId = "";
				break;
		}

		return imageResourceId;
	}

	/**
	 * Counterpart of getSpeakerImageResourceId that appends "_selected" to each name, with the
	 * same SWMix3 remap and the same null rules. One case differs: for the surround-back height
	 * pair, SMALL here returns a small "_selected" name, while the unselected lookup returns "".
	 */
	public static String getSpeakerImageSelectedResourceId(EnChannelType channelType, SPEAKER_SIZE enSpeakerSize, SWSetup swSetup) {
		String imageResourceId;

		// The same remap as in the unselected lookup. swSetup is dereferenced only for SWMix3.
		if (channelType == EnChannelType.EnChannelType_SWMix3 &&
				swSetup.getSubMode() == EnSWMode.EnSWMode_Standard &&
				swSetup.getSubNum() == 3) {
			// Change channel Type to SW Rear 3
			channelType = EnChannelType.EnChannelType_SWRear3sp;
		}

		switch (channelType) {
			case EnChannelType_FrontLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_fronta_l_selected" : "rear_view_small_fronta_l_selected";
				break;
			case EnChannelType_FrontRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_fronta_r_selected" : "rear_view_small_fronta_r_selected";
				break;
			case EnChannelType_Center:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_center_selected" : "rear_view_small_center_selected";
				break;
			case EnChannelType_SurrLeft:
			case EnChannelType_SurrLeftA:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surround_l_selected" : "rear_view_small_surround_l_selected";
				break;
			case EnChannelType_SurrRight:
			case EnChannelType_SurrRightA:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surround_r_selected" : "rear_view_small_surround_r_selected";
				break;
			case EnChannelType_SBackLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundback_l_selected" : "rear_view_small_surroundback_l_selected";
				break;
			case EnChannelType_SBackRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundback_r_selected" : "rear_view_small_surroundback_r_selected";
				break;
			case EnChannelType_SBackCenter:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearcenter_selected" : "rear_view_small_centerback_selected";
				break;
			case EnChannelType_SWLFE:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa_selected" : "rear_view_small_swa_selected";
				break;
			case EnChannelType_SWMix1:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa_selected" : "rear_view_small_swa_selected";
				break;
			case EnChannelType_SWMix2:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swb_selected" : "rear_view_small_swb_selected";
				break;
			case EnChannelType_SWMix3:
			case EnChannelType_SWBackLeft4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swc_selected" : "rear_view_small_swc_selected";
				break;
			case EnChannelType_SWMix4:
			case EnChannelType_SWBackRight4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swd_selected" : "rear_view_small_swd_selected";
				break;
			case EnChannelType_SWLeft2sp:
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontLeft4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa_selected" : "rear_view_small_swa_selected";
				break;
			case EnChannelType_SWRight2sp:
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontRight4sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swb_selected" : "rear_view_small_swb_selected";
				break;
			case EnChannelType_SWFront2sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swa_selected" : "rear_view_small_swa_selected";
				break;
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWRear3sp:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_swe_selected" : "rear_view_small_swe_selected";
				break;
			case EnChannelType_SurrDolbyLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundenabled_l_selected" : "rear_view_small_surroundenabled_l_selected";
				break;
			case EnChannelType_SurrDolbyRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundenabled_r_selected" : "rear_view_small_surroundenabled_r_selected";
				break;
			case EnChannelType_FrontDolbyLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontenabled_l_selected" : "rear_view_small_frontenabled_l_selected";
				break;
			case EnChannelType_FrontDolbyRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontenabled_r_selected" : "rear_view_small_frontenabled_r_selected";
				break;
			case EnChannelType_FrontHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontheight_l_selected" : "rear_view_small_frontheight_l_selected";
				break;
			case EnChannelType_FrontHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontheight_r_selected" : "rear_view_small_frontheight_r_selected";
				break;
			case EnChannelType_SurrHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundheight_l_selected" : "rear_view_small_surroundheight_l_selected";
				break;
			case EnChannelType_SurrHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_surroundheight_r_selected" : "rear_view_small_surroundheight_r_selected";
				break;
			case EnChannelType_RearHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_l_selected" : "rear_view_small_rearheight_l_selected";
				break;
			case EnChannelType_RearHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_r_selected" : "rear_view_small_rearheight_r_selected";
				break;
			case EnChannelType_TopFrontLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_front_l_selected" : "rear_view_small_ceiling_front_l_selected";
				break;
			case EnChannelType_TopFrontRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_front_r_selected" : "rear_view_small_ceiling_front_r_selected";
				break;
			case EnChannelType_TopMiddleLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_middle_l_selected" : "rear_view_small_ceiling_middle_l_selected";
				break;
			case EnChannelType_TopMiddleRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_middle_r_selected" : "rear_view_small_ceiling_middle_r_selected";
				break;
			case EnChannelType_TopBackLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_rear_l_selected" : "rear_view_small_ceiling_rear_l_selected";
				break;
			case EnChannelType_TopBackRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_rear_r_selected" : "rear_view_small_ceiling_rear_r_selected";
				break;
			case EnChannelType_Overhead:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_ceiling_center_selected" : "rear_view_small_ceiling_center_selected";
				break;
			case EnChannelType_FrontHeightCenter:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_centerheight_selected" : "rear_view_small_centerheight_selected";
				break;
			case EnChannelType_FrontWideLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontwide_l_selected" : "rear_view_small_frontwide_l_selected";
				break;
			case EnChannelType_FrontWideRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_frontwide_r_selected" : "rear_view_small_frontwide_r_selected";
				break;
			case EnChannelType_SBDolbyLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearenabled_l_selected" : "rear_view_small_rearenabled_l_selected";
				break;
			case EnChannelType_SBDolbyRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearenabled_r_selected" : "rear_view_small_rearenabled_r_selected";
				break;
			// Unlike the unselected lookup, both sizes return a name for this pair.
			case EnChannelType_SBHeightLeft:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_l_selected" : "rear_view_small_rearheight_l_selected";
				break;
			case EnChannelType_SBHeightRight:
				imageResourceId = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? "rear_view_large_rearheight_r_selected" : "rear_view_small_rearheight_r_selected";
				break;


			case EnChannelType_SWFront3sp:
			case EnChannelType_SWLFE2sp:
			case EnChannelType_SWLFE3sp:
			case EnChannelType_SWMiddle2sp:

			case EnChannelType_FrontHeightWideLeft:
			case EnChannelType_FrontHeightWideRight:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightC:
			case EnChannelType_FrontDolbyCenter:
			case EnChannelType_SBDolbyCenter:
			// Types with no selected image give "", the same as the unselected lookup for those
			// types.
			default:
				imageResourceId = "";
				break;

		}

		return imageResourceId;
	}

	/**
	 * Returns a new SpeakerDimension for each call, or null when the type has no placement. This
	 * is the case for SWFront3sp, FrontDolbyCenter, the surround-back height pair in SMALL, and
	 * every type under the final cases, so callers must check for null. swSetup follows the same
	 * rule as in the image lookups: it is read only for SWMix3.
	 */
	public static SpeakerDimension getSpeakerDimensions(EnChannelType channelType, SPEAKER_SIZE enSpeakerSize, SWSetup swSetup) {
		SpeakerDimension dimension = null;

		// After this remap, the SWMix3 case below is used only when the remap conditions do not
		// all hold. In standard mode with 3 subs, SWMix3 takes the SWRear3sp values instead.
		if (channelType == EnChannelType.EnChannelType_SWMix3 &&
				swSetup.getSubMode() == EnSWMode.EnSWMode_Standard &&
				swSetup.getSubNum() == 3) {
			// Change channel Type to SW Rear 3
			channelType = EnChannelType.EnChannelType_SWRear3sp;
		}

		switch (channelType) {
			case EnChannelType_FrontLeft:
				// Many cases build identical objects for both sizes; only some types, such as the
				// front, center and the types whose names contain Dolby, differ between LARGE and
				// SMALL.
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(12.5f, 20.3f, 5.0f) : new SpeakerDimension(12.5f, 20.8f, 5.0f);
				break;
			case EnChannelType_FrontRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(27.0f, 20.3f, 5.0f) : new SpeakerDimension(27.0f, 20.8f, 5.0f);
				break;
			case EnChannelType_Center:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(20.0f, 20.2f, 10.5f) : new SpeakerDimension(20.0f, 20.4f, 11.5f);
				break;
			case EnChannelType_SurrLeft:
			case EnChannelType_SurrLeftA:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(2.0f, 24.0f, 3.0f) : new SpeakerDimension(2.0f, 24.0f, 3.0f);
				break;
			case EnChannelType_SurrRight:
			case EnChannelType_SurrRightA:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(38.0f, 24.0f, 3.0f) : new SpeakerDimension(38.0f, 24.0f, 3.0f);
				break;
			case EnChannelType_SBackLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(6.5f, 30f, 3f) : new SpeakerDimension(6.5f, 30f, 3f);
				break;
			case EnChannelType_SBackRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(33.5f, 30f, 3f) : new SpeakerDimension(33.5f, 30f, 3f);
				break;
			case EnChannelType_SBackCenter:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(20f, 29f, 3.2f) : new SpeakerDimension(20f, 29f, 3.2f);
				break;
			case EnChannelType_SWLFE:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(15.3f, 23.0f, 9f) : new SpeakerDimension(15.3f, 23.0f, 9f);
				break;
			case EnChannelType_SWMix1:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(15.3f, 23.0f, 9f) : new SpeakerDimension(15.3f, 23.0f, 9f);
				break;
			case EnChannelType_SWMix2:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(24.5f, 23.0f, 9f) : new SpeakerDimension(24.5f, 23.0f, 9f);
				break;
			case EnChannelType_SWMix3:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(12.1f, 34f, 5.5f) : new SpeakerDimension(12.1f, 34f, 5.5f);
				break;
			case EnChannelType_SWMix4:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(28f, 34f, 5.5f) : new SpeakerDimension(28f, 34f, 5.5f);
				break;
			case EnChannelType_SWLeft2sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(15.3f, 23.0f, 9f) : new SpeakerDimension(15.3f, 23.0f, 9f);
				break;
			case EnChannelType_SWRight2sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(24.5f, 23.0f, 9f) : new SpeakerDimension(24.5f, 23.0f, 9f);
				break;
			case EnChannelType_SWFront2sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(15.3f, 23.0f, 9f) : new SpeakerDimension(15.3f, 23.0f, 9f);
				break;
			case EnChannelType_SWBack2sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(22.5f, 34f, 5.5f) : new SpeakerDimension(22.5f, 34f, 5.5f);
				break;
			case EnChannelType_SWLeft3sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(15.3f, 23.0f, 9f) : new SpeakerDimension(15.3f, 23.0f, 9f);
				break;
			case EnChannelType_SWRight3sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(24.5f, 23.0f, 9f) : new SpeakerDimension(24.5f, 23.0f, 9f);
				break;
			// SWFront3sp has no placement, unlike SWFront2sp, which shares the values of SWLFE.
			case EnChannelType_SWFront3sp:
				dimension = null;
				break;
			case EnChannelType_SWRear3sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(22.5f, 34f, 5.5f) : new SpeakerDimension(22.5f, 34f, 5.5f);
				break;
			case EnChannelType_SWFrontLeft4sp:
			case EnChannelType_SWFrontLeft3sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(15.3f, 23.0f, 9f) : new SpeakerDimension(15.3f, 23.0f, 9f);
				break;
			case EnChannelType_SWFrontRight4sp:
			case EnChannelType_SWFrontRight3sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(24.5f, 23.0f, 9f) : new SpeakerDimension(24.5f, 23.0f, 9f);
				break;
			case EnChannelType_SWBackLeft4sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(12.1f, 34f, 5.5f) : new SpeakerDimension(12.1f, 34f, 5.5f);
				break;
			case EnChannelType_SWBackRight4sp:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(28f, 34f, 5.5f) : new SpeakerDimension(28f, 34f, 5.5f);
				break;

			case EnChannelType_SurrDolbyLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(1.5f, 19.7f, 11.8f) : new SpeakerDimension(1.6f, 19.9f, 12.8f);
				break;
			case EnChannelType_SurrDolbyRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(38.5f, 19.7f, 11.8f) : new SpeakerDimension(38.4f, 19.9f, 12.8f);
				break;
			case EnChannelType_FrontDolbyLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(12.4f, 18.0f, 16.0f) : new SpeakerDimension(12.3f, 18.4f, 16.0f);
				break;
			case EnChannelType_FrontDolbyRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(27f, 18.0f, 16.0f) : new SpeakerDimension(27.2f, 18.4f, 16.0f);
				break;
			// No placement for FrontDolbyCenter, although SBDolbyCenter below has one.
			case EnChannelType_FrontDolbyCenter:
				dimension = null;
				break;
			case EnChannelType_SBDolbyLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(6.1f, 25.5f, 11.5f) : new SpeakerDimension(6.1f, 25.6f, 12.5f);
				break;
			case EnChannelType_SBDolbyRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(33.9f, 25.5f, 11.5f) : new SpeakerDimension(33.9f, 25.6f, 12.5f);
				break;
			case EnChannelType_SBDolbyCenter:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(20f, 25f, 3f) : new SpeakerDimension(20f, 25f, 3f);
				break;

			case EnChannelType_FrontHeightLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(12.5f, 10f, 6f) : new SpeakerDimension(12.5f, 10f, 6f);
				break;
			case EnChannelType_FrontHeightRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(27f, 10f, 6f) : new SpeakerDimension(27f, 10f, 6f);
				break;
			case EnChannelType_SurrHeightLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(2f, 8.0f, 5f) : new SpeakerDimension(2f, 8.0f, 5f);
				break;
			case EnChannelType_SurrHeightRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(38.0f, 8.0f, 5f) : new SpeakerDimension(38f, 8.0f, 5f);
				break;
			case EnChannelType_RearHeightLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(6.1f, 4.7f, 4f) : new SpeakerDimension(6.1f, 4.7f, 4f);
				break;
			case EnChannelType_RearHeightRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(33.9f, 4.7f, 4f) : new SpeakerDimension(33.9f, 4.7f, 4f);
				break;
			case EnChannelType_TopFrontLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(12.2f, 6f, 11f) : new SpeakerDimension(12.5f, 6f, 11f);
				break;
			case EnChannelType_TopFrontRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(26.4f, 6f, 11f) : new SpeakerDimension(26.4f, 6f, 11f);
				break;
			case EnChannelType_TopMiddleLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(11.2f, 3.8f, 10.5f) : new SpeakerDimension(11.2f, 3.8f, 10.5f);
				break;
			case EnChannelType_TopMiddleRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(28.3f, 3.8f, 10.5f) : new SpeakerDimension(28.3f, 3.8f, 10.5f);
				break;
			case EnChannelType_TopBackLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(9.7f, 1.5f, 9f) : new SpeakerDimension(9.7f, 1.5f, 9f);
				break;
			case EnChannelType_TopBackRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(30.2f, 1.5f, 9f) : new SpeakerDimension(30.2f, 1.5f, 9f);
				break;
			case EnChannelType_Overhead:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(20f, 3.8f, 10.5f) : new SpeakerDimension(20f, 3.8f, 10.5f);
				break;
			case EnChannelType_FrontHeightCenter:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(20f, 10f, 6f) : new SpeakerDimension(20f, 10f, 5.5f);
				break;
			case EnChannelType_FrontWideLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(6.7f, 22f, 5f) : new SpeakerDimension(6.7f, 22f, 5f);
				break;
			case EnChannelType_FrontWideRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(33.3f, 22f, 5f) : new SpeakerDimension(33.3f, 22f, 5f);
				break;

			// The surround-back height pair has a placement only at LARGE; SMALL gives null, in
			// line with the empty small image name.
			case EnChannelType_SBHeightLeft:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(8.0f, 8.0f, 5.0f) : null;
				break;
			case EnChannelType_SBHeightRight:
				dimension = (enSpeakerSize == SPEAKER_SIZE.LARGE) ? new SpeakerDimension(32f, 8.0f, 5.0f) : null;
				break;

			case EnChannelType_SWLFE2sp:
			case EnChannelType_SWLFE3sp:
			case EnChannelType_SWMiddle2sp:
			case EnChannelType_FrontHeightWideLeft:
			case EnChannelType_FrontHeightWideRight:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightC:
			// The explicitly listed cases and any unlisted type all end here with null.
			default:
				dimension = null;
				break;
		}

		// A fresh object is created on each call, so a caller that changes the returned value does
		// not affect later calls.
		return dimension;
	}

	/**
	 * Holds the three float values that getSpeakerDimensions returns for one channel type and
	 * size.
	 */
	public static class SpeakerDimension {

		/**
		 * The constructor sets all three fields; they keep those values unless a setter is called.
		 */
		private float posX;
		private float posY;
		private float sizeRatio;

		public SpeakerDimension(float posX, float posY, float sizeRatio) {
			this.posX = posX;
			this.posY = posY;
			this.sizeRatio = sizeRatio;
		}

		public float getPosX() {
			return posX;
		}

		public void setPosX(int posX) {
			this.posX = posX;
		}

		public float getPosY() {
			return posY;
		}

		public void setPosY(int posY) {
			this.posY = posY;
		}

		public float getSizeRatio() {
			return sizeRatio;
		}

		public void setSizeRatio(int sizeRatio) {
			this.sizeRatio = sizeRatio;
		}
	}

	/**
	 * Maps a channel type to the label of its group, so both members of a left/right pair, and all
	 * A/B/C surround variants, share one label. The SWLFE and SWMix types share the generic
	 * subwoofer label, while positional subwoofers keep their own position label. Unlisted types,
	 * such as SWFront3sp or SWMiddle2sp, give "". channelType and context must be non-null.
	 */
	public static String getSpeakerPairName(Context context, EnChannelType channelType) {
		switch (channelType) {
			case EnChannelType_FrontLeft:
			case EnChannelType_FrontRight:
				return context.getResources().getString(R.string.measurement_front);

			case EnChannelType_Center:
				return context.getResources().getString(R.string.measurement_center);

			case EnChannelType_SurrLeft:
			case EnChannelType_SurrRight:
			case EnChannelType_SurrLeftA:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightA:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrRightC:
				return context.getResources().getString(R.string.measurement_surround);

			case EnChannelType_SBackLeft:
			case EnChannelType_SBackRight:
			case EnChannelType_SBackCenter:
				return context.getResources().getString(R.string.measurement_surround_back);
			// The labels returned for subwoofer types here are exactly the seven strings that
			// isSubwooferChannelPair tests for.
			case EnChannelType_SWLFE:
			case EnChannelType_SWMix1:
			case EnChannelType_SWMix2:
			case EnChannelType_SWMix3:
			case EnChannelType_SWMix4:
				return context.getResources().getString(R.string.measurement_subwoofer);

			// Positional subwoofers are not merged into the generic group; each returns its own
			// position label.
			case EnChannelType_SWLeft2sp:
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontLeft4sp:
				return context.getResources().getString(R.string.subwoofer_fl);
			case EnChannelType_SWRight2sp:
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontRight4sp:
				return context.getResources().getString(R.string.subwoofer_fr);
			case EnChannelType_SWFront2sp:
				return context.getResources().getString(R.string.subwoofer_front);
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWRear3sp:
				return context.getResources().getString(R.string.subwoofer_rear);
			case EnChannelType_SWBackLeft4sp:
				return context.getResources().getString(R.string.subwoofer_rl);
			case EnChannelType_SWBackRight4sp:
				return context.getResources().getString(R.string.subwoofer_rr);

			case EnChannelType_FrontHeightLeft:
			case EnChannelType_FrontHeightRight:
				return context.getResources().getString(R.string.measurement_front_height);

			case EnChannelType_RearHeightLeft:
			case EnChannelType_RearHeightRight:
				return context.getResources().getString(R.string.measurement_rear_height);

			case EnChannelType_SurrHeightLeft:
			case EnChannelType_SurrHeightRight:
				return context.getResources().getString(R.string.measurement_Surround_height);

			case EnChannelType_FrontWideLeft:
			case EnChannelType_FrontWideRight:
				return context.getResources().getString(R.string.measurement_front_wide);

			case EnChannelType_FrontHeightCenter:
				return context.getResources().getString(R.string.measurement_center_height);

			case EnChannelType_FrontHeightWideLeft:
			case EnChannelType_FrontHeightWideRight:
				return "Front Height Wide";

			case EnChannelType_TopBackLeft:
			case EnChannelType_TopBackRight:
				return context.getResources().getString(R.string.measurement_top_rear);
			case EnChannelType_TopFrontLeft:
			case EnChannelType_TopFrontRight:
				return context.getResources().getString(R.string.measurement_top_front);

			case EnChannelType_TopMiddleLeft:
			case EnChannelType_TopMiddleRight:
				return context.getResources().getString(R.string.measurement_top_middle);


			case EnChannelType_SBHeightLeft:
			case EnChannelType_SBHeightRight:
				return "Surround Back Height";

			case EnChannelType_FrontDolbyLeft:
			case EnChannelType_FrontDolbyRight:
				return context.getResources().getString(R.string.measurement_front_dolby);
			case EnChannelType_FrontDolbyCenter:
				return context.getResources().getString(R.string.measurement_front_dolby);
			case EnChannelType_SBDolbyCenter:
				return context.getResources().getString(R.string.measurement_back_dolby);
			case EnChannelType_SurrDolbyLeft:
			case EnChannelType_SurrDolbyRight:
				return context.getResources().getString(R.string.measurement_surround_dolby);
			case EnChannelType_SBDolbyLeft:
			case EnChannelType_SBDolbyRight:
				return context.getResources().getString(R.string.measurement_back_dolby);
			case EnChannelType_Overhead:
				return context.getResources().getString(R.string.measurement_top_surround);
			// "" marks a type with no group label.
			default:
				return "";
		}
	}

	/**
	 * Like getSpeakerPairName, but paired groups get " L/R" appended. For example, FrontHeightLeft
	 * gives the front-height label followed by " L/R". Single-speaker groups keep the bare label:
	 * center, center height, overhead, the FrontDolbyCenter and SBDolbyCenter types, and all
	 * subwoofers. channelType must be non-null.
	 */
	public static String getSpeakerPairNameWithLocation(Context context, EnChannelType channelType) {
		switch (channelType) {
			case EnChannelType_FrontLeft:
			case EnChannelType_FrontRight:
				return context.getResources().getString(R.string.measurement_front) + " L/R";

			case EnChannelType_Center:
				return context.getResources().getString(R.string.measurement_center);

			// SurrRight has its own case but returns the same text as the surround group below.
			case EnChannelType_SurrRight:
				return context.getResources().getString(R.string.measurement_surround) + " L/R";

			case EnChannelType_SurrLeft:
			case EnChannelType_SurrLeftA:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightA:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrRightC:
				return context.getResources().getString(R.string.measurement_surround) + " L/R";

			// SBackCenter is in this group too, so it also gets " L/R".
			case EnChannelType_SBackLeft:
			case EnChannelType_SBackRight:
			case EnChannelType_SBackCenter:
				return context.getResources().getString(R.string.measurement_surround_back) + " L/R";

			// Subwoofer labels never get the " L/R" suffix.
			case EnChannelType_SWLFE:
			case EnChannelType_SWMix1:
			case EnChannelType_SWMix2:
			case EnChannelType_SWMix3:
			case EnChannelType_SWMix4:
				return context.getResources().getString(R.string.measurement_subwoofer);

			case EnChannelType_SWLeft2sp:
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontLeft4sp:
				return context.getResources().getString(R.string.subwoofer_fl);
			case EnChannelType_SWRight2sp:
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontRight4sp:
				return context.getResources().getString(R.string.subwoofer_fr);
			case EnChannelType_SWFront2sp:
				return context.getResources().getString(R.string.subwoofer_front);
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWRear3sp:
				return context.getResources().getString(R.string.subwoofer_rear);
			case EnChannelType_SWBackLeft4sp:
				return context.getResources().getString(R.string.subwoofer_rl);
			case EnChannelType_SWBackRight4sp:
				return context.getResources().getString(R.string.subwoofer_rr);

			case EnChannelType_FrontHeightLeft:
			case EnChannelType_FrontHeightRight:
				return context.getResources().getString(R.string.measurement_front_height) + " L/R";

			case EnChannelType_RearHeightLeft:
			case EnChannelType_RearHeightRight:
				return context.getResources().getString(R.string.measurement_rear_height) + " L/R";

			case EnChannelType_SurrHeightLeft:
			case EnChannelType_SurrHeightRight:
				return context.getResources().getString(R.string.measurement_Surround_height) + " L/R";

			case EnChannelType_FrontWideLeft:
			case EnChannelType_FrontWideRight:
				return context.getResources().getString(R.string.measurement_front_wide) + " L/R";

			case EnChannelType_FrontHeightCenter:
				return context.getResources().getString(R.string.measurement_center_height);

			case EnChannelType_FrontHeightWideLeft:
			case EnChannelType_FrontHeightWideRight:
				return "Front Height Wide L/R";

			case EnChannelType_TopBackLeft:
			case EnChannelType_TopBackRight:
				return context.getResources().getString(R.string.measurement_top_rear) + " L/R";
			case EnChannelType_TopFrontLeft:
			case EnChannelType_TopFrontRight:
				return context.getResources().getString(R.string.measurement_top_front) + " L/R";

			case EnChannelType_TopMiddleLeft:
			case EnChannelType_TopMiddleRight:
				return context.getResources().getString(R.string.measurement_top_middle) + " L/R";

			case EnChannelType_SBHeightLeft:
			case EnChannelType_SBHeightRight:
				return "Surround Back Height L/R";

			case EnChannelType_FrontDolbyLeft:
			case EnChannelType_FrontDolbyRight:
				return context.getResources().getString(R.string.measurement_front_dolby) + " L/R";
			case EnChannelType_SBDolbyCenter:
				return context.getResources().getString(R.string.measurement_back_dolby);
			case EnChannelType_FrontDolbyCenter:
				return context.getResources().getString(R.string.measurement_front_dolby);
			case EnChannelType_SurrDolbyLeft:
			case EnChannelType_SurrDolbyRight:
				return context.getResources().getString(R.string.measurement_surround_dolby) + " L/R";
			case EnChannelType_SBDolbyLeft:
			case EnChannelType_SBDolbyRight:
				return context.getResources().getString(R.string.measurement_back_dolby) + " L/R";
			case EnChannelType_Overhead:
				return context.getResources().getString(R.string.measurement_top_surround);
			// Types without a group give "", as in getSpeakerPairName.
			default:
				return "";
		}
	}

	/**
	 * Same grouping as getSpeakerPairName, with one difference: every subwoofer type listed here,
	 * positional ones included, collapses to the generic subwoofer label. SWFront3sp, SWLFE2sp,
	 * SWLFE3sp and SWMiddle2sp are not listed and give "".
	 */
	public static String getSpeakerPairLocation(Context context, EnChannelType channelType) {
		switch (channelType) {
			case EnChannelType_FrontLeft:
			case EnChannelType_FrontRight:
				return context.getResources().getString(R.string.measurement_front);

			case EnChannelType_Center:
				return context.getResources().getString(R.string.measurement_center);

			case EnChannelType_SurrLeft:
			case EnChannelType_SurrRight:
			case EnChannelType_SurrLeftA:
			case EnChannelType_SurrLeftB:
			case EnChannelType_SurrLeftC:
			case EnChannelType_SurrRightA:
			case EnChannelType_SurrRightB:
			case EnChannelType_SurrRightC:
				return context.getResources().getString(R.string.measurement_surround);

			case EnChannelType_SBackLeft:
			case EnChannelType_SBackRight:
			case EnChannelType_SBackCenter:
				return context.getResources().getString(R.string.measurement_surround_back);

			// Eighteen subwoofer types share this one label, unlike getSpeakerPairName, which
			// keeps positional labels.
			case EnChannelType_SWLFE:
			case EnChannelType_SWMix1:
			case EnChannelType_SWMix2:
			case EnChannelType_SWMix3:
			case EnChannelType_SWMix4:
			case EnChannelType_SWLeft2sp:
			case EnChannelType_SWRight2sp:
			case EnChannelType_SWFront2sp:
			case EnChannelType_SWBack2sp:
			case EnChannelType_SWLeft3sp:
			case EnChannelType_SWRight3sp:
			case EnChannelType_SWRear3sp:
			case EnChannelType_SWFrontLeft3sp:
			case EnChannelType_SWFrontRight3sp:
			case EnChannelType_SWFrontLeft4sp:
			case EnChannelType_SWFrontRight4sp:
			case EnChannelType_SWBackLeft4sp:
			case EnChannelType_SWBackRight4sp:
				return context.getResources().getString(R.string.measurement_subwoofer);

			case EnChannelType_FrontHeightLeft:
			case EnChannelType_FrontHeightRight:
				return context.getResources().getString(R.string.measurement_front_height);

			case EnChannelType_RearHeightLeft:
			case EnChannelType_RearHeightRight:
				return context.getResources().getString(R.string.measurement_rear_height);

			case EnChannelType_SurrHeightLeft:
			case EnChannelType_SurrHeightRight:
				return context.getResources().getString(R.string.measurement_Surround_height);

			case EnChannelType_FrontWideLeft:
			case EnChannelType_FrontWideRight:
				return context.getResources().getString(R.string.measurement_front_wide);

			case EnChannelType_FrontHeightCenter:
				return context.getResources().getString(R.string.measurement_center_height);

			case EnChannelType_FrontHeightWideLeft:
			case EnChannelType_FrontHeightWideRight:
				return "Front Height Wide";

			case EnChannelType_TopBackLeft:
			case EnChannelType_TopBackRight:
				return context.getResources().getString(R.string.measurement_top_rear);
			case EnChannelType_TopFrontLeft:
			case EnChannelType_TopFrontRight:
				return context.getResources().getString(R.string.measurement_top_front);

			case EnChannelType_TopMiddleLeft:
			case EnChannelType_TopMiddleRight:
				return context.getResources().getString(R.string.measurement_top_middle);

			case EnChannelType_SBHeightLeft:
			case EnChannelType_SBHeightRight:
				return "Surround Back Height";


			case EnChannelType_FrontDolbyLeft:
			case EnChannelType_FrontDolbyRight:
				return context.getResources().getString(R.string.measurement_front_dolby);
			case EnChannelType_FrontDolbyCenter:
				return context.getResources().getString(R.string.measurement_front_dolby);
			case EnChannelType_SBDolbyCenter:
				return context.getResources().getString(R.string.measurement_back_dolby);
			case EnChannelType_SurrDolbyLeft:
			case EnChannelType_SurrDolbyRight:
				return context.getResources().getString(R.string.measurement_surround_dolby);
			case EnChannelType_SBDolbyLeft:
			case EnChannelType_SBDolbyRight:
				return context.getResources().getString(R.string.measurement_back_dolby);
			case EnChannelType_Overhead:
				return context.getResources().getString(R.string.measurement_top_surround);
			// "" for any type without a location group.
			default:
				return "";
		}
	}

	/**
	 * Returns the mirrored partner of a channel. Left and right swap within each family.
	 * Center-type channels, Overhead and the listed subwoofers return themselves. Types with no
	 * case return null: SWLFE2sp, SWLFE3sp, SWFront3sp, SWMiddle2sp, SWLeft3sp and SWRight3sp. A
	 * null argument throws NullPointerException.
	 */
	public static EnChannelType getSpeakerPair(EnChannelType channelType) {
		switch (channelType) {
			case EnChannelType_FrontLeft:
				return EnChannelType.EnChannelType_FrontRight;
			case EnChannelType_FrontRight:
				return EnChannelType.EnChannelType_FrontLeft;

			case EnChannelType_Center:
				return EnChannelType.EnChannelType_Center;

			case EnChannelType_SurrRight:
				return EnChannelType.EnChannelType_SurrLeft;
			case EnChannelType_SurrLeft:
				return EnChannelType.EnChannelType_SurrRight;
			case EnChannelType_SurrRightA:
				return EnChannelType.EnChannelType_SurrLeftA;
			case EnChannelType_SurrLeftA:
				return EnChannelType.EnChannelType_SurrRightA;
			case EnChannelType_SurrRightB:
				return EnChannelType.EnChannelType_SurrLeftB;
			case EnChannelType_SurrLeftB:
				return EnChannelType.EnChannelType_SurrRightB;
			case EnChannelType_SurrRightC:
				return EnChannelType.EnChannelType_SurrLeftC;
			case EnChannelType_SurrLeftC:
				return EnChannelType.EnChannelType_SurrRightC;
			case EnChannelType_SBackLeft:
				return EnChannelType.EnChannelType_SBackRight;
			case EnChannelType_SBackRight:
				return EnChannelType.EnChannelType_SBackLeft;
			// SBackCenter is paired with SBackRight, not with itself, unlike the other center-type
			// channels.
			case EnChannelType_SBackCenter:
				return EnChannelType.EnChannelType_SBackRight;

			case EnChannelType_FrontHeightRight:
				return EnChannelType.EnChannelType_FrontHeightLeft;
			case EnChannelType_FrontHeightLeft:
				return EnChannelType.EnChannelType_FrontHeightRight;
			case EnChannelType_RearHeightRight:
				return EnChannelType.EnChannelType_RearHeightLeft;
			case EnChannelType_RearHeightLeft:
				return EnChannelType.EnChannelType_RearHeightRight;
			case EnChannelType_SurrHeightRight:
				return EnChannelType.EnChannelType_SurrHeightLeft;
			case EnChannelType_SurrHeightLeft:
				return EnChannelType.EnChannelType_SurrHeightRight;
			case EnChannelType_FrontWideRight:
				return EnChannelType.EnChannelType_FrontWideLeft;
			case EnChannelType_FrontWideLeft:
				return EnChannelType.EnChannelType_FrontWideRight;

			case EnChannelType_FrontHeightCenter:
				return EnChannelType.EnChannelType_FrontHeightCenter;

			case EnChannelType_FrontHeightWideRight:
				return EnChannelType.EnChannelType_FrontHeightWideLeft;
			case EnChannelType_FrontHeightWideLeft:
				return EnChannelType.EnChannelType_FrontHeightWideRight;

			case EnChannelType_TopMiddleRight:
				return EnChannelType.EnChannelType_TopMiddleLeft;
			case EnChannelType_TopMiddleLeft:
				return EnChannelType.EnChannelType_TopMiddleRight;
			case EnChannelType_TopFrontRight:
				return EnChannelType.EnChannelType_TopFrontLeft;
			case EnChannelType_TopFrontLeft:
				return EnChannelType.EnChannelType_TopFrontRight;
			case EnChannelType_TopBackRight:
				return EnChannelType.EnChannelType_TopBackLeft;
			case EnChannelType_TopBackLeft:
				return EnChannelType.EnChannelType_TopBackRight;
			case EnChannelType_SurrDolbyLeft:
				return EnChannelType.EnChannelType_SurrDolbyRight;
			case EnChannelType_SurrDolbyRight:
				return EnChannelType.EnChannelType_SurrDolbyLeft;
			case EnChannelType_FrontDolbyLeft:
				return EnChannelType.EnChannelType_FrontDolbyRight;
			case EnChannelType_FrontDolbyRight:
				return EnChannelType.EnChannelType_FrontDolbyLeft;
			case EnChannelType_FrontDolbyCenter:
				return EnChannelType.EnChannelType_FrontDolbyCenter;
			case EnChannelType_SBDolbyRight:
				return EnChannelType.EnChannelType_SBDolbyLeft;
			case EnChannelType_SBDolbyLeft:
				return EnChannelType.EnChannelType_SBDolbyRight;
			case EnChannelType_SBDolbyCenter:
				return EnChannelType.EnChannelType_SBDolbyCenter;
			case EnChannelType_SBHeightLeft:
				return EnChannelType.EnChannelType_SBHeightRight;
			case EnChannelType_SBHeightRight:
				return EnChannelType.EnChannelType_SBHeightLeft;
			case EnChannelType_Overhead:
				return EnChannelType.EnChannelType_Overhead;

			// Subwoofers are paired with themselves
			case EnChannelType_SWLFE:
				return EnChannelType.EnChannelType_SWLFE;
			case EnChannelType_SWLeft2sp:
				return EnChannelType.EnChannelType_SWLeft2sp;
			case EnChannelType_SWRight2sp:
				return EnChannelType.EnChannelType_SWRight2sp;
			case EnChannelType_SWFront2sp:
				return EnChannelType.EnChannelType_SWFront2sp;
			case EnChannelType_SWBack2sp:
				return EnChannelType.EnChannelType_SWBack2sp;
			case EnChannelType_SWRear3sp:
				return EnChannelType.EnChannelType_SWRear3sp;
			case EnChannelType_SWFrontLeft3sp:
				return EnChannelType.EnChannelType_SWFrontLeft3sp;
			case EnChannelType_SWFrontRight3sp:
				return EnChannelType.EnChannelType_SWFrontRight3sp;
			case EnChannelType_SWFrontLeft4sp:
				return EnChannelType.EnChannelType_SWFrontLeft4sp;
			case EnChannelType_SWFrontRight4sp:
				return EnChannelType.EnChannelType_SWFrontRight4sp;
			case EnChannelType_SWBackLeft4sp:
				return EnChannelType.EnChannelType_SWBackLeft4sp;
			case EnChannelType_SWBackRight4sp:
				return EnChannelType.EnChannelType_SWBackRight4sp;
			case EnChannelType_SWMix1:
				return EnChannelType.EnChannelType_SWMix1;
			case EnChannelType_SWMix2:
				return EnChannelType.EnChannelType_SWMix2;
			case EnChannelType_SWMix3:
				return EnChannelType.EnChannelType_SWMix3;
			case EnChannelType_SWMix4:
				return EnChannelType.EnChannelType_SWMix4;

			// null is returned for types with no pairing; callers that use the result must check
			// for it.
			default:
				return null;
		}
	}

	/**
	 * Matches, ignoring case, against the seven localized subwoofer group labels that
	 * getSpeakerPairName and getSpeakerPairNameWithLocation produce for subwoofers.
	 * MultEqApplication.mContext must already be set, and channelName must be non-null. The check
	 * only works while those labels are not also used by other groups.
	 */
	public static boolean isSubwooferChannelPair(String channelName) {
		return (channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.measurement_subwoofer)) ||
				channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.subwoofer_fl)) ||
				channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.subwoofer_fr)) ||
				channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.subwoofer_rl)) ||
				channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.subwoofer_rr)) ||
				channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.subwoofer_front)) ||
				channelName.equalsIgnoreCase(MultEqApplication.mContext.getResources().getString(R.string.subwoofer_rear)));
	}

	/**
	 * Maps a model-name string to a drawable id by exact, case-sensitive match. Any name not
	 * listed gets R.drawable.de_s700_900, so the result is never 0. A null name throws
	 * NullPointerException, because a switch on a String calls hashCode. The name is logged before
	 * matching.
	 */
	public static int getAVRImage(String currentAVRName) {
		int nResource;
		LogUtil.d("AVR Model Name:" + currentAVRName);
		// Names beginning with '*' are case labels like any other; the asterisk is part of the
		// string that must match.
		switch (currentAVRName) {
			case "Denon AVR-S740H":
			case "Denon AVR-S750H":
			case "Denon AVR-S760H":
			case "Denon AVR-S770H":
			case "Denon AVR-S940H":
			case "Denon AVR-S950H":
			case "Denon AVR-S960H":
			case "Denon AVR-S970H":
			case "Denon AVR-S980H":
				nResource = R.drawable.de_s700_900_newid;
				break;
			// This group shares its drawable with the default branch, so removing it would not
			// change the result.
			case "*AVR-S720W":
			case "*AVR-S920W":
			case "Denon AVR-S730H":
			case "Denon AVR-S930H":
				nResource = R.drawable.de_s700_900;
				break;
			case "Marantz NR1608":
			case "Marantz NR1609":
			case "Marantz NR1710":
			case "Marantz NR1711":
			case "*NR1607":
				nResource = R.drawable.ma_nr_class;
				break;
			case "*SR5011":
			case "Marantz SR5012":
			case "Marantz SR5013":
			case "Marantz SR5014":
			case "Marantz SR5015":
				nResource = R.drawable.ma_5000_class;
				break;
			case "Marantz SR6012":
			case "Marantz SR6013":
			case "Marantz SR6014":
			case "Marantz SR6015":
			case "*SR6011":
				nResource = R.drawable.ma_6000_class;
				break;
			case "Marantz AV7703":
			case "Marantz AV7704":
			case "Marantz AV7705":
			case "Marantz AV7706":
			case "Marantz AV8805":
			case "Marantz AV8805A":
			case "Marantz SR7011":
			case "Marantz SR7012":
			case "Marantz SR7013":
			case "Marantz SR7015":
			case "Marantz SR8012":
			case "Marantz SR8015":
				nResource = R.drawable.ma_8000_class;
				break;
			case "Marantz CINEMA 50":
			case "Marantz CINEMA 50 SERIES 2":
				nResource = R.drawable.ma_cinema50_class;
				break;
			case "Marantz CINEMA 60":
			case "Marantz CINEMA 60 SERIES 2":
				nResource = R.drawable.ma_cinema60_class;
				break;
			case "Marantz CINEMA 70s":
			case "Marantz CINEMA 70s SERIES 2":
				nResource = R.drawable.ma_cinema70s_class;
				break;
			case "Marantz AV 10":
				nResource = R.drawable.ma_av10;
				break;
			case "Marantz AV 20":
			case "Marantz AV 30":
			case "Marantz CINEMA 30":
			case "Marantz CINEMA 40":
				nResource = R.drawable.ma_av10;
				break;

			case "*AVR-X1300W":
			case "*AVR-X2300W":
			case "*AVR-X3300W":
			case "Denon AVR-X1400H":
			case "Denon AVR-X2400H":
			case "Denon AVR-X3400H":
				nResource = R.drawable.de_x1000_2000_3000;
				break;

			case "Denon AVR-X1500H":
			case "Denon AVR-X1600H":
			case "Denon AVR-X1700H":
			case "Denon AVR-X1800H":
			case "Denon AVR-X2500H":
			case "Denon AVR-X2600H":
			case "Denon AVR-X2700H":
			case "Denon AVR-X2800H":
			case "Denon AVR-X2900H":
			case "Denon AVR-X3500H":
			case "Denon AVR-X3600H":
			case "Denon AVR-X3700H":
			case "Denon AVR-X3800H":
			case "Denon AVR-X3900H":
			case "Denon AVC-X2850H":
			case "Denon AVC-X3700H":
			case "Denon AVC-X3800H":
			case "Denon AVC-X3900H":
				nResource = R.drawable.de_x1000_2000_3000_newid;
				break;

			case "Denon AVR-X4300H":
			case "Denon AVR-X6300H":
			case "Denon AVR-X4400H":
			case "Denon AVR-X6400H":
				nResource = R.drawable.de_x4000_6000;
				break;

			case "Denon AVR-X4500H":
			case "Denon AVR-X4700H":
			case "Denon AVR-X4800H":
			case "Denon AVR-X6500H":
			case "Denon AVR-X6700H":
			case "Denon AVR-X6800H":
			case "Denon AVC-X4700H":
			case "Denon AVC-X4800H":
			case "Denon AVC-X6500H":
			case "Denon AVC-X6700H":
			case "Denon AVC-X6800H":
				nResource = R.drawable.de_x4000_6000_newid;
				break;

			case "Denon AVR-X8500H":
			case "Denon AVC-X8500H":
				nResource = R.drawable.de_x8500;
				break;
			case "Denon AVC-A1H":
			case "Denon AVR-A1H":
				nResource = R.drawable.de_x8500;
				break;

			case "Denon AVR-A10H":
			case "Denon AVC-A10H":
			case "Denon AVR-X8500HA":
			case "Denon AVC-X8500HA":
			case "Denon AVR-A110":
			case "Denon AVC-A110":
				nResource = R.drawable.de_x8500;
				break;

			// Unknown and future names fall back to this image instead of failing.
			default:
				nResource = R.drawable.de_s700_900;
				break;
		}
		return nResource;
	}

	/**
	 * True for a fixed list of exact model-name strings, and false for anything else, including
	 * names that differ only in case. It accepts the same names as isNotFY23OrNewerModel, listed
	 * in a different order. A null name throws NullPointerException.
	 */
	public static boolean isOldModelAVRForDistanceConversion(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S750H":
			case "Denon AVR-S760H":
			case "Marantz NR1710":
			case "Denon AVR-S950H":
			case "Denon AVR-S960H":
			case "Marantz SR5014":
			case "Marantz SR5015":
			case "Marantz SR6014":
			case "Marantz SR6015":
			case "Marantz SR7015":
			case "Marantz NR1711":// FY21 AVR
			case "Denon AVR-S730H":
			case "Denon AVR-S740H":
			case "Denon AVR-S930H":
			case "Denon AVR-S940H":
			case "Marantz NR1608":
			case "Marantz NR1609":
			case "Marantz SR5012":
			case "Marantz SR5013":
			case "Marantz SR6012":
			case "Marantz SR6013":
			case "*SR5011":
			case "*SR6011":
			case "*NR1607":
			case "*AVR-S720W":
			case "*AVR-S920W":
			case "Marantz SR7011":

			case "Denon AVR-X1400H":
			case "Denon AVR-X2400H":
			case "Denon AVR-X3400H":
			case "*AVR-X1300W":
			case "*AVR-X2300W":
			case "*AVR-X3300W":

			case "Marantz AV7703":
			case "Marantz AV7704":
			case "Marantz AV7705":
			case "Marantz AV7706":
			case "Marantz AV8805":

			case "Denon AVR-X1500H":
			case "Denon AVR-X1600H":
			case "Denon AVR-X1700H":
			case "Denon AVR-X2500H":
			case "Denon AVR-X2600H":
			case "Denon AVR-X2700H":
			case "Denon AVR-X3500H":
			case "Denon AVR-X3600H":
			case "Denon AVR-X3700H":
			case "Denon AVC-X3700H":

			case "Denon AVR-X4300H":
			case "Denon AVR-X6300H":
			case "Denon AVR-X4400H":
			case "Denon AVR-X6400H":
			case "Denon AVC-X6500H":
			case "Denon AVR-X6500H":
			case "Denon AVR-X4500H":
			case "Denon AVC-X4700H":
			case "Denon AVR-X4700H":
			case "Denon AVC-X6700H":
			case "Denon AVR-X6700H":
			case "Marantz SR7012":
			case "Marantz SR8012":
			case "Marantz SR8015":
			case "Marantz SR7013":

			case "Denon AVC-X8500H":
			case "Denon AVR-X8500H":
				isOld = true;
				break;
			case "Denon AVC-A110":
			case "Denon AVR-A110":
				isOld = true;
				break;
			default:
				isOld = false;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against eight names. The first switch of isFY20toFy22AVR repeats this same set.
	 */
	public static boolean isFY20AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S750H":
			case "Denon AVR-S950H":
			case "Denon AVR-X1600H":
			case "Denon AVR-X2600H":
			case "Denon AVR-X3600H":
			case "Marantz NR1710":
			case "Marantz SR5014":
			case "Marantz SR6014":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against fourteen names. The second switch of isFY20toFy22AVR holds this same set
	 * plus two more names that isFY21FlagshipAVR accepts.
	 */
	public static boolean isFY21AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S960H":
			case "Denon AVR-X2700H":
			case "Denon AVR-X3700H":
			case "Denon AVC-X3700H":
			case "Denon AVR-X4700H":
			case "Denon AVC-X4700H":
			case "Denon AVR-X6700H":
			case "Denon AVC-X6700H":
			case "Marantz NR1711":
			case "Marantz SR5015":
			case "Marantz SR6015":
			case "Marantz SR7015":
			case "Marantz SR8015":
			case "Marantz AV7706":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * True for eight names split over two case groups; both groups set the same result, so the
	 * split does not change the outcome.
	 */
	public static boolean isFY21FlagshipAVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-A110":
			case "Denon AVC-A110":
			case "Denon AVR-X8500HA":
			case "Denon AVC-X8500HA":
			case "Marantz AV8805A":
				isOld = true;
				break;
			case "Denon AVR-X8500H":
			case "Denon AVC-X8500H":
			case "Marantz AV8805":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against two names, the same two that the third switch of isFY20toFy22AVR tests.
	 */
	public static boolean isFY22AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S760H":
			case "Denon AVR-X1700H":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against ten names; the second switch of isFY23OrAboveAVR repeats the same set.
	 */
	public static boolean isFY23AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S970H":
			case "Denon AVR-X2800H":
			case "Denon AVR-X3800H":
			case "Denon AVC-X3800H":
			case "Denon AVR-X4800H":
			case "Marantz CINEMA 70s":
			case "Marantz CINEMA 60":
			case "Marantz CINEMA 50":
			case "Marantz CINEMA 40":
			case "Denon AVC-X4800H":

				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against three names, the same as the third switch of isFY23OrAboveAVR.
	 */
	public static boolean isFY23FlagshipAVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Marantz AV 10":
			case "Denon AVR-A1H":
			case "Denon AVC-A1H":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against five names, the same as the first switch of isFY23OrAboveAVR.
	 */
	public static boolean isCY2023AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S770H":
			case "Denon AVR-X1800H":
			case "Denon AVC-X6800H":
			case "Denon AVR-X6800H":
			case "Marantz CINEMA 30":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against two names, the same as the fourth switch of isFY23OrAboveAVR.
	 */
	public static boolean isCY2024AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-A10H":
			case "Denon AVC-A10H":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against three names. isFY23OrAboveAVR tests the same three as prefixes instead,
	 * so a name that only begins with one of them passes there but fails here.
	 */
	public static boolean isCY2025AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Marantz AV 20":
			case "Marantz AV 30":
			case "Denon AVC-X2850H":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against seven names, the same as the last switch of isFY23OrAboveAVR.
	 */
	public static boolean isCY2026AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S980H":
			case "Denon AVR-X2900H":
			case "Denon AVR-X3900H":
			case "Denon AVC-X3900H":
			case "Marantz CINEMA 70s SERIES 2":
			case "Marantz CINEMA 60 SERIES 2":
			case "Marantz CINEMA 50 SERIES 2":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * True when the name begins with one fixed literal prefix, compared case-sensitively, so it
	 * covers several numbered models without listing them. A null name throws
	 * NullPointerException.
	 */
	public static boolean isPreAmpModel(String currentAVRName) {
		if (currentAVRName.startsWith("Marantz AV")) {
			return true;
		}
		return false;
	}

	/**
	 * Exact match against the nineteen names listed; this list does not follow any one of the
	 * is*AVR sets above.
	 */
	public static boolean isFourSubwooferModel(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Marantz AV 10":
			case "Marantz AV 20":
			case "Marantz AV 30":
			case "Denon AVR-A1H":
			case "Denon AVC-A1H":
			case "Denon AVR-X3800H":
			case "Denon AVC-X3800H":
			case "Denon AVR-X4800H":
			case "Denon AVC-X4800H":
			case "Marantz CINEMA 50":
			case "Marantz CINEMA 40":
			case "Denon AVC-X6800H":
			case "Denon AVR-X6800H":
			case "Marantz CINEMA 30":
			case "Denon AVC-X3900H":
			case "Denon AVR-X3900H":
			case "Denon AVR-A10H":
			case "Denon AVC-A10H":
			case "Marantz CINEMA 50 SERIES 2":
				isOld = true;
				break;
			default:
				isOld = false;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against four literal strings. One of them has no brand prefix, so it matches
	 * only a name given in exactly that form.
	 */
	public static boolean isNoZone2PreOutAVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S960H":
			case "Denon AVR-S760H":
			case "Denon AVR-X1700H":
			case "AVR-S970H":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Exact match against a fixed list of names, the same set that
	 * isOldModelAVRForDistanceConversion accepts.
	 */
	public static boolean isNotFY23OrNewerModel(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S750H":
			case "Denon AVR-S760H":
			case "Marantz NR1710":
			case "Marantz NR1711":
			case "Denon AVR-S950H":
			case "Denon AVR-S960H":
			case "Marantz SR5014":
			case "Marantz SR5015":
			case "Marantz SR6014":
			case "Marantz SR6015":
			case "Marantz SR7015":
			case "Marantz SR7012":
			case "Marantz SR8012":
			case "Marantz SR8015":
			case "Marantz SR7013":
			case "Marantz SR7011":


			case "Denon AVR-S730H":
			case "Denon AVR-S740H":
			case "Denon AVR-S930H":
			case "Denon AVR-S940H":
			case "*SR5011":
			case "Marantz NR1608":
			case "Marantz NR1609":
			case "Marantz SR5012":
			case "Marantz SR5013":
			case "Marantz SR6012":
			case "Marantz SR6013":
			case "*SR6011":
			case "*NR1607":
			case "*AVR-S720W":
			case "*AVR-S920W":

			case "Denon AVR-X1400H":
			case "Denon AVR-X2400H":
			case "Denon AVR-X3400H":
			case "*AVR-X1300W":
			case "*AVR-X2300W":
			case "*AVR-X3300W":

			case "Marantz AV7703":
			case "Marantz AV7704":
			case "Marantz AV7705":
			case "Marantz AV7706":
			case "Marantz AV8805":

			case "Denon AVR-X1500H":
			case "Denon AVR-X1600H":
			case "Denon AVR-X1700H":
			case "Denon AVR-X2500H":
			case "Denon AVR-X2600H":
			case "Denon AVR-X2700H":
			case "Denon AVR-X3500H":
			case "Denon AVR-X3600H":
			case "Denon AVR-X3700H":
			case "Denon AVC-X3700H":

			case "Denon AVR-X4300H":
			case "Denon AVR-X6300H":
			case "Denon AVR-X4400H":
			case "Denon AVR-X6400H":
			case "Denon AVC-X6500H":
			case "Denon AVR-X6500H":
			case "Denon AVR-X4500H":
			case "Denon AVC-X4700H":
			case "Denon AVR-X4700H":

			case "Denon AVC-X6700H":
			case "Denon AVR-X6700H":

			case "Denon AVC-X8500H":
			case "Denon AVR-X8500H":

			case "Denon AVC-A110":
			case "Denon AVR-A110":
				isOld = true;
				break;
			default:
				isOld = false;
				break;
		}
		return isOld;
	}

	/**
	 * Each switch can only turn the result to true, never back to false, so the result is the
	 * union of its four groups. The groups are the names of isFY20AVR, isFY21AVR and isFY22AVR,
	 * plus five of the eight names that isFY21FlagshipAVR accepts.
	 */
	private static boolean isFY20toFy22AVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S750H":
			case "Denon AVR-S950H":
			case "Denon AVR-X1600H":
			case "Denon AVR-X2600H":
			case "Denon AVR-X3600H":
			case "Marantz NR1710":
			case "Marantz SR5014":
			case "Marantz SR6014":
				isOld = true;
				break;
		}
		// This group is isFY21AVR's set plus the two names that isFY21FlagshipAVR lists beside
		// them in its first group.
		switch (currentAVRName) {
			case "Denon AVC-X3700H":
			case "Denon AVC-X4700H":
			case "Denon AVC-X6700H":
			case "Denon AVC-A110":
			case "Denon AVR-X3700H":
			case "Denon AVR-X4700H":
			case "Denon AVR-X6700H":
			case "Denon AVR-S960H":
			case "Denon AVR-A110":
			case "Denon AVR-X2700H":
			case "Marantz AV7706":
			case "Marantz NR1711":
			case "Marantz SR5015":
			case "Marantz SR6015":
			case "Marantz SR7015":
			case "Marantz SR8015":
				isOld = true;
				break;
		}
		// The same two names as isFY22AVR.
		switch (currentAVRName) {
			case "Denon AVR-S760H":
			case "Denon AVR-X1700H":
				isOld = true;
				break;
		}

		// These three are the second case group of isFY21FlagshipAVR.
		switch (currentAVRName) {
			case "Denon AVC-X8500H":
			case "Denon AVR-X8500H":
			case "Marantz AV8805":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * The union of isCY2023AVR, isFY23AVR, isFY23FlagshipAVR, isCY2024AVR, isCY2025AVR and
	 * isCY2026AVR. Each later test can only turn the result to true. Only the isCY2025AVR names
	 * are matched by prefix; the others need an exact match.
	 */
	private static boolean isFY23OrAboveAVR(String currentAVRName) {
		boolean isOld = false;
		switch (currentAVRName) {
			case "Denon AVR-S770H":
			case "Denon AVR-X1800H":
			case "Denon AVC-X6800H":
			case "Denon AVR-X6800H":
			case "Marantz CINEMA 30":
				isOld = true;
				break;
		}

		switch (currentAVRName) {
			case "Denon AVC-X3800H":
			case "Denon AVC-X4800H":
			case "Denon AVR-S970H":
			case "Denon AVR-X2800H":
			case "Denon AVR-X3800H":
			case "Denon AVR-X4800H":
			case "Marantz CINEMA 40":
			case "Marantz CINEMA 50":
			case "Marantz CINEMA 60":
			case "Marantz CINEMA 70s":
				isOld = true;
				break;
		}

		switch (currentAVRName) {
			case "Denon AVC-A1H":
			case "Denon AVR-A1H":
			case "Marantz AV 10":
				isOld = true;
				break;
		}

		switch (currentAVRName) {
			case "Denon AVR-A10H":
			case "Denon AVC-A10H":
				isOld = true;
				break;
		}

		// startsWith rather than equals, so a model name extending any of these three strings also
		// counts here.
		if (currentAVRName.startsWith("Marantz AV 20") || currentAVRName.startsWith("Marantz AV 30") || currentAVRName.startsWith("Denon AVC-X2850H")) {
			isOld = true;
		}

		// This group repeats isCY2026AVR's seven names.
		switch (currentAVRName) {
			case "Denon AVC-X3900H":
			case "Denon AVR-S980H":
			case "Denon AVR-X2900H":
			case "Denon AVR-X3900H":
			case "Marantz CINEMA 60 SERIES 2":
			case "Marantz CINEMA 50 SERIES 2":
			case "Marantz CINEMA 70s SERIES 2":
				isOld = true;
				break;
		}
		return isOld;
	}

	/**
	 * Multiplies the density scale by the 160 dpi baseline and truncates to an int. For example, a
	 * density of 2.75 gives 440. A scale of 1.0 gives 160.
	 */
	public static int getPixelDensity(Context context) {

		int density = (int) (context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);

		return density;

	}

	/**
	 * Builds the y-axis tick values from +20 down to -30 in steps of 5. totalBars = (30 + 20) / 5
	 * = 10, so the array holds 11 values: [20, 15, ..., 0, ..., -30]. The -30 and 20 limits match
	 * the range passed to getTargetCurveDisplayingPoints and getPlotPointsOfFrontSpeakers.
	 */
	public static float[] calculateGraphYAxis() {

		final int yAxisMinVal = -30;
		final int yAxisMaxVal = 20;
		final int incrementVal = 5;

		// Math.abs turns the negative minimum into a distance, so the sum is the full 50-unit
		// span. If incrementVal does not divide it evenly, integer division drops the remainder
		// and the lowest tick lands above the minimum.
		int totalBars = ((Math.abs(yAxisMinVal) + (yAxisMaxVal)) / incrementVal);
		float[] yPoints = new float[totalBars + 1]; // basically for including 0 value
		for (int index = totalBars; index >= 0; index--) {
			// Index 0 holds the maximum and each later index is one step lower. Filling from the
			// top index down gives the same array as filling upward.
			yPoints[index] = yAxisMaxVal - (index * incrementVal);
			LogUtil.i("Y-Points>>" + index + "," + yPoints[index]);
		}
		return yPoints;
	}

	/**
	 * Tests the touch against a circle of radius 50 around each curve point. Point i sits at x = i
	 * and y = view height - yPoints[i], so higher values are drawn higher on screen. On the first
	 * hit, the method returns the touch X, not the index, pulled in by 50 when X is at or past the
	 * view width. It returns -1 when nothing is hit or yPoints is null.
	 */
	public static int getLineTouchedPoint(float yPoints[], int X, int Y, View mTouchedView) {
		int foundPoint = -1;

		LogUtil.d("Width: " + mTouchedView.getWidth() + " | Touch: " + X);


		// Hit tolerance in the same units as X, Y and the view size.
		int radiusOfTouchPoint = 50;
		if (yPoints != null) {
			for (int index = 0; index < yPoints.length; index++) {
				// Example: view height 400 and yPoints[10] = 120 put the point at (10, 280). A
				// touch at (30, 290) is 20 and 10 away, and 400 + 100 = 500 < 2500, so it counts
				// as a hit.
				if (Utility.inCircle(X, Y, index, mTouchedView.getHeight() - yPoints[index], radiusOfTouchPoint)) {
					// A touch at or beyond the right edge is moved inward by the radius, so the
					// returned x stays inside the view width in the usual case.
					if (X >= mTouchedView.getWidth()) {
						X -= radiusOfTouchPoint;
					}
					// The loop stops at the first point in index order that is hit, so lower
					// indexes take priority when circles overlap.
					foundPoint = X;

					break;
				}
			}
		}
		return foundPoint;
	}

	/**
	 * Strict less-than, so a point exactly on the circle does not count. For example, (3, 4)
	 * against a circle of radius 5 at the origin gives 25 < 25, which is false. Comparing squared
	 * distances avoids a square root.
	 */
	public static boolean inCircle(float x, float y, float circle_x,
								   float circle_y, float radius) {
		return (Math.pow((x - circle_x), 2) + Math.pow((y - circle_y), 2) < Math
				.pow(radius, 2));
	}

	/**
	 * Rounds half up, away from zero, to precision decimal places, using BigDecimal built from the
	 * float's shortest decimal text. Examples: round(2.675f, 2) gives 2.68, and round(-2.5f, 0)
	 * gives -3.0. A negative precision rounds to tens or hundreds: round(1234f, -2) gives 1200.
	 * NaN and infinities make the BigDecimal constructor throw NumberFormatException, and the
	 * method then returns 0.0f.
	 */
	public static float round(float value, int precision) {
		BigDecimal bigDecimal;
		float newValue = 0.0f;

		try {
			// Float.toString gives the shortest decimal that round-trips, such as "2.675", so the
			// rounding works on the digits a user sees and not on the float's longer binary
			// expansion.
			bigDecimal = new BigDecimal(Float.toString(value));
			// ROUND_HALF_UP moves ties away from zero, so 0.125 at scale 2 becomes 0.13 and -0.125
			// becomes -0.13.
			bigDecimal = bigDecimal.setScale(precision,
					BigDecimal.ROUND_HALF_UP);
			newValue = bigDecimal.floatValue();

		} catch (NumberFormatException e) {
		}

		// Stays 0.0f only when the conversion threw; every finite input reaches floatValue.
		return newValue;
	}

	/**
	 * Formats with two decimals in the locale of MultEqApplication.mContext's configuration,
	 * adding an explicit '+' only for positive values. Examples: 1.5 gives "+1.50", -0.25 gives
	 * "-0.25", and 0 gives "0.00". In a locale that uses a comma, 1.5 gives "+1,50". mContext must
	 * already be set.
	 */
	public static String getSignedValue(float value) {
		String value1 = String.format(MultEqApplication.mContext.getResources().getConfiguration().locale, "%.2f", value);
		if (value > 0) {
			// The '+' comes from the pattern itself, because %.2f prints a sign only for
			// negatives.
			value1 = String.format(MultEqApplication.mContext.getResources().getConfiguration().locale, "+%.2f", value);
		}
		return value1;
	}

	/**
	 * Returns one y value per horizontal pixel of the chart for EnChannelType_FrontLeft, over the
	 * -30 to 20 range, from MultEqApplication.selectedMultEqData. The array is sized before any
	 * data check. So when there is no selected data, no points, or an error code other than
	 * Success, it comes back as all zeros with the chart's width.
	 */
	public static float[] getPlotPointsFromMultEqData(Context context, int screenMode) {


		CGSize dimensionOfChart = new CGSize();
		// getDimension gives pixels; the int cast truncates them. These values are the chart size
		// for every screenMode except the small one.
		int defaultWidth = (int) context.getResources().getDimension(R.dimen.grid_image_width);
		int defaultHeight = (int) context.getResources().getDimension(R.dimen.grid_image_height);
		try {
			// screenMode is compared with the platform SCREENLAYOUT_SIZE_SMALL constant, so
			// callers must pass a platform SCREENLAYOUT_SIZE_* value, not a getScreenType code.
			// Any exception while measuring the display falls back to the resource width.
			dimensionOfChart.width = (screenMode == Configuration.SCREENLAYOUT_SIZE_SMALL) ? Utility.getDisplaySize(context).getDisplayWidth() : defaultWidth;
		} catch (Exception e) {
			dimensionOfChart.width = defaultWidth;
		}

		try {
			dimensionOfChart.height = (screenMode == Configuration.SCREENLAYOUT_SIZE_SMALL) ? Utility.getDisplaySize(context).getDisplayHeight() : defaultHeight;
		} catch (Exception e) {
			dimensionOfChart.height = defaultHeight;
		}

		// Fixed to the front-left channel; the curve shown never depends on any other channel.
		EnChannelType enChannelType = EnChannelType.EnChannelType_FrontLeft;
		// The width is cast to int, so the array has one slot per whole pixel and drops any
		// fractional part.
		float[] plotPoints = new float[(int) dimensionOfChart.width];

		if (MultEqApplication.selectedMultEqData != null) {
			List<CGPoint> cgPoints = MultEqApplication.selectedMultEqData.
					getTargetCurveDisplayingPoints(dimensionOfChart, enChannelType, -30, 20);
			if (cgPoints != null) {
				// Points are copied only on success. On any other code the zero-filled array goes
				// back as it is.
				if (MultEqApplication.selectedMultEqData.getCurveEditorErrorCode() == EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success) {
					// Reads by index up to the array length, so the returned point list must hold
					// at least as many points as the chart is wide.
					for (int i = 0; i < plotPoints.length; i++) {
						plotPoints[i] = cgPoints.get(i).y;
					}
				}
			}
		}
		return plotPoints;
	}

	/**
	 * Reads a cached file through getJsonReader and MultEqData.unarchiveLite, then asks for the
	 * front-speaker curve at the default chart size over the -30 to 20 range. The y values are
	 * copied into an array as wide as the chart. If no curve comes back, a flat line of zeros is
	 * used instead.
	 */
	public static float[] getPlotPointsFromFile(Context context, String cacheFileName) {

		// May be null when the storage check fails or the file cannot be opened; it is passed to
		// unarchiveLite as it is.
		JsonReader jsonReader = getJsonReader(cacheFileName);

		// multEqData is used below without a null check.
		MultEqData multEqData = MultEqData.unarchiveLite(jsonReader);

		int defaultAndroidWidth = (int) context.getResources().getDimension(R.dimen.grid_image_width);
		int defaultAndroidHeight = (int) context.getResources().getDimension(R.dimen.grid_image_height);

		CGSize dimensionOfChart = new CGSize();
		dimensionOfChart.width = defaultAndroidWidth;
		dimensionOfChart.height = defaultAndroidHeight;

		List<CGPoint> targetCurveDisplayingPoints = multEqData
				.getPlotPointsOfFrontSpeakers(dimensionOfChart, -30, 20);
		// The fallback adds one point per pixel with y = 0, so the copy loop below fills the array
		// exactly and draws a flat line.
		if (targetCurveDisplayingPoints == null) {
			targetCurveDisplayingPoints = new ArrayList<CGPoint>();
			for (int index = 0; index < dimensionOfChart.width; index++) {
				targetCurveDisplayingPoints.add(new CGPoint(index, 0));
			}
		}
		// The array is sized from the chart width, so the curve list must not hold more points
		// than that or the copy loop overruns it.
		float[] plotPoints = new float[(int) dimensionOfChart.width];

		int index = 0;
		for (CGPoint point : targetCurveDisplayingPoints) {
			plotPoints[index] = point.y;
			index += 1;
		}
		return plotPoints;
	}

	/**
	 * Loads a cached file and returns getFrequencyRangeRolloff of its front channel. It returns 0
	 * when the data, the detected-channel list or any front channel is missing.
	 */
	public static float getFrontChannelFrequencyRangeRolloff(String cacheFileName) {

		float frequencyRangeRolloff = 0;

		JsonReader jsonReader = getJsonReader(cacheFileName);

		MultEqData multEqData = MultEqData.unarchiveLite(jsonReader);

		Channel frontChannel = null;
		if (multEqData != null && multEqData.getDetectedChannels() != null) {
			// The loop does not break, so when both front channels are present the later one in
			// the list supplies the value.
			for (Channel channel : multEqData.getDetectedChannels()) {
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontLeft || channel.getChannelType() == EnChannelType.EnChannelType_FrontRight) {
					// Either FrontLeft or FrontRight qualifies; whichever matched last is kept.
					frontChannel = channel;
				}
			}
		}
		if (frontChannel != null) {
			frequencyRangeRolloff = frontChannel.getFrequencyRangeRolloff();
		}

		// 0 here means no front channel was found, or that channel reports 0.
		return frequencyRangeRolloff;
	}

	/**
	 * Returns a new array that follows a fixed display order. Each pass takes the first channel of
	 * one type; later duplicates, and types not named in any pass, are dropped. The caller's array
	 * is not changed, and null comes back as null. For example, [SWLFE, Center, FrontRight,
	 * FrontLeft, FrontLeft] becomes [FrontLeft, FrontRight, Center, SWLFE]. Each type costs one
	 * full scan.
	 */
	public static Channel[] sortChannelArray(Channel[] originalChannels) {
		if (null != originalChannels) {
			// Channels are collected here in display order; the array is sized at the end, once
			// the count is known.
			List<Channel> channelsList = new ArrayList<Channel>();
			// Every pass scans from the start and breaks at its first match. This both picks the
			// earliest channel of that type and limits each type to one entry.
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_Center) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				// Left surrounds run C, B, A, then plain, and the right side below runs plain, A,
				// B, C. The two sides mirror around the center of the list.
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrLeftC) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrLeftB) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrLeftA) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrLeft) {
					channelsList.add(channel);
					break;
				}
			}

			// The right surround side starts here, in the reverse of the left side's order.
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrRightA) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrRightB) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrRightC) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBackLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBackRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBackCenter) {
					channelsList.add(channel);
					break;
				}
			}
			// After the surrounds and surround-backs come the wider and higher layers: wide,
			// height, the front types whose names contain Dolby, then the top pairs.
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontWideLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontWideRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontHeightLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontHeightRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontDolbyLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontDolbyRight) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_TopFrontLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_TopFrontRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_TopMiddleLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_TopMiddleRight) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrDolbyLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrDolbyRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_TopBackLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_TopBackRight) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrHeightLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SurrHeightRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_RearHeightLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_RearHeightRight) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBDolbyLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBDolbyRight) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBDolbyCenter) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontHeightCenter) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_Overhead) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontHeightWideLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontHeightWideRight) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBHeightLeft) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SBHeightRight) {
					channelsList.add(channel);
					break;
				}
			}

			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_FrontDolbyCenter) {
					channelsList.add(channel);
					break;
				}
			}

			// Sub
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWLFE) {
					channelsList.add(channel);
					break;
				}
			}
			// The subwoofer passes start with SWLFE and continue by position (left, right, front,
			// back, the 4-sub corners), then the middle and LFE multi-sub types, and end with
			// SWMix1 to SWMix4.
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWLeft2sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWLeft3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWFrontLeft3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWRight2sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWRight3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWFrontRight3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWFront2sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWFront3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWBack2sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWRear3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWFrontLeft4sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWFrontRight4sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWBackLeft4sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWBackRight4sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWMiddle2sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWLFE2sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWLFE3sp) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix1) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix2) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix3) {
					channelsList.add(channel);
					break;
				}
			}
			for (int index = 0; index < originalChannels.length; index++) {
				Channel channel = originalChannels[index];
				if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix4) {
					channelsList.add(channel);
					break;
				}
			}

			// Reassigning the parameter replaces only the local reference, so the caller's
			// original array keeps its contents and order.
			originalChannels = new Channel[channelsList.size()];
			for (int index = 0; index < channelsList.size(); index++) {
				originalChannels[index] = channelsList.get(index);
			}
		}
		return originalChannels;
	}

	/**
	 * Returns 0 every time; the context is not read.
	 */
	public static int getStatusBarHeight(Context context) {
		return 0;
	}

	/**
	 * Instance method, not static, and it returns 0 whatever the view and width are.
	 */
	int getSuitableGridItemCountInARow(View view, int onePieceOfGridWidth) {
		return 0;
	}

	int getSuitableGridItemCountInAColumn(View view, int onePieceOfGridHeight) {
		return 0;
	}

	/**
	 * Builds the rows of the share dialog from the ShareItems that popAppListToShare creates. Row
	 * positions must match that method's activities list.
	 */
	static class SharedItemAdapter extends ArrayAdapter<ShareItem> {

		private final Context context;
		private final Activity activity;
		/**
		 * The same list passed to the super constructor, kept so getView can read the label and
		 * package for a position.
		 */
		ArrayList<ShareItem> sharedItem;

		public SharedItemAdapter(Context context, Activity activity, ArrayList<ShareItem> sharedItem) {
			super(context, R.layout.list_item_share, sharedItem);
			this.context = context;
			this.activity = activity;
			this.sharedItem = sharedItem;
		}

		/**
		 * Inflates a new list_item_share row on every call with the activity's inflater. It sets
		 * the app label and then the icon, which the package manager looks up by package name. If
		 * the icon lookup fails, for example because the package has been removed, the image stays
		 * empty and the row is still returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The root is null, so the attach flag has no effect, and the view comes back without
			// layout parameters from a parent.
			View rowView = activity.getLayoutInflater().inflate(R.layout.list_item_share, null, true);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.tv_app_icon);
			TextView textView = (TextView) rowView.findViewById(R.id.tv_app_name);
			textView.setText(sharedItem.get(position).getTextName());
			PackageManager packageManager = context.getPackageManager();
			// getApplicationIcon throws NameNotFoundException for an unknown package; the empty
			// catch leaves the row without an icon.
			try {
				imageView.setImageDrawable(packageManager.getApplicationIcon(sharedItem.get(position).getPackageName()));
			} catch (Exception e) {

			}
			return rowView;
		}
	}

	/**
	 * Pairs the label shown in the share dialog with the package name used to fetch its icon. One
	 * is built for each resolved activity.
	 */
	private static class ShareItem {
		private String textName;
		private String packageName;

		public ShareItem(String textName, String packageName) {
			this.textName = textName;
			this.packageName = packageName;
		}

		public String getTextName() {
			return textName;
		}

		public void setTextName(String textName) {
			this.textName = textName;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
	}
}
