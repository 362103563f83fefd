/*
 * Holds a form that asks to exchange a whole-number amount to an account. commitApply checks the
 * amount, then the account, then the optional name, and stops at the first field that fails,
 * showing that field's error. A valid form sends the amount times 100 through ExchangeAddLoader
 * and turns the button into a progress spinner. The receiver clears the spinner and then shows
 * either a success dialog, whose button closes the activity, or a toast with the error. The
 * "layout" and "type" arguments must be supplied.
 */
package com.my.ui.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dd.CircularProgressButton;
import com.lf.controler.tools.Config;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.FontHelper;
import com.my.m.R;
import com.my.m.exchange.ExchangeAddLoader;

import java.util.HashMap;

public class ExchangeFragment extends Fragment implements DialogClickListener {
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while this fragment is not marked visible to the user are
            // dropped, so a hidden instance shows no dialog or toast.
            if (!getUserVisibleHint())
                return;
            String action = intent.getAction();
            boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
            // The spinner is cleared before the action is checked, so any broadcast this receiver
            // gets resets the button.
            showProgress(false);
            if (action.equals(ExchangeAddLoader.getInstance().getAction())) {
                if (isSuccess) {
                    HashMap<Integer, String> desc = new HashMap<>();
                    desc.put(R.id.base_dialog_text_title, getString(com.my.app.R.string.exchange_apply_success_title));
                    desc.put(R.id.base_dialog_text_message, getString(com.my.app.R.string.exchange_apply_success_content));
                    desc.put(R.id.base_dialog_text_button, getString(R.string.common_ok));
                    View contentView = View.inflate(getContext(), R.layout.base_layout_dialog, null);
                    DialogManager.getDialogManager().onShow(getActivity(), contentView, desc, "exchange", ExchangeFragment.this);
                } else {
                    // When the extra is missing, the concatenation gives the text "null" rather
                    // than an empty string.
                    String errorInfo = "" + intent.getStringExtra("message");
                    Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A preset amount from the launching intent is shown through divide100 in whole units (the
        // text commitApply reads), and the field is locked against editing.
        int exchangeValue = getActivity().getIntent().getIntExtra("extra_value", 0);
        if (exchangeValue > 0) {
            EditText valueEdit = getView().findViewById(com.my.app.R.id.exchange_edit_value);
            valueEdit.setText("" + (int) IncomeUtils.divide100(exchangeValue));
            valueEdit.setFocusable(false);
        }

        IntentFilter f = new IntentFilter();
        f.addAction(ExchangeAddLoader.getInstance().getAction());
        getContext().registerReceiver(mReceiver, f);

        TextView text = getView().findViewById(com.my.app.R.id.exchange_text_note);
        // When the config has no "exchange_min", the raw minimum is 3000, scaled through divide100
        // the same way as the check in commitApply.
        text.setText(String.format(getString(com.my.app.R.string.exchange_err_min_exchange), IncomeUtils.divide100(Config.getConfig().getInt("exchange_min",3000))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and carry the layout id. Every view that commitApply and
        // showProgress look up comes from that layout.
        View v = inflater.inflate(getArguments().getInt("layout"), null);
        FontHelper.applyFont(getContext(), v, "app_font.ttf");
        return v;
    }

    public void commitApply(View view) {
        String commit_value = null;
        EditText valueEdit = getView().findViewById(com.my.app.R.id.exchange_edit_value);
        commit_value = valueEdit.getText().toString();
        if (TextUtils.isEmpty(commit_value)) {
            valueEdit.setError(getString(com.my.app.R.string.exchange_err_no_value));
            return;
        } else {
            float minValue = IncomeUtils.divide100(Config.getConfig().getInt("exchange_min",3000));

            // Text that is not a whole number, such as "12.5", or beyond int range is refused
            // like an empty field. The int is then compared with the float minimum.
            try {
                // For example, if divide100 gives 30.0 for the minimum, entering "25" sets the
                // error, while "30" passes.
                if (Integer.valueOf(commit_value) < minValue) {
                    valueEdit.setError(String.format(getString(com.my.app.R.string.exchange_err_min_exchange), minValue));
                    return;
                }
            } catch (NumberFormatException e) {
                valueEdit.setError(getString(com.my.app.R.string.exchange_err_no_value));
                return;
            }
        }
        String commit_account = null;
        EditText accountEdit = getView().findViewById(com.my.app.R.id.exchange_edit_account);
        commit_account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(commit_account)) {
            accountEdit.setError(getString(com.my.app.R.string.exchange_err_account));
            return;
        }
        // For type 10 the account is accepted when it is exactly 11 characters long or contains
        // "@". So "a@b" passes and "abc" fails.
        if (getArguments().getInt("type") == 10) {
            if (commit_account.length() != 11 && !commit_account.contains("@")) {
                accountEdit.setError(getString(com.my.app.R.string.exchange_err_account));
                return;
            }
        }

        String commit_name = null;
        EditText nameEdit = getView().findViewById(com.my.app.R.id.exchange_edit_name);
        // A layout without a name field skips this check, and the name is sent as null.
        if (nameEdit != null) {
            commit_name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(commit_name)) {
                nameEdit.setError(getString(com.my.app.R.string.exchange_err_name));
                return;
            }
        }

        // The entered value is multiplied by 100, so "30" is sent as 3000.
        ExchangeAddLoader.getInstance().add(Integer.valueOf(commit_value) * 100, getArguments().getInt("type"), commit_account, commit_name);
        showProgress(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    private void showProgress(boolean isShow) {
        CircularProgressButton btn = getView().findViewById(com.my.app.R.id.exchange_button_apply);
        if (isShow) {
            // CircularProgressButton treats progress 0 as idle and values between 0 and 100 as in
            // progress. Setting 0 and then 50 moves it from idle into the spinning state.
            btn.setIndeterminateProgressMode(true);
            btn.setProgress(0);
            btn.setProgress(50);
        } else {
            btn.setProgress(0);
        }
    }

    @Override
    public void onDialogItemClick(View v, String action) {
        if (v.getId() == R.id.base_dialog_text_button) {
            // Only the dialog's button closes the activity; other clicks in the dialog do nothing.
            getActivity().finish();
        }
    }
}
