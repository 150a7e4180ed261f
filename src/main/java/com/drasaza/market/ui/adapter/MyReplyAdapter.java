/*
 * Binds each MyReplyEntity to a freshly inflated item_myreply row showing the replied-to comment,
 * the user's own reply, a five-star rating, rank and level, and colored style tag chips. getView
 * reads the theme color from AppSettings for the title, the reply text and the filled stars, and
 * uses the fixed gray for the rest. Style tags map to entries of the llstyleColor array, and
 * unknown tags share one color chosen at random once per adapter. Clicks on the app info area open
 * the app detail screen, while clicks on the top area or the comment body open the comment detail
 * screen for that reply's comment.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.MyReplyEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.CommentDetailActivity;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.FivePointedStarView;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CheckOverSizeTextView;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyReplyAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 before setReplies is called; setReplies replaces the
	 * reference rather than copying the list.
	 */
	private List<MyReplyEntity> replies = new ArrayList<MyReplyEntity>();
	private BaseActivity activity;
	private LayoutInflater inflater;
	private int grayColor;
	/**
	 * Color strings from R.array.llstyleColor; the tag mapping in getView reads indices 0 to 7, so
	 * the array needs at least eight entries.
	 */
	private String[] styleColors;
	/**
	 * Picked once in the constructor, so every unrecognized tag in every row of this adapter
	 * shares the same color.
	 */
	private String defaultStyleColor;
	private Random random = new Random();

	public MyReplyAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		grayColor = this.activity.getResources().getColor(
				R.color.grayNormal);
		styleColors = activity.getResources().getStringArray(
				R.array.llstyleColor);
		// nextInt(8) yields 0 to 7, so the fallback is always one of the eight colors the known
		// tags use.
		defaultStyleColor = styleColors[random.nextInt(8)];
	}

	/**
	 * Keeps the caller's list itself and asks the list view to redraw every row from it.
	 */
	public void setReplies(List<MyReplyEntity> m) {
		replies = m;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Lookups for one row, stored as the row view's tag; iconThumb, titleLabel and commentPreview
	 * resolve the same ids as appIcon, appTitle and commentContent.
	 */
	public static class ViewHolder {
		private DynamicImageView iconThumb;
		public DynamicImageView appIcon;
		public TextView appTitle;
		private TextView titleLabel;
		private TextView contentText;
		public CheckOverSizeTextView commentContent;
		public TextView info;
		public RelativeLayout appInfo;
		public RelativeLayout myReplyTop;
		public RelativeLayout commentInfoContent;
		public TextView replyContent;
		public DynamicImageView userIcon;
		public FivePointedStarView star1;
		public FivePointedStarView star2;
		public FivePointedStarView star3;
		public FivePointedStarView star4;
		public FivePointedStarView star5;
		public LinearLayout styleLayout;
		public TextView userName;
		public TextView showAllComment;
		public TextView commentPreview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// a new item view is inflated on every call; convertView is not reused
		if (true) {
			ViewHolder holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_myreply, null);
			holder.myReplyTop = (RelativeLayout) convertView
					.findViewById(R.id.rl_myReplyTop);
			holder.commentInfoContent=(RelativeLayout)convertView.findViewById(R.id.rl_commentInfoContent);
			holder.appIcon = (DynamicImageView) convertView
					.findViewById(R.id.im_appIcon);
			holder.appTitle = (TextView) convertView
					.findViewById(R.id.tv_appTitle);
			holder.commentContent = (CheckOverSizeTextView) convertView
					.findViewById(R.id.comment_content);
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.reply_content);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.showAllComment = (TextView) convertView
					.findViewById(R.id.tv_showAllComment);
			holder.styleLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_style);
			holder.userIcon = (DynamicImageView) convertView
					.findViewById(R.id.User_Icon);

			holder.appInfo = (RelativeLayout) convertView
					.findViewById(R.id.rl_appInfo);
			holder.star1 = (FivePointedStarView) convertView
					.findViewById(R.id.star1);
			holder.star2 = (FivePointedStarView) convertView
					.findViewById(R.id.star2);
			holder.star3 = (FivePointedStarView) convertView
					.findViewById(R.id.star3);
			holder.star4 = (FivePointedStarView) convertView
					.findViewById(R.id.star4);
			holder.star5 = (FivePointedStarView) convertView
					.findViewById(R.id.star5);
			holder.iconThumb = (DynamicImageView) convertView
					.findViewById(R.id.im_appIcon);
			holder.titleLabel = (TextView) convertView
					.findViewById(R.id.tv_appTitle);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_appContent);
			holder.info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.commentPreview = (TextView) convertView
					.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		}
		// Read back from the tag into a final local so the overline listener below can capture it.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final MyReplyEntity entity = replies.get(position);

		// Theme color applied to the app title, the reply text and the filled stars.
		int currColor = AppSettings.getSkinColor(activity);

		activity.registerImageView(holder.userIcon);
		activity.registerImageView(holder.appIcon);
		holder.appIcon.setAgentValue(5.0F);
		holder.appIcon.setmBorderWidth(0);
		holder.appIcon.setNeedCircle(true);
		holder.userIcon.setAgentValue(5.0F);
		holder.userIcon.setmBorderWidth(0);
		holder.userIcon.setNeedCircle(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.appIcon.setBackground(null);
		}
		// Carries only the app id and title to the app detail screen.
		final AppEntity appEntity = new AppEntity();
		appEntity.setAppId(entity.getAppId());
		appEntity.setTitle(entity.getAppName());
		// All five stars start gray because updateStars changes nothing for ratings outside 1 to
		// 5, so such rows stay fully gray.
		holder.star1.setColor(grayColor);
		holder.star2.setColor(grayColor);
		holder.star3.setColor(grayColor);
		holder.star4.setColor(grayColor);
		holder.star5.setColor(grayColor);
		updateStars(entity.getmStar(), holder);
		holder.userIcon.loadImage(entity.getmAvatar());
		holder.appTitle.setText(entity.getToNickname());
		holder.appInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AppDetailXuanTingActivity.class);
				intent.putExtra("extra_app", appEntity);
				// CLEAR_TOP brings an already running app detail screen to the top and finishes
				// the activities above it, instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
		holder.appIcon.loadImage(entity.getAppIcon());
		// This replaces the nickname set a few lines above, so the title shows the app name.
		holder.appTitle.setText(entity.getAppName());
		holder.appTitle.setTextColor(currColor);
		// 设置评论
		holder.commentContent.setText(entity.getCommentContent());
		holder.replyContent.setText("我的回复:" + entity.getContent());
		holder.replyContent.setTextColor(currColor);
		holder.userName.setText(entity.getToNickname());
		// The show-all link follows the widget's overline callback: visible while the comment
		// exceeds its line limit, gone otherwise.
		holder.commentContent
				.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineChangedListener() {
					@Override
					public void onOverLineChanged(boolean overLine) {
						if (overLine) {
							holder.showAllComment.setVisibility(View.VISIBLE);
						} else {
							holder.showAllComment.setVisibility(View.GONE);
						}
					}
				});
		// For example, rank "Expert" with level 3 shows as "Expert(Lv3)".
		holder.info.setText(entity.getmRank() + "(Lv" + entity.getmLevel()
				+ ")");
		// 特点信息布局
		holder.styleLayout.removeAllViews();
		if (!StringUtils.isEmpty(entity.getmStyle())) {
			// The pipe is escaped because split takes a regex; "A||B" yields "A", an empty entry
			// and "B", and the empty one is skipped below.
			String[] styleArray = entity.getmStyle().split("\\|");
			// size3 becomes both the gap to the next chip and the chip's horizontal padding; size1
			// is its vertical padding.
			int margin = activity.getResources().getDimensionPixelSize(
					R.dimen.size3);
			int padding = activity.getResources().getDimensionPixelSize(
					R.dimen.size1);
			for (int i = 0; i < styleArray.length; i++) {
				if (!StringUtils.isEmpty(styleArray[i])) {
					// Each known tag maps to a fixed index; the six language tags share index 2,
					// and anything else falls back to defaultStyleColor.
					String color = "";
					if (styleArray[i].equals("原创")) {
						color = styleColors[0];
					} else if (styleArray[i].equals("破解")) {
						color = styleColors[1];
					} else if (styleArray[i].equals("汉化")
							|| styleArray[i].equals("简体")
							|| styleArray[i].equals("繁体")
							|| styleArray[i].equals("英文")
							|| styleArray[i].equals("日文")
							|| styleArray[i].equals("韩文")) {
						color = styleColors[2];
					} else if (styleArray[i].equals("修改")) {
						color = styleColors[3];
					} else if (styleArray[i].equals("去广告")) {
						color = styleColors[4];
					} else if (styleArray[i].equals("精品")) {
						color = styleColors[5];
					} else if (styleArray[i].equals("联机")) {
						color = styleColors[6];
					} else if (styleArray[i].equals("加速")) {
						color = styleColors[7];
					} else {
						color = defaultStyleColor;
					}
					// Each chip is a colored container wrapping a small centered white label,
					// added left to right with a right margin.
					ColorCustomerRelativeLayout ccrl = new ColorCustomerRelativeLayout(
							activity, 2, color);
					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lllp.rightMargin = margin;
					TextView tv = new TextView(activity);
					tv.setTextColor(activity.getResources().getColor(
							R.color.white));
					tv.setTextSize(10);
					tv.setGravity(Gravity.CENTER);
					tv.setText(styleArray[i]);
					tv.setPadding(margin, padding, margin, padding);
					ccrl.addView(tv, new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					holder.styleLayout.addView(ccrl, lllp);
				}
			}
		}

		// The top area and the comment body (next listener) open the same comment detail screen,
		// passing a CommentEntity and an AppEntity built from this reply.
		holder.myReplyTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentEntity comment = new CommentEntity();
				comment.setAppId(entity.getAppId());
				comment.setNickname(entity.getToNickname());
				comment.setmAppIcon(entity.getAppIcon());
				comment.setCommentId(entity.getCommentId());

				Intent intent = new Intent(activity, CommentDetailActivity.class);
				intent.putExtra("extra_comment", comment);
				AppEntity appEntity = new AppEntity();
				appEntity.setAppId(entity.getAppId());
				appEntity.setIcon(entity.getAppIcon());
				intent.putExtra("extra_appentity", appEntity);
				activity.startActivity(intent);
			}

		});
		holder.commentInfoContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentEntity comment = new CommentEntity();
				comment.setAppId(entity.getAppId());
				comment.setNickname(entity.getToNickname());
				comment.setmAppIcon(entity.getAppIcon());
				comment.setCommentId(entity.getCommentId());

				Intent intent = new Intent(activity, CommentDetailActivity.class);
				intent.putExtra("extra_comment", comment);
				AppEntity appEntity = new AppEntity();
				appEntity.setAppId(entity.getAppId());
				appEntity.setIcon(entity.getAppIcon());
				intent.putExtra("extra_appentity", appEntity);
				activity.startActivity(intent);
			}
		});
		return convertView;

	}

	/**
	 * For 1 to 5, colors the first numStars stars with the theme color and the rest gray; for
	 * example, 3 gives three colored stars and two gray ones. Any other value returns without
	 * touching the stars.
	 */
	private void updateStars(int numStars, ViewHolder holder) {
		if (numStars > 0 && numStars <= 5) {
			int currColor = AppSettings.getSkinColor(activity);
			holder.star1.setColor(numStars >= 1 ? currColor : grayColor);
			holder.star2.setColor(numStars >= 2 ? currColor : grayColor);
			holder.star3.setColor(numStars >= 3 ? currColor : grayColor);
			holder.star4.setColor(numStars >= 4 ? currColor : grayColor);
			holder.star5.setColor(numStars == 5 ? currColor : grayColor);
		}

	}

}
