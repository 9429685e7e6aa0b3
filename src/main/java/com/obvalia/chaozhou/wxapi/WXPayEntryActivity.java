/*
 * Receives the result of a WeChat Pay request and acts on it. The API object created in onCreate
 * hands each incoming intent, including later ones from onNewIntent, to onResp, which only handles
 * pay responses. A success tagged VIP marks the logged-in user as a member, other successes send a
 * pay-callback broadcast, and cancel or failure just close the screen.
 */
package com.obvalia.chaozhou.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.BroadcastUtil;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;

public class WXPayEntryActivity extends BaseActivitySimple implements IWXAPIEventHandler {
	
	private IWXAPI api;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery before it is passed to the
		// API.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp pr = (PayResp)resp;


			// errCode 0 is success, -2 is a user cancel that shows a toast, and any other value
			// closes the screen without a message.
			if(pr.errCode == 0){
				// 成功回调
				String extData = pr.extData;
				// extData selects the branch; only the exact string VIP has its own handling.
				switch (extData) {
					case "VIP":
						// 微信会员支付
						((ISApplication) getApplication()).getLoginInfo().setIsVip(0);
						ToastUtil.showToast(getApplicationContext(), R.string.is_vipuser);
						SPUtils.put(this,"vipFlag", 0);
						ActivityController.finishAllWithoutClass(TabActivity.class);
						break;
					default:
						Intent intent = new Intent();
						// Receivers of action.is.wxpay_callback learn of the successful payment,
						// after which this screen closes.
						intent.setAction("action.is.wxpay_callback");
						BroadcastUtil.sendIsBroadcast(this, intent);
						finish();
						break;
				}
			} else if(pr.errCode == -2){
				// 用户取消
				showToastMsg(R.string.pay_cancel);
				finish();
			} else {
				// 其他错误
				finish();
			}
		}
	}

}
