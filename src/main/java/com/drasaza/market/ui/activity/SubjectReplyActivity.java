/*
 * Shows the replies to one subject and, when a user id is stored, lets that user post a reply,
 * optionally addressed to the author of a tapped reply. The subject id and title come from intent
 * extras. initViews shows either the reply form or a login prompt, then requests page 1 of
 * replies. onHttpResponse handles two kinds of response: a reply page replaces or extends the
 * stored list, and a successful post stores its time for a one-minute cooldown, resets the form
 * and reloads page 1. Back returns the number of successful posts this visit as extra_commentnum.
 */
package com.drasaza.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.data.entity.ReplysEntity;
import com.drasaza.market.http.request.AlbumReplyRequest;
import com.drasaza.market.http.request.ReplyAlbumRequest;
import com.drasaza.market.http.response.AlbumReplyResponse;
import com.drasaza.market.http.response.ReplyAlbumResponse;
import com.drasaza.market.ui.adapter.ReplyAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.CustomView.RoundButton;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 专题回复
 */
public class SubjectReplyActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; a missing id reads as 0.
     */
    public static String EXTRA_SUBJECT_ID = "subjectdetail_id";
    public static String EXTRA_SUBJECT_TITLE = "subjectdetail_title";

    private ListView replyList;
    private TextView emptyView;
    private TextView titleView;

    /**
     * Reply list shown by the adapter: page 1 replaces it, and later pages append to it.
     */
    private ReplysEntity replys = new ReplysEntity();
    private long subjectId;
    private ReplyAdapter replyAdapter;
    private EditText replyInput;
    /**
     * Empty until a reply row is tapped. After that, posts go out as a reply to that row's user
     * until a post succeeds.
     */
    private String replyToUserId = "";
    private String subjectTitle = "";
    /**
     * Sent with every list and post request.
     */
    private int appVersionCode;
    private Button commentButton;
    /**
     * Successful posts during this visit, returned to the caller by the back button.
     */
    private int commentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_reply);
        subjectId = getIntent().getLongExtra(EXTRA_SUBJECT_ID, 0);
        subjectTitle = getIntent().getStringExtra(EXTRA_SUBJECT_TITLE);
        // The color strip is sized to statusBarHeight, and only if the layout contains it.
        RelativeLayout colorArea = (RelativeLayout) findViewById(R.id.colorArea);
        if (colorArea != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
            params.height = statusBarHeight;
            colorArea.setLayoutParams(params);
        }
        initViews();
    }

    private void initViews() {
        // A missing id only shows a toast; loading still goes ahead with that id.
        if (subjectId <= 0) {
            ToastUtil.showToast(activity, "请选择一个专题");
        }
        appVersionCode = DownloadFormatter.getVersionCode(activity);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(subjectTitle);
        replyList = (ListView) findViewById(R.id.lv);
        replyInput = (EditText) findViewById(R.id.reply_content);
        final RelativeLayout replyArea = (RelativeLayout) findViewById(R.id.reply_area);
        RelativeLayout replyLoginArea = (RelativeLayout) findViewById(R.id.reply_loginarea);
        // A stored user id decides between the reply form and the login prompt. onRestart rebuilds
        // the screen once a login has stored one.
        if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            replyArea.setVisibility(View.VISIBLE);
            replyLoginArea.setVisibility(View.GONE);
            commentButton = (RoundButton) findViewById(R.id.rb_docomment);
            commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String content = replyInput.getText().toString();
                    // Length is checked in chars: empty, 1 to 4 or over 5000 are refused, so
                    // "abcd" fails and "abcde" passes.
                    if (StringUtils.isEmpty(content))
                    {
                        ToastUtil.showToast(activity, "请填写回复内容");
                    } else if (content.length() < 5) {
                        ToastUtil.showToast(activity, "评论不少于5个字");
                    } else if (content.length() > 5000) {
                        ToastUtil.showToast(activity, "您的字数太多了,请酌情评价");
                    } else {
                        String time = AppSettings.getCommentColdTime(activity);
                        // An empty stored time means no post has been recorded, so the request is
                        // sent with no cooldown check.
                        if (StringUtils.isEmpty(time)) {
                            ReplyAlbumRequest request = new ReplyAlbumRequest(BaseEntity.class, subjectId,
                                    content, AppSettings.getUserId(activity), replyToUserId, appVersionCode);
                            ReplyAlbumResponse response = new ReplyAlbumResponse();
                            RequestManager.execute(activity, request, response);
                        } else {
                            // The stored time includes seconds, but parse stops after the minutes.
                            // For example, 10:00:50 is read as 10:00, so at 10:01:05 the
                            // difference is 65 s, diffMinutes is 1 and the post is sent.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                Date d = df.parse(time);
                                Date d2 = new Date(System.currentTimeMillis());
                                long diff = d2.getTime() - d.getTime();
                                long diffMinutes = diff / (60 * 1000);
                                if (diffMinutes >= 1) {
                                    ReplyAlbumRequest request = new ReplyAlbumRequest(BaseEntity.class, subjectId,
                                            content, AppSettings.getUserId(activity), replyToUserId, appVersionCode);
                                    ReplyAlbumResponse response = new ReplyAlbumResponse();
                                    RequestManager.execute(activity, request, response);
                                } else {
                                    ToastUtil.showToast(activity, "您的提交速度过快，请稍后再试");
                                }
                            } catch (ParseException e) {
                                // If the stored time cannot be parsed, the trace is printed and
                                // nothing is sent or shown.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            replyArea.setVisibility(View.GONE);
            replyLoginArea.setVisibility(View.VISIBLE);
            RoundButton loginButton = (RoundButton) findViewById(R.id.rb_loginbtn);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }

        replyAdapter = new ReplyAdapter(activity);
        replyList.setAdapter(replyAdapter);
        replyList.setOnItemClickListener(replyItemClickListener);
        ColorPressChangeTextView btnBack = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);
        loadReplys(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from LoginActivity with a user stored: built again, the screen shows the reply area.
        if (findViewById(R.id.reply_loginarea).getVisibility() == View.VISIBLE
                && !StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            recreate();
        }
    }

    /**
     * Requests one page of replies; the result arrives in onHttpResponse as an AlbumReplyResponse.
     */
    private void loadReplys(int page) {
        AlbumReplyRequest request = new AlbumReplyRequest(ReplysEntity.class, page, subjectId, appVersionCode);
        AlbumReplyResponse response = new AlbumReplyResponse();
        RequestManager.execute(activity, request, response);
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof AlbumReplyResponse) {
            // Page index and total size are copied before the result code is checked, so they
            // change even on a non-zero code.
            ReplysEntity tmp = (ReplysEntity) response.getBaseEntity();
            replys.setPageIndex(tmp.getPageIndex());
            replys.setTotalSize(tmp.getTotalSize());
            if (tmp.getCode() == 0) {
                if (tmp.getReplys().size() <= 0)
                    replys.setHasGetAll(true);
                else
                    replys.setHasGetAll(false);

                // Page 1 replaces the whole stored object with the new one; other pages add their
                // replies to the current list.
                if (tmp.getPageIndex() == 1) {
                    replys = tmp;
                } else {
                    replys.getReplys().addAll(tmp.getReplys());
                }
                // The empty label depends on this page alone, not on the whole stored list.
                if (tmp.getReplys() != null && tmp.getReplys().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    // 本专区无数据
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The adapter is handed the stored list again after each page so it shows the
                // merged result.
                replyAdapter.setReplies(replys.getReplys());
            }
        } else if (response instanceof ReplyAlbumResponse) {
            // Posting result: a task error shows its message, and a non-zero code shows nothing.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    //success
                    commentCount++;
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Saved with seconds; the cooldown check above reads it back to the minute.
                    AppSettings.setCommentColdTime(activity, format.format(date));
                    ToastUtil.showToast(activity, entity.getMessage());
                    replyInput.setText("");
                    replyInput.setHint("谈谈您对这个专题的看法吧");
                    // Clearing the target makes the next post a plain reply, not one addressed to
                    // a user.
                    replyToUserId = "";
                    loadReplys(1);
                }
            } else {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // RESULT_OK carries the post count whether or not anything was posted.
                    Intent intent = new Intent();
                    intent.putExtra("extra_commentnum", commentCount);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener replyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0) {
                // position indexes the stored list, which is the same list handed to the adapter.
                ReplyEntity reply = replys.getReplys().get(position);
                if (reply != null) {
                    // The target user is set for every tapped reply. The @nickname hint and the
                    // cleared input apply only when the reply's encrypted user id differs from the
                    // stored user id.
                    replyToUserId = reply.getmUserId();
                    if (!reply.getmEncryptUserId().equals(AppSettings.getUserId(activity))) {
                        replyInput.setText("");
                        replyInput.setHint("@" + reply.getNickname());
                    } else
                        replyInput.setHint("");
                }
            }
        }
    };
}
