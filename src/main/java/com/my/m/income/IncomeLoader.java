/*
 * Fetches income records from the server's income.json endpoint and totals their values. A lazily
 * created singleton builds the request in initDownloadTask, and one shared LoadParam carrying
 * method=getvalue is the key for the load, refresh and read calls, so all three address the same
 * cached result set. getAllIncome reads that cached list and sums its values, optionally only for
 * one type. release drops the singleton, so the next getInstance builds a fresh loader.
 */
package com.my.m.income;

import android.content.Context;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import java.io.File;
import java.util.ArrayList;

public class IncomeLoader extends FenYeMapLoader2<Income> {

	private static IncomeLoader mInstance;

	/**
	 * Creates the instance on first call from the application context and returns that same object
	 * afterwards.
	 */
	public static IncomeLoader getInstance() {
		if (mInstance == null) {
			mInstance = new IncomeLoader(App.mContext);
		}
		return mInstance;
	}

	public IncomeLoader(Context context) {
		super(context);
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {

		DownloadCheckTask task = new DownloadCheckTask();

		task.mIsSimple = true;

		task.mUrl = App.mContext.getString(R.string.app_absolute_host)
				+ "/income.json";

		LoadUtils.addUniversalParam(App.mContext, task);
		task.addParams("appKey", App.mContext.getString(R.string.app_key));
		task.addParams("method", "select");

		// Cookies for this request are kept in a file named "cookie" under the app's files
		// directory.
		task.cookiePath = App.mContext.getFilesDir() + File.separator
				+ "cookie";
		task.cookieStatus = 2;

		return task;
	}

	private LoadParam mAllIncomeParam;

	/**
	 * 加载所有的zhangben组件
	 */
	public boolean loadAllIncomeComponent() {
		// Each of the three public accessors builds the same parameter on first use, so whichever
		// runs first creates the key the others reuse.
		if (mAllIncomeParam == null) {
			mAllIncomeParam = new LoadParam();
			mAllIncomeParam.addParams("method", "getvalue");
		}
		// Starts a request only while this key has not loaded successfully; returns true when a
		// load was started and false when the data is already there.
		if (getLoadingStatus(mAllIncomeParam) != NetLoader.EnumLoadingStatus.LoadSuccess) {
			loadResource(mAllIncomeParam);
			return true;
		}
		return false;
	}

	/**
	 * 刷新所有的zhangben组件
	 */
	public boolean refreshAllIncomeComponent() {
		if (mAllIncomeParam == null) {
			mAllIncomeParam = new LoadParam();
			mAllIncomeParam.addParams("method", "getvalue");
		}
		// Unlike loadAllIncomeComponent, this requests again even after a successful load and
		// always reports true.
		refreshResource(mAllIncomeParam);
		return true;
	}

	public ArrayList<Income> getAllIncomeComponent() {
		if (mAllIncomeParam == null) {
			mAllIncomeParam = new LoadParam();
			mAllIncomeParam.addParams("method", "getvalue");
		}
		return get(mAllIncomeParam);
	}

	public int getAllIncome(String zhangbenType) {
		int income = 0;
		ArrayList<Income> data = getAllIncomeComponent();
		for (Income incomeTmp : data) {
			// A null or empty type sums every record; for example, values 10 and 5 with types "a"
			// and "b" give 10 for "a" and 15 for "".
			if (TextUtils.isEmpty(zhangbenType) || incomeTmp.type.equals(zhangbenType))
				income += incomeTmp.value;
		}
		return income;
	}

	@Override
	protected void onDataRefresh(LoadParam loadParam,
			ArrayList<Income> data_,
			Object... params) {
		super.onDataRefresh(loadParam, data_, params);
	}
	
	@Override
	public void release() {
		super.release();
		// Clearing the static reference after the base release makes getInstance build a new
		// loader next time.
		mInstance = null;
	}

}
