/*
 * Shows a list of comments. Each CommentEntity is bound into item_comment with its avatar, star
 * rating in the skin color, name with rank, time, source, zan and reply counts. Each row also
 * shows either a top label or a report entry. Tapping the row or the reply area opens
 * CommentDetailActivity with the comment and the AppEntity given by setApp. The zan area plays a
 * "+1" animation and passes the comment to the ZanListener. The report text opens a dialog whose
 * text is sent with ReportCommentRequest through RequestManager. Holders and views are reused
 * across positions, so every click listener is set again on each bind.
 */
package com.drasaza.market.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.http.request.ReportCommentRequest;
import com.drasaza.market.http.response.ReportResponse;
import com.drasaza.market.ui.activity.CommentDetailActivity;
import com.drasaza.market.ui.widget.CustomView.ColorRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.FivePointedStarView;
import com.drasaza.market.ui.widget.CustomView.ZanAnimator;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CheckOverSizeTextView;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter2 extends BaseAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Read once from the saved skin color in the constructor, so a later skin change shows only in
     * a new adapter.
     */
    private int highlightColor;
    private int normalColor;
    private ZanListener listener;
    private List<CommentEntity> comments = new ArrayList<CommentEntity>();
    /**
     * Starts as an empty entity so the click handlers can read app before setApp is called.
     */
    private AppEntity app = new AppEntity();
    private ZanAnimator zanTipHelper;
    /**
     * Read only by the row click handler.
     */
    private boolean showAppInfo = false;

    /**
     * Caches every child view of item_comment so findViewById runs only when a row is first
     * inflated.
     */
    public static class CommentItemHolder {
        public DynamicImageView avatar;                         //头像
        public TextView nameText;                            //用户名
        public TextView rankText;
        public TextView timeText;                           //时间
        public CheckOverSizeTextView contentText;                      //评论内容
        public TextView fromText;                         //来自
        public TextView zanCountText;                       //赞数量
        public RelativeLayout zanLayout;                            //赞布局
        public ImageView zanIcon;                           //赞图标
        public TextView replyCountText;                     //回复数量
        public RelativeLayout replyLayout;                         //回复布局
        public ImageView replyIcon;                      //回复图标

        public TextView topText;                            //置顶
        public ImageView topIcon;                       //置顶图标
        public FivePointedStarView starView1;
        public FivePointedStarView starView2;
        public FivePointedStarView starView3;
        public FivePointedStarView starView4;
        public FivePointedStarView starView5;
        public ColorRelativeLayout reportArea;
        public TextView reportText;
        public TextView showAllText;
        public ColorRelativeLayout topArea;
    }

    public CommentAdapter2(BaseActivity activity) {
        this.activity = activity;
        zanTipHelper = new ZanAnimator(this.activity);
        highlightColor = AppSettings.getSkinColor(activity);
        normalColor = this.activity.getResources().getColor(R.color.grayNormal);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setShowAppInfo(boolean showAppInfo) {
        this.showAppInfo = showAppInfo;
    }

    /**
     * Implemented by the screen that owns the list. The adapter only plays the animation and hands
     * over the comment; it changes neither the comment nor its count.
     */
    public interface ZanListener {
        void onZanClick(CommentEntity comment);
    }

    public void setOnZanListener(ZanListener listener) {
        this.listener = listener;
    }

    /**
     * entities must not be null, since getCount calls size() on it directly.
     */
    public void setComments(List<CommentEntity> entities) {
        this.comments = entities;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the new app is read only when a row or its reply area is tapped.
     */
    public void setApp(AppEntity entity) {
        this.app = entity;
    }

    @Override
    public int getCount() {
        return comments.size();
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
        CommentItemHolder holder;
        if (convertView == null) {
            holder = new CommentItemHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder.avatar = (DynamicImageView) (convertView.findViewById(R.id.div));
            holder.nameText = (TextView) (convertView.findViewById(R.id.tv_name));
            holder.rankText = (TextView) (convertView.findViewById(R.id.tv_rank));
            holder.topText = (TextView) (convertView.findViewById(R.id.tv_isTop));
            holder.timeText = (TextView) (convertView.findViewById(R.id.tv_time));
            holder.contentText = (CheckOverSizeTextView) (convertView.findViewById(R.id.tv_content));
            holder.fromText = (TextView) (convertView.findViewById(R.id.tv_from));
            holder.zanCountText = (TextView) (convertView.findViewById(R.id.tv_zan_count));
            holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.rl_zan);
            holder.zanIcon = (ImageView) (convertView.findViewById(R.id.iv_zan));
            holder.replyCountText = (TextView) (convertView.findViewById(R.id.tv_reply_count));
            holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
            holder.replyIcon = (ImageView) (convertView.findViewById(R.id.iv_reply));
            holder.topIcon = (ImageView) (convertView.findViewById(R.id.iv_TopSpan));
            holder.showAllText = (TextView) (convertView.findViewById(R.id.tv_showAll));
            holder.reportText = (TextView) (convertView.findViewById(R.id.tv_report));
            holder.reportArea = (ColorRelativeLayout) convertView.findViewById(R.id.rl_reportArea);
            holder.topArea = (ColorRelativeLayout) (convertView.findViewById(R.id.crl_isTop));
            holder.starView1 = (FivePointedStarView) (convertView.findViewById(R.id.star1));
            holder.starView2 = (FivePointedStarView) (convertView.findViewById(R.id.star2));
            holder.starView3 = (FivePointedStarView) (convertView.findViewById(R.id.star3));
            holder.starView4 = (FivePointedStarView) (convertView.findViewById(R.id.star4));
            holder.starView5 = (FivePointedStarView) (convertView.findViewById(R.id.star5));

            convertView.setTag(holder);
        } else {
            holder = (CommentItemHolder) convertView.getTag();
        }

        // Final so the listeners set below capture this position's comment; the next bind of this
        // recycled row replaces them.
        final CommentEntity comment = comments.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CommentDetailActivity.class);
                intent.putExtra("extra_comment", comment);
                // The row click passes the held app's id as extra_from, while the reply click
                // further down passes the comment's own app id.
                intent.putExtra("extra_from", app.getAppId());
                intent.putExtra("extra_appentity", app);
                if (showAppInfo) {
                    intent.putExtra("extra_appentity", app);
                }
                activity.startActivity(intent);
            }
        });
        // Registered before loading. An empty icon resets the view so a recycled row drops the
        // previous user's avatar.
        activity.registerImageView(holder.avatar);
        if (StringUtils.isEmpty(comment.getIcon())) {
            holder.avatar.reset();
        } else {
            holder.avatar.loadImage(comment.getIcon());
        }

        // Star n is highlighted when the rating is at least n; e.g. a rating of 3 colors stars 1
        // to 3 and leaves 4 and 5 gray.
        holder.starView1.setColor(comment.getStar() >= 1 ? highlightColor : normalColor);
        holder.starView2.setColor(comment.getStar() >= 2 ? highlightColor : normalColor);
        holder.starView3.setColor(comment.getStar() >= 3 ? highlightColor : normalColor);
        holder.starView4.setColor(comment.getStar() >= 4 ? highlightColor : normalColor);
        holder.starView5.setColor(comment.getStar() == 5 ? highlightColor : normalColor);

        // The top area is hidden on every row; only the top text and icon mark a pinned comment.
        holder.topArea.setVisibility(View.GONE);
        // Other comments show the report entry. Pinned comments hide it as INVISIBLE, so the row
        // keeps its space.
        if (!comment.isTop()) {
            holder.topText.setVisibility(View.GONE);
            holder.topIcon.setVisibility(View.GONE);
            holder.reportArea.setVisibility(View.VISIBLE);
            holder.reportText.setVisibility(View.VISIBLE);

            holder.reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Statuses 25 and 110 each only show a toast; any other status opens the
                    // report dialog.
                    if (comment.getStatus() == 25) {
                        ToastUtil.showToast(activity, "该评论正在审核中");
                    } else if (comment.getStatus() == 110) {
                        ToastUtil.showToast(activity, "已举报!");
                    } else {
                        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Reuses the picture-code dialog layout. Its code image is hidden and its
                        // input becomes a five-line reason field.
                        View contentView = inflater.inflate(R.layout.layout_piccode_dialog, null);
                        final TextView inputView = (TextView) contentView.findViewById(R.id.et_vcode);
                        inputView.setMaxLines(5);
                        inputView.clearFocus();
                        inputView.setHint("请填写举报内容");
                        DynamicImageView codeImageView = (DynamicImageView) contentView.findViewById(R.id.picCode);
                        codeImageView.setVisibility(View.GONE);
                        Button confirmButton = (Button) contentView.findViewById(R.id.btn_check);
                        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
                        TextView titleView = (TextView) contentView.findViewById(R.id.dialog_title);
                        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        titleView.setText("举报理由");
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the comment id, the saved user id and the typed reason,
                                // with a new ReportResponse passed to execute. The dialog is
                                // cancelled right after execute returns.
                                ReportCommentRequest request = new ReportCommentRequest(BaseEntity.class, comment.getCommentId(), AppSettings.getUserId(activity), inputView.getText().toString());
                                ReportResponse response2 = new ReportResponse();
                                RequestManager.execute(activity, request, response2);
                                dialog.cancel();
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

                        // show() comes before setContentView on the window, so the custom layout
                        // replaces the content the AlertDialog builds when shown.
                        dialog.show();
                        Window window = dialog.getWindow();
                        // An AlertDialog that held no editable view when created keeps
                        // FLAG_ALT_FOCUSABLE_IM. Clearing it lets the soft keyboard open for the
                        // reason field.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        window.setContentView(contentView);
                    }
                }
            });
        } else {
            holder.topText.setVisibility(View.VISIBLE);
            holder.reportText.setVisibility(View.INVISIBLE);
            holder.reportArea.setVisibility(View.INVISIBLE);
            holder.topIcon.setVisibility(View.VISIBLE);
            // Styled in code on every bind: white 12sp centered text with 3 pixels of padding on
            // each side.
            holder.topText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.topText.setTextSize(12);
            holder.topText.setGravity(Gravity.CENTER);
            holder.topText.setText("置顶");

            holder.topText.setPadding(3, 0, 3, 0);
        }
        holder.contentText.setText(comment.getContent());

        // Set again on each bind so the callback updates this row's show-all text. That text
        // appears, in the skin color, only when the content exceeds the view's line limit.
        holder.contentText.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineChangedListener() {
            @Override
            public void onOverLineChanged(boolean isCanContinueLine) {
                if (isCanContinueLine) {
                    holder.showAllText.setVisibility(View.VISIBLE);
                    holder.showAllText.setTextColor(highlightColor);
                } else {
                    holder.showAllText.setVisibility(View.GONE);
                }
            }
        });

        holder.zanIcon.setImageResource(R.drawable.ic_zan);
        // For a comment that already has a zan, the zan area and icon are disabled, so the click
        // handler below does not fire.
        holder.zanLayout.setEnabled(!comment.isHasZan());
        holder.zanIcon.setEnabled(!comment.isHasZan());
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing, not even the animation.
                if (listener != null) {
                    zanTipHelper.setText("+1", highlightColor, 16);
                    // The "+1" is shown at the zan icon in the skin color at size 16 before the
                    // listener is called.
                    zanTipHelper.show(holder.zanIcon);

                    listener.onZanClick(comment);
                }
            }
        });
        // Adding "" turns the count into text; an int passed alone would make setText treat it as
        // a string resource id.
        holder.zanCountText.setText(comment.getGood() + "");

        holder.replyIcon.setImageResource(R.drawable.ic_mycomment);
        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CommentDetailActivity.class);
                intent.putExtra("extra_comment", comment);
                intent.putExtra("extra_from", comment.getAppId());
                intent.putExtra("extra_appentity", app);
                activity.startActivity(intent);
            }
        });
        holder.replyCountText.setText(comment.getReplySum() + "");

        // rankText shows the comment's source through the detail_comment_form format string.
        // nameText carries the nickname with the rank in parentheses, e.g. "nick(5)".
        holder.rankText.setText(activity.getString(R.string.detail_comment_form, comment.getComeFrom()));
        holder.nameText.setText(comment.getNickname() + "(" + comment.getRank() + ")");
        holder.timeText.setText(comment.getPostDate());

        return convertView;
    }
}
