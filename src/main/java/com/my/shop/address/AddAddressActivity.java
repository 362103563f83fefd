/*
 * Shows a form for one shipping address and returns what was entered as JSON in the "address"
 * result extra. onCreate can fill the form from an existing address. onSelectDistrict opens a
 * picker, and onActivityResult stores its reply in mProvince, mCity and mDistrict. onSaveAddress
 * then checks the fields in order and finishes with RESULT_OK. The three region fields are the
 * only state passed from the picker reply to the save step, and in edit mode mAddress carries the
 * loaded record through to the result.
 */
package com.my.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.my.app.R;
import com.my.ui.BaseTitleActivity;
import com.my.ui.address.AddressPickerActivity;

public class AddAddressActivity extends BaseTitleActivity {
    public static final String RESULT_ADDRESS = "address";
    public static final int REQUEST_CODE_ADD_ADDRESS = 1179;
    public static final int REQUEST_CODE_UPDATE_ADDRESS = 1287;

    /**
     * Region parts come from the picker or from the loaded address; onSaveAddress copies them into
     * mAddress and will not save while any of them is empty.
     */
    String mProvince;
    String mCity;
    String mDistrict;
    private Address mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_address_add);

        // A "data" extra holding Address JSON puts the form in edit mode. mAddress then keeps id,
        // receive_status and other fields that have no input, so they come back in the result
        // unchanged; only the full address is built again from the saved parts.
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            Gson g = new Gson();
            mAddress =  g.fromJson(data, Address.class);

            if (!TextUtils.isEmpty(mAddress.name)) {
                EditText edit_name = findViewById(R.id.edit_name);
                edit_name.setText(mAddress.name);
            }
            if (!TextUtils.isEmpty(mAddress.phone)) {
                EditText edit_phone = findViewById(R.id.edit_phone);
                edit_phone.setText(mAddress.phone);
            }

            // The region label and fields are filled only when all three parts are present; if any
            // part is missing, all three stay null, so saving requires a new pick.
            if (!TextUtils.isEmpty(mAddress.province) && !TextUtils.isEmpty(mAddress.city) && !TextUtils.isEmpty(mAddress.area)) {
                TextView text_district = findViewById(R.id.text_district);
                text_district.setText(mAddress.province + mAddress.city + mAddress.area);
                mProvince = mAddress.province;
                mCity = mAddress.city;
                mDistrict = mAddress.area;
            }

            if (!TextUtils.isEmpty(mAddress.detail_address)) {
                EditText edit_detail_address = findViewById(R.id.edit_detail_address);
                edit_detail_address.setText(mAddress.detail_address);
            }
        }
    }

    public void onSelectDistrict(View v) {
        Intent intent = new Intent();
        intent.setClass(this, AddressPickerActivity.class);
        // 1479: 选择省市区的请求码
        startActivityForResult(intent, 1479);
    }


    /**
     * Fields are checked in screen order, and the first failure stops the save with an error on
     * that field. A save needs a name, a phone of exactly 11 characters (a 10-character number is
     * rejected), a picked region and a detail address.
     */
    public void onSaveAddress(View v) {

        // In new-address mode there is no mAddress yet, so a blank one is made and its id stays 0.
        if (mAddress == null) {
            mAddress = new Address();
        }

        EditText edit_name = findViewById(R.id.edit_name);
        mAddress.name = edit_name.getText().toString();
        if (TextUtils.isEmpty(mAddress.name)) {
            edit_name.setError(getString(R.string.add_address_edit_remind_name));
            edit_name.requestFocus();
            return;
        }

        EditText edit_phone = findViewById(R.id.edit_phone);
        mAddress.phone = edit_phone.getText().toString();
        if (TextUtils.isEmpty(mAddress.phone)) {
            edit_phone.setError(getString(R.string.add_address_edit_remind_phone));
            edit_phone.requestFocus();
            return;
        } else if (mAddress.phone.length() != 11) {
            edit_phone.setError(getString(R.string.add_address_edit_remind_phone_err));
            edit_phone.requestFocus();
            return;
        }

        mAddress.province = mProvince;
        mAddress.city = mCity;
        mAddress.area = mDistrict;
        // The region has no EditText that could show an error, so a Snackbar on the root view
        // reports the missing pick instead.
        if (TextUtils.isEmpty(mAddress.province) || TextUtils.isEmpty(mAddress.city) || TextUtils.isEmpty(mAddress.area)) {
            Snackbar.make(findViewById(com.umeng.R.id.root), getString(R.string.add_address_edit_remind_district), Snackbar.LENGTH_LONG).show();
            return;
        }


        EditText edit_detail_address = findViewById(R.id.edit_detail_address);
        mAddress.detail_address = edit_detail_address.getText().toString();
        if (TextUtils.isEmpty(mAddress.detail_address)) {
            edit_detail_address.setError(getString(R.string.add_address_edit_remind_detail));
            edit_detail_address.requestFocus();
            return;
        }

        // Dropped so that getAbsolute_address builds it again from the edited parts.
        mAddress.absolute_address = null;
        Gson g = new Gson();
        Intent intent = new Intent();
        intent.putExtra(RESULT_ADDRESS, g.toJson(mAddress));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed reply to the 1479 request changes the region; a cancelled picker leaves
        // the earlier choice and its label untouched.
        if (requestCode == 1479 && resultCode == RESULT_OK) {
            mProvince = data.getStringExtra("province");
            mCity = data.getStringExtra("city");
            mDistrict = data.getStringExtra("district");
            TextView text_district = findViewById(R.id.text_district);
            // The parts are joined with no separator, for example "A", "B" and "C" give "ABC", the
            // same as the label built in edit mode.
            text_district.setText(mProvince + mCity + mDistrict);
        }
    }
}
