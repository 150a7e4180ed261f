/*
 * Shows an app's user comments in three tabs (all, good, bad) below a header of rating statistics,
 * and lets the user like a comment. Each tab has its own cached CommentListEntity and loading
 * flag, and its load method sends a paged request through RequestManager. Replies arrive later as
 * message 3 on the ActionReceiver; onMessage passes them to onResponse, which routes them by reply
 * class and CommentsResponse type, and refreshes the shared adapter only when the reply's tab is
 * still selected. The receiver is registered in onCreateView and released in onDestroyView, and
 * onViewCreated looks up the header widgets inflated in onCreateView, so that call order must
 * hold.
 */
package com.drasaza.market.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.CommentListEntity;
import com.drasaza.market.http.request.CommentListRequest;
import com.drasaza.market.http.request.LikeRequest;
import com.drasaza.market.http.response.CommentsResponse;
import com.drasaza.market.http.response.DocommentResponse;
import com.drasaza.market.http.response.LoveResponse;
import com.drasaza.market.ui.OnRecycleViewScrollListener;
import com.drasaza.market.ui.adapter.CommentAdapter3;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.widget.CustomView.StarBarView;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.widget.CustomProgressBar;

import java.text.DecimalFormat;

// 评论的Fragment

public class CommentFragment extends Fragment implements MessageListener {
    // 评论分类的tab
    private TextView allCommentTab, goodCommentTab, badCommentTab;
    // tab切换时的选中状态
    private int currentTab = 0;
    /**
     * Uses the vertical LinearLayoutManager set in onViewCreated; scrollListener on this list
     * drives paging for whichever tab is selected.
     */
    private static RecyclerView commentList;
    /**
     * Listens for broadcast action 3, which carries HttpResponse replies. It is created once in
     * initRequestHandler and set back to null in onDestroyView, so a recreated view registers a
     * new one.
     */
    private ActionReceiver messageRequester;
    /**
     * One adapter serves all three tabs. Each tab switch, and each reply for the current tab,
     * clears it and refills it from that tab's whole cached list.
     */
    private CommentAdapter3 commentAdapter;
    // 应用的信息
    private AppEntity appEntity;
    // 顶部评分值
    private TextView scoreText;
    // 顶部的比例尺
    private CustomProgressBar starProgress1, starProgress2, starProgress3, starProgress4, starProgress5;
    private TextView percentText1, percentText2, percentText3, percentText4, percentText5;
    // 顶部的分数星星
    private StarBarView starBar;
    /**
     * Rating breakdown block in the header, hidden when a reply's star counts add up to zero.
     */
    private RelativeLayout appraiseArea;
    // 正在加载
    private boolean loadingAll, loadingGood, loadingBad;
    /**
     * Like handler given to the adapter; canLove lets it send only one like request at a time.
     */
    private CommentAdapter3.OnCommentZanListener loveListener;
    // 全部评论实体
    public CommentListEntity allComments = new CommentListEntity();
    // 好评实体
    public CommentListEntity goodComments = new CommentListEntity();
    // 差评实体
    public CommentListEntity badComments = new CommentListEntity();
    // 点赞是否可点击
    private boolean canLove = true;
    /**
     * Host activity, cast in onCreateView. It is the context for requests, settings, toasts and
     * the database write in markCommentLiked.
     */
    private AppDetailXuanTingActivity activity;
    /**
     * Inflated in onCreateView without a parent. Its widgets are looked up in onViewCreated, and
     * it is handed to the adapter as a header only once the all tab holds at least one comment.
     */
    private View headerView;
    /**
     * Made visible when the shown tab has no comments, or when the app's comment sum is zero so no
     * request is sent.
     */
    private TextView emptyText;
    /**
     * Made visible only after a failed request while the matching cached list is still empty.
     */
    private ImageView refreshImage;
    private ImageView sixPointImage;
    /**
     * Version code of the running app, read once in onCreateView and sent with every comment-list
     * and like request.
     */
    private int versionCode;
    /**
     * Skin color for the text of unselected tabs; the selected tab's text is set to white.
     */
    private int themeColor;

