/*
 * Lists the user's shipping addresses and handles adding, editing, deleting and setting the
 * default. The list itself lives in the address_list_layout_addresses fragment. Each row's views
 * carry that row's Address as a tag, which the click handlers read and pass to
 * AddressUpdateLoader. Forms opened in AddAddressActivity come back through onActivityResult, and
 * each successful change that AddressUpdateLoader broadcasts makes the receiver refresh the list.
 * When started with EXTRA_NEED_RESULT, it can also return a chosen or newly added address to its
 * caller.
 */
package com.my.shop.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

public class AddressListActivity extends BaseTitleActivity {
    public static final String EXTRA_NEED_RESULT = "need_result";
    public static final String RESULT_ADDRESS = "address";
    public static final int REQUEST_CODE_CHOOSE_ADDRESS = 1041;

    /**
     * Set when the list was empty in choose mode, so the first address added goes straight back to
     * the caller.
     */
    public boolean mNeedReturnAfterAddAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_address_list);

        SimpleFenYeFragment3 f = (SimpleFenYeFragment3) getSupportFragmentManager().findFragmentById(R.id.address_list_layout_addresses);
        LoadParam p = new LoadParam();
        f.goToLoad(p);
        // The empty check reads the loader's status right after goToLoad. The add form opens only
        // if a load has already finished with zero items; otherwise the user stays on the list.
        if  (getIntent().getBooleanExtra(AddressListActivity.EXTRA_NEED_RESULT, false)) {
            NetLoader.EnumLoadingStatus e = AddressLoader.getInstance().getLoadingStatus(p);
            if (e == NetLoader.EnumLoadingStatus.LoadSuccess && AddressLoader.getInstance().get(p).size() == 0) {
                goToAddAddress(null);
                mNeedReturnAfterAddAddress = true;
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(AddressUpdateLoader.getInstance().getAction());
        registerReceiver(mReceiver, filter);
    }

    public void goToAddAddress(View v) {
        Intent intent = new Intent();
        intent.setClass(this, AddAddressActivity.class);
        startActivityForResult(intent, AddAddressActivity.REQUEST_CODE_ADD_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddAddressActivity.REQUEST_CODE_ADD_ADDRESS) {
            if (resultCode == RESULT_OK) {
                String json = data.getStringExtra(AddAddressActivity.RESULT_ADDRESS);
                Gson g = new Gson();
                Address address = g.fromJson(json, Address.class);
                // The form does not set the owner, so the user id is stamped here before
                // AddressUpdateLoader receives the address.
                address.user_id = UserManager.getInstance().getUser().getUser_id();
                AddressUpdateLoader.getInstance().add(address);

                if (mNeedReturnAfterAddAddress) {
                    Intent intent = new Intent();
                    // The caller receives the form's JSON exactly as sent, without the user_id set
                    // above.
                    intent.putExtra(RESULT_ADDRESS, json);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (requestCode == AddAddressActivity.REQUEST_CODE_UPDATE_ADDRESS) {

            if (resultCode == RESULT_OK) {
                String json = data.getStringExtra(AddAddressActivity.RESULT_ADDRESS);
                Gson g = new Gson();
                Address address = g.fromJson(json, Address.class);
                address.user_id = UserManager.getInstance().getUser().getUser_id();
                AddressUpdateLoader.getInstance().update(address);
            }
        }

    }

    /**
     * The tags come from MySimpleViewHolder.onBindViewHolder, which sets each row's Address on its
     * radio button and text views.
     */
    public void setDefaultAddress(View v) {
        Address address = (Address) v.getTag();
        AddressUpdateLoader.getInstance().setDefault(address);
    }

    public void deleteAddress(View v) {
        Address address = (Address) v.getTag();
        AddressUpdateLoader.getInstance().delete(address);
    }

    /**
     * The "data" extra puts AddAddressActivity into edit mode, so id and receive_status come back
     * unchanged in the result.
     */
    public void goToUpdateAddress(View v) {
        Address address = (Address) v.getTag();
        Intent intent = new Intent();
        intent.setClass(this, AddAddressActivity.class);
        Gson g = new Gson();
        String data = g.toJson(address);
        intent.putExtra("data", data);
        startActivityForResult(intent, AddAddressActivity.REQUEST_CODE_UPDATE_ADDRESS);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean is_success = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(AddressUpdateLoader.getInstance().getAction()) && is_success) {
                String method = intent.getStringExtra("method");
                if (!"select".equals(method)){
                    // 除查询外的任何修改都会刷新整个列表
                    AddressListFragment f = (AddressListFragment) getSupportFragmentManager().findFragmentById(R.id.address_list_layout_addresses);
                    f.onRefresh();
                }
            }
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
}
