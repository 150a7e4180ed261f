/*
 * Robolectric tests of the app's account flows, run against the MarketServer that Backend.start
 * returns. They cover sign-in by name and password or through the QQ and WeChat buttons,
 * registering and resetting a password by SMS, the user centre pages, the profile editor, the
 * password change, and account bindings. Each test creates its own mobile account through the
 * server's HTTP API and drives the screens by setting text and clicking views. It then checks the
 * started intents, toasts and views against the server's own JSON replies. Asynchronous results
 * are awaited with Backend.waitFor.
 */
package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.ui.activity.AppManagerActivity;
import com.drasaza.market.ui.activity.BindAccountInfoActivity;
import com.drasaza.market.ui.activity.BindActivity;
import com.drasaza.market.ui.activity.BindMobileActivity;
import com.drasaza.market.ui.activity.ChangePasswordActivity;
import com.drasaza.market.ui.activity.ColorPickerActivity;
import com.drasaza.market.ui.activity.EditUserInfoActivity;
import com.drasaza.market.ui.activity.FavActivity;
import com.drasaza.market.ui.activity.GiftActivity;
import com.drasaza.market.ui.activity.GiftMyActivity;
import com.drasaza.market.ui.activity.HelpActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.MissionActity;
import com.drasaza.market.ui.activity.MySubjectActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.QQlogin;
import com.drasaza.market.ui.activity.ResetPWordActivity;
import com.drasaza.market.ui.activity.SettingActivity;
import com.drasaza.market.ui.activity.UCContentActivity;
import com.drasaza.market.ui.activity.UserCenterActivity;
import com.drasaza.market.ui.activity.UserRankingListActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.ui.fragment.UserCenterFragment;
import com.drasaza.market.ui.widget.wheelview.WheelView;
import com.drasaza.market.util.network.downloads.DownloadQueue;
import com.drasaza.market.util.network.downloads.image.ImageLoader;
import com.drasaza.market.util.text.StringUtils;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.MarketServer;

