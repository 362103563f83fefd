/*
 * Uploads a local image file by POST on a background thread and reports the outcome as a
 * broadcast. uploadImage builds a DownloadTask and starts it through DownloadCenter; the
 * listener's completion callback posts to mHandler, which deletes the temp copy, reads the JSON
 * reply and stores the remote URL in mFileUrls under the local path for getUrl. Success and
 * failure are both sent through sendBroadCast, each carrying the local path as "originalUrl".
 */
package com.my.photo;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.FileUtils;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.RequestParams;
import com.lf.controler.tools.download.helper.BaseLoader;
import com.my.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class FileUploadOssLoader extends BaseLoader {

	private static FileUploadOssLoader mInstance;

	public static FileUploadOssLoader getInstance() {
		if (mInstance == null) {
			mInstance = new FileUploadOssLoader();
		}
		return mInstance;
	}

	private Context getContext() {
		return App.mContext;
	}

	/**
	 * Bound to the looper of the thread that first creates the singleton; all completion handling,
	 * including the Toast, runs there.
	 */
	Handler mHandler = new Handler();

	/**
	 * 
	 * @param path 本地图片路径
	 * @param url 上传地址
	 */
	public void uploadImage(final String path, final String url) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				DownloadTask task = new DownloadTask();
				RequestParams params = new RequestParams();
				params.setRequestMethod("POST");
				task.requestParams = params;
				// A null url falls back to the upload endpoint on the app host.
				if (url == null) {
					task.mUrl = getContext().getString(R.string.app_host)
							+ "/entrance/upLoadPicture.json";
				}else {
					task.mUrl = url;
				}
				// The current time in milliseconds keeps tag and id apart across uploads made at
				// different moments.
				task.mTag = "uploadUserPortrait" + System.currentTimeMillis();
				task.mId = "uploadUserPortrait" + System.currentTimeMillis();

				// 参数
				File file;
				try {
					// The part's name is the local path itself; if creating the file fails, the
					// part is left out and the request is still sent.
					file = FileUtils.createFile(path);
					params.addBodyParameter(path, file);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// 上传结果回调
				DownloadListener listener = new DownloadListener() {

					@Override
					public void onDownloadStart(DownloadTask downTask) {

					}
					@Override
					public void onDownloadRefresh(DownloadTask downTask, int progress) {

					}
					@Override
					public void onDownloadPause(DownloadTask downTask) {}
					@Override
					public void onDownloadOver(final int flag, DownloadTask downTask,
							final InputStream inputStream) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// delete tmp files
								FileUtils.deleteFileOrFolder(new File(getContext().getFilesDir().getAbsolutePath()
										+ "/tempImage/" + (new File(path)).getName()));
								
								JSONObjectTool data = null;
								try {
									// Only flag -3 leads to reading the reply; any other flag
									// throws "Upload Failed!", which ends in the toast and the
									// failure broadcast.
									if (flag == -3) {
										String dataStr = StringUtil.from(inputStream);
										data = new JSONObjectTool(dataStr);
										// A status other than "ok" throws with the server's
										// message, so the user sees that text before the failure
										// broadcast.
										if (!"ok".equals(data.getString("status"))) {
											throw new Exception(data
													.getString("message"));
										}

										try {
											if ("ok".equals(data
													.getString("status"))) {
												String imageUrl = "";
												JSONObject jsonObject = data.getJSONObject("data");
												// Takes "imageurl" from the nested "data" object and
												// falls back to its "path" when that key is absent.
												try {
													imageUrl = jsonObject.getString("imageurl");
												} catch (Exception e) {
													imageUrl = jsonObject.getString("path");
												}
												HashMap<String, Object> customData = new HashMap<String, Object>();
												customData
														.put("originalUrl", path);
												customData
														.put("imageurl", imageUrl);

												// The URL is stored before broadcasting, so
												// receivers can already look it up through getUrl.
												mFileUrls.put(path, imageUrl);
												sendBroadCast(getContext(), true, "OK",
														customData);
											}
										} catch (Exception e) {
											// Reached if reading "data" fails. This path reads a
											// top-level "imageUrl" and hands it on as above.
											if ("ok".equals(data
													.getString("status"))) {
												// If this read also throws, the exception reaches
												// the outer catch and the upload is reported as
												// failed.
												String imageUrl = data
														.getString("imageUrl");
												HashMap<String, Object> customData = new HashMap<String, Object>();
												customData
														.put("originalUrl", path);
												customData
														.put("imageurl", imageUrl);
												mFileUrls.put(path, imageUrl);
												sendBroadCast(getContext(), true, "OK",
														customData);
											}
										}
										// Returning here skips the failure broadcast below, which
										// runs only after an exception.
										return;
									}
									throw new Exception("Upload Failed!");
								} catch (Exception e) {
									Toast.makeText(getContext(),
											e.toString(), Toast.LENGTH_SHORT)
											.show();
								}
								HashMap<String, Object> customData = new HashMap<String, Object>();
								customData.put("originalUrl", path);
								sendBroadCast(getContext(), false, "上传失败",
										customData);

							}
						});
					}

				};
				DownloadCenter.getInstance(getContext()).start(task,
						listener);
			}
		}.start();
	}

	/**
	 * Has no body; uploads begin only through uploadImage.
	 */
	@Override
	protected void load(Object... params) {

	}

	HashMap<String, String> mFileUrls = new HashMap<String, String>();

	/**
	 * Returns null for a path that has not finished uploading successfully.
	 */
	public String getUrl(String originalUrl) {
		return mFileUrls.get(originalUrl);
	}

	@Override
	public String getAction() {
		return "file_upload_oss";
	}

}
