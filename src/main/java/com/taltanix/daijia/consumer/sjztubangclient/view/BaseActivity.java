/*
 * Serves as the base screen for the app's activities, giving them shared loading, toast, snackbar,
 * preference and runtime-permission helpers, and turning pushed broadcasts into dialogs. onCreate
 * registers the activity with AppManager and onDestroy removes it again. Between onStart and
 * onStop, seven receivers are registered under PUSH_PERMISSION, one per action constant. Each
 * receiver shows an AlertDialog whose positive button routes to login, agreement, message,
 * running-order, payment, review or order-list screens. The alertDialog field is shared by the
 * order receivers, so a new order-status dialog replaces the one already on screen.
 */
package com.taltanix.daijia.consumer.sjztubangclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.sjztubangclient.R;
import com.taltanix.daijia.consumer.sjztubangclient.adapter.AppManager;
import com.taltanix.daijia.consumer.sjztubangclient.app.Api;
import com.taltanix.daijia.consumer.sjztubangclient.app.App;
import com.taltanix.daijia.consumer.sjztubangclient.app.Application;
import com.taltanix.daijia.consumer.sjztubangclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.sjztubangclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.sjztubangclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.sjztubangclient.utils.Utils;
import com.taltanix.daijia.consumer.sjztubangclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.sjztubangclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * activity 类
 */

