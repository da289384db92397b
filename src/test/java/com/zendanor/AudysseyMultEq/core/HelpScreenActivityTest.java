/*
 * Exercises the help button on the home screen's title bar. pressHelp taps or long-presses it and
 * returns the intent MainActivity started, and each test builds that intent into the activity it
 * names. One test opens every help topic in turn, checks the URL loaded into the web view, and
 * reads that page from the assets; for the about page it also checks the script hooks. The other
 * checks the splash picture and that the splash screen finishes by itself once three seconds of
 * looper time have passed.
 */
package com.zendanor.AudysseyMultEq.core;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help on the home screen: a tap opens the help topics, a long press the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenActivityTest {

    private static Intent pressHelp(MainActivity main, boolean longPress) {
        android.view.View help = main.getSupportActionBar().getCustomView().findViewById(R.id.help_button);
        if (longPress) {
            help.performLongClick();
        } else {
            help.performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Cuts the asset URL prefix to get the path under the assets folder; a missing page throws and
     * fails the test. The bytes are decoded with the platform's default charset.
     */
    private static String asset(HelpScreenActivity help, String url) throws Exception {
        try (InputStream in = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void eachHelpTopicShowsItsPage() throws Exception {
        Intent intent = pressHelp(AppTestSupport.startAccepted().get(), false);
        HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class, intent).setup().get();
        ListView topics = help.findViewById(R.id.help_list_view);
        String[] titles = help.getResources().getStringArray(R.array.help_list_items);
        assertEquals(titles.length, topics.getAdapter().getCount());
        // The order must follow help_list_items, because entry i here is checked against topic i
        // of the list.
        int[] pages = {R.string.help_html_path_introduction, R.string.help_html_path_measuring_your_room,
                R.string.help_html_path_editing_your_room, R.string.help_html_path_sharing_curves,
                R.string.help_html_path_support, R.string.help_html_path_about, R.string.help_html_path_legal};
        for (int topic = 0; topic < titles.length; topic++) {
            topics.performItemClick(null, topic, topic);
            // Idles the main looper so that any work the click posted, such as loading the page,
            // has run before the URL is read.
            ShadowLooper.idleMainLooper();
            ShadowWebView page = shadowOf((WebView) help.findViewById(R.id.help_detail_webView));
            assertEquals(help.getString(pages[topic]), page.getLastLoadedUrl());
            String html = asset(help, page.getLastLoadedUrl());
            if (pages[topic] == R.string.help_html_path_about) {
                // Finishes the load by hand through the page's own client, which answers by
                // loading a javascript: URL; that URL becomes the last one loaded.
                page.getWebViewClient().onPageFinished(null, page.getLastLoadedUrl());
                assertTrue(page.getLastLoadedUrl().startsWith("javascript:updateLinkToStore("));
                // Both functions must be defined in the about page for the calls the client loads
                // to have something to run.
                assertTrue(html.contains("function updateVersion(") && html.contains("function updateLinkToStore("));
            }
        }
        help.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aLongPressOnHelpShowsTheSplashScreenAndReturns() {
        Intent intent = pressHelp(AppTestSupport.startAccepted().get(), true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // The splash layout is the first child of the content frame, and its picture is the
        // layout's first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView picture = (ImageView) layout.getChildAt(0);
        assertTrue(picture.isShown());
        assertEquals(R.drawable.splash_screen, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertFalse(splash.isFinishing());
        // Moving the main looper's clock on by three seconds runs the splash screen's delayed
        // finish without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }
}