    /**
     * 建立新对象
     *
     * @param appEntity 传app实体
     * @return 返回实体
     */
    public CommentFragment newInstance(AppEntity appEntity) {
        // Builds a separate fragment and leaves the fields of the fragment it is called on
        // untouched.
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        // onViewCreated reads the entity back under the same "appEntity" key, so the two keys must
        // match.
        args.putSerializable("appEntity", appEntity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the app whose comments are shown and asks for page 1 of the selected tab. If that
     * tab's request is still pending, the load method returns without sending.
     */
    public void setAppEntity(AppEntity appEntity) {
        this.appEntity = appEntity;
        // currentTab is 0 for all comments, 1 for good and 2 for bad, matching the values set in
        // tabClickListener.
        if (currentTab == 0) {
            loadAllComments(1, false);
        }
        if (currentTab == 1) {
            loadGoodComments(1, false);
        }
        if (currentTab == 2) {
            loadBadComments(1, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 添加头部
        headerView = inflater.inflate(R.layout.item_comment_head, null);
        //孩子的和父亲的一样
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflating with a null parent leaves the header without layout params, so these set it to
        // full width and wrapped height.
        headerView.setLayoutParams(params);
        // The cast needs the host to be an AppDetailXuanTingActivity; any other host throws a
        // ClassCastException here.
        activity = (AppDetailXuanTingActivity) getActivity();
        versionCode = DownloadFormatter.getVersionCode(activity);
        // Registered before onViewCreated sends the first request, so that reply has a listener.
        initRequestHandler();// 初始化广播接收
        themeColor = AppSettings.getSkinColor(activity);
        // The returned root holds the list, the empty text and the refresh image. The tabs and
        // rating widgets live in headerView instead.
        return inflater.inflate(R.layout.layout_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) view.findViewById(R.id.tv_empty_new);
        refreshImage = (ImageView) view.findViewById(R.id.iv_refresh_new);
        // The tabs are looked up in headerView, not in the fragment root, because they belong to
        // the header the adapter shows.
        allCommentTab = (TextView) headerView.findViewById(R.id.allComment);
        goodCommentTab = (TextView) headerView.findViewById(R.id.goodComment);
        badCommentTab = (TextView) headerView.findViewById(R.id.badComment);
        allCommentTab.setOnClickListener(tabClickListener);
        goodCommentTab.setOnClickListener(tabClickListener);
        badCommentTab.setOnClickListener(tabClickListener);

        starBar = (StarBarView) headerView.findViewById(R.id.starBar);// 星星控件
        scoreText = (TextView) headerView.findViewById(R.id.tv_point);//平均

        int color = AppSettings.getSkinColor(activity);
        sixPointImage = (ImageView) headerView.findViewById(R.id.six_point);
        // SRC_ATOP keeps the image's shape and paints its visible pixels in the skin color.
        sixPointImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        appraiseArea = (RelativeLayout) headerView.findViewById(R.id.appraise_area);
        starProgress1 = (CustomProgressBar) headerView.findViewById(R.id.cpb_star1);
        starProgress2 = (CustomProgressBar) headerView.findViewById(R.id.cpb_star2);
        starProgress3 = (CustomProgressBar) headerView.findViewById(R.id.cpb_star3);
        starProgress4 = (CustomProgressBar) headerView.findViewById(R.id.cpb_star4);
        starProgress5 = (CustomProgressBar) headerView.findViewById(R.id.cpb_star5);

        percentText1 = (TextView) headerView.findViewById(R.id.perNum1);// 星评价信息
        percentText2 = (TextView) headerView.findViewById(R.id.perNum2);// 星评价信息
        percentText3 = (TextView) headerView.findViewById(R.id.perNum3);// 星评价信息
        percentText4 = (TextView) headerView.findViewById(R.id.perNum4);// 星评价信息
        percentText5 = (TextView) headerView.findViewById(R.id.perNum5);// 星评价信息

        // Must run before the adapter is built and before any load, since both read appEntity.
        appEntity = (AppEntity) getArguments().getSerializable("appEntity");

        // 下面的listView
        commentList = (RecyclerView) view.findViewById(R.id.new_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        commentList.setLayoutManager(layoutManager);
        // The adapter gets the same AppEntity instance, and its text color follows the skin color.
        commentAdapter = new CommentAdapter3(activity, appEntity);
        commentAdapter.setTextColor(AppSettings.getSkinColor(activity));
        commentList.setAdapter(commentAdapter);
        // Tells RecyclerView that changes to its items do not change the size of the list view
        // itself.
        commentList.setHasFixedSize(true);
        commentAdapter.setLoadMoreEnabled(true);// 列表自底部加载更多
        // 点赞监听
        loveListener = new CommentAdapter3.OnCommentZanListener() {
            @Override
            public void onZanClick(CommentEntity commentEntity) {
                // 点赞点击事件
                if (canLove) {
                    // Cleared before sending and set again in onResponse when the LoveResponse
                    // comes back, whether it succeeded or failed. Taps made while a like is
                    // pending are ignored.
                    canLove = false;
                    LikeRequest loveRequest = new LikeRequest(BaseEntity.class,
                            commentEntity.getCommentId(), versionCode);
                    // The response carries the comment id, so onResponse knows which item to mark
                    // as liked.
                    LoveResponse loveResponse = new LoveResponse(commentEntity.getCommentId());
                    RequestManager.execute(activity, loveRequest, loveResponse);
                }
            }
        };

        commentAdapter.setZanListener(loveListener);
        // The listener's onLoadMore asks for the next page of the current tab.
        commentList.addOnScrollListener(scrollListener);
        // A simulated tap selects the all tab and loads its page 1. It has to come last, after the
        // adapter, its listeners and appEntity are in place.
        allCommentTab.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 滑动监听
     */
    private OnRecycleViewScrollListener scrollListener = new OnRecycleViewScrollListener() {
        @Override
        public void onLoadMore() {
            // The adapter is set to loading first. Each branch below then either requests a page
            // and sets the state to true, true, or sets it to false, false.
            commentAdapter.setLoading(true);
            if (currentTab == 0) {
                // A next page is asked for only when the tab is already past page 1 or holds at
                // least 10 comments. For example, 7 comments on page 1 send nothing, while 10 on
                // page 1 request page 2. A request still pending for the tab makes the load method
                // return without sending.
                if (allComments.getPageIndex() > 1 || allComments.getComments().size() >= 10) {
                    loadAllComments(allComments.getPageIndex() + 1, false);
                    commentAdapter.setState(true, true);//改变状态
                } else {
                    commentAdapter.setState(false, false);
                }
            } else if (currentTab == 1) {
                // Same rule as the all tab, applied to the cached good comments.
                if (goodComments.getPageIndex() > 1 || goodComments.getComments().size() >= 10) {
                    loadGoodComments(goodComments.getPageIndex() + 1, false);
                    commentAdapter.setState(true, true);
                } else {
                    commentAdapter.setState(false, false);
                }
            } else {
                // Same rule again, applied to the cached bad comments.
                if (badComments.getPageIndex() > 1 || badComments.getComments().size() >= 10) {
                    loadBadComments(badComments.getPageIndex() + 1, false);
                    commentAdapter.setState(true, true);
                } else {
                    commentAdapter.setState(false, false);
                }
            }
        }
    };

    /**
     * 顶部tab点击事件
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.allComment:
                    // Only the all tab empties its cached list before reloading, so its list stays
                    // blank until page 1 arrives. The good and bad tabs first show what they
                    // cached earlier.
                    allComments.getComments().clear();

                    commentAdapter.clear();
                    commentAdapter.addItems(allComments.getComments());
                    commentAdapter.notifyDataSetChanged();
                    currentTab = 0;
                    allCommentTab.setSelected(true);
                    goodCommentTab.setSelected(false);
                    badCommentTab.setSelected(false);

                    allCommentTab.setTextColor(Color.WHITE);
                    goodCommentTab.setTextColor(themeColor);
                    badCommentTab.setTextColor(themeColor);
                    // Page 1 is loaded again on every tap of this tab.
                    loadAllComments(1, false);
                    break;
                case R.id.goodComment:
                    commentAdapter.clear();
                    // Cached comments from earlier visits are shown at once; the page 1 reply then
                    // replaces them.
                    commentAdapter.addItems(goodComments.getComments());
                    commentAdapter.notifyDataSetChanged();
                    allCommentTab.setSelected(false);
                    goodCommentTab.setSelected(true);
                    badCommentTab.setSelected(false);

                    allCommentTab.setTextColor(themeColor);
                    goodCommentTab.setTextColor(Color.WHITE);
                    badCommentTab.setTextColor(themeColor);
                    currentTab = 1;
                    loadGoodComments(1, false);
                    break;
                case R.id.badComment:
                    commentAdapter.clear();
                    // Cached bad comments are shown at once until the page 1 reply replaces them.
                    commentAdapter.addItems(badComments.getComments());
                    commentAdapter.notifyDataSetChanged();
                    allCommentTab.setSelected(false);
                    goodCommentTab.setSelected(false);
                    badCommentTab.setSelected(true);

                    allCommentTab.setTextColor(themeColor);
                    goodCommentTab.setTextColor(themeColor);
                    badCommentTab.setTextColor(Color.WHITE);
                    currentTab = 2;
                    loadBadComments(1, false);
                    break;
            }
        }
    };

    /**
     * 加载全部评论
     *
     * @param pageindex 页数
     * @param force     是否强制加载
     */
    private void loadAllComments(int pageindex, boolean force) {
        // Skipped while an all-comments request is pending. onResponse clears the flag for every
        // type 1 reply, success or failure.
        if (!loadingAll) {
            // With a comment sum of zero or less, no request is sent and only the empty text is
            // shown.
            if (appEntity.getCommentSum() > 0) {
                loadingAll = true;
                emptyText.setVisibility(View.INVISIBLE);
                // The empty filter string asks for every comment; the good and bad loaders send
                // "Good" and "Bad" in the same place.
                CommentListRequest r = new CommentListRequest(
                        CommentListEntity.class,
                        appEntity.getAppId(), appEntity.getViewId(),
                        appEntity.getClassId(),
                        AppSettings.getUserId(activity), pageindex, "", versionCode);
                // Type 1 tags the reply so that onResponse routes it to the all tab.
                CommentsResponse statusResponse = new CommentsResponse(1);
                RequestManager.execute(activity, r, statusResponse);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param pageindex 页数
     * @param force     是否强制加载
     */
    private void loadGoodComments(int pageindex, boolean force) {
        // Skipped while a good-comments request is pending; the type 2 branch of onResponse clears
        // the flag.
        if (!loadingGood) {
            if (appEntity.getCommentSum() > 0) {
                loadingGood = true;
                // This loader checks emptyText for null before using it, unlike the other two.
                if (emptyText != null) {
                    emptyText.setVisibility(View.INVISIBLE);
                }
                CommentListRequest r = new CommentListRequest(CommentListEntity.class,
                        appEntity.getAppId(), appEntity.getViewId(),
                        appEntity.getClassId(), AppSettings.getUserId(activity), pageindex,
                        "Good", versionCode);
                // Type 2 routes the reply to the good tab in onResponse.
                CommentsResponse statusResponse = new CommentsResponse(2);
                RequestManager.execute(activity, r, statusResponse);
            } else {
                if (emptyText != null) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * @param pageindex 页数
     * @param force     是否强制加载
     */
    private void loadBadComments(int pageindex, boolean force) {
        // Skipped while a bad-comments request is pending; the last CommentsResponse branch clears
        // the flag.
        if (!loadingBad) {
            if (appEntity.getCommentSum() > 0) {
                loadingBad = true;
                emptyText.setVisibility(View.INVISIBLE);
                CommentListRequest r = new CommentListRequest(CommentListEntity.class,
                        appEntity.getAppId(), appEntity.getViewId(),
                        appEntity.getClassId(), AppSettings.getUserId(activity), pageindex,
                        "Bad", versionCode);
                // Type 4 is neither 1 nor 2, so onResponse handles it in its final branch, the bad
                // comments.
                CommentsResponse statusResponse = new CommentsResponse(4);
                RequestManager.execute(activity, r, statusResponse);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 具体数据的加载
     */
    public void onResponse(HttpResponse response) {
        // Dispatches on the reply's class; replies of any other class are ignored.
        if (response instanceof CommentsResponse) {
            if (((CommentsResponse) response).getType() == 1) {
                // 全部评论
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    CommentListEntity r = (CommentListEntity) response.getBaseEntity();
                    if (r.getCode() == 0) {
                        // A reply for a tab the user has left updates neither its cached list nor
                        // the adapter. The loading flag is still cleared below.
                        if (currentTab == 0) {
                            // A count of -1 leaves the tab's previous label in place, for example
                            // "全部(25)" stays as it is.
                            if (r.getRowCount() != -1) {
                                allCommentTab.setText("全部(" + r.getRowCount()
                                        + ")");
                            }
                            if (r.getGoodCount() != -1) {
                                goodCommentTab.setText("好评(" + r.getGoodCount()
                                        + ")");
                            }
                            if (r.getBadCount() != -1) {
                                badCommentTab.setText("差评(" + r.getBadCount()
                                        + ")");
                            }
                            allComments.setPageIndex(r.getPageIndex());
                            allComments.setTotalSize(r.getTotalSize());
                            // Both branches pass the same test to setLoadMoreEnabled, so it is
                            // true for a non-empty page and false for an empty one. An empty page
                            // also marks the list as fully read.
                            if (r.getComments().size() > 0) {
                                allComments.setHasGetAll(false);
                                commentAdapter
                                        .setLoadMoreEnabled(r.getComments().size() > 0);
                            } else {
                                allComments.setHasGetAll(true);
                                commentAdapter
                                        .setLoadMoreEnabled(r.getComments().size() > 0);
                            }
                            // Page 1 or lower replaces the cached list and takes the reply's class
                            // id for later requests. Higher pages are appended to what is cached.
                            if (r.getPageIndex() <= 1) {
                                appEntity.setClassId(r.getClassesId());
                                allComments.getComments().clear();
                            }
                            allComments.getComments().addAll(r.getComments());
                            if (commentAdapter != null) {
                                // The adapter is rebuilt from the whole cached list, not just the
                                // new page.
                                commentAdapter.clear();
                                commentAdapter.addItems(allComments.getComments());
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                // When no adapter exists, a new one is set on the list without
                                // items or listeners.
                                commentAdapter = new CommentAdapter3(
                                        activity, appEntity);
                                commentList.setAdapter(commentAdapter);
                            }
                            if (allComments.getComments().size() > 0) {
                                // The rating header is attached only once the list holds at least
                                // one comment.
                                commentAdapter.setHeaderView(headerView);
                                emptyText.setVisibility(View.INVISIBLE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                        // 评分百分比
                        String commentStar = r.getCommentStar();
                        // The star counts come as a pipe-separated string, one-star count first.
                        // split takes a regular expression, so the pipe is escaped. The string
                        // needs at least five decimal integers: fewer parts or a non-number
                        // throws. The stats are updated even when the all tab is not the current
                        // one.
                        if (!StringUtils.isEmpty(commentStar)) {
                            String[] commentStars = commentStar.split("\\|");
                            int Onecomment = Integer.parseInt(commentStars[0], 10);
                            int Twocomment = Integer.parseInt(commentStars[1], 10);
                            int threecomment = Integer.parseInt(commentStars[2], 10);
                            int fourcomment = Integer.parseInt(commentStars[3], 10);
                            int fivecomment = Integer.parseInt(commentStars[4], 10);

                            // Total number of ratings; it decides below whether the breakdown is
                            // shown at all.
                            int totalcomment = Onecomment + Twocomment + threecomment + fourcomment + fivecomment;

                            if (totalcomment != 0) {
                                // Weighted mean of the star values. For example, counts 1|0|0|2|7
                                // give a total of 10 and (1 + 8 + 35) / 10 = 4.4.
                                double average = (Onecomment * 1 + Twocomment * 2 + threecomment * 3 + fourcomment * 4 + fivecomment * 5) / (double) totalcomment;
                                // Always shows one decimal place, for example 4.4 or 5.0.
                                DecimalFormat df = new DecimalFormat("0.0");
                                String value = df.format(average);
                                scoreText.setText(value);
                                // 设置百分比
                                final int per1 = Onecomment * 100 / totalcomment;
                                final int per2 = Twocomment * 100 / totalcomment;
                                final int per3 = threecomment * 100 / totalcomment;
                                final int per4 = fourcomment * 100 / totalcomment;
                                final int per5 = fivecomment * 100 / totalcomment;

                                // Each bar gets its own share plus the remainder up to 100.
                                starProgress1.setProgresses(per1, 100 - per1);
                                starProgress2.setProgresses(per2, 100 - per2);
                                starProgress3.setProgresses(per3, 100 - per3);
                                starProgress4.setProgresses(per4, 100 - per4);
                                starProgress5.setProgresses(per5, 100 - per5);

                                percentText1.setText(per1 + "%");
                                percentText2.setText(per2 + "%");
                                percentText3.setText(per3 + "%");
                                percentText4.setText(per4 + "%");
                                percentText5.setText(per5 + "%");
                                // 初始化分数
                                starBar.setStarMark((float) average);
                            } else {
                                // With all counts zero, the whole breakdown block is hidden.
                                appraiseArea.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A non-zero server code shows the server's message and leaves the cached
                        // list as it is.
                        ToastUtil.showToast(activity, r.getMessage());
                    }
                } else {
                    // On a transport error the refresh image appears only when there is nothing
                    // cached to show.
                    if (allComments.getComments().size() <= 0) {
                        refreshImage.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToast(activity, response.getTaskErrorMessage());
                }
                // Cleared after every type 1 reply, so the next all-comments load can be sent.
                loadingAll = false;
            } else if (((CommentsResponse) response).getType() == 2) {
                // 好评
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    // Same handling as the all tab, but without tab counts or rating stats.
                    CommentListEntity r = (CommentListEntity) response.getBaseEntity();
                    if (r.getCode() == 0) {
                        // Good replies are dropped unless the good tab is still the one shown.
                        if (currentTab == 1) {
                            goodComments.setPageIndex(r.getPageIndex());
                            goodComments.setTotalSize(r.getTotalSize());
                            if (r.getComments().size() > 0) {
                                goodComments.setHasGetAll(false);
                                commentAdapter
                                        .setLoadMoreEnabled(r.getComments().size() > 0);
                            } else {
                                goodComments.setHasGetAll(true);
                                commentAdapter
                                        .setLoadMoreEnabled(r.getComments().size() > 0);
                            }
                            // Page 1 replaces the cached good list and updates the class id; later
                            // pages are appended.
                            if (r.getPageIndex() <= 1) {
                                appEntity.setClassId(r.getClassesId());
                                goodComments.getComments().clear();
                            }
                            goodComments.getComments().addAll(r.getComments());

                            // Rebuilt from the whole cached good list.
                            commentAdapter.clear();
                            commentAdapter.addItems(goodComments.getComments());
                            commentAdapter.notifyDataSetChanged();

                            if (goodComments.getComments().size() > 0) {
                                emptyText.setVisibility(View.INVISIBLE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ToastUtil.showToast(activity, r.getMessage());
                    }
                } else {
                    if (goodComments.getComments().size() <= 0) {
                        refreshImage.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToast( activity, response.getTaskErrorMessage());
                }
                // Cleared after every type 2 reply, success or failure.
                loadingGood = false;
            } else {
                // 差评
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    // Reached for every CommentsResponse type other than 1 and 2; the bad loader
                    // sends type 4.
                    CommentListEntity r = (CommentListEntity) response.getBaseEntity();
                    if (r.getCode() == 0) {
                        // Bad replies are dropped unless the bad tab is still the one shown.
                        if (currentTab == 2) {
                            badComments.setPageIndex(r.getPageIndex());
                            badComments.setTotalSize(r.getTotalSize());
                            if (r.getComments().size() > 0) {
                                badComments.setHasGetAll(false);
                                commentAdapter
                                        .setLoadMoreEnabled(r.getComments().size() > 0);
                            } else {
                                badComments.setHasGetAll(true);
                                commentAdapter
                                        .setLoadMoreEnabled(r.getComments().size() > 0);
                            }
                            // Page 1 replaces the cached bad list and updates the class id; later
                            // pages are appended.
                            if (r.getPageIndex() <= 1) {
                                appEntity.setClassId(r.getClassesId());
                                badComments.getComments().clear();
                            }
                            badComments.getComments().addAll(r.getComments());

                            commentAdapter.clear();
                            commentAdapter.addItems(badComments.getComments());
                            commentAdapter.notifyDataSetChanged();

                            if (badComments.getComments().size() > 0) {
                                emptyText.setVisibility(View.INVISIBLE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);

                            }
                        }
                    } else {
                        ToastUtil.showToast( activity, r.getMessage());
                    }
                } else {
                    if (badComments.getComments().size() <= 0) {
                        refreshImage.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToast(activity, response.getTaskErrorMessage());
                }
                // Cleared after every reply handled in this branch.
                loadingBad = false;
            }
        } else if (response instanceof LoveResponse) {
            // 点赞事件
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                // A code of 0 means the like was accepted; any other code shows the server's
                // message.
                BaseEntity r = response.getBaseEntity();
                if (r.getCode() == 0) {
                    markCommentLiked(((LoveResponse) response).getCommentId());
                } else {
                    ToastUtil.showToast(activity, r.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            // Set again after every like reply, so the next tap can send a request.
            canLove = true;
        } else if (response instanceof DocommentResponse) {
            //发表评论
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                // On code 0 the reply entity is cast to CommentEntity as the new comment.
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // The new comment goes to the top of the cached all list. The comment sum
                    // grows by one, so loads are no longer skipped for a zero sum.
                    allComments.getComments().add(0, (CommentEntity) entity);
                    appEntity.setCommentSum(appEntity.getCommentSum() + 1);
                    if (currentTab == 0) {
                        // Tapping the all tab again clears its cached list and reloads page 1 from
                        // the server. On the other tabs the adapter only redraws the items it
                        // already shows.
                        allCommentTab.performClick();
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 将点赞成功的评论标记为已赞
     */
    private void markCommentLiked(long commentId) {
        // Walks the items the adapter shows right now, so a like reply for a comment in a tab no
        // longer shown marks nothing. Every item with a matching id is marked.
        for (CommentEntity comment : commentAdapter.getItems()) {
            if (comment.getCommentId() == commentId) {
                comment.setHasZan(true);
                // The like count is raised locally by one; nothing is fetched again.
                comment.setGood(comment.getGood() + 1);
                // Stores the comment id in the database with type 2.
                TypeDao.insertTypedItem(activity, commentId, 2);
            }
        }
        // One redraw after the loop covers every item that changed.
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 3, the action registered in initRequestHandler, carries an HttpResponse;
        // other values are ignored.
        switch (msg.what) {
            case 3:
                // 请求HttpResponse消息
                HttpResponse response = (HttpResponse) msg.obj;
                onResponse(response);
                break;
        }
    }

    /**
     * 初始化消息接收
     */
    private void initRequestHandler() {
        // The null check keeps a second call from creating another receiver while one is
        // registered.
        if (messageRequester == null) {
            int[] actions = new int[]{3};
            messageRequester = new ActionReceiver(activity, actions);
            messageRequester.setListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (messageRequester != null) {
            // Unregistered along with the view, so later replies no longer reach widgets of the
            // destroyed view. Clearing the field lets the next onCreateView register again.
            messageRequester.unregister();
            messageRequester = null;
        }
    }
}
