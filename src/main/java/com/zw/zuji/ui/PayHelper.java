/*
 * Drives the purchase of a paid right, from the prompt to granting it. A subclass supplies the
 * Activity. showPayDialog stores the goods, analytics tag, success toast and right key in fields,
 * then shows a dialog whose button click returns through onDialogItemClick into goToPay. goToPay
 * registers this object with PayManager and starts the first usable configured pay type.
 * PayManager later calls payResult, which grants the right on success and relays the result to an
 * optional outer listener.
 */
package com.zw.zuji.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.pay.PayBean;
import com.lf.pay.PayListener;
import com.lf.pay.PayManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.zw.zuji.right.RightsManager;

import java.util.HashMap;
import java.util.Map;

public abstract class PayHelper implements DialogClickListener, PayListener {
	/**
	 * Optional outer listener; payResult calls it after its own handling, so on success the right
	 * is already granted.
	 */
	PayListener mPayListener;
	private PayBean mPayBean;
	private String mTag;
	private String mPaySuccessToast;
	private String mRight;

	public void setPayListener(PayListener payListener) {
		mPayListener = payListener;
	}

	public abstract Activity getActivity();

	/**
	 * Must run before the dialog button is clicked, since goToPay and payResult read the fields
	 * set here.
	 */
	public void showPayDialog(String title, String tag, String goodsId, String body, double price, String paySuccessToast, String right) {
		mPayBean = new PayBean();
		mPayBean.setBody(body);
		mPayBean.setSubject(body);
		mPayBean.setPrice(price);
		mPayBean.setGoodsId(goodsId);
		mTag = tag;
		mPaySuccessToast = paySuccessToast;
		mRight = right;
		DataCollect.getInstance(App.mContext).addEvent(getActivity(), mTag, "show_pay");
		View view = View.inflate(getActivity(), App.layout("base_layout_dialog"), null);
		Map<Integer, String> map = new HashMap<Integer, String>();
		// Each @ in the title becomes the price as Java prints a double, e.g. "Unlock for @" with
		// 6.0 gives "Unlock for 6.0".
		String message = title.replace("@", "" + price);
		map.put(App.id("base_dialog_text_title"), App.string("add_pay_title"));
		map.put(App.id("base_dialog_text_message"), message);
		map.put(App.id("base_dialog_text_button"), App.string("add_pay_button"));
		DialogManager.getDialogManager().onShow(getActivity(), view, map, tag, this);
	}

