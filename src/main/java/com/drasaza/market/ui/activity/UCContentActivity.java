/*
 * Shows one user-center content page chosen by the uc_id extra, with uc_title on the back button.
 * onCreate reads the extras, builds the UserCenterPage and starts a one-second handler loop that
 * runs its page-label check. onResume reloads page 1, and every HTTP response goes to the page.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.drasaza.market.R;
import com.drasaza.market.ui.home.UserCenterPage;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class UCContentActivity extends BaseActivity {

    private String title;
    private int ucId;

    private UserCenterPage contentPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uccontent);
        // Extras must be read before initViews, which builds the page with ucId and
        // shows title. A missing uc_id gives 0.
        title = getIntent().getStringExtra("uc_title");
        ucId = getIntent().getIntExtra("uc_id", 0);
        setupColorArea();
        initViews();
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so this is also the first load; each return to the screen
        // reloads from page 1.
        contentPresenter.reload(ucId, 1, false);
    }

    private void initViews() {
        contentPresenter = new UserCenterPage(this, ucId);
        ColorPressChangeTextView textView = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView.setText(title);
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        // Every response is handed to the page without filtering here.
        contentPresenter.handleResponse(response);
    }

    @Override
    public void onHandlerMessage(Message message) {
        switch (message.what) {
            case 1:
                // Runs the page-label hide check once per second. The message reposts itself, and
                // removeMessages keeps only one pending.
                contentPresenter.checkPageIndexHide();
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
                break;

            default:
                break;
        }
    }
}
