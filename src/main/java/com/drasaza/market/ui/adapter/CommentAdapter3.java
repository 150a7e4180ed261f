/*
 * Binds comments into RecyclerView rows for an app's comment list, on top of the load-more base
 * adapter, which supplies items through getItem and calls createItemViewHolder and
 * bindItemViewHolder. Each row shows the avatar, star rating, pinned state, content with a
 * show-all hint when the text overflows, like and reply counts, level and post time. Tapping the
 * row or its reply area opens the comment detail screen. The report link opens an input dialog
 * that sends a report request, and the like area plays a floating "+1" and hands the comment to
 * the registered OnCommentZanListener. The highlight and gray colors are read when a holder is
 * created and reused by every later bind.
 */
package com.drasaza.market.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.drasaza.market.ui.widget.CustomView.RoundRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ZanAnimator;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CheckOverSizeTextView;
import com.drasaza.market.util.ui.widget.DynamicImageView;

public class CommentAdapter3 extends LoadMoreAdapter<CommentEntity, RecyclerView.ViewHolder> {

    /**
     * Used as the context for resources, inflating and starting screens, and as the owner that
     * avatar image views are registered with.
     */
    private BaseActivity activity;
    private OnCommentZanListener zanListener;
    /**
     * Created once in the constructor and shared by all rows, so every like click reuses the same
     * floating view.
     */
    private ZanAnimator floatTipView;
    /**
     * Filled in createCommentViewHolder, not in the constructor, so binding relies on this adapter
     * having created a holder first.
     */
    private int highlightColor;
    private int grayColor;
    /**
     * The constructor replaces this default with its argument; the entity and its app id travel as
     * extras to the detail screen.
     */
    private AppEntity appEntity = new AppEntity();
    private boolean includeAppEntity = false;

    public CommentAdapter3(BaseActivity activity, AppEntity appEntity) {
        super();
        this.activity = activity;
        this.appEntity = appEntity;
        floatTipView = new ZanAnimator(activity);
    }