	private void goToPay() {
		DataCollect.getInstance(App.mContext).addEvent(getActivity(), mTag, "go_to_pay");
		DialogManager.getDialogManager().onCancel(getActivity(), mTag);
		PayManager.getInstance().setPayListener(this);
		User user = UserManager.getInstance(getActivity()).getUser();
		// The order id is set only for a user with a non-empty id; otherwise the bean keeps
		// whatever order id it had.
		if (user != null && user.getId() != null && !"".equals(user.getId())) {
			PayManager.getInstance().setUserId(user.getId());
			String timeStr = System.currentTimeMillis() + "";
			// Takes four digits of the current milliseconds, skipping the last: for a time ending
			// 12345 this is "1234", giving an order id such as 1234_42_g7 for user 42 and goods
			// g7.
			String time = timeStr.substring(timeStr.length() - 5, timeStr.length() - 1);
			mPayBean.setOrderId(time + "_" + user.getId() + "_" + mPayBean.getGoodsId());
		}
		boolean isPay = false;
		// Each comma-separated entry must parse as an integer, or Integer.valueOf throws out of
		// this method.
		String order = Config.getConfig().getString("pay_order", "1,4,2,3");
		String[] orders = order.split(",");
		// Try the configured pay types in order until one of them starts a payment
		for (String type : orders) {
			// Types 1 and 3 need one package installed, types 2 and 4 the other; the first match
			// starts payment and ends the loop.
			if (Integer.valueOf(type) == 1 && ApkUtil.isInstall(getActivity(), "com.eg.android.AlipayGphone")) {
				PayManager.getInstance().pay(getActivity(), 1, mPayBean);
				DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_ali");
				isPay = true;
				break;
			} else if (Integer.valueOf(type) == 3 && ApkUtil.isInstall(getActivity(), "com.eg.android.AlipayGphone")) {
				PayManager.getInstance().pay(getActivity(), 3, mPayBean);
				DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_wp");
				isPay = true;
				break;
			} else if (Integer.valueOf(type) == 2 && ApkUtil.isInstall(getActivity(), "com.tencent.mm")) {
				// For types 2 and 4 an exception from pay is caught, a toast is shown and the loop
				// moves on to the next type; for 1 and 3 it propagates.
				try {
					PayManager.getInstance().pay(getActivity(), 2, mPayBean);
					DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_wechat");
					isPay = true;
					break;
				} catch (Exception e) {
					Toast.makeText(getActivity(), App.string("user_details_no_alipay"), Toast.LENGTH_LONG).show();
				}
			} else if (Integer.valueOf(type) == 4 && ApkUtil.isInstall(getActivity(), "com.tencent.mm")) {
				try {
					PayManager.getInstance().pay(getActivity(), 4, mPayBean);
					DataCollect.getInstance(getActivity()).addEvent(getActivity(), "go_to_pay_by_wechat");
					isPay = true;
					break;
				} catch (Exception e) {
					Toast.makeText(getActivity(), App.string("user_details_no_alipay"), Toast.LENGTH_LONG).show();
				}
			}
		}
		// Reached when no entry matched an installed package or every attempt threw, e.g. with
		// neither package installed.
		if (!isPay) {
			Toast.makeText(getActivity(), App.string("user_details_no_alipay"), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void payResult(String orderId, int orderStatus, int payType, String tip) {
		// Only status 1 counts as success; any other status logs and shows the tip.
		if (1 == orderStatus) {
			DataCollect.getInstance(App.mContext).addEvent(getActivity(), mTag, "pay_success");
			DataCollect.getInstance(App.mContext).addEvent(getActivity(), "pay_success", mTag + "_" + Config.getConfig() + "_" + payType);
			Toast.makeText(getActivity(), mPaySuccessToast, Toast.LENGTH_LONG).show();
			RightsManager.setRight(getActivity(), mRight, true);
			// Remembers the pay type of the last successful payment; commit writes synchronously.
			App.mContext.getSharedPreferences("pay", Context.MODE_PRIVATE).edit().putInt("from", payType).commit();
		} else {
			DataCollect.getInstance(App.mContext).addEvent(getActivity(), mTag, "pay_failed:" + tip);
			Toast.makeText(getActivity(), tip, Toast.LENGTH_LONG).show();
		}
		if (mPayListener != null) {
			mPayListener.payResult(orderId, orderStatus, payType, tip);
		}
	}

	@Override
	public void onDialogItemClick(View view, String tag) {
		// A button click whose tag equals "install" joined with the activity's string form starts
		// the plug-in install; any other dialog's button click goes to payment.
		if (("install" + getActivity()).equals(tag) && view.getId() == App.id("base_dialog_text_button")) {
			DataCollect.getInstance(getActivity()).onceEvent(getActivity(), "click_install_plug_button");
			if (isInstallFromWeb()) {
				PayManager.getInstance().downPluglnByWeb(getActivity());
			} else {
				Toast.makeText(getActivity(), App.string("add_pay_wait"), Toast.LENGTH_SHORT).show();
				PayManager.getInstance().installPlugln(getActivity());
			}
			DialogManager.getDialogManager().onCancel(getActivity(), "install");
		} else if (view.getId() == App.id("base_dialog_text_button")) {
			goToPay();
		}
	}

	public boolean isNeedInstallPlug() {
		// True only when the checked package is absent, the pay order contains a 2 and PayManager
		// reports 2.
		return !ApkUtil.isInstall(getActivity(), "com.eg.android.AlipayGphone") && Config.getConfig().getString("pay_order", "1,2,3").contains("2") && PayManager.getInstance().isNeedInstallPlug(App.mContext) == 2;
	}

	public boolean isInstallFromWeb() {
		if (Build.BRAND.contains("oppo") || Build.BRAND.contains("OPPO") || Build.BRAND.contains("Oppo")) {
			// Spaces are removed, so "R9 Plus" compares as "R9Plus"; a listed model returns false,
			// and with an empty list no non-empty model matches, so true.
			String model = Build.MODEL.replaceAll(" ", "");
			String remote = Config.getConfig().getString("not_install_from_web", "");
			String[] models = remote.split(",");
			for (String string : models) {
				if (string.equals(model)) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public void showInstallDialog() {
		DataCollect.getInstance(getActivity()).onceEvent(getActivity(), "show_install_plug_dialog");
		View v = View.inflate(getActivity(), App.layout("base_layout_dialog"), null);
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(App.id("base_dialog_text_title"), App.string("install_pay_plug_title"));
		map.put(App.id("base_dialog_text_message"), App.string("install_pay_plug_message"));
		if (isInstallFromWeb()) {
			map.put(App.id("base_dialog_text_button"), App.string("install_pay_plug_button_1"));
		} else {
			map.put(App.id("base_dialog_text_button"), App.string("install_pay_plug_button"));
		}
		// Clicks on this dialog come back to onDialogItemClick with the "install" tag.
		DialogManager.getDialogManager().init(getActivity(), v, map, "install", this).onShow();
	}

	public PayBean getPayBean() {
		return mPayBean;
	}

	public String getRight() {
		return mRight;
	}
}
