/*
 * Shows, for the app passed in the fragment arguments, either its gift list or a list of its other
 * versions, chosen by whether the app's gift sum is positive. onCreateView sets up an
 * ActionReceiver for action 3, and onMessage hands those messages to handleResponse.
 * handleResponse routes each response by its type to the adapter, a toast or a dialog, and chains
 * the gift-code request. The refresh icon is hidden while a list loads and shown again when the
 * load yields no rows. updateDownloadButtons walks the visible rows and redraws each download
 * button from the stored download record.
 */
package com.drasaza.market.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.GiftEntity;
import com.drasaza.market.data.entity.GiftsEntity;
import com.drasaza.market.http.request.GetGiftCodeRequest;
import com.drasaza.market.http.request.GiftListRequest;
import com.drasaza.market.http.request.OtherListRequest;
import com.drasaza.market.http.response.GiftCodeMessageResponse;
import com.drasaza.market.http.response.GiftCodeResponse;
import com.drasaza.market.http.response.GiftResponse;
import com.drasaza.market.http.response.OtherVersionResponse;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.adapter.AppRecyclerAdapter;
import com.drasaza.market.ui.adapter.GiftAdapter2;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.network.downloads.DownloadManager;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageListener so the ActionReceiver built in initLoader can deliver messages to
 * onMessage.
 */
public class AppGiftFragment extends Fragment implements MessageListener {
    private AppDetailXuanTingActivity activity;
    /**
     * Created once in initLoader and unregistered in onDestroy.
     */
    private ActionReceiver loader;
    private RecyclerView recyclerView;
    /**
     * Replaced by every gift response with no task error; on a task error, its gift list decides
     * whether the refresh icon is shown.
     */
    private GiftsEntity gifts = new GiftsEntity();
    private AppEntity app;
    private ImageView refreshView;
    /**
     * Read in onCreateView and sent with the gift-list, other-version and gift-code requests.
     */
    public int versionCode;
    /**
     * Starts empty, so a failed load before any success shows the refresh icon.
     */
    private List<AppEntity> otherVersions = new ArrayList<AppEntity>();
    /**
     * Only one of the two adapters is created, depending on the gift sum; handleResponse skips
     * gift and other-version responses while the matching adapter is null.
     */
    private GiftAdapter2 giftAdapter;
    private AppRecyclerAdapter appListAdapter;
    /**
     * Network type captured in onViewCreated; updateDownloadButtons compares the current type
     * against it and never updates it.
     */
    private int networkState = -1;
    private View placeholderView;

