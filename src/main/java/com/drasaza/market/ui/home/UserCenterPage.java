/*
 * Drives one list screen of the user-centre activity, chosen by the page type given at
 * construction: the user's comments and replies, notices, a blacklist, or game demand requests
 * with their search box and demand dialog. The constructor binds the activity's views and
 * listeners and fires the first tab click. loadPage sets the loading flag, shows progress and
 * sends one request through RequestManager. handleResponse later matches the response class,
 * merges the page into the matching list entity, swaps the list's adapter and clears the flag. The
 * scroll listener asks for the next page when fewer than seven rows remain below the visible ones,
 * so loading, subFilter and replyMode are the state shared by all these paths.
 */
package com.drasaza.market.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.BlackListEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.CommentListEntity;
import com.drasaza.market.data.entity.DemandGameEntity;
import com.drasaza.market.data.entity.DemandListEntity;
import com.drasaza.market.data.entity.MyReplyListEntity;
import com.drasaza.market.data.entity.NoticeListEntity;
import com.drasaza.market.http.request.CommentListRequest;
import com.drasaza.market.http.request.DianBoRequest;
import com.drasaza.market.http.request.BlackListRequest;
import com.drasaza.market.http.request.MyReplyRequest;
import com.drasaza.market.http.request.NoticeRequest;
import com.drasaza.market.http.response.AppDetailResponse;
import com.drasaza.market.http.response.BlackListResponse;
import com.drasaza.market.http.response.CommentApplyTopResponse;
import com.drasaza.market.http.response.CommentsResponse;
import com.drasaza.market.http.response.DemandResponse;
import com.drasaza.market.http.response.EditCommentResponse;
import com.drasaza.market.http.response.MyReplysResponse;
import com.drasaza.market.http.response.NoticeResponse;
import com.drasaza.market.ui.adapter.BlackListAdapter;
import com.drasaza.market.ui.adapter.CommentAdapter;
import com.drasaza.market.ui.adapter.DemandGameAdapter;
import com.drasaza.market.ui.adapter.MyReplyAdapter;
import com.drasaza.market.ui.adapter.NoticeAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.DemandGameActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.UCContentActivity;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.CustomView.ColorRelativeLayout;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A plain controller rather than a View: every widget it touches is looked up in the activity's
 * layout, so an instance can only be built once the activity's content view holds those ids.
 */
public class UserCenterPage {

    private UCContentActivity activity = null;
    /**
     * Fixed for the life of the instance. It picks the request in loadPage and the list that shows
     * results, since types 1 and 6 share commentListView while 2 and 4 use contentListView. It
     * also picks which list's paging state the scroll listener checks.
     */
    private int pageType = 0;
    /**
     * 0 selects the main list and 1 the user's own entries: replies for type 1, the user's demands
     * for type 6. Tab clicks set it, and pull refresh, the refresh icon and scroll paging reuse
     * it.
     */
    private int subFilter = 0;
    /**
     * Remaining demand slots reported by the last demand-list response. The confirm button reads 0
     * as full, -1 as paused and -2 as already demanded today. It stays 0 until such a response
     * arrives, so confirming before then takes the "full" branch.
     */
    private int dailySurplus=0;
    /**
     * Overwritten from each demand-list response and then used only to build the notice text of
     * the demand dialog.
     */
    private int dailyMaxNum=6;
    private int needGold=0;
    /**
     * Updated only while dailySurplus is negative. It is prefixed to the paused and
     * already-demanded dialog messages and handed to the demand adapter.
     */
    private String statusMessage="";
    /**
     * Gate for loadPage: set when a list request is sent and cleared by handleResponse for
     * blacklist, comment type 3, notice, demand and reply responses. While it is set, scroll
     * paging, pull refresh, tab clicks and search send nothing.
     */
    private boolean loading = false;

    /**
     * Static, so the count and the page-number view below are shared by every instance; each new
     * instance rebinds the view to its own activity.
     */
    private static int pageIndexHideCount = 0;
    private static TextView pageIndexView = null;

    /**
     * Set to 1 once the second tab loads successfully. reload uses it to force subFilter back to
     * 1, and the login dialog resets it to 0 whichever button is pressed.
     */
    private int replyMode = 0;
    /**
     * Each list entity accumulates the pages received so far, together with the last page index,
     * the server total and an all-fetched flag that scroll paging compares against.
     */
    private CommentListEntity commentList = new CommentListEntity();
    private BlackListEntity blackList = new BlackListEntity();
    private NoticeListEntity noticeList = new NoticeListEntity();
    private MyReplyListEntity myReplyList = new MyReplyListEntity();
    private DemandListEntity demandList = new DemandListEntity();
    /**
     * Demand drafts kept on the device as a JSON array under the key "dianbo_" plus the user id.
     * They are put in front of the first page of the user's own demands.
     */
    private List<DemandGameEntity> draftGames;

    private CommentAdapter commentAdapter;
    private BlackListAdapter blackListAdapter;
    private NoticeAdapter noticeAdapter;
    private MyReplyAdapter replyAdapter;
    private DemandGameAdapter demandAdapter;
    private MyViewPager viewPager;
    /**
     * commentListView sits inside the view pager and serves types 1 and 6; contentListView is part
     * of the activity layout and serves types 2 and 4.
     */
    private ListView commentListView, contentListView;
    private SwipeRefreshLayout commentRefresh, contentRefresh;
    private ColorRelativeLayout myCommentLayout, myReplyLayout;
    private RelativeLayout searchLayout, normalArea, pagesArea;
    private ColorPressChangeTextView demandButton;
    /**
     * One footer instance, re-added by loadPage to show that a later page is loading and removed
     * by each list response.
     */
    private View footerView, demandNoticeView;
    private View refreshIcon;
    private Button searchButton;
    private EditText searchInput;
    private String userId;
    private TextView myCommentTab, myReplyTab, emptyView, emptyHintView;
    private AlertDialog demandDialog;
    /**
     * Passed to both demand requests as a filter. A tab click sets it back to null and empties the
     * search box, so a search lasts only until the next tab change.
     */
    private String searchKeyword;

