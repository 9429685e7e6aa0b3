/*
 * Receives WeChat Pay results: the WeChat API object parses the incoming intent and calls back
 * onResp. onResp acts only on pay responses and branches on the error code and on the extData tag
 * sent with the order.
 */
package com.obvalia.lenovo.wxapi;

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// handleIntent dispatches the intent to onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when this existing activity gets a new result, and the
		// result is handled here because onCreate does not run again.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayResp payResp = (PayResp) resp;
			if (payResp.errCode == 0) {
				String extData = ((PayResp) resp).extData;
				// A "VIP" tag updates the login info and the stored VIP flag, then closes every
				// activity except TabActivity. Any other tag sends the wxpay_callback broadcast
				// before this screen finishes.
				switch (extData) {
					case "VIP":
						((ISApplication) getApplication()).getLoginInfo().setIsVip(0);
						ToastUtil.showToast(this.getApplicationContext(), R.string.is_vipuser);
						SPUtils.put(this, "vipFlag", 0); // 会员购买成功
						ActivityController.finishAllWithoutClass(TabActivity.class);
						break;
					default:
						Intent intent = new Intent();
						intent.setAction("action.is.wxpay_callback");
						BroadcastUtil.sendIsBroadcast(this, intent);
						this.finish();
						break;
				}
			} else {
				if (payResp.errCode == -2) { // 取消
					showToastMsg(R.string.pay_cancel);
					this.finish();
				} else {
					// Any other failure code closes the screen without a message.
					this.finish();
				}
			}
		}
	}

}
