// Stand-in for the Tencent QQ open SDK's profile request (com.tencent.connect.UserInfo). It reaches
// no service: the profile is made up on the device from the session's openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = token.getOpenId() == null ? "" : token.getOpenId();
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 6)));
                    profile.put("gender", "");
                    profile.put("province", "");
                    profile.put("city", "");
                    // The avatar url and the other profile fields are empty strings, where the
                    // SDK's answer holds the values fetched from QQ. onError is never called.
                    profile.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
