/*
 * Static pass-throughs that hand a runtime permission check to the activity and a text appearance
 * resource to a title view.
 */
package com.zendanor.AudysseyMultEq.core;

import com.zendanor.AudysseyMultEq.widget.TitleTextView;

public final class ApiCompatHelper {

	public static int checkPermission(MainActivity ctx, String perm){
		    return ctx.checkSelfPermission(perm);
	}

	public static void setTextAppearance(TitleTextView textView, int redItalic) {
		textView.setTextAppearance(redItalic);
	}

}
