/*
 * Shows one comment with its app summary, rating stars and like control, and pages through its
 * replies in a list below the header. onCreate reads the comment, source type and app from the
 * intent, builds the header through initViews and bindCommentHeader, and the list's first onScroll
 * callback then loads page 1. Scrolling near the end requests the next page, and pull-to-refresh
 * requests page 1 again. Reply pages, posted replies and likes all come back through
 * onHttpResponse, which branches on the response type and updates the shared replys, appEntity and
 * comment state. Both back paths return the id of a comment liked here as the activity result.
 */
package com.drasaza.market.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.data.entity.ReplysEntity;
import com.drasaza.market.http.request.LikeRequest;
import com.drasaza.market.http.request.AddReplyRequest;
import com.drasaza.market.http.request.CommentReplyRequest;
import com.drasaza.market.http.response.LoveResponse;
import com.drasaza.market.http.response.ReplyResponse;
import com.drasaza.market.http.response.ReplysResponse;
import com.drasaza.market.ui.adapter.ReplyAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.CustomView.FivePointedStarView;
import com.drasaza.market.ui.widget.CustomView.RoundButton;
import com.drasaza.market.ui.widget.CustomView.ZanAnimator;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CommentDetailActivity extends BaseActivity {
    private DynamicImageView userIcon;
    private TextView nameView;
    private TextView timeView;
    private TextView infoView;
    private TextView contentView;
    private FivePointedStarView starView1;
    private FivePointedStarView starView2;
    private FivePointedStarView starView3;
    private FivePointedStarView starView4;
    private FivePointedStarView starView5;
    private TextView replyCountView;
    private TextView zanCountView;
    //回复列表相关
    private ListView replyList;
    private ReplyAdapter replyAdapter;
    /**
     * Reply paging state. It is replaced whole when page 1 arrives and appended to for later
     * pages, and its page index and hasGetAll flag drive the scroll-triggered paging.
     */
    private ReplysEntity replys = new ReplysEntity();
    //回复输入相关
    private TextView replyInput;
    private RoundButton replyButton;
    private boolean needRefresh = false;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private View footerView;
    /**
     * True until the first onScroll callback, which loads page 1 instead of checking the paging
     * threshold.
     */
    private boolean firstLoad = true;
    /**
     * User id of the reply being answered, set by tapping a reply in the list; empty means the
     * reply goes to the comment itself. It is sent with every AddReplyRequest and reset to empty
     * after a successful post.
     */
    private String replyToUserId = "";
    /**
     * Source type read from the intent and passed unchanged to every CommentReplyRequest.
     */
    private long fromType = 0;
    private RelativeLayout appInfoLayout;
    private AppEntity appEntity;
    private DynamicImageView appIcon;
    private TextView appTitle;
    private TextView appContent;
    private ImageView zanIcon;
    private RelativeLayout zanLayout;
    /**
     * Blocks a second like request while one is pending. The click handler clears it and every
     * LoveResponse sets it back, whether or not the like succeeded.
     */
    private boolean canZan = true;
    private int grayColor;
    private int themeColor;
    private CommentEntity comment;
    private ZanAnimator zanAnimator;
    private Random random = new Random();
    /**
     * Picked once in onCreate, so every style label without a fixed color shares this one color
     * for the lifetime of the activity.
     */
    private String defaultStyleColor;//随机玩法颜色

    /**
     * Stays 0L unless a like succeeds on this screen, so the caller receives 0 in that case.
     */
    private long commentId = 0L;//点赞成功的评论id，作为结果返回

    /**
     * Loaded from R.array.llstyleColor. Indices 0 to 7 are read by the style-label mapping and by
     * the random default, so the array needs at least eight entries.
     */
    private String[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        setupColorArea();
        // Must be loaded before defaultStyleColor is picked below and before onHttpResponse builds
        // the style tags.
        colors = getResources().getStringArray(R.array.llstyleColor);
        // themeColor and grayColor must be set before initViews, which tints the stars
        // and the like icon with them.
        themeColor = AppSettings.getSkinColor(activity);
        grayColor = activity.getResources().getColor(R.color.grayNormal);
        // The comment from the intent is needed before initViews, which reads its like
        // count and flags.
        comment = (CommentEntity) getIntent().getSerializableExtra("extra_comment");
        fromType = getIntent().getLongExtra("extra_from", 0);
        appEntity = (AppEntity) getIntent().getSerializableExtra("extra_appentity");
        needRefresh = getIntent().getBooleanExtra("extra_needrefresh", false);
        // Binds every view, so it must run before bindCommentHeader and before the list
        // listeners and adapter below are set.
        initViews();
        bindCommentHeader();

        replys.setTotalSize(1);
        replyAdapter = new ReplyAdapter(activity);
        // The first onScroll callback after this listener is attached does the first data load:
        // firstLoad turns it into loadReplys(1, false).
        replyList.setOnScrollListener(scrollListener);
        replyList.setAdapter(replyAdapter);
        replyList.setOnItemClickListener(itemClickListener);
        // random.nextInt(8) returns 0 to 7, so one of the first eight style colors becomes the
        // fallback for unmapped labels.
        defaultStyleColor = colors[random.nextInt(8)];

    }

    /**
     * Inflates the header from item_commentdetail_top, binds the header and reply-input views,
     * wires the like, back and refresh listeners, and attaches the header to the list as its last
     * step.
     */
    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it is attached later as the list header rather than
        // placed in the activity layout.
        View topView = mInflater.inflate(R.layout.item_commentdetail_top, null);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptrlv_reply);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));//设置背景色

        replyList = (ListView) findViewById(R.id.reply_list);
        userIcon = (DynamicImageView) topView.findViewById(R.id.User_Icon);
        userIcon.setAgentValue(5.0f);
        userIcon.setmBorderWidth(0);
        userIcon.setNeedCircle(true);
        appInfoLayout = (RelativeLayout) topView.findViewById(R.id.rl_appInfo);
        appInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", appEntity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        zanAnimator = new ZanAnimator(activity);
        starView1 = (FivePointedStarView) topView.findViewById(R.id.star1);
        starView2 = (FivePointedStarView) topView.findViewById(R.id.star2);
        starView3 = (FivePointedStarView) topView.findViewById(R.id.star3);
        starView4 = (FivePointedStarView) topView.findViewById(R.id.star4);
        starView5 = (FivePointedStarView) topView.findViewById(R.id.star5);
        // All stars start gray; updateStars colors them once a reply page carries the comment's
        // rating.
        starView1.setColor(grayColor);
        starView2.setColor(grayColor);
        starView3.setColor(grayColor);
        starView4.setColor(grayColor);
        starView5.setColor(grayColor);
        appIcon = (DynamicImageView) topView.findViewById(R.id.im_appIcon);
        appIcon.setAgentValue(5.0f);
        appIcon.setmBorderWidth(0);
        appIcon.setNeedCircle(true);
        appTitle = (TextView) topView.findViewById(R.id.tv_appTitle);
        appContent = (TextView) topView.findViewById(R.id.tv_appContent);
        nameView = (TextView) topView.findViewById(R.id.tv_name);
        timeView = (TextView) topView.findViewById(R.id.tv_commenttime);
        infoView = (TextView) topView.findViewById(R.id.tv_info);
        contentView = (TextView) topView.findViewById(R.id.comment_content);
        replyCountView = (TextView) topView.findViewById(R.id.tv_Reply_count);
        zanCountView = (TextView) topView.findViewById(R.id.tv_zan_count);
        // Shows the like count from the intent's comment until a reply page or a successful like
        // replaces it.
        zanCountView.setText(comment.getGood() + "");
        zanIcon = (ImageView) topView.findViewById(R.id.iv_zan);
        zanLayout = (RelativeLayout) topView.findViewById(R.id.rl_zan);
        // mutate gives this icon its own drawable state, so the color filter does not tint other
        // uses of ic_zan.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_zan).mutate();
        // Own comments cannot be liked, so the icon is a fixed gray and both views are disabled.
        // For other comments the icon is themed and disabled if already liked, or gray and enabled
        // if not.
        if (comment.ismIsMyComment()) {
            drawable.setColorFilter(Color.parseColor("#919191"), PorterDuff.Mode.SRC_IN);
            zanLayout.setEnabled(false);
            zanIcon.setEnabled(false);
        } else {
            if (!comment.isHasZan()) {
                drawable.setColorFilter(Color.parseColor("#919191"), PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            }
            zanLayout.setEnabled(comment.isHasZan() ? false : true);
            zanIcon.setEnabled(comment.isHasZan() ? false : true);
        }
        zanIcon.setImageDrawable(drawable);
        zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The +1 animation plays at once, but the count changes only when the LoveResponse
                // reports code 0.
                if (canZan) {
                    zanAnimator.setText("+1", themeColor, 16);
                    zanAnimator.show(zanIcon);
                    canZan = false;
                    LikeRequest likeRequest = new LikeRequest(BaseEntity.class, comment.getCommentId(), versionCode);
                    // The response carries the comment id so onHttpResponse can hand it to
                    // markZanned.
                    LoveResponse loveResponse = new LoveResponse(comment.getCommentId());
                    RequestManager.execute(activity, likeRequest, loveResponse);
                }
            }
        });
        replyButton = (RoundButton) findViewById(R.id.rb_docomment);
        replyInput = (TextView) findViewById(R.id.reply_content);
        emptyView = (TextView) topView.findViewById(R.id.tv_empty1);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added and then removed again before the adapter is set, which leaves the
        // list ready to accept footers; loadReplys re-adds it only while a later page is loading.
        footerView = inflater.inflate(R.layout.item_list_head, null);
        replyList.addFooterView(footerView);
        ColorPressChangeTextView backView = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as onBackPressed: the id of a comment liked here, or 0.
                Intent intent = new Intent();
                intent.putExtra("CommentId", commentId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(refreshListener);

        // Shows either the reply box or the login prompt according to the stored user id; onResume
        // repeats this, so returning from LoginActivity updates the area.
        updateReplyArea();
        replyList.removeFooterView(footerView);
        // The header becomes list position 0, which is why itemClickListener subtracts one when
        // indexing replies.
        replyList.addHeaderView(topView);
    }

    /**
     * Chooses between the login prompt and the reply box by whether a user id is stored, and
     * installs the matching click handler each time it runs.
     */
    private void updateReplyArea() {
        if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            findViewById(R.id.rl_docomment).setVisibility(View.GONE);
            findViewById(R.id.reply_loginarea).setVisibility(View.VISIBLE);
            findViewById(R.id.rb_loginbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.rl_docomment).setVisibility(View.VISIBLE);
            findViewById(R.id.reply_loginarea).setVisibility(View.GONE);
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A cold time is stored after each successful reply. With none stored, the
                    // reply is sent at once; otherwise it is sent only if at least one whole
                    // minute has passed since that time.
                    String commentColddTime = AppSettings.getCommentColdTime(activity);
                    if (StringUtils.isEmpty(commentColddTime)) {
                        AddReplyRequest addReplyRequest = new AddReplyRequest(ReplyEntity.class, comment.getCommentId(), AppSettings.getUserId(activity), replyToUserId, replyInput.getText().toString());
                        ReplyResponse replyResponse = new ReplyResponse(comment.getCommentId());
                        replyResponse.setCommentContent(replyInput.getText().toString());
                        RequestManager.execute(activity, addReplyRequest, replyResponse);
                    } else {
                        // The stored value carries seconds, but this pattern stops at minutes, and
                        // parse reads from the start of the string and ignores the rest. Example:
                        // stored 10:05:59 parses as 10:05:00; at 10:06:10 the difference is 70000
                        // ms, 70000 / 60000 = 1, so the reply is sent.
                        DateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date dt1 = null;
                        try {
                            dt1 = dt.parse(commentColddTime);
                            long time = new Date(System.currentTimeMillis()).getTime() - dt1.getTime();
                            // The division happens on long values before widening to float, so the
                            // result is whole minutes; 59999 ms gives 0 and shows the too-fast
                            // toast.
                            float toMinute = time / 60000;
                            if (toMinute >= 1) {
                                AddReplyRequest addReplyRequest = new AddReplyRequest(ReplyEntity.class, comment.getCommentId(), AppSettings.getUserId(activity), replyToUserId, replyInput.getText().toString());
                                ReplyResponse replyResponse = new ReplyResponse(comment.getCommentId());
                                replyResponse.setCommentContent(replyInput.getText().toString());
                                RequestManager.execute(activity, addReplyRequest, replyResponse);
                            } else
                                ToastUtil.showToast(activity, "您的提交速度过快，请稍后再试");
                        } catch (ParseException e) {
                            // An unparseable cold time sends nothing and shows no message.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateReplyArea();
    }

    @Override
    public void onBackPressed() {
        // Sets the liked comment id as the result before finishing, matching the back button in
        // the title bar.
        Intent intent = new Intent();
        intent.putExtra("CommentId", commentId);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    /**
     * Fills icon, name and time from the intent's comment so the header shows something before any
     * reply page arrives; a page carrying a comment entity later overwrites the name and icon.
     */
    private void bindCommentHeader() {
        registerImageView(userIcon);
        userIcon.loadImage(comment.getIcon());
        nameView.setText(comment.getNickname());
        timeView.setText(comment.getPostDate());
    }

    /**
     * Colors the first numStar stars with the current skin color and the rest gray; values outside
     * 1 to 5 leave the stars unchanged. Example: 3 gives three colored and two gray stars.
     */
    private void updateStars(int numStar) {
        if (numStar <= 0 || numStar > 5) return;
        int color = AppSettings.getSkinColor(activity);
        starView1.setColor(numStar >= 1 ? color : grayColor);
        starView2.setColor(numStar >= 2 ? color : grayColor);
        starView3.setColor(numStar >= 3 ? color : grayColor);
        starView4.setColor(numStar >= 4 ? color : grayColor);
        starView5.setColor(numStar == 5 ? color : grayColor);
    }

    /**
     * Set by loadReplys and cleared at the end of every onHttpResponse call of any type, so at
     * most one reply page request is pending at a time.
     */
    private boolean loading;

    /**
     * Requests one page of replies unless a request is already pending. Pages after the first show
     * the footer while loading; page 1 shows the refresh spinner only when isFromStart is true.
     */
    public void loadReplys(int pageIndex, boolean isFromStart) {
        if (!loading) {
            loading = true;
            if (pageIndex > 1) {
                // Removing before adding keeps the footer from being attached twice.
                replyList.removeFooterView(footerView);
                replyList.addFooterView(footerView);
            } else {
                // isFromStart is false for the first load and for the reload after posting, so
                // those requests run without the spinner.
                if (!refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(isFromStart);
            }
            CommentReplyRequest request = new CommentReplyRequest(ReplysEntity.class, comment.getCommentId(), fromType, pageIndex);
            ReplysResponse replysResponse = new ReplysResponse();
            RequestManager.execute(activity, request, replysResponse);
        }
    }

    @Override
    protected void onHttpResponse(HttpResponse httpResponse) {
        if (httpResponse instanceof ReplysResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                ReplysEntity response = (ReplysEntity) httpResponse.getBaseEntity();
                // Page index and total size are copied before the code check; on page 1 the whole
                // object is then replaced by response itself.
                replys.setPageIndex(response.getPageIndex());
                replys.setTotalSize(response.getTotalSize());

                if (response.getCode() == 0) {
                    // An empty page marks the list complete, which stops onScroll from asking for
                    // more.
                    if (response.getReplys().size() <= 0) {
                        replys.setHasGetAll(true);
                    } else {
                        replys.setHasGetAll(false);
                    }
                    // Page 1 replaces the whole state and later pages append to it. Example: pages
                    // 1 and 2 of ten replies each give twenty items, and a refresh goes back to
                    // ten.
                    if (response.getPageIndex() == 1) {
                        replys = response;
                    } else {
                        replys.getReplys().addAll(response.getReplys());
                    }
                    // A server-side app entity replaces the intent's one only when its app id is
                    // positive.
                    if (null != response.getmAppEntity()) {
                        if (response.getmAppEntity().getAppId() > 0) {
                            appEntity = response.getmAppEntity();
                        }
                    }
                    // The app icon loads only once, while the view still has no drawable.
                    if (!StringUtils.isEmpty(appEntity.getIcon()) && appIcon.getDrawable() == null) {
                        registerImageView(appIcon);
                        appIcon.setReload(true);
                        appIcon.loadImage(appEntity.getIcon());
                    }
                    LinearLayout ll_style = (LinearLayout) findViewById(R.id.ll_style);
                    // Style tags are rebuilt on every page response, so the container is cleared
                    // first to avoid duplicates.
                    ll_style.removeAllViews();

                    if (!StringUtils.isEmpty(appEntity.getStyle())) {
                        // Labels are split on a literal pipe. Each known label maps to a fixed
                        // index of colors, and any other label gets defaultStyleColor. Example: a
                        // value holding one known and one unknown label yields two tags, the first
                        // in its fixed color and the second in the random default.
                        String styles[] = appEntity.getStyle().split("\\|");
                        int dp3 = getResources().getDimensionPixelSize(R.dimen.size3);
                        int dp1 = getResources().getDimensionPixelSize(R.dimen.size1);
                        for (int i = 0; i < styles.length; i++) {
                            String styleColor = null;
                            if (styles[i].equals("原创")) {
                                styleColor = colors[0];
                            } else if (styles[i].equals("破解")) {
                                styleColor = colors[1];
                            } else if (styles[i].equals("汉化") || styles[i].equals("简体")
                                    || styles[i].equals("繁体") || styles[i].equals("英文") || styles[i].equals("日文")
                                    || styles[i].equals("韩文")) {
                                styleColor = colors[2];
                            } else if (styles[i].equals("修改")) {
                                styleColor = colors[3];
                            } else if (styles[i].equals("去广告")) {
                                styleColor = colors[4];
                            } else if (styles[i].equals("精品")) {
                                styleColor = colors[5];
                            } else if (styles[i].equals("联机")) {
                                styleColor = colors[6];
                            } else if (styles[i].equals("加速")) {
                                styleColor = colors[7];
                            } else {
                                styleColor = defaultStyleColor;
                            }
                            // Each tag is a colored container holding a small, centered white
                            // label, with dp3 of spacing to its right.
                            ColorCustomerRelativeLayout colorRl = new ColorCustomerRelativeLayout(activity, 2, styleColor);
                            LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            linearLayout.rightMargin = dp3;
                            TextView textView = new TextView(activity);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTextSize(10);
                            textView.setGravity(Gravity.CENTER);
                            textView.setText(styles[i]);
                            textView.setPadding(dp3, dp1, dp3, dp1);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            colorRl.addView(textView, layoutParams);
                            ll_style.addView(colorRl, linearLayout);
                        }
                    }
                    appTitle.setText(appEntity.getTitle());
                    // For pages after the first, replys is still the page-1 object, so this header
                    // data comes from page 1.
                    CommentEntity cv = replys.getmCommentEntity();
                    if (cv != null) {
                        contentView.setText(cv.getContent());
                        updateStars(cv.getStar());
                        infoView.setText(cv.getRank());
                        zanCountView.setText(cv.getGood() + "");
                        replyCountView.setText(cv.getReplySum() + "");

                        nameView.setText(cv.getNickname());
                        registerImageView(userIcon);
                        userIcon.loadImage(cv.getIcon());
                        setReplyCount(cv.getReplySum() + "");
                    }
                    // The empty notice shows only when page 1 has no replies; an empty later page
                    // leaves it hidden.
                    if ((response.getReplys() != null && response.getReplys().size() > 0) || response.getPageIndex() > 1) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    replyAdapter.setReplies(replys.getReplys());
                }
            }
        } else if (httpResponse instanceof ReplyResponse) {
            // The input is cleared and the keyboard hidden whether or not the post succeeded.
            replyInput.setText("");
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                //隐藏软键盘
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity response = httpResponse.getBaseEntity();
                if (response.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Stores the post time with seconds; the reply button parses only its minute
                    // part to enforce the one-minute gap.
                    AppSettings.setCommentColdTime(activity, simpleDateFormat.format(date));
                    // The preference stored under this key, made of comment id, current user id
                    // and target user id, is removed once the reply is posted.
                    String string = comment.getCommentId() + "_" + AppSettings.getUserId(activity) + "_" + replyToUserId;
                    AppSettings.removePreference(activity, string);
                    // With a known user, the new reply is built locally from the user's profile
                    // and inserted at the top without a reload; without one, page 1 is fetched
                    // again.
                    if (userEntity != null) {
                        ReplyEntity replyEntity = new ReplyEntity();
                        replyEntity.setmLevel(userEntity.getLevel());
                        replyEntity.setIcon(userEntity.getAvatar());
                        replyEntity.setmEncryptUserId(AppSettings.getUserId(activity));
                        replyEntity.setNickname(userEntity.getNickName());
                        replyEntity.setPostDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date(System.currentTimeMillis())));
                        replyEntity.setmPhone(Build.MODEL);
                        replyEntity.setContent(((ReplyResponse) httpResponse).getCommentContent());
                        List<ReplyEntity> replies = replyAdapter.getReplies();
                        // Index 0 puts the newest reply first.
                        replies.add(0, replyEntity);
                        replyAdapter.setReplies(replies);
                    } else {
                        loadReplys(1, false);
                    }
                    // Reset so the next reply goes to the comment itself unless another reply is
                    // tapped.
                    replyToUserId = "";
                    ToastUtil.showToast(activity, "回复成功");
                } else {
                    ToastUtil.showToast(activity, response.getMessage());
                }
            }
        } else if (httpResponse instanceof LoveResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity response = httpResponse.getBaseEntity();
                if (response.getCode() == 0) {
                    // Taken from the response rather than from comment, so markZanned changes
                    // state only when it matches the comment shown.
                    long commentId = ((LoveResponse) httpResponse).getCommentId();
                    markZanned(commentId);

                    // Reads the count after markZanned raised it by one. Example: 4 likes shows 5.
                    zanCountView.setText(comment.getGood() + "");
                    zanLayout.setEnabled(false);
                    zanIcon.setEnabled(false);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_zan).mutate();
                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    zanIcon.setImageDrawable(drawable);
                    // Becomes the activity result returned by both back paths.
                    this.commentId = commentId;
                } else {
                    ToastUtil.showToast(activity, response.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, httpResponse.getTaskErrorMessage());
            }
            // Re-enabled after every like response; after a success, the disabled views keep the
            // user from liking again.
            canZan = true;
        }
        replyList.removeFooterView(footerView);
        loading = false;
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

    }

    /**
     * Marks the shown comment as liked, raises its like count by one and records the id through
     * TypeDao with type 2; ids of other comments are ignored.
     */
    private void markZanned(long commentId) {
        if (this.comment.getCommentId() == commentId) {
            this.comment.setHasZan(true);
            this.comment.setGood(this.comment.getGood() + 1);
            TypeDao.insertTypedItem(activity, commentId, 2);
        }
    }


    private void setReplyCount(String s) {
        replyCountView.setText(s);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The first callback loads page 1 whatever the scroll position.
            if (firstLoad) {
                loadReplys(1, false);
                firstLoad = false;
            } else {
                // The next page loads when fewer than five but more than zero items lie below the
                // visible ones and not everything has been fetched. Example: 30 items, first
                // visible 20 and 7 visible leave 3 below, so page index plus one is requested; the
                // loading flag blocks repeats while it is pending.
                if ((totalItemCount - firstVisibleItem - visibleItemCount < 5) &&
                        (totalItemCount - firstVisibleItem - visibleItemCount > 0)
                        && !replys.isHasGetAll())
                    loadReplys(replys.getPageIndex() + 1, false);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so reply n sits at position n + 1; the bounds check skips
            // the header and the footer.
            if (position > 0 && position - 1 < replys.getReplys().size()) {
                ReplyEntity replyEntity = replys.getReplys().get(position - 1);
                if (replyEntity != null) {
                    // Tapping another user's reply shows their name as the hint; tapping one's own
                    // reply clears the hint but still sets the target id.
                    replyToUserId = replyEntity.getmUserId();
                    if (!replyEntity.getmEncryptUserId().equals(AppSettings.getUserId(activity))) {
                        replyInput.setText("");
                        replyInput.setHint("@" + replyEntity.getNickname());
                    } else {
                        replyInput.setHint("");
                    }
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads page 1 with the spinner shown.
            loadReplys(1, true);
        }

    };


}
