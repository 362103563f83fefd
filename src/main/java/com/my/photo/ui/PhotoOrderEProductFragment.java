/*
 * Shows the first product of the host's order, plus the Photo decoded from that product's spData,
 * for an order that ends in a saved file. A save button appears only for a finished non-demo
 * picture. Either that button or a payment broadcast naming this order's serial number leads to
 * PhotoDoSaveActivity. The receiver is registered in onActivityCreated and unregistered in
 * onDestroy.
 */
package com.my.photo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.Bean2View;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.order.Order;
import com.my.shop.ui.OrderDetailActivity;
import com.my.shop.ui.PayActivity;

public class PhotoOrderEProductFragment extends Fragment implements View.OnClickListener {
    Order mOrder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be OrderDetailActivity, or the cast throws.
        OrderDetailActivity activity = (OrderDetailActivity) getActivity();
        mOrder = activity.getOrder();

        if (mOrder.getOrderProduceList() != null && mOrder.getOrderProduceList().size() > 0) {
            Bean2View.show(getContext(), mOrder.getOrderProduceList().get(0), getView());
            Photo photo = GsonUtil.getGson().fromJson(mOrder.getOrderProduceList().get(0).getSpData(), Photo.class);
            Bean2View.show(getContext(), photo, getView());

            // The button is shown only when the product picture path does not contain "demo" and
            // the order status is 3; otherwise it is removed from the layout.
            if (!mOrder.getOrderProduceList().get(0).getProduct_pic().contains("demo") && mOrder.getStatus() == 3) {
                getView().findViewById(R.id.order_button_save).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.order_button_save).setOnClickListener(this);
            } else
                getView().findViewById(R.id.order_button_save).setVisibility(View.GONE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayActivity.getAction());
        // Not exported, so only broadcasts from inside the app reach this receiver.
        ContextCompat.registerReceiver(getContext(), mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PayActivity.getAction())) {
                String orderSn = intent.getStringExtra("order_sn");
                // Acts only when the broadcast's "order_sn" equals this order's serial number.
                if (mOrder != null && mOrder.getOrder_sn().equals(orderSn)) {
                    goToSave();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.p_layout_order_e_product, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        goToSave();
    }

    /**
     * Passes the first product's picture path on as "url", then finishes the host so that Back
     * does not return to the order details. Nothing happens when the order has no products.
     */
    private void goToSave() {
        if (mOrder.getOrderProduceList() != null && mOrder.getOrderProduceList().size() > 0) {
            Intent intent = new Intent(getContext(), PhotoDoSaveActivity.class);
            intent.putExtra("url", mOrder.getOrderProduceList().get(0).getProduct_pic());
            startActivity(intent);

            getActivity().finish();
        }
    }
}
