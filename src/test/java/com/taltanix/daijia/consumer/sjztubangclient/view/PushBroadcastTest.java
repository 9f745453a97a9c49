/*
 * Checks how a screen reacts to order and message push broadcasts. The screen shows an alert
 * dialog, and the chosen button decides which screen opens and whether the current one closes.
 * answer sends a push from the top screen, taps a dialog button and returns the Intent that was
 * started, or null when none was. The target depends on the action, on the isAgreed and login
 * preferences, and on which screen is on top.
 */
package com.taltanix.daijia.consumer.sjztubangclient.view;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.taltanix.daijia.consumer.sjztubangclient.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushBroadcastTest {

    private static BaseActivity start(Class<? extends BaseActivity> screen) {
        // setup takes the activity through create, start and resume and makes it visible, so it is
        // in the foreground when a push arrives.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static Intent order(String action) {
        // Every push carries the same extras; tests check orderId 42 and orderType 2 where they
        // are forwarded.
        return new Intent(action).putExtra("title", "订单").putExtra("message", "消息")
                .putExtra("orderId", 42L).putExtra("orderType", 2).putExtra("serviceType", "daijia");
    }

    /** Sends the push to the screen on top, answers its dialog and gives the screen that it opened. */
    private static Intent answer(BaseActivity screen, Intent push, int button) {
        screen.sendBroadcast(push);
        // Idling delivers the broadcast and shows the dialog; the second idle runs the button's
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpened(Class<? extends Activity> screen, Intent opened) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    private static void assertOrderExtras(Class<? extends Activity> screen, Intent opened) {
        assertOpened(screen, opened);
        assertEquals(42L, opened.getLongExtra("orderId", 0));
        assertEquals(2, opened.getIntExtra("orderType", 0));
    }

    @Test
    public void noticeOpensAgreementThenLoginThenMessages() {
        BaseActivity screen = start(BaseActivity.class);
        Intent notice = order(BaseActivity.NEW_NOTICE_ARRIVED);
        assertOpened(AgreementActivity.class, answer(screen, notice, BUTTON_POSITIVE));

        screen.getPreferencesEditor().putBoolean("isAgreed", true).commit();
        assertOpened(LoginActivity.class, answer(screen, notice, BUTTON_POSITIVE));

        screen.getPreferencesEditor().putBoolean("login", true).commit();
        Intent opened = answer(screen, notice, BUTTON_POSITIVE);
        assertOpened(MessageNotifiActionActivity.class, opened);
        assertTrue(opened.getBooleanExtra("message", false));
    }

    @Test
    public void promotionOpensMessagesWithMessageFalse() {
        // A promotion push opens the messages screen with message false, unlike a notice.
        BaseActivity screen = start(BaseActivity.class);
        screen.getPreferencesEditor().putBoolean("isAgreed", true).putBoolean("login", true).commit();
        Intent opened = answer(screen, order(BaseActivity.NEW_ACTIVITY_ARRIVED), BUTTON_POSITIVE);
        assertOpened(MessageNotifiActionActivity.class, opened);
        assertFalse(opened.getBooleanExtra("message", true));
    }

    @Test
    public void acceptAndArriveOpenRunningOrderReplacingARunningOne() {
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            BaseActivity screen = start(BaseActivity.class);
            assertOrderExtras(OrderDetailRunning.class, answer(screen, order(action), BUTTON_POSITIVE));
            assertFalse(screen.isFinishing());

            BaseActivity running = start(OrderDetailRunning.class);
            assertOrderExtras(OrderDetailRunning.class, answer(running, order(action), BUTTON_POSITIVE));
            assertTrue(running.isFinishing());
        }
    }

    @Test
    public void confirmOpensPostPaidAndClosesRunningOrder() {
        BaseActivity screen = start(BaseActivity.class);
        assertOrderExtras(PostPaid.class, answer(screen, order(BaseActivity.ORDER_CONFIRM), BUTTON_POSITIVE));
        assertFalse(screen.isFinishing());

        BaseActivity running = start(OrderDetailRunning.class);
        assertOrderExtras(PostPaid.class, answer(running, order(BaseActivity.ORDER_CONFIRM), BUTTON_POSITIVE));
        assertTrue(running.isFinishing());

        running = start(OrderDetailRunning.class);
        // The negative button opens nothing, yet the running-order screen is still finished.
        assertNull(answer(running, order(BaseActivity.ORDER_CONFIRM), BUTTON_NEGATIVE));
        assertTrue(running.isFinishing());

        // On the post-paid screen a confirm push opens nothing.
        assertNull(answer(start(PostPaid.class), order(BaseActivity.ORDER_CONFIRM), BUTTON_POSITIVE));
    }

    @Test
    public void cancelOpensMyOrdersOrReloadsThem() {
        Intent opened = answer(start(BaseActivity.class), order(BaseActivity.ORDER_CANCEL), BUTTON_POSITIVE);
        assertOpened(MyOrderActivity.class, opened);
        assertEquals("daijia", opened.getStringExtra("serviceType"));

        BaseActivity running = start(OrderDetailRunning.class);
        assertOpened(MyOrderActivity.class, answer(running, order(BaseActivity.ORDER_CANCEL), BUTTON_POSITIVE));
        assertTrue(running.isFinishing());

        BaseActivity myOrders = start(MyOrderActivity.class);
        // On the my-orders screen nothing is started; instead the screen is recreated, so
        // AppManager's top becomes a new MyOrderActivity instance.
        assertNull(answer(myOrders, order(BaseActivity.ORDER_CANCEL), BUTTON_POSITIVE));
        Activity reloaded = AppManager.getAppManager().currentActivity();
        assertTrue(reloaded instanceof MyOrderActivity);
        assertNotSame(myOrders, reloaded);
    }

    @Test
    public void finishedOpensReviewUnlessOnPostPaid() {
        BaseActivity screen = start(BaseActivity.class);
        assertOrderExtras(OrderDetailReview.class, answer(screen, order(BaseActivity.ORDER_FINISHED), BUTTON_POSITIVE));

        assertNull(answer(start(PostPaid.class), order(BaseActivity.ORDER_FINISHED), BUTTON_POSITIVE));
    }

    @Test
    public void stoppedScreenShowsNoDialog() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Pausing and stopping leaves the screen in the background, where the push must show no
        // dialog.
        controller.pause().stop();
        controller.get().sendBroadcast(order(BaseActivity.NEW_NOTICE_ARRIVED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushFromAnotherAppShowsNoDialog() throws Exception {
        BaseActivity screen = start(BaseActivity.class);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Registers a second package so a context for it can be created and send the same push
        // from outside this app; no dialog should appear.
        shadowOf(screen.getPackageManager()).installPackage(other);
        screen.createPackageContext("com.example.other", 0).sendBroadcast(order(BaseActivity.ORDER_ACCEPT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
