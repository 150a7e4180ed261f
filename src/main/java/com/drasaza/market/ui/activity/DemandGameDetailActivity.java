/*
 * Shows one game demand with its reply list and lets a logged-in user post a reply. The demand id
 * comes from the launching intent, and initViews builds the detail block as the list header. The
 * scroll listener's first callback calls loadPage, which sends a detail request that
 * onHttpResponse answers by filling the header views and handing the replies to the adapter.
 * Posting a reply is held back by a one-minute cool-down stored in AppSettings, and a successful
 * reply is shown at the top of the list straight away. The loading flag, footer row and refresh
 * spinner are set by loadPage and reset at the end of onHttpResponse, whatever response arrives.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DemandGameEntity;
import com.drasaza.market.data.entity.DemandGameReplyEntity;
import com.drasaza.market.data.entity.ReplysEntity;
import com.drasaza.market.http.request.DianBoRequest;
import com.drasaza.market.http.request.ReplyDianBoRequest;
import com.drasaza.market.http.response.AppDetailResponse;
import com.drasaza.market.http.response.DemandResponse;
import com.drasaza.market.http.response.ReplyDemandResponse;
import com.drasaza.market.ui.adapter.DemandGameReplyAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.CustomView.RoundButton;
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
import java.util.regex.Pattern;

/**
 * 游戏点播详情界面
 */
public class DemandGameDetailActivity extends BaseActivity {

    // 点播ID
    private int demandId = 0;

    // 头部控件
    private DynamicImageView avatarView; // 头像
    private RelativeLayout appInfoLayout; //应用信息布局
    private TextView demandContentView; // 点播说明
    private TextView nameView; // 用户名
    private TextView commentTimeView; //评论时间
    private TextView infoView; //信息
    private TextView titleView; // 标题
    private TextView replyCountView; //所有回复数
    private TextView resultView; // 处理结果
    private TextView levelView; // 等级
    private TextView statusView; // 状态
    private TextView replyContentView; // 回复内容

    private ListView replyListView; // 回复列表
    private TextView emptyView; // 回复列表为空时的提示
    private View headerView;  // 列表底部加载提示
    private SwipeRefreshLayout refreshLayout;
    private DemandGameReplyAdapter adapter; // 回复列表适配器
    private RoundButton commentButton; // 提交按钮

    /**
     * Paging state read by the scroll listener: how many replies are loaded, the total, and the
     * current page index.
     */
    private ReplysEntity replys = new ReplysEntity();

    /**
     * Set from the server's reply sum on each detail response and raised by one for each reply
     * posted here, so the shown count changes without a reload.
     */
    private int replyCount = 0; //评论总数
    /**
     * Set by loadPage and cleared at the end of onHttpResponse for any response, so a second
     * loadPage call while a request is out does nothing.
     */
    private boolean loading; // 是否正在加载数据
    /**
     * Makes the first onScroll callback load page one instead of checking whether more replies are
     * needed.
     */
    private boolean firstLoad = true; // 是否第一次加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_game_detail);

        // A missing extra leaves the id at 0, and that value is still sent in the detail request.
        demandId = getIntent().getIntExtra("extra_demandid", 0);

        setupColorArea();

