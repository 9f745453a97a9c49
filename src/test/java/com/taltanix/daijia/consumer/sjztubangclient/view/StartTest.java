/*
 * Launches the app the way the launcher would and checks what that start sets up: the App
 * application, the launcher activity on top of AppManager's stack, and a CrashHandler as the
 * default handler.
 */
package com.taltanix.daijia.consumer.sjztubangclient.view;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taltanix.daijia.consumer.sjztubangclient.adapter.AppManager;
import com.taltanix.daijia.consumer.sjztubangclient.app.App;
import com.taltanix.daijia.consumer.sjztubangclient.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does: the manifest's MAIN/LAUNCHER intent under its Application. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resolves the launcher intent from the manifest, loads its activity class and drives it
     * through setup; other tests reuse this to get the same starting screen.
     */
    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void launcherIntentStartsBaseActivityUnderApp() throws Exception {
        Activity activity = launch().get();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", activity: " + activity.getClass().getName());

        assertSame(App.class, app.getClass());
        assertSame(app, App.me());
        assertSame(BaseActivity.class, activity.getClass());
        assertSame(activity, AppManager.getAppManager().currentActivity());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // A second launch, then destroyed, leaves the first activity on top again, so destroying a
        // screen takes it off the stack.
        launch().destroy();
        assertSame(activity, AppManager.getAppManager().currentActivity());
    }
}
