/*
 * Shows a paged list of orders from the loader returned by OrderLoader.getInstance(). Each row is
 * bound from an Order by a view holder that fills the status and first-product areas and shows or
 * hides the logistics view. Tapping a row opens OrderDetailActivity with the order passed as JSON.
 * The two nested custom views turn an integer order status into either a matching action button or
 * a status label, and both handle the codes 0, 1, 2, 3, 4 and 6.
 */
package com.my.shop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.R;
import com.my.shop.order.Order;
import com.my.shop.order.OrderLoader;

public class OrderListFragment extends SimpleFenYeFragment3<Order> {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These texts are static fields on FenYeAdapter, so setting them here changes the footer
        // texts seen by every list that reads those fields, not just this one.
        FenYeAdapter.mLoadLoadFailedText =getString(R.string.load_failed);
        FenYeAdapter.mLoadOverText =getString(R.string.load_over);
    }

    @Override
    public FenYeMapLoader2<Order> getLoader() {
        // The base fragment pulls each page of orders through this loader.
        return OrderLoader.getInstance();
    }

    @Override
    public SimpleFenYeFragment3<Order>.BaseFenYeModule getRVModule(LoadParam param) {
        // Called by the base fragment with its load parameters, and each call builds a new module.
        return new MyModule(param);
    }

    public class MyModule extends SimpleFenYeFragment3<Order>.BaseFenYeModule {

        public MyModule(LoadParam param) {
            super(param);
        }

        @Override
        public RVModule<Order>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type) {
            // The parent and type arguments are not used, so every row gets the same order item
            // layout.
            return new MySimpleViewHolder(View.inflate(OrderListFragment.this.getContext(),
                    com.my.app.R.layout.shop_item_order, null));
        }

        @Override
        public void onItemClick(View view, Order s) {
            Intent intent = new Intent();
            intent.setClass(OrderListFragment.this.getContext(), OrderDetailActivity.class);
            // The whole order is serialized to JSON under the "data" extra, so the detail screen
            // has to read that key and parse it back into an Order.
            intent.putExtra("data", new Gson().toJson(s));
            OrderListFragment.this.startActivity(intent);
        }

        @Override
        public int getItemType(Order order) {
            // Every order returns the same constant, so the list has a single row type and one
            // kind of holder.
            return 423798;
        }


        /**
         * The superclass receives Order.class and does the base binding, and this holder adds the
         * status, product and logistics views.
         */
        public class MySimpleViewHolder extends RVModule<Order>.SimpleViewHolder {
            View logisticsOrderTextView;
            View orderLayoutStatus;
            View orderLayoutProduct;

            public MySimpleViewHolder(View itemView) {
                super(itemView, Order.class);
                // The app font is applied to the whole row once, when the holder is created, so
                // recycled rows keep it without being styled again on each bind.
                FontHelper.applyFont(OrderListFragment.this.getContext(), itemView, "app_font.ttf");
                logisticsOrderTextView = itemView.findViewById(com.my.app.R.id.logistics_order);
                orderLayoutStatus = itemView.findViewById(com.my.app.R.id.status_1);
                orderLayoutProduct = itemView.findViewById(com.my.app.R.id.order_layout_product);
            }

            @Override
            public void onBindViewHolder(Order bean) {
                super.onBindViewHolder(bean);
                // The raw status value goes to Bean2View for the status area, and the CustomView
                // classes below take such a value in show.
                Bean2View.showView(OrderListFragment.this.getContext(), bean.getStatus(), orderLayoutStatus);
                // Only the first product of the list is shown, and nothing is bound to the product
                // area when the list is null or empty.
                if (bean.getOrderProduceList() != null && bean.getOrderProduceList().size() > 0) {
                    Bean2View.show(OrderListFragment.this.getContext(), bean.getOrderProduceList().get(0), orderLayoutProduct);
                }
                // Both branches set the visibility, so a recycled row never keeps the previous
                // order's state, and a null or empty delivery number hides the view.
                if (TextUtils.isEmpty(bean.getDelivery_sn())) {
                    logisticsOrderTextView.setVisibility(View.GONE);
                } else {
                    logisticsOrderTextView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Maps a status code to one visible child button. Codes 0, 1 and 2 each keep one matching
     * button, 6 keeps no child while the layout stays visible, and 3, 4 and any other code hide
     * the whole layout.
     */
    public static class OrderStatusLayout extends LinearLayout implements Bean2View.CustomView {

        public OrderStatusLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void show(Object value) {
            // The value is unboxed as an Integer, so a value of another type throws
            // ClassCastException and null throws NullPointerException.
            int status = (Integer) value;
            if (status == 0) {
                showView(com.my.app.R.id.order_detail_button_go_to_pay);
            } else if (status == 1) {
                showView(com.my.app.R.id.order_detail_button_detail);
            } else if (status == 2) {
                showView(com.my.app.R.id.order_detail_button_confirm_receive);
            } else if (status == 6) {
                // Passing 0 hides every child whose id is not 0, while the layout itself stays
                // visible.
                showView(0);
            } else if (status == 4) {
                setVisibility(GONE);
            } else if (status == 3) {
                setVisibility(GONE);
            } else {
                setVisibility(GONE);
            }
        }

        /**
         * Makes this layout visible, then shows only the children whose id equals viewId and hides
         * the rest. For example, with three buttons and the detail id, only the detail button
         * remains.
         */
        public void showView(int viewId) {
            setVisibility(VISIBLE);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getId() != viewId) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Sets the label text for statuses 0, 1, 2, 3, 4 and 6, and any other code leaves the current
     * text unchanged.
     */
    public static class OrderStatusView extends AppCompatTextView implements Bean2View.CustomView {

        public OrderStatusView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void show(Object value) {
            int status = (Integer) value;
            if (status == 0) {
                setText(com.my.app.R.string.order_detail_unpay);
            } else if (status == 1) {
                setText(com.my.app.R.string.order_detail_wait_express);
            } else if (status == 2) {
                setText(com.my.app.R.string.order_detail_expressed);
            } else if (status == 6) {
                setText(com.my.app.R.string.order_detail_received);
            } else if (status == 4) {
                setText(com.my.app.R.string.order_detail_canceled);
            } else if (status == 3) {
                setText(com.my.app.R.string.order_detail_successed);
            }
        }

    }
}
