/*
 * Keeps the app's persisted settings and small pieces of state as static getter and setter pairs
 * over the SharedPreferences that PrefsBase.getPrefs(ctx) returns, so every method needs a Context
 * and no instance is created. Each setter opens an Editor, puts one value under its key constant
 * and calls commit(), which writes synchronously on the calling thread. Each getter reads that key
 * and supplies a fixed default when nothing is stored. A few keys are built at call time: the
 * fav-sync mark appends a user id the caller passes, and the subject key appends the stored user
 * id, so a read and a write only meet when both see the same id.
 */
package com.drasaza.market.common;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

import com.drasaza.market.R;
import com.drasaza.market.util.broadcast.PrefsBase;
import com.drasaza.market.util.text.DateFormatter;
import com.drasaza.market.util.text.StringUtils;

public class AppSettings extends PrefsBase
{

	// -- user id
	public static final String USER_ID = "user_id";
	public static String getUserId(Context ctx)
	{
		// Returns "" rather than null before any id is stored; getMySubject and setMySubject use
		// this emptiness to choose between the shared key and the per-user one.
		return getPrefs(ctx).getString(USER_ID, "");
	}
	public static void setUserId(Context ctx, String uid)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(USER_ID, uid);
		// commit() blocks until the value is written, so a read right after this call sees the new
		// id; the setters below follow the same put-then-commit pattern.
		editor.commit();
	}
	
	// -- user mobile
	public static final String USER_MOBILE = "user_mobile";
	public static String getUserMobile(Context ctx)
	{
		return getPrefs(ctx).getString(USER_MOBILE, "");
	}
	public static void setUserMobile(Context ctx, String mobile)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(USER_MOBILE, mobile);
		editor.commit();
	}
	
	// -- no-display image
	public static final String NDISPLAY_IMAGE = "ndisplay_image";
	public static boolean isNdisplayImage(Context ctx)
	{
		return getPrefs(ctx).getBoolean(NDISPLAY_IMAGE, false);
	}
	public static void setNdisplayImage(Context ctx, boolean ndisplay)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(NDISPLAY_IMAGE, ndisplay);
		editor.commit();
	}
	
	// -- download retry
	public static final String DOWNLOAD_RETRY = "download_retry";
	public static boolean isDownloadRetry(Context ctx)
	{
		// Unlike the flags above, this defaults to true, so a fresh install reads it as switched
		// on until setDownloadRetry(ctx, false) is called.
		return getPrefs(ctx).getBoolean(DOWNLOAD_RETRY, true);
	}
	public static void setDownloadRetry(Context ctx, boolean retry)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(DOWNLOAD_RETRY, retry);
		editor.commit();
	}
	
	// -- download mutil tasks
	public static final String DOWNLOAD_MULTASKS = "download_multasks";
	public static boolean isDownloadMultasks(Context ctx)
	{
		return getPrefs(ctx).getBoolean(DOWNLOAD_MULTASKS, true);
	}
	public static void setDownloadMultasks(Context ctx, boolean multasks)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(DOWNLOAD_MULTASKS, multasks);
		editor.commit();
	}
	
	// -- auto install remind
	public static final String AUTO_INSTALLREMIND = "auto_installremind";
	public static boolean isAutoInstallRemind(Context ctx)
	{
		return getPrefs(ctx).getBoolean(AUTO_INSTALLREMIND, true);
	}
	public static void setAutoInstallRemind(Context ctx, boolean autoInstallRemind)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(AUTO_INSTALLREMIND, autoInstallRemind);
		editor.commit();
	}

	// -- jingmo install
	public static final String JINGMO_INSTALL = "jingmo_install";
	public static boolean isJingmoInstall(Context ctx)
	{
		return getPrefs(ctx).getBoolean(JINGMO_INSTALL, false);
	}
	public static void setJingmoInstall(Context ctx, boolean jingmoinstall)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(JINGMO_INSTALL, jingmoinstall);
		editor.commit();
	}

	// -- shengxin install
	public static final String SHENGXIN_INSTALL = "shengxin_install";
	public static boolean isShengxinInstall(Context ctx)
	{
		// The three shengxin flags are separate keys, each with its own false default, so setting
		// one leaves the other two unchanged.
		return getPrefs(ctx).getBoolean(SHENGXIN_INSTALL, false);
	}
	public static void setShengxinInstall(Context ctx, boolean shengxininstall)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(SHENGXIN_INSTALL, shengxininstall);
		editor.commit();
	}
	

	// -- shengxin close install
	public static final String SHENGXIN_INSTALL_CLOSE="shengxinclose_install";
	public static boolean isShengxinCloseInstall(Context ctx)
	{
		return getPrefs(ctx).getBoolean(SHENGXIN_INSTALL_CLOSE, false);
	}
	public static void setShengxinCloseInstall(Context ctx, boolean shengxincloseinstall)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(SHENGXIN_INSTALL_CLOSE, shengxincloseinstall);
		editor.commit();
	}
	
	// -- shengxin state install
	public static final String SHENGXIN_INSTALL_STATE = "shengxinstate_install";
	public static boolean isShengxinStateInstall(Context ctx)
	{
		return getPrefs(ctx).getBoolean(SHENGXIN_INSTALL_STATE, false);
	}
	public static void setShengxinStateInstall(Context ctx, boolean shengxinInstallState)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(SHENGXIN_INSTALL_STATE, shengxinInstallState);
		editor.commit();
	}
	
	// -- never open jingmo
	public static final String NEVER_OPEN_JINGMO = "NeverOpenJingMo";
	public static boolean isNeverOpenJingMo(Context ctx)
	{
		return getPrefs(ctx).getBoolean(NEVER_OPEN_JINGMO, false);
	}
	public static void setNeverOpenJingMo(Context ctx, boolean NeverOpenJingMo)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(NEVER_OPEN_JINGMO, NeverOpenJingMo);
		editor.commit();
	}
	
	// -- sds path
	public static final String SDS_PATH = "sds_path";
	public static int getSdsPath(Context ctx)
	{
		// Stores an int rather than path text, and returns 0 when nothing has been saved.
		return getPrefs(ctx).getInt(SDS_PATH, 0);
	}
	public static void setSdsPath(Context ctx, int sdsPath)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(SDS_PATH, sdsPath);
		editor.commit();
	}
	
	// -- delete apk
	public static final String DEL_APK = "del_apk";
	public static boolean isDelApk(Context ctx)
	{
		return getPrefs(ctx).getBoolean(DEL_APK, false);
	}
	public static void setDelApk(Context ctx, boolean apk)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(DEL_APK, apk);
		editor.commit();
	}
	
	// -- app update
	public static final String APP_UPDATE = "app_update";
	public static boolean isAppUpdate(Context ctx)
	{
		return getPrefs(ctx).getBoolean(APP_UPDATE, true);
	}
	public static void setAppUpdate(Context ctx, boolean appUpdate)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(APP_UPDATE, appUpdate);
		editor.commit();
	}
	
	// -- app update filter
	public static final String APP_FILTER = "app_update_filter";
	public static String getAppUpdateFilter(Context ctx)
	{
		// When no filter has been saved, a fixed package-name string is returned instead of empty
		// text, so callers get a non-empty value until one is stored.
		return getPrefs(ctx).getString(APP_FILTER, "com.tencent.mobileqq");
	}
	public static void setAppUpdateFilter(Context ctx, String filter)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(APP_FILTER, filter);
		editor.commit();
	}
	
	// -- new game
	public static final String NEW_GAME = "new_game";
	public static boolean isNewGame(Context ctx)
	{
		return getPrefs(ctx).getBoolean(NEW_GAME, true);
	}
	public static void setNewGame(Context ctx, boolean newGame)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(NEW_GAME, newGame);
		editor.commit();
	}
	
	// -- home apps
	public static final String HOME_APP = "home_app";
	public static String getHomeApp(Context ctx)
	{
		// Empty string when unset, unlike history_record and home_list below, which default to
		// null.
		return getPrefs(ctx).getString(HOME_APP, "");
	}
	public static void setHomeApp(Context ctx, String homeApps)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(HOME_APP, homeApps);
		editor.commit();
	}
	
	// -- new game latest time
	public static final String NEW_GAME_TIME = "new_game_time";
	public static String getNewGameTime(Context ctx)
	{
		// With no stored value the default is the current time formatted to the minute, so a first
		// read reports now rather than null. That default is computed but not saved, so repeated
		// reads before updateNewGameTime drift with the clock.
		return getPrefs(ctx).getString(NEW_GAME_TIME, DateFormatter.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
	}

	public static void updateNewGameTime(Context ctx)
	{
		Editor editor = getPrefs(ctx).edit();
		// Uses the same "yyyy-MM-dd HH:mm" pattern as the getter's default, so stored and default
		// values have the same shape; seconds are dropped, so two updates within one minute store
		// identical text.
		editor.putString(NEW_GAME_TIME, DateFormatter.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
		editor.commit();
	}
	
	// -- last check update time
	public static final String LAST_CHECK_UPDATE = "last_check_update";
	public static long getLastCheckUpdate(Context ctx)
	{
		// 0 when never recorded, so now minus this value equals the whole current epoch time in
		// milliseconds, larger than any practical check interval.
		return getPrefs(ctx).getLong(LAST_CHECK_UPDATE, 0);
	}
	
	public static void updateLastCheckUpdate(Context ctx)
	{
		Editor editor = getPrefs(ctx).edit();
		// Stores raw epoch milliseconds as a long, not formatted text as the new-game time does.
		editor.putLong(LAST_CHECK_UPDATE, System.currentTimeMillis());
		editor.commit();
	}
	
	// -- last check reset remind time
	public static final String LAST_CHECK_REMIND = "last_check_remindreset";
	public static long getLastCheckRemindReset(Context ctx)
	{
		return getPrefs(ctx).getLong(LAST_CHECK_REMIND, 0);
	}
	
	public static void updateLastCheckRemindReset(Context ctx)
	{
		Editor editor = getPrefs(ctx).edit();
		// Same pattern as updateLastCheckUpdate under its own key, so the two timestamps advance
		// independently.
		editor.putLong(LAST_CHECK_REMIND, System.currentTimeMillis());
		editor.commit();
	}
	
	// -- anti kill
	public static final String ANTI_KILL = "anti_kill";
	public static boolean isAntiKill(Context ctx)
	{
		// ANTI_KILL and BOOT both default to true when never written.
		return getPrefs(ctx).getBoolean(ANTI_KILL, true);
	}
	public static void setAntiKill(Context ctx, boolean antiKill)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(ANTI_KILL, antiKill);
		editor.commit();
	}
	
	// -- boot
	public static final String BOOT = "boot";
	public static boolean isBoot(Context ctx)
	{
		return getPrefs(ctx).getBoolean(BOOT, true);
	}
	public static void setBoot(Context ctx, boolean boot)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(BOOT, boot);
		editor.commit();
	}
	
	// -- is FavSync
	public final static String FAVSYNC = "FavSync_";
	// true while no sync mark is stored for the user
	public static boolean isFavSyncPending(Context ctx, String userid)
	{
		// The key is per user: userid "42" reads "FavSync_42", and a null userid concatenates to
		// "FavSync_null". A missing key yields "".
		String re = getPrefs(ctx).getString(FAVSYNC+userid, "");

		// Any stored value that StringUtils.isEmpty treats as empty, including the "" default for
		// a missing key, counts as pending.
		if(StringUtils.isEmpty(re)||re=="")
		{
			return true;	
		}
		else
		{
			return false;	
		}
	}
	/**
	 * Writes under the same FAVSYNC+userid key that isFavSyncPending reads, so the same userid
	 * must be passed to both.
	 */
	public static void markFavSynced(Context ctx,String userid)
	{
		Editor editor = getPrefs(ctx).edit();
		// Any non-empty stored value makes isFavSyncPending return false for this user.
		editor.putString(FAVSYNC+userid, "1");
		editor.commit();
	}
	
	// -- wifi remind
	public static final String WIFI_REMIND = "wifi_remind";
	public static boolean isWifiRemind(Context ctx)
	{
		return getPrefs(ctx).getBoolean(WIFI_REMIND, true);
	}
	public static void setWifiRemind(Context ctx, boolean wifiRemind)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(WIFI_REMIND, wifiRemind);
		editor.commit();
	}
	
	public final static String HISTORY_RECORD = "history_record";
	public static String getHistoryRecord(Context ctx)
	{
		// Defaults to null, not empty, so callers must handle null when nothing has been saved;
		// getHomeList below behaves the same way.
		return getPrefs(ctx).getString(HISTORY_RECORD, null);
	}
	public static void setHistoryRecord(Context ctx, String history)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(HISTORY_RECORD, history);
		editor.commit();
	}
	
	public final static String HOME_LIST = "home_list";
	public static String getHomeList(Context ctx)
	{
		return getPrefs(ctx).getString(HOME_LIST, null);
	}
	public static void setHomeList(Context ctx, String list)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(HOME_LIST, list);
		editor.commit();
	}
	
	
	public static String getPreferenceValue(Context ctx, String Key)
	{
		// Reads any key as a string; getString throws ClassCastException if that key holds a
		// boolean, int, long or float, such as the values the typed setters above write.
		return getPrefs(ctx).getString(Key, null);
	}
	public static void putPreference(Context ctx, String Key,String val)
	{
		Editor editor = getPrefs(ctx).edit();
		// Writes under a caller-chosen key, so it can replace any key constant in this class,
		// including a typed one, with a string.
		editor.putString(Key, val);
		editor.commit();
	}
	public static void removePreference(Context ctx, String Key)
	{
		// Null or empty keys are skipped, so nothing is removed and no commit happens.
		if(!StringUtils.isEmpty(Key))
		{
			getPrefs(ctx).edit().remove(Key).commit();
		}
	}
	
