/*
 * Shows one of seven bundled help pages in a WebView, picking the page from the integer "choice"
 * argument. onCreateView first binds the WebView through initUIComponents, then maps the choice to
 * a string-resource path and passes it to Utility.loadHTML. For the about page (choice 5) it also
 * installs a WebViewClient before loading. That client fills in the installed version name and a
 * store link chosen by isKindleFire once the page has loaded, and it hands links on the store host
 * to an outside activity instead of loading them in place.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.Utility;

public class HelpDetailFragment extends Fragment {

    /**
     * shouldOverrideUrlLoading checks these prefixes, and any URL starting with either one is
     * opened through an ACTION_VIEW intent.
     */
    public static final String GOOGLE_PLAY_URL_HTTP = "http://play.google.com";
    public static final String GOOGLE_PLAY_URL_HTTPS = "https://play.google.com";
    /**
     * initUIComponents sets this before the switch runs, because case 5 attaches its client to
     * this view.
     */
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_detail, container, false);

        initUIComponents(view);

        Bundle arg = this.getArguments();
        String url = null;
        // Bundle.getInt returns 0 for a missing key, so a fragment created without "choice" shows
        // the introduction page.
        switch(arg.getInt("choice")) {
        case 0:
            url = getString(R.string.help_html_path_introduction);
            break;
        case 1:
            url = getString(R.string.help_html_path_measuring_your_room);
            break;
        case 2:
            url = getString(R.string.help_html_path_editing_your_room);
            break;
        case 3:
            url = getString(R.string.help_html_path_sharing_curves);
            break;
        case 4:
            url = getString(R.string.help_html_path_support);
            break;
        case 5:

            url = getString(R.string.help_html_path_about);

            // If the package lookup throws, the catch below swallows it and this initial value is
            // what the page script receives.
            String appVersion = "";
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appVersion = pInfo.versionName;
            }catch(Exception e) {
            }

            String linkHtml = "";
            String linkToStore = "";
            // Devices matched by isKindleFire get a link built from the package name. All other
            // devices get a fixed details link with the package id written into it.
            if (isKindleFire()) {
                linkToStore = "http://www.amazon.com/gp/mas/dl/android?p=" + getActivity().getPackageName();
                linkHtml = "<a href=" + linkToStore + ">" + getResources().getString(R.string.link_to_amazon_appstore) + "</a>";
            } else {
                linkToStore = " https://play.google.com/store/apps/details?id=com.zendanor.AudysseyMultEq";
                linkHtml = "<a href=" + linkToStore + ">" + getResources().getString(R.string.link_to_google_play) + "</a>";
            }

            // Copied into finals so the anonymous WebViewClient below can capture them.
            final String finalLinkHtml = linkHtml;
            final String finalAppVersion = appVersion;

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs only after the page has finished loading, so the page's updateVersion
                    // and updateLinkToStore functions exist. Each javascript: URL evaluates one
                    // call in the current page, with the value spliced between single quotes.
                    mWebView.loadUrl("javascript:updateVersion('" + finalAppVersion + "');");
                    mWebView.loadUrl("javascript:updateLinkToStore('" + finalLinkHtml + "');");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells the WebView the app handled the navigation. Returning
                    // false lets the WebView load the URL itself, which happens for other hosts
                    // and when starting the activity throws.
                    if (url.startsWith(GOOGLE_PLAY_URL_HTTP) || url.startsWith(GOOGLE_PLAY_URL_HTTPS)) {
                        try {
                            Intent startGooglePlay = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startGooglePlay);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            break;
        case 6:
            url = getString(R.string.help_html_path_legal);
            break;
        }

        // Loading comes after the client is set, so for the about page onPageFinished fires for
        // this same load.
        Utility.loadHTML(getActivity(), mWebView, url);

        return view;
    }

    /**
     * True only when the manufacturer string equals the constant exactly and the model equals one
     * of the listed names. Every comparison is case-sensitive, so any other spelling returns
     * false.
     */
    public static boolean isKindleFire() {
        return ((Build.MANUFACTURER.equals("Amazon")) && (Build.MODEL.equals("KFGIWI") ||
                Build.MODEL.equals("KFTBWI") ||
                Build.MODEL.equals("KFFOWI") ||
                Build.MODEL.equals("KFSAWA") ||
                Build.MODEL.equals("KFSAWI") ||
                Build.MODEL.equals("KFARWI") ||
                Build.MODEL.equals("KFMEWI") ||
                Build.MODEL.equals("KFASWI") ||
                Build.MODEL.equals("KFAPWA") ||
                Build.MODEL.equals("KFAPWI") ||
                Build.MODEL.equals("KFTHWA") ||
                Build.MODEL.equals("KFTHWI") ||
                Build.MODEL.equals("KFSOWI") ||
                Build.MODEL.equals("KFJWA") ||
                Build.MODEL.equals("KFJWI") ||
                Build.MODEL.equals("KFTT") ||
                Build.MODEL.equals("KFOT") ||
                Build.MODEL.equals("Kindle Fire"))
        );
    }

    void initUIComponents(View parentView) {
        mWebView = (WebView) parentView.findViewById(R.id.help_detail_webView);
        // The vertical scroll bar is hidden, but the page can still scroll.
        mWebView.setVerticalScrollBarEnabled(false);
    }
}
