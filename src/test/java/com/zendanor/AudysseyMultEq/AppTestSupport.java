package com.zendanor.AudysseyMultEq;

import android.content.Context;

import com.google.firebase.provider.FirebaseInitProvider;
import com.zendanor.AudysseyMultEq.core.MainActivity;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part of a start that Robolectric leaves out: it starts the content providers the manifest declares. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Context startHost() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        return context;
    }

    /** Starts the app past the agreement gate, as a user who accepted it before. */
    public static ActivityController<MainActivity> startAccepted() {
        MultEqApplication.setAgreementStatus(startHost(), true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
