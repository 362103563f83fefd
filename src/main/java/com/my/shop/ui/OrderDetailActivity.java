/*
 * Shows one order's details and handles paying, cancelling, confirming receipt and opening
 * tracking for it. onCreate gets the order either as JSON in the "data" extra or by an order_sn
 * from an extra or a deep-link query, taking a cached copy from OrderDetailLoader or requesting
 * one. mReceiver listens for OrderDetailLoader and OrderUpdateLoader broadcasts, swaps in fresh
 * data for the sn on screen and calls refreshShow. refreshShow redraws the product fragment, the
 * address, the status-dependent buttons and the time lines. Cancel and confirm-receive send their
 * requests through OrderUpdateLoader and show a wait dialog that mReceiver closes.
 */
package com.my.shop.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayListener;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.photo.ui.PhotoOrderEProductFragment;
import com.my.photo.ui.PhotoOrderPProductFragment;
import com.my.shop.order.Order;
import com.my.shop.order.OrderDetailLoader;
import com.my.shop.order.OrderUpdateLoader;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BaseTitleActivity implements PayListener, AdapterView.OnItemClickListener {

    /**
     * Maps order_type to a product fragment class name. It is static, so entries added with
     * addProductFragmentName apply to every instance; a type without an entry gives null.
     */
    static HashMap<Integer, String> mProductFragmentNames = new HashMap<>();

    static {
        addProductFragmentName(0, PhotoOrderPProductFragment.class.getName());
        addProductFragmentName(4, PhotoOrderEProductFragment.class.getName());
    }

    /**
     * Stays null when the intent carries neither a data extra nor an order_sn. Otherwise every
     * handler reads it as the order on screen.
     */
    private Order mOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_order_detail);

        // Registered before the refresh request below, so the reply broadcast for it reaches
        // mReceiver; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderDetailLoader.getInstance().getAction());
        filter.addAction(OrderUpdateLoader.getInstance().getAction());
        registerReceiver(mReceiver, filter);

        String data = getIntent().getStringExtra("data");
        if (data != null) {
            try {
                mOrder = new Gson().fromJson(data, Order.class);
            } catch (Exception e) {

            }
            refreshShow();
            // -1 means the extra is absent and leaves the radio buttons as the layout sets them; 1
            // checks alipay and 2 checks wechat.
            int platform = getIntent().getIntExtra("pay_platform", -1);  //选择哪个支付方式过来，默认哪个
            if (1 == platform) {
                ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(false);
            } else if (2 == platform) {
                ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(true);
            }

            boolean pay_now = getIntent().getBooleanExtra("pay_now", false);
            // Payment opens at once only for an unpaid order (status 0) when the caller asked for
            // pay_now.
            if (mOrder.getStatus() == 0 && pay_now) {
                goToPay(null);
            }
        } else {
            String order_sn = getIntent().getStringExtra("order_sn");
            // Falls back to the order_sn query parameter of the launch URI when no order_sn extra
            // is given.
            if (TextUtils.isEmpty(order_sn) && getIntent().getData() != null) {
                order_sn = getIntent().getData().getQueryParameter("order_sn");
            }
            if (!TextUtils.isEmpty(order_sn)) {
                // A cached order is drawn immediately. Otherwise a placeholder holding only the sn
                // is kept, so mReceiver's sn check matches when the detail broadcast arrives, and
                // nothing is drawn until then.
                mOrder = OrderDetailLoader.getInstance().getData(order_sn);
                if (mOrder == null) {
                    mOrder = new Order();
                    mOrder.setOrder_sn(order_sn);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("order_sn", order_sn);
                    OrderDetailLoader.getInstance().refresh(params);
                } else {
                    refreshShow();
                }
            }
        }

        DataCollect.getInstance(App.mContext).addEvent(this, "show_order_detail");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the current order to PayActivity as JSON under "order". v is not read, which lets
     * onCreate call this with null.
     */
    public void goToPay(View v) {
        Intent intent = new Intent();
        intent.setClass(getContext(), PayActivity.class);
        intent.putExtra("order", GsonUtil.getGson().toJson(mOrder));
        startActivity(intent);

        DataCollect.getInstance(App.mContext).addEvent(this, "order_go_to_pay");
    }

    public void confirmReceive(View v) {
        DataCollect.getInstance(App.mContext).addEvent(this, "receive_order");
        // Requests status 6, which refreshShow shows as received. mReceiver closes the wait dialog
        // when the update broadcast for this sn arrives.
        OrderUpdateLoader.getInstance().updateOrder(mOrder, 6);
        WaitDialog.show(this, "", false);
    }

    /**
     * Built on the first cancel call and reused after that; onDestroy dismisses it.
     */
    BottomSheetDialog mRefundDialog;

    public void cancel(View v) {
        if (mRefundDialog == null) {
            View view = View.inflate(this, R.layout.shop_dialog_refund, null);
            FontHelper.applyFont(this, view, "app_font.ttf");

            mRefundDialog = new BottomSheetDialog(this);
            mRefundDialog.setContentView(view);

            // doCancel reads the chosen reason from this list.
            listView = mRefundDialog.findViewById(R.id.reasons);

            listView.setOnItemClickListener(this);

            //取消订单的原因
            String string = Config.getConfig().getString("cancel_order_reasons", getString(R.string.order_detail_cancel_reasons));
            // Reasons come from the cancel_order_reasons config value, or the resource default,
            // split on commas. doCancel splits the same string again, so a row position maps to
            // the same reason. For example, "a,b,c" gives three rows, and choosing row 1 sends
            // "b".
            String[] reasons = string.split(",");
            List<Map<String, String>> data = new ArrayList<>();
            for (int i = 0; i < reasons.length; i++) {
                Map<String, String> row = new HashMap<>();
                row.put("reason", reasons[i]);
                data.add(row);
            }
            SimpleAdapter myAdapter = new SimpleAdapter(this, data, R.layout.shop_item_refund_reason, new String[]{"reason"}, new int[]{R.id.reason});
            listView.setAdapter(myAdapter);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            View parent = (View) view.getParent();

            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            // The peek height is 90% of the screen height, so the sheet opens almost fully; a 2000
            // px screen gives 1800.
            int height = ScreenParameter.getDisplayWidthAndHeight(this)[1] * 9 / 10;
            behavior.setPeekHeight(height);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            // Pins the sheet to the top and centres it horizontally inside its CoordinatorLayout
            // parent.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            parent.setLayoutParams(params);
        }
        mRefundDialog.show();
    }

    private ListView listView;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ListView) parent).setItemChecked(position, true);
        for (int i = 0; i < parent.getChildCount(); i++) {
            RadioButton radioButton = parent.getChildAt(i).findViewById(R.id.refund_reason_radio_button);
            if (i == position - parent.getFirstVisiblePosition())
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
        }
    }

    public void doCancel(View view) {
        // getCheckedItemPosition is negative when no reason has been chosen, so the request is not
        // sent.
        if (listView.getCheckedItemPosition() < 0) {
            Toast.makeText(this, R.string.order_detail_no_cancel_reason, Toast.LENGTH_SHORT).show();
            return;
        }

        //取消的操作
        String string = Config.getConfig().getString("cancel_order_reasons", getString(R.string.order_detail_cancel_reasons));
        String[] reasons = string.split(",");
        OrderUpdateLoader.getInstance().refund(mOrder, reasons[listView.getCheckedItemPosition()]);
        DataCollect.getInstance(App.mContext).addEvent(this, "cancel_order", reasons[listView.getCheckedItemPosition()]);
        WaitDialog.show(this, "", true);
        mRefundDialog.cancel();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            String orderSn = intent.getStringExtra("order_sn");
            if (action.equals(OrderDetailLoader.getInstance().getAction())) {
                WaitDialog.cancel(OrderDetailActivity.this);
                // The dialog closes whatever the outcome. The view refreshes only on success for
                // the order shown, re-reading it by its sn.
                if (status && mOrder != null && !TextUtils.isEmpty(orderSn) && orderSn.equals(mOrder.getOrder_sn())) {
                    mOrder = OrderDetailLoader.getInstance().getData(mOrder.getOrder_sn());
                    refreshShow();
                }
            } else if (action.equals(OrderUpdateLoader.getInstance().getAction())) {
                // Acts only on updates for the order on screen. The wait dialog closes even when
                // no updated order is stored for the sn, but the view redraws only when one is.
                if (mOrder != null && !TextUtils.isEmpty(orderSn) && orderSn.equals(mOrder.getOrder_sn())) {
                    WaitDialog.cancel(OrderDetailActivity.this);
                    Order order = OrderUpdateLoader.getInstance().getOrder(orderSn);
                    if (order != null) {
                        mOrder = order;
                        refreshShow();
                    }
                }
            }

        }
    };

    public void refreshShow() {
        try {
            // The product fragment is chosen by order_type. Any exception from the lookup or from
            // instantiating it is swallowed, leaving the product area unchanged.
            getSupportFragmentManager().beginTransaction().replace(R.id.order_detail_layout_product, Fragment.instantiate(this, getProductFragmentName(mOrder.getOrder_type()), null)).commit();
        } catch (Exception e) {
        }
        Bean2View.show(this, mOrder, findViewById(com.umeng.R.id.root));

        // Shows the address block only when an address with a non-empty name exists; otherwise the
        // block is hidden.
        if (mOrder.getAddress() != null && !TextUtils.isEmpty(mOrder.getAddress().name)) {
            Bean2View.show(this, mOrder.getAddress(), findViewById(R.id.order_detail_layout_address));
        } else {
            findViewById(R.id.order_detail_layout_address).setVisibility(View.GONE);
        }
        // Status 0 shows pay and cancel, 1 shows cancel, 2 shows confirm-receive, and 6 shows no
        // buttons. Statuses 4 and 3 hide the whole button bar. Any other status leaves these views
        // as they were.
        int status = mOrder.getStatus();
        if (status == 0) {
            // showView leaves only pay visible, so cancel is re-shown afterwards to give two
            // buttons.
            showView(R.id.order_detail_button_go_to_pay);
            findViewById(R.id.order_detail_button_cancel).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_unpay_1);
            findViewById(R.id.delivery_sn).setVisibility(View.GONE);
        } else if (status == 1) {
            showView(R.id.order_detail_button_cancel);
            ((TextView) findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_payed_1);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_wait_express_1);
        } else if (status == 2) {
            showView(R.id.order_detail_button_confirm_receive);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_expressed_1);
            if (TextUtils.isEmpty(mOrder.getDelivery_sn())) {
                ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_no_delivery_sn);
            }
        } else if (status == 6) {
            // No button has id 0, because resource ids are nonzero, so this hides every child
            // while keeping the bar visible.
            showView(0);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_received_1);
            if (TextUtils.isEmpty(mOrder.getDelivery_sn())) {
                ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_no_delivery_sn);
            }
        } else if (status == 4) {
            // For a cancelled order the delivery_sn line is reused: it shows a refund note when a
            // pay_time exists and is hidden otherwise.
            findViewById(R.id.order_detail_layout_buttons).setVisibility(View.GONE);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mOrder.getPay_time())) {  //表示付了钱现在退款了等待退款到账
                findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_money_back);
            } else {
                findViewById(R.id.delivery_sn).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_canceled_1);
        } else if (status == 3) {
            findViewById(R.id.order_detail_layout_buttons).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mOrder.getDelivery_sn())) {
                findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.delivery_sn).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_successed_1);
        }

        // Each time line appears only when its value is non-empty, formatted into its resource
        // template.
        if (!TextUtils.isEmpty(mOrder.getPay_time())) {
            findViewById(R.id.payment_time).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.payment_time)).setText(String.format(getResources().getString(R.string.order_detail_pay_time), mOrder.getPay_time()));
        } else {
            findViewById(R.id.payment_time).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mOrder.getSend_time())) {
            findViewById(R.id.delivery_time).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.delivery_time)).setText(String.format(getResources().getString(R.string.order_detail_logistics_time), mOrder.getSend_time()));
        } else {
            findViewById(R.id.delivery_time).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mOrder.getGet_time())) { //收货时间
            findViewById(R.id.receive_time).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.receive_time)).setText(String.format(getResources().getString(R.string.order_detail_receive_time), mOrder.getGet_time()));
        } else {
            findViewById(R.id.receive_time).setVisibility(View.GONE);
        }

        // The cancel time appears only for status 4, even if the field is set for other statuses.
        if (mOrder.getStatus() == 4 && !TextUtils.isEmpty(mOrder.getCancel_time())) { //取消订单时间
            findViewById(R.id.modify_time).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.modify_time)).setText(String.format(getResources().getString(R.string.order_detail_cancel_time), mOrder.getCancel_time()));
        } else {
            findViewById(R.id.modify_time).setVisibility(View.GONE);
        }

    }

    public void comment(View v) {
    }

    public void showCommodity(View v) {
    }

    public void delete(View v) {
    }

    public void chat(View v) {
    }

    @Override
    public void payResult(String orderSn, int status, int platform, String message) {
        if (1 == status) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(this, "pay_success", platform + "");
        } else {
            WaitDialog.cancel(this);

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(this, "pay_failed", message + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, and dismissing the dialog keeps its window from
        // outliving the activity.
        unregisterReceiver(mReceiver);
        if (mRefundDialog != null)
            mRefundDialog.dismiss();
    }

    /**
     * Makes the button bar visible and shows only the child whose id equals viewId, hiding all the
     * others.
     */
    public void showView(int viewId) {
        ViewGroup layoutButton = findViewById(R.id.order_detail_layout_buttons);
        layoutButton.setVisibility(View.VISIBLE);
        for (int i = 0; i < layoutButton.getChildCount(); i++) {
            View childView = layoutButton.getChildAt(i);
            if (childView.getId() != viewId) {
                childView.setVisibility(View.GONE);
            } else {
                childView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void copy(View v) {
        DataCollect.getInstance(App.mContext).addEvent(this, "copy_order");
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the order_sn as plain text to the clipboard.
        ClipData clipData = ClipData.newPlainText("Label", mOrder.getOrder_sn());
        cm.setPrimaryClip(clipData);
        Toast.makeText(this, R.string.order_detail_copy_success, Toast.LENGTH_LONG).show();
    }

    public void onStatusClick(View view) {
        int status = mOrder.getStatus();
        // Tracking opens only for statuses 2, 6 and 3, with delivery_sn appended as the num query
        // parameter of the tracking page.
        if (status == 2 || status == 6 || status == 3) {
            Intent intent = new Intent();
            intent.setClass(this, WebActivity.class);
            intent.putExtra("showUri", "https://www.shop-express.example/express.html?num=" + mOrder.getDelivery_sn());
            startActivity(intent);
        }
    }

    public void onChangePay(View v) {
        // Keeps the two radio buttons mutually exclusive by hand. A tap on either a payment row or
        // its button checks that option and unchecks the other.
        if (R.id.alipay == v.getId() || R.id.radio_button_alipay == v.getId()) {
            ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(true);
            ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(false);
        } else if (R.id.wechat == v.getId() || R.id.radio_button_wechat == v.getId()) {
            ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(false);
            ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(true);
        }
    }

    /**
     * Registration replaces any fragment name already stored for the same orderType.
     */
    public static void addProductFragmentName(Integer orderType, String fragmentName) {
        mProductFragmentNames.put(orderType, fragmentName);
    }

    public static String getProductFragmentName(Integer orderType) {
        return mProductFragmentNames.get(orderType);
    }

    public Order getOrder() {
        return mOrder;
    }
}