    /**
     * @param activity
     * @param pageType 1: 评论列表 2: 通知 4: 黑名单 6:点播页面
     */
    public UserCenterPage(UCContentActivity activity, int pageType) {
        this.pageType = pageType;
        this.activity = activity;
        // The page-number indicator is static, so constructing a new page redirects the shared
        // reference to this activity's view.
        pageIndexView = (TextView) activity.findViewById(R.id.tv_showPageIndex);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<View> list = new ArrayList<View>();
        viewPager = (MyViewPager) activity.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Inflated with no parent; it becomes the only page of the view pager through the adapter
        // set below.
        commentRefresh = (SwipeRefreshLayout) inflater
                .inflate(R.layout.item_p2rlv, null).findViewById(R.id.p2rlv);
        commentRefresh.setColorSchemeColors(activity.getResources().getColor(
                R.color.white));
        commentRefresh.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        commentListView = (ListView) commentRefresh.findViewById(R.id.rlv_list);
        commentListView.setOnScrollListener(scrollListener);
        commentListView.setDividerHeight(0);
        commentListView.setVerticalScrollBarEnabled(false);
        commentListView.setScrollbarFadingEnabled(false);//不褪色
        commentListView.setFastScrollEnabled(false);//没快速滚动
        list.add(commentRefresh);
        commentRefresh.setOnRefreshListener(refreshListener);
        viewPager.setAdapter(new ViewPagerAdapter(list));
        normalArea = (RelativeLayout) activity.findViewById(R.id.nomalArea);
        pagesArea = (RelativeLayout) activity.findViewById(R.id.pagesArea);
        // Types 2 and 4 use widgets already present in the activity layout rather than a pager
        // page.
        contentRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.p2rlvUCContent);
        contentRefresh.setColorSchemeColors(activity.getResources().getColor(
                R.color.white));
        contentRefresh.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        contentListView = (ListView) activity.findViewById(R.id.ucContent_list);
        refreshIcon = activity.findViewById(R.id.iv_refresh);
        refreshIcon.setOnClickListener(clickListener);
        contentListView.setDividerHeight(0);
        contentListView.setCacheColorHint(activity.getResources().getColor(
                R.color.tran));
        contentListView.setOnScrollListener(scrollListener);
        contentListView.setVerticalScrollBarEnabled(false);
        contentListView.setScrollbarFadingEnabled(false);//不褪色
        contentListView.setFastScrollEnabled(false);//没快速滚动
        contentRefresh.setOnRefreshListener(refreshListener);

        // Both lists get the same footer; loadPage removes and re-adds it on later pages so it
        // ends up after the rows, and each response handler removes it again.
        footerView = inflater.inflate(R.layout.item_list_head, null);

        contentListView.addFooterView(footerView);
        commentListView.addFooterView(footerView);

        // Drafts are parsed here once so they exist before any response; handleResponse parses the
        // preference again on each first page of the user's demands.
        String entitiesJson = AppSettings.getPreferenceValue(activity, "dianbo_" + AppSettings.getUserId(activity));
        if (!StringUtils.isEmpty(entitiesJson)) {
            draftGames = JSON.parseArray(entitiesJson, DemandGameEntity.class);
        }
        // Captured once: comment, notice and demand requests use this copy, while the reply
        // request and every login check read AppSettings again at call time.
        userId = AppSettings.getUserId(activity);

        myCommentTab = (TextView) activity.findViewById(R.id.rb_myComment);
        myReplyTab = (TextView) activity.findViewById(R.id.rb_myReply);
        myCommentTab.setOnClickListener(clickListener);
        myReplyTab.setOnClickListener(clickListener);

        myCommentLayout = (ColorRelativeLayout) activity.findViewById(R.id.rl_myComment);
        myReplyLayout = (ColorRelativeLayout) activity.findViewById(R.id.rl_myReply);

        demandButton = (ColorPressChangeTextView) activity.findViewById(R.id.btn_dianbo);

        searchLayout = (RelativeLayout) activity.findViewById(R.id.rl_search);

