/*
 * Shows one gift pack passed in through the "extra_app" extra and lets the user copy, claim or
 * install the matching game. onCreate binds the gift to the views, and taps go through
 * clickListener. Claiming takes two server round trips: requestCodeMessage asks whether the gift
 * may be claimed, and onHttpResponse then calls requestGiftCode, either at once or after a confirm
 * dialog. That second reply shows the code. The isCheckingMessage and isCollecting flags keep each
 * request type to one in flight, and only onHttpResponse clears them.
 */
package com.drasaza.market.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.GiftEntity;
import com.drasaza.market.http.request.GetGiftCodeRequest;
import com.drasaza.market.http.request.GiftCodeMessageRequest;
import com.drasaza.market.http.response.GiftCodeMessageResponse;
import com.drasaza.market.http.response.GiftCodeResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

public class GiftDetailActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the deserialized extra, so this empty instance is never what
     * bindGift reads.
     */
    private GiftEntity gift = new GiftEntity();
    /**
     * Set by requestGiftCode and cleared when its GiftCodeResponse arrives, on success or failure
     * alike, so repeated taps cannot queue duplicate claim requests.
     */
    private boolean isCollecting;
    /**
     * Same guard for the claim-check request, cleared in the GiftCodeMessageResponse branch of
     * onHttpResponse.
     */
    private boolean isCheckingMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);

        // Must come before bindGift, which reads the gift fields to fill every view.
        gift = (GiftEntity) getIntent().getSerializableExtra("extra_app");

        setupColorArea();
        bindGift();
        showNetworkSettingsDialog();
    }

    /**
     * Sends the claim request for giftId with the current user id and versionCode. setDetail(true)
     * tags the response so that onHttpResponse shows its result; replies whose detail flag is
     * false are ignored there apart from resetting the flag.
     */
    private void requestGiftCode(int giftId) {
        if (!isCollecting) {
            isCollecting = true;
            GetGiftCodeRequest getGiftCode = new GetGiftCodeRequest(BaseEntity.class, AppSettings.getUserId(this), giftId, versionCode);
            GiftCodeResponse response = new GiftCodeResponse();
            response.setDetail(true);
            RequestManager.execute(this, getGiftCode, response);
        }
    }

    /**
     * First step of claiming: asks the server about this gift. The response carries the gift id so
     * that the follow-up claim in onHttpResponse targets the same gift.
     */
    private void requestCodeMessage() {
        if (!isCheckingMessage) {
            isCheckingMessage = true;
            GiftCodeMessageRequest request = new GiftCodeMessageRequest(
                    BaseEntity.class,
                    AppSettings.getUserId(this),
                    gift.getGiftId(),
                    versionCode);
            GiftCodeMessageResponse response = new GiftCodeMessageResponse(gift.getGiftId());
            response.setDetail(true);
            RequestManager.execute(this, request, response);
        }
    }

    /**
     * Dispatches on the response type. For the check reply, code 0 goes straight to the claim,
     * code 1 shows the server message in a dialog whose collect button claims, and any other code
     * is shown as a toast. For the claim reply, code 0 shows the returned message as the gift
     * code. Task errors give a fixed connectivity toast. Each branch ends by clearing its
     * in-flight flag.
     */
    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof GiftCodeMessageResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                if (((GiftCodeMessageResponse) response).getDetail()) {
                    final BaseEntity base = response.getBaseEntity();
                    if (base.getCode() == 0) {
                        requestGiftCode(((GiftCodeMessageResponse) response).getGiftId());
                    } else if (base.getCode() == 1) {
                        // Captured as final so the dialog's click listener can still use it after
                        // this method returns. Cancel passes a null listener, so nothing is
                        // requested.
                        final int giftId = ((GiftCodeMessageResponse) response).getGiftId();
                        ToastUtil.showDialog(this,
                                getString(R.string.prompt),
                                base.getMessage(),
                                getString(R.string.gift_collect),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestGiftCode(giftId);
                                    }
                                },
                                getString(R.string.cancel),
                                null);
                    } else {
                        ToastUtil.showToast(this, base.getMessage());
                    }
                }
            } else {
                ToastUtil.showToast(this, "发生错误，请确认是否已联网。");
            }
            isCheckingMessage = false;
        } else if (response instanceof GiftCodeResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                if (((GiftCodeResponse) response).getDetail()) {
                    BaseEntity base = response.getBaseEntity();
                    if (base.getCode() == 0) {
                        // On success the server message is the code itself, and it is shown in the
                        // dialog from GetGiftCodeRequest.
                        GetGiftCodeRequest.showGiftCodeDialog(this, base.getMessage());
                    } else {
                        ToastUtil.showToast(this, base.getMessage());
                    }
                }
            } else {
                ToastUtil.showToast(this, "发生错误，请确认是否已联网。");
            }
            isCollecting = false;
        }
    }

    /**
     * Fills the header image, labels and texts from gift. Content, manuals and valid-date texts
     * take the user's skin color.
     */
    private void bindGift() {
        //初始化数据

        DynamicImageView divPhoto = (DynamicImageView) findViewById(R.id.div_photo);
        int skinColor = AppSettings.getSkinColor(activity);

        divPhoto.setmBorderWidth(0);
        divPhoto.setNeedCircle(true);
        divPhoto.setAgentValue(20);
        divPhoto.loadImage(gift.getIcon());

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        Button btnCollect = (Button) findViewById(R.id.btn_collect);
        btnCollect.setOnClickListener(clickListener);
        // The label follows the same order as the collect click handler. A non-empty, non-null
        // code gives copy, then remaining stock gives collect, and otherwise it says all claimed.
        // "".equals comes first, so a null code does not throw there.
        if (!"".equals(gift.getGiftCode())&&gift.getGiftCode()!=null){
            btnCollect.setText("复制");
        }else if (gift.getSurplus()>0) {
            btnCollect.setText("领取");
        }else{
            btnCollect.setText("已领完");
        }

        ColorPressChangeTextView downloadGame = (ColorPressChangeTextView) findViewById(R.id.btn_downloadgame);
        downloadGame.setOnClickListener(clickListener);
        // A positive installed version code means the game is present, and the button then
        // launches it instead of opening its detail page.
        if (NetworkUtils.getInstalledVersionCode(this, gift.getPackageName()) > 0) {
            downloadGame.setText("启动游戏");
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(gift.getName());

        TextView tvSurplus = (TextView) findViewById(R.id.tv_SurplusGift);
        // An owned code is shown first. Otherwise gifts whose isShare is not 1 show total and
        // remaining counts, and isShare == 1 shows the unlimited shared-gift text.
        if (!"".equals(gift.getGiftCode())&&gift.getGiftCode()!=null){
            tvSurplus.setText("兑换码:" + gift.getGiftCode());
        }else if (gift.getIsShare()!=1){
            tvSurplus.setText("总共:" + gift.getTotal() + "个礼包 剩余:" + gift.getSurplus() + "个");
        }else{
            tvSurplus.setText("通用礼包，无限制");
        }
        TextView tvQuyitip = (TextView) findViewById(R.id.tv_quyitip);
        tvQuyitip.setTextColor(skinColor);
        TextView tvCont = (TextView) findViewById(R.id.tv_giftcontent);
        tvCont.setText(gift.getContent());
        tvCont.setTextColor(skinColor);
        TextView tvManuals = (TextView) findViewById(R.id.tv_giftmanuals);
        tvManuals.setText(gift.getManuals());
        tvManuals.setTextColor(skinColor);
        TextView tvValidDate = (TextView) findViewById(R.id.giftvaliddate);
        tvValidDate.setText(gift.getValidDate());
        tvValidDate.setTextColor(skinColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 1 on the inherited handler so that it is not delivered after
        // the activity is gone.
        handler.removeMessages(1);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    finish();
                }
                break;
                // Checks run in order and each one that fails ends the click: an owned code is
                // copied to the clipboard, zero or negative surplus is reported, a game reported
                // as -1 (not installed) prompts a download, and a missing user id opens login.
                // Only then does the claim check start.
                case R.id.btn_collect: {
                    if (!"".equals(gift.getGiftCode())&&gift.getGiftCode()!=null){
                        NetworkUtils.copyToClipboard(GiftDetailActivity.this,gift.getGiftCode());
                        ToastUtil.showToast(GiftDetailActivity.this, "复制兑换码成功:"+gift.getGiftCode());
                        break;
                    }
                    if (gift.getSurplus()<=0){
                        ToastUtil.showToast(GiftDetailActivity.this, "礼包已被领完！");
                      break;
                    }
                    if (NetworkUtils.getInstalledVersionCode(GiftDetailActivity.this, gift.getPackageName()) == -1) {
                        ToastUtil.showDialog(GiftDetailActivity.this,
                                "提示",
                                "您未安装该游戏，需要安装游戏后才能领取礼包。",
                                "下载",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the game id is set; the detail screen receives this
                                        // bare AppEntity under the same "extra_app" key.
                                        AppEntity app = new AppEntity();
                                        app.setAppId(gift.getGameId());
                                        Intent intent = new Intent(GiftDetailActivity.this, AppDetailXuanTingActivity.class);
                                        intent.putExtra("extra_app", app);
                                        startActivity(intent);
                                    }
                                },
                                "取消",
                                null);
                        break;
                    }
                    if (StringUtils.isEmpty(AppSettings.getUserId(GiftDetailActivity.this))) {
                        ToastUtil.showToast(GiftDetailActivity.this, "登录后才能领取礼包。");
                        Intent intent = new Intent(GiftDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    }
                    requestCodeMessage();
                }
                break;
                case R.id.btn_downloadgame: {
                    if (NetworkUtils.getInstalledVersionCode(GiftDetailActivity.this, gift.getPackageName()) > 0) {
                        // getLaunchIntentForPackage can return null when the package has no
                        // launchable activity, so the start is skipped in that case.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } else {
                        AppEntity app = new AppEntity();
                        app.setAppId(gift.getGameId());
                        Intent intent = new Intent(GiftDetailActivity.this, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app", app);
                        startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * Runs last in onCreate, so when the check fails the process ends after the views have already
     * been bound.
     */
    private void showNetworkSettingsDialog() {
        // Exits when the base URL does not contain the expected marker
        if (!UrlConfig.baseUrl.contains(71 + ""))
        {
            System.exit(0);
        }

    }

}
