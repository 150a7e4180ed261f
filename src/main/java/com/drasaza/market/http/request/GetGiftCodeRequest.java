/*
 * Builds the getGiftCode request for Get.aspx and adds two static helpers. requestGiftCode reads
 * the stored user id, builds the request with BaseEntity as the entity class and hands it, with a
 * GiftCodeResponse, to RequestManager.execute. showGiftCodeDialog displays a received code and
 * lets the user copy it to the clipboard.
 */
package com.drasaza.market.http.request;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.http.response.GiftCodeResponse;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.network.http.RequestManager;

public class GetGiftCodeRequest extends RequestBuilder {

	public GetGiftCodeRequest(Class<? extends BaseEntity> entityClass,
			String userId,int giftId,int versionCode) {
		this.entityClass = entityClass;
		this.path = "Get.aspx";
		params.put("Act", "getGiftCode");
		params.put("GiftId", "" + giftId);
		params.put("UserId", "" + userId);
		params.put("versionCode", "" + versionCode);
	}
	
	/**
	 * Nothing is returned; whatever handles the answer lives in the GiftCodeResponse passed to
	 * RequestManager.execute. A null user id from AppSettings is sent as the text "null" because
	 * of the "" prefix in the constructor.
	 */
	public static void requestGiftCode(final Context context, int giftId,
			int versionCode) {
		String userId = AppSettings.getUserId(context);
		final GetGiftCodeRequest request = new GetGiftCodeRequest(
				BaseEntity.class, userId, giftId, versionCode);
		GiftCodeResponse res = new GiftCodeResponse();
		res.setDetail(false);
		RequestManager.execute(context, request, res);

	}

	public static void showGiftCodeDialog(final Context context, String code) {
		// The EditText is not passed to the dialog. It only holds the code, and both the message
		// and the copy action read it back.
		final EditText et = new EditText(context);
		et.setText(code);
		// The 关闭 text is paired with a null listener and the 复制 text with the listener below. The
		// code is appended to the message after "兑换码:".
		ToastUtil.showDialog(context, "礼包领取成功", "恭喜您礼包领取成功，您可以直接复制兑换码或者在我的礼包中查看\n兑换码:"+et.getText().toString(), "关闭",null, "复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetworkUtils.copyToClipboard(context, et.getText().toString());
				ToastUtil.showToast(context, "复制兑换码成功:"+et.getText().toString());
				// cancel closes the dialog after the copy and toast, so one tap on 复制 both copies
				// and dismisses.
				dialog.cancel();
			}
		});

	}

}