        initViews();
    }

    private void initViews() {

        // Inflated without a parent and added as the list header at the end of initViews, so the
        // views looked up on it below scroll together with the replies.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_demandgame_detail, null);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptrlv_reply);

        replyListView = (ListView) findViewById(R.id.reply_list);
        replyListView.setVerticalScrollBarEnabled(false);

        avatarView = (DynamicImageView)view.findViewById(R.id.User_Icon);
        appInfoLayout = (RelativeLayout)view.findViewById(R.id.rl_appInfo); // 应用信息布局

        demandContentView = (TextView)view.findViewById(R.id.tv_demandContent); // 点播内容
        nameView = (TextView)view.findViewById(R.id.tv_name); // 用户名
        commentTimeView = (TextView)view.findViewById(R.id.tv_commenttime); //评论时间
        infoView = (TextView)view.findViewById(R.id.tv_info); //信息
        titleView = (TextView)view.findViewById(R.id.comment_content); // 标题
        replyCountView = (TextView)view.findViewById(R.id.tv_Reply_count); //所有回复数
        resultView = (TextView)view.findViewById(R.id.tv_result); // 处理结果
        levelView = (TextView)view.findViewById(R.id.tv_level); // 等级
        statusView = (TextView)view.findViewById(R.id.tv_status); // 状态

        // Looked up in the activity layout, not in the inflated header block like the views around
        // it.
        replyContentView = (TextView)findViewById(R.id.reply_content); // 回复内容
        emptyView = (TextView) view.findViewById(R.id.tv_empty1);

        headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_list_head, null);
        // Attached while the list has no adapter yet; it is removed again at the end of initViews,
        // and loadPage adds it back only for pages above one.
        replyListView.addFooterView(headerView);
        replyListView.setOnScrollListener(scrollListener);

        ColorPressChangeTextView backButton = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        // 下拉刷新列表
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));

        // 回复区域与登录区域
        RelativeLayout replyArea = (RelativeLayout) findViewById(R.id.reply_area);
        RelativeLayout replyLoginArea = (RelativeLayout) findViewById(R.id.reply_loginarea);
        // Checked at creation; onRestart creates the screen again once a login made meanwhile is
        // stored.
        if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) { // 用户已登录
            replyArea.setVisibility(View.VISIBLE);
            replyLoginArea.setVisibility(View.GONE);
            commentButton = (RoundButton) findViewById(R.id.rb_docomment);
            commentButton.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // An empty stored time means no reply has been recorded as sent yet,
                            // so the request goes out at once.
                            String commentTime = AppSettings.getCommentColdTime(activity);
                            if(StringUtils.isEmpty(commentTime)){
                                ReplyDianBoRequest replyDianBoRequest = new ReplyDianBoRequest(BaseEntity.class,
                                        demandId,
                                        AppSettings.getUserId(activity),
                                        replyContentView.getText().toString(),
                                        DownloadFormatter.getVersionCode(activity));

                                ReplyDemandResponse replyDemandResponse = new ReplyDemandResponse(demandId);
                                replyDemandResponse.setCommentContent(replyContentView.getText().toString()); // 设置回复内容
                                // The response object carries the demand id and the typed text, so
                                // onHttpResponse can show the new reply without reading the input
                                // box again.
                                RequestManager.execute(activity, replyDianBoRequest, replyDemandResponse);
                            }else{
                                // The stored time is written with seconds, but parse reads only up
                                // to the minutes and ignores the trailing text, so the seconds are
                                // dropped.
                                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                try {
                                    Date oldTime = formatter.parse(commentTime);
                                    Date curTime = new Date(System.currentTimeMillis());

                                    long time = curTime.getTime() - oldTime.getTime();
                                    // Whole minutes since the stored time, cut down by integer
                                    // division before the float cast. Example: a stored 10:00:40
                                    // is read as 10:00; at 10:01:05 the gap is 65000 ms, which
                                    // gives 1, so the reply is sent.
                                    float minutes = time / 60000; // 转化分钟数
                                    if( minutes >= 1){ // 距上次回复至少一分钟才允许回复
                                        ReplyDianBoRequest replyDianBoRequest = new ReplyDianBoRequest(BaseEntity.class,
                                                demandId,
                                                AppSettings.getUserId(activity),
                                                replyContentView.getText().toString(),
                                                DownloadFormatter.getVersionCode(activity));

                                        ReplyDemandResponse replyDemandResponse = new ReplyDemandResponse(demandId);
                                        replyDemandResponse.setCommentContent(replyContentView.getText().toString());
                                        RequestManager.execute(activity, replyDianBoRequest, replyDemandResponse);
                                    }else{
                                        ToastUtil.showToast(activity, "您的提交速度过快，请稍后再试");
                                    }
                                } catch (ParseException e) {
                                    // If the stored time cannot be parsed, nothing is sent and no
                                    // message is shown.
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
            );
        } else { // 用户未登录
            replyArea.setVisibility(View.GONE);
            replyLoginArea.setVisibility(View.VISIBLE);

            RoundButton loginButton = (RoundButton) findViewById(R.id.rb_loginbtn); // 登录按钮
            loginButton.setOnClickListener(

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
            );
        }
        // Removed so the first screen shows no loading row; loadPage adds it back only for later
        // pages.
        replyListView.removeFooterView(headerView); // 移除底部加载提示
        // Added before any adapter is set (the adapter is created on the first detail response),
        // so the detail block becomes the list's first row, above the replies.
        replyListView.addHeaderView(view);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from LoginActivity with a user stored: built again, the screen shows the reply area.
        if (findViewById(R.id.reply_loginarea).getVisibility() == View.VISIBLE
                && !StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            // Only when the login area was showing, so a screen that already had a logged-in user
            // is not rebuilt on every restart.
            recreate();
        }
    }

    // 加载数据
    public void loadPage(int page, boolean holder) {
        // Ignores the call while an earlier request is still waiting for its response.
        if (loading) {
            return;
        }
        loading = true;
        // Later pages show the footer row instead of the spinner; removing it first keeps it from
        // being attached twice. Page one shows the swipe spinner only when holder is true, and a
        // pull-to-refresh already in progress is left spinning.
        if (page > 1) {
            replyListView.removeFooterView(headerView);
            replyListView.addFooterView(headerView);
        } else if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(holder);
        }
        //开始发请求
        DianBoRequest replyRequest = new DianBoRequest(DemandGameEntity.class, demandId); // 请求游戏点播详情
        // Type 3 is what onHttpResponse checks before treating the reply as the demand detail. The
        // request names only the demand, so the page number changes the loading indicator but not
        // what is fetched.
        DemandResponse replyResponse = new DemandResponse(3);
        RequestManager.execute(activity, replyRequest, replyResponse);
    }

    // 下拉刷新
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads page one; holder true keeps the spinner showing until the
            // response arrives.
            loadPage(1, true);
        }
    };

    // 滚动到底部加载更多评论数据
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // 初次进入此界面，加载首页数据
            if (firstLoad) {
                // The first callback comes without any user scrolling, so this starts the first
                // load of the screen.
                loadPage(1, false);
                firstLoad = false;
            } else {
                // Rows below the visible window, with header and footer counted. Example: 30 rows,
                // first visible 20 and 6 visible gives 4, which loads the next page if the server
                // holds more replies; 0 at the very end of the list does not.
                int lastItem = totalItemCount - firstVisibleItem - visibleItemCount;
                if (lastItem < 7 && lastItem > 0 && replys.getReplys().size() < replys.getTotalSize()) {
                    loadPage(replys.getPageIndex() + 1, false);
                }
            }
        }
    };

    @Override
    protected void onHttpResponse(HttpResponse response) {

        if (response instanceof DemandResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {

            int demandType = ((DemandResponse)response).getDemandType();
            // Only type 3, as built in loadPage, carries the demand detail.
            if(demandType == 3){
                BaseEntity baseEntity = response.getBaseEntity();
                DemandGameEntity demandEntity = (DemandGameEntity) baseEntity;
                // Any non-zero code leaves the header and the list as they were.
                if (demandEntity.getCode() == 0) {

                    registerImageView(avatarView);
                    avatarView.loadImage(demandEntity.getmAvatar()); // 加载头像
                    nameView.setText(demandEntity.getmNickName()); // 设置用户名
                    levelView.setText(" LV."+demandEntity.getmLevel()+" ");
                    commentTimeView.setText(demandEntity.getmPostDate()); // 发布时间
                    infoView.setText(demandEntity.getmStatus()); // 发布信息状态
                    infoView.setTextColor(AppSettings.getSkinColor(activity)); // 改变状态颜色
                    titleView.setText(demandEntity.getmTitle()); // 标题
                    demandContentView.setText("说明:"+demandEntity.getmContent()); // 设置内容
                    // By default, tapping the status opens the demand's web page; a resolved app
                    // below replaces this listener.
                    statusView.setOnClickListener(new View.OnClickListener() { // 状态点击事件
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("extra_title",demandEntity.getmTitle());
                            intent.putExtra("extra_url",demandEntity.getmUrl());
                            activity.startActivity(intent);
                        }
                    });
                    // A final one-element array, so the anonymous listener below can capture it
                    // even though its value is assigned after the declaration.
                    final long[] appId = {0};
                    if(!StringUtils.isEmpty(demandEntity.getmExplain())){// 处理结果不为空时显示处理结果
                        resultView.setText("处理结果:"+demandEntity.getmExplain());
                        // Linking to an app needs a status containing 成功 and an explanation made
                        // only of digits. Example: a status with 成功 and explanation 1024 gives app
                        // id 1024; an explanation made of letters stays as plain result text.
                        if(demandEntity.getmStatus() != null && demandEntity.getmStatus().contains("成功") && Pattern.compile("[0-9]*").matcher(demandEntity.getmExplain()).matches() ){ // 用于判断是否是纯数字
                            appId[0] = Long.parseLong(demandEntity.getmExplain());
                            if(appId[0] > 0){
                                // The number is not shown as a result; instead, tapping the status
                                // opens that app's detail page rather than the web page.
                                resultView.setVisibility(View.GONE);
                                statusView.setOnClickListener(new View.OnClickListener() { // 跳转到对应应用详情
                                    @Override
                                    public void onClick(View v) {

                                        AppEntity appEntity = new AppEntity();
                                        appEntity.setAppId(appId[0]);
                                        Intent intent = new Intent(DemandGameDetailActivity.this, AppDetailXuanTingActivity.class);
                                        intent.putExtra("extra_app", appEntity);
                                        startActivity(intent);

                                    }
                                });
                            }
                        }
                    }

                    replyCount = demandEntity.getmReplySum();
                    replyCountView.setText(""+replyCount); // 总回复数
                    // Created on the first successful detail response, or on the first posted
                    // reply if that comes first, and reused after that.
                    if(adapter == null){ // 只创建一次适配器
                        adapter = new DemandGameReplyAdapter(activity);
                        replyListView.setAdapter(adapter);
                    }
                    List<DemandGameReplyEntity> demandGameReplyEntityList = demandEntity.getmDemandGameEntityList();
                    // A null or empty reply list shows the empty hint, but it is still handed to
                    // the adapter.
                    if(demandGameReplyEntityList != null && demandGameReplyEntityList.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.setReplies(demandEntity.getmDemandGameEntityList());
                }
            }
        }

        // Opens app detail with CLEAR_TOP, so an instance of that activity already in the task
        // comes to the front and the activities above it are closed. The demand id is passed
        // along. Only while this screen is in front: app detail's own reply reaches it too.
        if (response instanceof AppDetailResponse && !paused && response.getTaskError() == AsyncTask.TaskError.NONE) {
            BaseEntity baseEntity = response.getBaseEntity();
            if (baseEntity.getCode() == 0) {
                AppEntity entity = (AppEntity) baseEntity;
                // The app id is taken from the response object and written onto the entity before
                // the entity is passed to the next screen.
                entity.setAppId(((AppDetailResponse)response).getAppId());
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", entity);
                intent.putExtra("extra_demanddetailid",demandId); // 传递点播ID
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                ToastUtil.showToast(activity, baseEntity.getMessage());
            }
        }
        // The input is cleared and the keyboard hidden for every reply response, failed ones
        // included, before the result is checked.
        if (response instanceof ReplyDemandResponse) { // 提交评论
            // 清空输入框并隐藏软键盘
            replyContentView.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {


                    // 保存评论时间
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String commentTime = formatter.format(curDate);
                    // Starts the one-minute cool-down that the comment button checks before
                    // sending.
                    AppSettings.setCommentColdTime(activity,commentTime);

                    // Example: demand 12 and user u5 give the key demand_12_u5.
                    final String key = "demand_" + demandId + "_" +
                            AppSettings.getUserId(activity);
                    // 删除该点播的记录
                    AppSettings.removePreference(activity, key);
                    // 马上显示回复
                    if (userEntity != null) {

                        // With a user entity present, the reply is built here from its avatar and
                        // nickname; without one, page one is fetched again to show the reply.
                        DemandGameReplyEntity entity = new DemandGameReplyEntity();
                        entity.setmAvatar(userEntity.getAvatar());
                        entity.setmNickname(userEntity.getNickName());
                        entity.setmPostDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( new Date(System.currentTimeMillis())));// 发表日期
                        entity.setmContent(((ReplyDemandResponse) response).getCommentContent());
                        if(adapter == null){ // 只创建一次适配器
                            adapter = new DemandGameReplyAdapter(activity);
                            replyListView.setAdapter(adapter);
                        }
                        List<DemandGameReplyEntity> replies = adapter.getReplies();
                        // Index 0 puts the new reply at the top, and setReplies hands the changed
                        // list back so the list redraws.
                        replies.add(0, entity);
                        replyCount++; // 评论数加1
                        replyCountView.setText(""+replyCount);
                        adapter.setReplies(replies);
                    } else {
                        loadPage(1, false);
                    }
                    ToastUtil.showToast(activity, "回复成功");
                } else {
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }
        // 移除加载更多提示
        replyListView.removeFooterView(headerView);
        // Cleared for every response type, failed ones included, so the next loadPage call can
        // run.
        loading = false;
        // 移除刷新提示
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
