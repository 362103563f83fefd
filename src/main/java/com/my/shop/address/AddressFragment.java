/*
 * Shows one selected shipping address inside a host screen, and tapping it lets the user choose
 * another. On start it loads the address list through AddressLoader and listens for broadcasts
 * from that loader and from AddressUpdateLoader. It then sets mAddress to the default address, or
 * else the first one; an address picked in AddressListActivity replaces it. mLoadParam links the
 * load request to the later get and refresh calls, and getAddress gives the host the current
 * choice.
 */
package com.my.shop.address;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.Bean2View;
import com.my.app.R;

import java.util.ArrayList;

public class AddressFragment extends Fragment {
    LoadParam mLoadParam;
    Address mAddress;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The whole fragment view is the tap target, and EXTRA_NEED_RESULT makes the list return
        // the address the user taps.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getContext(), AddressListActivity.class);
                intent.putExtra(AddressListActivity.EXTRA_NEED_RESULT, true);
                startActivityForResult(intent, AddressListActivity.REQUEST_CODE_CHOOSE_ADDRESS);
            }
        });

        // The same mLoadParam is kept so the receiver reads and refreshes the list that this
        // request filled.
        mLoadParam = new LoadParam();
        AddressLoader.getInstance().loadResource(mLoadParam);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AddressLoader.getInstance().getAction());
        filter.addAction(AddressUpdateLoader.getInstance().getAction());
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_layout_address, null);
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddressListActivity.REQUEST_CODE_CHOOSE_ADDRESS  && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra(AddressListActivity.RESULT_ADDRESS);
            Gson g = new Gson();
            Address address = g.fromJson(json, Address.class);
            if (address != null) {
                mAddress = address;
                onDataRefresh();
            }
        }
    }

    /**
     * Switches the layout from the add prompt to the address views; INVISIBLE keeps the prompt's
     * space in the layout.
     */
    private void onDataRefresh() {
        View add = getView().findViewById(R.id.address_add);
        add.setVisibility(View.INVISIBLE);

        View absolute_address = getView().findViewById(R.id.absolute_address);
        absolute_address.setVisibility(View.VISIBLE);

        View name = getView().findViewById(com.my.m.R.id.name);
        name.setVisibility(View.VISIBLE);

        View phone = getView().findViewById(R.id.phone);
        phone.setVisibility(View.VISIBLE);

        Bean2View.show(getContext(), mAddress, getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated on the same context.
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * Null until a load or a pick supplies an address.
     */
    public Address getAddress() {
        return mAddress;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AddressLoader.getInstance().getAction())) {
                boolean is_success = intent.getBooleanExtra("baseloader_status", false);
                // A loaded list fills the view only while nothing with a real id is chosen, so a
                // reload after an update does not replace the user's pick.
                if (is_success && (mAddress == null || mAddress.id == 0) ) {
                    ArrayList<Address> addresses = AddressLoader.getInstance().get(mLoadParam);
                    // The loop does not stop at a match: each default address replaces mAddress
                    // and redraws the view, so the last default in the list is the one kept.
                    for (Address a : addresses) {
                        if (a.getIs_default()){
                            mAddress = a;
                            onDataRefresh();
                        }
                    }

                    // If there is no default, the first address is used; an empty list leaves the
                    // view on the add prompt.
                    if ((mAddress == null || mAddress.id == 0) && addresses.size() > 0) {
                        mAddress = addresses.get(0);
                        onDataRefresh();
                    }
                }
            } else if (action.equals(AddressUpdateLoader.getInstance().getAction())) {
                boolean is_success = intent.getBooleanExtra("baseloader_status", false);
                if (is_success) {
                    // Any successful AddressUpdateLoader change reloads the list for this
                    // fragment's request.
                    AddressLoader.getInstance().refreshResource(mLoadParam);
                }
            }
        }
    };
}
