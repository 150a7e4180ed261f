/*
 * Fills a paged list of gift packs, each row showing an icon, a name, a description, a
 * remaining-stock bar and a claim button, through the LoadMoreAdapter hooks that forward to
 * inflateViewHolder and bindView. A claim click runs its checks in order: stock left, game
 * installed, user logged in. Only when all three pass does requestGiftCode send the request. If
 * the game is missing, the download dialog uses the app given to setPendingApp, or otherwise opens
 * the detail screen for the gift's game id. The version code is read once, in the constructor, and
 * sent with every claim request.
 */
package com.drasaza.market.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CustomProgressBar;
import com.drasaza.market.util.ui.widget.DynamicImageView;

public class GiftAdapter2 extends LoadMoreAdapter {
	private BaseActivity activity;
	/**
	 * This app's own version code, taken once when the adapter is built and passed into each gift
	 * code request.
	 */
	private int versionCode;

	/**
	 * One value shared by every row: once set, the download dialog of any uninstalled gift hands
	 * this app to AppButtonText instead of opening the detail screen for that gift's game id.
	 */
	private AppEntity pendingApp;
	
	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}
	
	@Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindView((GiftViewHolder) holder, position);
	}
	
	public GiftAdapter2(BaseActivity activity) {
		this.activity = activity;
		versionCode = DownloadFormatter.getVersionCode(activity);
	}

	public GiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift, parent, false);
		return new GiftViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}
	
	/**
	 * A null item is skipped, so the recycled row keeps whatever it showed before.
	 */
	public void bindView(GiftViewHolder holder, int position) {
		final GiftEntity gift = (GiftEntity) getItem(position);
		
		if (gift != null) {
			activity.registerImageView(holder.iconView);
			holder.iconView.setmBorderWidth(0);
			holder.iconView.setNeedCircle(true);
			holder.iconView.setAgentValue(20);
			holder.iconView.loadImage(gift.getIcon());
			
			// Every "|" character is stripped from the name before it is shown.
			holder.titleView.setText(gift.getName().replace("|", ""));
			holder.contentView.setText(gift.getContent());
				
			holder.progressView.setTextColor(AppSettings.getSkinColor(activity));
			// Multiplying before dividing keeps the integer percentage from truncating to zero.
			// For example, surplus 37 and total 200 give 3700 / 200 = 18, so the bar gets 18 and
			// 82 and the label reads 剩余18%.
			holder.progressBar.setProgresses(gift.getSurplus() * 100 / gift.getTotal(), 100 - gift.getSurplus() * 100 / gift.getTotal());
			holder.progressView.setText("剩余" + gift.getSurplus() * 100 / gift.getTotal() + "%");
			
			// This sets only the label. The click listener below is attached in both cases and
			// checks the stock again when tapped.
			if (gift.getSurplus() > 0) {
				holder.collectButton.setText("领取");
			} else {
				holder.collectButton.setText("已领完");
			}
			
			holder.collectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (gift.getSurplus() <= 0) {
						ToastUtil.showToast(activity, "礼包已被领完！");
					} else {
						// A result of -1 is treated as "not installed" and leads to the download
						// prompt instead of a claim.
						int localVersion = NetworkUtils.getInstalledVersionCode(activity, gift.getPackageName());
						if (localVersion == -1) {
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// pendingApp is read when the dialog button is pressed, not
									// when the row was bound, so a later setPendingApp call still
									// takes effect.
									if (pendingApp != null) {
										AppButtonText.handleClick(activity, pendingApp);
									} else {
										AppEntity app = new AppEntity();
										app.setAppId(gift.getGameId());
										Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
										intent.putExtra("extra_app", app);
										activity.startActivity(intent);
									}
								}
							};
							ToastUtil.showDialog(activity, "提示", "您未安装该游戏，需要安装游戏后才能领取礼包。",
									"马上下载", listener, "取消", null);
						} else if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
							ToastUtil.showToast(activity, "登录后才能领取礼包。");
							Intent intent = new Intent(activity, LoginActivity.class);
							activity.startActivity(intent);
						} else {
							requestGiftCode(gift.getGiftId());
						}
					}
				}
			});
			
			// The whole gift is passed under the same "extra_app" key that the download path uses
			// for an AppEntity.
			holder.detailView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GiftDetailActivity.class);
					intent.putExtra("extra_app", gift);
					activity.startActivity(intent);
				}
			});
			
		}
	}
	
	/**
	 * The response object carries the gift id and has detail mode turned off; RequestManager runs
	 * the exchange, and this adapter neither waits for nor reads the result.
	 */
	private void requestGiftCode(int giftId) {
		GiftCodeMessageRequest request = new GiftCodeMessageRequest(BaseEntity.class, AppSettings.getUserId(activity),
				giftId, versionCode);
		GiftCodeMessageResponse response = new GiftCodeMessageResponse(giftId);
		response.setDetail(false);
		RequestManager.execute(activity, request, response);
	}
	
	public void setPendingApp(AppEntity app) {
		pendingApp = app;
	}

	/**
	 * Looks up the item_gift child views once per holder, so binding a recycled row needs no
	 * further findViewById calls.
	 */
	public class GiftViewHolder extends RecyclerView.ViewHolder {
		public DynamicImageView iconView;
		public TextView titleView;
		public TextView contentView;
		public CustomProgressBar progressBar;
		public TextView progressView;
		public Button collectButton;
		public View detailView;

		public GiftViewHolder(View convertView) {
			super(convertView);
			
			iconView = (DynamicImageView) convertView.findViewById(R.id.div_photo);
			titleView = (TextView) convertView.findViewById(R.id.tv_title);
			contentView = (TextView) convertView.findViewById(R.id.GiftCodeContent);
			progressBar = (CustomProgressBar) convertView.findViewById(R.id.cpb);
			progressView = (TextView) convertView.findViewById(R.id.tv_progress);
			collectButton = (Button) convertView.findViewById(R.id.btn_collect);
			detailView = convertView.findViewById(R.id.ll_detail);
		}
	}
}
