/*
 * A fragment that shows three subject lists in a ViewPager under a TabLayout, with a search box
 * that filters whichever list is selected. onCreateView sets up the activity, the inflater, the
 * broadcast receiver and the tab titles, and onViewCreated wires up the search widgets, the tabs
 * and the three reusable page views. setupPager builds the list controllers and the adapter once
 * per view; it is called from onViewCreated or setUserVisibleHint, whichever first finds the
 * fragment visible with an activity set. HTTP responses arrive through onMessage and go to all
 * three lists, while currentPage, set by the pager listener, picks the list a search targets.
 */
package com.drasaza.market.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.http.response.SubjectResponse;
import com.drasaza.market.ui.adapter.SubjectPagerAdapter;
import com.drasaza.market.ui.home.HotSubjectView;
import com.drasaza.market.ui.home.LoveSubjectView;
import com.drasaza.market.ui.home.SubjectListView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends Fragment implements MessageCallback, MessageListener {

    /**
     * Once a message with what 1 arrives, onHandlerMessage re-posts it with a 1000 ms delay, so it
     * repeats every second.
     */
    protected WeakHandler<MessageCallback> mHandler;
    public BaseActivity mActivity;
    protected LayoutInflater mInflater;
    public RelativeLayout statusBarArea;
    /**
     * Stays -1 when the platform dimension lookup fails, and that value is still written as the
     * color area's height, which LayoutParams reads as MATCH_PARENT.
     */
    public int statusBarHeight = -1;
    public TextView emptyView;
    private ActionReceiver requester;
    /**
     * Reset to true for each new view in onViewCreated and cleared right after setupPager runs, so
     * the pager is built once per view.
     */
    private boolean needsSetup = true;
    /**
     * Keeps the last visibility hint so that onViewCreated can tell whether the fragment was
     * already visible before its view existed.
     */
    private boolean userVisible = false;
    /**
     * Consumes only the Enter key-down and turns it into a search button click; key-up and every
     * other key return false and reach the EditText as usual.
     */
    View.OnKeyListener searchKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View arg0, int keyCode, KeyEvent event) {
            boolean res = false;
            // Enter: trigger the search button
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
                res = true;
            }
            return res;
        }
    };
    private ImageButton searchButton;
    private ImageButton clearButton;
    private EditText searchEditText;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new WeakHandler<MessageCallback>(this);
        // mActivity and mInflater are filled only when null, so a recreated view reuses the ones
        // from the first pass.
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
        if (mInflater == null) {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Built only once per fragment and released in onDestroy, not onDestroyView, so it
        // outlives any single view.
        initRequester();
        // The title order (latest, hot, most liked) matches the tab order, the pageViews indexes
        // and the values of currentPage.
        pageTitles = new ArrayList<String>();
        pageTitles.add("最新专题");
        pageTitles.add("热门专题");
        pageTitles.add("最多喜欢");
        View view = inflater.inflate(R.layout.fragment_subject, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        needsSetup = true;

        statusBarArea = (RelativeLayout) view.findViewById(R.id.colorArea);
        if (null != statusBarArea) {
            // The status bar height is looked up by name in the android package, and an id of 0
            // means the dimension is absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarArea.getLayoutParams();
            params.height = statusBarHeight;
            statusBarArea.setLayoutParams(params);
        }
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.setOnKeyListener(searchKeyListener);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        clearButton = (ImageButton) view.findViewById(R.id.action_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });
        // setNavigationBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(pageTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(pageTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(pageTitles.get(2)));

        tabLayout.setBackgroundColor(AppSettings.getSkinColor(mActivity));

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(mActivity, 2.5f));
        // Unselected tabs use white at alpha 0xbb and the selected tab uses opaque white.
        tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), 0xFFFFFFFF);

        searchButton = (ImageButton) view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = searchEditText.getText().toString();
                // An empty keyword only shows a prompt and leaves every list untouched.
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtil.showToast(mActivity, R.string.search_prompt);
                } else {
                    ToastUtil.hideKeyboard(mActivity, searchEditText);
                    searchCurrentPage(keyword);
                }
            }
        });
        // pageViews lives on the fragment, not the view, so the three inflated pages are kept and
        // reused when the view is rebuilt.
        if (pageViews == null || pageViews.size() <= 0) {
            pageViews = new ArrayList<View>();
            for (int i = 0; i < 3; i++) {
                // The pages are inflated without a parent because the pager adapter attaches them.
                View page = mInflater.inflate(R.layout.item_p2rlv, null);
                pageViews.add(page);
            }
        }
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        // The pager is set up from here or from setUserVisibleHint(), whichever finds the fragment visible first;
        // needsSetup keeps setupPager to a single run for each view.
        if (userVisible) {
            refreshTabBackground();
            refreshPages();
            if (needsSetup) {
                setupPager();
                needsSetup = false;
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initRequester() {
        if (requester == null) {
            // Action 3 matches the only case onMessage handles.
            int[] actions = {3};
            requester = new ActionReceiver(mActivity, actions);
            requester.setListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (requester != null) {
            requester.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.userVisible = visible;
        if (visible) {
            // Before the first onCreateView, mActivity is null, so an early hint only records
            // userVisible and setup is left to onViewCreated.
            if (needsSetup) {
                if (mActivity != null) {
                    setupPager();
                    needsSetup = false;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the skin color on each resume so that a change made while the fragment was
        // paused shows on the tabs and the refresh indicators.
        refreshTabBackground();
        refreshPages();
    }

    public void refreshTabBackground() {
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(AppSettings.getSkinColor(mActivity));
        }
    }

    /**
     * Each controller is null until setupPager has run, so every call is guarded.
     */
    public void refreshPages() {
        if (latestPage != null) {
            latestPage.updateRefreshColor();
        }
        if (hotPage != null) {
            hotPage.updateRefreshColor();
        }
        if (favoritePage != null) {
            favoritePage.updateRefreshColor();
        }
    }

    private List<String> pageTitles;

    private SubjectListView latestPage;
    private HotSubjectView hotPage;
    private LoveSubjectView favoritePage;
    private List<View> pageViews;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SubjectPagerAdapter pagerAdapter;

    /**
     * Requires rootView, pageViews and emptyView from onViewCreated. Each controller is bound to
     * its page view at the same index and to the one shared emptyView.
     */
    private void setupPager() {
        latestPage = SubjectListView.getInstance(mActivity, pageViews.get(0), emptyView);
        hotPage = HotSubjectView.getInstance(mActivity, pageViews.get(1), emptyView);
        favoritePage = LoveSubjectView.getInstance(mActivity, pageViews.get(2), emptyView);

        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(pageChangeListener);

        pagerAdapter = new SubjectPagerAdapter(pageViews);
        pagerAdapter.setTitles(pageTitles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Links the tab strip to the pager so that taps and swipes keep them in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        if (msg.what == 1) {
            // Removing any pending copy first keeps at most one delayed message 1 in the queue.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Starts at 0, matching the item that setupPager selects first.
     */
    private int currentPage;

    /**
     * Only the selected list is searched. For example, with currentPage 1 and keyword "abc",
     * hotPage gets the keyword and reloads from page 1, while the other two lists keep their
     * content.
     */
    private void searchCurrentPage(String keyword) {
        if (currentPage == 0) {
            latestPage.setKeyword(keyword);
            latestPage.loadPage(1, false);
        }
        if (currentPage == 1) {
            hotPage.setKeyword(keyword);
            hotPage.loadPage(1, false);
        }
        if (currentPage == 2) {
            favoritePage.setKeyword(keyword);
            favoritePage.loadPage(1, false);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Records the position for searches, then loads the newly shown list only if it has no
            // content yet. The first list uses reloadIfEmpty and the other two use loadIfEmpty.
            currentPage = position;
            switch (position) {
                case 0:
                    latestPage.reloadIfEmpty();
                    break;
                case 1:
                    hotPage.loadIfEmpty();
                    break;
                case 2:
                    favoritePage.loadIfEmpty();
                    break;
            }
            // Sets the pager to the position it just reported.
            viewPager.setCurrentItem(currentPage);
        }
    };

    public void dispatchResponse(HttpResponse response) {
        // Every SubjectResponse goes to all three lists, and the first list receives it through
        // onResponse, not handleResponse. Responses arriving before an activity is set are
        // dropped.
        if (response instanceof SubjectResponse && mActivity != null) {
            latestPage.onResponse(response, mActivity);
            hotPage.handleResponse(response, mActivity);
            favoritePage.handleResponse(response, mActivity);
        }
    }

    @Override
    public void onMessage(Message message) {
        // Only action 3 is handled, and its payload is treated as an HttpResponse.
        switch (message.what) {
            case 3:
                dispatchResponse((HttpResponse) message.obj);
                break;
        }
    }

    /**
     * Shows the clear button only while the search box holds text.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // When the box is null or empty the button is hidden. For example, tapping clear sets
            // the text to "", which fires this watcher and hides the button.
            if (searchEditText.getText() != null && !StringUtils.isEmpty(searchEditText.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }


}
