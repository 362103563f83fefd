/*
 * Shows a photo passed as JSON in the "data" extra with its save price and, on commitOrder,
 * submits an order through OrderCommitLoader and waits for its broadcast. Each commit is tagged
 * with mTime, and the receiver reacts only to the broadcast whose time_stamp matches, closing the
 * wait dialog and, on success, opening OrderDetailActivity with pay_now set and finishing. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.my.photo.ui;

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

import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.order.Order;
import com.my.shop.order.OrderCommitLoader;
import com.my.shop.ui.OrderDetailActivity;
import com.my.ui.BaseTitleActivity;

public class PhotoAddEOrderActivity extends BaseTitleActivity {

    private Photo mPhoto;
    String mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_photo_add_e_order);
        String json = getIntent().getStringExtra("data");
        // Missing or empty data ends the screen before the receiver is registered.
        if(TextUtils.isEmpty(json)){
            finish();
            return;
        }
        mPhoto = GsonUtil.getGson().fromJson(json, Photo.class);
        onDataRefresh();

        IntentFilter filter = new IntentFilter();
        filter.addAction(OrderCommitLoader.getInstance().getAction());
        // Listens for OrderCommitLoader's action for the whole life of the activity, not just
        // after a commit.
        registerReceiver(mReceiver, filter);

        DataCollect.getInstance(getContext()).addEvent(getActivity(),"order_commit_order", "save");
    }


    private void onDataRefresh() {
        // Price comes from the save_price config value, 5.0 if unset, and is shown on both labels,
        // e.g. "¥5.0".
        double price = Config.getConfig().getDouble("save_price", Double.valueOf(5.0));
        ((TextView) findViewById(R.id.paeo_text_price)).setText("¥" + price);
        ((TextView) findViewById(R.id.paeo_text_need_pay)).setText("¥" + price);
        Bean2View.show(getContext(), mPhoto, findViewById(R.id.paeo_layout_photo));
        ImageView iv = findViewById(R.id.paeo_image_photo);
        ViewGroup.LayoutParams p = iv.getLayoutParams();
        // Keeps the print aspect ratio from the layout width: width 300 with printH 413 and printW
        // 295 gives 300*413/295=420.
        p.height = p.width * mPhoto.printH / mPhoto.printW;
        iv.setLayoutParams(p);
        Bean2View.showView(getContext(), mPhoto.finalUrl, iv);
    }

    public void commitOrder(View v){
        // A new timestamp per tap becomes the key that matches the reply, so only the latest
        // commit is acted on.
        mTime = System.currentTimeMillis() + "";
        OrderCommitLoader.getInstance().commitOrder(mPhoto, null, mTime, 1, 4);
        DataCollect.getInstance(getContext()).addEvent(getActivity(),"click_commit_order_commit", "save");
        WaitDialog.show(getActivity(), "", true);
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // The status defaults to false when the extra is absent.
            boolean suc = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(OrderCommitLoader.getInstance().getAction())) {
                final String time = intent.getStringExtra("time_stamp");
                // Broadcasts for other commits, or with no timestamp, are ignored.
                if (time != null && time.equals(mTime)) {
                    // The dialog closes on both outcomes; on failure the screen stays so the user
                    // can commit again.
                    WaitDialog.cancel(getActivity());
                    // The submitted order is looked up by the same timestamp and passed on as
                    // JSON.
                    Order order = OrderCommitLoader.getInstance().getOrder(time);
                    if (suc) {
                        Intent i = new Intent();
                        i.setClass(getContext(), OrderDetailActivity.class);
                        i.putExtra("pay_now", true);
                        i.putExtra("data", GsonUtil.getGson().toJson(order));
                        startActivity(i);
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver is not registered when onCreate finished early
        }
    }
}
