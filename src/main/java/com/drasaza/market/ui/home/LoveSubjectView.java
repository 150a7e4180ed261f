/*
 * Fetches the "Love" subject list through RequestManager a page at a time and shows it in a
 * ListView inside a SwipeRefreshLayout. Each loadPage call tags its AlbumListRequest with a
 * SubjectResponse of type 2. handleResponse reacts only to type 2, so it skips the type-1
 * responses that HotSubjectView handles. subjects collects pages and the scroll listener asks for
 * the next one near the bottom. The loading flag allows one request in flight until handleResponse
 * releases it.
 */
package com.drasaza.market.ui.home;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.SubjectListEntity;
import com.drasaza.market.http.request.AlbumListRequest;
import com.drasaza.market.http.response.SubjectResponse;
import com.drasaza.market.ui.adapter.SubjectAdapter;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * Paged list of "Love" subjects with pull-to-refresh and a load-more footer. It is a single
 * instance that is created again when a different activity is passed.
 */
public class LoveSubjectView {
    private static LoveSubjectView instance;

    private BaseActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private View refreshButton;
    private ListView listView;
    private View footerView;
    private SubjectAdapter adapter;
    /**
     * Set by loadPage and cleared only when a type-2 response is handled; while true, further
     * loadPage calls do nothing.
     */
    private boolean loading;
    private int versionCode;
    /**
     * Running total of received subjects together with the last page index and total size, which
     * the scroll listener compares to decide on more loading.
     */
    private SubjectListEntity subjects = new SubjectListEntity();

    /**
     * Static, therefore shared across instances and kept when getInstance builds a new one;
     * loadIfEmpty sets it back to empty.
     */
    private static String keyword = "";
    private View emptyView;

    public static LoveSubjectView getInstance(BaseActivity activity, View entryView, View emptyView) {
        // Passing another activity replaces the instance, so its data and loading state start
        // over.
        if (instance == null || instance.activity != activity) {
            instance = new LoveSubjectView(activity, entryView, emptyView);
        }
        return instance;
    }

    public LoveSubjectView(BaseActivity activity, View view, View emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
        versionCode = DownloadFormatter.getVersionCode(this.activity);

        // 设置下拉刷新布局
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.p2rlv);
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        refreshButton = view.findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button passes false, so no pull spinner is shown for this reload.
                loadPage(1, false);
            }
        });

        // 设置列表
        listView = (ListView) view.findViewById(R.id.rlv_list);//使用ListView控件实现
        listView.setDividerHeight(0);//设置分割线
        listView.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
        listView.setScrollbarFadingEnabled(false);//滚动条不自动淡出
    	listView.setFastScrollEnabled(false);/*关闭快速滚动*/	
        listView.setCacheColorHint(activity.getResources().getColor(R.color.tran));/*设置透明缓存背景色*/
        listView.setOnScrollListener(scrollListener);//设置滚动时触发事件
        refreshLayout.setOnRefreshListener(refreshListener);//设置自定义下拉刷新监听器
        ImageView imageView = new ImageView(activity);//添加头部
		int tabHeight = activity.getResources().getDimensionPixelSize(R.dimen.size4);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, tabHeight));
        listView.addHeaderView(imageView);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.item_list_head, null);
        // Adding the footer ahead of setAdapter lets the list add and remove it afterwards.
        // Removing it right away keeps it hidden until a page beyond the first is requested.
        listView.addFooterView(footerView);
        // 设置adapter
        adapter = new SubjectAdapter(activity);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);//删除FooterView
    }

    public void loadPage(int pageIndex, boolean bQuiet) {
        if (!loading) {
            loading = true;

           // Only later pages show the footer, removed first so it is never attached twice. The
           // first page drives the spinner from bQuiet instead.
           if(pageIndex > 1) {//上滑
               listView.removeFooterView(footerView);
               listView.addFooterView(footerView);
           } else {//下拉
               refreshLayout.setRefreshing(bQuiet);
           }

            // The retry button stays hidden during any request and returns only when a task fails
            // with an empty list.
            refreshButton.setVisibility(View.INVISIBLE);

            // 发送请求
            AlbumListRequest request = new AlbumListRequest(SubjectListEntity.class, "Love", keyword, pageIndex, versionCode);
            SubjectResponse response = new SubjectResponse(2);
            RequestManager.execute(activity, request, response);
        }
    }

    public void loadIfEmpty() {
        // 如果没有数据则加载一次
        if (subjects.getSubjects() == null || subjects.getSubjects().size() <= 0) {
            // A load on an empty list always starts from page 1 with no keyword.
            keyword = "";
            loadPage(1, false);
        }
    }

    /**
     * 处理专辑响应
     */
    public void handleResponse(HttpResponse response, BaseActivity context) {
        if (response instanceof SubjectResponse) {
            SubjectResponse _response = (SubjectResponse) response;
            // Type 2 matches the tag created in loadPage; any other type skips the whole block,
            // including the reset of loading.
            if (_response.getType() == 2) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    SubjectListEntity result = (SubjectListEntity) response.getBaseEntity();
                    if (result.getCode() == 0) {
                        if (result.getTotalSize() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        // 更新数据
                        subjects.setPageIndex(result.getPageIndex());
                        subjects.setTotalSize(result.getTotalSize());
                        // A first page replaces the list and later pages append. For example, 20
                        // items on page 1 and 15 on page 2 give 35 entries.
                        if (result.getPageIndex() <= 1) {
                            subjects.getSubjects().clear();
                        }
                        subjects.getSubjects().addAll(result.getSubjects());
                        adapter.setSubjects(subjects.getSubjects());
                    } else {
                        ToastUtil.showToast(context, result.getMessage());
                    }
                } else {
                    // 如果没有数据则显示刷新按钮
                    if (subjects.getSubjects().size() <= 0) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToast(context, response.getTaskErrorMessage());
                }
                // Reached whatever the outcome of a type-2 response, so the footer, spinner and
                // loading flag are reset for each one.
                listView.removeFooterView(footerView);//删除FooterView
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        }
    }

    /**
     * 更新刷新颜色
     */
    public void updateRefreshColor() {
        // Applies the current skin colour from AppSettings to the spinner background.
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
    }

    public void setKeyword(String keyword) {
        // The field is static, so the new keyword is used by the next request from any instance.
        this.keyword = keyword;
    }

    /**
     * The gap counts positions below the visible ones, header and footer included. With 40 items,
     * first 30 and 6 visible, the gap is 4, so the next page is requested when fewer subjects are
     * held than totalSize. A gap of 0 or 7 and above requests nothing.
     */
    private android.widget.AbsListView.OnScrollListener scrollListener = new android.widget.AbsListView.OnScrollListener() {
    	@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 如果快到达底部则提前加载
	            if (totalItemCount - firstVisibleItem - visibleItemCount < 7 && totalItemCount - firstVisibleItem - visibleItemCount > 0
	                        && subjects.getSubjects().size() < subjects.getTotalSize()) {
	                loadPage(subjects.getPageIndex() + 1, false);
	            }
		}

    	@Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        	
	    }
	};

    /**
     * The swipe gesture passes true, keeping its spinner on until handleResponse clears it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 重新加载第一页
            loadPage(1, true);
        }
    };
}
