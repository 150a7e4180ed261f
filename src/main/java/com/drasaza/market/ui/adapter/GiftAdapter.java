/*
 * Shows gift packs as rows with a round icon, name, content, a remaining-stock bar with
 * percentage, and a collect button. Exclusive gifts are replaced by empty views unless a user id
 * is stored and the gift's package is installed. Pressing collect checks stock, install and login
 * in turn, either prompting to download the game or sending the user to login, and only when all
 * three pass sends a collect request through RequestManager. Tapping the detail area opens the
 * gift detail screen with the GiftEntity.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.GiftEntity;
import com.drasaza.market.http.request.GiftCodeMessageRequest;
import com.drasaza.market.http.response.GiftCodeMessageResponse;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.GiftDetailActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CustomProgressBar;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, replaced wholesale in setData.
     */
    private List<GiftEntity> gifts = new ArrayList<GiftEntity>();
    private BaseActivity activity;
    private List<String> codes = new ArrayList<String>();
    private int versionCode;

    public GiftAdapter(BaseActivity activity) {
        this.activity = activity;
        // Sent with every collect request as the version code.
        versionCode = DownloadFormatter.getVersionCode(activity);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<GiftEntity> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    /**
     * getItem always returns null and getItemId always returns 0; rows are read from gifts by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GiftHolder holder;
        // A missing tag also forces inflation: rows for hidden exclusive gifts are bare Views with
        // no tag, and such a view can come back here as convertView.
        if (convertView == null || convertView.getTag() == null) {
            holder = new GiftHolder();
            convertView = inflater.inflate(R.layout.item_gift, null);
            holder.iconView = (DynamicImageView) convertView
                    .findViewById(R.id.div_photo);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.progressText = (TextView) convertView
                    .findViewById(R.id.tv_progress);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.GiftCodeContent);
            holder.progressBar = (CustomProgressBar) convertView
                    .findViewById(R.id.cpb);
            holder.collectButton = (Button) convertView
                    .findViewById(R.id.btn_collect);
            holder.detailLayout = (View) convertView
                    .findViewById(R.id.ll_detail);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }
        final GiftEntity gift = gifts.get(position);

        // Exclusive gifts need a logged-in user and the game installed
        if (gift.getName().contains("专属")) {
            if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                // Gives back an empty view, which takes no room in the list, for an exclusive gift
                // when no user is signed in or the game is not installed.
                return new View(activity);
            }
            // A result of -1 from getInstalledVersionCode is treated as the package not being
            // installed.
            if (NetworkUtils.getInstalledVersionCode(activity, gift.getPackageName()) == -1) {
                return new View(activity);
            }
        }
        activity.registerImageView(holder.iconView);
        holder.iconView.setmBorderWidth(0);
        holder.iconView.setNeedCircle(true);
        holder.iconView.setAgentValue(20);
        holder.iconView.loadImage(gift.getIcon());
        // Pipe characters are stripped from the name for display only; the exclusive check above
        // works on the raw name.
        holder.titleView.setText(gift.getName().replace("|", ""));
        holder.contentView.setText(gift.getContent());
        holder.progressText.setTextColor(AppSettings.getSkinColor(activity));
        // Integer percentages: surplus 3 of total 8 gives 37 remaining and 63 used, so the two
        // parts always add up to 100. getTotal must be non-zero, or the division throws.
        holder.progressBar.setProgresses(
                gift.getSurplus() * 100 / gift.getTotal(), 100
                        - gift.getSurplus() * 100 / gift.getTotal());
        holder.progressText.setText("剩余" + gift.getSurplus() * 100
                / gift.getTotal() + "%");
        // The label reflects stock at bind time; the click handler checks surplus again before
        // doing anything.
        if (gift.getSurplus() > 0) {
            holder.collectButton.setText("领取");
        } else {
            holder.collectButton.setText("已领完");
        }

        // The checks run in this order: stock left, game installed, user logged in, and the
        // collect request is sent only when all pass.
        holder.collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift.getSurplus() <= 0) {
                    ToastUtil.showToast(activity, "礼包已被领完！");
                    return;
                }
                if (NetworkUtils.getInstalledVersionCode(activity, gift.getPackageName()) == -1) {
                    // Confirming opens the game's detail screen with an AppEntity that carries
                    // only the game id; the cancel button has no listener.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppEntity app = new AppEntity();
                            app.setAppId(gift.getGameId());
                            Intent intent = new Intent(activity,
                                    AppDetailXuanTingActivity.class);
                            intent.putExtra("extra_app", app);
                            activity.startActivity(intent);
                        }
                    };
                    ToastUtil.showDialog(activity, "提示", "您未安装该游戏，需要安装游戏后才能领取礼包。", "马上下载",
                            listener, "取消", null);
                    return;
                }
                // Login is checked after install, so a logged-out user who lacks the game sees the
                // install prompt first.
                if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                    ToastUtil.showToast(activity, "登录后才能领取礼包。");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    return;
                }
                collectGift(gift.getGiftId());
            }
        });

        holder.detailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        GiftDetailActivity.class);
                intent.putExtra("extra_app", gift);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Builds the request from the stored user id, the gift id and the version code read in the
     * constructor, and hands it to RequestManager with a GiftCodeMessageResponse created per call
     * for this gift id.
     */
    private void collectGift(int giftId) {
        String userId = AppSettings.getUserId(activity);
        GiftCodeMessageRequest request = new GiftCodeMessageRequest(
                BaseEntity.class, userId, giftId, versionCode);
        GiftCodeMessageResponse response = new GiftCodeMessageResponse(giftId);
        RequestManager.execute(activity, request, response);
    }

    /**
     * Caches a gift row's child views in that row's tag so recycled rows skip findViewById.
     */
    public static class GiftHolder {
        public CustomProgressBar progressBar;
        public DynamicImageView iconView;
        public TextView titleView;
        public TextView progressText;
        public TextView contentView;
        public Button collectButton;
        public View detailLayout;
    }
}
