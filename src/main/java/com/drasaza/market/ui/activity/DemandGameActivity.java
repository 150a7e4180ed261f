/*
 * Screen for requesting a game: the user enters a name, a source URL and a description, then
 * either sends them to the server or, in draft mode, saves them to a per-user JSON list in
 * preferences capped at five entries. Losing focus on the name field starts a paged search of
 * existing requests, and scrolling near the list's end fetches the next page. Every server reply
 * comes back through onHttpResponse, which branches on the response class. The intent's draft
 * index lets a successful submission delete that draft, or a failed one rewrite it in place, and a
 * repeating one-second handler tick hides the page-number label.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.DemandGameEntity;
import com.drasaza.market.data.entity.DemandListEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.AddDianBoRequest;
import com.drasaza.market.http.request.DianBoRequest;
import com.drasaza.market.http.request.UserInfoRequest;
import com.drasaza.market.http.response.AddDemandGameResponse;
import com.drasaza.market.http.response.DemandResponse;
import com.drasaza.market.http.response.UserInfoResponse;
import com.drasaza.market.ui.adapter.DemandGameAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DemandGameActivity extends BaseActivity {

    /**
     * Accumulates rows across every fetched page; its pageIndex, totalSize and hasGetAll fields
     * are what the scroll listener reads to decide whether to request the next page.
     */
    private DemandListEntity demandListEntity = new DemandListEntity();
    private DemandGameAdapter adapter;
    private EditText gameNameInput, gameFromInput, othersInput;
    private Button checkButton, cancelButton;
    private ListView demandList;
    private View footerView;
    private RelativeLayout noticeArea;
    /**
     * Set by loadDemands and cleared when any DemandResponse arrives, so repeated onScroll
     * callbacks cannot start overlapping page requests.
     */
    private boolean loading;
    private boolean isDraft = false;
    /**
     * Position of the edited draft in the saved list; -1 means the screen was not opened from a
     * draft, and only 0 to 4 are acted on, matching the five-draft cap.
     */
    private int draftId = -1;
    private String demandName, demandUrl, demandOther;
    private TextView pageIndexText;
    /**
     * -99 is used when the intent has no such extra; -1 and -2 block submission with
     * surplusMessage, and the value is also handed to the adapter.
     */
    private int surplus = -99;
    private String surplusMessage = "";
    /**
     * Name used for the last search, reused by the scroll listener so later pages continue the
     * same query.
     */
    private String searchName;
    /**
     * Ticks the page label has stayed visible; reset whenever a page arrives so the label shows
     * again for a full period.
     */
    private int hideCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_game);
        setupColorArea();
        initViews();
        // Starts the once-a-second tick handled in onHandlerMessage, which runs for the life of the
        // screen.
        handler.sendEmptyMessage(1);
    }

    private void initViews() {
        // User info is only fetched when not already known; onHttpResponse stores it, and draft
        // saving copies avatar, level, nickname and group from it.
        if (userEntity == null) {
            UserInfoRequest request = new UserInfoRequest(UserEntity.class, AppSettings.getUserId(this), DownloadFormatter
                    .getVersionCode(this));
            RequestManager.execute(this, request, new UserInfoResponse());
        }
        pageIndexText = (TextView) findViewById(R.id.tv_showPageIndex);
        Intent it = getIntent();
        isDraft = it.getBooleanExtra("extra_demanddraft", false);
        gameNameInput = (EditText) findViewById(R.id.et_gamename);
        gameFromInput = (EditText) findViewById(R.id.et_gamefrom);
        othersInput = (EditText) findViewById(R.id.et_others);
        checkButton = (Button) findViewById(R.id.btn_check);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        noticeArea = (RelativeLayout) findViewById(R.id.rl_noticeArea);
        demandList = (ListView) findViewById(R.id.demandGame_list);
        demandList.setVerticalScrollBarEnabled(false);
        demandList.setScrollbarFadingEnabled(false);
        demandList.setFastScrollEnabled(false);
        demandName = getIntent().getStringExtra("extra_demandname");
        demandUrl = getIntent().getStringExtra("extra_demandurl");
        demandOther = getIntent().getStringExtra("extra_demandother");
        // Defaults to -1 when absent, which makes both draft-update branches in onHttpResponse
        // skip.
        draftId = getIntent().getIntExtra("extra_draftid", -1);
        surplus = getIntent().getIntExtra("extra_demandsurplus", -99);
        // getStringExtra returns null when the extra is missing, so this can be null and is then
        // passed to the toast and the adapter as is.
        surplusMessage = getIntent().getStringExtra("extra_demandmessage");
        // Each field is prefilled only when its extra is non-empty, leaving the field untouched
        // otherwise.
        if (!StringUtils.isEmpty(demandName)) {
            gameNameInput.setText(demandName);
        }
        if (!StringUtils.isEmpty(demandUrl)) {
            gameFromInput.setText(demandUrl);
        }
        if (!StringUtils.isEmpty(demandOther)) {
            othersInput.setText(demandOther);
        }
        // A one-pixel grey header acts as a divider above the first row; it is also counted in
        // totalItemCount in onScroll.
        ListView.LayoutParams layoutParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 1);
        ImageView head = new ImageView(activity);
        head.setBackgroundColor(getResources().getColor(R.color.grayNormal));
        head.setLayoutParams(layoutParams);
        demandList.addHeaderView(head);
        demandList.setOnScrollListener(scrollListener);
        LayoutInflater infater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused as the loading footer that loadDemands adds and onHttpResponse
        // removes.
        footerView = infater.inflate(R.layout.item_list_head, null);
        ColorPressChangeTextView backBtn = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gameNameInput.setOnFocusChangeListener(focusListener);
        // 预存
        if (isDraft) {
            checkButton.setText("预存");
        }
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canClick throttles rapid repeated taps; a blocked tap only shows a toast and
                // nothing is sent or saved.
                if (ToastUtil.canClick()) {
                    String gameTitle = gameNameInput.getText().toString();
                    String gameUrl = gameFromInput.getText().toString();
                    String message = othersInput.getText().toString();
                    // Checks run in order and the first failure toasts and returns: name
                    // non-empty, trimmed name at least two characters, URL non-empty, URL prefix,
                    // description non-empty. For example " a " trims to "a", length 1, and is
                    // rejected.
                    if (StringUtils.isEmpty(gameTitle)) {
                        ToastUtil.showToast(activity, "请填写要点播的游戏名称");
                        return;
                    }
                    if (gameTitle.trim().length() <= 1) {
                        ToastUtil.showToast(activity, "游戏名称不能少于2个字");
                        return;
                    }
                    if (StringUtils.isEmpty(gameUrl)) {
                        ToastUtil.showToast(activity, "请填写游戏地址");
                        return;
                    }
                    if (!gameUrl.startsWith("http://") && !gameUrl.startsWith("https://")) {
                        ToastUtil.showToast(activity, "游戏地址必须http://或https://开头");
                        return;
                    }
                    if (StringUtils.isEmpty(message)) {
                        ToastUtil.showToast(activity, "请填写游戏说明");
                        return;
                    }
                    if (!isDraft) {
                        // A surplus of -1 or -2 stops submission with the server-supplied message;
                        // draft saving is not subject to this check.
                        if (surplus == -1 || surplus == -2) {
                            ToastUtil.showToast(activity, surplusMessage);
                            return;
                        }
                        AddDianBoRequest request = new AddDianBoRequest(BaseEntity.class, gameNameInput.getText().toString(),
                                gameFromInput.getText().toString(), AppSettings.getUserId(activity), othersInput.getText().toString(),
                                DownloadFormatter.getVersionCode(activity));
                        AddDemandGameResponse response = new AddDemandGameResponse();
                        // The outcome is handled in onHttpResponse under AddDemandGameResponse,
                        // which may also delete or rewrite the draft at draftId.
                        RequestManager.execute(activity, request, response);
                    } else {
                        // Drafts live as one JSON array string under "dianbo_" plus the user id,
                        // so each user has a separate list; onHttpResponse builds the same key.
                        String key = "dianbo_" + AppSettings.getUserId(activity);
                        String jsonText = AppSettings.getPreferenceValue(activity, key);
                        List<DemandGameEntity> draftList;
                        if (StringUtils.isEmpty(jsonText)) {
                            draftList = new ArrayList<DemandGameEntity>();
                        } else {
                            // Unparseable stored JSON is treated as an empty list, so a successful
                            // save then replaces the stored value with just the new draft.
                            try {
                                draftList = JSON.parseArray(jsonText, DemandGameEntity.class);
                            } catch (Exception e) {
                                draftList = new ArrayList<DemandGameEntity>();
                            }
                        }
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = formatter.format(new Date(System.currentTimeMillis()));
                        DemandGameEntity entity = new DemandGameEntity();
                        entity.setmStatus("待提交");
                        // Without loaded user info these fields stay unset on the saved draft.
                        if (userEntity != null) {
                            entity.setmAvatar(userEntity.getAvatar());
                            entity.setmLevel(userEntity.getLevel());
                            entity.setmNickName(userEntity.getNickName());
                            entity.setmUserGroup(userEntity.getUserGroup());
                        }
                        entity.setmContent(othersInput.getText().toString());
                        entity.setmPostDate(date);
                        entity.setmUrl(gameFromInput.getText().toString());
                        entity.setmTitle(gameNameInput.getText().toString());
                        // The newest draft goes to index 0, shifting older ones down by one. With
                        // 4 saved the size check passes and the list becomes 5; with 5 saved the
                        // save is refused.
                        if (draftList != null && draftList.size() < 5) {
                            draftList.add(0, entity);
                            String jsonStr = JSON.toJSONString(draftList);
                            AppSettings.putPreference(activity, key, jsonStr);
                            ToastUtil.showToast(activity, "预存成功，请至我的点播处查看");
                            // Hides the keyboard only after a successful save.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } else {
                            ToastUtil.showToast(activity, "您已有5条预存点播信息，请删除后再预存");
                        }
                        // Runs whether or not the save succeeded; FLAG_ACTIVITY_CLEAR_TOP reuses
                        // an existing instance of that screen in the task and closes the
                        // activities above it.
                        Intent intent = new Intent(DemandGameActivity.this, NewUCContentActivity.class);
                        intent.putExtra("uc_title", "点播游戏");
                        intent.putExtra("extra_returnmydemand", true);
                        intent.putExtra("uc_id", 6);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast(activity, "哎呀客官您手速好快，不用急乐玩风里雨里都在等您");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof UserInfoResponse) {
            // The user is stored only when the request had no task error and the server code is 0;
            // otherwise userEntity stays as it was.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                UserEntity entity = (UserEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    userEntity = entity;
                }
            }
        }

        if (response instanceof AddDemandGameResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity mDemandEntity = response.getBaseEntity();
                // Code 0 is success: the server message is shown, the submitted draft is dropped,
                // and the screen closes.
                if (mDemandEntity.getCode() == 0) {
                    ToastUtil.showToast(activity, mDemandEntity.getMessage());
                    String key = "dianbo_" + AppSettings.getUserId(activity);
                    String jsonText = AppSettings.getPreferenceValue(activity, key);
                    List<DemandGameEntity> draftList;
                    if (StringUtils.isEmpty(jsonText)) {
                        draftList = new ArrayList<DemandGameEntity>();
                    } else {
                        try {
                            draftList = JSON.parseArray(jsonText, DemandGameEntity.class);
                        } catch (Exception e) {
                            draftList = new ArrayList<DemandGameEntity>();
                        }
                    }
                    // the submitted draft is removed from the saved drafts
                    if (draftList != null && draftList.size() > 0 && draftId >= 0 && draftId <= 4) {
                        try {
                            draftList.remove(draftId);
                        } catch (Exception e) {
                        }
                        String jsonStr = JSON.toJSONString(draftList);
                        AppSettings.putPreference(activity, key, jsonStr);
                    }
                    // Only success finishes the screen; on failure it stays open so the user can
                    // edit and resend.
                    DemandGameActivity.this.finish();
                } else {
                    ToastUtil.showToast(activity, mDemandEntity.getMessage());
                    String key = "dianbo_" + AppSettings.getUserId(activity);
                    String jsonText = AppSettings.getPreferenceValue(activity, key);
                    List<DemandGameEntity> draftList;
                    if (StringUtils.isEmpty(jsonText)) {
                        draftList = new ArrayList<DemandGameEntity>();
                    } else {
                        try {
                            draftList = JSON.parseArray(jsonText, DemandGameEntity.class);
                        } catch (Exception e) {
                            draftList = new ArrayList<DemandGameEntity>();
                        }
                    }
                    // the failed submission updates the saved draft in place
                    if (draftList != null && draftList.size() > 0 && draftId >= 0 && draftId <= 4) {
                        try {
                            DemandGameEntity entity = draftList.get(draftId);
                            draftList.remove(draftId);
                            entity.setmTitle(gameNameInput.getText().toString());
                            entity.setmUrl(gameFromInput.getText().toString());
                            entity.setmContent(othersInput.getText().toString());
                            draftList.add(draftId, entity);
                        } catch (Exception e) {
                        }
                        String jsonStr = JSON.toJSONString(draftList);
                        AppSettings.putPreference(activity, key, jsonStr);
                    }
                }
            }
        }

        if (response instanceof DemandResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                // Type 2 marks the list responses built by loadDemands, so other DemandResponse
                // types are ignored here except for the loading reset below.
                if (((DemandResponse) response).getDemandType() == 2) {
                    DemandListEntity demandEntity = (DemandListEntity) response.getBaseEntity();
                    if (demandEntity.getCode() == 0) {
                        if (demandEntity.getmDemandGame().size() > 0) {
                            // The adapter is created lazily on the first non-empty page.
                            if (adapter == null) {
                                adapter = new DemandGameAdapter(activity);
                                demandList.setAdapter(adapter);
                            }
                            demandListEntity.setPageIndex(demandEntity.getPageIndex());
                            demandListEntity.setTotalSize(demandEntity.getTotalSize());
                            demandListEntity.setHasGetAll(false);
                            // Page 1 means a new search: rows from the previous query are cleared
                            // and the adapter is set on the list again.
                            if (demandEntity.getPageIndex() == 1) {
                                demandListEntity.getmDemandGame().clear();
                                demandList.setAdapter(adapter);
                            }
                            // The label is only made visible from page 3 onward; on pages 1 and 2
                            // it just has its text updated.
                            if (pageIndexText.getVisibility() == View.GONE && demandEntity.getPageIndex() > 2) {
                                pageIndexText.setVisibility(View.VISIBLE);
                            }
                            hideCounter = 0;
                            pageIndexText.setText(demandEntity.getPageIndex() + "");
                            demandListEntity.getmDemandGame().addAll(demandEntity.getmDemandGame());
                            // The adapter always receives the whole accumulated list, not just the
                            // new page.
                            adapter.setData(demandListEntity.getmDemandGame(), surplus, surplusMessage);
                            noticeArea.setVisibility(View.VISIBLE);
                            demandList.setVisibility(View.VISIBLE);
                        } else {
                            // An empty page marks the list as fully fetched and hides both the
                            // list and the notice, clearing rows already shown even when it was a
                            // later page.
                            demandListEntity.getmDemandGame().clear();
                            demandListEntity.setPageIndex(demandEntity.getPageIndex());
                            demandListEntity.setTotalSize(demandEntity.getTotalSize());
                            demandListEntity.setHasGetAll(true);
                            noticeArea.setVisibility(View.GONE);
                            demandList.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showToast(activity, demandEntity.getMessage());
                    }
                }
            }
            // Runs for every DemandResponse, including errors and other types, so a failed request
            // never leaves loading stuck at true.
            loading = false;
            demandList.removeFooterView(footerView);
        }
    }

    public void loadDemands(int pageIndex, String title) {
        if (loading)
            return;
        loading = true;
        // The footer is only shown for later pages; removing it first keeps it from being added
        // twice.
        if (pageIndex > 1) {
            demandList.removeFooterView(footerView);
            demandList.addFooterView(footerView);
        }
        DemandResponse response2 = null;
        // Title may be null or empty when no search has run yet; the result arrives as a
        // DemandResponse of type 2.
        DianBoRequest request2 = new DianBoRequest(DemandListEntity.class, null, pageIndex, title, DownloadFormatter
                .getVersionCode(activity));
        response2 = new DemandResponse(2);
        RequestManager.execute(activity, request2, response2);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Remaining rows = total - first - visible, and a load starts when 1 or 2 remain.
            // Example: total 22, first 10, visible 10 gives 2, so the next page is requested. It
            // also stops once accumulated rows reach totalSize or hasGetAll is set.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 3
                    && totalItemCount - firstVisibleItem - visibleItemCount > 0 && demandListEntity != null
                    && demandListEntity.getmDemandGame().size() < demandListEntity.getTotalSize()
                    && !demandListEntity.isHasGetAll()) {
                loadDemands(demandListEntity.getPageIndex() + 1, searchName);
            }
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Searching only on focus loss, with the same two-character trimmed minimum the submit
            // check uses, avoids a request per keystroke.
            if (!hasFocus) {
                searchName = gameNameInput.getText().toString();
                if (!StringUtils.isEmpty(searchName) && searchName.trim().length() > 1) {
                    loadDemands(1, searchName);
                }
            }
        }
    };

    // hides the page index label after it has stayed visible for a few ticks
    @Override
    public void onHandlerMessage(Message msg) {
        // With the label visible, the counter goes 0, 1, 2 over successive ticks and the label
        // hides on the third, about three seconds. removeMessages before re-sending keeps a single
        // pending tick.
        if (msg.what == 1) {
            if (pageIndexText.getVisibility() == View.VISIBLE) {
                if (hideCounter == 2) {
                    pageIndexText.setVisibility(View.GONE);
                } else {
                    hideCounter++;
                }
            } else {
                hideCounter = 0;
            }
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

}
