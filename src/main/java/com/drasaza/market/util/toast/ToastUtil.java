/*
 * Static UI helpers that the screens call directly; they hold no state except the time of the last
 * accepted tap, used to drop rapid repeats. The dialog overloads each fill in defaults and hand
 * on, so every dialog is built by the one taking all arguments, while the other methods read sizes
 * from the resources and state from system services.
 */
package com.drasaza.market.util.toast;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.drasaza.market.R;

import java.util.List;

/**
 * Toasts, alert dialogs, the soft keyboard and a few screen and state checks used by the screens.
 */
public class ToastUtil {

	/**
	 * Shared by all callers; 0 means no tap has been accepted yet.
	 */
	private static long lastClickTime = 0;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Opens an outside download link in the browser. */
	public static void openLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Keeps a toast of the string on screen for about the given milliseconds, showing it again
	 * every second until the time is up.
	 */
	public static void showFor(Context context, int resId, int millis) {
		final Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		// Ticks once a second from the start; each tick shows the long toast again, so 5000 ms
		// gives about five shows before onFinish cancels it.
		new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				toast.show();
			}

			@Override
			public void onFinish() {
				toast.cancel();
			}
		}.start();
	}

	/**
	 * A message with one "确定" button.
	 */
	public static void showDialog(Context context, String message) {
		showDialog(context, "提示", message, "确定");
	}

	/**
	 * A message with one button that only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String message, String buttonText) {
		showDialog(context, title, message, buttonText, null, null, null);
	}

	/**
	 * A message with "确定" and "取消" buttons.
	 */
	public static void showDialog(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		showDialog(context, "提示", message, "确定", positiveListener, "取消", negativeListener);
	}

	public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
		// Cancelable and closed by an outside touch unless another overload says otherwise.
		showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, true, true);
	}

	public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, boolean cancelable, boolean canceledOnTouchOutside) {
		showDialog(context, title, message, positiveText, positiveListener, null, null, cancelable, canceledOnTouchOutside);
	}

	public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable, boolean canceledOnTouchOutside) {
		showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable, canceledOnTouchOutside, null, null);
	}

	/**
	 * An alert dialog. A null button text leaves that button out; a null listener makes the button
	 * only close the dialog. With checkText a check box is shown under the message, and
	 * checkListener runs after the positive listener when the box is ticked.
	 */
	public static void showDialog(Context context, String title, String message, String positiveText, final DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable, boolean canceledOnTouchOutside, String checkText, final DialogInterface.OnClickListener checkListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		final CheckBox checkBox;
		if (checkText != null) {
			// The check box takes the dialog's custom view area, below the message.
			checkBox = new CheckBox(context);
			checkBox.setText(checkText);
			builder.setView(checkBox);
		} else {
			checkBox = null;
		}
		if (positiveText != null) {
			// The positive click is wrapped so the check box is read when the button is pressed,
			// not when the dialog is built.
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (positiveListener != null) {
						positiveListener.onClick(dialog, which);
					}
					if (checkBox != null && checkBox.isChecked() && checkListener != null) {
						checkListener.onClick(dialog, which);
					}
				}
			});
		}
		if (negativeText != null) {
			// Passed straight on, so it never triggers checkListener.
			builder.setNegativeButton(negativeText, negativeListener);
		}
		// Not cancelable also blocks the back key, not just outside touches.
		builder.setCancelable(cancelable);
		AlertDialog dialog = builder.create();
		// Set on the built dialog, as the builder has no setter for it.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// The context must be able to show windows, such as an Activity.
		dialog.show();
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was opened.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static int getScreenWidth(Context context) {
		// Sizes in pixels for the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Home banners span the screen width.
	 */
	public static float getBannerWidth(Context context) {
		return getScreenWidth(context);
	}

	/**
	 * Home banners are size200 high.
	 */
	public static float getBannerHeight(Context context) {
		// A pixel size rounded to an int, returned as a float.
		return context.getResources().getDimensionPixelSize(R.dimen.size200);
	}

	/**
	 * Screenshot thumbnails are size135 wide.
	 */
	public static float getThumbnailWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.size135);
	}

	/**
	 * Screenshot thumbnails are taken as 16:9 portrait, so 16/9 of their width.
	 */
	public static float getThumbnailHeight(Context context) {
		// E.g. if size135 comes to 270 px, the height is 480 px.
		return getThumbnailWidth(context) * 16f / 9f;
	}

	/**
	 * False when the previous accepted tap was less than a second ago.
	 */
	public static synchronized boolean canClick() {
		// The check and the update run under one lock, so two quick calls cannot both pass.
		long now = SystemClock.elapsedRealtime();
		// E.g. taps at 0 s, 0.4 s and 1.2 s: the second is refused and the third accepted, since
		// refused taps never move lastClickTime.
		if (lastClickTime != 0 && now - lastClickTime < 1000) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	/**
	 * True while this app's process is the foreground one.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Finds this process by pid; any importance other than FOREGROUND, such as
				// visible, gives false.
				if (process.pid == Process.myPid()) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * True when one of this app's accessibility services is switched on in the system settings.
	 */
	public static boolean isAccessibilityEnabled(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		// The setting lists package/service entries, so the package name followed by a slash marks
		// one of this app's services.
		return services != null && services.contains(context.getPackageName() + "/");
	}

	/**
	 * True when the app may draw over other apps (the "popup" permission, granted at install before
	 * Android 6).
	 */
	public static boolean isPopupAllowed(Context context) {
		// The version check comes first, so canDrawOverlays, added in API 23, is never called on
		// older systems.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}
}
