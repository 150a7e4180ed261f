/*
 * Shows one of the user's own subjects, either from the JSON list saved in AppSettings or from the
 * server, and lets the user edit it, delete it, add games, or send it for review. onCreate reads
 * the two ids from the intent and sets isServerSubject. onResume then reloads each time the screen
 * returns: the local path parses the saved list, and the server path sends an AlbumViewRequest
 * whose MySubjectDetailResponse fills the header and adapter through bindDetail. One click
 * listener serves both the screen and the rows of the bottom menu dialog, and the shared dialog
 * field lets later branches close that menu. Network results come back through onHttpResponse,
 * which dispatches on the response class and, after a local subject is uploaded, drops it from the
 * saved list and returns localUpLoad to the caller.
 */
package com.drasaza.market.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.http.request.AddAlbumRequest;
import com.drasaza.market.http.request.AlbumViewRequest;
import com.drasaza.market.http.request.PostAlbumRequest;
import com.drasaza.market.http.response.AddAlbumResponse;
import com.drasaza.market.http.response.EditAlbumAppResponse;
import com.drasaza.market.http.response.MySubjectDetailResponse;
import com.drasaza.market.http.response.PostAlbumResponse;
import com.drasaza.market.ui.adapter.MySubjectAppAdapter;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.io.File;
import java.util.List;

public class MySubjectDetailActivity extends BaseActivity
{

    /**
     * Chooses between the two paths: server subjects load over the network in onResume and get the
     * review menu, local ones read the saved JSON list. It stays false when neither id pairing
     * checked in onCreate matches.
     */
    private boolean isServerSubject = false;// 是否是服务端数据

    /**
     * Set when an AlbumViewRequest is sent and cleared only when its MySubjectDetailResponse
     * arrives, so repeated onResume calls while one request is pending send no second request.
     */
    private boolean isLoading;

    private long albumId = 0;// 服务器专题Id

    private int localId = 0;// 本地专题Id

    /**
     * Holds the whole saved list, not just this subject, because deleting or uploading rewrites
     * the stored JSON from it.
     */
    private List<SubjectEntity> subjects;// 本地数据专题列表

    /**
     * First entry in subjects whose localId matches; it stays null on the server path.
     */
    private SubjectEntity subject;// 当前对应的专题bean

    /**
     * Sent back as the "localUpLoad" extra whenever the screen closes with a result; only a
     * successful upload sets it to true.
     */
    private boolean localUpLoad = false;// 列表传回的标识

    private LinearLayout moreLayout;

    /**
     * Starts as an empty entity so the menu can read it before any server reply; while its status
     * is still null, the menu click returns without opening anything for server subjects.
     */
    private AppListEntity appList = new AppListEntity();

    private MySubjectAppAdapter adapter;

    private RelativeLayout listLayout;

    private LinearLayout infoLayout;

    private ListView listView;

    private DynamicImageView coverImage;

    private TextView hotText;

    private TextView loveText;

    private TextView countText;

    private LayoutInflater inflater;

    private TextView titleText;

    private TextView statusText;

    private TextView contentText;

    private TextView explainText;

    private ImageView addGameImage;

    private RelativeLayout addGameLayout;

    /**
     * The bottom menu opened from ll_more; the row branches cancel it, and those rows exist only
     * inside its content view.
     */
    private AlertDialog dialog;