//-- 每日任务
	public static final String DAILY_LOGIN = "daily_Login";
	public static String getDailyLogin(Context ctx)
	{
		// The daily task values default to null and hold whatever string the caller passes; this
		// class neither formats nor compares them.
		return getPrefs(ctx).getString(DAILY_LOGIN, null);
	}
	public static void setDailyLogin(Context ctx, String last)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(DAILY_LOGIN, last);
		editor.commit();
	}
	
	public static final String DAILY_DOWNLOAD = "daily_download";
	public static String getDailyDownload(Context ctx)
	{
		return getPrefs(ctx).getString(DAILY_DOWNLOAD, null);
	}
	public static void setDailyDownload(Context ctx, String last)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(DAILY_DOWNLOAD, last);
		editor.commit();
	}
	
	public static final String DAILY_SHARE = "daily_Share";
	public static String getDailyShare(Context ctx)
	{
		return getPrefs(ctx).getString(DAILY_SHARE, null);
	}
	public static void setDailyShare(Context ctx, String last)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(DAILY_SHARE, last);
		editor.commit();
	}
	
	public static final String DAILY_SEARCHGAME = "daily_SearchGame";
	public static String getDailySearchGame(Context ctx)
	{
		return getPrefs(ctx).getString(DAILY_SEARCHGAME, null);
	}
	public static void setDailySearchGame(Context ctx, String last)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(DAILY_SEARCHGAME, last);
		editor.commit();
	}

	//--skin
	private final static String Qx_skin_color_value= "quyi_skin_color_value";//记录颜色
	public static int getSkinColor(Context ctx) {
		int rColor = 0;
		try {
			// getInt returns the parsed default color when the key is absent; it throws
			// ClassCastException when the key holds a non-int value, and the catch then falls back
			// to the R.color.blue_normal resource.
			rColor=getPrefs(ctx).getInt(Qx_skin_color_value, Color
					.parseColor("#fb4157"));
		} catch (Exception e) {
			rColor=ctx.getResources().getColor(R.color.blue_normal);
		}
		return rColor;
	}
	public static void setSkinColor(Context ctx,int color) {
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(Qx_skin_color_value,color);
		editor.commit();
	}
	private final static String Qx_skin_color_value_Custom = "quyi_skin_color_value_custom";
	public static int getCustomSkinColor(Context ctx){
		// Returns 0 when nothing is stored and is kept apart from the skin color under
		// Qx_skin_color_value; the X and Y floats below are separate keys, so saving a color does
		// not save them.
		return getPrefs(ctx).getInt(Qx_skin_color_value_Custom, 0);
	}
	public static void setCustomSkinColor(Context ctx,int color) {
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(Qx_skin_color_value_Custom,color);
		editor.commit();
	}
	private final static String Qx_skin_color_customX = "quyi_skin_color_customx";
	public static float getCustomSkinColorX(Context ctx){
		return getPrefs(ctx).getFloat(Qx_skin_color_customX, 0F);
	}
	public static void setCustomSkinColorX(Context ctx,float x) {
		Editor editor = getPrefs(ctx).edit();
		editor.putFloat(Qx_skin_color_customX,x);
		editor.commit();
	}
	private final static String Qx_skin_color_customY = "quyi_skin_color_customy";
	public static float getCustomSkinColorY(Context ctx){
		return getPrefs(ctx).getFloat(Qx_skin_color_customY, 0F);
	}
	public static void setCustomSkinColorY(Context ctx,float y) {
		Editor editor = getPrefs(ctx).edit();
		editor.putFloat(Qx_skin_color_customY,y);
		editor.commit();
	}

	//-- feedback time
	private final static String FEEDBACK_TIME = "quyi_feedback_time";
	public static String getFeedbackTime(Context ctx)
	{
		return getPrefs(ctx).getString(FEEDBACK_TIME, null);
	}
	public static void setFeedbackTime(Context ctx,String time)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(FEEDBACK_TIME, time);
		editor.commit();
	}
	
	//-- subject
	private final static String MY_SUBJECT = "quyi_mysubject";
	public static String getMySubject(Context ctx)
	{
		// The key is "quyi_mysubject" while the user id is empty and "quyi_mysubject_42" for user
		// id "42", so each signed-in user gets a separate value and signed-out reads share one.
		String sName=MY_SUBJECT;
		if(!StringUtils.isEmpty(getUserId(ctx)))
		{
			sName=MY_SUBJECT + "_" + getUserId(ctx);
		}
		return getPrefs(ctx).getString(sName, null);
	}
	public static void setMySubject(Context ctx,String json)
	{
		// Builds the key exactly as getMySubject does; if the stored user id changes between a set
		// and a get, the get reads the key for the new id and returns its value or null.
		String sName=MY_SUBJECT;
		if(!StringUtils.isEmpty(getUserId(ctx)))
		{
			sName=MY_SUBJECT + "_" + getUserId(ctx);
		}
		Editor editor = getPrefs(ctx).edit();
		editor.putString(sName, json);
		editor.commit();
	}
	
	//-- Comment
	private final static String COMMENT_COLD_TIME = "Comment_ColdTime";
	public static String getCommentColdTime(Context ctx)
	{
		return getPrefs(ctx).getString(COMMENT_COLD_TIME, null);
	}
	public static void setCommentColdTime(Context ctx,String time)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(COMMENT_COLD_TIME, time);
		editor.commit();
	}	
	
	
	//-- In app Notice
	private final static String NOTICE_ALERT_TIME = "Notice_AlertTime";
	public static String getNoticeAlertTime(Context ctx)
	{
		return getPrefs(ctx).getString(NOTICE_ALERT_TIME, null);
	}
	public static void setNoticeAlertTime(Context ctx,String time)
	{
		Editor editor = getPrefs(ctx).edit();
		editor.putString(NOTICE_ALERT_TIME, time);
		editor.commit();
	}
	private final static String NOTICE_ALERT_NUMBER = "Notice_AlertNum";
	public static int getNoticeAlertNum(Context ctx) {
		// Defaults to 1 rather than 0 when no count has been stored.
		return getPrefs(ctx).getInt(NOTICE_ALERT_NUMBER, 1);
	}

	public static void setNoticeAlertNum(Context ctx,int Num) {
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(NOTICE_ALERT_NUMBER,Num);
		editor.commit();
	}	
}
