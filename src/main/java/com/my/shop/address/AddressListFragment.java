/*
 * Fills the address list screen with pages from AddressLoader and binds each Address to a
 * shop_item_address row. MyModule creates the row holders and handles taps. Each holder tags its
 * action views with the row's Address so that AddressListActivity's click handlers can find it.
 */
package com.my.shop.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;

public class AddressListFragment extends SimpleFenYeFragment3<Address> {
    @Override
    public FenYeMapLoader2<Address> getLoader() {
        return AddressLoader.getInstance();
    }

    @Override
    public BaseFenYeModule getRVModule(LoadParam loadParam) {
        return new MyModule(loadParam);

    }


    public class MyModule extends BaseFenYeModule {
        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context mContext, int viewType) {
            return new MySimpleViewHolder(View.inflate(AddressListFragment.this.getContext(), R.layout.shop_item_address, null));
        }

        /**
         * Tapping a row returns it only when the host activity was opened with EXTRA_NEED_RESULT,
         * as AddressFragment does; in plain management mode a tap does nothing here.
         */
        @Override
        public void onItemClick(View v, Address bean) {

            boolean needResult = AddressListFragment.this.getActivity().getIntent().getBooleanExtra(AddressListActivity.EXTRA_NEED_RESULT, false);
            if (needResult) {
                Intent intent = new Intent();
                intent.putExtra(AddressListActivity.RESULT_ADDRESS, new Gson().toJson(bean));
                AddressListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                AddressListFragment.this.getActivity().finish();
            }

        }

        /**
         * Keeps the row's four action views so that binding does not look them up again for each
         * item.
         */
        public class MySimpleViewHolder extends RVModule<Address>.SimpleViewHolder{

            private RadioButton mDefaultAddressRadioButton;
            private View mDefaultAddressText;
            private View mDeleteText;
            private View mEditText;
            public MySimpleViewHolder(View itemView) {
                super(itemView, Address.class);
                mDefaultAddressRadioButton =  itemView.findViewById(R.id.receive_status);
                mDefaultAddressText = itemView.findViewById(R.id.address_text_default_address);
                mDeleteText = itemView.findViewById(R.id.address_text_delete);
                mEditText = itemView.findViewById(R.id.address_text_edit);

                FontHelper.applyFont(AddressListFragment.this.getContext(), itemView, "app_font.ttf");
            }

            @Override
            public void onBindViewHolder(Address bean) {
                // The superclass binds first, and the lines below then set the default marker and
                // all four tags, so a reused row always carries its current Address.
                super.onBindViewHolder(bean);
                // Checked exactly when getIs_default would return true, that is, when
                // receive_status is 1.
                mDefaultAddressRadioButton.setChecked(bean.receive_status == 1);
                mDefaultAddressRadioButton.setTag(bean);
                mDefaultAddressText.setTag(bean);
                mDeleteText.setTag(bean);
                mEditText.setTag(bean);
            }
        }
    }
}
