// Stand-in for the Umeng share SDK's dialog helpers (com.umeng.socialize.utils.SocializeUtils):
// show and close a progress dialog without failing on a finished activity.
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class SocializeUtils {
    public static void safeShowDialog(ProgressDialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeCloseDialog(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
