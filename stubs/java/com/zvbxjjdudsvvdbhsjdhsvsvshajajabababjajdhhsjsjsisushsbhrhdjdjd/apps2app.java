/*
 * Stand-in for the outside class com.zvbxjjdudsvvdbhsjdhsvsvshajajabababjajdhhsjsjsisushsbhrhdjdjd.apps2app,
 * a promotional call made at the start of MainActivity.onCreate. Its code is not available from
 * any registry; this stand-in keeps the call and shows nothing.
 */
package com.zvbxjjdudsvvdbhsjdhsvsvshajajabababjajdhhsjsjsisushsbhrhdjdjd;

import android.app.Activity;

public class apps2app {

    public static void show(Activity activity) {
    }
}