/**
 * Runs on Robolectric's simulated Android: activities are built with Robolectric.buildActivity,
 * and shadows expose started intents, dialogs, toasts and popup windows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The application of the simulated environment; AppSettings is read and written through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MarketServer server;
    /**
     * Static, so every account number stays distinct across the tests of one run. When the counter
     * reaches 3, newAccount makes 13700000003.
     */
    static int accounts;

    @Before
    public void startBackend() throws Exception {
        // Keeps the server handle that lastCaptcha and lastSmsCode are read from.
        server = Backend.start();
        // Process-wide singletons that would keep an earlier test's state: the home shell's "me"
        // page, the WeChat sign-in stand-in (its made-up openid per installation), and the image
        // loader with its download thread (which ends with the earlier test's application), through
        // which the picture code is loaded.
        for (Class<?> c : new Class<?>[]{UserCenterFragment.class, UMShareAPI.class, DownloadQueue.class, ImageLoader.class}) {
            // getDeclaredField throws if a class has no field named instance, which fails the
            // setup. setAccessible opens the field, and set(null, null) clears the static value.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The server's JSON reply to a GET of path (query already encoded). Also used by RewardTest. */
    static JSONObject get(String path) throws Exception {
        // Calls Backend.start() rather than the server field, so static helpers can use it without
        // a test instance.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.start().baseUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The VerifyImage reply is the picture, not JSON, so its body is read but not parsed.
            // Reading it to the end still completes the request, which makes the server issue the
            // code.
            return path.startsWith("VerifyImage") ? null : JSON.parseObject(body);
        }
    }

    static String enc(String s) throws Exception {
        // Form encoding in UTF-8: spaces become +, and non-ASCII characters are percent-encoded.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A new mobile account, made as the register screen makes one: captcha, SMS code, Register. */
    static String newAccount(String password) throws Exception {
        MarketServer server = Backend.start();
        // The four-digit counter follows the 1370000 prefix, giving an 11-digit number.
        String mobile = String.format("1370000%04d", ++accounts);
        // The serial ties the captcha to this helper, just as Build.SERIAL ties it to the device
        // in shownCaptcha.
        String serial = "helper-" + mobile;
        get("VerifyImage.aspx?Serial=" + serial);
        get("Post.aspx?Act=SendSmsCode&CheckExists=1&Serial=" + serial + "&MobileNo=" + mobile
                + "&ImageVerifyCode=" + server.lastCaptcha(serial));
        // The SMS code is read back from the server, which recorded it when SendSmsCode was called
        // with the captcha it had issued for this serial.
        JSONObject r = get("Post.aspx?Act=Register&MobileNo=" + mobile + "&PassWord=" + enc(password)
                + "&VerifyCode=" + server.lastSmsCode(mobile));
        // Code 0 means success. The whole reply is the assertion message, so a refused
        // registration shows the reason.
        assertEquals(r.toString(), 0, r.getIntValue("Code"));
        return mobile;
    }

    /** The session id Login.aspx gives for these credentials, or null when it refuses them. */
    static String token(String name, String password) throws Exception {
        JSONObject r = get("Login.aspx?UserName=" + enc(name) + "&PassWord=" + enc(password));
        // The UserId inside Data serves as the session token; other tests compare it with the
        // stored user id.
        return r.getIntValue("Code") == 0 ? r.getJSONObject("Data").getString("UserId") : null;
    }

    /**
     * The digits of the picture code on screen: the server's last one for this device, once the
     * image loads still running have all reached the server (it stays the same for 200 ms).
     */
    private String shownCaptcha() {
        // One-element arrays let the lambda keep values from one poll to the next.
        String[] seen = {null};
        int[] same = {0};
        assertTrue(Backend.waitFor(() -> {
            String code = server.lastCaptcha(Build.SERIAL);
            // Counts consecutive polls that return the same non-null code. Any change, or a null,
            // resets the count to 0.
            same[0] = code != null && code.equals(seen[0]) ? same[0] + 1 : 0;
            seen[0] = code;
            // Ten equal readings in a row count as settled.
            return same[0] >= 10;
        }));
        return seen[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private LoginActivity openLogin(int newLogin) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("extra_newlogin", newLogin);
        // setup() runs create, start and resume and makes the views visible, so clicks work
        // straight away.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static Intent nextStarted(Activity a) {
        // The activity may be started later, after a server reply. The wait result is not
        // asserted, so a missing intent shows up as null in the caller's check.
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        // Passes null through, so an assertEquals against a class name reports that no activity
        // was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // ---- 1. user name and password ------------------------------------------------------------

    /** extra_newlogin 0: the home shell opens, and the live home screen stores the server's user id. */
    @Test
    public void loginOpensHomeAndStoresTheUserId() throws Exception {
        String mobile = newAccount("secret1");
        // The home shell is built before the login, since the user id is expected to be stored
        // through it.
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        LoginActivity login = openLogin(0);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the login screen to finish; only then is the started home intent checked.
        assertTrue(Backend.waitFor(login::isFinishing));
        assertEquals(NewHomeActivity.class.getName(), className(shadowOf(login).getNextStartedActivity()));
        // The user id may arrive after the login screen closes, so it is awaited on its own.
        assertTrue(Backend.waitFor(() -> AppSettings.getUserId(app) != null));
        // token signs in again with the same credentials and must return the same UserId.
        assertEquals(token(mobile, "secret1"), AppSettings.getUserId(app));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        String mobile = newAccount("secret1");
        LoginActivity login = openLogin(0);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        // The toast carries the server's message, and the screen stays open after the refusal.
        assertTrue(Backend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin(0);
        // Username left empty: the username check comes first, even though a password is present.
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "tester");
        // A password made only of spaces must be refused just like an empty one.
        type(login, R.id.et_password, "  ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        // the loading dialog comes with the request, so none means nothing was sent
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    // ---- 2. QQ and WeChat --------------------------------------------------------------------

    /** An openid the server doesn't know (Code 1) opens BindActivity; binding a mobile account signs in, and the next QQ login goes straight home. */
    @Test
    public void qqLoginOfAnUnboundAccountIsBoundToAMobileAccount() throws Exception {
        String mobile = newAccount("secret1");
        LoginActivity login = openLogin(0);
        // The fresh account has no QQ binding, so the server reports the openid as unknown and
        // BindActivity opens.
        login.findViewById(R.id.btn_qqlogin).performClick();
        Intent bindIntent = nextStarted(login);
        assertEquals(BindActivity.class.getName(), className(bindIntent));
        // The QQ extra carries the openid and the WeChat extra is empty, which tells BindActivity
        // which kind of binding to make.
        assertFalse(bindIntent.getStringExtra("extra_qqopenid").isEmpty());
        assertEquals("", bindIntent.getStringExtra("extra_weixinopenid"));

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, bindIntent).setup().get();
        type(bind, R.id.et_mobileNo, mobile);
        type(bind, R.id.et_password, "secret1");
        // Binding with the mobile account's password attaches the openid to that account and signs
        // in.
        bind.findViewById(R.id.btn_bind).performClick();
        assertTrue(Backend.waitFor(bind::isFinishing));
        assertEquals(NewHomeActivity.class.getName(), className(shadowOf(bind).getNextStartedActivity()));

        LoginActivity again = openLogin(0);
        // This clicks R.id.qqlogin, not btn_qqlogin as above; both must lead to the QQ sign-in.
        again.findViewById(R.id.qqlogin).performClick();
        // Now that it is bound, the same openid signs straight in without BindActivity.
        assertTrue(Backend.waitFor(again::isFinishing));
        assertEquals(NewHomeActivity.class.getName(), className(shadowOf(again).getNextStartedActivity()));
    }

    /** A WeChat login of an unbound account opens BindActivity with the WeChat openid; from there the user can register. */
    @Test
    public void weChatLoginOfAnUnboundAccountCanGoOnToRegister() {
        LoginActivity login = openLogin(0);
        login.findViewById(R.id.weixinlogin).performClick();
        Intent bindIntent = nextStarted(login);
        assertEquals(BindActivity.class.getName(), className(bindIntent));
        assertEquals("", bindIntent.getStringExtra("extra_qqopenid"));
        assertFalse(bindIntent.getStringExtra("extra_weixinopenid").isEmpty());

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, bindIntent).setup().get();
        // tv_reg opens ResetPWordActivity, and extra_logintype "1" selects its register mode.
        bind.findViewById(R.id.tv_reg).performClick();
        Intent reg = shadowOf(bind).getNextStartedActivity();
        assertEquals(ResetPWordActivity.class.getName(), className(reg));
        assertEquals("1", reg.getStringExtra("extra_logintype"));
    }

    /** QQlogin, which nothing in the app starts, is declared in the manifest, loads the QQ login page and closes when the page calls back through its "Android" bridge. */
    @Test
    public void qqWebLoginIsReachableAndClosesOnTheBridgeCallback() throws Exception {
        // An explicit component by class name. resolveActivity returning non-null shows the
        // manifest declares it.
        Intent intent = new Intent().setClassName(app, QQlogin.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        QQlogin page = Robolectric.buildActivity(QQlogin.class, intent).setup().get();
        // wv is a container, and the WebView is its first child.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv)).getChildAt(0);
        assertEquals(UrlConfig.qqLoginUrl, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // Calls the bridge method by reflection, as the page's JavaScript would; the argument "{}"
        // is enough to close the page.
        bridge.getClass().getMethod("CallBackLogin", String.class).invoke(bridge, "{}");
        assertTrue(page.isFinishing());
    }

    // ---- 3. register and reset by SMS --------------------------------------------------------

    /**
     * Runs the SMS form of ResetPWordActivity: the picture code (read off the server, as a user
     * reads the image), the SMS code (read off the server, as a user reads the SMS), the new
     * password twice. Returns the screen after the submit reply.
     */
    private ResetPWordActivity submitSmsForm(String loginType, String mobile, String password) {
        Intent intent = new Intent(app, ResetPWordActivity.class).putExtra("extra_logintype", loginType);
        ResetPWordActivity form = Robolectric.buildActivity(ResetPWordActivity.class, intent).setup().get();
        type(form, R.id.et_mobileNo, mobile);
        // sendCode opens the picture code dialog first. The SMS is sent only after btn_check is
        // pressed with the right code.
        form.findViewById(R.id.sendCode).performClick();
        Dialog picDialog = ShadowDialog.getLatestDialog();
        ((EditText) picDialog.findViewById(R.id.et_vcode)).setText(shownCaptcha());
        picDialog.findViewById(R.id.btn_check).performClick();
        // Waiting for the SMS-sent toast ensures the server has made the code that is read next.
        assertTrue(Backend.waitFor(() -> "短信发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        type(form, R.id.et_vcode, server.lastSmsCode(mobile));
        type(form, R.id.et_password, password);
        type(form, R.id.et_checkpassword, password);
        // Clearing the toasts lets the wait below see only the toast from the submit reply.
        ShadowToast.reset();
        form.findViewById(R.id.resetPassword).performClick();
        // The wait result is not asserted: callers check the activity started next, which shows
        // whether the submit succeeded.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return form;
    }

    /** extra_logintype "1": registering by SMS leads to the login screen, where the new account signs in. */
    @Test
    public void registerBySmsThenLogIn() throws Exception {
        // Uses a different prefix from newAccount, because this number must not be registered yet.
        String mobile = String.format("1360000%04d", ++accounts);
        ResetPWordActivity form = submitSmsForm("1", mobile, "newpass1");
        // A successful registration leads to the login screen rather than signing in directly.
        assertEquals(LoginActivity.class.getName(), className(shadowOf(form).getNextStartedActivity()));

        LoginActivity login = openLogin(0);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Backend.waitFor(login::isFinishing));
    }

    /** Any other extra_logintype resets the password of a registered number: the new one logs in, the old one no more. */
    @Test
    public void resetPasswordBySms() throws Exception {
        String mobile = newAccount("oldpass1");
        // "0" is simply a value other than "1", which selects the reset path.
        ResetPWordActivity form = submitSmsForm("0", mobile, "newpass2");
        assertEquals(LoginActivity.class.getName(), className(shadowOf(form).getNextStartedActivity()));
        assertNotNull(token(mobile, "newpass2"));
        // The old password no longer signs in, so token returns null.
        assertEquals(null, token(mobile, "oldpass1"));
    }

    // ---- 4. the user centre ------------------------------------------------------------------

    /**
     * The "me" page of the home shell: logged out, the avatar opens login for a result
     * (extra_newlogin 1); once that returns OK the page shows the server's profile and unread
     * badge, each entry opens its screen, and the avatar opens the profile editor filled in.
     */
    @Test
    public void userCentreShowsTheProfileAfterLoginAndOpensEachEntry() throws Exception {
        String mobile = newAccount("secret1");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // switchPage(4) shows the page held in welfareFragment. Its view exists only after the
        // fragment is attached, hence the wait.
        home.switchPage(4);
        assertTrue(Backend.waitFor(() -> home.welfareFragment.getView() != null));
        View page = home.welfareFragment.getView();
        // While logged out, the avatar area starts login for a result.
        page.findViewById(R.id.div_photo).performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), className(loginIntent));
        assertEquals(1, loginIntent.getIntExtra("extra_newlogin", 0));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Backend.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Activities built one by one do not hand results to each other, so receiveResult passes
        // login's result to home explicitly.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        // The expected values come from the server's profile for the same user id.
        JSONObject me = get("User/UserInfo.aspx?UserId=" + token(mobile, "secret1"));
        TextView gold = page.findViewById(R.id.tv_usergold);
        assertTrue(Backend.waitFor(() -> gold.getText().length() > 0));
        assertEquals(me.getString("Gold"), gold.getText().toString());
        // Group and level are shown together: a level of 3 appears as the group followed by (Lv3).
        assertEquals(me.getString("UserGroup") + "(Lv" + me.getString("Level") + ")",
                ((TextView) page.findViewById(R.id.tv_userteam)).getText().toString());
        assertEquals(me.getString("NickName"), ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("(ID:" + me.getString("UserId") + ")", ((TextView) page.findViewById(R.id.tv_userId)).getText().toString());
        TextView badge = page.findViewById(R.id.tv_noticeNumber);
        // The badge becomes visible once the profile load has filled it in.
        assertTrue(Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals(me.getString("MessageTotal"), badge.getText().toString());

        // Insertion order is the click order. The badge is checked again only after every entry,
        // btn_mynotice included, has been opened.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.btn_myComment, NewUCContentActivity.class);
        entries.put(R.id.btn_myFav, FavActivity.class);
        entries.put(R.id.btn_dianbo, NewUCContentActivity.class);
        entries.put(R.id.btn_mission, MissionActity.class);
        entries.put(R.id.btn_subject, MySubjectActivity.class);
        entries.put(R.id.btn_blackhouse, NewUCContentActivity.class);
        entries.put(R.id.btn_gift, GiftActivity.class);
        entries.put(R.id.btn_rule, HelpActivity.class);
        entries.put(R.id.userLevelArea, HelpActivity.class);
        entries.put(R.id.btn_rankinglist, UserRankingListActivity.class);
        entries.put(R.id.btn_AppManager, AppManagerActivity.class);
        entries.put(R.id.btn_skin, ColorPickerActivity.class);
        entries.put(R.id.btn_customer, WebActivity.class);
        entries.put(R.id.im_logout, SettingActivity.class);
        entries.put(R.id.btn_mynotice, NewUCContentActivity.class);
        for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
            page.findViewById(e.getKey()).performClick();
            // The resource entry name is the assertion message, so a wrong screen names the view
            // that was clicked.
            assertEquals(app.getResources().getResourceEntryName(e.getKey()),
                    e.getValue().getName(), className(shadowOf(home).getNextStartedActivity()));
        }
        // After the entries have been opened, the unread badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // Now logged in, the same avatar area opens the profile editor instead of login.
        page.findViewById(R.id.div_photo).performClick();
        Intent editIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), className(editIntent));
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, editIntent).setup().get();
        assertEquals(me.getString("NickName"), ((TextView) edit.findViewById(R.id.tv_nickname_info)).getText().toString());
        // For an account made by mobile number, the editor shows the number as the user name.
        assertEquals(mobile, ((TextView) edit.findViewById(R.id.tv_username)).getText().toString());
    }

    /** The "me" page is one for the process: a home shell opened after the first one closed still shows the profile. */
    @Test
    public void userCentreShowsTheProfileInALaterHomeShell() throws Exception {
        String mobile = newAccount("secret1");
        // Signs in by storing the user id directly, without the login screen.
        AppSettings.setUserId(app, token(mobile, "secret1"));
        // the sound of the daily reward's shake lasts 400 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ActivityController<NewHomeActivity> first = Robolectric.buildActivity(NewHomeActivity.class).setup();
        first.get().switchPage(4);
        assertTrue(Backend.waitFor(() -> first.get().welfareFragment.getView() != null));
        // pause, stop and destroy run the first shell's full teardown before the second shell is
        // built.
        first.pause().stop().destroy();

        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.switchPage(4);
        assertTrue(Backend.waitFor(() -> home.welfareFragment.getView() != null));
        TextView gold = home.welfareFragment.getView().findViewById(R.id.tv_usergold);
        // The gold text filling in shows that the profile load has finished.
        assertTrue(Backend.waitFor(() -> gold.getText().length() > 0));
        JSONObject me = get("User/UserInfo.aspx?UserId=" + AppSettings.getUserId(app));
        assertEquals(me.getString("NickName"), ((TextView) home.welfareFragment.getView().findViewById(R.id.tv_username)).getText().toString());
    }

    // ---- 5. the profile editor ---------------------------------------------------------------

    /** Signs the new account in and opens the profile editor with the extras the user centre passes. */
    private EditUserInfoActivity openEditor(String mobile, String password) throws Exception {
        String token = token(mobile, password);
        // Signs the user in by storing the token as the user id.
        AppSettings.setUserId(app, token);
        AppSettings.setUserMobile(app, mobile); // stored by the user centre when it opens the editor
        JSONObject me = get("User/UserInfo.aspx?UserId=" + token);
        // The extras mirror the server profile. The mobile flag is always true, because every
        // account here is made by mobile number.
        Intent intent = new Intent(app, EditUserInfoActivity.class)
                .putExtra(EditUserInfoActivity.extraUserAvatar, me.getString("Avatar"))
                .putExtra(EditUserInfoActivity.extraUsername, me.getString("UserName"))
                .putExtra(EditUserInfoActivity.extraUserNickname, me.getString("NickName"))
                .putExtra(EditUserInfoActivity.extraUserGender, me.getString("Gender"))
                .putExtra(EditUserInfoActivity.extraUserBirthday, me.getString("Birthday"))
                .putExtra(EditUserInfoActivity.extraUserCity, me.getString("City"))
                .putExtra(EditUserInfoActivity.extraMobileBind, true)
                .putExtra(EditUserInfoActivity.extraQqBind, me.getBooleanValue("isBindQQ"))
                .putExtra(EditUserInfoActivity.extraWxBind, me.getBooleanValue("isBindWX"));
        return Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
    }

    private JSONObject profile(String mobile, String password) throws Exception {
        // Signs in again on every call, so the profile is read as the server holds it at that
        // moment.
        return get("User/UserInfo.aspx?UserId=" + token(mobile, password));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An overload for views outside an activity, such as grid cells.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Nickname, gender, birthday (date picker) and city (the three-wheel picker) are each saved on the server and shown. */
    @Test
    public void profileFieldsAreSavedOnTheServer() throws Exception {
        String mobile = newAccount("secret1");
        EditUserInfoActivity edit = openEditor(mobile, "secret1");

        edit.findViewById(R.id.rl_edit_usernickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText("新昵称");
        dialog.findViewById(R.id.btn_check).performClick();
        // The row showing the new nickname marks the save as answered; the server is checked at
        // the end.
        assertTrue(Backend.waitFor(() -> "新昵称".equals(text(edit, R.id.tv_nickname_info))));

        edit.findViewById(R.id.rl_edit_usergender).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_woman).performClick();
        dialog.findViewById(R.id.btn_check).performClick();
        assertTrue(Backend.waitFor(() -> "女".equals(text(edit, R.id.tv_gender_info))));

        edit.findViewById(R.id.rl_edit_userbirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 means March, shown as 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(() -> "1990-03-05".equals(text(edit, R.id.tv_birthday_info))));

        edit.findViewById(R.id.rl_edit_usercity).performClick();
        // The city picker is a PopupWindow, reached through the application's shadow.
        View cities = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) cities.findViewById(R.id.wv_address_province)).setCurrentItem(2);
        cities.findViewById(R.id.btn_myinfo_sure).performClick();
        // Only the province wheel is moved; the expected city and district follow from that
        // province's lists.
        assertTrue(Backend.waitFor(() -> "广东-广州-越秀区".equals(text(edit, R.id.tv_city_info))));

        JSONObject me = profile(mobile, "secret1");
        assertEquals("新昵称", me.getString("NickName"));
        assertEquals("女", me.getString("Gender"));
        // The server keeps the birthday with slashes, while the screen shows dashes.
        assertEquals("1990/03/05", me.getString("Birthday"));
        assertEquals("广东-广州-越秀区", me.getString("City"));
    }

    /** A gender picked and then cancelled is forgotten: reopening the dialog and confirming changes nothing. */
    @Test
    public void cancelledGenderChoiceIsNotSentLater() throws Exception {
        String mobile = newAccount("secret1");
        EditUserInfoActivity edit = openEditor(mobile, "secret1");
        String before = profile(mobile, "secret1").getString("Gender");
        edit.findViewById(R.id.rl_edit_usergender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_woman).performClick();
        // Cancel must discard the choice made in this dialog.
        dialog.findViewById(R.id.btn_cancel).performClick();
        edit.findViewById(R.id.rl_edit_usergender).performClick();
        // Confirming the reopened dialog without a new choice must send no gender.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_check).performClick();
        // A later edit's reply marks when anything sent before it has been answered.
        edit.findViewById(R.id.rl_edit_usernickname).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText("新昵称");
        dialog.findViewById(R.id.btn_check).performClick();
        assertTrue(Backend.waitFor(() -> "新昵称".equals(text(edit, R.id.tv_nickname_info))));
        // Both the screen and the server still show the gender from before.
        assertEquals(before, text(edit, R.id.tv_gender_info));
        assertEquals(before, profile(mobile, "secret1").getString("Gender"));
    }

    /** A user name that is still the mobile number can be changed once; the row then stops opening the dialog. */
    @Test
    public void userNameCanBeChangedOnceFromTheMobileNumber() throws Exception {
        String mobile = newAccount("secret1");
        EditUserInfoActivity edit = openEditor(mobile, "secret1");
        // Distinct within the run, since newAccount has just raised the counter.
        String name = "player" + accounts;
        edit.findViewById(R.id.rl_edit_username).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_username)).setText(name);
        dialog.findViewById(R.id.btn_check).performClick();
        assertTrue(Backend.waitFor(() -> name.equals(text(edit, R.id.tv_username))));
        // Once the name has changed, the row loses its click listener, so the dialog cannot open
        // again.
        assertFalse(edit.findViewById(R.id.rl_edit_username).hasOnClickListeners());
        assertEquals(name, profile(mobile, "secret1").getString("UserName"));
    }

    /** The avatar picked from the album and cropped is uploaded as a multipart part and shown. */
    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        String mobile = newAccount("secret1");
        String before = profile(mobile, "secret1").getString("Avatar");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditUserInfoActivity edit = openEditor(mobile, "secret1");
        edit.findViewById(R.id.rl_edit_usericon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_album).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any content URI will do for the album pick; the crop step that follows supplies the
        // bitmap.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 96 px red square; the decoded upload must have the same width.
        Bitmap cropped = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(Backend.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast())));
        String after = profile(mobile, "secret1").getString("Avatar");
        // A different avatar URL shows the upload replaced the old picture.
        assertFalse(after.equals(before));
        // The new avatar URL is fetched and decoded to show the server stored a real image.
        HttpURLConnection c = (HttpURLConnection) new URL(after).openConnection();
        try (InputStream in = c.getInputStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(96, uploaded.getWidth());
        }
    }

    /** Logging out clears the stored user id and returns RESULT_OK to the user centre. */
    @Test
    public void logoutClearsTheUser() throws Exception {
        String mobile = newAccount("secret1");
        EditUserInfoActivity edit = openEditor(mobile, "secret1");
        edit.findViewById(R.id.logoutButton).performClick();
        // The positive button confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // After logout, no user id remains stored.
        assertTrue(StringUtils.isEmpty(AppSettings.getUserId(app)));
    }

    // ---- 6. change the password --------------------------------------------------------------

    private ChangePasswordActivity openChangePassword(String mobile) throws Exception {
        EditUserInfoActivity edit = openEditor(mobile, "secret1");
        // The editor's change password row opens the screen, so the test follows the app's own
        // route.
        edit.findViewById(R.id.rl_changePassword).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), className(intent));
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    /** A changed password logs the user out and opens login; only the new password works then. */
    @Test
    public void changedPasswordLogsOutAndOpensLogin() throws Exception {
        String mobile = newAccount("secret1");
        ChangePasswordActivity change = openChangePassword(mobile);
        type(change, R.id.et_oldPassword, "secret1");
        type(change, R.id.et_newPassword, "secret9");
        type(change, R.id.et_checkPassword, "secret9");
        change.findViewById(R.id.btn_checkPassword).performClick();
        assertTrue(Backend.waitFor(change::isFinishing));
        assertEquals(LoginActivity.class.getName(), className(shadowOf(change).getNextStartedActivity()));
        // The password change also logs the user out: no user id remains stored.
        assertTrue(StringUtils.isEmpty(AppSettings.getUserId(app)));
        assertNotNull(token(mobile, "secret9"));
        assertEquals(null, token(mobile, "secret1"));
    }

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() throws Exception {
        String mobile = newAccount("secret1");
        ChangePasswordActivity change = openChangePassword(mobile);
        type(change, R.id.et_oldPassword, "secret2");
        type(change, R.id.et_newPassword, "secret9");
        type(change, R.id.et_checkPassword, "secret9");
        change.findViewById(R.id.btn_checkPassword).performClick();
        assertTrue(Backend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());
        // After the refusal, the old password still signs in.
        assertNotNull(token(mobile, "secret1"));
    }

    // ---- 7. bind and unbind ------------------------------------------------------------------

    private BindAccountInfoActivity openBindings(EditUserInfoActivity edit) {
        edit.findViewById(R.id.rl_bingUserInfo).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(BindAccountInfoActivity.class.getName(), className(intent));
        return Robolectric.buildActivity(BindAccountInfoActivity.class, intent).setup().get();
    }

    /** QQ and WeChat are bound through their sign-in, QQ is unbound after the confirm; leaving hands the flags back to the editor. */
    @Test
    public void qqAndWeChatAreBoundAndUnbound() throws Exception {
        String mobile = newAccount("secret1");
        EditUserInfoActivity edit = openEditor(mobile, "secret1");
        // openBindings is not used here, because this intent is needed later for receiveResult.
        edit.findViewById(R.id.rl_bingUserInfo).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        BindAccountInfoActivity bind = Robolectric.buildActivity(BindAccountInfoActivity.class, intent).setup().get();
        // The account starts unbound, so this first click binds QQ.
        bind.findViewById(R.id.ll_bind_userqq).performClick();
        assertTrue(Backend.waitFor(() -> "QQ绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        bind.findViewById(R.id.ll_bind_userwx).performClick();
        assertTrue(Backend.waitFor(() -> "微信绑定成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(profile(mobile, "secret1").getBooleanValue("isBindQQ"));
        assertTrue(profile(mobile, "secret1").getBooleanValue("isBindWX"));

        // A second click on a bound entry asks to unbind; here the negative button is the one that
        // confirms.
        bind.findViewById(R.id.ll_bind_userqq).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Backend.waitFor(() -> "已解除QQ绑定".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(profile(mobile, "secret1").getBooleanValue("isBindQQ"));

        // Back returns the current binding flags to the editor in the result intent.
        bind.onBackPressed();
        Intent result = shadowOf(bind).getResultIntent();
        // The defaults are the opposite of the expected values, so a missing extra fails the
        // check.
        assertFalse(result.getBooleanExtra(EditUserInfoActivity.extraQqBind, true));
        assertTrue(result.getBooleanExtra(EditUserInfoActivity.extraWxBind, false));
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, result);
        // An unbound icon has no color filter; a bound one has one.
        assertEquals(null, ((ImageView) edit.findViewById(R.id.qqicon)).getColorFilter());
        assertNotNull(((ImageView) edit.findViewById(R.id.wexinicon)).getColorFilter());
    }

    /** BindMobileActivity (extra_ismobile: a number is bound already) replaces the number after an SMS code; the new number then logs in. */
    @Test
    public void mobileNumberIsReplacedWithAnSmsCode() throws Exception {
        String mobile = newAccount("secret1");
        // A number not yet registered, using a third prefix.
        String newMobile = String.format("1350000%04d", ++accounts);
        BindAccountInfoActivity bind = openBindings(openEditor(mobile, "secret1"));
        bind.findViewById(R.id.ll_bind_usermobile).performClick();
        Intent intent = shadowOf(bind).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), className(intent));
        assertTrue(intent.getBooleanExtra("extra_ismobile", false));

        BindMobileActivity form = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        type(form, R.id.et_mobileNo, newMobile);
        // Here the picture code is typed into the form itself rather than into a dialog.
        type(form, R.id.et_piccode, shownCaptcha());
        form.findViewById(R.id.sendCode).performClick();
        assertTrue(Backend.waitFor(() -> "短信发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        type(form, R.id.et_vcode, server.lastSmsCode(newMobile));
        form.findViewById(R.id.btn_bind).performClick();
        assertTrue(Backend.waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(bind).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // After the result arrives, the mobile icon shows as bound with a color filter.
        assertNotNull(((ImageView) bind.findViewById(R.id.mobileicon)).getColorFilter());
        // Signing in with the new number and the old password shows the account moved to that
        // number.
        assertEquals(newMobile, profile(newMobile, "secret1").getString("PhoneNumber"));
    }

    // ---- 11. the old user centre screens (reachable through the manifest) --------------------

    /** UserCenterActivity shows the profile and its grid (UserCenterAdapter) opens each entry's screen. */
    @Test
    public void oldUserCentreShowsTheProfileAndOpensItsEntries() throws Exception {
        String mobile = newAccount("secret1");
        AppSettings.setUserId(app, token(mobile, "secret1"));
        JSONObject me = profile(mobile, "secret1");
        // The unread count "1" is expected on the second grid cell.
        Intent intent = new Intent(app, UserCenterActivity.class).putExtra("extra_unreadcount", "1");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        assertTrue(Backend.waitFor(() -> me.getString("NickName").equals(text(centre, R.id.tv_username))));
        assertEquals(me.getString("Gold"), text(centre, R.id.tv_usergold));
        assertEquals("(ID:" + me.getString("UserId") + ")", text(centre, R.id.tv_userId));

        GridView grid = centre.findViewById(R.id.functionListGridView);
        assertEquals("1", text(grid.getChildAt(1), R.id.tv_unread_count));
        // The expected screens in grid order; null means that cell starts no activity.
        Class<?>[] screens = {NewUCContentActivity.class, NewUCContentActivity.class, FavActivity.class,
                NewUCContentActivity.class, HelpActivity.class, null, GiftMyActivity.class, HelpActivity.class,
                MissionActity.class, UserRankingListActivity.class, MySubjectActivity.class};
        assertEquals(screens.length, grid.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            Intent next = shadowOf(centre).getNextStartedActivity();
            // The cell's label is the assertion message, so a failure names the entry.
            assertEquals(text(grid.getChildAt(i), R.id.text), screens[i] == null ? null : screens[i].getName(), className(next));
        }
    }

    /** UCContentActivity with UserCenterPage lists the user's notices (uc_id 2) from the server. */
    @Test
    public void oldContentScreenListsTheNotices() throws Exception {
        String mobile = newAccount("secret1");
        String token = token(mobile, "secret1");
        AppSettings.setUserId(app, token);
        // The notice count from the server's first page, which the list must match.
        int notices = get("Notice.aspx?Page=1&UserId=" + token).getJSONArray("Data").size();
        assertTrue(notices > 0);
        // uc_id 2 selects the notices list.
        Intent intent = new Intent(app, UCContentActivity.class).putExtra("uc_title", "通知信息").putExtra("uc_id", 2);
        UCContentActivity content = Robolectric.buildActivity(UCContentActivity.class, intent).setup().get();
        ListView list = content.findViewById(R.id.ucContent_list);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == notices));
        // The uc_title extra appears as the back button's text.
        assertEquals("通知信息", text(content, R.id.btn_back));
    }
}
