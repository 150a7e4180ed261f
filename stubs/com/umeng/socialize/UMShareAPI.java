// Stand-in for the Umeng share SDK entry point (com.umeng.socialize.UMShareAPI). No service and no
// client app is reached: a sign-in completes on the device with an identity made up from this
// installation, so the app's own code after it runs.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    /** The action code reported with a profile answer. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** The stand-in shares without a client app, so every platform counts as present. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    /** Answers with a profile made up on the device: the openid stays the same for this installation. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final String openId = openId(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The map carries no access token or unionid, which the SDK's sign-in answer does.
                Map<String, String> data = new HashMap<String, String>();
                data.put("openid", openId);
                data.put("uid", openId);
                // The openid is always 32 characters, either hex-padded or the dashless UUID, so
                // the last six are always there. This gives a name of "用户" plus 6 hex characters.
                data.put("name", "用户" + openId.substring(openId.length() - 6));
                data.put("gender", "");
                data.put("iconurl", "");
                data.put("province", "");
                data.put("city", "");
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No client activity is ever started, so no result belongs to this stand-in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private String openId(SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).commit();
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((platform.name() + installId).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return installId.replace("-", "");
        }
    }
}