public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    /**
     * Progress HUD created lazily by showLoading on its first call and reused afterwards;
     * hideLoading only dismisses it, so the same instance is shown again next time.
     */
    ProgressHUD dialog;
    /**
     * Set in onCreate from Application.getContext(), so it is null until onCreate has run.
     */
    protected Application mApp;
    /**
     * Holds only the most recent snackbar built by snackBarShow; onMessageClick hides this one,
     * not earlier ones that were replaced.
     */
    SnackBar snackBar;

    /**
     * Receiver fields keep the exact instances registered in onStart, because unregisterReceiver
     * in onStop must be given the same objects; all seven are rebuilt on every onStart.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;

    /**
     * Action strings the receivers filter on; a sender must use these values and hold
     * PUSH_PERMISSION for the broadcast to reach this activity.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.ORDER_CANCEL";

    /**
     * Delivered to OrderPayCompleteReceiver, which leads to the review screen.
     */
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.sjztubangclient.view.activity.ORDER_FINISHED";

    /**
     * Passed as the broadcastPermission argument of every registerReceiver call, so only senders
     * holding this permission are delivered to these receivers.
     */
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.sjztubangclient.permission.PUSH_MESSAGE";

    /**
     * Last dialog shown by the accept, arrive, confirm or pay-complete receiver; each of them
     * dismisses it before showing its own, so at most one of those dialogs is visible at a time.
     */
    AlertDialog alertDialog;
    String message = "";
    /**
     * Filled by findOne's success callback with the parsed order, tagged with the requested type.
     */
    private ShenBuOrder mOrder;

    /**
     * Builds and shows a new snackbar on every call with this activity as its click listener, so a
     * tap reaches onMessageClick; the duration is cast to short because the builder takes a short
     * of milliseconds, 2000 here.
     */
    public void snackBarShow(String message) {
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }


    /**
     * Below API 21 this does nothing; on 21 and above it makes the status bar translucent and
     * marks the layout's root view to fit system windows.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The first child of the content frame is the root of the layout set with
            // setContentView, so call this after setContentView; before that the child is null and
            // only the translucent flag is applied.
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // Fitting system windows pads the root view by the status-bar height, so content
                // is not drawn underneath the now translucent bar.
                ViewCompat.setFitsSystemWindows(mChildView, true);

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so AppManager tracks each activity from
        // creation to destruction.
        AppManager.getAppManager().addActivity(this);
        mApp = Application.getContext();
        // A CrashHandler is constructed with the application context on every activity creation.
        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each receiver is built fresh and registered here, then unregistered in onStop, so push
        // dialogs only appear while this activity is started.
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        // A null scheduler means onReceive runs on the main thread, which is why the receivers can
        // build and show dialogs directly.
        registerReceiver(newNoticeReceiver, newNoticeFilter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, PUSH_PERMISSION, null);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, PUSH_PERMISSION, null);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, PUSH_PERMISSION, null);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver, orderPayFilter, PUSH_PERMISSION, null);
    }

    private void findOnOrder(long orderID, int type) {

        // Type selects the lookup path: 0, 1, 2 and 3 each use a different endpoint, and any other
        // value makes no request.
        if (type == 0) {
            findOne("http://api.service.example/api/daijia/findOne?", orderID, type);
        } else if (type == 1) {

            findOne("http://api.service.example/api/zhuanche/findOne?", orderID, type);

        } else if (type == 2) {
            findOne("http://api.service.example/api/freight/findByOrderId?", orderID, type);

        } else if (type == 3) {


            findOne("http://api.service.example/api/errand/v2/orders/findOne?", orderID, type);

        }

    }

    private void findOne(String urlHost, long orderId, final int type) {
        // The loading HUD is shown before the asynchronous request is sent.
        showLoading(this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {

                Gson gson = new Gson();
                // The JSON payload is mapped onto ShenBuOrder by Gson field names, and the
                // requested type is then copied onto the parsed order.
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);


            }

            @Override
            public void doError(String error) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = error;
            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });

    }


    /**
     * Private preferences shared by every activity extending this class; the receivers below read
     * the "login" and "isAgreed" flags from this file.
     */
    public SharedPreferences getMyPreferences() {
        return getSharedPreferences("em", MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor that is not committed; the caller must call apply or commit, which is
     * why the lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    /**
     * 显示进度框
     *
     * @param context context
     */
    @Override
    public void showLoading(Context context) {
        // Skipped once the activity is finishing, since its window is going away. The first call
        // creates the HUD with the please_wait text; later calls re-show the same instance only if
        // hidden, so repeated calls never stack dialogs. The context argument is used only on that
        // first creation.
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait),
                        false, true, null);
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * 隐藏进度框
     *
     * @param context context
     */
    @Override
    public void hideLoading(Context context) {
        // Safe to call before showLoading has ever run, because a null HUD is skipped; the context
        // argument is not used.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示吐司
     *
     * @param context context
     * @param msg     msg
     */
    @Override
    public void showMessage(Context context, String msg) {
        // Shows the message through ToastUtil with the given context.
        ToastUtil.showMessage(context, msg);
    }

    /**
     * 关闭activity
     */
    @Override
    public void finishActivity() {
        // Part of BaseViewInterface so presenters can close the screen without holding an Activity
        // reference.
        finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // Any click on the snackbar message clears and hides the latest snackbar; the token is
        // ignored, and the null check covers the case where none has been built yet.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    @Override
    protected void onStop() {
        // Unregisters the seven receivers registered in onStart; both lists must stay in step when
        // a receiver is added or removed.
        super.onStop();

        // 注销广播
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from AppManager before super.onDestroy runs.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Public with a View parameter so layouts can bind it through android:onClick; the view itself
     * is ignored.
     */
    public void backAction(View view) {
        finish();
    }


    /**
     * Shows the pushed title and message. On OK the user goes to AgreementActivity if "isAgreed"
     * is unset, to LoginActivity if agreed but not logged in, and otherwise to
     * MessageNotifiActionActivity. This dialog is not stored in alertDialog, so order dialogs
     * neither dismiss it nor are dismissed by it.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");

            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SharedPreferences sp = getMyPreferences();
                                    // Both flags default to false, so on a fresh install with no
                                    // stored flags the OK button leads to AgreementActivity.
                                    boolean isLogin = sp.getBoolean("login", false);
                                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                                    if (isAgreed) {
                                        if (isLogin) {
                                            Intent intent = new Intent();
                                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                                            // The "message" extra is true here and false in
                                            // NewActivityBroadcastReceiver, which is the only
                                            // difference between the two receivers' routing.
                                            intent.putExtra("message", true);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(BaseActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Intent intentAgreed = new Intent(BaseActivity.this, AgreementActivity.class);
                                        startActivity(intentAgreed);
                                    }
                                }
                            })
                    .show();
        }
    }

    /**
     * Same flow as NewNoticeBroadcastReceiver, except MessageNotifiActionActivity is opened with
     * "message" set to false.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");

            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SharedPreferences sp = getMyPreferences();
                                    boolean isLogin = sp.getBoolean("login", false);
                                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                                    if (isAgreed) {
                                        if (isLogin) {
                                            Intent intent = new Intent();
                                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                                            intent.putExtra("message", false);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(BaseActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Intent intentAgreed = new Intent(BaseActivity.this, AgreementActivity.class);
                                        startActivity(intentAgreed);
                                    }
                                }
                            }).show();
        }
    }

    /**
     * Replaces any open order dialog with one for the accepted order. On OK, OrderDetailRunning is
     * opened with the order id and type. If the current screen reported by Utils is already
     * OrderDetailRunning, the receiving activity finishes first, so the new running screen takes
     * its place instead of stacking on top of it.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            // getLongExtra returns 0 when "orderId" is missing, and "orderType" likewise defaults
            // to 0. Both are final so the click listener can capture them.
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String currentName = Utils.getCurrentActivityName(context);
                                    // The current activity is compared by its fully qualified
                                    // class name string, so renaming or moving OrderDetailRunning
                                    // requires updating this literal.
                                    if (!currentName.equals("com.taltanix.daijia.consumer.sjztubangclient.view.OrderDetailRunning")) {
                                        Intent orderAcceptIntent = new Intent();
                                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                                        orderAcceptIntent.putExtra("orderId", orderID);
                                        orderAcceptIntent.putExtra("orderType", type);

                                        startActivity(orderAcceptIntent);
                                    } else {
                                        Intent orderAcceptIntent = new Intent();
                                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                                        orderAcceptIntent.putExtra("orderId", orderID);
                                        orderAcceptIntent.putExtra("orderType", type);
                                        finish();
                                        startActivity(orderAcceptIntent);
                                    }
                                }
                            });
            alertDialog = builder.show();
        }
    }

    /**
     * Same flow as OrderAcceptBroadcastReceiver, for the driver-arrived broadcast: it dismisses
     * the previous order dialog and opens OrderDetailRunning with the same extras, finishing the
     * receiving activity first when OrderDetailRunning is already current.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String currentName = Utils.getCurrentActivityName(context);
                                    if (!currentName
                                            .equals("com.taltanix.daijia.consumer.sjztubangclient.view.OrderDetailRunning")) {
                                        Intent orderDetailIntent = new Intent();
                                        orderDetailIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                                        orderDetailIntent.putExtra("orderId", orderID);
                                        orderDetailIntent.putExtra("orderType", type);
                                        startActivity(orderDetailIntent);
                                    } else {
                                        Intent orderDetailIntent = new Intent();
                                        orderDetailIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                                        orderDetailIntent.putExtra("orderId", orderID);
                                        orderDetailIntent.putExtra("orderType", type);
                                        finish();
                                        startActivity(orderDetailIntent);
                                    }
                                }
                            });
            alertDialog = builder.show();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must choose a
     * button. OK opens PostPaid unless PostPaid is already current; both buttons finish the
     * receiving activity when the current screen is OrderDetailRunning. For example, on
     * OrderDetailRunning, OK starts PostPaid and closes the running screen, while Cancel only
     * closes it.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Unlike the accept and arrive receivers, the id is kept as a primitive long; it still
            // defaults to 0 when the extra is absent.
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String currentName = Utils.getCurrentActivityName(context);
                                    if (!currentName.equals("com.taltanix.daijia.consumer.sjztubangclient.view.PostPaid")) {
                                        Intent postPaidIntent = new Intent(context, PostPaid.class);
                                        postPaidIntent.putExtra("orderId", orderId);
                                        postPaidIntent.putExtra("orderType", orderType);
                                        startActivity(postPaidIntent);
                                    }
                                    if (currentName.equals("com.taltanix.daijia.consumer.sjztubangclient.view.OrderDetailRunning")) {
                                        finish();
                                    }
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String currentName = Utils.getCurrentActivityName(context);
                                    if (currentName.equals("com.taltanix.daijia.consumer.sjztubangclient.view.OrderDetailRunning")) {
                                        finish();
                                    }
                                }
                            });
            alertDialog = builder.show();
        }
    }

    /**
     * Not cancelable by back or an outside tap, and not stored in alertDialog, so it stays up
     * alongside any order dialog. OK starts MyOrderActivity with the "serviceType" extra, or
     * refreshes in place if this activity already is MyOrderActivity. It then finishes the
     * receiving activity when the current screen is OrderDetailRunning. Cancel only dismisses the
     * dialog.
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The current name is read before MyOrderActivity is started,
                                    // so the finish check below sees the screen that was on top
                                    // when OK was pressed.
                                    String currentName = Utils.getCurrentActivityName(context);
                                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                                        Intent intent = new Intent(context, MyOrderActivity.class);
                                        intent.putExtra("serviceType", serviceType);
                                        startActivity(intent);
                                    } else {
                                        MyOrderActivity myOrderActivity = (MyOrderActivity) (BaseActivity.this);
                                        myOrderActivity.onRefresh();
                                    }
                                    if (currentName.equals("com.taltanix.daijia.consumer.sjztubangclient.view.OrderDetailRunning")) {
                                        finish();
                                    }
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.show();
        }
    }

    /**
     * Replaces any open order dialog. On OK it opens OrderDetailReview with the order id and type,
     * unless the current screen is already OrderDetailReview or PostPaid; in that case it just
     * closes the dialog and never finishes the activity.
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String currentName = Utils.getCurrentActivityName(context);
                                    if (!(currentName
                                            .equals("com.taltanix.daijia.consumer.sjztubangclient.view.OrderDetailReview")
                                            || currentName
                                            .equals("com.taltanix.daijia.consumer.sjztubangclient.view.PostPaid"))) {

                                        Intent orderDetailIntent = new Intent();
                                        orderDetailIntent.setClass(BaseActivity.this, OrderDetailReview.class);
                                        orderDetailIntent.putExtra("orderId", orderID);
                                        orderDetailIntent.putExtra("orderType", type);
                                        startActivity(orderDetailIntent);

                                    }
                                }
                            });
            alertDialog = builder.show();
        }
    }


    /**
     * Runs callback.perAccept right away when every permission is already granted. Otherwise it
     * explains through a Snackbar, requests the permissions directly, or sends the user to app
     * settings. Results of any request go to the activity's permission result handler, not to
     * callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions, final String shouldShowStr, final String refuseStr, final int requestCode, final View rootView, final PermissionCallback callback) {
        int[] permissionInt = new int[permissions.length];
        boolean canNext = true;
        for (int i = 0; i < permissions.length; i++) {
            permissionInt[i] = ContextCompat.checkSelfPermission(BaseActivity.this, permissions[i]);
            // canNext stays true only if every entry is granted; for example, with one granted and
            // one denied permission it ends false. An empty array leaves it true, so the callback
            // runs.
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (canNext) {
            callback.perAccept();

        } else {
            //权限被禁用
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permissions[0]);
            Log.e("shouldShow", "" + shouldShow);

            // Only the first permission is checked for a rationale. When one is due, the
            // Snackbar's OK button requests the whole array with requestCode.
            if (shouldShow) {
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                    }
                }).show();
            } else {
                // This flag lives in App.me()'s preferences, not in getMyPreferences, and is keyed
                // per request code: requestCode 3 gives "notFirstLocPer3".
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                // With no rationale due, an unset flag means the permission has never been
                // requested, so it is asked for directly. A set flag means the system will not
                // show its prompt again, so the user is sent to settings instead.
                if (notFirstShow) {
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PackageManager packageManager = BaseActivity.this.getPackageManager();
                            String packageName = "";
                            try {
                                // The package name is read back from PackageManager to build the
                                // "package:" URI for the app details page.
                                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                packageName = packageInfo.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Uri packageURI = Uri.parse("package:" + packageName);
                            // Opens the system's app details settings screen, where the user can
                            // grant the denied permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                    ).show();
                } else {
                    // This is the API 23 Activity method, which is why the method carries
                    // @TargetApi(M).
                    requestPermissions(permissions, requestCode);
                    // The flag is saved after the first direct request, so the next denied check
                    // for this request code takes the settings branch; apply writes it
                    // asynchronously.
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }
            }

        }
    }

    /**
     * Callback for myCheckPermission; perAccept is called only when all requested permissions were
     * already granted at the time of the check.
     */
    public interface PermissionCallback {
        public void perAccept();
    }
}
