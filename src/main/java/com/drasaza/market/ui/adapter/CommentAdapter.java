/*
 * Binds the signed-in user's own comments into list rows, each showing the reviewed app's icon and
 * name, a 1–5 star rating, the comment text, like and reply counts, and a status button. The
 * status button and its label come from the comment's pin flag and numeric status. From the button
 * the user can ask for the comment to be pinned, which sends an ApplyTopRequest. Tapping the app
 * icon or header area requests the app's detail page. Tapping the text, "show all", like or reply
 * areas opens CommentDetailActivity with the comment and a small AppEntity. The edit area opens a
 * dialog that loads the current text and rating and sends an EditCommentRequest when submitted.
 */
package com.drasaza.market.ui.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.http.request.AppViewRequest;
import com.drasaza.market.http.request.ApplyTopRequest;
import com.drasaza.market.http.request.EditCommentRequest;
import com.drasaza.market.http.response.AppDetailResponse;
import com.drasaza.market.http.response.CommentApplyTopResponse;
import com.drasaza.market.http.response.EditCommentResponse;
import com.drasaza.market.ui.activity.CommentDetailActivity;
import com.drasaza.market.ui.widget.CustomView.FivePointedStarView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CheckOverSizeTextView;
import com.drasaza.market.util.ui.widget.DynamicImageView;

/**
 * 
 * 功能： 列表展示适配器
 * 
 */

public class CommentAdapter extends LoadMoreAdapter {

    /**
     * Skin color read once in the constructor. Star colors in every row use this value, while the
     * edit dialog reads the skin color again each time it opens.
     */
    private int selectedColor;
    /**
     * Color for unfilled stars, from the gray2 resource. Both the rows and the edit dialog use it.
     */
    private int defaultColor;
    /**
     * Shared by all rows and replaced each time an edit dialog is built. The submit and cancel
     * buttons close whatever dialog this field holds when they are clicked, so it always points at
     * the most recently built dialog.
     */
    private Dialog editDialog;
    /**
     * Obtained in the constructor; the edit dialog builds its own local inflater from the
     * application context instead of using this one.
     */
    private LayoutInflater inflater;
    /**
     * Host activity, used as the context for requests, dialogs, toasts and intents, and to launch
     * CommentDetailActivity.
     */
    private BaseActivity activity;


