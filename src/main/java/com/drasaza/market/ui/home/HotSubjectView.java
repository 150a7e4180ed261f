/*
 * Loads the "Hot" subject list one page at a time through RequestManager and shows it in a
 * ListView wrapped by a SwipeRefreshLayout. loadPage tags its AlbumListRequest with a
 * SubjectResponse of type 1. handleResponse acts only on type 1, merges the received page into
 * subjects and refreshes the SubjectAdapter. loadPage sets the loading flag and only
 * handleResponse clears it, so each request must be answered there before another page can start.
 * Requests come from the refresh button, pull-to-refresh, loadIfEmpty and the scroll listener.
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
 * Paged list of "Hot" subjects with pull-to-refresh and a load-more footer. It is a single
 * instance, kept with its activity and views until a different activity asks for it.
 */
public class HotSubjectView {
    private static HotSubjectView instance;

    private BaseActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private View refreshButton;
    private ListView listView;
    
    private View footerView;
    private SubjectAdapter adapter;
    /**
     * True from sending a request until its type-1 response is handled; it blocks overlapping page
     * loads.
     */
    private boolean loading;
    private int versionCode;
    /**
     * Holds every subject received since the last page-1 response, plus the current page index and
     * total size that drive paging.
     */
    private SubjectListEntity subjects = new SubjectListEntity();

    /**
     * Static, so every instance shares it and it survives recreation; loadIfEmpty resets it to
     * empty.
     */
    private static String keyword = "";
    private View emptyView;

    public static HotSubjectView getInstance(BaseActivity activity, View entryView, View emptyView) {
        // A new view is built whenever the activity differs, which starts over with no loaded
        // subjects and loading cleared.
        if (instance == null || instance.activity != activity) {
            instance = new HotSubjectView(activity, entryView, emptyView);
        }
        return instance;
    }

    public HotSubjectView(BaseActivity activity, View view, View emptyView) {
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
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.item_list_head, null);
        // The footer is added before setAdapter so the ListView can show and hide it later. It is
        // then removed so it appears only while a further page loads.
        listView.addFooterView(footerView);
        // 设置adapter
        adapter = new SubjectAdapter(activity);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);//删除FooterView
    }

    public void loadPage(int pageIndex, boolean bQuiet) {
        if (!loading) {
            loading = true;

           // Removing before adding keeps at most one footer. Page 1 instead sets the pull spinner
           // to bQuiet, which is true only when the swipe gesture started the load.
           if(pageIndex > 1) {//上滑
               listView.removeFooterView(footerView);
               listView.addFooterView(footerView);
           } else {//下拉
               refreshLayout.setRefreshing(bQuiet);
           }

            // Hidden while a request is in flight; handleResponse shows it again only on a task
            // failure with nothing loaded.
            refreshButton.setVisibility(View.INVISIBLE);

            // 发送请求
            AlbumListRequest request = new AlbumListRequest(SubjectListEntity.class, "Hot", keyword, pageIndex, versionCode);
            SubjectResponse response = new SubjectResponse(1);
            RequestManager.execute(activity, request, response);
        }
    }

    public void loadIfEmpty() {
        // 如果没有数据则加载一次
        if (subjects.getSubjects() == null || subjects.getSubjects().size() <= 0) {
            // The shared keyword is cleared before a fresh first page is requested.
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
            // Type 1 is the tag set in loadPage, so responses for other subject lists are ignored
            // and leave loading untouched.
            if (_response.getType() == 1) {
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
                        // Page 1 replaces the list and later pages append. For example, page 1
                        // with 20 items then page 2 with 20 gives 40 entries, while totalSize
                        // tells how many exist.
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
                // Runs after success, a non-zero code and a task failure alike, so each type-1
                // response clears the footer and spinner and releases loading.
                listView.removeFooterView(footerView);
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        }
    }

    /**
     * 更新刷新颜色
     */
    public void updateRefreshColor() {
        // Re-reads the skin colour from AppSettings for the spinner background.
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
    }

    public void setKeyword(String keyword) {
        // Writes the static field, so the keyword applies to the next request of every instance.
        this.keyword = keyword;
    }
    
    /**
     * The gap is totalItemCount minus the first visible position minus the visible count, header
     * and footer included. For example, 30 items, first 20 and 5 visible leave 5, so the next page
     * loads if fewer subjects are held than totalSize; a gap of 0 requests nothing.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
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
     * Pull-to-refresh passes true, so the spinner the gesture started stays on until
     * handleResponse turns it off.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // 重新加载第一页
            loadPage(1, true);
        }
    };
}
