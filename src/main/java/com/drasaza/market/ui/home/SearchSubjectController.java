/*
 * Drives a screen that searches the app catalogue and lets the user pick apps for one subject
 * album. The album is identified either by a local id kept in settings or by a server id. The
 * constructor wires the views, then loads the subject, the category list and the first page of
 * apps. Each request goes through RequestManager, and its reply comes back through onResponse,
 * which dispatches on the response class. Paging shares the requesting flag and the accumulated
 * appList. Leaving via the back button posts the selected app ids once setSelectedApps has marked
 * the album edited, and the screen closes when that reply succeeds.
 */
package com.drasaza.market.ui.home;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.AppTypeEntity;
import com.drasaza.market.data.entity.AppTypeListEntity;
import com.drasaza.market.data.entity.CategoryStringEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.http.request.AlbumViewRequest;
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.request.CategoryRequest;
import com.drasaza.market.http.request.EditAlbumAppsRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.http.response.AppTypeResponse;
import com.drasaza.market.http.response.CategoryResponse;
import com.drasaza.market.http.response.EditAlbumAppResponse;
import com.drasaza.market.http.response.MySubjectDetailResponse;
import com.drasaza.market.ui.activity.SearchSubjectActivity;
import com.drasaza.market.ui.adapter.AppListAdapter2;
import com.drasaza.market.ui.adapter.AppTypeGridAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is found by id in the activity's layout, so the controller must be constructed after
 * the activity has set its content view.
 */
public class SearchSubjectController {
    private SearchSubjectActivity activity;
    private EditText searchInput;
    private ImageButton searchButton;
    private RelativeLayout searchArea;
    private RelativeLayout splashLayout;
    private ImageView clearButton;
    private ColorPressChangeTextView typeButton;

	private SwipeRefreshLayout refreshLayout;
	private ListView mListView;
    private View headerView;
	private AppListAdapter2 adapter;
    private ImageView loadingView;
	/**
	 * Accumulates every page received so far. The pageIndex and totalSize from the latest reply
	 * drive the scroll listener's next-page decision.
	 */
	private AppListEntity appList = new AppListEntity();
	private List<AppTypeEntity> appTypes = new ArrayList<AppTypeEntity>();
	/**
	 * True from the moment loadApps sends a request until onResponse handles a type-1 app list
	 * reply. While it is set, further loadApps calls return at once, which keeps repeated scroll
	 * events from sending duplicate page requests.
	 */
	private boolean requesting;
	/**
	 * Exactly one of the two ids is expected to be positive, and the constructor derives
	 * isServerSubject from which one it is.
	 */
	private int localSubjectId;
	private long serverSubjectId;
	private boolean isServerSubject = false;
	private View refr;
    private DrawerLayout drawerLayout;
    private FrameLayout drawerContent;
    private AppTypeGridAdapter typeAdapter;
	/**
	 * Set trimmed by the search button, or untrimmed by loadApps in search mode, and sent with
	 * every app list request, so later reloads and page loads keep the last keyword.
	 */
	private String keyword = "";
	/**
	 * Static, like albumEdited, so this selection and flag are shared by every instance of this
	 * controller; each new controller starts both afresh.
	 */
	private static List<AppEntity> selectedApps = new ArrayList<AppEntity>();
	private static boolean albumEdited = false; // 专辑是否编辑过
	/**
	 * Read once here and sent with the album view and app list requests; submitAlbum reads the
	 * version code afresh instead.
	 */
	private int versionCode;

