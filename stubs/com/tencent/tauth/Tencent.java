// Stand-in for the Tencent QQ open SDK entry point (com.tencent.tauth.Tencent). It reaches no
// service and starts no QQ client: login() completes on the device with an identity made up from
// this installation (a stable openid), so the app's own code after it runs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {
    private static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** No QQ login activity is ever started by the stand-in, so no result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * The activity and scope are ignored, and no QQ screen is shown. The answer is built at once
     * and delivered to onComplete on a later main-loop turn. The access token is random on every
     * login, while the openid stays the same.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", openId());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", EXPIRES_IN);
            token.setOpenId(answer.getString("openid"));
            token.setAccessToken(answer.getString("access_token"), EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        // With an expiresIn of "0", expireTime becomes the current time, so isSessionValid is
        // false from here on.
        token.setAccessToken(null, "0");
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** The same openid for this app id on this installation, as QQ gives one per app and user. */
    private String openId() {
        SharedPreferences prefs = context.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).commit();
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((token.getAppId() + installId).getBytes("UTF-8"));
            // %032X pads to 32 uppercase hex digits, the shape of a QQ openid. A digest whose top
            // byte is zero still yields 32 characters, with a leading 0 rather than a shorter
            // string.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return installId.replace("-", "").toUpperCase();
        }
    }
}
