/*
 * Shows the first product of the host's order, plus the Photo decoded from that product's spData.
 * It waits for a payment broadcast that names this order's serial number and then opens
 * PaySuccessActivity for it. The receiver is registered in onActivityCreated and unregistered in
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
import com.my.shop.ui.PaySuccessActivity;

public class PhotoOrderPProductFragment extends Fragment {
    Order mOrder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be OrderDetailActivity, or the cast throws.
        OrderDetailActivity activity = (OrderDetailActivity) getActivity();
        mOrder = activity.getOrder();

        // An order with no products leaves the layout unfilled but still registers the receiver.
        if (mOrder.getOrderProduceList() != null && mOrder.getOrderProduceList().size() > 0) {
            Bean2View.show(getContext(), mOrder.getOrderProduceList().get(0), getView());
            Photo photo = GsonUtil.getGson().fromJson(mOrder.getOrderProduceList().get(0).getSpData(), Photo.class);
            Bean2View.show(getContext(), photo, getView());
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
                // Ignores payments for other orders by matching the broadcast's "order_sn".
                if (mOrder != null && mOrder.getOrder_sn().equals(orderSn)) {
                    Intent i = new Intent(getContext(), PaySuccessActivity.class);
                    i.putExtra("order_sn", mOrder.getOrder_sn());
                    startActivity(i);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.p_layout_order_p_product, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }
}