	public SearchSubjectController(SearchSubjectActivity activity) {
		this.activity = activity;
		// Resets the shared static state so a selection left by an earlier instance cannot be
		// submitted from this screen.
		albumEdited = false;
		selectedApps = new ArrayList<AppEntity>();
		this.localSubjectId = activity.getIntent().getIntExtra("mysubject_localid", 0);
		this.serverSubjectId = activity.getIntent().getLongExtra("mysubject_serverid", 0);
		// Local id 3 with server id 0 picks the local subject, and local 0 with server 7 picks the
		// server one. Both positive or both zero fall to the else branch.
		if (localSubjectId > 0 && serverSubjectId <= 0) {
			isServerSubject = false;
		} else if (localSubjectId <= 0 && serverSubjectId > 0) {
			isServerSubject = true;
		} else {
			// finish() only asks the activity to close; the rest of the constructor still runs.
			ToastUtil.showToast(activity, "请选择专题");
			activity.finish();
		}
		this.searchInput = (EditText) this.activity.findViewById(R.id.et_search1);
		this.searchInput.setOnKeyListener(this.keyListener);
		this.searchInput.addTextChangedListener(new SearchTextWatcher());
		this.searchButton = (ImageButton) this.activity.findViewById(R.id.btn_search1);
		this.clearButton = (ImageView) this.activity.findViewById(R.id.action_clear);
        this.searchArea = (RelativeLayout) activity.findViewById(R.id.searchArea);
        this.searchArea.setVisibility(View.VISIBLE);
        this.typeButton = (ColorPressChangeTextView)this.activity.findViewById(R.id.btn_type);
        this.splashLayout = (RelativeLayout) activity.findViewById(R.id.splashArea);
        loadingView = (ImageView) activity.findViewById(R.id.iv_loading);
        // The splash and the spinning, skin-tinted loading icon stay up until the first app list
        // reply reaches onResponse.
        splashLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setColorFilter(AppSettings.getSkinColor(activity));
        loadingView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading_anim));
        this.versionCode = DownloadFormatter.getVersionCode(activity);

		refreshLayout = (SwipeRefreshLayout) this.activity.findViewById(R.id.p2rlvApplist);
		mListView = (ListView) this.activity.findViewById(R.id.game_list);
		refr = this.activity.findViewById(R.id.iv_refresh);

		// The retry button is shown only when a page load fails with nothing loaded yet; tapping
		// it asks for page 1 again.
		refr.setOnClickListener(
			 new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            reloadApps(1, false);
		        }
		    });
		
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
		mListView.setCacheColorHint(this.activity.getResources().getColor(R.color.tran));
		
		mListView.setOnScrollListener(this.scrollListener);
		refreshLayout.setOnRefreshListener(this.refreshListener);
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));

        //Add a footer to ListView, shown while more items are loading
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.item_list_head, null);
        // Added before setAdapter, which older Android versions require for footers, so a loading
        // row shows before the first reply. onResponse removes it after each app list reply.
        mListView.addFooterView(headerView);
        adapter = new AppListAdapter2(this.activity, this);
        mListView.setAdapter(adapter);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.homerl);
        drawerContent = (FrameLayout) activity.findViewById(R.id.drawer_content);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerContent);
            }
        });

		// The server branch requests page 1 only after the album detail reply arrives, whereas the
		// local branch requests it directly.
		if (isServerSubject) {
			loadServerSubject();
		} else {
			loadLocalSubject();
		}

		loadCategories();
        // Created after loadCategories has sent its request; onResponse uses this adapter when the
        // category or type reply arrives.
        typeAdapter = new AppTypeGridAdapter(activity);

        //submit search
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it gets the prompt
                // instead of a request.
                keyword = searchInput.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                	ToastUtil.showToast(activity, R.string.search_prompt);
                } else {
                	ToastUtil.hideKeyboard(activity, searchInput);
                	// reloadApps passes search=false, so only the keyword set above filters the
                	// list; the activity's type, size, style and sort choices stay at their
                	// defaults.
                	reloadApps(1, false);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
	
		// 返回
		ColorPressChangeTextView backView = (ColorPressChangeTextView) this.activity.findViewById(R.id.btn_back);
		backView.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				// Back goes through submitAlbum, which closes the screen at once only when the
				// album was not edited.
				submitAlbum();
		    }
		});
		backView.setText(activity.getIntent().getStringExtra("listName"));
	}
	
	/**
	 * The activity is closed here only when nothing was edited; after an edit it closes when the
	 * EditAlbumAppResponse reports no task error.
	 */
	public void submitAlbum() {
		if (albumEdited) {
			if (selectedApps != null) {
				String ids = "";
				// Joins the ids with '|': apps 5 and 9 give "5|9|", and the trailing separator is
				// then cut to "5|9".
				for (AppEntity a : selectedApps) {
					ids += a.getAppId() + "|";
				}
				if (!StringUtils.isEmpty(ids) && ids.length() > 1) {
					ids = ids.substring(0, ids.length() - 1);
				}
				EditAlbumAppsRequest req = new EditAlbumAppsRequest(BaseEntity.class, serverSubjectId, AppSettings.getUserId(activity), ids, DownloadFormatter.getVersionCode(activity));
				EditAlbumAppResponse resp = new EditAlbumAppResponse();
				RequestManager.execute(activity, req, resp);
			}
		} else {
			activity.finish();
		}
	}

    /**
     * Stores the caller's list itself in the shared static field and marks the album edited, so
     * the next back press submits it.
     */
    public void setSelectedApps(List<AppEntity> a) {
        albumEdited = true;
        selectedApps = a;
    }
	
	/**
	 * Parses the saved subjects JSON array and hands it, with localSubjectId, to the adapter. Page
	 * 1 is still requested when the saved JSON is empty and the activity has been asked to close.
	 */
	private void loadLocalSubject() {
		List<SubjectEntity> subjects = new ArrayList<SubjectEntity>();
		String json = AppSettings.getMySubject(activity);
		if (!StringUtils.isEmpty(json)) {
			subjects = JSON.parseArray(json, SubjectEntity.class);
			adapter.setSubject(subjects, localSubjectId);
		} else {
			ToastUtil.showToast(activity, "专题不存在请重新添加");
			activity.finish();
		}
		
		reloadApps(1, false);
	}
	
	/**
	 * Only sends the request; the album's apps reach the adapter in the MySubjectDetailResponse
	 * branch of onResponse, which then requests page 1.
	 */
	private void loadServerSubject() {
		AlbumViewRequest req = new AlbumViewRequest(AppListEntity.class, serverSubjectId, this.versionCode);
		MySubjectDetailResponse resp = new MySubjectDetailResponse();
		RequestManager.execute(activity, req, resp);
	}
	
	/**
	 * With search false, every filter keeps its default: typeId -1, sort "new", style and sizes
	 * -1, empty language. Only the current keyword applies in that case. With search true, the
	 * filters are copied from the activity and the keyword is re-read untrimmed from the input.
	 */
	public void loadApps(int pageIndex, boolean showLoading, boolean search) {
		if (requesting) {
			return;
		}
		requesting = true;
		// For later pages the footer is removed and added again so one loading row sits at the end
		// of the list. Page 1 shows the swipe spinner instead when showLoading is set.
		if (pageIndex > 1) {
	        mListView.removeFooterView(headerView);
	        mListView.addFooterView(headerView);
        } else {
			refreshLayout.setRefreshing(showLoading);
        }
		long typeId = -1;
		String sort = "new";
        String lang = "";
        int minSize = -1;
        int maxSize = -1;
        int style = -1;
		if (search) {
			keyword = searchInput.getText().toString();
			typeId = activity.typeId;
			style = activity.style;
			sort = activity.sort;
			lang = activity.language;
			minSize = activity.minSize;
			maxSize = activity.maxSize;
		}
		// The retry button is hidden while a request is pending; a failed reply with an empty list
		// shows it again.
		refr.setVisibility(View.INVISIBLE);
		AppListRequest r = new AppListRequest(AppListEntity.class, AppSettings.getUserId(activity), pageIndex, 0L, 0L, style, sort, lang, keyword, minSize, maxSize, this.versionCode, typeId + "", "0");
		// Type 1 marks replies to this controller's list request, and onResponse ignores app list
		// replies of any other type. The index records which page was asked for.
		AppListResponse resp = new AppListResponse(1);
		resp.setIndex(pageIndex);
		RequestManager.execute(activity, r, resp);
	}
	
	public void reloadApps(int pageIndex, boolean showLoading) {
		loadApps(pageIndex, showLoading, false);
	}

    private void loadCategories() {
        CategoryRequest re = new CategoryRequest(CategoryStringEntity.class);
        CategoryResponse resp = new CategoryResponse();
        RequestManager.execute(activity.getApplicationContext(), re, resp);
    }
    
    /**
     * Each response class is checked by its own if, not else-if. Task errors and nonzero result
     * codes are reported with a toast.
     */
    public void onResponse(HttpResponse localHttpResponse) {
        if ((localHttpResponse instanceof AppTypeResponse)) {
        	if (localHttpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
        		AppTypeListEntity list = (AppTypeListEntity)localHttpResponse.getBaseEntity();
        		if (list.getCode() == 0) {
        			TableLayout table = (TableLayout)activity.findViewById(R.id.table3);
                    // When table3 is absent from the layout, the received types are neither stored
                    // nor shown.
                    if (table != null) {
                        table.removeAllViews();
                        appTypes = list.getAppTypes();
                        typeAdapter.setTypes(appTypes);
                        int count = typeAdapter.getCount();
                        for (int i = 0; i < count; i ++) {
                        	table.addView(typeAdapter.getView(i, null, null));
                        }
                    }
        		} else {
    				ToastUtil.showToast(activity, list.getMessage());
        		}
        	} else {
				ToastUtil.showToast(activity, localHttpResponse.getTaskErrorMessage());
			}
        }
        if ((localHttpResponse instanceof CategoryResponse)) {
            if (localHttpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                CategoryStringEntity entity = (CategoryStringEntity) localHttpResponse.getBaseEntity();
                if (entity.getCode() == 0) {
                    String value = entity.getCategoryValue();

                    // An empty category value returns from onResponse as a whole, so no later
                    // branch runs for this response.
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(value);

                        List<AppTypeEntity> l = new ArrayList<AppTypeEntity>();
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            AppTypeEntity a = new AppTypeEntity();
                            // key format: name_x_typeId
                            String[] s = key.split("_");
                            a.setTypeName(s[0]);
                            a.setTypeId(Long.parseLong(s[2]));
                            l.add(a);
                        }
                        // The list is replaced only after every key has parsed. A JSONException
                        // leaves the previous types, which are still redrawn below.
                        appTypes = l;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    TableLayout table = (TableLayout) activity.findViewById(R.id.table3);

                    if (table != null) {
                        table.removeAllViews();
                        typeAdapter.setTypes(appTypes);
                        int count = typeAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            table.addView(typeAdapter.getView(i, null, null));
                        }
                    }
                }
            }
        }
        if ((localHttpResponse instanceof AppListResponse)) {
        	AppListResponse r = (AppListResponse)localHttpResponse;
            // The loading icon's visibility marks the first app list reply, so the splash is
            // dismissed once, even when that reply failed or has another type.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.clearAnimation();
                typeButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                splashLayout.setVisibility(View.GONE);
            }
            // A reply of another type returns here without touching the footer, spinner or
            // requesting flag.
            if (r.getType() != 1) {
            	return;
            }
        	if (localHttpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
        		AppListEntity list = (AppListEntity)localHttpResponse.getBaseEntity();
        		if (list.getCode() == 0) {
        			appList.setPageIndex(list.getPageIndex());
        			appList.setTotalSize(list.getTotalSize());
        			// Page 1 or lower replaces the accumulated apps, for example after a search or
        			// a pull-to-refresh; later pages append to them.
        			if (list.getPageIndex() <= 1) {
        				appList.getApps().clear();
        			}
        			appList.getApps().addAll(list.getApps());
        			adapter.setApps(appList.getApps());
        		} else {
    				ToastUtil.showToast(activity, list.getMessage());
        		}
        	} else {
        		// The retry button appears only when the failed load left the list empty;
        		// otherwise the apps already shown stay and only the toast reports the error.
        		if (appList.getApps().size() <= 0) {
        			refr.setVisibility(View.VISIBLE);
        		}
				ToastUtil.showToast(activity, localHttpResponse.getTaskErrorMessage());
			}
        	// Runs for every type-1 reply, success or failure, so the footer, spinner and
        	// requesting flag are reset and the next load can start.
        	mListView.removeFooterView(headerView);
			refreshLayout.setRefreshing(false);
			requesting = false;
        }
        // The screen closes once the album edit succeeds; on a task error it stays open.
        if ((localHttpResponse instanceof EditAlbumAppResponse)) {
			if (localHttpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				activity.finish();
			} else {
				ToastUtil.showToast(activity, localHttpResponse.getTaskErrorMessage());
			}
		}
        if ((localHttpResponse instanceof MySubjectDetailResponse)) {
            if (localHttpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
        		AppListEntity list = (AppListEntity)localHttpResponse.getBaseEntity();
        		if (list.getCode() == 0) {
        			// The album's current apps go to the adapter as its search apps before page 1
        			// is requested. A failed request closes the screen, while a nonzero code only
        			// shows a toast.
        			adapter.setSearchApps(list.getApps());

                    reloadApps(1, false);
        		} else {
    				ToastUtil.showToast(activity, list.getMessage());
        		}
        	} else {
				ToastUtil.showToast(activity, localHttpResponse.getTaskErrorMessage());
				activity.finish();
			}
        }
    }
    
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        	// Pull-to-refresh asks for page 1 with the spinner on; the reply then replaces the
        	// accumulated list.
        	reloadApps(1, true);
        }
    };

   /**
    * Enter arrives as both a key-down and a key-up event; only the key-down triggers the search
    * button.
    */
   View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean rt = false;
            // Returning true consumes the key-down, so the EditText does not handle Enter itself.
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                searchButton.performClick();
                rt = true;
            }
            return rt;
        }
    };
    
    private AbsListView.OnScrollListener scrollListener =
            new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /*
         * Loads the next page when the list is scrolled close to its end
         * and not all apps have been loaded yet
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // The difference counts rows below the visible ones, footer included. With 20 rows,
            // first visible 10 and 5 visible, 5 remain, so page pageIndex + 1 is requested. No
            // load starts once the list holds totalSize apps, or when nothing is left below the
            // visible rows.
            if ((totalItemCount - firstVisibleItem - visibleItemCount < 7)
                    && (totalItemCount - firstVisibleItem - visibleItemCount) > 0 && appList.getApps().size() < appList.getTotalSize()) {
            	reloadApps(appList.getPageIndex() + 1, false);
            }

        }
    };
    
    /**
     * Only afterTextChanged acts: it shows the clear button while the input holds text and hides
     * it when the input is empty, including after the clear button itself empties it.
     */
    class SearchTextWatcher implements TextWatcher {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	
	    @Override
	    public void afterTextChanged(Editable s) {
	       if(searchInput.getText() != null && !StringUtils.isEmpty(searchInput.getText().toString())) {
	           clearButton.setVisibility(View.VISIBLE);
	       }else {
	    	   clearButton.setVisibility(View.GONE);
	       }

	    }
    }

}
