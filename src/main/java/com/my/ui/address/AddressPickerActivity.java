/*
 * A three-level region picker. Each level loads the children of the previous pick from CityLoader,
 * starting with parent id "0" for the provinces. A tap stores the picked name under KEYS[mLevel]
 * in mResult. It then either loads the next level or, at level 2, returns mResult. CityLoader's
 * broadcast refreshes the list and asks for more pages until isReachBottom.
 */
package com.my.ui.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lf.controler.tools.download.helper.LoadParam;
import com.my.app.R;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;

/**
 * Picks a province, then one of its cities, then one of its districts, and returns their names
 * as the extras "province", "city" and "district".
 */
public class AddressPickerActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
    private static final String[] KEYS = {"province", "city", "district"};
    /**
     * Indexed by mLevel like KEYS, so both arrays must hold three entries in the same order.
     */
    private static final int[] TITLES = {R.string.ui_pick_province, R.string.ui_pick_city, R.string.ui_pick_district};
    private CityLoader mLoader;
    private LoadParam mParam;
    /**
     * 0 is province, 1 is city, 2 is district.
     */
    private int mLevel;
    /**
     * The item count after the last show(). The receiver compares it to tell whether a reply added
     * items.
     */
    private int mShown;
    private final Intent mResult = new Intent();
    private ArrayAdapter<String> mAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra("baseloader_status", false)) {
                Toast.makeText(context, "" + intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            // With 20 shown before and 20 after, nothing new arrived, so no further page is
            // requested.
            int before = mShown;
            show();
            // Every page of the level is fetched, so the whole list can be picked from.
            if (mShown > before && !mLoader.isReachBottom(mParam)) mLoader.loadResource(mParam);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_title);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        ((ViewGroup) findViewById(R.id.content)).addView(list, -1, -1);
        mLoader = new CityLoader(this);
        ContextCompat.registerReceiver(this, mReceiver, new IntentFilter(mLoader.getAction()), ContextCompat.RECEIVER_NOT_EXPORTED);
        load("0");
    }

    private void load(String parentId) {
        setTitle(TITLES[mLevel]);
        mParam = new LoadParam();
        mParam.addParams("parentid", parentId);
        // Reset so the first reply for the new level counts as growth.
        mShown = 0;
        mLoader.loadResource(mParam);
        // Shows whatever the loader already holds for this param right away, until its broadcast
        // arrives.
        show();
    }

    private void show() {
        mAdapter.clear();
        for (CityLoader.City c : mLoader.get(mParam)) mAdapter.add(c.name);
        mShown = mAdapter.getCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches the loader's list because show() adds the names in that list's
        // order.
        CityLoader.City city = mLoader.get(mParam).get(position);
        mResult.putExtra(KEYS[mLevel], city.name);
        // Level 2 is the district, so all three extras are set and the result is returned.
        if (mLevel == 2) {
            setResult(RESULT_OK, mResult);
            finish();
        } else {
            mLevel++;
            // The picked id becomes the parent of the next level's list.
            load(city.id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
