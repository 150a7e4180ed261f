/*
 * Two-tab screen for the user's subjects: tab 0 lists local subjects kept as a JSON string in
 * AppSettings, and tab 1 lists uploaded ones fetched from the server page by page. Local subjects
 * are parsed with fastjson into the subjects list, new ones come from the add dialog, and the
 * whole list is saved back as JSON. Uploaded pages arrive in onHttpResponse and pile up in
 * subjectListEntity, whose page index, total size and hasGetAll flag drive the scroll listener's
 * next-page request. The loading flag lets only one page request be pending at a time. Switching
 * tabs, resuming and returning from the detail screen all reload the tab in view.
 */
package com.drasaza.market.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.util.Attributes;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.data.entity.SubjectListEntity;
import com.drasaza.market.http.request.MyAlbumRequest;
import com.drasaza.market.http.response.MyAlbumResponse;
import com.drasaza.market.ui.adapter.MySubjectAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MySubjectActivity extends BaseActivity {

    private MyViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * One adapter per tab: local for tab 0, uploaded for tab 1.
     */
    private MySubjectAdapter localAdapter, uploadedAdapter;

    private GridView localGrid, uploadedGrid;

    /**
     * Both pages come from the same layout, so their grid and empty-text views share ids and are
     * found through each page view; index 0 is local, index 1 uploaded.
     */
    private List<View> pageViews;

    /**
     * In-memory copy of the saved local subjects; the add dialog appends to it and newLocalId
     * checks it for used ids.
     */
    private List<SubjectEntity> subjects;

    private TextView addSubjectButton, localEmptyView, uploadedEmptyView;

    /**
     * Accumulates uploaded subjects across pages together with their paging state, which the
     * scroll listener reads.
     */
    private SubjectListEntity subjectListEntity;

    private RelativeLayout loadingArea;

    private ImageView loadingImage;

    /**
     * Set when a page request is sent and cleared when any album reply arrives.
     */
    private boolean loading;

    /**
     * Last selected tab; onResume uses it to choose between rebuilding the grids and reloading
     * page 1.
     */
    private int currentTab = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {

            // The tab's adapter is emptied before its reload, so the grid shows nothing until data
            // comes back.
            currentTab = arg0;
            switch (arg0) {
                case 0:
                    localAdapter.setSubjects(null);
                    loadLocalSubjects();
                    break;
                case 1:
                    uploadedAdapter.setSubjects(null);
                    loadSubjects(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // Reads the subject from the cell's tag, not from the position; the cast needs each
            // cell to carry its SubjectEntity as tag.
            SubjectEntity tag = (SubjectEntity) view.getTag();
            Intent intent = new Intent(activity, MySubjectDetailActivity.class);
            intent.putExtra("mysubject_localid", tag.getLocalId());
            intent.putExtra("mysubject_albumid", tag.getAlbumId());
            // Request code 123 is the one onActivityResult checks.
            startActivityForResult(intent, 123);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // totalItemCount - firstVisibleItem - visibleItemCount is the number of items below the
            // visible window. A page load starts when 1 or 2 remain; for example, total 20, first
            // 14 and visible 4 leave 2. Zero remaining (an empty grid, or one whose end is already
            // on screen) never triggers.
            // Nothing loads once all totalSize items are held or an empty page has set hasGetAll.
            // The loading flag in loadSubjects drops repeat calls while a request is pending.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 3 && totalItemCount - firstVisibleItem - visibleItemCount > 0 && subjectListEntity != null &&
                    subjectListEntity.getSubjects().size() < subjectListEntity.getTotalSize() && !subjectListEntity.isHasGetAll()) {
                loadSubjects(subjectListEntity.getPageIndex() + 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubject);
        setupColorArea();
        loadingArea = (RelativeLayout) findViewById(R.id.splashArea);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        // Both pages are built here, before the pager adapter, so the grids and empty views can be
        // looked up before initGrids runs.
        pageViews = new ArrayList<>();
        pageViews.add(inflater.inflate(R.layout.item_gridview, null));
        pageViews.add(inflater.inflate(R.layout.item_gridview, null));
        localGrid = (GridView) pageViews.get(0).findViewById(R.id.mysubject_gridview);
        uploadedGrid = (GridView) pageViews.get(1).findViewById(R.id.mysubject_gridview);
        localEmptyView = (TextView) pageViews.get(0).findViewById(R.id.tv_empty);
        uploadedEmptyView = (TextView) pageViews.get(1).findViewById(R.id.tv_empty);
        viewPager = (MyViewPager) findViewById(R.id.vp);

        viewPager.addOnPageChangeListener(pageChangeListener);

        List<String> pageTitles = new ArrayList<>();
        pageTitles.add("本地专题");
        pageTitles.add("已上传专题");

        ViewPagerAdapter vpadapter = new ViewPagerAdapter(pageViews);
        vpadapter.setTitles(pageTitles);
        viewPager.setAdapter(vpadapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(pageTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(pageTitles.get(1)));
        tabLayout.setBackgroundColor(AppSettings.getSkinColor(activity));
        tabLayout.setupWithViewPager(viewPager);
        // -1 is the int for opaque white.
        tabLayout.setSelectedTabIndicatorColor(-1);
        tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));
        // Unselected tab text is white at alpha 0xbb, selected text is fully opaque white.
        tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.parseColor("#FFFFFFFF"));

        // Must run before the scroll listener is attached below, since initGrids creates the
        // adapters and the add button that the listeners and loadLocalSubjects use.
        initGrids();

        uploadedGrid.setOnScrollListener(scrollListener);
        ((ColorPressChangeTextView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 生成一个与已有本地专题不重复的随机id，subjects为null时返回-2
    private int newLocalId() {

        // Draws from 0 to 99999 and redraws whenever an existing subject already has that id; for
        // example, if id 5 exists and 5 is drawn, another draw follows. The loop needs at least
        // one free value in that range to end.
        int localId = 0;
        if (null != subjects) {
            boolean bool = true;
            Random random = new Random();
            while (bool) {
                localId = random.nextInt(100000);
                bool = false;
                for (SubjectEntity subject : subjects) {
                    if (subject.getLocalId() == localId) {
                        bool = true;
                        break;
                    }
                }
            }

        } else {
            localId = -2;
        }
        return localId;
    }

    private void loadLocalSubjects() {
        // Shows the add button again, which loadSubjects hides while the uploaded tab loads.
        addSubjectButton.setVisibility(View.VISIBLE);
        String mysubjects = AppSettings.getMySubject(activity);
        // A missing or empty saved string gives a new empty list; the null check below guards a
        // parse that yields null.
        if (!StringUtils.isEmpty(mysubjects)) {
            subjects = JSON.parseArray(mysubjects, SubjectEntity.class);
        } else {
            subjects = new ArrayList<>();
        }

        if (subjects != null && subjects.size() > 0) {
            localEmptyView.setVisibility(View.GONE);
            uploadedEmptyView.setVisibility(View.GONE);
        } else {
            localEmptyView.setVisibility(View.VISIBLE);
            uploadedEmptyView.setVisibility(View.GONE);
            localEmptyView.setText("创建一个专题吧");
        }
        // The adapter gets this same subjects list, which the add dialog later appends to and
        // saves.
        localAdapter.setSubjects(subjects);
    }

    private void initGrids() {
        // Each call replaces both adapters and resets subjects and subjectListEntity, so the
        // uploaded paging state starts over; onResume calls this for tab 0.
        localAdapter = new MySubjectAdapter(this);
        uploadedAdapter = new MySubjectAdapter(this);
        localGrid.setAdapter(localAdapter);
        uploadedGrid.setAdapter(uploadedAdapter);
        subjects = new ArrayList<>();
        subjectListEntity = new SubjectListEntity();
        localAdapter.setMode(Attributes.Mode.Multiple);
        uploadedAdapter.setMode(Attributes.Mode.Multiple);
        localGrid.setSelected(false);
        uploadedGrid.setSelected(false);

        addSubjectButton = (TextView) findViewById(R.id.addNewSubject);
        addSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = LayoutInflater.from(activity).inflate(R.layout.item_edit_userinfo, null);
                final EditText subjectTitle = (EditText) view.findViewById(R.id.et_reply);
                final EditText subjectTitle1 = (EditText) view.findViewById(R.id.et_reply1);
                final View splitLine = view.findViewById(R.id.reply_split_line);
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();

                view.findViewById(R.id.reply_split_line1).setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                subjectTitle.setVisibility(View.VISIBLE);
                subjectTitle1.setVisibility(View.VISIBLE);
                subjectTitle.setHint("专题名称1");
                // Only the first name field is capped, at 20 characters.
                InputFilter[] filters = {new InputFilter.LengthFilter(20)};
                subjectTitle.setFilters(filters);
                ((TextView) view.findViewById(R.id.content)).setVisibility(View.GONE);
                ((Button) view.findViewById(R.id.btn_check)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String title = subjectTitle.getText().toString();
                        String title1 = subjectTitle1.getText().toString();
                        if (StringUtils.isEmpty(title)) {
                            ToastUtil.showToast(activity, "请输入专题名称");
                            return;
                        }
                        // A name is accepted when the second field is empty or the first is at
                        // most 7 characters; for example "ABC" and "DEF" become "ABC" + newline +
                        // "DEF", while an 8-character first name with a second name filled in is
                        // rejected.
                        if (StringUtils.isEmpty(title1) || title.length() <= 7) {
                            boolean subjectTitleExist = false;
                            if (!StringUtils.isEmpty(title1))
                                title = title + "\n" + title1;
                            // The duplicate check reads the saved JSON, not the in-memory list,
                            // and compares the full combined title.
                            String mySubjects = AppSettings.getMySubject(activity);
                            if (!StringUtils.isEmpty(mySubjects)) {
                                List<SubjectEntity> mySubjectArray = JSON.parseArray(mySubjects, SubjectEntity.class);
                                if (mySubjectArray != null && mySubjectArray.size() > 0) {
                                    for (SubjectEntity subject : mySubjectArray) {
                                        if (subject.getTitle().equals(title)) {
                                            subjectTitleExist = true;
                                            break;
                                        }
                                    }

                                }
                            }
                            if (!subjectTitleExist) {
                                SubjectEntity subjectEntity = new SubjectEntity();
                                int id = newLocalId();
                                // -2 means subjects was null, in which case nothing is saved and
                                // the dialog stays open.
                                if (id != -2) {
                                    subjectEntity.setLocalId(newLocalId());
                                    subjectEntity.setTitle(title);
                                    subjects.add(subjectEntity);
                                    // The whole list is re-serialized and saved;
                                    // loadLocalSubjects reads it back from here.
                                    String mysubjectStr = JSON.toJSONString(subjects);
                                    AppSettings.setMySubject(activity, mysubjectStr);
                                    localAdapter.setSubjects(subjects);
                                    // The dialog closes only after a successful add; rejected
                                    // input only shows a toast and leaves the dialog open.
                                    dialog.cancel();
                                    localEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil.showToast(activity, "已有同名专题,请填写其他名称");
                            }
                        } else {
                            ToastUtil.showToast(activity, "使用两个专题名称的时候每个字数不得超过7个");
                        }

                    }
                });

                Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                // The custom view is put into the dialog's window after show(), once that window
                // exists; clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the two
                // text fields.
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(view);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                TextView titleTextView = (TextView) window.findViewById(R.id.dialog_title);
                titleTextView.setText("修改专题名称");

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (null != dialog) {
                            dialog.cancel();
                        }
                    }

                });
            }
        });
        // Runs after addSubjectButton is assigned above, since loadLocalSubjects changes its
        // visibility.
        loadLocalSubjects();

        localGrid.setOnItemClickListener(itemClickListener);
        // Both grids use the same listener; the detail screen gets both the local id and the album
        // id of the tapped subject.
        uploadedGrid.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == 123) {
            // When the detail screen reports localUpLoad, the pager moves to tab 1, and the
            // page-change listener then loads page 1 of uploaded subjects.
            if (Boolean.valueOf(data.getBooleanExtra("localUpLoad", false))) {
                viewPager.setCurrentItem(1);
            }
        }

    }

    /**
     * This is a no-op while a request is pending, and onHttpResponse clears the loading flag
     * whatever the outcome. The add button stays hidden until loadLocalSubjects shows it.
     */
    public void loadSubjects(int pageId) {

        if (!loading) {
            loadingArea.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setColorFilter(AppSettings.getSkinColor(activity));
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
            loadingImage.startAnimation(anim);
            loading = true;
            addSubjectButton.setVisibility(View.GONE);
            MyAlbumRequest subjectRequest = new MyAlbumRequest(SubjectListEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity), pageId);
            MyAlbumResponse subjectResponse = new MyAlbumResponse();
            RequestManager.execute(activity, subjectRequest, subjectResponse);
        }

    }

    @Override
    protected void onHttpResponse(HttpResponse response) {

        if (response instanceof MyAlbumResponse) {
            // Any album reply stops the spinner, whether it succeeded or not.
            if (loadingImage.getVisibility() == View.VISIBLE) {
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.GONE);
                loadingArea.setVisibility(View.GONE);
            }
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {

                SubjectListEntity entity = (SubjectListEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // A non-empty page updates the paging state and adds its items; for example,
                    // page 1 with 10 items and total 25 holds 10, a scroll near the end asks for
                    // page 2, and that reply brings the count to 20.
                    if (entity.getSubjects().size() > 0) {
                        localEmptyView.setVisibility(View.GONE);
                        uploadedEmptyView.setVisibility(View.GONE);
                        // Covers a null adapter by creating and attaching a new one first.
                        if (null == uploadedAdapter) {
                            uploadedAdapter = new MySubjectAdapter(this);
                            uploadedGrid.setAdapter(uploadedAdapter);
                        }
                        subjectListEntity.setPageIndex(entity.getPageIndex());
                        subjectListEntity.setTotalSize(entity.getTotalSize());
                        subjectListEntity.setHasGetAll(false);
                        // Page 1 replaces what was held and re-attaches the adapter; later pages
                        // are appended.
                        if (entity.getPageIndex() == 1) {
                            subjectListEntity.getSubjects().clear();
                            uploadedGrid.setAdapter(uploadedAdapter);
                        }
                        subjectListEntity.getSubjects().addAll(entity.getSubjects());
                        uploadedAdapter.setSubjects(subjectListEntity.getSubjects());
                    } else {
                        // An empty page of any index clears the held subjects and sets hasGetAll,
                        // which keeps the scroll listener from asking for more.
                        localEmptyView.setVisibility(View.GONE);
                        uploadedEmptyView.setVisibility(View.VISIBLE);
                        uploadedEmptyView.setText("未上传专题");
                        subjectListEntity.getSubjects().clear();
                        subjectListEntity.setPageIndex(entity.getPageIndex());
                        subjectListEntity.setTotalSize(entity.getTotalSize());
                        subjectListEntity.setHasGetAll(true);
                    }
                } else {
                    // A non-zero code shows the server's message and leaves the held subjects
                    // untouched.
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            }
            // Cleared after every album reply, including failed ones, so the next request can go
            // out.
            loading = false;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Tab 0 rebuilds both grids from saved data; tab 1 reloads uploaded subjects starting from
        // page 1.
        if (currentTab == 0) {
            initGrids();
        } else {
            loadSubjects(1);
        }

    }
}