    /**
     * The like click calls this listener directly, so set it before rows can be tapped.
     */
    public void setZanListener(OnCommentZanListener zanListener) {
        this.zanListener = zanListener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    /**
     * Re-reads the skin color on each holder creation, so rows bound after a new holder is created
     * pick up a changed skin color.
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        highlightColor = AppSettings.getSkinColor(activity);
        grayColor = activity.getResources().getColor(R.color.grayNormal);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    /**
     * Sets every view of the row and replaces every listener on each bind, because holders are
     * recycled between comments. A null item leaves the row as it was. Any exception thrown while
     * binding is caught and printed, which leaves the row partly bound.
     */
    public void bindComment(final CommentViewHolder holder, int position) {
        try {
            final CommentEntity comment = (CommentEntity) getItem(position);
            if (comment != null) {
                // A row tap opens the detail screen with the comment, this adapter's app id as the
                // source, and the app entity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, CommentDetailActivity.class);
                        intent.putExtra("extra_comment", comment);
                        intent.putExtra("extra_from", appEntity.getAppId());
                        intent.putExtra("extra_appentity", appEntity);
                        if (includeAppEntity) {
                            intent.putExtra("extra_appentity", appEntity);
                        }
                        activity.startActivity(intent);
                    }
                });
                activity.registerImageView(holder.avatar);
                // An empty icon resets the recycled avatar instead of loading a new image into it.
                if (StringUtils.isEmpty(comment.getIcon())) {
                    holder.avatar.reset();
                } else {
                    holder.avatar.loadImage(comment.getIcon());
                }
                if (comment.isTop()) {
                    holder.upedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.upedIcon.setVisibility(View.GONE);
                }
                //评分星标显示
                holder.ratingStar1.setColor(comment.getStar() >= 1 ? highlightColor : grayColor);
                // Star n uses the highlight color when the rating is at least n, so a rating of 3
                // lights stars 1 to 3 and grays stars 4 and 5. The fifth star tests equality, so
                // only a rating of exactly 5 lights it.
                holder.ratingStar2.setColor(comment.getStar() >= 2 ? highlightColor : grayColor);
                holder.ratingStar3.setColor(comment.getStar() >= 3 ? highlightColor : grayColor);
                holder.ratingStar4.setColor(comment.getStar() >= 4 ? highlightColor : grayColor);
                holder.ratingStar5.setColor(comment.getStar() == 5 ? highlightColor : grayColor);

                // The top area is hidden on every bind, whether or not the comment is pinned.
                holder.topArea.setVisibility(View.GONE);

                // Unpinned comments get the report link. Pinned ones get the pinned tag and hide
                // the report controls with INVISIBLE, which keeps their space in the layout.
                if (!comment.isTop()) {
                    holder.topTag.setVisibility(View.GONE);
                    holder.topSpanIcon.setVisibility(View.GONE);
                    holder.reportArea.setVisibility(View.VISIBLE);
                    holder.reportView.setVisibility(View.VISIBLE);
                    holder.reportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Statuses 25 and 110 only show a toast (the comment is under review,
                            // or it was already reported); any other status opens the report
                            // dialog.
                            if (comment.getStatus() == 25) {
                                ToastUtil.showToast(activity, "该评论正在审核中");
                            } else if (comment.getStatus() == 110) {
                                ToastUtil.showToast(activity, "已举报!");
                            } else {
                                Context ctx = activity.getApplicationContext();
                                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Reuses the picture-code dialog layout as a report form: its code
                                // input becomes a reason field of up to five lines, and the code
                                // image is hidden.
                                final View dialogView = inflater.inflate(R.layout.layout_piccode_dialog, null);
                                final TextView inputView = (TextView) dialogView.findViewById(R.id.et_vcode);
                                inputView.setMaxLines(5);
                                inputView.clearFocus();
                                inputView.setHint("请填写举报内容");
                                DynamicImageView checkCodeImage = (DynamicImageView) dialogView.findViewById(R.id.picCode);
                                checkCodeImage.setVisibility(View.GONE);
                                Button checkButton = (Button) dialogView.findViewById(R.id.btn_check);
                                Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
                                TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
                                // The dialog is created with no content; the inflated view is set
                                // on its window only after show(), once that window exists.
                                final AlertDialog dialog = new android.app.AlertDialog.Builder(activity).create();
                                titleView.setText("举报理由");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends the comment id, the current user id and the typed
                                        // reason. The dialog is cancelled right after the request
                                        // is handed to RequestManager.
                                        ReportCommentRequest request = new ReportCommentRequest(BaseEntity.class, comment.getCommentId(), AppSettings.getUserId(activity), inputView.getText().toString());
                                        ReportResponse response = new ReportResponse();
                                        com.drasaza.market.util.network.http.RequestManager.execute(activity, request, response);
                                        dialog.cancel();
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                                Window window = dialog.getWindow();

                                // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps
                                // the soft keyboard from showing; clearing it lets the user type
                                // into the reason field.
                                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                window.setContentView(dialogView);
                            }
                        }
                    });
                } else {
                    holder.topTag.setVisibility(View.VISIBLE);
                    holder.reportView.setVisibility(View.INVISIBLE);
                    holder.reportArea.setVisibility(View.INVISIBLE);
                    holder.topSpanIcon.setVisibility(View.VISIBLE);
                    // The pinned tag is styled in code on each bind: white text at 12sp, centered,
                    // with 3 pixels of horizontal padding.
                    holder.topTag.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.topTag.setTextSize(12);
                    holder.topTag.setGravity(Gravity.CENTER);
                    holder.topTag.setText("置顶");
                    holder.topTag.setPadding(3, 0, 3, 0);
                }

                holder.contentView.setText(comment.getContent());
                // The overflow callback shows the show-all hint in the highlight color when the
                // content exceeds its line limit, and hides it otherwise.
                holder.contentView.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineChangedListener() {
                    @Override
                    public void onOverLineChanged(boolean changed) {
                        if (changed) {
                            holder.showAllView.setVisibility(View.VISIBLE);
                            holder.showAllView.setTextColor(highlightColor);
                        } else {
                            holder.showAllView.setVisibility(View.GONE);
                        }
                    }
                });

                holder.fromView.setText(comment.getPhone());

                holder.zanIcon.setImageResource(R.drawable.ic_zan);
                // mutate() gives this row its own drawable state, so tinting it gray or in the
                // highlight color does not change the ic_zan drawable that other rows load.
                Drawable d = activity.getResources().getDrawable(R.drawable.ic_zan).mutate();
                if (!comment.isHasZan()) {
                    d.setColorFilter(Color.parseColor("#919191"), PorterDuff.Mode.SRC_IN);
                } else {
                    d.setColorFilter(highlightColor, PorterDuff.Mode.SRC_IN);
                }
                // A disabled, unselected icon still matches the not-selected entry, so an
                // already-liked comment keeps showing its highlighted icon.
                StateListDrawable bg = new StateListDrawable();
                bg.addState(new int[]{android.R.attr.state_enabled}, d);
                bg.addState(new int[]{-android.R.attr.state_selected}, d);
                holder.zanIcon.setImageDrawable(bg);
                // Already-liked comments disable the like area, so its click listener does not
                // fire and this row cannot like the same comment twice.
                holder.zanLayout.setEnabled(comment.isHasZan() ? false : true);
                holder.zanIcon.setEnabled(comment.isHasZan() ? false : true);
                holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter itself does not change the count or the liked state; they
                        // change only when the row is bound again with updated data.
                        floatTipView.setText("+1", highlightColor, 16);
                        floatTipView.show(holder.zanIcon);
                        zanListener.onZanClick(comment);
                    }
                });

                holder.zanCountView.setText(comment.getGood() + "");

                holder.replyIcon.setImageResource(R.drawable.ic_mycomment);
                // The reply area opens the same detail screen, but passes the comment's own app id
                // as the source instead of the adapter's app id.
                holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CommentDetailActivity.class);
                        intent.putExtra("extra_comment", comment);
                        intent.putExtra("extra_from", comment.getAppId());
                        intent.putExtra("extra_appentity", appEntity);
                        activity.startActivity(intent);
                    }
                });

                holder.replyCountView.setText(comment.getReplySum() + "");

                // The comment's source is formatted into the detail_comment_form string resource.
                holder.rankView.setText(activity.getString(R.string.detail_comment_form, comment.getComeFrom()));
                holder.nickname.setText(comment.getNickname());
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setText(comment.getRank());
                holder.timeView.setText(comment.getPostDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each view of the item_comment layout once, when the holder is created, so binding
     * only sets values.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView upedIcon;
        public DynamicImageView avatar;
        public TextView nickname;
        public TextView rankView;
        public TextView timeView;
        public CheckOverSizeTextView contentView;
        public TextView fromView;
        public TextView zanCountView;
        public ImageView zanIcon;
        public RelativeLayout zanLayout;
        public TextView replyCountView;
        public RelativeLayout replyLayout;
        public ImageView replyIcon;
        public TextView showAllView;
        public TextView reportView;
        public TextView topTag;
        public ColorRelativeLayout reportArea;

        public FivePointedStarView ratingStar1;
        public FivePointedStarView ratingStar2;
        public FivePointedStarView ratingStar3;
        public FivePointedStarView ratingStar4;
        public FivePointedStarView ratingStar5;
        public RoundRelativeLayout levelLayout;
        public TextView levelView;

        public ImageView topSpanIcon;
        public ColorRelativeLayout topArea;

        public CommentViewHolder(View view) {
            super(view);
            this.avatar = (DynamicImageView) view.findViewById(R.id.div);
            this.nickname = (TextView) view.findViewById(R.id.tv_name);
            this.rankView = (TextView) view.findViewById(R.id.tv_rank);
            this.topTag = (TextView) view.findViewById(R.id.tv_isTop);
            this.timeView = (TextView) view.findViewById(R.id.tv_time);
            this.upedIcon = (ImageView) view.findViewById(R.id.uped);
            this.contentView = (CheckOverSizeTextView) view.findViewById(R.id.tv_content);
            this.fromView = (TextView) view.findViewById(R.id.tv_from);
            this.zanCountView = (TextView) view.findViewById(R.id.tv_zan_count);
            this.zanLayout = (RelativeLayout) view.findViewById(R.id.rl_zan);
            this.zanIcon = (ImageView) view.findViewById(R.id.iv_zan);
            this.replyCountView = (TextView) view.findViewById(R.id.tv_reply_count);
            this.replyLayout = (RelativeLayout) view.findViewById(R.id.rl_reply);
            this.replyIcon = (ImageView) view.findViewById(R.id.iv_reply);
            this.topSpanIcon =  (ImageView)view.findViewById(R.id.iv_TopSpan) ;
            this.showAllView = (TextView) view.findViewById(R.id.tv_showAll);
            this.reportView = (TextView) view.findViewById(R.id.tv_report);
            this.reportArea = (ColorRelativeLayout) view.findViewById(R.id.rl_reportArea);
            this.topArea = (ColorRelativeLayout) view.findViewById(R.id.crl_isTop);


            this.ratingStar1 = (FivePointedStarView) view.findViewById(R.id.star1);
            this.ratingStar2 = (FivePointedStarView) view.findViewById(R.id.star2);
            this.ratingStar3 = (FivePointedStarView) view.findViewById(R.id.star3);
            this.ratingStar4 = (FivePointedStarView) view.findViewById(R.id.star4);
            this.ratingStar5 = (FivePointedStarView) view.findViewById(R.id.star5);
            this.levelLayout = (RoundRelativeLayout) view.findViewById(R.id.rl_level);
            this.levelView = (TextView) view.findViewById(R.id.tv_level);
        }
    }

    /**
     * Called from the like click with the tapped comment; the adapter sends no like request
     * itself.
     */
    public interface OnCommentZanListener {
        void onZanClick(CommentEntity comment);
    }

}
