/*
 * Builds and runs a tabbed list screen inside NewUCContentActivity. The `type` value picks the
 * content: 1 is the user's comments and replies, 2 is notices, 4 is a black list, and 6 is a
 * searchable demand list plus the user's own demands. The constructor looks up the activity's
 * views, inflates one or two pages into the ViewPager and loads page 1 of the first tab; the
 * second tab is set up only when a logged-in user selects it or logs in. Every load goes through
 * requestData, which sends one request through RequestManager and sets the shared `loading` flag.
 * The list branches of onResponse merge each result into the held list entity, bind an adapter and
 * clear that flag. Scroll listeners ask for the next page near the end of a list, and a notice
 * dialog with a countdown gates the demand flow.
 */
package com.drasaza.market.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.drasaza.market.http.request.BlackListRequest;
import com.drasaza.market.http.request.CommentListRequest;
import com.drasaza.market.http.request.DianBoRequest;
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
import com.drasaza.market.ui.OnRecycleViewScrollListener;
import com.drasaza.market.ui.adapter.BlackListAdapter;
import com.drasaza.market.ui.adapter.CommentAdapter;
import com.drasaza.market.ui.adapter.DemandGameAdapter;
import com.drasaza.market.ui.adapter.MyReplyAdapter;
import com.drasaza.market.ui.adapter.NoticeAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.DemandGameActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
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
 * Every view it touches is found through findViewById on the activity passed in, so the activity's
 * layout must already be set before an instance is built.
 */
public class UcContentPage {
	private NewUCContentActivity activity;
	/**
	 * Handled values are 1, 2, 4 and 6; any other value adds no page, never calls initFirstTab and
	 * so starts no load.
	 */
	private int type;
	private MyViewPager viewPager;
	private TabLayout tabLayout;
	private List<View> pageViews;
	/**
	 * Index of the selected pager page. onPageSelected updates it only for types 1 and 6, so for
	 * types 2 and 4 it stays 0; refresh, search and paging requests are routed by it.
	 */
	private int tabIndex = 0;
	private SwipeRefreshLayout commentRefresh;// 评论，通知，黑名单
	private View footerView;// 评论,通知
	private RecyclerView recyclerView;// 滚动listView，评论
	private ListView listView;// 评论，通知，黑名单
	private CommentAdapter commentAdapter;
	private TextView emptyView;// 空列表提示
	/**
	 * Holds every comment page loaded so far; a response for page 1 or lower clears it before new
	 * items are appended.
	 */
	private CommentListEntity commentList = new CommentListEntity();
	private BlackListAdapter blackListAdapter;
	private BlackListEntity blackList = new BlackListEntity();
	private NoticeAdapter noticeAdapter;
	private NoticeListEntity noticeList = new NoticeListEntity();
	private String userId;
	private View refreshButton;
	private TextView pageIndexView;
	/**
	 * Static, so the count is shared by every instance. It counts calls to
	 * updatePageIndexVisibility while the page indicator is visible, and each list response resets
	 * it to 0.
	 */
	private static int pageIndexHideCount = 0;

	private SwipeRefreshLayout secondaryRefresh;// 第二页：我的回复，我的点播
	private ListView secondaryListView;// 第二页：我的回复，我的点播
	private MyReplyAdapter replyAdapter;
	private MyReplyListEntity myReplyList = new MyReplyListEntity();
	private DemandGameAdapter demandAdapter;
	private AlertDialog dialog;// 需求弹出框
	private View dialogView;
	private TextView confirmButton;
	private TextView cancelButton;
	private TextView dialogTitle;
	/**
	 * Server-supplied count left for today. In the confirm handler, the values 0, -1 and -2 each
	 * pick a different blocking dialog (quota full, paused, already demanded today).
	 */
	private int remainingToday = 0;
	/**
	 * Starts at 6 and is replaced by the server's value whenever a demand response succeeds; it is
	 * shown underlined in the notice text.
	 */
	private int maxNum = 6;
	private int needGold = 0;
	/**
	 * Server message stored only when remainingToday comes back negative; the -1 and -2 dialogs
	 * put it in front of their own text.
	 */
	private String lastMessage = "";
	private RelativeLayout searchArea;
	private ColorPressChangeTextView dianboButton;

	/**
	 * Saved demand drafts, kept as a JSON array in the preference "dianbo_" + user id; when
	 * parsing fails, the preference is emptied and this is set to null.
	 */
	private List<DemandGameEntity> draftList;
	private DemandListEntity demandList = new DemandListEntity();
	/**
	 * Stays true until the second tab's first successful reply or my-demand response, so login and
	 * tab selection keep calling initSecondTab until then.
	 */
	private boolean needsSecondLoad = true;

	private DemandListEntity myDemandList = new DemandListEntity();
	private DemandGameAdapter myDemandAdapter;
	private EditText searchInput;
	private String keyword;
	private ImageButton searchButton;
	private ImageButton clearButton;
	private boolean demandEmptyFlag = false;
	/**
	 * Remembers whether the second tab's empty hint should show, so it can be restored when that
	 * tab is selected again.
	 */
	private boolean showEmptyHint = false;

