/*
 * Shows an edited photo, read from the launching intent's JSON and a local cache file, and routes
 * the user either to a print order or to saving it. Printing needs an uploaded copy, and so does
 * saving when the config value is "pay". If the upload loader has no URL for the cache path, an
 * upload is started, and the registered broadcast receiver calls goToOrder once the matching
 * success broadcast arrives. mCurAction, set before that upload, decides which order screen
 * goToOrder opens. Saving with right "50" goes straight to doSave. Otherwise a "reward" flag in
 * shared preferences gates doSave behind a rewarded video; opening the ad screen sets the flag and
 * the ad listener clears it.
 */
package com.my.photo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jiguang.share.android.utils.Logger;

import com.ads.demo.RewardVideoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.photo.FileUploadOssLoader;
import com.my.photo.Photo;
import com.my.ui.BaseTitleActivity;
import com.zw.zuji.right.RightsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoSaveActivity extends BaseTitleActivity {

    /**
     * The values mCurAction holds; goToOrder compares against them to pick the print-order or
     * save-order screen.
     */
    private static final String ACTION_PRINT = "print";
    private static final String ACTION_SAVE = "save";

    /**
     * Deserialized from the "data" extra. Its printW and printH set the preview's aspect ratio,
     * and goToOrder fills finalUrl from the uploaded copy before the photo is serialized onward.
     */
    private Photo mPhoto;
    /**
     * Local file path of the edited image. It is also the key under which the upload loader
     * reports the remote URL, and it is compared with the broadcast's originalUrl.
     */
    private String mCacheUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.p_activity_photo_save);
        String data = getIntent().getStringExtra("data");
        // Without the JSON extra there is no photo to show, so the activity finishes before mPhoto
        // is set or anything else runs.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        mPhoto = GsonUtil.getGson().fromJson(data, Photo.class);
        mCacheUrl = getIntent().getStringExtra("cache_url");
        // Must come after mPhoto and mCacheUrl are assigned, since onDataRefresh reads both.
        this.onDataRefresh();

        DataCollect.getInstance(getContext()).addEvent(getActivity(), "order_finish_edit_photo");

        // Only the upload loader's action is listened for, so upload results reach mReceiver;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FileUploadOssLoader.getInstance().getAction());
        this.registerReceiver(mReceiver, filter);

        // The free-use label is visible only when RightsManager reports free use, and hidden
        // otherwise.
        if (RightsManager.isFree(getContext())) {
            findViewById(R.id.ps_text_free).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ps_text_free).setVisibility(View.GONE);
        }
        // 华为市场隐藏印刷
        try {
            // The channel comes from the application's manifest meta-data. NameNotFoundException
            // is only logged, which leaves the print button visible.
            String channel = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            if (channel.contains("huawei")) {
                findViewById(R.id.ps_button_print).setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sizes the preview to the photo's print aspect ratio from the width already in the layout
     * params, then reloads the cached file through Glide. For example, a width of 600 with a 35 by
     * 49 print gives a height of 600*49/35 = 840; integer division truncates any fraction.
     */
    public void onDataRefresh() {
        ImageView image = findViewById(R.id.ps_image_photo);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.height = params.width * mPhoto.printH / mPhoto.printW;
        image.setLayoutParams(params);
        // Clearing first drops any earlier Glide request on the same view before the new load
        // starts.
        Glide.with(getContext()).clear(image);
        Glide.with(getContext()).load(new File(mCacheUrl)).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(image);
    }

    // 接收上传图片的结果
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every upload result ends the wait dialog shown by uploadPhoto. A failure shows the
            // loader's message and stops. A success continues only when the action matches and
            // originalUrl equals this activity's cache path, so results for other files are
            // ignored. On a match it opens the order screen chosen by mCurAction, then deletes the
            // local cache file.
            WaitDialog.cancel(getActivity());
            String action = intent.getAction();
            boolean success = intent.getBooleanExtra("baseloader_status", false);
            String message = intent.getStringExtra("message");
            // 失败
            if (!success) {
                WaitDialog.cancel(getActivity());
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
            // 成功
            if (action.equals(FileUploadOssLoader.getInstance().getAction()) && mCacheUrl.equals(intent.getStringExtra("originalUrl"))) {
                goToOrder();
                new File(mCacheUrl).delete();
            }
        }
    };

    /**
     * Set by print, or by the pay branch of save, before an upload, so the receiver that runs
     * later knows which order screen to open. While it is empty, goToOrder opens nothing.
     */
    String mCurAction = "";

    /**
     * An already-uploaded copy goes straight to the print order. Otherwise the upload starts and
     * mReceiver completes the step when the result arrives.
     */
    public void print(View v) {
        mCurAction = ACTION_PRINT;
        if (TextUtils.isEmpty(FileUploadOssLoader.getInstance().getUrl(mCacheUrl))) {
            uploadPhoto();
        } else {
            goToOrder();
        }
        DataCollect.getInstance(getContext()).addEvent(getActivity(), "click_save_print");
    }

    public void save(View v) {
        DataCollect.getInstance(getContext()).addEvent(getActivity(), "click_save_save");
        // Right "50" saves at once. Otherwise the config value "e_get_right" chooses the path:
        // "ad" gates saving on a rewarded video, and "pay" goes through upload and the save-order
        // screen the same way print does. Any other value does nothing, and any exception in these
        // branches is only logged.
        if (RightsManager.getRight(App.mContext, "50")) {
            doSave();
        } else {
            try {
                if ("ad".equals(Config.getConfig().getString("e_get_right"))) {
                    SharedPreferences sp = App.getSharedPreferences();
                    // A stored true flag is reset to false and counts as an earned reward, so the
                    // save proceeds without showing the dialog.
                    if (sp.getBoolean("reward", false)) {
                        sp.edit().putBoolean("reward", false).commit();
                        doSave();
                    } else {
                        View dialogView = View.inflate(this, com.my.m.R.layout.base_layout_dialog_2, null);
                        HashMap<Integer, String> data = new HashMap<Integer, String>();
                        data.put(com.my.m.R.id.base_dialog_text_title, "提示");
                        data.put(com.my.m.R.id.base_dialog_text_message, "您仅需观看一条视频广告，即可完成保存照片！\n程序猿编码不易，感谢支持！");
                        data.put(com.my.m.R.id.base_dialog_text_button_1, "观看广告");
                        data.put(com.my.m.R.id.base_dialog_text_button_2, "取消");
                        // The dialog is tagged "reward". The first button registers
                        // mGMRewardedAdListener before starting the video screen, and the second
                        // cancels the dialog by the same tag.
                        DialogManager.getDialogManager().init(this, dialogView, data, "reward", new DialogClickListener() {
                            @Override
                            public void onDialogItemClick(View v, String tag) {
                                if (v.getId() == com.my.m.R.id.base_dialog_text_button_1) {
                                    RewardVideoActivity.setGMRewardedAdListener(mGMRewardedAdListener);
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), RewardVideoActivity.class);
                                    startActivity(intent);
                                    // The flag is set after the video screen starts, so a later
                                    // save() call succeeds even if no listener callback arrives to
                                    // clear it.
                                    App.getSharedPreferences().edit().putBoolean("reward", true).commit();
                                } else if (v.getId() == com.my.m.R.id.base_dialog_text_button_2) {
                                    DialogManager.getDialogManager().onCancel(getActivity(), "reward");
                                }
                            }
                        }).onShow();
                    }
                } else if ("pay".equals(Config.getConfig().getString("e_get_right"))) {
                    mCurAction = ACTION_SAVE;
                    if (TextUtils.isEmpty(FileUploadOssLoader.getInstance().getUrl(mCacheUrl))) {
                        uploadPhoto();
                    } else {
                        goToOrder();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the photo JSON and an image source to the save screen, then finishes this activity so
     * going back does not return here.
     */
    public void doSave() {
        Intent intent = new Intent(getContext(), PhotoDoSaveActivity.class);
        intent.putExtra("data", GsonUtil.getGson().toJson(mPhoto));
        // After an upload the cache file is gone; the uploaded copy is saved instead.
        intent.putExtra("url", new File(mCacheUrl).exists() ? mCacheUrl : FileUploadOssLoader.getInstance().getUrl(mCacheUrl));
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Starts the upload keyed by the cache path and shows a wait dialog, which mReceiver cancels
     * when the loader broadcasts its result.
     */
    private void uploadPhoto() {
        FileUploadOssLoader.getInstance().uploadImage(mCacheUrl, null);
        WaitDialog.show(getActivity(), "请稍后...", true);
    }

    /**
     * Copies the uploaded URL into mPhoto before serializing it, so the order screen receives the
     * remote copy rather than the local path.
     */
    private void goToOrder() {
        mPhoto.finalUrl = FileUploadOssLoader.getInstance().getUrl(mCacheUrl);
        if (ACTION_PRINT.equals(mCurAction)) {
            Intent intent = new Intent(getContext(), PhotoAddPOrderActivity.class);
            intent.putExtra("data", GsonUtil.getGson().toJson(mPhoto));
            startActivity(intent);
        } else if (ACTION_SAVE.equals(mCurAction)) {
            Intent intent = new Intent(getContext(), PhotoAddEOrderActivity.class);
            intent.putExtra("data", GsonUtil.getGson().toJson(mPhoto));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is not registered when onCreate finished early
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void sharpenImageAmeliorate(View view) {

    }


    /**
     * Ad callbacks for the rewarded video started from save(). Show failure, close and video error
     * each clear the reward flag, close the video screen and call doSave, so the photo is saved
     * whether or not the video finished. Show, completion, click and skip do nothing.
     */
    public GMRewardedAdListener mGMRewardedAdListener = new GMRewardedAdListener() {
        @Override
        public void onRewardedAdShowFail(AdError adError) {
            RewardVideoActivity.finishSelf();
            SharedPreferences sp = App.getSharedPreferences();
            sp.edit().putBoolean("reward", false).commit();
            doSave();
        }

        @Override
        public void onRewardedAdShow() {

        }

        @Override
        public void onRewardedAdClosed() {
            SharedPreferences sp = App.getSharedPreferences();
            sp.edit().putBoolean("reward", false).commit();
            RewardVideoActivity.finishSelf();
            doSave();
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onVideoError() {
            SharedPreferences sp = App.getSharedPreferences();
            sp.edit().putBoolean("reward", false).commit();
            RewardVideoActivity.finishSelf();
            doSave();
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            // Only logs verification details. For server-side verified rewards it calls
            // rewardVerify and logs the reason check, error code and message, extra data and
            // transaction id. Otherwise it logs a transaction id for one network name. Nothing
            // here saves the photo.
            Map<String, Object> customData = rewardItem.getCustomData();
            if (customData != null) {
                Boolean isVerify = (Boolean) customData.get("isGroMoreServerSideVerify");
                if (isVerify != null && isVerify) {
                    rewardItem.rewardVerify();
                    Integer reason = (Integer) customData.get("reason");
                    if (reason != null) {
                        Logger.d(PhotoSaveActivity.class.getSimpleName(), "rewardItem，开发者服务器回传的reason，开发者不传时为空");
                    }
                    Integer errorCode = (Integer) customData.get("errorCode");
                    if (errorCode != null) {
                        String errorMsg = (String) customData.get("errorMsg");
                        Logger.d(PhotoSaveActivity.class.getSimpleName(), "rewardItem, gromore服务端验证异常时的错误信息，未发生异常时为0或20000：errorCode:" + errorCode + ", errMsg: " + errorMsg);
                    }
                    String gromoreExtra = (String) customData.get("gromoreExtra");
                    Logger.d(PhotoSaveActivity.class.getSimpleName(), "rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空，extra:" + gromoreExtra);
                    String transId = (String) customData.get("transId");
                    Logger.d(PhotoSaveActivity.class.getSimpleName(), "rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid: " + transId);
                } else {
                    String adNetworkPlatformName = (String) customData.get("adnName");
                    if (!TextUtils.isEmpty(adNetworkPlatformName)) {
                        switch (adNetworkPlatformName) {
                            case "gdt":
                                Logger.d(PhotoSaveActivity.class.getSimpleName(), "rewardItem gdt: " + customData.get("transId"));
                                break;
                        }
                    }
                }
            }
            Log.d(PhotoSaveActivity.class.getSimpleName(), "onRewardVerify");


        }

        @Override
        public void onRewardClick() {

        }

        @Override
        public void onSkippedVideo() {

        }
    };

}
