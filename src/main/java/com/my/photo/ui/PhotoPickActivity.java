/*
 * Lets the user supply a source picture for the photo spec passed as JSON in the "data" extra,
 * either from the album or from MeYanCameraActivity, each behind a permission request. A picked or
 * captured image goes through a chain of steps: it is downscaled and written to the external
 * cache, uploaded through FileUploadOssLoader, and then sent to PhotoEditLoader for processing.
 * The final result opens PhotoEditActivity. The two loaders report back through broadcasts that
 * mReceiver handles. mPhoto is shared by every step, and its originalUrl is rewritten along the
 * way, from the picked local path to the cache path and then to the uploaded URL. Each step
 * matches or keys on the value the previous step left.
 */
package com.my.photo.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.FileUtils;
import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.entry.helper.ViewFlow;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.app.R;
import com.my.photo.FileUploadOssLoader;
import com.my.photo.Photo;
import com.my.photo.PhotoEditLoader;
import com.my.ui.BaseTitleActivity;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class PhotoPickActivity extends BaseTitleActivity {

    /**
     * Request codes tell the two results apart in onActivityResult. The camera code is answered by
     * MeYanCameraActivity, and the album code by the image selector.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Parsed from the "data" extra in onCreate. Both permission callbacks and the receiver read
     * it, so it must be set before any of them can run.
     */
    private Photo mPhoto;

    /**
     * Opens the selector in single-pick mode with a camera tile, and its result returns under
     * REQUEST_IMAGE. A refused permission leaves the screen as it is.
     */
    PermissionHelper.PermissionCallBack mAlbumPermissionCallBack = new PermissionHelper.PermissionCallBack() {
        @Override
        public void onGetPermissions(ArrayList<String> permissions) {
            // 启动相册
            MultiImageSelector selector = MultiImageSelector.create(getContext());
            selector.showCamera(true);
            selector.single();
            selector.start(PhotoPickActivity.this, REQUEST_IMAGE);
        }

        @Override
        public void onRefusedPermissions(ArrayList<String> permissions) {

        }
    };

    PermissionHelper.PermissionCallBack mCameraPermissionCallBack = new PermissionHelper.PermissionCallBack() {
        @Override
        public void onGetPermissions(ArrayList<String> permissions) {
            //启动相机
            Intent i = new Intent();
            i.setClass(getContext(), MeYanCameraActivity.class);
            // The target pixel size is forwarded only when pxW is nonzero. pxH is sent along with
            // it and has no check of its own.
            if (mPhoto.pxW != 0) {
                i.putExtra(MeYanCameraActivity.KEY_WIDTH, mPhoto.pxW);
                i.putExtra(MeYanCameraActivity.KEY_HEIGHT, mPhoto.pxH);
            }
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(i, REQUEST_CAMERA);
        }

        @Override
        public void onRefusedPermissions(ArrayList<String> permissions) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_photo_pick);

        ViewFlow viewFlow = findViewById(R.id.pp_viewflow);
        CircleFlowIndicator indicator = findViewById(R.id.pp_indicator);
        viewFlow.setFlowIndicator(indicator);
        viewFlow.startAutoFlow();
        viewFlow.setAutoFlowTime(2000);
        indicator.setViewFlow(viewFlow);
        ImageAdapter imageAdapter = new ImageAdapter(this);
        List<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.p_image_cankao1);
        images.add(R.drawable.p_image_cankao2);
        images.add(R.drawable.p_image_cankao3);
        images.add(R.drawable.p_image_cankao4);
        imageAdapter.setData(images);
        viewFlow.setAdapter(imageAdapter);
        // Without a spec the activity finishes before mReceiver is registered, which is why
        // onDestroy tolerates a failed unregister.
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        mPhoto = GsonUtil.getGson().fromJson(data, Photo.class);
        setTitle(mPhoto.name);
        onDataRefresh();

        // With the "take_photo" extra the camera flow starts right after setup, as if the
        // take-photo button had been pressed.
        if (getIntent().getBooleanExtra("take_photo", false)) {
            goToTakePhoto(null);
        }

        // One receiver covers both loaders' actions, and onReceive dispatches on the action
        // string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PhotoEditLoader.getInstance().getAction());
        filter.addAction(FileUploadOssLoader.getInstance().getAction());
        getContext().registerReceiver(mReceiver, filter);

        DataCollect.getInstance(getContext()).addEvent(getActivity(), "order_pick_photo");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered (activity finished early in onCreate)
        }
    }

    /**
     * Each TextView's text holds an "@" placeholder that is replaced with the spec values. For
     * example, printW 35 and printH 45 turn "@" into "35×45mm". Once the text is replaced, no "@"
     * is left, so calling this again leaves the text unchanged.
     */
    private void onDataRefresh() {
        TextView tv = findViewById(R.id.pp_text_print_size);
        String s = tv.getText().toString();
        s = s.replace("@", mPhoto.printW + "×" + mPhoto.printH + "mm");
        tv.setText(s);
        tv = findViewById(R.id.pp_text_px);
        s = tv.getText().toString();
        s = s.replace("@", mPhoto.pxW + "×" + mPhoto.pxH + "px");
        tv.setText(s);
        tv = findViewById(R.id.pp_text_dpi);
        s = tv.getText().toString();
        s = s.replace("@", mPhoto.dpi + "DPI");
        tv.setText(s);
        tv = findViewById(R.id.pp_text_file_size_note);
        s = tv.getText().toString();
        s = s.replace("@", mPhoto.fileSizeNote);
        tv.setText(s);

        ImageGridAdapter adapter = new ImageGridAdapter(this, 6);
        // The default background set is written back into mPhoto. It is therefore also part of the
        // JSON later handed to PhotoEditActivity.
        if(mPhoto.bgIcons==null){
            mPhoto.bgIcons = Photo.BGS_ALL;
        }
        adapter.setData(mPhoto.bgIcons);
        adapter.setImageSize(12, 12);
        adapter.setLineH(14);
        GridView gridView = findViewById(R.id.pp_grid_bg_color);
        gridView.setAdapter(adapter);
    }

    public void goToAlbum(View view) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHelper.requestPermissions(getActivity(), permissions, mAlbumPermissionCallBack);

        DataCollect.getInstance(getContext()).addEvent(getContext(), "click_pick_album");
    }

    public void goToTakePhoto(View view) {

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHelper.requestPermissions(getActivity(), permissions, mCameraPermissionCallBack);
        DataCollect.getInstance(getContext()).addEvent(getContext(), "click_pick_take_photo");
    }

    /**
     * Feeds a fixed list of drawable resource ids to the auto-scrolling ViewFlow carousel built in
     * onCreate.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * 显示选择指示器
         */
        private boolean showSelectIndicator = true;


        private List<Integer> mImages = new ArrayList<Integer>();
        private LayoutInflater mInflater;
        private Context mContext;

        private static final int TYPE_CAMERA = 0;
        private static final int TYPE_NORMAL = 1;

        public ImageAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 设置数据集
         */
        public void setData(List<Integer> images) {
            // A non-empty list is adopted by reference rather than copied. A null or empty list
            // clears the current list instead of replacing it.
            if (images != null && images.size() > 0) {
                mImages = images;
            } else {
                mImages.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Integer getItem(int i) {
            return mImages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder that stores itself as the view's tag, and recycled rows
            // read it back from that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.p_item_pp_note, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled view whose tag is not set yields a null holder. That row is returned
            // without binding.
            if (holder != null) {
                holder.bindData(getItem(position));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;

            ViewHolder(View view) {
                image = view.findViewById(R.id.pp_note_image);
                view.setTag(this);
            }

            void bindData(final Integer imageResId) {
                if (imageResId == null) return;
                image.setImageResource(imageResId);

            }
        }
    }

    private static final int REQUEST_IMAGE_URL = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_IMAGE) {
                if (resultCode == RESULT_OK) {
                    // Get the result list of select image paths
                    ArrayList<String> path = data.getStringArrayListExtra("select_result");
                    mPhoto.originalUrl = path.get(0);
                    // Posting defers uploadPhoto until after this method returns. Errors thrown
                    // inside it are therefore outside this try block.
                    mHandler.post(mRunnable);
                }
            } else if (requestCode == REQUEST_CAMERA) {
                if (resultCode == RESULT_OK) {
                    mPhoto.originalUrl = data.getStringExtra(MeYanCameraActivity.RESULT);
                    mHandler.post(mRunnable);
                }
            }
        } catch (Exception e) {
            // a missing or empty result is ignored
        }
    }

    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            uploadPhoto();
        }
    };

    private File mTmpFile;

    private void uploadPhoto() {
        // The bitmap is requested with bounds of 2001 by 2001. A null result means the image could
        // not be read, so the user is told and nothing is uploaded.
        Bitmap bitmap = ImageUtil.getBitmapFormPath(mPhoto.originalUrl, 2001, 2001);
        if (bitmap == null) {
            Toast.makeText(getContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both sides shrink by integer tenths until each is at most 2000, which roughly keeps the
        // aspect ratio. For example, 4000×3000 becomes 3600×2700, then 3240×2430, 2916×2187,
        // 2624×1968, 2361×1771, 2124×1593, and finally 1911×1433, where the loop stops.
        if (bitmap != null && (bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000)) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // shrink by 10% steps until both sides fit within 2000px
            while (true) {
                if (width > 2000 || height > 2000) {
                    width = width * 9 / 10;
                    height = height * 9 / 10;
                } else {
                    break;
                }
            }
            Bitmap scaledBitmap = BitmapUtils.scaleWithWH(bitmap, width, height);
            // The full-size bitmap is recycled once the scaled copy replaces it, since nothing
            // references it afterwards.
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        File file = new File(mPhoto.originalUrl);
        // The picked file's name is kept, but the path moves to "image/" under the external cache
        // directory. This cache path becomes the key that the upload broadcast's "originalUrl"
        // extra must match.
        mPhoto.originalUrl = getContext().getExternalCacheDir() + "/image/" + file.getName();
        try {
            // A failure to create the file is only printed, and the flow continues to write and
            // upload.
            FileUtils.createFile(mPhoto.originalUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scaled bitmap is handed to scaleToSize with the cache path as its target. It is
        // recycled afterwards because the upload reads from the file, not the bitmap.
        BitmapUtils.scaleToSize(bitmap, 2048, mPhoto.originalUrl);
        bitmap.recycle();
        // The upload endpoint is built from the app host and app key string resources.
        String url = App.mContext.getString(R.string.app_absolute_host) + "/segmentBody/fileUploadOss" + "?appKey="
                + App.mContext.getString(R.string.app_key);
        FileUploadOssLoader.getInstance().uploadImage(mPhoto.originalUrl, url);
        // The dialog is tagged "photo" and is cancelled by the receiver when a loader broadcast
        // arrives.
        WaitDialog.show(getActivity(), "photo", true);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This branch handles the processing result. A false "baseloader_status" means
            // failure, and its message is shown. A message containing "no human" is swapped for
            // the localized text for "no portrait detected".
            if (intent.getAction().equals(PhotoEditLoader.getInstance().getAction())) {
                WaitDialog.cancel(getActivity());
                if (!intent.getBooleanExtra("baseloader_status", false)) {
                    String error = intent.getStringExtra("message");
                    if(!TextUtils.isEmpty(error) && error.contains("no human")){
                        error = "未检测到人像";
                    }
                    Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    return;
                }
                // The processed result is fetched from PhotoEditLoader by the same "imageurl"
                // parameter that the upload branch used to start the request.
                LoadParam loadParam = new LoadParam();
                loadParam.addParams("imageurl", mPhoto.originalUrl);
                Photo newPhoto = PhotoEditLoader.getInstance().get(loadParam);
                if (newPhoto == null || TextUtils.isEmpty(newPhoto.imageurl)) {
                    Toast.makeText(getContext(), "处理失败，请重新尝试", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the processed image URL is copied into the spec. The whole updated spec
                // then travels to PhotoEditActivity as JSON under "data".
                mPhoto.imageurl = newPhoto.imageurl;
                Intent editIntent = new Intent();
                editIntent.putExtra("data", GsonUtil.getGson().toJson(mPhoto));
                editIntent.setClass(getContext(), PhotoEditActivity.class);
                editIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(editIntent);
            } else if (intent.getAction().equals(FileUploadOssLoader.getInstance().getAction())) {
                // A failed upload shows the loader's message and stops the chain before
                // processing.
                if (!intent.getBooleanExtra("baseloader_status", false)) {
                    WaitDialog.cancel(getActivity());
                    Toast.makeText(getContext(), intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                WaitDialog.cancel(getActivity());
                // The upload is followed only if it belongs to this spec's current cache path. On
                // a match, originalUrl becomes the uploaded URL and is used as the key for the
                // processing request, whose answer returns through the first branch.
                if (!TextUtils.isEmpty(mPhoto.originalUrl) && mPhoto.originalUrl.equals(intent.getStringExtra("originalUrl"))) {
                    mPhoto.originalUrl = intent.getStringExtra("imageurl");

                    LoadParam loadParam = new LoadParam();
                    loadParam.addParams("imageurl", mPhoto.originalUrl);
                    PhotoEditLoader.getInstance().loadResource(loadParam);
                }
            }


        }
    };
}
