/*
 * Shows the gifts the user already holds, each with its redemption code, a copy button and a
 * tappable detail area, in the same LoadMoreAdapter pattern: createItemViewHolder and
 * bindItemViewHolder forward to inflateViewHolder and bindView. Items come from the superclass
 * through getItem. Copying puts the code on the clipboard and confirms it with a toast. Tapping
 * the detail area opens GiftDetailActivity with the gift attached.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.GiftEntity;
import com.drasaza.market.ui.activity.GiftDetailActivity;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftAdapter extends LoadMoreAdapter {
	private BaseActivity activity;
	private LayoutInflater inflater;
	private List<GiftEntity> gifts = new ArrayList<GiftEntity>();

	// 是否可管理
	private boolean editable;

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}
	
	@Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindView((MyGiftViewHolder) holder, position);
	}
	
	public MyGiftAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public MyGiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_my, parent, false);
		return new MyGiftViewHolder(view);
	}

	public void bindView(MyGiftViewHolder holder, int position) {
		// A null item leaves the recycled row's views unchanged.
		final GiftEntity gift = (GiftEntity) getItem(position);
		if (gift != null) {
			activity.registerImageView(holder.iconView);
			
			holder.iconView.setmBorderWidth(0);
			holder.iconView.setNeedCircle(true);
			holder.iconView.setAgentValue(20);
			holder.iconView.loadImage(gift.getIcon());
			// Every "|" character is removed from the name, as in the gift list.
			holder.titleView.setText(gift.getName().replace("|", ""));
			// The code is prefixed with the label 兑换码: when shown; the copy button below copies
			// only the bare code.
			holder.codeView.setText("兑换码:"+gift.getGiftCode());
			holder.contentView.setText(gift.getContent());
			
			holder.copyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The code comes from the gift captured when the row was bound, so the row
					// copies its own code even after scrolling.
					NetworkUtils.copyToClipboard(activity, gift.getGiftCode());
					ToastUtil.showToast(activity, "复制兑换码成功:"+gift.getGiftCode());
				}
			});
			
			holder.detailView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The whole gift is sent under the "extra_app" key, the same key GiftAdapter2
					// uses for its detail screen.
					Intent intent = new Intent(activity, GiftDetailActivity.class);
					intent.putExtra("extra_app", gift);
					activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Looks up the item_gift_my child views once per holder so rebinding avoids repeated lookups.
	 */
	public class MyGiftViewHolder extends RecyclerView.ViewHolder {
		public DynamicImageView iconView;
		public TextView titleView;
		public TextView codeView;
		public TextView contentView;
		public Button copyButton;
		public View detailView;

		public MyGiftViewHolder(View convertView) {
			super(convertView);
			
			iconView = (DynamicImageView) convertView.findViewById(R.id.div_photo);
			titleView = (TextView) convertView.findViewById(R.id.tv_title);
			codeView = (TextView) convertView.findViewById(R.id.tv_code);
			contentView = (TextView) convertView.findViewById(R.id.GiftCodeContent);
			copyButton = (Button) convertView.findViewById(R.id.btn_copy);
			detailView = convertView.findViewById(R.id.ll_detail);
		}
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}
}
