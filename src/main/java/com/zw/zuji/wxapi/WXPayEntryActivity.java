/*
 * Receives the WeChat SDK's payment callback and hands the outcome to PayManager. The IWXAPI built
 * in onCreate parses both the launching intent and any later one.
 */
package com.zw.zuji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lf.pay.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zw.paytest.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 is the pay response type
		if(resp.getType() == 5){
			int status;
			String tip;
			// errCode 0 maps to status 1, -1 to 0 and any other code to -1; PayManager gets an
			// empty order id and pay type 2.
			if(String.valueOf(resp.errCode).equals("0")){
				status = 1;
				tip = "支付成功";
			}else if(String.valueOf(resp.errCode).equals("-1")){
				status = 0;
				tip = "支付失败";
			}else{
				status = -1;
				tip = "用户取消";
			}
			PayManager.getInstance().paySuccess("", status, 2, tip);
		}
		// Closes the screen after every response, pay or not.
		finish();
	}
}
