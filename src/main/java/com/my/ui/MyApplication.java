/*
 * Builds the app-wide startup sequence. The constructor registers which screens need a login.
 * onCreate registers a receiver for agreement and account broadcasts, then either runs the full
 * SDK setup in init() or, while the user agreement is still pending, only pre-initialises
 * analytics and waits for the agreement broadcast. After setup, network switches and login or
 * logout broadcasts drive auto-login, IM logout and rights reloads. Each lifecycle and account
 * event is forwarded to the pluggable mSubApp delegate.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.ads.demo.config.GMAdManagerHolder;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.NetWorkManager;
import com.lf.controler.tools.SoftwareData;
import com.lf.entry.EntryManager;
import com.lf.pay.PayManager;
import com.lf.tools.comm.MyMsgHandler;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.photo.ui.PhotoAddEOrderActivity;
import com.my.photo.ui.PhotoAddPOrderActivity;
import com.my.shop.address.AddressListActivity;
import com.my.shop.ui.OrderDetailActivity;
import com.my.shop.ui.OrderListActivity;
import com.my.ui.m.CollectionListActivity;
import com.my.ui.txim.ChatActivity;
import com.my.ui.txim.IMConversationActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zw.zuji.right.RightsManager;

import java.util.ArrayList;

public class MyApplication extends App implements NetWorkManager.IMobileDataListener, NetWorkManager.IWifiListener {
	/**
	 * Delegate that receives the forwarded hooks; replacing it changes ad setup and the login,
	 * logout and permission reactions without touching the broadcast logic.
	 */
	public SubApp mSubApp = new PhotoApp();

	/**
	 * Hooks called from MyApplication: init once from init(), onCreate at the end of onCreate,
	 * onGetPermissions from mPermissionCallBack, and onLogin and onLogout from mReceiver.
	 */
	public interface SubApp {
		void init();

		void onGetPermissions(ArrayList<String> permissions);

		ArrayList<String> getPermissions();

		void onCreate();

		void onDestroy();

		public void onLogin();

		public void onLogout();
	}

	//子类实现
	public class PhotoApp implements SubApp {

		/**
		 * Reached only through MyApplication.init(), so the ad SDK starts after the agreement is
		 * accepted, once per process, and only in the main process.
		 */
		@Override
		public void init() {
			com.ads.demo.App.setAppContext(MyApplication.this.getApplicationContext());
			GMAdManagerHolder.init(MyApplication.this.getApplicationContext());
		}

		@Override
		public void onGetPermissions(ArrayList<String> permissions) {

		}

		@Override
		public ArrayList<String> getPermissions() {
			// A fresh empty list is built on every call, so callers may modify it without
			// affecting later calls.
			ArrayList<String> permissions = new ArrayList<>();
			return permissions;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDestroy() {

		}

		@Override
		public void onLogin() {

		}

		@Override
		public void onLogout() {

		}
	}

	/**
	 * Comma-separated ids handed unchanged to EntryManager.load during init().
	 */
	public static String ENTRY_IDS = "wode,xuanfu";

	/**
	 * Runs before onCreate, so the login-required list and the login screen are set before any
	 * activity can start.
	 */
	public MyApplication() {
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(UserAccountActivity.class.getName());
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(CollectionListActivity.class.getName());
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(OrderListActivity.class.getName());
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(OrderDetailActivity.class.getName());
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(PhotoAddEOrderActivity.class.getName());
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(PhotoAddPOrderActivity.class.getName());
		BaseActivity.NEED_LOGIN_ACTIVITIES.add(AddressListActivity.class.getName());
		BaseActivity.LOGIN_ACTIVITIE = UserLoginActivityJG.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		// The receiver needs the login, register-and-login, logout, cancel and register actions,
		// plus the agreement action, so that it can trigger init() later.
		filter.addAction(UserManager.getInstance().getLoginAction());
		filter.addAction(UserManager.getInstance().getRegistAndLoginAction());

		filter.addAction(UserManager.getInstance().getActionLogout());
		filter.addAction(UserManager.getInstance().getCancelAction());

		filter.addAction(UserManager.getInstance().getRegistAction());

		filter.addAction(AgreementActivity.ACTION_AGREE);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(mReceiver, filter);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		// On first launch the agreement is still pending, so only the analytics pre-init runs,
		// using manifest meta-data; the full init() waits for ACTION_AGREE.
		if (!AgreementActivity.needShow(this)) {
			init();
		} else {
			UMConfigure.preInit(this, SoftwareData.getMetaData("UMENG_APPKEY", this), SoftwareData.getMetaData("UMENG_CHANNEL", this));
		}
		// Runs whether or not init() has run, so on first launch the delegate's onCreate comes
		// before its init.
		mSubApp.onCreate();
	}

	@Override
	public void onSwitch(boolean isMobile) {
		// Auto-login is retried on a network switch only when a connection exists and no user is
		// logged in yet.
		if (NetWorkManager.getInstance(mContext).isConnect() && !UserManager.getInstance().isLogin()) {
			UserManager.getInstance(this).autoLogin();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run inside attachBaseContext, before classes in secondary dex files are loaded.
		MultiDex.install(this);
	}

	@Override
	public void onStateChange(int state) {

	}

	//判断进程是否弹窗之后需要初始化的代码
	boolean mIsInited = false;

	/**
	 * Can be reached from both onCreate and the ACTION_AGREE broadcast. The process-name check
	 * skips secondary processes, and mIsInited makes any later call a no-op.
	 */
	private void init() {
		if (!getCurProcessName(this).equals(getPackageName())) return;
		if (mIsInited) return;// onCreate 判断只会第一次初始化
		mIsInited = true;

		DeviceData.initDid(this);
		new Config(this).loadWithParams(null);

		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

		// IM is set up with the shared message handler before the conversation and chat screens
		// are bound to it.
		ImManager.getInstance().init(this, MyMsgHandler.getInstance());
		ImManager.getInstance().bindIActivity(IMConversationActivity.class, ChatActivity.class);
		NetWorkManager.getInstance(this).addMobileDataListener(this);
		NetWorkManager.getInstance(this).addWifiListener(this);
		PayManager.getInstance().setAppKey(getString(R.string.app_key));
		PayManager.getInstance().init(this);

		JVerificationInterface.setDebugMode(true);
		JVerificationInterface.init(this);
		JShareInterface.setDebugMode(true);
		// Starts the login attempt; its result comes back as a broadcast that mReceiver handles.
		UserManager.getInstance(App.mContext).autoLogin();
		EntryManager.getInstance(App.mContext).load(ENTRY_IDS);
		mSubApp.init();
	}


	/**
	 * Granted permissions are passed to mSubApp; refused ones are ignored.
	 */
	public PermissionHelper.PermissionCallBack mPermissionCallBack = new PermissionHelper.PermissionCallBack() {
		@Override
		public void onGetPermissions(ArrayList<String> permissionsArrayList) {
			mSubApp.onGetPermissions(permissionsArrayList);
		}

		@Override
		public void onRefusedPermissions(ArrayList<String> permissionsArrayList) {

		}
	};


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After init() this does not return, so execution still falls through to the status
			// check below.
			if (AgreementActivity.ACTION_AGREE.equals(action)) {
				init();
			} else {
				// Logout and cancel tear down the IM session and cached messages, notify the
				// delegate, and stop without checking any status extra.
				if (action.equals(UserManager.getInstance().getActionLogout()) || action.equals(UserManager.getInstance().getCancelAction())) {
					ImManager.getInstance().logout();
					MyMsgHandler.getInstance().cleanMsg();
					mSubApp.onLogout();
					return;
				}
			}

			// Login and register broadcasts count only when this extra is true; a missing extra
			// reads as false and ends handling.
			boolean flag = intent.getBooleanExtra("baseloader_status", false);

			if (!flag) return;
			if (action.equals(UserManager.getInstance(App.mContext).getLoginAction())
					|| action.equals(UserManager.getInstance(App.mContext).getRegistAction())
					|| action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {
				// The user may be null; ids and rights are then left unchanged, but onLogin is
				// still called.
				User user = UserManager.getInstance(App.mContext).getUser();
				if (user != null) {
					EntryManager.getInstance(App.mContext).setUserId(user.getId());
					// Rights are keyed by the phone number, while the entry manager receives the
					// user id.
					RightsManager.getInstance().setCurUserId(user.getPhone());
					RightsManager.getInstance().reloadRight();
				}

				mSubApp.onLogin();
			}
		}
	};

}