        // Only the demand page gets the search bar, the relabelled tabs and the demand button; for
        // other types the search views stay unbound and later code checks searchInput for null.
        if (this.pageType == 6) {
            searchLayout.setVisibility(View.VISIBLE);
            searchInput = (EditText) activity.findViewById(R.id.et_search);
            searchInput.setOnKeyListener(enterKeyListener);
            searchButton = (Button) activity.findViewById(R.id.btn_search);
            searchButton.setOnClickListener(clickListener);

            // The intent extra decides whether the page opens on the user's own demands or on the
            // full demand list.
            returnToMyDemand = activity.getIntent().getBooleanExtra("extra_returnmydemand", false);
            myCommentTab.setText("点播列表");
            myReplyTab.setText("我的点播");
            // performClick runs clickListener straight away, which calls loadPage. The response
            // handlers use emptyView, emptyHintView and demandNoticeView, so the assignments
            // further down in this constructor must finish before any response is handled.
            if (returnToMyDemand) {
                myReplyTab.performClick();
            } else {
                myCommentTab.performClick();
            }

            // The dialog body is inflated once and reused on every show. Its title shows
            // dailySurplus as it is at construction, while demand responses rewrite only the
            // notice body.
            demandNoticeView = inflater.inflate(R.layout.layout_demand_notice, null);
            ((TextView) demandNoticeView.findViewById(R.id.dialog_title)).setText("点播说明" + "(今日剩余" + dailySurplus + ")");
            ((TextView) demandNoticeView.findViewById(R.id.noticeContent)).setMovementMethod(ScrollingMovementMethod.getInstance());
            // Created empty; the btn_dianbo handler installs demandNoticeView as its content each
            // time it is shown.
            demandDialog = new AlertDialog.Builder(activity).create();

            demandButton.setVisibility(View.VISIBLE);
            demandButton.setOnClickListener(clickListener);
        } else {
            searchLayout.setVisibility(View.GONE);
            // For types 2 and 4 the first-tab handler does nothing, so their first load has to
            // come from a reload or loadPage call.
            myCommentTab.performClick();
            replyMode = 0;
        }
        emptyView = (TextView) activity.findViewById(R.id.tv_empty);
        emptyHintView = (TextView) activity.findViewById(R.id.tv_empty1);
    }

    /**
     * Re-entry point: it closes the demand dialog, then loads the given page. The pageType
     * parameter hides the field, so callers decide which type is loaded.
     */
    public void reload(int pageType, int page, boolean pullRefresh) {
        if (demandDialog != null && demandDialog.isShowing()) {
            demandDialog.cancel();
        }
        // After the second tab was chosen, reloads keep showing the user's own list. For example,
        // replyMode 1 with a call of reload(6, 1, false) loads page 1 of the user's demands.
        if (replyMode == 1) {
            subFilter = 1;
        }
        // The full demand list is never reloaded from here; with replyMode 0 a type-6 reload ends
        // without a request.
        if (pageType == 6 && subFilter == 0) {
            return;
        }
        loadPage(pageType, subFilter, page, pullRefresh);
    }

    /**
     * Sends at most one list request. Page 1 shows the pull spinner only when pullRefresh is true,
     * while later pages show the footer instead. Every argument is taken as passed, with no range
     * check on page.
     */
    public void loadPage(int pageType, int subFilter, int page, boolean pullRefresh) {
        // A call made while another load is pending is dropped, not queued; the caller has to
        // retry, as the scroll listener does on the next scroll event.
        if (!loading) {
            loading = true;
            // Removing before adding keeps a single copy of the footer at the end of the list
            // instead of stacking duplicates.
            if (page > 1) {
                if (pageType == 1) {
                    commentListView.removeFooterView(footerView);
                    commentListView.addFooterView(footerView);
                } else if (pageType == 6) {
                    commentListView.removeFooterView(footerView);
                    commentListView.addFooterView(footerView);
                } else {
                    contentListView.removeFooterView(footerView);
                    contentListView.addFooterView(footerView);
                }
            } else {
                if (pageType == 1) {
                    commentRefresh.setRefreshing(pullRefresh);
                } else if (pageType == 6) {
                    commentRefresh.setRefreshing(pullRefresh);
                } else {
                    contentRefresh.setRefreshing(pullRefresh);
                }
            }
            // Hidden while a request is in flight; the comment, notice, demand and reply handlers
            // show it again on a network failure so the user can retry page 1.
            refreshIcon.setVisibility(View.INVISIBLE);
            switch (pageType) {
                case 1: {
                    normalArea.setVisibility(View.GONE);
                    pagesArea.setVisibility(View.VISIBLE);
                    // Type 3 is the only CommentsResponse kind that handleResponse processes, so
                    // the two values must stay in step.
                    if (subFilter == 0) {
                        CommentListRequest request = new CommentListRequest(CommentListEntity.class, userId, DownloadFormatter.getVersionCode(activity),
                                page);
                        CommentsResponse response = new CommentsResponse(3);
                        RequestManager.execute(activity, request, response);
                    }
                    if (subFilter == 1) {
                        MyReplyRequest request = new MyReplyRequest(MyReplyListEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity), page);
                        MyReplysResponse response = new MyReplysResponse();
                        RequestManager.execute(activity, request, response);
                    }
                    break;
                }
                case 2: {//消息通知
                    normalArea.setVisibility(View.VISIBLE);
                    pagesArea.setVisibility(View.GONE);
                    NoticeRequest request = new NoticeRequest(NoticeListEntity.class, userId, page);
                    NoticeResponse response = new NoticeResponse();
                    RequestManager.execute(activity, request, response);
                    break;
                }
                case 4: {
                    normalArea.setVisibility(View.VISIBLE);
                    pagesArea.setVisibility(View.GONE);
                    BlackListRequest request = new BlackListRequest(BlackListEntity.class, page);
                    BlackListResponse response = new BlackListResponse();
                    RequestManager.execute(activity, request, response);
                    break;
                }
                case 6: {//点播页面
                    normalArea.setVisibility(View.GONE);
                    pagesArea.setVisibility(View.VISIBLE);
                    // The user's own demands are requested with the user id, and the full list
                    // with null; searchKeyword filters both.
                    if (subFilter == 1) {//查看我的点播
                        DemandResponse response = new DemandResponse(1);
                        DianBoRequest request = new DianBoRequest(DemandListEntity.class, userId, page, searchKeyword,
                                DownloadFormatter.getVersionCode(activity));
                        RequestManager.execute(activity, request, response);
                    } else {//查看点播列表
                        DemandResponse response = new DemandResponse(0);
                        DianBoRequest request = new DianBoRequest(DemandListEntity.class, null, page, searchKeyword,
                                DownloadFormatter.getVersionCode(activity));
                        RequestManager.execute(activity, request, response);
                    }
                    if (demandDialog != null && demandDialog.isShowing()) {
                        demandDialog.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * When a ListView has a header or footer, getAdapter returns a HeaderViewListAdapter wrapper,
     * so the wrapped adapter is unwrapped before the identity comparison. Without this step a list
     * showing the notice adapter would never match it and would be reset on every page.
     */
    private static boolean isAdapterShown(ListView listView, ListAdapter adapter) {
        ListAdapter current = listView.getAdapter();
        if (current instanceof HeaderViewListAdapter) {
            current = ((HeaderViewListAdapter) current).getWrappedAdapter();
        }
        return current == adapter;
    }

    /**
     * 执行pageIndex隐身
     */
    public void checkPageIndexHide() {
        // While the indicator is visible, each call raises the count 0, 1, 2, and the third call
        // hides it. Every list response resets the count, so the number disappears after three
        // calls with no new page in between.
        if (pageIndexView.getVisibility() == View.VISIBLE) {
            if (pageIndexHideCount == 2) {
                pageIndexView.setVisibility(View.GONE);
            } else {
                pageIndexHideCount++;
            }
        } else {
            pageIndexHideCount = 0;
        }
    }

    /**
     * Dispatches by response class; the classes are distinct, so at most one block does work for a
     * given response. Only the list blocks clear loading and the progress views, while app detail,
     * edit and apply-top responses leave them alone.
     */
    public void handleResponse(HttpResponse response) {
        if (response instanceof BlackListResponse) {
            // On a task error or a non-zero code this block shows nothing, but the footer, spinner
            // and loading flag below are still reset.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BlackListEntity resultEntity = (BlackListEntity) response.getBaseEntity();
                if (resultEntity.getCode() == 0) {
                    int total = resultEntity.getBlackInfoEntities().size();
                    blackList.setPageIndex(resultEntity.getPageIndex());
                    blackList.setTotalSize(resultEntity.getTotalSize());
                    // An empty page marks the list as fully fetched, which stops scroll paging
                    // even when the server total is larger.
                    blackList.setmHasGetAll(total > 0 ? false : true);
                    // Page index 1 or lower means a fresh load, so earlier rows are dropped before
                    // the new page is appended.
                    if (resultEntity.getPageIndex() <= 1) {
                        blackList.getBlackInfoEntities().clear();
                    }

                    // The page-number indicator appears only from page 3 onward; for example, a
                    // response for page 3 shows "3" and resets the hide count.
                    if (pageIndexView.getVisibility() == View.GONE) {
                        if (resultEntity.getPageIndex() > 2) {
                            pageIndexView.setVisibility(View.VISIBLE);
                        }
                    }
                    pageIndexHideCount = 0;
                    pageIndexView.setText("" + resultEntity.getPageIndex());
                    // An empty page only shows the empty message; rows already on screen from
                    // earlier pages stay in the adapter.
                    if (total <= 0) {
                        TextView emptyView = (TextView) activity.findViewById(R.id.tv_empty);
                        emptyView.setText("当前没有黑名单！");
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        blackList.getBlackInfoEntities().addAll(resultEntity.getBlackInfoEntities());
                        // The adapter is created and attached only once, then handed the whole
                        // accumulated list rather than just the new page.
                        if (blackListAdapter == null) {
                            blackListAdapter = new BlackListAdapter(activity);
                            contentListView.setAdapter(blackListAdapter);
                        }
                        blackListAdapter.setEntities(blackList.getBlackInfoEntities());
                    }
                }
            }
            contentListView.removeFooterView(footerView);
            contentRefresh.setRefreshing(false);
            loading = false;
        }
        if (response instanceof CommentsResponse) {
            int type = ((CommentsResponse) response).getType();
            // Responses of any other comment type pass through this block without touching the
            // list or the loading flag.
            if (type == 3) {//获取评论
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    CommentListEntity resultEntity = (CommentListEntity) response.getBaseEntity();
                    if (resultEntity.getCode() == 0) {
                        int total = resultEntity.getComments().size();
                        commentList.setPageIndex(resultEntity.getPageIndex());
                        commentList.setTotalSize(resultEntity.getTotalSize());
                        commentList.setHasGetAll(total > 0 ? false : true);
                        if (resultEntity.getPageIndex() <= 1) {
                            commentList.getComments().clear();
                        }

                        if (pageIndexView.getVisibility() == View.GONE) {
                            if (resultEntity.getPageIndex() > 2) {
                                pageIndexView.setVisibility(View.VISIBLE);
                            }
                        }
                        pageIndexHideCount = 0;
                        pageIndexView.setText("" + resultEntity.getPageIndex());
                        // An empty page clears the accumulated comments whatever its index and
                        // puts the reply adapter on the list with the no-comments hint. So after
                        // two pages of 20 comments, an empty page 3 also leaves commentList with
                        // nothing.
                        if (total <= 0) {
                            commentList.getComments().clear();
                            if (replyAdapter == null) {
                                replyAdapter = new MyReplyAdapter(activity);
                            }
                            commentListView.setAdapter(replyAdapter);
                            emptyHintView.setText("您还没有评论过！");
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            emptyHintView.setVisibility(View.INVISIBLE);
                            // The comment adapter is rebuilt from the full accumulated list on
                            // each page, so its order matches commentList, and that order is what
                            // the edit and apply-top handlers index into.
                            commentList.getComments().addAll(resultEntity.getComments());
                            commentAdapter.clear();
                            commentAdapter.addItems(commentList.getComments());
                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(activity, resultEntity.getMessage());
                    }
                } else {
                    // A failed request shows the refresh icon, whose click reloads page 1 of the
                    // current type and filter.
                    activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
                    ToastUtil.showToast(activity, response.getTaskErrorMessage());
                }
                commentListView.removeFooterView(footerView);
                commentRefresh.setRefreshing(false);
                loading = false;
            }
        }
        if (response instanceof NoticeResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                NoticeListEntity resultEntity = (NoticeListEntity) response.getBaseEntity();
                if (resultEntity.getCode() == 0) {
                    int total = resultEntity.getNotices().size();
                    noticeList.setPageIndex(resultEntity.getPageIndex());
                    noticeList.setTotalSize(resultEntity.getTotalSize());
                    noticeList.setmHasGetAll(total > 0 ? false : true);
                    // Same paging rules as the blacklist: index 1 or lower starts over, and an
                    // empty page sets the all-fetched flag.
                    if (resultEntity.getPageIndex() <= 1) {
                        noticeList.getNotices().clear();
                    }

                    if (pageIndexView.getVisibility() == View.GONE) {
                        if (resultEntity.getPageIndex() > 2) {
                            pageIndexView.setVisibility(View.VISIBLE);
                        }
                    }
                    pageIndexHideCount = 0;
                    pageIndexView.setText("" + resultEntity.getPageIndex());
                    if (total <= 0) {
                        TextView emptyView = (TextView) activity.findViewById(R.id.tv_empty);
                        emptyView.setText("您没有收到任何通知！");
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        noticeList.getNotices().addAll(resultEntity.getNotices());
                        if (noticeAdapter == null) {
                            noticeAdapter = new NoticeAdapter(activity);
                        }
                        // setAdapter resets the list's scroll position, so the adapter is attached
                        // only when none is set or a different one is showing.
                        if (contentListView.getAdapter() == null) {
                            contentListView.setAdapter(noticeAdapter);
                        } else if (!isAdapterShown(contentListView, noticeAdapter)) {
                            contentListView.setAdapter(noticeAdapter);
                        }
                        noticeAdapter.setNotices(noticeList.getNotices());
                    }
                } else {
                    ToastUtil.showToast(activity, resultEntity.getMessage());
                }
            } else {
                activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            contentListView.removeFooterView(footerView);
            contentRefresh.setRefreshing(false);
            loading = false;
        }
        // Opens the detail screen for an app fetched elsewhere. The app id is copied from the
        // response into the entity before it is passed as an extra, and REORDER_TO_FRONT brings an
        // existing detail activity forward instead of stacking a new one.
        if (response instanceof AppDetailResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    AppDetailResponse appDetailResponse = (AppDetailResponse) response;
                    AppEntity entity = (AppEntity) baseEntity;
                    entity.setAppId(appDetailResponse.getAppId());
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", entity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }
        // Patches a comment in place after an edit. The row is found by its list position and
        // changed only if its id still matches the response, so a list that shifted meanwhile is
        // left alone.
        if (response instanceof EditCommentResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    EditCommentResponse appDetailResponse = (EditCommentResponse) response;
                    int positionId = appDetailResponse.getPositionId();
                    long commentId = appDetailResponse.getCommentId();
                    String content = appDetailResponse.getContent();
                    int star = appDetailResponse.getStar();
                    CommentEntity comment = commentList.getComments().get(positionId);
                    if (comment != null && comment.getCommentId() == commentId) {
                        comment.setContent(content);
                        comment.setStar(star);
                    }
                    ToastUtil.showToast(activity, "编辑评论成功");
                } else {
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }
        // Uses the same position-plus-id match as the edit handler, then sets the matched
        // comment's status to 25; a failure code only shows the server message.
        if (response instanceof CommentApplyTopResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    CommentApplyTopResponse appDetailResponse = (CommentApplyTopResponse) response;
                    int positionId = appDetailResponse.getPositionId();
                    long commentId = appDetailResponse.getCommentId();
                    CommentEntity comment = commentList.getComments().get(positionId);
                    if (comment != null && comment.getCommentId() == commentId) {
                        comment.setStatus(25);
                    }
                } else {
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }
        if (response instanceof DemandResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                DemandResponse demandResponse = (DemandResponse) response;
                // Demand types 2 and 3 do not carry a list; for them this block only resets the
                // footer, spinner and loading flag further down.
                if (demandResponse.getDemandType() != 3 && demandResponse.getDemandType() != 2) {
                    //查看点播列表
                    DemandListEntity resultEntity = (DemandListEntity) response.getBaseEntity();
                    if (resultEntity.getCode() == 0) {
                        int total = resultEntity.getmDemandGame().size();
                        demandList.setPageIndex(resultEntity.getPageIndex());
                        demandList.setTotalSize(resultEntity.getTotalSize());
                        demandList.setHasGetAll(total > 0 ? false : true);
                        // On the first page of the user's own demands, drafts are re-read and
                        // placed before the server rows, and the count includes them. For example,
                        // 2 drafts and 0 server rows give a total of 2, so the non-empty branch
                        // shows just the drafts.
                        if (resultEntity.getPageIndex() <= 1) {
                            demandList.getmDemandGame().clear();

                            if (((DemandResponse) response).getDemandType() == 1) {
                                String entitiesJson = AppSettings.getPreferenceValue(activity, "dianbo_" + AppSettings.getUserId(activity));
                                // An empty preference keeps whatever drafts were parsed before; a
                                // parse failure drops them, so no drafts are shown.
                                if (!StringUtils.isEmpty(entitiesJson)) {
                                    try {
                                        draftGames = JSON.parseArray(entitiesJson, DemandGameEntity.class);
                                    } catch (Exception e) {
                                        draftGames = null;
                                    }
                                }
                                if (draftGames != null && draftGames.size() > 0) {
                                    demandList.getmDemandGame().addAll(draftGames);
                                    total = draftGames.size() + total;
                                }
                            }
                        }

                        if (pageIndexView.getVisibility() == View.GONE) {
                            if (resultEntity.getPageIndex() > 2) {
                                pageIndexView.setVisibility(View.VISIBLE);
                            }
                        }
                        pageIndexHideCount = 0;
                        pageIndexView.setText("" + resultEntity.getPageIndex());
                        // An empty demand page attaches the adapter but gives it no new data. For
                        // the user's list, the hint depends on whether drafts filled it; for the
                        // full list, the quota and notice text are refreshed before the empty hint
                        // is shown.
                        if (total <= 0) {
                            if (demandAdapter == null) {
                                demandAdapter = new DemandGameAdapter(activity);
                            }
                            if (commentListView.getAdapter() == null) {
                                commentListView.setAdapter(demandAdapter);
                            } else if (!isAdapterShown(commentListView, demandAdapter)) {
                                commentListView.setAdapter(demandAdapter);
                            }

                            if (((DemandResponse) response).getDemandType() == 1) {
                                if (demandList.getmDemandGame().size() > 0) {
                                    emptyHintView.setVisibility(View.INVISIBLE);
                                } else {
                                    emptyHintView.setText("您还没有点播游戏！");
                                    emptyHintView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                //更新点播状态
                                dailySurplus = resultEntity.getSurplus();
                                // Quota values come with every full-list response, empty or not,
                                // so the dialog text and the confirm checks follow the latest
                                // server figures.
                                needGold=resultEntity.getmNeedGold();
                                dailyMaxNum=resultEntity.getmMaxNum();
                                ((TextView) demandNoticeView.findViewById(R.id.noticeContent)).setText(
                                         Html.fromHtml("1.每天最多限点<u>"
                                        +dailyMaxNum+"</u>个游戏(无效点播不计数)" +
                                        "\n2.每人每天限点播一个游戏" +
                                        "\n3.同一人使用多个帐号点播一经发现永久封号" +
                                        "\n4.点播每天早上八点开始" +
                                        "\n5.点播将收取<u>" + needGold + "</u>金币" +
                                        "\n6.被封的帐号无法参加点播" +
                                        "\n7.点播前请先搜索是否已存在相同点播" +
                                        "\n8.修改只做简单修改(如无限币)不做严重影响平衡的BT修改" +
                                        "\n9.如果站内已经有修改版无特殊情况不重复修复" +
                                        "\n10.一个用户三天内限点播一次" +
                                        "\n11.版本更新请点游戏详情页反馈无需点播符合以下条件可能会被作废并不退回金币" +
                                        "\n1.容量10M以下的国产游戏" +
                                        "\n2.非安卓平台的游戏" +
                                        "\n3.求汉化或移植游戏" +
                                        "\n4.处理失败超过3次的游戏" +
                                        "\n5.点播游戏不明确" +
                                        "\n6.需要积分的游戏(很多是假游戏或含恶意广告)" +
                                        "\n7.不破解软件" +
                                        "\n8.点播前请先试玩,没有具体修改说明的一律无效" +
                                        "\n9.兼容性问题无法修复" +
                                        "\n10.联网游戏" +
                                        "\n11.网站里已存在更新的版本" +
                                        "\n12.日文游戏或者韩文游戏" +
                                        "\n13.网站里已存在修改版"));

                                // A non-negative surplus leaves statusMessage as it was, so an old
                                // pause message can stay until another negative value replaces it.
                                if (dailySurplus < 0) {
                                    statusMessage = resultEntity.getMessage();
                                }
                                emptyHintView.setText("没有点播信息！");
                                emptyHintView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            emptyHintView.setVisibility(View.INVISIBLE);
                            // Server rows go after any drafts added above. The adapter is attached
                            // only when the list has none, and setData below passes the merged
                            // list with the current quota.
                            demandList.getmDemandGame().addAll(resultEntity.getmDemandGame());
                            if (demandAdapter == null) {
                                demandAdapter = new DemandGameAdapter(activity);
                            }
                            if (commentListView.getAdapter() == null) {
                                commentListView.setAdapter(demandAdapter);
                            }
                            //更新点播状态
                            dailySurplus = resultEntity.getSurplus();
                            needGold=resultEntity.getmNeedGold();
                            dailyMaxNum=resultEntity.getmMaxNum();
                            ((TextView) demandNoticeView.findViewById(R.id.noticeContent)).setText(
                                    Html.fromHtml("1.每天最多限点<u>"
                                            +dailyMaxNum+"</u>个游戏(无效点播不计数)<br/>" +
                                            "2.每人每天限点播一个游戏<br/>" +
                                            "3.同一人使用多个帐号点播一经发现永久封号<br/>" +
                                            "4.点播每天早上八点开始<br/>" +
                                            "5.点播将收取<u>" + needGold + "</u>金币<br/>" +
                                            "6.被封的帐号无法参加点播<br/>" +
                                            "7.点播前请先搜索是否已存在相同点播<br/>" +
                                            "8.修改只做简单修改(如无限币)不做严重影响平衡的BT修改<br/>" +
                                            "9.如果站内已经有修改版无特殊情况不重复修复<br/>" +
                                            "符合以下条件可能会被作废并不退回金币<br/>" +
                                            "1.容量10M以下的国产游戏<br/>" +
                                            "2.非安卓平台的游戏<br/>" +
                                            "3.求汉化或移植游戏<br/>" +
                                            "4.处理失败超过3次的游戏<br/>" +
                                            "5.点播游戏不明确<br/>" +
                                            "6.需要积分的游戏(很多是假游戏或含恶意广告)<br/>" +
                                            "7.不破解软件<br/>" +
                                            "8.点播前请先试玩,没有具体修改说明的一律无效<br/>" +
                                            "9.兼容性问题无法修复<br/>" +
                                            "10.联网游戏<br/>" +
                                            "11.网站里已存在更新的版本<br/>" +
                                            "12.日文游戏或者韩文游戏<br/>" +
                                            "13.网站里已存在修改版"));

                            // The adapter receives the surplus and message together with the rows,
                            // so rows added in the same response show the same quota that the
                            // confirm button checks.
                            if (dailySurplus < 0) {
                                statusMessage = resultEntity.getMessage();
                            }
                            demandAdapter.setData(demandList.getmDemandGame(), dailySurplus, statusMessage);
                        }
                    } else {
                        ToastUtil.showToast(activity, resultEntity.getMessage());
                    }
                }
            } else {
                activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            commentListView.removeFooterView(footerView);
            commentRefresh.setRefreshing(false);
            loading = false;
        }
        //获取评论的回复列表
        if (response instanceof MyReplysResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                MyReplyListEntity resultEntity = (MyReplyListEntity) response.getBaseEntity();
                if (resultEntity.getCode() == 0) {
                    int total = resultEntity.getmMyReplys().size();
                    myReplyList.setPageIndex(resultEntity.getPageIndex());
                    myReplyList.setTotalSize(resultEntity.getTotalSize());
                    myReplyList.setmHasGetAll(total > 0 ? false : true);
                    if (resultEntity.getPageIndex() <= 1) {
                        myReplyList.getmMyReplys().clear();
                    }
                    if (pageIndexView.getVisibility() == View.GONE) {
                        if (resultEntity.getPageIndex() > 2) {
                            pageIndexView.setVisibility(View.VISIBLE);
                        }
                    }
                    pageIndexHideCount = 0;
                    pageIndexView.setText("" + resultEntity.getPageIndex());
                    if (total <= 0) {
                        myReplyList.getmMyReplys().clear();
                        if (replyAdapter == null) {
                            replyAdapter = new MyReplyAdapter(activity);
                        }
                        if (commentListView.getAdapter() == null) {
                            commentListView.setAdapter(replyAdapter);
                        } else if (!isAdapterShown(commentListView, replyAdapter)) {
                            commentListView.setAdapter(replyAdapter);
                        }
                        emptyHintView.setText("您还没有回复！");
                        emptyHintView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                        emptyHintView.setVisibility(View.INVISIBLE);
                        myReplyList.getmMyReplys().addAll(resultEntity.getmMyReplys());
                        if (replyAdapter == null) {
                            replyAdapter = new MyReplyAdapter(activity);
                        }
                        if (commentListView.getAdapter() == null) {
                            commentListView.setAdapter(replyAdapter);
                        } else if (!isAdapterShown(commentListView, replyAdapter)) {
                            commentListView.setAdapter(replyAdapter);
                        }
                        replyAdapter.setReplies(myReplyList.getmMyReplys());
                    }
                } else {
                    ToastUtil.showToast(activity, resultEntity.getMessage());
                }
            } else {
                activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            commentListView.removeFooterView(footerView);
            commentRefresh.setRefreshing(false);
            loading = false;
        }
    }

    /**
     * Field initializers run before the constructor body whatever their position in the file, so
     * this flag and the listeners below already exist when the constructor uses them.
     */
    private boolean returnToMyDemand = false;

    /**
     * Bound to the looper of the thread that builds the page, so countdown ticks run on that
     * thread and may change the confirm button.
     */
    Handler handler = new Handler();
    private int countdownSeconds = 0;

    /**
     * One-second countdown for the confirm button. From 5 it shows 4, 3, 2, 1 and 0 on successive
     * ticks and enables the button on the sixth tick, about six seconds after the dialog opens.
     * Only then does the click listener get attached.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                confirmButton.setText("确认(" + countdownSeconds + "秒)");
                handler.postDelayed(countdownTask, 1000);
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setText("确认");
                confirmButton.setOnClickListener(clickListener);
                // Drops any other pending copy of this task still queued on the handler.
                handler.removeCallbacks(countdownTask);
            }
        }
    };

    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down event triggers a search, so one Enter press does not search twice.
            // Returning true also keeps the Enter key from reaching the text field.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
                return true;
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Both dialog buttons are looked up in the dialog window on each show, since the content view
     * is installed afresh then.
     */
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * One listener serves every clickable view on this screen and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_search:
                    // The search keeps its keyword for paging and always loads page 1 of the full
                    // demand list. It does not switch the tab layouts, and a blank entry only
                    // shows a prompt.
                    searchKeyword = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(searchKeyword)) {
                        ToastUtil.showToast(activity, R.string.search_prompt);
                    } else {
                        ToastUtil.hideKeyboard(activity, searchInput);
                        subFilter = 0;
                        loadPage(pageType, subFilter, 1, false);
                    }
                    break;
                case R.id.iv_refresh:
                    loadPage(pageType, subFilter, 1, false);
                    break;
                // Confirm in the demand dialog. Each check below that applies overwrites the title
                // and message set by an earlier one, so -2 wins over -1, -1 over 0, and 0 over the
                // time rule. If any applies, the user may only save a draft; otherwise the demand
                // screen opens.
                case R.id.btn_check:
                    Date date = new Date(System.currentTimeMillis());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int hour = cal.get(Calendar.HOUR);
                    int min = cal.get(Calendar.MINUTE);
                    int amPm = cal.get(Calendar.AM_PM);
                    String title = "";
                    String message = "";
                    boolean hasExcute = false;
                    // Calendar.HOUR runs from 0 to 11, so the AM_PM test limits this to the
                    // morning. For example, 7:30 is blocked, while 7:56 passes because the minute
                    // exceeds 55.
                    if (hour >= 0 && hour < 8 && min >= 0 && min <= 55 && amPm == Calendar.AM) {
                        message = "点播游戏时间为每日8点开始 您可以预先保存点播信息";
                        title = "点播未开始";
                        hasExcute = true;
                    }
                    if (dailySurplus == 0) {
                        title = "名额已满";
                        message = "今日点播余额已满 您也可以预先保存点播信息 明天再来";
                        hasExcute = true;
                    }
                    if (dailySurplus == -1) {
                        title = "暂停点播";
                        message = statusMessage + " 您也可以预先保存点播信息 明天再来";
                        hasExcute = true;
                    }

                    if (dailySurplus == -2) {
                        message = statusMessage + " 您也可以预先保存点播信息 明天再来";
                        hasExcute = true;
                        title = "今日已点播";
                    }

                    if (hasExcute) {
                        ToastUtil.showDialog(activity, title, message, "预存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<DemandGameEntity> demandEntities;
                                String entitiesJson = AppSettings.getPreferenceValue(activity, "dianbo_" + AppSettings.getUserId(activity));
                                // The draft screen opens only while fewer than 5 drafts are
                                // stored; an empty preference or a null parse result counts as
                                // room.
                                if (StringUtils.isEmpty(entitiesJson)) {
                                    demandEntities = new ArrayList<>();
                                } else {
                                    demandEntities = JSON.parseArray(entitiesJson, DemandGameEntity.class);
                                }
                                if (demandEntities == null || demandEntities.size() < 5) {
                                    Intent intent = new Intent(activity, DemandGameActivity.class);
                                    intent.putExtra("extra_demanddraft", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    activity.startActivity(intent);
                                } else {
                                    ToastUtil.showToast(activity, "您已有5条预存点播信息，请删除后再预存");
                                }
                                if (demandDialog != null && demandDialog.isShowing()) {
                                    demandDialog.cancel();
                                }
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        if (demandDialog != null && demandDialog.isShowing()) {
                            demandDialog.cancel();
                        }
                        Intent intent = new Intent(activity, DemandGameActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }

                    break;
                case R.id.btn_cancel:
                    if (demandDialog != null) {
                        demandDialog.dismiss();
                    }
                    break;
                case R.id.btn_dianbo:
                    // Disabling the confirm button left from an earlier show makes it wait through
                    // the countdown again when the dialog reopens.
                    if (confirmButton != null) {
                        if (confirmButton.isEnabled()) {
                            confirmButton.setEnabled(false);
                        }
                    }
                    String uid = AppSettings.getUserId(activity);
                    // Without a login only the login prompt appears; with one, the countdown
                    // restarts at 5 and the notice dialog opens.
                    if (StringUtils.isEmpty(uid)) {
                        ToastUtil.showDialog(activity, "登录提醒", "您还未登录，请登录后再点播", "登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        countdownSeconds = 5;
                        demandDialog.show();
                        Window window = demandDialog.getWindow();
                        // Set after show(), which installs the dialog's own layout, so this call
                        // replaces that layout with the shared notice view.
                        window.setContentView(demandNoticeView);

                        confirmButton = (TextView) window.findViewById(R.id.btn_check);
                        // The first tick is posted one second ahead while the button shows the
                        // full count, so the countdown starts from 5 without skipping a number.
                        handler.postDelayed(countdownTask, 1000);
                        confirmButton.setText("确认(" + countdownSeconds + " 秒)");
                        cancelButton = (TextView) window.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(clickListener);
                    }
                    break;
                case R.id.rb_myComment: {//评论列表
                    // Both tabs clear the search first, so switching tabs always drops any keyword
                    // filter.
                    searchKeyword = null;
                    if (searchInput != null) {
                        searchInput.setText("");
                    }
                    // For types 2 and 4 this tab only clears the search field and loads nothing.
                    if (pageType == 6 || pageType == 1) {
                        replyMode = 0;
                        myCommentLayout.setVisibility(View.VISIBLE);
                        myReplyLayout.setVisibility(View.GONE);
                        subFilter = 0;
                        loadPage(pageType, subFilter, 1, false);
                    }
                    break;
                }
                case R.id.rb_myReply://回复列表
                    searchKeyword = null;
                    if (searchInput != null) {
                        searchInput.setText("");
                    }
                    if (pageType == 6 || pageType == 1) {
                        // The second tab needs a login. Both dialog buttons reset replyMode and
                        // subFilter to 0, so a later reload does not try to load a list the user
                        // cannot see.
                        if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                            ToastUtil.showDialog(activity, "登录提醒", "您还未登录，请登录后再点播", "登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    replyMode = 0;
                                    subFilter = 0;
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    replyMode = 0;
                                    subFilter = 0;
                                }
                            });
                        } else {
                            // replyMode is set before the load so that any later reload also stays
                            // on the user's own list.
                            replyMode = 1;
                            myCommentLayout.setVisibility(View.GONE);
                            myReplyLayout.setVisibility(View.VISIBLE);
                            subFilter = 1;
                            loadPage(pageType, subFilter, 1, false);
                        }
                    }
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.rg) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        switch (i) {
                            case 0:
                                subFilter = 0;
                                loadPage(pageType, subFilter, 1, false);
                                break;
                            case 1:
                                if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                                    ToastUtil.showDialog(activity, "登录提醒", "您还未登录，请登录后再点播", "登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivity(intent);
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                } else {
                                    subFilter = 1;
                                    loadPage(pageType, subFilter, 1, false);
                                }
                                break;
                            default:
                                break;
                        }
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        }
    };

    /**
     * Pull refresh always starts again from page 1 with the spinner left on until the response
     * handler clears it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadPage(pageType, subFilter, 1, true);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The number of rows below the visible ones (total minus first minus visible) must lie
            // between 1 and 6. For example, total 20, first 10 and visible 5 leave 5 rows, which
            // requests the next page; a count of 0 requests nothing.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 7) {
                if (totalItemCount - firstVisibleItem - visibleItemCount > 0) {
                    // 距离列表底部不足7项时加载下一页
                    if (pageType == 1) {
                        if (subFilter == 1) {
                            if (myReplyList.getmMyReplys().size() < myReplyList.getTotalSize() && !myReplyList.isHasGetAll())
                                loadPage(pageType, subFilter, myReplyList.getPageIndex() + 1, false);
                        } else if (commentList.getComments().size() < commentList.getTotalSize() && !commentList.isHasGetAll())
                            loadPage(pageType, subFilter, commentList.getPageIndex() + 1, false);
                    }
                    if (pageType == 2) {
                        if (noticeList.getNotices().size() < noticeList.getTotalSize() && !noticeList.isHasGetAll())
                            loadPage(pageType, subFilter, noticeList.getPageIndex() + 1, false);
                    }
                    if (pageType == 4) {
                        if (blackList.getBlackInfoEntities().size() < blackList.getTotalSize() && !blackList.ismHasGetAll())
                            loadPage(pageType, subFilter, blackList.getPageIndex() + 1, false);
                    }
                    // Type 6 pages through demandList whichever tab is showing, and any drafts at
                    // its head count toward its size.
                    if (pageType == 6) {
                        if (demandList.getmDemandGame().size() < demandList.getTotalSize() && !demandList.isHasGetAll())
                            loadPage(pageType, subFilter, demandList.getPageIndex() + 1, false);
                    }
                }
            }
        }
    };

}
