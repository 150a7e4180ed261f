/*
 * Displays a UcContentPage for the id passed in the launch intent and forwards HTTP responses,
 * login results and resume events to it. onCreate posts handler message 1, which re-posts itself
 * every second so the helper keeps updating its page-index visibility. The intent title labels the
 * back button except when the id is 6.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.drasaza.market.R;
import com.drasaza.market.ui.home.UcContentPage;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class NewUCContentActivity extends BaseActivity {
    private String title;
    /**
     * Taken from the "uc_id" extra; 0 when absent.
     */
    private int ucId;
    private UcContentPage contentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuccontent);

        title = getIntent().getStringExtra("uc_title");
        ucId = getIntent().getIntExtra("uc_id", 0);

        setupColorArea();

        initViews();

        // Starts the one-second tick handled in onHandlerMessage.
        handler.sendEmptyMessage(1);
    }

    private void initViews() {
        contentHelper = new UcContentPage(this, ucId);
        View btnBack = findViewById(R.id.btn_back);
        ((ColorPressChangeTextView) btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.et_search);
                ToastUtil.hideKeyboard(activity, editText);

                finish();
            }
        });

        // For id 6 the button keeps the text from the layout.
        if (ucId != 6) {
            ((ColorPressChangeTextView) btnBack).setText(title);
        }
    }

    @Override
    protected void onHttpResponse(HttpResponse msg) {
        contentHelper.onResponse(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    // Only request 1 with RESULT_OK is handled: non-null data reports login as
                    // changed to true, and null data reports false.
                    case 1: {
                        if (data != null) contentHelper.onLoginChanged(true);
                        else contentHelper.onLoginChanged(false);
                    }
                    break;
                    default: {
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper refreshes on every resume, including the first one after onCreate.
        contentHelper.refreshOnShow();
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // super is not called, so only message 1 is handled here; removing it before re-posting
        // keeps a single tick queued.
        if (msg.what == 1) {
            contentHelper.updatePageIndexVisibility();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}
