/*
 * Drives the launcher activity under Robolectric and checks the shared screen behaviour it offers:
 * crash logging, the in-layout snackbar, the loading dialog, toasts, closing, the "em"
 * preferences, the translucent status bar, and the permission check flow. Each test starts from
 * the activity launched in start. checkLocation runs the permission check for fine location with
 * request code 7, counting callback calls in accepted.
 */
package com.taltanix.daijia.consumer.sjztubangclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.sjztubangclient.R;
import com.taltanix.daijia.consumer.sjztubangclient.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private BaseActivity activity;
    private int accepted;

    @Before
    public void start() throws Exception {
        // launch builds the manifest's launcher activity through setup, so it is created, started
        // and resumed before each test.
        activity = (BaseActivity) StartTest.launch().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crashIsRecordedOnceThenHandedOn() throws Exception {
        Throwable[] handed = new Throwable[1];
        // Replaces the handler left by the launch in start with a recorder; the two launches below
        // each install a CrashHandler over it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        StartTest.launch();
        StartTest.launch();
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // One crash yields exactly one log file and reaches the recorder with the same Throwable,
        // even with two CrashHandlers chained.
        assertSame(crash, handed[0]);
        File[] records = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertEquals(1, records.length);
        assertTrue(new String(Files.readAllBytes(records[0].toPath())).contains("java.lang.RuntimeException: boom"));
    }

    @Test
    public void snackBarShowsMessageAndTapHidesIt() {
        activity.snackBarShow("hello");
        idle();
        TextView message = activity.findViewById(R.id.snackMessage);
        assertEquals("hello", message.getText().toString());
        View snackContainer = activity.findViewById(R.id.snackContainer);
        assertEquals(View.VISIBLE, snackContainer.getVisibility());

        activity.findViewById(R.id.snackButton).performClick();
        // Hiding is not immediate, so one second of main-looper time is run before checking;
        // afterwards the message view is gone from the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, snackContainer.getVisibility());
        assertNull(activity.findViewById(R.id.snackMessage));
    }

    @Test
    public void loadingHudSaysPleaseWaitThenHides() {
        activity.showLoading(activity);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // The dialog text comes from the please_wait string resource.
        assertEquals(activity.getString(R.string.please_wait), ((TextView) hud.findViewById(R.id.message)).getText().toString());

        activity.hideLoading(activity);
        assertFalse(hud.isShowing());
        // A second showLoading shows the same dialog again rather than creating a new one.
        activity.showLoading(activity);
        assertSame(hud, ShadowDialog.getLatestDialog());
        assertTrue(hud.isShowing());
    }

    @Test
    public void showMessageToasts() {
        activity.showMessage(activity, "已下单");
        assertEquals("已下单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishActivityAndBackActionClose() throws Exception {
        activity.finishActivity();
        assertTrue(activity.isFinishing());
        BaseActivity other = (BaseActivity) StartTest.launch().get();
        other.backAction(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void preferencesAreTheEmStore() {
        activity.getPreferencesEditor().putBoolean("login", true).commit();
        // Mode 0 is Context.MODE_PRIVATE; the editor and getMyPreferences both use the store named
        // "em".
        assertTrue(activity.getSharedPreferences("em", 0).getBoolean("login", false));
        assertTrue(activity.getMyPreferences().getBoolean("login", false));
    }

    @Test
    public void stateBarIsTranslucentAndContentFits() {
        // A content child must exist, since the check reads the first child of
        // android.R.id.content.
        activity.setContentView(new FrameLayout(activity));
        activity.setStateBar();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0).getFitsSystemWindows());
    }

    private void checkLocation() {
        accepted = 0;
        // Arguments: permissions, rationale text, refusal text, request code, the view hosting the
        // snackbar, and the callback run on acceptance.
        activity.myCheckPermission(LOCATION, "rationale", "refused", 7, activity.findViewById(android.R.id.content),
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void perAccept() {
                        accepted++;
                    }
                });
        idle();
    }

    private void clickSnackbarOk(String text) {
        // These are the ids of a design-library Snackbar's text and action views.
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertEquals(text, message.getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
    }

    @Test
    public void grantedPermissionCallsBack() {
        // Already granted: the callback runs once and no request is made.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        checkLocation();
        assertEquals(1, accepted);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rationaleSnackbarOkRequests() {
        // With a rationale due, nothing is requested until the snackbar's action is tapped; then
        // code 7 is requested and the callback still has not run.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        checkLocation();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clickSnackbarOk("rationale");
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, accepted);
    }

    @Test
    public void firstRefusalRequestsAndRemembersThenSnackbarOpensSettings() {
        // First refusal path: not granted and no rationale, so the permission is requested
        // directly and the notFirstLocPer7 flag is stored in App's default preferences.
        checkLocation();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer7", false));

        // A second check with the flag set shows the refusal snackbar, whose action opens this
        // app's details page in system settings.
        checkLocation();
        clickSnackbarOk("refused");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(0, accepted);
    }
}