    /**
     * The app travels in the arguments under the key "appEntity", which onViewCreated reads back.
     */
    public AppGiftFragment newInstance(AppEntity app) {
        AppGiftFragment fragment = new AppGiftFragment();
        Bundle args = new Bundle();
        args.putSerializable("appEntity", app);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.unregister();
        }
        // Once this is null, handleResponse skips any later GiftResponse instead of touching a
        // discarded adapter.
        giftAdapter = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AppDetailXuanTingActivity, or this cast throws a ClassCastException.
        activity = (AppDetailXuanTingActivity) getActivity();
        versionCode = DownloadFormatter.getVersionCode(activity);
        // The receiver is set up here, before onViewCreated sends the first request.
        initLoader();
        placeholderView = new ImageView(activity);
        return inflater.inflate(R.layout.fragment_recyclerview,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        networkState = NetworkUtils.getNetworkType(activity);
        // getArguments returns null if no arguments were set, so the fragment must be created
        // through newInstance or given the same key.
        app = (AppEntity) getArguments().getSerializable("appEntity");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        refreshView = (ImageView) view.findViewById(R.id.iv_refresh);
        // The retry repeats whichever load the gift sum selected below, so it always matches the
        // adapter in use.
        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (app.getGiftSum() > 0) {
                    loadGifts();
                } else {
                    loadOtherVersions();
                }
            }
        });
        // With a gift sum of 3, rows come from GiftAdapter2 and the gift list is requested. With a
        // gift sum of 0, an AppRecyclerAdapter with section headers is filled with other versions.
        if (app.getGiftSum() > 0) {
            giftAdapter = new GiftAdapter2(activity);
            giftAdapter.setPendingApp(app);
            recyclerView.setAdapter(giftAdapter);
            loadGifts();
        } else {
            appListAdapter = new AppRecyclerAdapter(activity);
            appListAdapter.setSectionHeaders(true);
            recyclerView.setAdapter(appListAdapter);
            loadOtherVersions();
        }
    }

    private void loadGifts() {
        // Hidden while the request runs; handleResponse shows it again when the result is empty or
        // the request fails.
        refreshView.setVisibility(View.INVISIBLE);
        // The reply is handled by the GiftResponse branch of handleResponse.
        GiftListRequest.requestGiftList(activity, 1, app.getAppId(), "", versionCode);
    }

    private void loadOtherVersions() {
        refreshView.setVisibility(View.INVISIBLE);
        // The request is built for AppListEntity because the OtherVersionResponse branch casts the
        // returned entity to that type.
        OtherListRequest request = new OtherListRequest(AppListEntity.class, app.getAppId(),
                app.getViewId(), app.getTypeId(), versionCode);
        OtherVersionResponse response = new OtherVersionResponse();
        RequestManager.execute(activity, request, response);
    }

    /**
     * Dispatches on the response's runtime type; any response matching none of the four branches
     * is ignored.
     */
    public void handleResponse(HttpResponse response) {
        if (response instanceof GiftResponse && giftAdapter != null) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                // Stored before the code check, so a later task error tests the latest list.
                gifts = (GiftsEntity) response.getBaseEntity();
                if (gifts.getCode() == 0) {
                    // Clearing first makes every successful load replace the rows instead of
                    // appending to them.
                    giftAdapter.clear();
                    List<GiftEntity> appGifts = new ArrayList<GiftEntity>();
                    // For example, a gift whose name lacks the marker is always kept. A gift whose
                    // name has the marker is dropped if no user id is stored or if
                    // getInstalledVersionCode returns -1 for its package.
                    for (GiftEntity gift : gifts.getGifts()) {
                        // exclusive gifts need a signed-in user and the app installed
                        if (!gift.getName().contains("专属") || (!StringUtils.isEmpty(AppSettings.getUserId(activity))
                                && NetworkUtils.getInstalledVersionCode(activity, gift.getPackageName()) != -1)) {
                            appGifts.add(gift);
                        }
                    }
                    // Covers both an empty reply and one where every gift was filtered out,
                    // leaving the user a way to retry.
                    if (appGifts.size() <= 0) {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                    giftAdapter.addItems(appGifts);
                    giftAdapter.notifyDataSetChanged();
                } else {
                    // A non-zero code leaves the adapter untouched and the refresh icon hidden.
                    ToastUtil.showToast(activity, gifts.getMessage());
                }
            } else {
                // On a task error, the icon appears only when no gifts were loaded before, so
                // earlier rows stay usable.
                if (gifts.getGifts().size() <= 0) {
                    refreshView.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
        } else if (response instanceof GiftCodeMessageResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                // Code 0 requests the gift code at once. Code 1 asks the user first. Any other
                // code only shows the message.
                if (entity.getCode() == 0) {
                    GetGiftCodeRequest.requestGiftCode(activity,
                            ((GiftCodeMessageResponse) response).getGiftId(), versionCode);
                } else if (entity.getCode() == 1) {
                    // Copied to a final local so the dialog listener can send the request for the
                    // same gift later.
                    final int giftId = ((GiftCodeMessageResponse) response).getGiftId();
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GetGiftCodeRequest.requestGiftCode(activity, giftId, versionCode);
                        }
                    };
                    // No listener is passed for the second button, so choosing it sends no
                    // request.
                    ToastUtil.showDialog(activity, "提示", entity.getMessage(), "领取",
                            listener, "取消", null);
                } else {
                    ToastUtil.showDialog(activity, "提示", entity.getMessage(), "确认");
                }
            } else {
                // A fixed text is shown here instead of the task error message used in the list
                // branches.
                ToastUtil.showToast(activity, "发生错误，请确认是否已联网。");
            }
        } else if (response instanceof GiftCodeResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // On code 0, the response message is passed to
                    // GetGiftCodeRequest.showGiftCodeDialog; any other code shows it as a toast.
                    GetGiftCodeRequest.showGiftCodeDialog(activity, entity.getMessage());
                } else {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, "发生错误，请确认是否已联网。");
            }
        } else if (response instanceof OtherVersionResponse && appListAdapter != null) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // Kept in the field so a later failed reload knows rows already exist and
                    // leaves the refresh icon hidden.
                    otherVersions = ((AppListEntity) entity).getApps();
                    appListAdapter.clear();
                    appListAdapter.addItems(otherVersions);
                    appListAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            } else {
                if (otherVersions.size() <= 0) {
                    refreshView.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
        }
    }

    /**
     * Redraws only the rows currently attached to the RecyclerView, not every adapter item.
     */
    public void updateDownloadButtons() {
        // The refresh is skipped before the view exists or when NetworkUtils reports no connection.
        if (recyclerView != null && NetworkUtils.isNetworkConnected(activity)) {
            int count = recyclerView.getChildCount();
            // state 1 or 2 pauses downloads that are still running
            int state = 0;
            // This local shadows the field, so the comparison below is against the type captured
            // in onViewCreated. For example, a stored 1 and a current 0 give state 2; a current -1
            // gives state 1.
            int networkState = NetworkUtils.getNetworkType(activity);
            if (networkState == -1) {
                state = 1;
            }
            if (networkState == 0
                    && this.networkState != networkState) {
                state = 2;
            }
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                ProgressButton btnDownload = (ProgressButton) view
                        .findViewById(R.id.btn_download);
                TextView tvDownloadSpeed = (TextView) view.findViewById(R.id.tv_speed);
                LinearLayout llStyle = (LinearLayout) view.findViewById(R.id.ll_style);
                // Rows without a btn_download view are left as they are.
                if (btnDownload != null) {
                    // The adapter must have tagged the button with its AppEntity, or this cast or
                    // the calls below fail.
                    AppEntity pendingApp = (AppEntity) btnDownload.getTag();
                    String link = "";
                    if (!StringUtils.isEmpty(pendingApp.getFileLink())) {
                        if (!pendingApp.getFileLink().toLowerCase().contains("http")) {
                            link = pendingApp.getFileLink();
                        }
                    } else if (!StringUtils.isEmpty(pendingApp.getFileData())) {
                        if (!pendingApp.getFileData().toLowerCase().contains("http")) {
                            link = pendingApp.getFileData();
                        }
                    }
                    if (StringUtils.isEmpty(link)) {
                        // The full package name is needed because the imported DownloadManager is
                        // the class in util.network.downloads.
                        DownloadEntity download = com.drasaza.market.common.DownloadManager.getDownloadByAppId(activity,
                                pendingApp.getAppId());
                        if (download != null) {
                            // Status 2 hides the speed text, shows the style row and sets button
                            // state 3.
                            if (download.getStatus() == 2) {
                                tvDownloadSpeed.setText("");
                                tvDownloadSpeed.setVisibility(View.GONE);
                                llStyle.setVisibility(View.VISIBLE);
                                btnDownload.setState(3);
                                btnDownload.setCurrentText(AppButtonText.getButtonText(activity, pendingApp));
                            } else {
                                // When state is 1 or 2, a status-0 record is set to 1, dispatched
                                // to the downloads DownloadManager and saved with DownloadDao. The
                                // status is set first so that the dispatched and saved record both
                                // carry the new value.
                                if (download.getStatus() == 0) {
                                    if (state == 1 || state == 2) {
                                        download.setStatus(1);
                                        DownloadManager.dispatchTask(activity, download);
                                        DownloadDao.updateStatus(activity, download);
                                    }
                                }
                                tvDownloadSpeed.setVisibility(View.VISIBLE);
                                llStyle.setVisibility(View.GONE);
                                long downloaded = download.getDownloadSize();
                                download.getDownloadBeforeSize();
                                // The size downloaded so far becomes the new "before" size on
                                // every redraw.
                                download.setDownloadBeforeSize(downloaded);
                                // Nothing downloaded yet shows the connecting text instead of a
                                // speed.
                                if (downloaded == 0) {
                                    tvDownloadSpeed.setText(R.string.download_connecting);
                                } else {
                                    tvDownloadSpeed
                                            .setText(DownloadFormatter.formatSpeedAndRemaining(
                                                    downloaded, download.getmCurrentSpeed(),
                                                    pendingApp.getSize() * 1024));
                                }
                                // The status is read again, so a record just switched to 1 above
                                // is drawn with button state 2.
                                if (download.getStatus() == 1) {
                                    btnDownload.setState(2);
                                    btnDownload.setCurrentText(AppButtonText.getButtonText(activity, pendingApp));
                                } else if (download.getStatus() == 0) {
                                    btnDownload.setState(1);
                                    // The long division runs first, then the float division. For
                                    // example, 512000 downloaded with getSize 1000 gives
                                    // 51,200,000 / 1000 = 51,200, then / 1024f = 50.0.
                                    float progress = ((downloaded * 100) / download.getSize()
                                            / 1024f);
                                    btnDownload.setProgress("", progress);
                                } else {
                                    btnDownload.setState(0);
                                    tvDownloadSpeed.setVisibility(View.GONE);
                                    llStyle.setVisibility(View.VISIBLE);
                                    btnDownload.setCurrentText(AppButtonText.getButtonText(activity, pendingApp));
                                }
                            }
                        } else {
                            // No stored record means the button is reset to state 0 with its
                            // normal text.
                            tvDownloadSpeed.setText("");
                            tvDownloadSpeed.setVisibility(View.GONE);
                            llStyle.setVisibility(View.VISIBLE);
                            btnDownload.setState(0);
                            btnDownload.setState(0);
                            btnDownload.setCurrentText(AppButtonText.getButtonText(activity, pendingApp));
                        }
                    } else {
                        // A non-empty link turns the button grey and makes a click show the link
                        // as a toast instead of downloading.
                        btnDownload.setCurrentText("下载");
                        final String url = link;
                        btnDownload.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ToastUtil.showToast(activity, url);
                            }
                        });
                        btnDownload.setButtonColor(Color.GRAY);
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        // Only what 3 is handled, and its obj must be an HttpResponse for the cast in that case.
        switch (message.what) {
            case 3:
                handleResponse((HttpResponse) message.obj);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initLoader() {
        // The guard stops a second receiver from being created when onCreateView runs again for a
        // recreated view.
        if (loader == null) {
            // The action list must contain 3, or onMessage never receives responses.
            int[] actions = new int[]{
                    3
            };
            loader = new ActionReceiver(activity, actions);
            loader.setListener(this);
        }
    }
}
