/*
 * Splash screen that runs a three-second countdown while it preloads home data. It then opens
 * either the home screen or, for a VIEW intent carrying a URI, an app detail screen for the URI's
 * AppId query value. Two paths can leave the screen: the countdown listener when it completes, and
 * a tap on the countdown view. skipClicked stops the listener from acting once the tap has run.
 * needRefresh becomes true when HomeResponse arrives and is passed to the home screen, so it
 * records whether preloading finished before navigation. Both paths forward a positive
 * extra_forappupdate id.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.http.request.HomeRequest;
import com.drasaza.market.http.response.HomeResponse;
import com.drasaza.market.service.MyAccessibilityService;
import com.drasaza.market.ui.fragment.CircleProgressbar;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {
    private CircleProgressbar progressBar;
    private RelativeLayout splashBackground;
    /**
     * Set only for ACTION_VIEW intents in initViews. When it is null, both paths go straight to
     * the home screen.
     */
    private Uri launchUri;
    /**
     * 是否需要刷新.
     */
    public boolean needRefresh = false;

    /**
     * 如果点击了跳转，就不会再执行跳转了
     */
    private boolean skipClicked = false;

    private CircleProgressbar.OnProgressListener progressListener = new CircleProgressbar.OnProgressListener() {
        @Override
        public void onProgressChanged(int duration, int progress) {
            // Acts only when the first argument is 1 and progress reaches 100, and never after a
            // skip tap. This keeps the tap and the countdown end from both starting a screen.
            if (duration == 1 && progress == 100 && !skipClicked) {
                if (null != launchUri) {
                    AppEntity appEntity = new AppEntity();
                    try {
                        String launchUriStr = launchUri.getHost();
                        // When this condition holds, the home screen opens and the method returns.
                        // Otherwise the AppId query parameter decides the detail screen.
                        if (StringUtils.isEmpty(launchUriStr) && !launchUriStr.equals("AppDetail")) {
                            // 获取需要升级的软件的ID
                            int id = getIntent().getIntExtra("extra_forappupdate", 0);
                            Intent intent = new Intent(SplashActivity.this, NewHomeActivity.class);
                            if (id > 0) {
                                intent.putExtra("extra_forappupdate", id);
                            }
                            intent.putExtra("extra_needrefreash", needRefresh);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // Long.parseLong throws NumberFormatException for a missing or non-numeric
                        // AppId. The catch below then opens the home screen instead. For example,
                        // ?AppId=123 opens the detail screen for app 123.
                        appEntity.setAppId(Long.parseLong(launchUri.getQueryParameter("AppId")));
                        Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app", appEntity);
                        startActivity(intent);
                        finish();
                    } catch (Exception ex) {
                        int id = getIntent().getIntExtra("extra_forappupdate", 0);
                        Intent intent = new Intent(SplashActivity.this, NewHomeActivity.class);
                        if (id > 0) {
                            intent.putExtra("extra_forappupdate", id);
                        }
                        intent.putExtra("extra_needrefreash", needRefresh);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    int id = getIntent().getIntExtra("extra_forappupdate", 0);
                    Intent intent = new Intent(SplashActivity.this, NewHomeActivity.class);
                    intent.putExtra("extra_needrefreash", needRefresh);
                    if (id > 0) {
                        intent.putExtra("extra_forappupdate", id);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果是重复启动，退出该Activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // 加载layout
            setContentView(R.layout.activity_splash);
            // setNavigationBarColor needs API 21, hence the version guard. The bar takes the
            // stored skin color, like the background set in initViews.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(AppSettings.getSkinColor(activity));
            }
            String romtype = NetworkUtils.getRomType();
            if (!StringUtils.isEmpty(romtype)) {
                if (romtype.equals("sys_miui")) {
                    // On a ROM reported as sys_miui, the accessibility service is stopped at every
                    // splash start. The settings screen also hides the accessibility row on that
                    // ROM.
                    Intent intent = new Intent(this, MyAccessibilityService.class);
                    stopService(intent);
                }
            }

            initViews();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            launchUri = intent.getData();
        }
        splashBackground = (RelativeLayout) findViewById(R.id.splashBackGround);
        splashBackground.setBackgroundColor(AppSettings.getSkinColor(activity));
        // 倒计时控件
        progressBar = (CircleProgressbar) findViewById(R.id.tv_red_skip);
        progressBar.setOutLineColor(Color.TRANSPARENT);  //外部边

        progressBar.setInCircleColor(Color.parseColor("#505559")); //内部圆背景色
        progressBar.setProgressColor(Color.parseColor("#1BB079"));  //进度条颜色

        progressBar.setProgressLineWidth(5);  //进度条宽度
        progressBar.setProgressType(CircleProgressbar.ProgressType.COUNT);  //进度的形式
        // Total countdown length is 3000 ms. The listener registered below acts when progress
        // reaches 100.
        progressBar.setTimeMillis(3000L);  //一共多少毫秒
        progressBar.start();
        progressBar.addProgressListener(1, progressListener);

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any navigation, so the countdown listener does nothing once it
                // completes.
                skipClicked = true;
                if (null != launchUri) {
                    AppEntity appEntity = new AppEntity();
                    try {
                        String launchUriStr = launchUri.getHost();
                        // Same routing as the countdown listener, except that the detail and catch
                        // branches rely on the single finish() at the end. The early-return branch
                        // finishes on its own.
                        if (StringUtils.isEmpty(launchUriStr) && !launchUriStr.equals("AppDetail")) {
                            int id = getIntent().getIntExtra("extra_forappupdate", 0);
                            Intent intent = new Intent(SplashActivity.this, NewHomeActivity.class);
                            if (id > 0) {
                                intent.putExtra("extra_forappupdate", id);
                            }
                            intent.putExtra("extra_needrefreash", needRefresh);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        appEntity.setAppId(Long.parseLong(launchUri.getQueryParameter("AppId")));
                        Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app", appEntity);
                        startActivity(intent);

                    } catch (Exception ex) {
                        int id = getIntent().getIntExtra("extra_forappupdate", 0);
                        Intent intent = new Intent(SplashActivity.this, NewHomeActivity.class);
                        if (id > 0) {
                            intent.putExtra("extra_forappupdate", id);
                        }
                        intent.putExtra("extra_needrefreash", needRefresh);
                        startActivity(intent);
                    }

                } else {
                    int id = getIntent().getIntExtra("extra_forappupdate", 0);
                    Intent intent = new Intent(SplashActivity.this, NewHomeActivity.class);
                    if (id > 0) {
                        intent.putExtra("extra_forappupdate", id);
                    }
                    intent.putExtra("extra_needrefreash", needRefresh);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Home data loads while the countdown runs. If the response arrives first, needRefresh is
        // true when the home screen opens.
        preloadHome();
    }

    @Override
    protected void onDestroy() {
        // The message removed below is a queued what == 1. Dropping it stops onHandlerMessage from
        // opening the home screen after this activity is gone.
        super.onDestroy();

        // 移除回调的消息
        handler.removeMessages(1);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Message 1 opens the home screen with any positive extra_forappupdate id, but without the
        // extra_needrefreash extra.
        if (msg.what == 1) {
            int id = getIntent().getIntExtra("extra_forappupdate", 0);
            Intent intent = new Intent(this, NewHomeActivity.class);
            if (id > 0) {
                intent.putExtra("extra_forappupdate", id);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * 预加载首页数据
     */
    private void preloadHome() {
        // The reply is a HomeResponse, handled in onHttpResponse. It is sent with the inherited
        // versionCode.
        RequestManager.execute(this, new HomeRequest(AppListEntity.class, versionCode), new HomeResponse());
    }

    @Override
    public void onHttpResponse(HttpResponse response) {

        // 首页数据已加载
        if (response instanceof HomeResponse) {
           // Any HomeResponse sets the flag, whatever its task error. The navigation code reads it
           // only when it builds the home intent.
           needRefresh = true;
        }
    }

}
