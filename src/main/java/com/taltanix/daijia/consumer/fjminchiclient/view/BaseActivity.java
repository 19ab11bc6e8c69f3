/*
 * Base screen that other activities extend. While the screen is started, it turns app-internal
 * broadcasts about orders, notices and activities into alert dialogs, and their confirm buttons
 * route the user to the order detail, payment, review, order list or message screens. It also
 * provides shared helpers: a reused loading HUD, toasts, snack bars, the private "em" preferences,
 * a translucent status bar and a runtime-permission flow that reports back through
 * PermissionCallback. Receivers are created and registered in onStart and unregistered in onStop,
 * so the two calls must stay paired. Every instance is added to AppManager in onCreate and removed
 * in onDestroy. The alertDialog field is shared by the order receivers, so a new order event
 * replaces the dialog an earlier one left open.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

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

import com.taltanix.daijia.consumer.fjminchiclient.R;
import com.taltanix.daijia.consumer.fjminchiclient.adapter.AppManager;
import com.taltanix.daijia.consumer.fjminchiclient.app.Api;
import com.taltanix.daijia.consumer.fjminchiclient.app.App;
import com.taltanix.daijia.consumer.fjminchiclient.app.Application;
import com.taltanix.daijia.consumer.fjminchiclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.fjminchiclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.fjminchiclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.fjminchiclient.utils.Utils;
import com.taltanix.daijia.consumer.fjminchiclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.fjminchiclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    /**
     * Loading HUD, created on the first showLoading call and then reused. The context passed to
     * later calls is ignored.
     */
    ProgressHUD dialog;
    /**
     * Intent actions the receivers below listen for. Each is registered with BROADCAST_PERMISSION,
     * so a broadcast is delivered only if its sender holds that permission.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.ORDER_CANCEL";
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.fjminchiclient.view.activity.ORDER_FINISHED";
    // 仅同签名的应用（即本应用）可发送上述广播
    public static final String BROADCAST_PERMISSION = "com.taltanix.daijia.consumer.fjminchiclient.permission.BROADCAST";
    /**
     * Receiver instances are rebuilt on every onStart. onStop must unregister these same objects,
     * so they are kept in fields rather than locals.
     */
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;

    /**
     * Filled only by the success callback of findOne, with the requested order type stamped onto
     * the parsed order.
     */
    private ShenBuOrder mOrder;
    /**
     * Last dialog shown by the accept, arrive, confirm and pay-complete receivers. Each of them
     * dismisses it before showing its own, so at most one of those dialogs is open. The cancel,
     * notice and activity dialogs are never stored here.
     */
    AlertDialog alertDialog;
    protected Application mApp;

    String message = "";

    /**
     * Holds the most recent snack bar so that onMessageClick can clear and hide it.
     */
    SnackBar snackBar;
    /**
     * Shows a short, default-styled snack bar with this activity as its click listener, so tapping
     * the message calls onMessageClick. Each call replaces the stored reference.
     */
    public void snackBarShow(String message){
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration(SnackBar.SHORT_SNACK)
                .show();
    }

    //设置透明状态栏

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar(){
        // Must be called after setContentView, because it takes the first child of the content
        // view. If there is no child yet, only the window flag is applied. Below Lollipop it does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // The translucent flag lets content draw under the status bar. Marking the root child
            // fitsSystemWindows pads it back below the bar so the layout is not covered.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with AppManager. onDestroy removes it again, so the two calls
        // must stay paired.
        AppManager.getAppManager().addActivity(this);
        // The cast requires the application context to be this package's Application subclass.
        // Otherwise it throws ClassCastException.
        mApp = (Application) Application.getContext();
        new CrashHandler(mApp);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are registered here and released in onStop, so only a started activity reacts
        // to these broadcasts. A broadcast sent while the activity is stopped is not seen by it.
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        this.registerReceiver(newNoticeReceiver, newNoticeFilter, BROADCAST_PERMISSION, null);
        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        this.registerReceiver(newActivityReceiver, newActivityFilter, BROADCAST_PERMISSION, null);
        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        this.registerReceiver(orderAcceptReceiver, orderAcceptFilter, BROADCAST_PERMISSION, null);
        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        this.registerReceiver(orderArriveReceiver, orderArriveFilter, BROADCAST_PERMISSION, null);
        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        this.registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, BROADCAST_PERMISSION, null);
        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        this.registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, BROADCAST_PERMISSION, null);
        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        this.registerReceiver(orderPayCompleteReceiver, orderPayFilter, BROADCAST_PERMISSION, null);
    }

    /**
     * Picks the lookup endpoint by order type, using codes 0 to 3. Any other type makes no request
     * and leaves mOrder unchanged.
     */
    private void findOnOrder(long orderID, int type) {
        if (type == 0) {
            findOne("http://wx.app.example/api/daijia/findOne?",orderID,type);
        }else if (type == 1) {
            findOne("http://wx.app.example/api/zhuanche/findOne?",orderID,type);
        }else if (type == 2){
            findOne("http://wx.app.example/api/freight/findByOrderId?",orderID,type);
        }else if (type == 3) {
            findOne("http://wx.app.example/api/errand/v2/orders/findOne?", orderID,type);
        }
    }

    /**
     * Shows the loading HUD, then asks Api for the order. On success, the JSON is parsed with Gson
     * into a ShenBuOrder, and the caller's type is set on it because the lookup is done per type.
     */
    private void findOne(String urlHost, long orderId, final int type) {
        showLoading(this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);
            }

            @Override
            public void doError(String message) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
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
     * Private preferences file "em". The notice and activity receivers read the "login" and
     * "isAgreed" flags from it.
     */
    public SharedPreferences getMyPreferences() {
        return getSharedPreferences("em", MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    @Override
    public void showLoading(Context context) {
        // A dialog is never shown for a finishing activity, because its window is going away and
        // showing it would fail. The first call creates the HUD with the please-wait text. Later
        // calls only re-show the same instance if it is hidden.
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void hideLoading(Context context) {
        // Dismisses only a HUD that exists, is showing and belongs to an activity that is not
        // finishing. In every other case the call does nothing.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // snackBar stays null until snackBarShow has run, so a click arriving before then is
        // ignored.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }
    
    /**
     * Shows the accepted-order dialog. Its confirm button opens OrderDetailRunning for the
     * broadcast's orderId and orderType, both of which default to 0 when the extra is missing.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes any order dialog still open from an earlier broadcast before the new one
            // replaces the reference.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId",0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType",0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The name from Utils.getCurrentActivityName is compared with the fully
                    // qualified class name. When it matches, this activity is finished before the
                    // new detail screen starts, so the detail screen is replaced by one opened for
                    // the new order instead of being stacked on top.
                    if (!Utils.getCurrentActivityName(context).equals("com.taltanix.daijia.consumer.fjminchiclient.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this,OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            // Saved so the next order broadcast can dismiss this dialog.
            alertDialog = builder.show();
        }
    }

    /**
     * Handles the driver-arrived event with the same flow as the accept receiver: it dismisses the
     * previous order dialog, then opens or replaces OrderDetailRunning for the given order.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId",0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType",0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!Utils.getCurrentActivityName(context).equals("com.taltanix.daijia.consumer.fjminchiclient.view.OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this,OrderDetailRunning.class);
                        intent.putExtra("orderId",orderID);
                        intent.putExtra("orderType",type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Shows the order-confirmed dialog. It cannot be cancelled, so the user has to choose confirm
     * or cancel. Confirm opens PostPaid unless the current screen is already PostPaid.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);


            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.fjminchiclient.view.PostPaid")) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    // finish() closes this activity, the one that received the broadcast. The name
                    // check assumes it is the running-order screen that should give way to
                    // payment.
                    if (currentName.equals("com.taltanix.daijia.consumer.fjminchiclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Choosing cancel still leaves the running-order screen, because the order is
                    // no longer running. The user stays on any other screen.
                    if (Utils.getCurrentActivityName(context).equals("com.taltanix.daijia.consumer.fjminchiclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }

    }

    /**
     * Shows the order-cancelled dialog. It is not stored in alertDialog, so it neither dismisses
     * nor gets dismissed by the other order dialogs.
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // serviceType is passed on to MyOrderActivity unchanged. A missing extra is passed on
            // as null.
            String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // When this instance is already MyOrderActivity, it is refreshed in place
                    // instead of stacking a second order list on top of it.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        startActivity(intent);
                    } else {
                        MyOrderActivity activity = (MyOrderActivity) BaseActivity.this;
                        activity.onRefresh();
                    }
                    // The running-order screen is closed after the list is shown, because the
                    // cancelled order no longer exists.
                    if (currentName.equals("com.taltanix.daijia.consumer.fjminchiclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Shows the payment-complete dialog. Confirm opens OrderDetailReview for the broadcast's
     * order, but nothing happens when the current screen is already OrderDetailReview or PostPaid.
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId",0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType",0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (currentName.equals("com.taltanix.daijia.consumer.fjminchiclient.view.OrderDetailReview")||currentName.equals("com.taltanix.daijia.consumer.fjminchiclient.view.PostPaid")){
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailReview.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);


                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Shows a new-notice dialog. Confirm checks the agreement flag first and the login flag
     * second: no agreement leads to AgreementActivity, agreement without login leads to
     * LoginActivity, and both lead to the message screen with "message" set to true.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed){
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", true);
                            startActivity(intent);
                        }else {
                            Intent intent1 = new Intent();
                            intent1.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent1);
                        }
                    }else{
                        Intent intent = new Intent(BaseActivity.this,AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Same routing as the notice receiver, except the message screen is opened with "message" set
     * to false. This dialog is not stored in alertDialog either.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed){
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            intent.putExtra("message", false);
                            startActivity(intent);
                        }else {
                            Intent intent1 = new Intent();
                            intent1.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent1);
                        }
                    }else{
                        Intent intent = new Intent(BaseActivity.this,AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every receiver registered in onStart is removed here. Unregistering a receiver that was
        // never registered throws IllegalArgumentException, so any receiver added to onStart must
        // be added here as well, and only there.
        this.unregisterReceiver(newNoticeReceiver);
        this.unregisterReceiver(newActivityReceiver);
        this.unregisterReceiver(orderAcceptReceiver);
        this.unregisterReceiver(orderArriveReceiver);
        this.unregisterReceiver(orderConfirmBroadcastReceiver);
        this.unregisterReceiver(orderCancelBroadcastReceiver);
        this.unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        // Removes the instance added in onCreate so AppManager no longer holds a finished
        // activity.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Public with a View parameter so a layout can bind it through its onClick attribute.
     */
    public void backAction(View view) {
        finish();
    }






    // 检查权限

    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String permissions[],String shouldShowStr, final  String refuseStr,final int requestCode, View rootView, final PermissionCallback callback){
        // Requires a non-empty permissions array, because permissions[0] is read, and a non-null
        // callback. perAccept is called only when every permission is already granted. All other
        // paths request permissions or open settings, and their outcome arrives through the
        // activity's permission-result handling, not through the callback.
        boolean canNext = true;
        int permissionInt[] = new int[permissions.length];
        for (int i=0;i<permissions.length;i++){
            permissionInt[i] = ContextCompat.checkSelfPermission(this,permissions[i]);
            // canNext stays true only while every checked permission is granted. A single denial,
            // for example [granted, denied], makes it false for the rest of the loop.
            canNext = canNext && (permissionInt[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (canNext ){ //所有权限都已同意
            callback.perAccept();
        }else {
            // Only the first permission decides whether the rationale snack bar is shown.
            final boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permissions[0]);
            Log.e("shouldShow", shouldShow + "");
            if (shouldShow) { //需要解释
                Snackbar.make(rootView, shouldShowStr,
                        Snackbar.LENGTH_LONG)
                        .setAction(R.string.ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(BaseActivity.this, permissions,
                                        requestCode);
                            }
                        })
                        .show();
            } else {

                // The first-request flag is kept in App's shared preferences, not in the "em" file
                // from getMyPreferences.
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor edit = preferences.edit();
                // The key is built from the request code, so a requestCode of 3 gives
                // "notFirstLocPer3". Calls that share a code also share this flag.
                boolean aBoolean = preferences.getBoolean("notFirstLocPer"+requestCode, false);

                // The flag is set and no rationale is due, which happens once the user has denied
                // with "don't ask again". Asking again would show nothing, so the snack bar sends
                // the user to this app's system settings page instead.
                if (aBoolean){

                    Snackbar.make(rootView, refuseStr,
                            Snackbar.LENGTH_LONG)
                            .setAction(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PackageManager packageManager = getPackageManager();
                                    // If the package lookup fails, pkName stays empty and the
                                    // settings intent is built from that empty name.
                                    String pkName = "";
                                    try {
                                        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                        pkName = packInfo.packageName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    Uri packageURI = Uri.parse("package:" + pkName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }else {
                    // This is the first request for this code, so the system dialog is shown
                    // directly. The flag is then saved so that a later denial without rationale
                    // takes the settings branch.
                    requestPermissions(permissions,
                            requestCode);
                    edit.putBoolean("notFirstLocPer"+requestCode,true);
                    edit.apply();

                }
            }
        }
    }

    /**
     * Called by myCheckPermission only when all requested permissions were already granted at the
     * time of the check.
     */
    public interface PermissionCallback{
        void perAccept();
    }
}
