/*
 * Defines a paged loader that fetches a list of areas from the app's host, with one level of the
 * area tree per request. The level is chosen by the "parentid" parameter that loadResource(String)
 * attaches. initDownloadTask builds the request; the base class pages it with "page" and "count";
 * onParse turns each response into City objects. Cached results are kept under a 30-step day-based
 * refresh setting. Results are broadcast under the base action with ".city" appended.
 */
package com.my.ui.address;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.my.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityLoader extends FenYeMapLoader2<CityLoader.City> {

    DownloadCheckTask task;

    public CityLoader(Context context) {
        super(context);
        // The refresh interval is built from a day unit and then given the value 30.
        NetRefreshBean r = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        r.setTimeValue(30);
        setRefreshTime(r);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // The task is also kept in the field, so the same instance built here stays reachable
        // after the base class asks for it.
        task = new DownloadCheckTask();
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/delivery/getArea";
        task.addParams("appKey", "YOUR_APP_KEY");
        task.mIsSimple = true;
        return task;
    }

    public void loadResource(String parentId) {
        LoadParam loadParam = new LoadParam();
        // Each parent id becomes its own LoadParam, so every level of the tree is requested and
        // cached separately.
        loadParam.addParams("parentid", parentId);
        loadResource(loadParam);
    }

    @Override
    protected Result<ArrayList<City>> onParse(String result) {
        Result<ArrayList<City>> back = new Result<>();
        back.mBean = new ArrayList<>();
        try {
            // The response must be an object with a "data" array. Each element is mapped by Gson
            // onto City's fields by key name. If any step throws, the result is marked failed and
            // keeps the exception text. mBean keeps the cities already added: if the third element
            // is not an object, the list holds two cities and mIsSuccess is false.
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("data");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = array.getJSONObject(i);
                City city = new Gson().fromJson(item.toString(), City.class);
                if (city != null)
                    back.mBean.add(city);
            }
            back.mIsSuccess = true;
        } catch (Exception e) {
            back.mIsSuccess = false;
            back.mMessage = e.toString();
            e.printStackTrace();
        }
        return back;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "count";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "page";
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getAction() {
        // The suffix keeps this loader's broadcasts apart from those of other loaders that share
        // the base action.
        return super.getAction() + ".city";
    }

    public static class City {
        public String id;
        public String name;
        public String parentid;
        public String parentname;

        public String getName() {
            return name;
        }
    }
}