    /**
     * The activity must already have resources and a skin setting, since both colors are resolved
     * here.
     */
    public CommentAdapter(BaseActivity activity) {
        this.activity = activity;
        selectedColor = AppSettings.getSkinColor(activity);
        defaultColor = activity.getResources().getColor(R.color.gray2);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Hook from LoadMoreAdapter for normal item rows; every item row gets the same comment layout,
     * whatever the view type.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
                                                        int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    /**
     * The cast relies on createItemViewHolder having made this holder. A holder of any other type
     * would throw ClassCastException here.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((CommentViewHolder) holder, position);
    }

    /**
     * Looks up every child view of one item_mycomment row once, so bindView can reuse the
     * references each time the row is recycled.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public DynamicImageView   userIcon;
        public TextView           nameView;
        public TextView           infoView;
        public Button             statusButton;  // 置顶
        public CheckOverSizeTextView      contentView;  // 内容
        public TextView           showAllView;
        public FivePointedStarView star1;
        public FivePointedStarView star2;
        public FivePointedStarView star3;
        public FivePointedStarView star4;
        public FivePointedStarView star5;
        public RelativeLayout     zanLayout;
        public RelativeLayout     replyLayout;
        public ImageView          zanIcon;
        public TextView           zanCountView;
        public ImageView          replyIcon;
        public TextView           replyCountView;
		/**
		 * Header area; tapping it requests the app detail page, the same as tapping the icon.
		 */
		public RelativeLayout	  firstLayout;
		/**
		 * Tapping this area opens the edit dialog for the comment.
		 */
		public RelativeLayout	  editLayout;
		/**
		 * Shown only for status 99, where it carries the review explanation.
		 */
		public TextView			  unPassView;
		/**
		 * Tinted with the skin color on each bind.
		 */
		public TextView           editContentView;
		

        /**
         * Every id must exist in item_mycomment; a missing one leaves its field null, and bindView
         * would then fail on it.
         */
        public CommentViewHolder(View view) {
            super(view);
            userIcon = (DynamicImageView) view.findViewById(R.id.User_Icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            infoView = (TextView) view.findViewById(R.id.tv_info);
            statusButton = (Button) view.findViewById(R.id.btn_commentStatus);
            contentView = (CheckOverSizeTextView) view.findViewById(R.id.comment_content);
            showAllView = (TextView) view.findViewById(R.id.tv_showAll);
            replyLayout = (RelativeLayout) view.findViewById(R.id.rl_Reply);
            zanLayout = (RelativeLayout) view.findViewById(R.id.rl_zan);
            zanIcon = (ImageView) view.findViewById(R.id.iv_zan);
            zanCountView = (TextView) view.findViewById(R.id.tv_zan_count);
            replyIcon = (ImageView) view.findViewById(R.id.iv_Reply);
            replyCountView = (TextView) view.findViewById(R.id.tv_Reply_count);
          	firstLayout = (RelativeLayout) view.findViewById(R.id.rl_first);
            editLayout = (RelativeLayout) view.findViewById(R.id.rl_edit);
            unPassView = (TextView) view.findViewById(R.id.tv_unPassContent);
            editContentView = (TextView) view.findViewById(R.id.tv_edit_content);
            // The five stars go in display order, and bindView fills the first N of them for a
            // rating of N.
            star1 = (FivePointedStarView) view.findViewById(R.id.star1);
            star2 = (FivePointedStarView) view.findViewById(R.id.star2);
            star3 = (FivePointedStarView) view.findViewById(R.id.star3);
            star4 = (FivePointedStarView) view.findViewById(R.id.star4);
            star5 = (FivePointedStarView) view.findViewById(R.id.star5);
        }
    }

    /**
     * Inflates with the parent so the layout params resolve, but attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_mycomment, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        return holder;
    }

    /**
     * Only delegates; the row count, including any load-more footer, is decided by
     * LoadMoreAdapter.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Fills one row from the comment at this position and wires its listeners. position and
     * comment are captured by the listeners, so the requests and intents they build use the values
     * from the last bind.
     */
    public void bindView(final CommentViewHolder holder, final int position) {
        // getItem may return null; then no binding happens and the row keeps whatever its views
        // already showed.
        final CommentEntity comment = (CommentEntity) getItem(position);
        if (comment != null) {

            // Marks every bound comment as the user's own. The same object is later passed in
            // intent extras, so it carries this flag.
            comment.setmIsMyComment(true);
            // Registers the icon view with the host activity before an image is loaded into it.
            activity.registerImageView(holder.userIcon);

            // Status 25 disables the button and shows the pending pin-request label. The pin
            // checks further down do not match this status for unpinned comments, so the label
            // stays.
            if (comment.getStatus() == 25) {
                holder.statusButton.setEnabled(false);
                holder.statusButton.setText("申请置顶中");
            }

            // Status 99 disables the button and shows the failed-review label. The explanation
            // line is always made visible, but its text is set only when an explanation exists;
            // for example, explanation "X" gives "审核结果:X".
            if (comment.getStatus() == 99) {
                holder.statusButton.setEnabled(false);
                holder.statusButton.setText("审核不通过");
                holder.unPassView.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(comment.getmExplain())) {
                    holder.unPassView.setVisibility(View.VISIBLE);
                    holder.unPassView.setText("审核结果:" + comment.getmExplain());
                }
            } else {
                // For any status other than 99, the explanation line is hidden, so a recycled row
                // does not keep an older comment's review text.
                holder.unPassView.setVisibility(View.GONE);
            }

            // The field holds the app's icon URL, not the user's. An empty value resets the view
            // so a recycled row does not show the previous app's icon.
            if (StringUtils.isEmpty(comment.getmAppIcon())) {
                holder.userIcon.reset();
            } else {
                holder.userIcon.loadImage(comment.getmAppIcon());
            }

            holder.editContentView
                    .setTextColor(AppSettings.getSkinColor(activity));
            // Sends an app detail request keyed by the comment's app id, with the installed
            // version code from DownloadFormatter. The result is handled by AppDetailResponse.
            holder.userIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppViewRequest appRequest = new AppViewRequest(
                            AppEntity.class, comment.getmAppId(),
                            DownloadFormatter.getVersionCode(activity));
                    AppDetailResponse appResponse = new AppDetailResponse(
                            comment.getmAppId());
                    RequestManager.execute(activity, appRequest,
                            appResponse);
                }
            });

            // Same request as the icon click, so the whole header area opens the app detail.
            holder.firstLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppViewRequest appRequest = new AppViewRequest(
                            AppEntity.class, comment.getmAppId(),
                            DownloadFormatter.getVersionCode(activity));
                    AppDetailResponse appResponse = new AppDetailResponse(
                            comment.getmAppId());
                    RequestManager.execute(activity, appRequest,
                            appResponse);
                }
            });

            // The row title is the app's name, since every comment here belongs to the current
            // user.
            holder.nameView.setText(comment.getmAppName());
            // The pin flag takes priority: a pinned comment always ends up disabled with the
            // pinned label. For an unpinned comment, only status 0 and status 110 change the
            // button here. Any other status keeps the label set above; status 25, for example,
            // stays on its pending label.
            if (!comment.isTop()) {
                //未置顶
                if (comment.getStatus() == 0) {
                    // Status 0 is the only case where the button is enabled and can start a pin
                    // request.
                    holder.statusButton.setText("申请置顶");
                    holder.statusButton.setEnabled(true);
                    // Tapping shows the pin rules and cost in a confirm dialog. Nothing is sent
                    // until the user picks the confirm button.
                    holder.statusButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtil.showDialog(activity, "申请说明",
                                    "什么样的评论会被置顶？\n" +
                                            "1.详细的游戏评测\n" +
                                            "2.完整的游戏攻略\n" +
                                            "置顶奖励:5-10个金币和经验值\n" +

                                            "*包含以下内容无法通过审核\n" +
                                            "1.多条评论请整合到一条\n" +
                                            "2.包含群号，QQ号或微信号\n" +
                                            "3.包含其他应用商店或网站\n" +
                                            "4.内容与游戏无关\n" +
                                            "5.辱骂或含违法内容\n" +
                                            "\n申请置顶需要1金币，确定申请吗？",
                                    "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The request is sent with the comment id and the
                                            // current user id from AppSettings. The response
                                            // object is given the row position and comment id
                                            // before the call runs.
                                            ApplyTopRequest applyTopRequest = new ApplyTopRequest(
                                                    BaseEntity.class, comment.getCommentId(), AppSettings.getUserId(activity));
                                            CommentApplyTopResponse applyTopResponse = new CommentApplyTopResponse();
                                            applyTopResponse.setPositionId(position);
                                            applyTopResponse.setCommentId(comment.getCommentId());
                                            RequestManager.execute(activity, applyTopRequest, applyTopResponse);
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        // Cancel only closes the dialog; no request is made.
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                        }
                    });
                }else if(comment.getStatus() == 110) {
                    //举报中
                    holder.statusButton.setText("举报中");
                    // Status 110 labels the button as under report and only shows a toast on tap.
                    // No request is sent from this state.
                    holder.statusButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtil.showToast(activity, "该条评论正在被举报中，无法申请置顶，请等候处理");
                        }
                    });
                }
            } else {
                // A pinned comment cannot ask to be pinned again, so the button is disabled.
                holder.statusButton.setText("已置顶");
                holder.statusButton.setEnabled(false);
            }
            // A rating fills stars 1 up to its value; for example, a rating of 3 colors
            // star1–star3 with the skin color and star4–star5 gray.
            holder.star1.setColor(comment.getStar() >= 1 ? selectedColor
                    : defaultColor);
            holder.star2.setColor(comment.getStar() >= 2 ? selectedColor
                    : defaultColor);
            holder.star3.setColor(comment.getStar() >= 3 ? selectedColor
                    : defaultColor);
            holder.star4.setColor(comment.getStar() >= 4 ? selectedColor
                    : defaultColor);
            // The fifth star uses equality rather than >= 5.
            holder.star5.setColor(comment.getStar() == 5 ? selectedColor
                    : defaultColor);

            // Shows the version label, the comment's source value, two spaces, then the post date.
            holder.infoView.setText("版本:" + comment.getComeFrom() + "  "
                    + comment.getPostDate());
            holder.contentView.setText(comment.getContent());
            // Opens the detail screen with three extras: the comment, getAppId() as "extra_from",
            // and an AppEntity built from the mAppId and icon fields. It uses request code 123 so
            // the host activity gets a result back.
            holder.contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            CommentDetailActivity.class);
                    intent.putExtra("extra_comment",
                            comment);
                    intent.putExtra("extra_from",
                            comment.getAppId());
                    // Only the id and icon are filled; the detail screen gets no other app fields
                    // through this entity.
                    AppEntity entity = new AppEntity();
                    entity.setAppId(comment.getmAppId());
                    entity.setIcon(comment.getmAppIcon());
                    intent.putExtra("extra_appentity",
                            entity);
                    activity.startActivityForResult(intent, 123);
                }
            });
            // CheckOverSizeTextView reports whether the text runs past its line limit. Only then
            // does "show all" appear, tinted and clickable. Otherwise the view is made INVISIBLE,
            // which hides it but keeps its space in the layout.
            holder.contentView.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineChangedListener() {
                @Override
                public void onOverLineChanged(boolean isOverLine) {
                    if (isOverLine) {
                        holder.showAllView.setVisibility(View.VISIBLE);
                        holder.showAllView.setTextColor(AppSettings
                                .getSkinColor(activity));
                        holder.showAllView
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(activity,
                                                CommentDetailActivity.class);
                                        intent.putExtra(
                                                "extra_comment",
                                                comment);
                                        intent.putExtra(
                                                "extra_from",
                                                comment.getAppId());
                                        AppEntity entity = new AppEntity();
                                        entity.setAppId(comment.getmAppId());
                                        entity.setIcon(comment.getmAppIcon());
                                        intent.putExtra(
                                                "extra_appentity",
                                                entity);
                                        // Unlike the other detail entries, this one uses
                                        // startActivity, so no result comes back to the host.
                                        activity.startActivity(intent);
                                    }
                                });
                    } else {
                        holder.showAllView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Counts are turned into strings first, because TextView.setText(int) would treat the
            // number as a string resource id.
            holder.zanCountView.setText(comment.getGood() + "");
            holder.replyCountView.setText(comment.getReplySum() + "");
            // Each tap inflates a fresh edit layout and dialog, so no state is carried over from
            // an earlier edit.
            holder.editLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // This local inflater shadows the field. It inflates with a null root because
                    // the dialog window receives the view through setContentView.
                    LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final BaseActivity baseActivity = CommentAdapter.this.activity;
                    final View view = inflater.inflate(R.layout.layout_reply, null);
                    final EditText editText = (EditText) view.findViewById(R.id.et_reply);

                    // ratingValue holds the current rating as text. The star taps write "1"–"5"
                    // into it, and the submit handler parses it back to an int.
                    final TextView ratingValue = (TextView) view.findViewById(R.id.ratingValue);
                    final FivePointedStarView star1 = (FivePointedStarView) view.findViewById(R.id.star1);
                    final FivePointedStarView star2 = (FivePointedStarView) view.findViewById(R.id.star2);
                    final FivePointedStarView star3 = (FivePointedStarView) view.findViewById(R.id.star3);
                    final FivePointedStarView star4 = (FivePointedStarView) view.findViewById(R.id.star4);
                    final FivePointedStarView star5 = (FivePointedStarView) view.findViewById(R.id.star5);
                    // Fresh skin color that shadows the field, so the dialog stars match the
                    // current skin even if it changed after the adapter was built.
                    final int selectedColor = AppSettings.getSkinColor(activity);
                    // The dialog stars start from the saved rating, using the same fill rule as
                    // the row.
                    star1.setColor(comment.getStar() >= 1 ? selectedColor
                            : defaultColor);
                    star2.setColor(comment.getStar() >= 2 ? selectedColor
                            : defaultColor);
                    star3.setColor(comment.getStar() >= 3 ? selectedColor
                            : defaultColor);
                    star4.setColor(comment.getStar() >= 4 ? selectedColor
                            : defaultColor);
                    star5.setColor(comment.getStar() == 5 ? selectedColor
                            : defaultColor);
                    // The saved rating is written as digits, for example "4", so Integer.parseInt
                    // on submit always gets a number.
                    ratingValue.setText(comment.getStar() + "");

                    // Pre-fills the editor with the current comment text.
                    editText.setText(comment.getContent());

                    // Each star N sets the rating text to N and colors star1 through starN; for
                    // example, tapping star2 gives "2" with two filled stars.
                    star1.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            ratingValue.setText("1");
                            star1.setColor(selectedColor);
                            star2.setColor(defaultColor);
                            star3.setColor(defaultColor);
                            star4.setColor(defaultColor);
                            star5.setColor(defaultColor);
                        }
                    });
                    star2.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            ratingValue.setText("2");
                            star1.setColor(selectedColor);
                            star2.setColor(selectedColor);
                            star3.setColor(defaultColor);
                            star4.setColor(defaultColor);
                            star5.setColor(defaultColor);
                        }
                    });
                    star3.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            ratingValue.setText("3");
                            star1.setColor(selectedColor);
                            star2.setColor(selectedColor);
                            star3.setColor(selectedColor);
                            star4.setColor(defaultColor);
                            star5.setColor(defaultColor);
                        }
                    });
                    star4.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            ratingValue.setText("4");
                            star1.setColor(selectedColor);
                            star2.setColor(selectedColor);
                            star3.setColor(selectedColor);
                            star4.setColor(selectedColor);
                            star5.setColor(defaultColor);
                        }
                    });
                    // Tapping star5 fills all five stars.
                    star5.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            ratingValue.setText("5");
                            star1.setColor(selectedColor);
                            star2.setColor(selectedColor);
                            star3.setColor(selectedColor);
                            star4.setColor(selectedColor);
                            star5.setColor(selectedColor);
                        }
                    });

                    // Editing a pinned comment first shows a warning that editing removes the pin.
                    // The first button does nothing, and only the second one builds and shows the
                    // edit dialog.
                    if (comment.isTop()) {
                        ToastUtil.showDialog(activity, "修改提醒",
                                "      编辑评论后会取消当前置顶状态\n" +
                                "      您可以编辑后重新申请置顶\n" +
                                "      确定继续吗?",
                                "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Finds the same EditText in the inflated view as the
                                        // outer editText, so both hold the same text.
                                        final EditText editText = (EditText) view.findViewById(R.id.et_reply);

                                        Button checkButton = (Button) view.findViewById(R.id.btn_check);
                                        checkButton.setOnClickListener(new OnClickListener() {
                                            public void onClick(View arg0) {
                                                Editable content = editText.getText();
                                                // Empty or missing text only shows a toast; the
                                                // dialog stays open.
                                                if (content != null && !StringUtils.isEmpty(content.toString())) {
                                                    // The rating text is "0" only when the saved rating
                                                    // was 0 and no star was tapped. In that case a toast
                                                    // asks for a rating and nothing is sent.
                                                    if (ratingValue.getText().toString().equals("0")) {
                                                        ToastUtil.showToast(activity, "请为应用评星");
                                                    } else {
                                                        int value = Integer.parseInt(ratingValue.getText().toString());
                                                        // The new text and star value go to the server with
                                                        // the comment id and current user id.
                                                        EditCommentRequest request = new EditCommentRequest(BaseEntity.class,
                                                                comment.getCommentId(), AppSettings.getUserId(activity),
                                                                editText.getText().toString(), value);
                                                        // The response object gets the comment id, row
                                                        // position, new text and star value before the
                                                        // request runs.
                                                        EditCommentResponse response = new EditCommentResponse();
                                                        response.setCommentId(comment.getCommentId());
                                                        response.setPositionId(position);
                                                        response.setContent(content.toString());
                                                        response.setStar(value);
                                                        RequestManager.execute(activity, request, response);
                                                        // The dialog is closed right after the request is
                                                        // handed to RequestManager, without waiting for its
                                                        // result.
                                                        if (editDialog != null) {
                                                            editDialog.cancel();
                                                        }
                                                    }
                                                } else {
                                                    ToastUtil.showToast(activity, "请输入评论内容");
                                                }
                                            }
                                        });
                                        Button cancleButton = (Button) view.findViewById(R.id.btn_cancel);

                                        // The dialog is shown before its content is replaced, so
                                        // the window exists when setContentView runs.
                                        editDialog = new AlertDialog.Builder(activity)
                                                .create();
                                        editDialog.show();
                                        Window window = editDialog.getWindow();
                                        window.setContentView(view);
                                        // AlertDialog windows can carry this flag when created
                                        // without an editable view. Clearing it lets the soft
                                        // keyboard open for the EditText.
                                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                        // The title view exists in the window only after
                                        // setContentView, so this lookup must come after it.
                                        TextView diaLogTitle = (TextView) window
                                                .findViewById(R.id.dialog_title);
                                        diaLogTitle.setText("编辑评论" + " " + comment.getmAppName());
                                        // Cancel closes whichever dialog editDialog holds.
                                        cancleButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (editDialog != null) {
                                                    editDialog.cancel();
                                                }
                                            }
                                        });
                                    }
                                });
                    } else {
                        // An unpinned comment skips the warning and builds the edit dialog at
                        // once.
                        editText.setText(comment.getContent());
                        Button checkButton = (Button) view.findViewById(R.id.btn_check);
                        checkButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View arg0) {
                                Editable content = editText.getText();
                                if (content != null && !StringUtils.isEmpty(content.toString())) {
                                    // The rating text here always comes from the saved rating or a
                                    // star tap, so it parses to a whole number.
                                    int value = Integer.parseInt(ratingValue.getText().toString());
                                    EditCommentRequest request = new EditCommentRequest(BaseEntity.class,
                                            comment.getCommentId(), AppSettings.getUserId(activity),
                                            editText.getText().toString(), value);
                                    EditCommentResponse response = new EditCommentResponse();
                                    response.setCommentId(comment.getCommentId());
                                    response.setPositionId(position);
                                    response.setContent(content.toString());
                                    response.setStar(value);
                                    // The request runs first, then the dialog held in editDialog
                                    // is closed.
                                    RequestManager.execute(activity, request, response);
                                    if (editDialog != null) {
                                        editDialog.cancel();
                                    }
                                } else {
                                    ToastUtil.showToast(activity, "请输入评论内容");
                                }
                            }
                        });
                        Button cancleButton = (Button) view.findViewById(R.id.btn_cancel);

                        // Same order as the pinned path: create, show, set the content, clear the
                        // keyboard flag, then look up the title.
                        editDialog = new AlertDialog.Builder(activity)
                                .create();
                        editDialog.show();
                        Window window = editDialog.getWindow();
                        window.setContentView(view);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        TextView diaLogTitle = (TextView) window
                                .findViewById(R.id.dialog_title);
                        diaLogTitle.setText("编辑评论" + " " + comment.getmAppName());
                        cancleButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (editDialog != null) {
                                    editDialog.cancel();
                                }
                            }
                        });
                    }
                }


            });

            // The like area does not send a like; it opens the detail screen with the same extras
            // and request code 123 as the text click.
            holder.zanLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentDetailActivity.class);
                    intent.putExtra("extra_comment",
                            comment);
                    intent.putExtra("extra_from",
                            comment.getAppId());
                    AppEntity entity = new AppEntity();
                    entity.setAppId(comment.getmAppId());
                    entity.setIcon(comment.getmAppIcon());
                    intent.putExtra("extra_appentity",
                            entity);
                    activity.startActivityForResult(intent, 123);
                }
            });

            // The reply area also opens the detail screen with request code 123, where replies are
            // handled.
            holder.replyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentDetailActivity.class);
                    intent.putExtra("extra_comment",
                            comment);
                    intent.putExtra("extra_from",
                            comment.getAppId());
                    AppEntity entity = new AppEntity();
                    entity.setAppId(comment.getmAppId());
                    entity.setIcon(comment.getmAppIcon());
                    intent.putExtra("extra_appentity",
                            entity);
                    activity.startActivityForResult(intent, 123);
                }
            });
        }
    }
}