	public UcContentPage(NewUCContentActivity activity, int type) {
		this.activity = activity;
		this.type = type;
		// Read once here; onLoginChanged reads it again after a login so later requests carry the
		// new id.
		userId = AppSettings.getUserId(activity);
		emptyView = (TextView) activity.findViewById(R.id.tv_empty1);
		pageIndexView = (TextView) activity.findViewById(R.id.tv_showPageIndex);
		LayoutInflater factory = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The load-more footer is inflated without a parent; each list response later detaches it
		// from whichever list it was on.
		footerView = factory.inflate(R.layout.item_list_head, null);// 通知和评论的加载更多
		refreshButton = activity.findViewById(R.id.iv_refresh);
		refreshButton.setOnClickListener(clickListener);
		pageViews = new ArrayList<>();
		viewPager = (MyViewPager) activity.findViewById(R.id.vp);
		// The listener is attached before any adapter is set, so tabIndex follows every later page
		// change, including the one caused by onLoginChanged.
		viewPager.addOnPageChangeListener(pageChangeListener);
		tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
		tabLayout.setBackgroundColor(AppSettings.getSkinColor(activity));
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));
		// Unselected tabs are translucent white and the selected tab is opaque white, drawn on the
		// skin color set just above.
		tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.WHITE);
		List<String> titles = new ArrayList<>();
		searchArea = (RelativeLayout) activity.findViewById(R.id.rl_searchArea);
		dianboButton = (ColorPressChangeTextView) activity.findViewById(R.id.btn_dianbo);
		searchInput = (EditText) activity.findViewById(R.id.et_search);

		searchInput.setOnKeyListener(enterKeyListener);
		searchInput.addTextChangedListener(new SearchTextWatcher());
		clearButton = (ImageButton) activity.findViewById(R.id.action_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});
		// Each case decides which search controls show and which pages are inflated. The order
		// pages are added to pageViews is the tab order, and initFirstTab reads pageViews.get(0),
		// so it must run after the first page is inflated.
		switch (type) {
		case 1:// 我的评论
			searchInput.setVisibility(View.GONE);
			searchArea.setVisibility(View.GONE);
			dianboButton.setVisibility(View.GONE);
			// Page 0 for type 1 uses a different layout because initFirstTab casts rlv_list to a
			// RecyclerView for this type and to a ListView for every other type.
			pageViews.add(factory.inflate(R.layout.item_p2rlv_r, null));
			pageViews.add(factory.inflate(R.layout.item_p2rlv, null));
			titles.add("我的评论");
			titles.add("我的回复");
			initFirstTab();
			break;
		case 4:// 忿悔黑屋
			searchArea.setVisibility(View.GONE);
			dianboButton.setVisibility(View.GONE);
			searchInput.setVisibility(View.GONE);
			pageViews.add(factory.inflate(R.layout.item_p2rlv, null));
			tabLayout.setVisibility(View.GONE);
			titles.add("忿悔黑屋");
			initFirstTab();
			break;
		case 2:// 通知
			tabLayout.setVisibility(View.GONE);
			searchInput.setVisibility(View.GONE);
			pageViews.add(factory.inflate(R.layout.item_p2rlv, null));
			titles.add("通知信息");
			searchArea.setVisibility(View.GONE);
			dianboButton.setVisibility(View.GONE);
			initFirstTab();
			break;
		case 6:// 点播
			searchArea.setVisibility(View.VISIBLE);
			dianboButton.setVisibility(View.VISIBLE);
			searchInput.setVisibility(View.VISIBLE);
			// The dialog is only created here; its content view is set each time it is shown, in
			// the btn_dianbo handler.
			dialog = new AlertDialog.Builder(activity).create();
			dialogView = factory.inflate(R.layout.layout_demand_notice, null);
			dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			dialogTitle.setText("点播说明(今日剩余" + remainingToday + ")");
			TextView noticeContent = (TextView) dialogView.findViewById(R.id.noticeContent);
			noticeContent.setMovementMethod(ScrollingMovementMethod.getInstance());

			// Drafts are stored per user, so the key includes the current user id.
			String key = "dianbo_" + AppSettings.getUserId(activity);
			String jsonDemandList = AppSettings.getPreferenceValue(activity, key);
			if (!StringUtils.isEmpty(jsonDemandList)) {
				try {
					draftList = JSON.parseArray(jsonDemandList, DemandGameEntity.class);
				} catch (Exception e) {
					// A stored value that cannot be parsed is wiped, so the next read finds an
					// empty value instead of failing again.
					AppSettings.putPreference(activity, key, "");
					draftList = null;
				}
			}

			searchButton = (ImageButton) activity.findViewById(R.id.btn_search);
			searchButton.setOnClickListener(clickListener);
			pageViews.add(factory.inflate(R.layout.item_p2rlv, null));
			pageViews.add(factory.inflate(R.layout.item_p2rlv, null));
			titles.add("点播列表");
			titles.add("我的点播");
			dianboButton.setVisibility(View.VISIBLE);
			dianboButton.setOnClickListener(clickListener);
			initFirstTab();
			break;
		}
		// In the support library, setupWithViewPager rebuilds the tab list from the pager adapter,
		// so the titles are handed to the adapter before that call.
		ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		for (int i = 0; i < titles.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
		}
		adapter.setTitles(titles);
		tabLayout.setupWithViewPager(viewPager);
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Shows the clear button while the box has text and the search button while it is empty;
		 * each of the two outcomes sets both buttons.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (searchInput.getText() != null) {
				if (!StringUtils.isEmpty(searchInput.getText().toString())) {
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.GONE);
					return;
				}
			}
			clearButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only for the Enter key-down it handles, so every other key, including the Enter
	 * key-up, still reaches the EditText.
	 */
	View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Enter arrives as both a key-down and a key-up event; only the key-down triggers the
			// search button.
			boolean execute = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
				execute = true;
			}
			return execute;
		}
	};

	/**
	 * Wires page 0's SwipeRefreshLayout and its list, then loads page 1 of tab 0 with the spinner
	 * showing. For type 1 the CommentAdapter is created here; list adapters for the other types
	 * are created on their first non-empty response.
	 */
	private void initFirstTab() {
		commentRefresh = (SwipeRefreshLayout) pageViews.get(0).findViewById(R.id.p2rlv);
		commentRefresh.setColorSchemeColors(activity.getResources().getColor(R.color.white));
		commentRefresh.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
		commentRefresh.setOnRefreshListener(refreshListener);
		if (type != 1) {// 除了评论，其他页面均以list显示
			listView = (ListView) commentRefresh.findViewById(R.id.rlv_list);
			listView.setOnScrollListener(listScrollListener);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setScrollbarFadingEnabled(false);
			listView.setFastScrollEnabled(false);
		} else {
			recyclerView = (RecyclerView) commentRefresh.findViewById(R.id.rlv_list);
			LinearLayoutManager manager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(manager);
			recyclerView.addOnScrollListener(recyclerScrollListener);
			recyclerView.setVerticalScrollBarEnabled(false);
			recyclerView.setScrollbarFadingEnabled(false);
			commentAdapter = new CommentAdapter(activity);
			recyclerView.setAdapter(commentAdapter);
		}
		requestData(type, 0, 1, true);
	}

	/**
	 * Same wiring for page 1, always as a ListView, followed by a page-1 request for tab 1.
	 * Calling it again before needsSecondLoad turns false re-sets the listeners and requests
	 * again; a call made while another request is loading is ignored by requestData.
	 */
	private void initSecondTab() {
		secondaryRefresh = (SwipeRefreshLayout) pageViews.get(1).findViewById(R.id.p2rlv);
		secondaryRefresh.setColorSchemeColors(activity.getResources().getColor(R.color.white));
		secondaryRefresh.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
		secondaryRefresh.setOnRefreshListener(refreshListener);
		secondaryListView = (ListView) secondaryRefresh.findViewById(R.id.rlv_list);
		secondaryListView.setOnScrollListener(listScrollListener);
		secondaryListView.setDividerHeight(0);
		secondaryListView.setVerticalScrollBarEnabled(false);
		secondaryListView.setScrollbarFadingEnabled(false);
		secondaryListView.setFastScrollEnabled(false);
		requestData(type, 1, 1, true);
	}

	/**
	 * Shared by both ListViews. It prefetches when fewer than 7 but more than 0 items lie below
	 * the visible window. For example, total 40, first visible 30 and 5 visible leaves 5, so the
	 * next page is requested; total 40, first 36 and 4 visible leaves 0, so nothing is requested.
	 */
	private ListView.OnScrollListener listScrollListener = new ListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (totalItemCount - firstVisibleItem - visibleItemCount < 7
					&& totalItemCount - firstVisibleItem - visibleItemCount > 0) {
				// The next page is asked for only while fewer items are held than the server's
				// total and no empty page has arrived. Repeated onScroll calls during a load are
				// absorbed by the loading flag.
				if (type == 1 && tabIndex == 1
						&& myReplyList.getmMyReplys().size() < myReplyList.getTotalSize()
						&& !myReplyList.isHasGetAll()) {
					requestData(type, tabIndex, myReplyList.getPageIndex() + 1, false);
				}
				// Types 2 and 4 have a single page, so tabIndex is not checked for them.
				if (type == 2
						&& noticeList.getNotices().size() < noticeList.getTotalSize()
						&& !noticeList.isHasGetAll()) {
					requestData(type, tabIndex, noticeList.getPageIndex() + 1, false);
				}
				if (type == 4
						&& blackList.getBlackInfoEntities().size() < blackList.getTotalSize()
						&& !blackList.ismHasGetAll()) {
					requestData(type, tabIndex, blackList.getPageIndex() + 1, false);
				}
				// The demand tabs page independently; each uses its own held list's page index and
				// totals.
				if (type == 6) {
					if (tabIndex == 0 && demandList.getmDemandGame().size() < demandList.getTotalSize()
							&& !demandList.isHasGetAll()) {
						requestData(type, tabIndex, demandList.getPageIndex() + 1, false);
					}
					if (tabIndex == 1 && myDemandList.getmDemandGame().size() < myDemandList.getTotalSize()
							&& !myDemandList.isHasGetAll()) {
						requestData(type, tabIndex, myDemandList.getPageIndex() + 1, false);
					}
				}
			}
		}
	};

	private OnRecycleViewScrollListener recyclerScrollListener = new OnRecycleViewScrollListener() {

		@Override
		public void onLoadMore() {
			commentAdapter.setLoading(true);
			if (!commentList.isHasGetAll()) {
				requestData(type, tabIndex, commentList.getPageIndex() + 1, false);
				commentAdapter.setState(true, true);
			} else {
				commentAdapter.setState(false, true);
			}
		}
	};

	/**
	 * Runs only one request at a time: `loading` stays true until onResponse handles a list
	 * response. Only page-1 requests touch the spinners (isRefresh true shows one, false hides
	 * it), and later pages load without it. The refresh button is hidden until a network error
	 * shows it again.
	 */
	public void requestData(int pageType, int pageIndex, int requestPageNum, boolean isRefresh) {
		if (!loading) {
			loading = true;
			if (requestPageNum <= 1) {
				if (pageIndex == 0 && commentRefresh != null) {
					commentRefresh.setRefreshing(isRefresh);
				}
				if (pageIndex == 1 && secondaryRefresh != null) {
					secondaryRefresh.setRefreshing(isRefresh);
				}
			}
			refreshButton.setVisibility(View.INVISIBLE);

			switch (pageType) {
			case 1:// 我的评论
				if (pageIndex == 0) {
					CommentListRequest request = new CommentListRequest(CommentListEntity.class, userId,
							DownloadFormatter.getVersionCode(activity), requestPageNum);
					// The tag 3 is what onResponse checks to treat the result as "my comments";
					// other CommentsResponse instances skip that branch.
					CommentsResponse response = new CommentsResponse(3);
					RequestManager.execute(activity, request, response);
				}
				if (pageIndex == 1) {
					MyReplyRequest request = new MyReplyRequest(MyReplyListEntity.class, AppSettings.getUserId(activity),
							DownloadFormatter.getVersionCode(activity), requestPageNum);
					MyReplysResponse response = new MyReplysResponse();
					RequestManager.execute(activity, request, response);
				}
				break;
			case 2: {// 通知
				NoticeRequest request = new NoticeRequest(NoticeListEntity.class, userId, requestPageNum);
				NoticeResponse response = new NoticeResponse();
				RequestManager.execute(activity, request, response);
				break;
			}
			case 4: {// 忿悔黑屋
				BlackListRequest request = new BlackListRequest(BlackListEntity.class, requestPageNum);
				BlackListResponse response = new BlackListResponse();
				RequestManager.execute(activity, request, response);
				break;
			}
			case 6: {// 点播
				DianBoRequest request;
				DemandResponse response;
				// Tab 1 passes the user id to fetch the user's own demands; tab 0 passes null for
				// the public list. Both send the current keyword, which only the search button
				// sets, so it stays in force for later requests.
				if (pageIndex == 1) {
					// The 1 here and the 0 below come back through getDemandType; onResponse sends
					// 1 to the my-demand list and every other value except 2 and 3 to the public
					// list.
					response = new DemandResponse(1);
					request = new DianBoRequest(DemandListEntity.class, userId, requestPageNum, keyword,
							DownloadFormatter.getVersionCode(activity));
				} else {
					response = new DemandResponse(0);
					request = new DianBoRequest(DemandListEntity.class, null, requestPageNum, keyword,
							DownloadFormatter.getVersionCode(activity));
				}
				RequestManager.execute(activity, request, response);
				// Any open notice dialog is closed whenever the demand list reloads.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
			}
		}
	}

	/**
	 * After a login, it picks up the new user id and loads the second tab if that tab has never
	 * loaded. After a logout, it returns to page 0; that page change runs onPageSelected, which
	 * restores tab 0's search area and empty-hint state.
	 */
	public void onLoginChanged(boolean isLogin) {
		if (isLogin) {
			userId = AppSettings.getUserId(activity);
			if (needsSecondLoad) {
				initSecondTab();
			}
		}
		if (!isLogin) {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * For type 1, tab 0 only redraws the comments already held, with no network call. For type 6,
	 * tab 1 reloads page 1, and that response reads the saved drafts again from preferences.
	 */
	public void refreshOnShow() {
		if (type == 1 && tabIndex == 0 && commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
		if (type == 6 && tabIndex == 1) {
			requestData(type, tabIndex, 1, true);
		}
	}

	/**
	 * While the indicator is visible, the third call after a reset hides it: the count goes 0 to
	 * 1, then 1 to 2, then the next call sees 2 and hides it. While the indicator is hidden, each
	 * call resets the count to 0.
	 */
	public void updatePageIndexVisibility() {
		if (pageIndexView.getVisibility() == View.VISIBLE) {
			if (pageIndexHideCount == 2) {
				pageIndexView.setVisibility(View.GONE);
			} else {
				pageIndexHideCount = pageIndexHideCount + 1;
			}
		} else {
			pageIndexHideCount = 0;
		}
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A swipe on either page reloads page 1 of the tab in tabIndex, with the spinner
			// showing.
			requestData(type, tabIndex, 1, true);
		}
	};

	/**
	 * One listener serves the refresh button, the search button, the dialog's confirm and cancel
	 * buttons and the demand button, telling them apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			boolean showDialog = false;
			String message = "";
			String title = "";
			switch (view.getId()) {
			case R.id.btn_search:
				// The text is trimmed, so input made only of spaces counts as empty and returns
				// after a prompt without any request. Otherwise page 1 of the current tab is
				// fetched with that keyword and no spinner.
				keyword = searchInput.getText().toString().trim();
				if (StringUtils.isEmpty(keyword)) {
					ToastUtil.showToast(activity, R.string.search_prompt);
					return;
				} else {
					ToastUtil.hideKeyboard(activity, searchInput);
				}
				requestData(type, tabIndex, 1, false);
				break;
			case R.id.iv_refresh:
				requestData(type, tabIndex, 1, false);
				break;
			// This is the dialog's confirm button; it gets this listener only when the countdown
			// ends. Calendar.HOUR runs 0 to 11 and AM_PM is 0 before noon, so 07:30 in the morning
			// matches the first check.
			case R.id.btn_check:
				Date date = new Date(System.currentTimeMillis());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int hours = calendar.get(Calendar.HOUR); // 小时
				int minute = calendar.get(Calendar.MINUTE);// 分钟
				int isPM = calendar.get(Calendar.AM_PM);// 0为上午,1为下午
				if (hours >= 0 && hours < 8 && minute >= 0 && minute <= 55 && isPM == 0) {
					message = "点播游戏时间为每日8点开始 您可以预先保存点播信息";
					title = "点播未开始";
					showDialog = true;
				}
				// These checks run in order and each overwrites title and message, so a state from
				// remainingToday wins over the time check. For example, at 07:30 with
				// remainingToday 0, the quota-full dialog shows.
				if (remainingToday == 0) {
					title = "名额已满";
					message = "今日点播余额已满 您也可以预先保存点播信息 明天再来";
					showDialog = true;
				}
				if (remainingToday == -1) {
					title = "暂停点播";
					message = lastMessage + " 您也可以预先保存点播信息 明天再来";
					showDialog = true;
				}
				if (remainingToday == -2) {
					message = lastMessage + " 您也可以预先保存点播信息 明天再来";
					showDialog = true;
					title = "今日已点播";
				}
				if (showDialog) {
					// The "预存" (save draft) choice re-reads the drafts. With fewer than 5, it
					// opens the demand screen in draft mode; with 5 or more, it only shows a
					// toast. Either way, the notice dialog is then closed.
					ToastUtil.showDialog(activity, title, message, "预存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							String key = "dianbo_" + AppSettings.getUserId(activity);
							String jsonDemandList = AppSettings.getPreferenceValue(activity, key);
							List<DemandGameEntity> draftList = null;
							if (StringUtils.isEmpty(jsonDemandList)) {
								draftList = new ArrayList<>();
							} else {
								draftList = JSON.parseArray(jsonDemandList, DemandGameEntity.class);
							}
							if (draftList == null || draftList.size() < 5) {
								Intent intent = new Intent(activity, DemandGameActivity.class);
								intent.putExtra("extra_demanddraft", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(intent);
							} else {
								ToastUtil.showToast(activity, "您已有5条预存点播信息，请删除后再预存");
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else {
					// With no blocking condition, the notice dialog closes and the demand screen
					// opens normally.
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}

					Intent intent = new Intent(activity, DemandGameActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				}
				break;
			case R.id.btn_cancel:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.btn_dianbo:
				// A confirm button left from an earlier opening is disabled first, so the
				// countdown starts with it locked.
				if (confirmButton != null) {
					if (confirmButton.isEnabled()) {
						confirmButton.setEnabled(false);
					}
				}
				if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
					ToastUtil.showDialog(activity, "登录提醒", "您还未登录，请登录后再点播", "登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent loginIntent = new Intent(activity, LoginActivity.class);
							activity.startActivity(loginIntent);
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

				} else {
					// Without a login, the user only gets a login prompt. With a login, the
					// countdown restarts at 5 and the dialog is shown before its window content is
					// replaced, because the window's content is set only after show(). The confirm
					// button is looked up again each time and the first tick is posted one second
					// later.
					countdown = 5;
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(dialogView);
					confirmButton = (TextView) window.findViewById(R.id.btn_check);
					handler.postDelayed(countdownTask, 1000);
					confirmButton.setText("确认" + "(" + countdown + " 秒)");
					cancelButton = (TextView) window.findViewById(R.id.btn_cancel);
					cancelButton.setOnClickListener(clickListener);
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only types 1 and 6 have a second tab. Selecting it without a login starts
			// LoginActivity for a result with request code 1. With a login, it sets up the tab if
			// needed, restores that tab's empty hint and, for type 6, hides the search area.
			if (type == 1 || type == 6) {
				tabIndex = position;
				if (tabIndex == 1) {
					if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("extra_newlogin", 1);
						activity.startActivityForResult(intent, 1);
					} else {
						if (needsSecondLoad) {
							initSecondTab();
						}
						if (showEmptyHint) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						if (type == 6) {
							searchInput.setVisibility(View.GONE);
							searchArea.setVisibility(View.GONE);
						}
					}
				}
				// Going back to tab 0 uses demandEmptyFlag for the hint and shows the search area
				// again for type 6.
				if (tabIndex == 0) {
					if (demandEmptyFlag) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					if (type == 6) {
						searchInput.setVisibility(View.VISIBLE);
						searchArea.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	/**
	 * Set by requestData and cleared only by the branches of onResponse for black list, comment,
	 * notice, demand and reply responses; the app detail, edit and apply-top branches leave it
	 * unchanged.
	 */
	private boolean loading;
	private int countdown;// 倒计时
	/**
	 * A Handler built with no arguments binds to the looper of the thread that builds it, so the
	 * page has to be built on a thread with a looper for the ticks to run.
	 */
	Handler handler = new Handler();
	/**
	 * Trace from a click: the text shows 5, then after 1s it counts down to 4, and so on, until
	 * the tick at 5s shows 0. The tick at 6s finds 0, enables the button and attaches the click
	 * listener, so confirming is possible about six seconds after the dialog opens.
	 */
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (countdown > 0) {
				countdown--;
				confirmButton.setText("确认" + "(" + countdown + "秒)");
				handler.postDelayed(countdownTask, 1000);
			} else {
				confirmButton.setEnabled(true);
				confirmButton.setText("确认");
				confirmButton.setOnClickListener(clickListener);
				// Removes any still-pending copies of this task, such as one posted by a second
				// press on the demand button.
				handler.removeCallbacks(countdownTask);
			}
		}
	};
	/**
	 * Attached only to the my-demand adapter. When that adapter reports whether its list is empty,
	 * this updates the hint and showEmptyHint so tab switching restores the same state.
	 */
	private DemandGameAdapter.OnEmptyListener demandAdapterListener = new DemandGameAdapter.OnEmptyListener() {
		@Override
		public void onListEmpty(boolean isEmpty) {
			if (isEmpty) {
				emptyView.setText("您还没有点播游戏！");
				showEmptyHint = true;
				emptyView.setVisibility(View.VISIBLE);
			} else {
				showEmptyHint = false;
				emptyView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Picks a branch by the response's class. A successful list result with code 0 copies the
	 * paging fields, clears the held list on page 1 or lower, appends the new items and binds an
	 * adapter. A non-zero code shows the server message, and a task error shows the refresh button
	 * and the error text. Each list branch ends by stopping its spinner and clearing `loading`.
	 */
	public void onResponse(HttpResponse response) {
		if (response instanceof BlackListResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BlackListEntity entity = (BlackListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					int blackListSize = entity.getBlackInfoEntities().size();
					blackList.setPageIndex(entity.getPageIndex());
					blackList.setTotalSize(entity.getTotalSize());
					// An empty page marks the list complete, which stops scroll paging even when
					// totalSize says more items remain.
					blackList.setmHasGetAll(blackListSize > 0 ? false : true);
					// Clearing before the append makes a page-1 refresh replace the list instead
					// of duplicating it.
					if (entity.getPageIndex() <= 1) {
						blackList.getBlackInfoEntities().clear();
					}
					// The indicator is made visible only from page 3 onward, but its text is
					// updated for every page; page 2 arriving while it is hidden leaves it hidden
					// with the text "2".
					if (pageIndexView.getVisibility() == View.GONE && entity.getPageIndex() > 2) {
						pageIndexView.setVisibility(View.VISIBLE);
					}
					pageIndexHideCount = 0;
					pageIndexView.setText("" + entity.getPageIndex());
					if (blackListSize <= 0) {
						// The black list and notice branches use the tv_empty view, not the
						// emptyView (tv_empty1) field.
						TextView text = (TextView) activity.findViewById(R.id.tv_empty);
						text.setText("当前没有黑名单！");
						text.setVisibility(View.VISIBLE);
					} else {
						blackList.getBlackInfoEntities().addAll(entity.getBlackInfoEntities());
						// The adapter is created once and reused; each page passes it the whole
						// held list.
						if (blackListAdapter == null) {
							blackListAdapter = new BlackListAdapter(activity);
							listView.setAdapter(blackListAdapter);
						}
						blackListAdapter.setEntities(blackList.getBlackInfoEntities());
					}
				}
			}
			// ListView.removeFooterView just returns false when the footer is not attached.
			listView.removeFooterView(footerView);
			commentRefresh.setRefreshing(false);
			loading = false;
		}

		// Only responses tagged 3, which requestData creates for type 1 tab 0, are handled here.
		if (response instanceof CommentsResponse
				&& ((CommentsResponse) response).getType() == 3) // 我的评论
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				CommentListEntity commentListTemp = (CommentListEntity) response.getBaseEntity();
				if (commentListTemp.getCode() == 0) {
					int commentListSize = commentListTemp.getComments().size();
					commentList.setPageIndex(commentListTemp.getPageIndex());
					commentList.setTotalSize(commentListTemp.getTotalSize());
					commentList.setHasGetAll(commentListSize > 0 ? false : true);

					if (commentListTemp.getPageIndex() <= 1) {
						commentList.getComments().clear();
					}
					if (pageIndexView.getVisibility() == View.GONE
							&& commentListTemp.getPageIndex() > 2) {
						pageIndexView.setVisibility(View.VISIBLE);
					}
					pageIndexHideCount = 0;
					pageIndexView.setText("" + commentListTemp.getPageIndex());
					// The empty hint shows only when page 1 itself is empty; an empty later page
					// only marks the list complete.
					if (commentListSize <= 0 && commentListTemp.getPageIndex() <= 1) {
						emptyView.setText("您还没有评论过！");
						emptyView.setVisibility(View.VISIBLE);
						showEmptyHint = true;
					} else {
						showEmptyHint = false;
						emptyView.setVisibility(View.INVISIBLE);
						commentList.getComments().addAll(commentListTemp.getComments());
						// The adapter is emptied and refilled from the whole held list each time,
						// not given just the new page.
						commentAdapter.clear();
						commentAdapter.addItems(commentList.getComments());
						commentAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(activity, commentListTemp.getMessage());
				}
			} else {
				// requestData hid the refresh button; after a network error it is shown so the
				// user can retry.
				activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
			commentRefresh.setRefreshing(false);
			loading = false;
		}
		if (response instanceof NoticeResponse) {// 通知
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				NoticeListEntity entity = (NoticeListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					int noticeListSize = entity.getNotices().size();
					noticeList.setPageIndex(entity.getPageIndex());
					noticeList.setTotalSize(entity.getTotalSize());
					noticeList.setmHasGetAll(noticeListSize > 0 ? false : true);

					if (entity.getPageIndex() <= 1) {
						noticeList.getNotices().clear();
					}
					if (pageIndexView.getVisibility() == View.GONE && entity.getPageIndex() > 2) {
						pageIndexView.setVisibility(View.VISIBLE);
					}
					pageIndexHideCount = 0;
					pageIndexView.setText("" + entity.getPageIndex());
					if (noticeListSize <= 0 && entity.getPageIndex() <= 1) {
						TextView text = (TextView) activity.findViewById(R.id.tv_empty);
						text.setText("您没有收到任何通知！");
						text.setVisibility(View.VISIBLE);
					} else {
						noticeList.getNotices().addAll(entity.getNotices());
						if (noticeAdapter == null) {
							noticeAdapter = new NoticeAdapter(activity);
						}
						// The notice adapter is set when the list has no adapter or a different
						// one, and left alone when it already holds this one.
						if (listView.getAdapter() == null) {
							listView.setAdapter(noticeAdapter);
						} else if (!listView.getAdapter().equals(noticeAdapter)) {
							listView.setAdapter(noticeAdapter);
						}
						noticeAdapter.setNotices(noticeList.getNotices());

					}
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			} else {
				activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
			listView.removeFooterView(footerView);
			commentRefresh.setRefreshing(false);
			loading = false;
		}
		// On success, the returned entity gets the app id held by the response and is opened in
		// the detail screen.
		if (response instanceof AppDetailResponse) {// 获取应用详情
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					AppDetailResponse mDetailResponse = (AppDetailResponse) response;
					AppEntity app = (AppEntity) baseEntity;
					app.setAppId(mDetailResponse.getAppId());
					Intent intent;
					intent = new Intent(activity, AppDetailXuanTingActivity.class);
					intent.putExtra("extra_app", app);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				} else {
					ToastUtil.showToast(activity, baseEntity.getMessage());
				}
			}
		}
		if (response instanceof EditCommentResponse) {// 编辑评论
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					EditCommentResponse mEditCommentResponse = (EditCommentResponse) response;
					int position = mEditCommentResponse.getPositionId();
					long commentId = mEditCommentResponse.getCommentId();
					String content = mEditCommentResponse.getContent();
					int star = mEditCommentResponse.getStar();
					List<CommentEntity> commentEntities = commentList.getComments();
					// The comment at the reported position is changed only if its id matches the
					// response's id, so an edit is not applied to a different comment that has
					// moved into that slot.
					CommentEntity commentEntity = commentEntities.get(position);
					if (commentEntity != null && commentEntity.getCommentId() == commentId) {
						commentEntity.setContent(content);
						commentEntity.setStar(star);
					}
					commentAdapter.clear();
					commentAdapter.addItems(commentEntities);
					commentAdapter.notifyDataSetChanged();
					ToastUtil.showToast(activity, "编辑评论成功");
				} else {
					ToastUtil.showToast(activity, baseEntity.getMessage());
				}
			}
		}
		if (response instanceof CommentApplyTopResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					CommentApplyTopResponse mApplyTopResponse = (CommentApplyTopResponse) response;
					int position = mApplyTopResponse.getPositionId();
					long commentId = mApplyTopResponse.getCommentId();
					List<CommentEntity> commentEntities = commentList.getComments();
					// The same position-and-id match applies here; the matching comment's status
					// is set to the fixed value 25 and the whole list is redrawn.
					CommentEntity commentEntity = commentEntities.get(position);
					if (commentEntity != null && commentEntity.getCommentId() == commentId) {
						commentEntity.setStatus(25);
					}
					commentAdapter.clear();
					commentAdapter.addItems(commentEntities);
					commentAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(activity, baseEntity.getMessage());
				}
			}
		}
		if (response instanceof DemandResponse) {// 点播列表，我的点播
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				DemandResponse mDemandResponse = (DemandResponse) response;
				// Demand types 2 and 3 skip all list handling, but they still reach the cleanup
				// below that stops spinners and clears `loading`.
				if (mDemandResponse.getDemandType() != 3 && mDemandResponse.getDemandType() != 2) {
					DemandListEntity demandListEntity = (DemandListEntity) response.getBaseEntity();
					if (demandListEntity.getCode() == 0) {
						int demandListSize = demandListEntity.getmDemandGame().size();
						if (pageIndexView.getVisibility() == View.GONE
								&& demandListEntity.getPageIndex() > 2) {
							pageIndexView.setVisibility(View.VISIBLE);
						}
						pageIndexHideCount = 0;
						pageIndexView.setText("" + demandListEntity.getPageIndex());
						if (mDemandResponse.getDemandType() == 1) {
							// On page 1, saved drafts are placed ahead of the server items, and
							// their count is added to demandListSize. For example, 2 drafts and 0
							// server items gives 2, so the non-empty branch runs and the adapter
							// shows just the drafts.
							if (demandListEntity.getPageIndex() <= 1) {
								myDemandList.getmDemandGame().clear();
								String key = "dianbo_" + AppSettings.getUserId(activity);
								String jsonDemandList = AppSettings.getPreferenceValue(activity, key);
								if (!StringUtils.isEmpty(jsonDemandList)) {
									try {
										draftList = JSON.parseArray(jsonDemandList, DemandGameEntity.class);
									} catch (Exception e) {
										AppSettings.putPreference(activity, key, "");
										draftList = null;
									}
								}
								if (draftList != null && draftList.size() > 0) {
									myDemandList.getmDemandGame().addAll(draftList);
									demandListSize = draftList.size() + demandListSize;
								}
							}
							needsSecondLoad = false;
							myDemandList.setPageIndex(demandListEntity.getPageIndex());
							myDemandList.setTotalSize(demandListEntity.getTotalSize());
							myDemandList.setHasGetAll(demandListSize > 0 ? false : true);
							// Here neither drafts nor server items came back. The hint shows only
							// if the held list is empty; after an empty later page, the items
							// loaded earlier keep the hint hidden.
							if (demandListSize <= 0) {
								if (myDemandAdapter == null) {
									myDemandAdapter = new DemandGameAdapter(activity);
									myDemandAdapter.setOnEmptyListener(demandAdapterListener);
								}
								if (secondaryListView.getAdapter() == null) {
									secondaryListView.setAdapter(myDemandAdapter);
								} else if (!secondaryListView.getAdapter().equals(myDemandAdapter)) {
									secondaryListView.setAdapter(myDemandAdapter);
								}
								if (myDemandList.getmDemandGame().size() > 0) {
									showEmptyHint = false;
									emptyView.setVisibility(View.INVISIBLE);
								} else {
									emptyView.setText("您还没有点播游戏！");
									showEmptyHint = true;
									emptyView.setVisibility(View.VISIBLE);
								}

							} else {
								showEmptyHint = false;
								emptyView.setVisibility(View.INVISIBLE);
								myDemandList.getmDemandGame().addAll(demandListEntity.getmDemandGame());
								if (myDemandAdapter == null) {
									myDemandAdapter = new DemandGameAdapter(activity);
									myDemandAdapter.setOnEmptyListener(demandAdapterListener);
								}

								if (secondaryListView.getAdapter() == null) {
									secondaryListView.setAdapter(myDemandAdapter);
								}
								// A successful non-empty response also refreshes today's count,
								// the dialog title and the notice text, with maxNum and needGold
								// shown underlined through Html.fromHtml.
								remainingToday = demandListEntity.getSurplus();
								dialogTitle.setText("点播说明(今日剩余" + remainingToday + ")");
								needGold = demandListEntity.getmNeedGold();
								maxNum = demandListEntity.getmMaxNum();
								TextView noticeContent = (TextView) dialogView
										.findViewById(R.id.noticeContent);
								noticeContent
										.setText(Html
												.fromHtml("1.每天最多限点<u>"
														+ maxNum
														+ "</u>个游戏(无效点播不计数)<br/>"
														+ "2.每人每天限点播一个游戏<br/>"
														+ "3.同一人使用多个帐号点播一经发现永久封号<br/>"
														+ "4.点播每天早上八点开始<br/>"
														+ "5.点播将收取<u>"
														+ needGold
														+ "</u>金币<br/>"
														+ "6.被封的帐号无法参加点播<br/>"
														+ "7.点播前请先搜索是否已存在相同点播<br/>"
														+ "8.修改只做简单修改(如无限币)不做严重影响平衡的BT修改<br/>"
														+ "9.如果站内已经有修改版无特殊情况不重复修复<br/>"
														+ "符合以下条件可能会被作废并不退回金币<br/>"
														+ "1.容量10M以下的国产游戏<br/>"
														+ "2.非安卓平台的游戏<br/>"
														+ "3.求汉化或移植游戏<br/>"
														+ "4.处理失败超过3次的游戏<br/>"
														+ "5.点播游戏不明确<br/>"
														+ "6.需要积分的游戏(很多是假游戏或含恶意广告)<br/>"
														+ "7.不破解软件<br/>"
														+ "8.点播前请先试玩,没有具体修改说明的一律无效<br/>"
														+ "9.兼容性问题无法修复<br/>"
														+ "10.联网游戏<br/>" + "11.网站里已存在更新的版本<br/>"
														+ "12.日文游戏或者韩文游戏<br/>" + "13.网站里已存在修改版"));
								// The message is kept only for a negative count; the -1 and -2
								// confirm dialogs put it in front of their text.
								if (remainingToday < 0) {
									lastMessage = demandListEntity.getMessage();
								}
								myDemandAdapter.setData(myDemandList.getmDemandGame(), remainingToday, lastMessage);
							}
						} else {
							// For the public list, page 1 clears the held items and the empty hint
							// is always hidden, even when the page is empty.
							if (demandListEntity.getPageIndex() <= 1) {
								demandList.getmDemandGame().clear();
							}
							demandList.setPageIndex(demandListEntity.getPageIndex());
							demandList.setTotalSize(demandListEntity.getTotalSize());
							demandList.setHasGetAll(demandListSize > 0 ? false : true);
							demandEmptyFlag = false;
							emptyView.setVisibility(View.INVISIBLE);
							demandList.getmDemandGame().addAll(demandListEntity.getmDemandGame());
							if (demandAdapter == null) {
								demandAdapter = new DemandGameAdapter(activity);
							}
							// The adapter is set only when the list has none; later pages reuse it
							// and go through setData.
							if (listView.getAdapter() == null) {
								listView.setAdapter(demandAdapter);
							}
							remainingToday = demandListEntity.getSurplus();
							dialogTitle.setText("点播说明(今日剩余" + remainingToday + ")");
							needGold = demandListEntity.getmNeedGold();
							maxNum = demandListEntity.getmMaxNum();
							TextView noticeContent = (TextView) dialogView
									.findViewById(R.id.noticeContent);
							noticeContent
									.setText(Html
											.fromHtml("1.每天最多限点<u>"
													+ maxNum
													+ "</u>个游戏(无效点播不计数)<br/>"
													+ "2.每人每天限点播一个游戏<br/>"
													+ "3.同一人使用多个帐号点播一经发现永久封号<br/>"
													+ "4.点播每天早上八点开始<br/>"
													+ "5.点播将收取<u>"
													+ needGold
													+ "</u>金币<br/>"
													+ "6.被封的帐号无法参加点播<br/>"
													+ "7.点播前请先搜索是否已存在相同点播<br/>"
													+ "8.修改只做简单修改(如无限币)不做严重影响平衡的BT修改<br/>"
													+ "9.如果站内已经有修改版无特殊情况不重复修复<br/>"
													+ "符合以下条件可能会被作废并不退回金币<br/>"
													+ "1.容量10M以下的国产游戏<br/>"
													+ "2.非安卓平台的游戏<br/>"
													+ "3.求汉化或移植游戏<br/>"
													+ "4.处理失败超过3次的游戏<br/>" + "5.点播游戏不明确<br/>"
													+ "6.需要积分的游戏(很多是假游戏或含恶意广告)<br/>"
													+ "7.不破解软件<br/>"
													+ "8.点播前请先试玩,没有具体修改说明的一律无效<br/>"
													+ "9.兼容性问题无法修复<br/>" + "10.联网游戏<br/>"
													+ "11.网站里已存在更新的版本<br/>"
													+ "12.日文游戏或者韩文游戏<br/>" + "13.网站里已存在修改版"));
							if (remainingToday < 0) {
								lastMessage = demandListEntity.getMessage();
							}
							demandAdapter.setData(demandList.getmDemandGame(), remainingToday, lastMessage);
						}
					} else {
						ToastUtil.showToast(activity, demandListEntity.getMessage());
					}
				}
			} else {
				activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
			// A demand response can belong to either tab, so the cleanup covers both lists and
			// both spinners; the second ones are still null if the second tab was never set up.
			listView.removeFooterView(footerView);
			if (secondaryListView != null) {
				secondaryListView.removeFooterView(footerView);
			}
			if (commentRefresh.isRefreshing()) {
				commentRefresh.setRefreshing(false);
			}
			if (secondaryRefresh != null && secondaryRefresh.isRefreshing()) {
				secondaryRefresh.setRefreshing(false);
			}
			loading = false;
		}
		if (response instanceof MyReplysResponse) {// 我的回复
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				MyReplyListEntity entity = (MyReplyListEntity) response.getBaseEntity();
				if (entity.getCode() == 0) {
					int myReplySize = entity.getmMyReplys().size();
					// A successful reply page marks the second tab as loaded, so later tab
					// selections and logins do not set it up again.
					needsSecondLoad = false;
					myReplyList.setPageIndex(entity.getPageIndex());
					myReplyList.setTotalSize(entity.getTotalSize());
					myReplyList.setmHasGetAll(myReplySize > 0 ? false : true);

					if (entity.getPageIndex() <= 1) {
						myReplyList.getmMyReplys().clear();
					}
					if (pageIndexView.getVisibility() == View.GONE && entity.getPageIndex() > 2) {
						pageIndexView.setVisibility(View.VISIBLE);
					}
					pageIndexHideCount = 0;
					pageIndexView.setText("" + entity.getPageIndex());
					// An empty page of any number clears the whole held reply list, binds the
					// reply adapter and shows the "no replies" hint.
					if (myReplySize <= 0) {
						myReplyList.getmMyReplys().clear();
						if (replyAdapter == null) {
							replyAdapter = new MyReplyAdapter(activity);
						}
						if (secondaryListView.getAdapter() == null) {
							secondaryListView.setAdapter(replyAdapter);
						} else if (!secondaryListView.getAdapter().equals(replyAdapter)) {
							secondaryListView.setAdapter(replyAdapter);
						}
						emptyView.setText("您还没有回复！");
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.INVISIBLE);
						emptyView.setVisibility(View.INVISIBLE);
						myReplyList.getmMyReplys().addAll(entity.getmMyReplys());
						if (replyAdapter == null) {
							replyAdapter = new MyReplyAdapter(activity);
						}
						if (secondaryListView.getAdapter() == null) {
							secondaryListView.setAdapter(replyAdapter);
						} else if (!secondaryListView.getAdapter().equals(replyAdapter)) {
							secondaryListView.setAdapter(replyAdapter);
						}
						// The adapter receives the whole held list, including the pages loaded
						// before this one.
						replyAdapter.setReplies(myReplyList.getmMyReplys());
					}
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			} else {
				activity.findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
			// The footer is detached and the second tab's spinner stopped, whatever the outcome of
			// the request.
			secondaryListView.removeFooterView(footerView);// 去除加载更多页脚
			secondaryRefresh.setRefreshing(false);
			loading = false;
		}
	}
}
