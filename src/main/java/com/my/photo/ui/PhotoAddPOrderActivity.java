/*
 * Shows a print order form for one photo passed in as JSON, and lets the user pick a copy count
 * and a shipping option and then submit the order. Each control that changes the price calls
 * refreshNeedPay, which recomputes the total from Config prices and animates the shown amount from
 * its old text to the new value. commitOrder stamps the request with a millisecond string kept in
 * mTime and shows a wait dialog. The broadcast receiver reacts only to the result carrying that
 * same stamp, and on success opens OrderDetailActivity for payment and closes this screen.
 */
package com.my.photo.ui;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.address.Address;
import com.my.shop.address.AddressFragment;
import com.my.shop.order.Order;
import com.my.shop.order.OrderCommitLoader;
import com.my.shop.ui.OrderDetailActivity;
import com.my.ui.BaseTitleActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PhotoAddPOrderActivity extends BaseTitleActivity {

    private Photo mPhoto;
    String mTime;

    /**
     * Registered in onCreate and unregistered in onDestroy; it handles every OrderCommitLoader
     * broadcast, so the stamp check is what ties a result to this screen's latest commit.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(OrderCommitLoader.getInstance().getAction())) {
                String time = intent.getStringExtra("time_stamp");
                // A result without a stamp, or from an earlier or foreign commit, is ignored and
                // leaves the wait dialog showing.
                if (time == null || !time.equals(mTime))
                    return;

                WaitDialog.cancel(getActivity());

                Order order = OrderCommitLoader.getInstance().getOrder(time);

                // On failure the dialog is dismissed but the screen stays open, so the user can
                // submit again.
                if (isSuccess) {
                    Intent goToPay = new Intent();
                    goToPay.setClass(getContext(), OrderDetailActivity.class);
                    goToPay.putExtra("pay_now", true);
                    goToPay.putExtra("data", GsonUtil.getGson().toJson(order));
                    startActivity(goToPay);

                    finish();
                }


            }
        }
    };
    /**
     * Kept at 1 or more, because minus stops at 1.
     */
    int mCount = 1;//打印几份


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_photo_add_p_order);

        String data = getIntent().getStringExtra("data");
        // Without photo data the screen closes before the receiver is registered, which is why
        // onDestroy checks mPhoto.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }

        mPhoto = GsonUtil.getGson().fromJson(data, Photo.class);

        onDataRefresh();

        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderCommitLoader.getInstance()
                .getAction());
        registerReceiver(mReceiver, filter);


        DataCollect.getInstance(getContext()).addEvent(getActivity(), "order_commit_order", "print");
    }

    private void onDataRefresh() {
        Bean2View.show(getContext(), mPhoto, findViewById(R.id.paeo_layout_photo));
        TextView shunfeng = findViewById(R.id.peao_text_shunfeng);
        shunfeng.setText("¥" + Config.getConfig().getDouble("price_shunfeng", 10.00D));
        TextView putong = findViewById(R.id.peao_text_putong);
        putong.setText("¥" + Config.getConfig().getDouble("price_putong", 0.00D));


        // Ordinary shipping is the default only when neither option is selected yet, so an
        // existing choice is kept.
        if (!findViewById(R.id.paoe_radio_shunfeng).isSelected() && !findViewById(R.id.paoe_radio_putong).isSelected()) {
            findViewById(R.id.paoe_radio_putong).setSelected(true);
        }

        refreshNeedPay();


        ImageView photo = findViewById(R.id.paeo_image_photo);
        ViewGroup.LayoutParams params = photo.getLayoutParams();
        // Integer arithmetic keeps the print aspect ratio from the laid-out width, truncating:
        // width 300 with printH 413 and printW 295 gives 123900 / 295 = 420.
        params.height = params.width * mPhoto.printH / mPhoto.printW;
        photo.setLayoutParams(params);

        Bean2View.showView(getContext(), mPhoto.finalUrl, photo);
    }


    public void changeSize(View view) {
    }

    public void addAddress(View view) {
    }


    public void commitOrder(View view) {
        Address address = ((AddressFragment) getSupportFragmentManager().findFragmentById(R.id.paeo_fragment_address)).getAddress();

        if (address == null) {
            Toast.makeText(getContext(), "请填写地址", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(getContext()).addEvent(getActivity(), "click_commit_order_commit", "print_noaddress");
            return;
        }

        DataCollect.getInstance(getContext()).addEvent(getActivity(), "click_commit_order_commit", "print");

        // The stamp must be set before the commit so that the receiver can match the broadcast.
        mTime = "" + System.currentTimeMillis();
        OrderCommitLoader.getInstance().commitOrder(mPhoto, address, mTime, mCount, 0);

        WaitDialog.show(getActivity(), "", true);
    }


    public void add(View view) {
        mCount++;
        TextView count = findViewById(R.id.paeo_text_count);
        count.setText("" + mCount);

        refreshNeedPay();
    }


    public void minus(View view) {
        if (mCount == 1) {
            return;
        }

        mCount--;
        TextView count = findViewById(R.id.paeo_text_count);
        count.setText("" + mCount);

        refreshNeedPay();
    }


    /**
     * The two options act as a radio pair: the tapped view is selected and the other is cleared,
     * and any other view only gets selected.
     */
    public void changeExpress(View view) {
        view.setSelected(true);

        if (view.getId() == R.id.paoe_radio_shunfeng) {
            findViewById(R.id.paoe_radio_putong).setSelected(false);
        } else if (view.getId() == R.id.paoe_radio_putong) {
            findViewById(R.id.paoe_radio_shunfeng).setSelected(false);
        }


        refreshNeedPay();
    }

    /**
     * 刷新需要支付的钱
     */
    public void refreshNeedPay() {
        double config_price_px = Config.getConfig().getDouble("print_price", 24.0D);
        double add_price = Config.getConfig().getDouble("add_price", 5.0D);
        TextView price = findViewById(R.id.paeo_text_price);
        price.setText("¥" + config_price_px);
        TextView addPriceView = findViewById(R.id.paeo_text_add_price);
        addPriceView.setText("¥" + add_price);

        // The shipping cost follows whichever option is currently selected; when it is not
        // express, the ordinary price is used.
        double carry = findViewById(R.id.paoe_radio_shunfeng).isSelected() ? Config.getConfig().getDouble("price_shunfeng", 10.00D) : Config.getConfig().getDouble("price_putong", 0.00D);
        TextView needPayView = findViewById(R.id.paeo_text_need_pay);


        String str = needPayView.getText().toString();
        float from = 0;
        if (!TextUtils.isEmpty(str)) {
            // Parsing works because autoIncrement writes a "¥" prefix and a plain US-formatted
            // number; an empty view starts the animation from 0.
            from = Float.valueOf(str.replace("¥", ""));
        }
        // Total is the first copy's price plus add_price for each extra copy plus shipping; with
        // the defaults, two copies by express cost 24 + 5 × 1 + 10 = 39.0.
        autoIncrement(needPayView, from, Double.valueOf(config_price_px + add_price * (mCount - 1) + carry).floatValue(), 600);


    }


    public static void autoIncrement(final TextView target, final float start, final float end, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private FloatEvaluator evaluator = new FloatEvaluator();
            // No grouping separators and a point in any locale, so refreshNeedPay can parse the text
            // back. This gives one or two decimals: 44 shows as "44.0" and 44.5 as "44.5".
            private DecimalFormat format = new DecimalFormat("####0.0#", DecimalFormatSymbols.getInstance(Locale.US));

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // FloatEvaluator interpolates linearly between start and end at the animator's
                // eased fraction, so the text counts toward the final value over the given
                // duration.
                float num = evaluator.evaluate(fraction, start, end);
                target.setText("¥" + format.format(num));
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered once the photo data was loaded
        if (mPhoto != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
