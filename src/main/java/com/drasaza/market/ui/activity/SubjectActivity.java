/*
 * Lists subjects in three tabs (new, hot and a third list) over a ViewPager, and lets the user
 * search the selected tab by title. initViews wires the tab labels, the pager pages and the search
 * button, then clicks the first tab. After that, a tab click and a page swipe drive each other.
 * The tab click records subjectType, which searchSubjects uses to pick the list to query. Every
 * HTTP response closes the search dialog and goes to all three lists, while a handler message
 * reposts itself each second from onCreate until onDestroy removes it.
 */
package com.drasaza.market.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.ui.adapter.SubjectPagerAdapter;
import com.drasaza.market.ui.home.HotSubjectView;
import com.drasaza.market.ui.home.LoveSubjectView;
import com.drasaza.market.ui.home.SubjectListView;
import com.drasaza.market.ui.widget.CustomView.ColorRelativeLayout;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends BaseActivity {
    private ImageButton btnSearch;
    private ViewPager viewPager;

    private SubjectListView newSubjectList;
    private HotSubjectView hotSubjectList;
    private LoveSubjectView moreSubjectList;
    /**
     * One empty-state label shared by all three lists, handed to each in initViews.
     */
    public TextView emptyView;

    private ColorRelativeLayout newArea;
    private ColorRelativeLayout hotArea;
    private ColorRelativeLayout moreArea;
    private TextView newTab;
    private TextView hotTab;
    private TextView moreTab;
    /**
     * 1, 2 or 3 for the selected tab, set only by tabClickListener; it stays 0 until initViews
     * clicks the first tab.
     */
    private int subjectType;
    /**
     * The most recent search dialog, kept so onHttpResponse can close it once a result arrives.
     */
    private AlertDialog searchDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        setupColorArea();
        initViews();

        // Starts a message that reposts itself every 1000 ms (see onHandlerMessage).
        handler.sendEmptyMessage(1);
    }

    /**
     * The order matters: the lists and the pager must exist before the final performClick, because
     * the tab listener calls into them.
     */
    private void initViews() {
        findViewById(R.id.ll_pre).setOnClickListener(tabClickListener);
        newArea = (ColorRelativeLayout) findViewById(R.id.rl_new);
        hotArea = (ColorRelativeLayout) findViewById(R.id.rl_hot);
        moreArea = (ColorRelativeLayout) findViewById(R.id.rl_more);
        newTab = (TextView) findViewById(R.id.rb_new);
        hotTab = (TextView) findViewById(R.id.rb_hot);
        moreTab = (TextView) findViewById(R.id.rb_more);
        newTab.setOnClickListener(tabClickListener);
        hotTab.setOnClickListener(tabClickListener);
        moreTab.setOnClickListener(tabClickListener);

        //设置搜索按钮
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        // A new dialog is built on every tap, reusing the picture-code dialog layout with its
        // image hidden.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_piccode_dialog, null);
                final TextView inputView = (TextView) contentView.findViewById(R.id.et_vcode);
                inputView.setMaxLines(5);
                inputView.clearFocus();
                inputView.setHint("请填写专题名");
                DynamicImageView codeView = (DynamicImageView) contentView.findViewById(R.id.picCode);
                codeView.setVisibility(View.GONE);
                Button btn_Y = (Button) contentView.findViewById(R.id.btn_check);
                Button btn_N = (Button) contentView.findViewById(R.id.btn_cancel);
                TextView dialogTitle = (TextView) contentView.findViewById(R.id.dialog_title);

                searchDialog = new AlertDialog.Builder(activity).create();
                dialogTitle.setText("搜索专题");
                btn_Y.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String txt = inputView.getText().toString();
                        // Empty input only warns, and the dialog stays open.
                        if (StringUtils.isEmpty(txt)) {
                            ToastUtil.showToast(activity, "请输入专题名");
                        } else {
                            searchSubjects(txt);
                        }
                    }
                });
                btn_N.setText("清空");
                // The clear button empties the field and reloads the current tab with an empty
                // keyword, dropping the earlier filter.
                btn_N.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputView.setText("");
                        searchSubjects("");
                    }
                });
                searchDialog.show();
                // The flag is cleared after show() so the input method can open for the text field
                // set as the window content below.
                Window window = searchDialog.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setContentView(contentView);
            }
        });

        //设置专题列表
        List<View> pages = new ArrayList<>();
        // Pages 0, 1 and 2 are inflated from the same layout; their order matches the tab order
        // and the pager positions used in both listeners.
        for (int i = 0; i < 3; i++) pages.add(inflater.inflate(R.layout.item_p2rlv, null));
        emptyView = (TextView) findViewById(R.id.tv_empty);
        newSubjectList = new SubjectListView(this, pages.get(0), emptyView);
        hotSubjectList = new HotSubjectView(this, pages.get(1), emptyView);
        moreSubjectList = new LoveSubjectView(this, pages.get(2), emptyView);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(pageChangeListener);
        SubjectPagerAdapter pagerAdapter = new SubjectPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // Selects the first tab, which loads its list if empty, sets subjectType to 1 and shows
        // the first color area.
        findViewById(R.id.rb_new).performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message stops the one-second repost loop started in onCreate.
        handler.removeMessages(1);
    }

    @Override
    public void onHandlerMessage(Message message) {
        switch (message.what) {
            case 1:
                // Clearing first keeps only one message queued, so an extra send does not double
                // the rate.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        // The dialog closes on any response, not only on those caused by a search.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.cancel();
        }
        // Every response is passed to all three lists.
        newSubjectList.onResponse(response, this);
        hotSubjectList.handleResponse(response, this);
        moreSubjectList.handleResponse(response, this);
    }

    /**
     * viewpager切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A swipe clicks the matching tab so the highlight and load follow. The click calls
            // setCurrentItem with the page already shown, which ViewPager treats as no change, so
            // the two listeners do not loop.
            switch (position) {
                case 0: //最新
                    newTab.performClick();
                    break;
                case 1: //热门
                    hotTab.performClick();
                    break;
                case 2:
                    moreTab.performClick();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 切换列表
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.rg:
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i).getId() == checkedId) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                    break;
            }
        }

    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab loads its list only if empty, records its subjectType, shows its own color
            // area, hides the other two and moves the pager to its page.
            switch (view.getId()) {
                case R.id.ll_pre:
                    finish();
                    break;
                case R.id.rb_new:
                    newSubjectList.reloadIfEmpty();
                    subjectType = 1;
                    newArea.setVisibility(View.VISIBLE);
                    hotArea.setVisibility(View.GONE);
                    moreArea.setVisibility(View.GONE);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_hot:
                    hotSubjectList.loadIfEmpty();
                    subjectType = 2;
                    newArea.setVisibility(View.GONE);
                    hotArea.setVisibility(View.VISIBLE);
                    moreArea.setVisibility(View.GONE);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.rb_more:
                    moreSubjectList.loadIfEmpty();
                    subjectType = 3;
                    newArea.setVisibility(View.GONE);
                    hotArea.setVisibility(View.GONE);
                    moreArea.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the list of the selected tab gets the keyword and reloads from page 1. With subjectType
     * 0, no list is queried.
     */
    private void searchSubjects(String title) {
        if (subjectType == 1) {
            newSubjectList.setKeyword(title);
            newSubjectList.loadPage(1, false);
        }

        if (subjectType == 2) {
            hotSubjectList.setKeyword(title);
            hotSubjectList.loadPage(1, false);
        }

        if (subjectType == 3) {
            moreSubjectList.setKeyword(title);
            moreSubjectList.loadPage(1, false);
        }
    }
}