    private int deviceType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubject_detail);
        setupColorArea();
        deviceType = NetworkUtils.getNetworkType(activity);

        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        // The checks at the end of onCreate read these: a positive album id with no local id means
        // a server subject, and a positive local id with no album id means a local one.
        albumId = getIntent().getLongExtra("mysubject_albumid", 0);

        localId = getIntent().getIntExtra("mysubject_localid", 0);

        moreLayout = (LinearLayout)findViewById(R.id.ll_more);

        // The header is inflated without a parent and then added to the list, so its widgets
        // scroll together with the game rows.
        View headView = inflater.inflate(R.layout.item_mysubject_head, null);

        addGameImage = (ImageView)headView.findViewById(R.id.addnewgameImage);

        titleText = (TextView)findViewById(R.id.tv_title);

        statusText = (TextView)headView.findViewById(R.id.tv_title);

        contentText = (TextView)headView.findViewById(R.id.tv_content);

        explainText = (TextView)headView.findViewById(R.id.tv_explain);

        hotText = (TextView)headView.findViewById(R.id.tv_hot);

        loveText = (TextView)headView.findViewById(R.id.tv_love);

        infoLayout = (LinearLayout)headView.findViewById(R.id.ll);

        addGameLayout = (RelativeLayout)headView.findViewById(R.id.rl_addnewgame);

        // SRC_IN keeps the icon's shape and replaces its colour with the skin colour.
        addGameImage.setColorFilter(AppSettings.getSkinColor(activity), PorterDuff.Mode.SRC_IN);

        coverImage = (DynamicImageView)headView.findViewById(R.id.div_photo);

        listLayout = (RelativeLayout)headView.findViewById(R.id.rl_list);

        listView = (ListView)findViewById(R.id.list_mysubject_applist);

        // The header is added before any adapter is set, which ListView required on older Android
        // versions.
        listView.addHeaderView(headView);

        listView.setVerticalScrollBarEnabled(false);

        LinearLayout preLayout = (LinearLayout)findViewById(R.id.ll_pre);

        // These three views share clickListener, and its switch tells them apart by view id.
        preLayout.setOnClickListener(clickListener);

        addGameLayout.setOnClickListener(clickListener);

        moreLayout.setOnClickListener(clickListener);

        countText = (TextView)findViewById(R.id.tv_subjectCount);

        // 本地操作没有服务器的id
        if (albumId <= 0 && localId > 0)
        {
            // On the local path onResume calls loadLocalSubject again, so on first start the
            // screen is bound twice.
            loadLocalSubject();

            isServerSubject = false;
        }

        // Any other pairing, such as both ids being zero, leaves isServerSubject false, so
        // onResume takes the local path.
        if (albumId > 0 && localId <= 0)
        {
            isServerSubject = true;
        }
    }

    /**
     * Fills the header and list from a server AppListEntity. It is called for each successful
     * detail response, so it builds and sets a fresh adapter every time rather than reusing the
     * previous one.
     */
    private void bindDetail(AppListEntity model)
    {
        if (model.getApps() != null && model.getApps().size() > 0)
        {
            // For 3 apps this shows "当前游戏数:3/50"; a null or empty app list shows 0 in the same
            // format.
            countText.setText("当前游戏数:" + model.getApps().size() + "/50");
        }
        else
        {
            countText.setText("当前游戏数:" + "0" + "/50");
        }
        adapter = new MySubjectAppAdapter(this, isServerSubject, albumId);

        listView.setAdapter(adapter);

        adapter.setApps(model.getApps(), model.getmMode());

        registerImageView(coverImage);

        // The thumbnail size is taken from the view's layout params, so the cover is loaded at the
        // size the layout declares.
        coverImage.setThumbnailWidth(coverImage.getLayoutParams().width);

        coverImage.setThumbnailHeight(coverImage.getLayoutParams().height);

        coverImage.loadImage(model.getSubjectCover());

        titleText.setText(model.getSubjectTitle());
        
        statusText.setText(model.getmSubjectStatus());

        contentText.setText(model.getSubjectContent());

        // A non-empty explanation is shown after the "理由:" label; otherwise the view is hidden.
        if (!StringUtils.isEmpty(model.getmSubjectExplain()))
        {
            explainText.setText("理由:" + model.getmSubjectExplain());
        }
        else
        {
            explainText.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the user the saved subject is gone, returns the current localUpLoad flag as the result
     * and finishes.
     */
    private void closeMissingSubject()
    {
        ToastUtil.showToast(activity, "专题不存在请重新添加");

        Intent newIntent = new Intent();

        newIntent.putExtra("localUpLoad", localUpLoad);

        setResult(RESULT_OK, newIntent);

        finish();
    }

    /**
     * 加载本地保存的专题数据
     */
    private void loadLocalSubject()
    {
        // Hidden on the local path; only the MySubjectDetailResponse handler makes it visible
        // again.
        infoLayout.setVisibility(View.GONE);

        // With nothing saved, the subject cannot be found, so the screen closes through
        // closeMissingSubject and binds nothing.
        String jsonData = AppSettings.getMySubject(activity);

        if (!StringUtils.isEmpty(jsonData))
        {
            subjects = JSON.parseArray(jsonData, SubjectEntity.class);
        }
        else
        {
            closeMissingSubject();

            return;
        }
        // The status label is hidden for local subjects; it is shown again, as "待审核", after a
        // successful upload.
        statusText.setVisibility(View.GONE);
        if (subjects != null && subjects.size() > 0)
        {
            // The loop stops at the first entry with this localId. Its cover is decoded from the
            // saved file path only when that file still exists; otherwise the view keeps whatever
            // image it already had.
            for (SubjectEntity entity : subjects)
            {
                if (entity.getLocalId() == localId)
                {
                    subject = entity;

                    if (!StringUtils.isEmpty(entity.getIcon()) && new File(entity.getIcon()).exists())
                    {
                        Bitmap bmp = BitmapFactory.decodeFile(entity.getIcon());

                        coverImage.setImageBitmap(bmp);
                    }

                    break;
                }
            }

            if (subject != null)
            {
                if (subject.getLocalSubjectApps() != null && subject.getLocalSubjectApps().size() > 0)
                {
                    countText.setText("当前游戏数:" + subject.getLocalSubjectApps().size() + "/50");
                }
                else
                {
                    countText.setText("当前游戏数:" + "0" + "/50");
                }

            }
        }
        else
        {
            // An empty parsed list leaves subject null, so the check below closes the screen right
            // after this.
            countText.setText("0" + "/50");
        }

        // Also reached when the list has entries but none of them carries this localId.
        if (subject == null)
        {
            closeMissingSubject();

            return;
        }

        // The local adapter gets false for the server flag and localId in place of an album id,
        // and it also receives the whole saved list.
        adapter = new MySubjectAppAdapter(this, false, localId);

        adapter.setSubjects(subjects);

        listView.setAdapter(adapter);

        // -1 is passed where the server path passes getmMode().
        adapter.setApps(subject.getLocalSubjectApps(), -1);

        titleText.setText(subject.getTitle());

        contentText.setText(subject.getContent());
    }

    // 从服务器加载专题详情
    private void loadServerSubject()
    {

        // Guards against overlapping requests; isLoading is reset in onHttpResponse whether the
        // detail request succeeded or failed.
        if (!isLoading)
        {
            isLoading = true;

            View loadingImageView = findViewById(R.id.iv_loading);

            loadingImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_anim));

            loadingImageView.setVisibility(View.VISIBLE);

            // The reply arrives later in onHttpResponse as a MySubjectDetailResponse; nothing is
            // bound here.
            AlbumViewRequest request = new AlbumViewRequest(AppListEntity.class, albumId, versionCode);

            MySubjectDetailResponse response = new MySubjectDetailResponse();

            RequestManager.execute(activity, request, response);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume picks up changes made in EditMySubjectActivity or
        // SearchSubjectActivity, which this screen starts and then returns from.
        if (isServerSubject)
        {
            loadServerSubject();
        }
        else
        {
            loadLocalSubject();

        }
    }
    
    /**
     * Lets other code replace the game count line directly.
     */
    public void setCountText(String text)
    {
        countText.setText(text);
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = null;
            RelativeLayout takePhotoLayout = null;
            RelativeLayout deleteLayout = null;//删除专题
            RelativeLayout updateServerLayout = null;//上传服务器
            RelativeLayout appealLayout = null;
            TextView firstText = null;
            TextView secondText = null;
            switch (v.getId())
            {
                case R.id.ll_more: // 更多
                    View dialogView = inflater.inflate(R.layout.layout_dialog_mysubjectdetail, null);
                    takePhotoLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_takephoto);
                    deleteLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_deletesubject);
                    updateServerLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_updateServer);
                    appealLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_postToAppeal);
                    // For a server subject, the delete and upload rows are hidden. Only the "编辑中"
                    // or "未通过" statuses open the menu, with the appeal row shown; any other status
                    // skips the menu and opens the editor directly.
                    if (isServerSubject)
                    {
                        deleteLayout.setVisibility(View.GONE);
                        updateServerLayout.setVisibility(View.GONE);
                        // The status stays null until a detail response has been stored in
                        // appList, so the tap is ignored until then.
                        if (appList.getmSubjectStatus() == null)
                        {
                            return;
                        }
                        if (appList.getmSubjectStatus().equals("编辑中") || appList.getmSubjectStatus().equals("未通过"))
                        {
                            appealLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // A new entity is filled from the server fields (album id, content,
                            // title, cover) and handed to the editor.
                            SubjectEntity mysubject = new SubjectEntity();
                            if(isServerSubject){
                                mysubject.setAlbumId(albumId);
                                mysubject.setContent(appList.getSubjectContent());
                                mysubject.setTitle(appList.getSubjectTitle());
                                mysubject.setCover(appList.getSubjectCover());
                            }else{
                                mysubject = subject;
                            }
                            Intent intents = new Intent(activity, EditMySubjectActivity.class);
                            intents.putExtra(EditMySubjectActivity.subjectExtraKey, mysubject);
                            startActivity(intents);
                            return;
                        }
                    }
                    else
                    {
                        updateServerLayout.setVisibility(View.VISIBLE);
                    }
                    firstText = (TextView)dialogView.findViewById(R.id.firstText);
                    secondText = (TextView)dialogView.findViewById(R.id.secondText);
                    firstText.setText("编辑专辑");
                    secondText.setText("删除专题");
                    // The dialog is shown first and its window configured afterwards: content view
                    // set, anchored to the bottom, full width, wrapped height and lifted 30 pixels
                    // from the bottom edge.
                    dialog = new AlertDialog.Builder(activity).create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.y = 30;
                    window.setContentView(dialogView);
                    window.setAttributes(lp);

                    // The menu rows reuse clickListener, so their taps come back into this same
                    // switch under their own ids.
                    takePhotoLayout.setOnClickListener(clickListener);
                    deleteLayout.setOnClickListener(clickListener);
                    updateServerLayout.setOnClickListener(clickListener);
                    appealLayout.setOnClickListener(clickListener);
                    break;

                case R.id.rl_takephoto: // 编辑专题
                    // Server subjects get a fresh entity built from appList, while local ones pass
                    // the stored entity itself.
                    SubjectEntity mysubject = new SubjectEntity();
                    if(isServerSubject){
                        mysubject.setAlbumId(albumId);
                        mysubject.setContent(appList.getSubjectContent());
                        mysubject.setTitle(appList.getSubjectTitle());
                        mysubject.setCover(appList.getSubjectCover());
                    }else{
                        mysubject = subject;
                    }
                    intent = new Intent(activity, EditMySubjectActivity.class);
                    intent.putExtra(EditMySubjectActivity.subjectExtraKey, mysubject);
                    startActivity(intent);
                    // dialog is non-null here because this row exists only inside the menu
                    // dialog's view.
                    dialog.cancel();
                    break;
                case R.id.rl_deletesubject: // 删除专题
                    // Only local subjects are deleted; for server subjects the row is hidden and
                    // this check turns a tap into a no-op.
                    if (!isServerSubject)
                    {
                        ToastUtil.showDialog(activity, "提醒", "您确定要删除该专题吗？", "确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                SubjectEntity sub = null;
                                // No break here, so if several entries share localId, the last
                                // match is removed. In loadLocalSubject, by contrast, the first
                                // match is shown.
                                for (SubjectEntity entity : subjects)
                                {
                                    if (entity.getLocalId() == localId)
                                    {
                                        sub = entity;
                                    }
                                }
                                if (sub != null)
                                {
                                    subjects.remove(sub);
                                }
                                // The list without the entry is written back in full, replacing
                                // the stored JSON.
                                String resultString = JSON.toJSONString(subjects);
                                AppSettings.setMySubject(activity, resultString);
                                ToastUtil.showToast(activity, "删除成功");
                                finish();
                            }
                        }, "取消", null);

                    }
                    break;
                case R.id.rl_updateServer: // 提交服务器审核
                    // Four checks run in order before uploading: cover path set, content present,
                    // content at least 10 characters, at least one game. The first check that
                    // fails shows a prompt, closes the menu if it is showing and stops without
                    // sending a request.
                    if (!isServerSubject)
                    {
                        if(StringUtils.isEmpty(subject.getIcon())){
                            ToastUtil.showDialog(activity, "提示", "该专题没有封面图片，请上传图片后再提交审核，现在上传吗", "上传", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(activity, EditMySubjectActivity.class);
                                    intent.putExtra(EditMySubjectActivity.subjectExtraKey, subject);
                                    startActivity(intent);
                                }
                            }, "取消", null);
                            if (dialog.isShowing())
                            {
                                dialog.cancel();
                            }
                            break;
                        }
                        if(StringUtils.isEmpty(subject.getContent())){
                            ToastUtil.showDialog(activity, "提示", "该专题没有介绍内容，请填写后再提交审核，现在要填写吗", "填写", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(activity, EditMySubjectActivity.class);
                                    intent.putExtra(EditMySubjectActivity.subjectExtraKey, subject);
                                    startActivity(intent);
                                }
                            }, "取消", null);
                            if (dialog.isShowing())
                            {
                                dialog.cancel();
                            }
                            break;
                        }
                        // For example, content "好游戏" has length 3, which is below 10, so this
                        // prompt is shown.
                        if(subject.getContent().length()<10){
                            ToastUtil.showDialog(activity, "提示", "该专题的介绍内容少于10个字，请填写后再提交审核，现在要填写吗", "填写", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(activity, EditMySubjectActivity.class);
                                    intent.putExtra(EditMySubjectActivity.subjectExtraKey, subject);
                                    startActivity(intent);
                                }
                            }, "取消", null);
                            if (dialog.isShowing())
                            {
                                dialog.cancel();
                            }
                            break;
                        }
                        // The missing-games prompt opens SearchSubjectActivity with this subject's
                        // localId instead of opening the editor.
                        if(subject.getLocalSubjectApps()==null || subject.getLocalSubjectApps().size()<=0){
                            ToastUtil.showDialog(activity, "提示", "该专题没有游戏收录，请添加游戏后再上传，现在要添加吗", "添加", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(activity, SearchSubjectActivity.class);
                                    intent.putExtra("mysubject_localid", subject.getLocalId());
                                    startActivity(intent);
                                }
                            }, "取消", null);
                            if (dialog.isShowing())
                            {
                                dialog.cancel();
                            }
                            break;
                        }
                        // Joins the app ids with "|": ids 12 and 34 build "12|34|", and the
                        // substring drops the trailing bar to give "12|34". The check above
                        // ensures at least one app, so the string is never empty at this point.
                        String ids = "";
                        for (AppEntity appEntity : subject.getLocalSubjectApps())
                        {
                            ids = ids + appEntity.getAppId() + "|";
                        }
                        ids = ids.substring(0, ids.length()-1);
                        // The cover path is non-empty because of the first check; the file is
                        // passed to AddAlbumRequest together with the "Cover" string.
                        File file = new File(subject.getIcon());
                        AddAlbumRequest request = new AddAlbumRequest(BaseEntity.class, subject.getTitle(), subject.getContent(), AppSettings.getUserId(activity), file, "Cover",
                                ids, DownloadFormatter.getVersionCode(activity));
                        AddAlbumResponse response = new AddAlbumResponse();
                        // The result is handled in onHttpResponse in the AddAlbumResponse branch.
                        RequestManager.execute(activity, request, response,true);

                    }
                    break;
                case R.id.rl_postToAppeal: // 提交申请到审核中
                    // Only the editable statuses are sent for review; any other status gets a
                    // toast naming it. The menu is closed in every case.
                    if(isServerSubject){
                        if (appList.getmSubjectStatus().equals("编辑中") || appList.getmSubjectStatus().equals("未通过"))
                        {
                            PostAlbumRequest request = new PostAlbumRequest(BaseEntity.class, albumId, DownloadFormatter.getVersionCode(activity));
                            PostAlbumResponse response = new PostAlbumResponse();
                            RequestManager.execute(activity, request, response);
                        }else{
                            ToastUtil.showToast(activity, "该专题状态为"+appList.getmSubjectStatus()+" "+ "无需提交审核");
                        }
                    }
                    if (dialog.isShowing())
                    {
                        dialog.cancel();
                    }
                    break;
                case R.id.rl_album: // 删除专辑
                    if (!isServerSubject)
                    {
                        ToastUtil.showDialog(activity, "提醒", "您确定要删除该专题吗？", "确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ToastUtil.showToast(activity, "删除成功");
                                SubjectEntity sub = null;
                                for (SubjectEntity entity : subjects)
                                {
                                    if (entity.getLocalId() == localId)
                                    {
                                        sub = entity;
                                    }
                                }
                                if (sub != null)
                                {
                                    subjects.remove(sub);
                                }
                                String resultString = JSON.toJSONString(subjects);
                                AppSettings.setMySubject(activity, resultString);
                                subjects.add(sub);
                                finish();
                            }
                        }, "取消", null);
                    }
                    break;
                case R.id.rl_addnewgame: // 添加游戏
                    intent = new Intent(activity, SearchSubjectActivity.class);

                    // SearchSubjectActivity receives exactly one of the two ids, under a different
                    // key for each mode.
                    if (isServerSubject)
                    {
                        intent.putExtra("mysubject_serverid", albumId);
                    }
                    else
                    {
                        intent.putExtra("mysubject_localid", localId);
                    }

                    startActivity(intent);
                    break;
                // The back control returns localUpLoad as the result, the same way
                // closeMissingSubject does.
                case R.id.ll_pre:
                    Intent newIntent = new Intent();
                    newIntent.putExtra("localUpLoad", localUpLoad);
                    setResult(RESULT_OK, newIntent);
                    finish();
                    break;
            }

        }
    };

    /**
     * Dispatches on the response class. Each branch first checks the task error and toasts its
     * message on failure, then treats code 0 as success and otherwise toasts the message from the
     * server.
     */
    @Override
    protected void onHttpResponse(HttpResponse response)
    {
        if (response instanceof AddAlbumResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    // After upload the subject is removed from the saved local list. The list is
                    // persisted before the screen closes with localUpLoad set to true, so the
                    // caller can tell an upload happened.
                    subjects.remove(subject);
                    String resultString = JSON.toJSONString(subjects);
                    AppSettings.setMySubject(activity, resultString);
                    ToastUtil.showToast(activity, "专题提交成功，请等待审核");
                    statusText.setText("待审核");
                    statusText.setVisibility(View.VISIBLE);
                    explainText.setVisibility(View.GONE);
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }
                    localUpLoad = true;
                    Intent newIntent = new Intent();
                    newIntent.putExtra("localUpLoad", localUpLoad);
                    setResult(RESULT_OK, newIntent);
                    finish();
                }
                else
                {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            }
            else
            {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
        }
        if (response instanceof MySubjectDetailResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                AppListEntity entity = (AppListEntity)response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    // bindDetail reads from the new entity before appList is replaced; the setApps
                    // call below passes the same apps and mode again to the adapter that
                    // bindDetail just created.
                    bindDetail(entity);
                    appList=entity;
                    infoLayout.setVisibility(View.VISIBLE);
                    loveText.setText("喜欢 " + entity.getSubjectLove());
                    hotText.setText("热度 " + entity.getSubjectHits());
                    adapter.setApps(appList.getApps(),entity.getmMode());
                }
                else
                {
                    ToastUtil.showToast(this, entity.getMessage());
                }
            }
            else
            {
                ToastUtil.showToast(this, response.getTaskErrorMessage());
            }

            // Runs after both success and failure, stopping the spinner and letting the next
            // onResume send a new request.
            View loadingImageView = findViewById(R.id.iv_loading);

            loadingImageView.clearAnimation();

            loadingImageView.setVisibility(View.INVISIBLE);

            isLoading = false;
        }
        if (response instanceof PostAlbumResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    ToastUtil.showToast(this, "提交审核成功");
                    // Both the label and appList change, so a later menu tap sees "审核中" and opens
                    // the editor directly instead of the menu.
                    statusText.setText("审核中");
                    appList.setmSubjectStatus("审核中");
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }
                }
                else
                {
                    ToastUtil.showToast(this, entity.getMessage());
                }
            }
            else
            {
                ToastUtil.showToast(this, response.getTaskErrorMessage());
            }
        }
        if (response instanceof EditAlbumAppResponse)
        {
            if (response.getTaskError() == AsyncTask.TaskError.NONE)
            {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0)
                {
                    // Only the label changes here; appList keeps its previous status.
                    statusText.setText("编辑中");
                }
                else
                {
                    ToastUtil.showToast(this, entity.getMessage());
                }
            }
            else
            {
                ToastUtil.showToast(this, response.getTaskErrorMessage());
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling a dialog that is still showing before the activity is destroyed avoids
        // leaking its window.
        if (dialog != null && dialog.isShowing())
        {
            dialog.cancel();
        }
        super.onDestroy();
    }
}
