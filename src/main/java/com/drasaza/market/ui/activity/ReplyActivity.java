/*
 * Shows the replies to one comment, passed in as extra_comment, and lets a logged-in user add a
 * reply. onCreate loads the replies, and onHttpResponse lists them below a first row built from
 * the comment itself. Adding a reply goes through CommentActivity with request code 1;
 * onActivityResult sends the text, and the ReplyResponse branch adds the new reply and dismisses
 * the dialog shown while sending.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.data.entity.ReplysEntity;
import com.drasaza.market.http.request.AddReplyRequest;
import com.drasaza.market.http.request.CommentReplyRequest;
import com.drasaza.market.http.response.ReplyResponse;
import com.drasaza.market.http.response.ReplysResponse;
import com.drasaza.market.ui.adapter.ReplyAdapter;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.List;

public class ReplyActivity extends BaseActivity {

    /**
     * Read once in onCreate; its id is used to load replies and is handed to CommentActivity.
     */
    private CommentEntity comment;
    private ReplyAdapter replyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Has to be read before loadReplies runs, since that request needs the comment id.
        comment = (CommentEntity) getIntent().getSerializableExtra("extra_comment");
        setContentView(R.layout.activity_reply);
        setupColorArea();

        initViews();
        loadReplies();
    }

    private void initViews() {

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.ll_docomment).setOnClickListener(clickListener);
        findViewById(R.id.iv_refresh_new).setOnClickListener(clickListener);

        ListView listView = (ListView) findViewById(R.id.lv);
        replyAdapter = new ReplyAdapter(this);
        listView.setAdapter(replyAdapter);
    }

    /**
     * Puts the screen into its loading state (a spinning icon, with the retry icon hidden) and asks
     * for the comment's replies. onHttpResponse stops the spin and shows the retry icon again on
     * failure.
     */
    private void loadReplies() {

        View loadingView = findViewById(R.id.iv_loading);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        loadingView.startAnimation(animation);
        findViewById(R.id.iv_refresh_new).setVisibility(View.INVISIBLE);
        CommentReplyRequest request = new CommentReplyRequest(ReplysEntity.class, comment.getCommentId(), 0, 1);
        RequestManager.execute(activity, request, new ReplysResponse());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.iv_refresh_new:
                    loadReplies();
                    break;
                case R.id.ll_docomment:
                    String userId = AppSettings.getUserId(activity);
                    // Users with no stored id are sent to the login screen instead of the reply
                    // form.
                    if (StringUtils.isEmpty(userId)) {
                        ToastUtil.showToast(activity, R.string.detail_login2);
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        startActivity(loginIntent);
                    } else {
                        Intent commentIntent = new Intent(activity, CommentActivity.class);
                        commentIntent.putExtra("extra_comment_id", comment.getCommentId());
                        // Request code 1 is matched in onActivityResult.
                        startActivityForResult(commentIntent, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onHttpResponse(HttpResponse httpResponse) {

        if (httpResponse instanceof ReplysResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                ReplysEntity replysEntity = (ReplysEntity) httpResponse.getBaseEntity();
                if (replysEntity.getCode() == 0) {
                    // The comment itself becomes row 0, copied into a ReplyEntity so the adapter
                    // can show it above its replies.
                    ReplyEntity replyEntity = new ReplyEntity();
                    replyEntity.setIcon(comment.getIcon());
                    replyEntity.setNickname(comment.getNickname());
                    replyEntity.setContent(comment.getContent());
                    replyEntity.setPostDate(comment.getPostDate());
                    List<ReplyEntity> replys = replysEntity.getReplys();
                    // Inserts into the list returned by the response entity, in place.
                    replys.add(0, replyEntity);
                    replyAdapter.setReplies(replys);
                } else {
                    ToastUtil.showToast(activity, replysEntity.getMessage());
                }
            } else {
                // Retry icon comes back only on a request failure; a non-zero server code just
                // shows its message.
                findViewById(R.id.iv_refresh_new).setVisibility(View.VISIBLE);
                ToastUtil.showToast(activity, httpResponse.getTaskErrorMessage());
            }
            // Stops the loading spin whether the request succeeded or failed.
            findViewById(R.id.iv_loading).clearAnimation();
        } else if (httpResponse instanceof ReplyResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                ReplyEntity replyEntity = (ReplyEntity) httpResponse.getBaseEntity();
                // A failed send or a non-zero code adds nothing and shows no message; the dialog
                // is dismissed either way.
                if (replyEntity.getCode() == 0) {
                    replyAdapter.addReply(replyEntity);
                }
            }
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the reply form sends anything; its data carries the
        // comment id and the reply text.
        if (resultCode == RESULT_OK && requestCode == 1) {
            long commentId = data.getLongExtra("extra_comment_id", 0L);
            String content = data.getStringExtra("extra_content");
            // Shown before sending and dismissed in the ReplyResponse branch of onHttpResponse.
            showLoadingDialog();

            String userId = AppSettings.getUserId(activity);
            AddReplyRequest httpRequest = new AddReplyRequest(
                    ReplyEntity.class, commentId, userId, content, versionCode);
            HttpResponse httpResponse = new ReplyResponse(commentId);
            RequestManager.execute(activity, httpRequest, httpResponse);
        }
    }
}
