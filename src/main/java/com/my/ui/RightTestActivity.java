/*
 * Debug screen that shows the current rights state as text: the types of rights held, free-user
 * status, the sy status, and the isFree result.
 */
package com.my.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.my.app.R;
import com.zw.zuji.right.Right;
import com.zw.zuji.right.RightsManager;

import java.util.ArrayList;

public class RightTestActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_test_right);

		// The double cast through the raw ArrayList assumes get() returns an ArrayList whose
		// elements are Right objects.
		ArrayList<Right> rights = (ArrayList<Right>) (ArrayList) RightsManager.getInstance().get();
		String vips = "";
		for(Right r : rights){
			if (r.is_have == 1){
				// Only rights with is_have equal to 1 are listed, each followed by a comma, so
				// held types a and b show as "a,b,".
				vips += r.type + ",";
			}
		}

		((TextView)findViewById(R.id.tr_test_vip)).setText(vips);

		((TextView)findViewById(R.id.tr_test_free_user)).setText("" + RightsManager.isFreeUser(getContext()));

		((TextView)findViewById(R.id.tr_test_sy)).setText("" + RightsManager.getInstance().getSyStatus());

		((TextView)findViewById(R.id.tr_test_c_v)).setText("" + RightsManager.getInstance().isFree(getContext()));
	}
}
