/*
 * Binds replies to rows showing avatar, nickname, phone text, post date, level badge and folding
 * content text. The list from setReplies is shown, returned and appended to as the same object, so
 * it must accept additions for addReply to work. getView passes to bindView, which inflates each
 * row once and then reuses its ViewHolder.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.ui.widget.CustomView.FoldTextView;
import com.drasaza.market.ui.widget.CustomView.RoundRelativeLayout;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ReplyEntity> replies = new ArrayList<>();
	private BaseActivity activity;
	private long pendingId = 0L;

	public ReplyAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list itself rather than a copy and refreshes the list view.
	 */
	public void setReplies(List<ReplyEntity> replies) {
		this.replies = replies;
		notifyDataSetChanged();
	}

	public List<ReplyEntity> getReplies() {
		return replies;
	}

	/**
	 * Appends at the end and refreshes; this fails if the list given to setReplies cannot grow.
	 */
	public void addReply(ReplyEntity reply) {
		this.replies.add(reply);
		ReplyAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replies.size();
	}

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
		return bindView(position, convertView, parent);
	}

	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only when no recycled row is given.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_reply_comment, null);
			holder.avatar = (DynamicImageView) convertView
					.findViewById(R.id.div);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rankView = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.tv_level);
			holder.levelLayout = (RoundRelativeLayout) convertView
					.findViewById(R.id.rl_level);
			holder.contentView = (FoldTextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final ReplyEntity reply = replies.get(position);
		activity.registerImageView(holder.avatar);
		holder.avatar.setAgentValue(5.0f);
		holder.avatar.setmBorderWidth(0);
		holder.avatar.setNeedCircle(true);
		// A reply with no icon resets the avatar, so a recycled row does not show the previous
		// author's picture.
		if (StringUtils.isEmpty(reply.getIcon())) {
			holder.avatar.reset();
		} else {
			holder.avatar.loadImage(reply.getIcon());
		}
		holder.nameView.setText(reply.getNickname());
		holder.rankView.setText(reply.getmPhone());
		holder.timeView.setText(reply.getPostDate());
		// The level is shown with the prefix "LV.", e.g. level 3 shows "LV.3"; the badge is made
		// visible on every bind.
		holder.levelView.setText("LV." + reply.getmLevel());
		holder.levelView.setVisibility(View.VISIBLE);
		holder.levelLayout.setVisibility(View.VISIBLE);

		String reStr = reply.getContent();
		// A reply addressed to someone gets an HTML prefix in the skin color. For content "ok" and
		// target "abc" it becomes "<font color='N'>@abc</font>: ok", where N is the color int
		// written in decimal.
		if (!StringUtils.isEmpty(reply.getToNickname())) {
			reStr = "<font color='" + AppSettings.getSkinColor(activity) + "'>@"
					+ reply.getToNickname() + "</font>: " + reStr;
		}
		holder.contentView.setContent(reStr, true);
		return convertView;
	}

	public static class ViewHolder {
		public DynamicImageView avatar;
		public TextView nameView;
		public TextView rankView;
		public TextView timeView;
		public TextView levelView;
		public RoundRelativeLayout levelLayout;
		public FoldTextView contentView;
	}

	@Override
	public int getItemViewType(int position) {
		// The first row has its own view type, so ListView recycles its view only for position 0
		// and never for the other rows, even though both types use the same layout.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
