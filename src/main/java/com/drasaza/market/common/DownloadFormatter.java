package com.drasaza.market.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.drasaza.market.R;
import com.drasaza.market.util.text.StringUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadFormatter {

	/**
	 * Size in bytes. Below 1000 KB the result is in KB, otherwise in MB, with at most one decimal:
	 * 1536 gives "1.5KB".
	 */
	public static String formatSize(long size){
		double kb = size / 1024d;
		DecimalFormat df = new DecimalFormat("#.#");
		if(kb < 1000){
			return df.format(kb) + "KB";
		}else{
			return df.format(kb / 1024d) + "MB";
		}
	}
	
	/**
	 * 格式化下载速度和剩余时间
	 * @param current 当前下载大小
	 * @param speed 下载速度
	 * @param total 总大小
	 */
	public static String formatSpeedAndRemaining(long current, float speed, long total){
		// Speed is in bytes per second, and the time left is remaining KB divided by KB per
		// second. With 5120 KB left at 100 KB/s the result is "100KB/s (剩余51秒)".
		double kb = speed / 1024d;
		double remainKb = (total - current) / 1024d;
		DecimalFormat df = new DecimalFormat("#.#");
		String result = "";
		if(kb < 1000){
			if (kb > 0) {
				double seconds = remainKb / kb;
				int hour = (int)(seconds / 3600);
				int minute = (int)((seconds - hour * 3600) / 60);
				int second = (int)(seconds - minute * 60 - hour * 3600);
				String remaining = "";
				if (hour > 0) {
					remaining += hour + "时";
				}
				if (minute > 0) {
					remaining += minute + "分";
				}
				// Seconds are always shown when there are no hours, so a short wait never prints
				// an empty string.
				if (second > 0 || hour <= 0) {
					remaining += second + "秒";
				}
				result = df.format(kb) + "KB/s ";
				result += "(剩余" + remaining + ")";
			} else {
				result = df.format(kb) + "KB/s";
			}
		} else {
			double mb = kb / 1024d;
			double mbRemain = remainKb / 1024d;
			double seconds = mbRemain / mb;
			int hour = (int)(seconds / 3600);
			int minute = (int)((seconds - hour * 3600) / 60);
			int second = (int)(seconds - minute * 60 - hour * 3600);
			String remaining = "";
			if (hour > 0) {
				remaining += hour + "时";
			}
			// In the MB/s branch, minutes are printed whenever hours are, and seconds whenever
			// hours are zero.
			if (minute > 0 || hour > 0) {
				remaining += minute + "分";
			}
			if (second > 0 || hour <= 0 && minute >= 0) {
				remaining += second + "秒";
			}
			result = df.format(mb) + "MB/s ";
			result += "(剩余" + remaining + ")";
		}
		return result;
	}
	
	/**
	 * Treats size as kilobytes: 2048 gives "2MB".
	 */
	public static String formatSizeLarge(long size) {
		double mb = size / 1024d;
		DecimalFormat df = new DecimalFormat("#.#");
		if (mb < 1000) {
			return df.format(mb) + "MB";
		} else {
			return df.format(mb / 1024d) + "GB";
		}
	}
	
	/**
	 * Size in bytes: 1572864 gives "1.5MB".
	 */
	public static String formatSizeMegaBytes(long size) {
		double mb = size / 1024d / 1024d;
		DecimalFormat df = new DecimalFormat("#.#");
		if (mb < 1000) {
			return df.format(mb) + "MB";
		} else {
			return df.format(mb / 1024d) + "GB";
		}
	}
	
	/**
	 * Tags are split on '|'. The first match in this fixed order wins, wherever the tag appears in
	 * the string. Returns 0 for an empty string or no match.
	 */
	public static int getTagIcon(Context context, String tagString) {
		int result = 0;
		if (!StringUtils.isEmpty(tagString)) {
			String[] tags = tagString.split("\\|");
			String yuanchuang = context.getString(R.string.yuanchuang);
			for (int i=0;i<tags.length;i++) {
				if (yuanchuang.equals(tags[i])) {
					return R.drawable.ic_yuanchuang;
				}
			}
			String pojie = context.getString(R.string.pojie);
			for (int i=0;i<tags.length;i++) {
				if (pojie.equals(tags[i])) {
					return R.drawable.ic_pojie;
				}
			}
			String xiugai = context.getString(R.string.xiugai);
			for (int i=0;i<tags.length;i++) {
				if (xiugai.equals(tags[i])) {
					return R.drawable.ic_xiugai;
				}
			}
			String jingpin = context.getString(R.string.jingpin);
			for (int i=0;i<tags.length;i++) {
				if (jingpin.equals(tags[i])) {
					return R.drawable.ic_jingpin;
				}
			}
			String zhongwen = context.getString(R.string.zhongwen);
			for (int i=0;i<tags.length;i++) {
				if (zhongwen.equals(tags[i])) {
					return R.drawable.ic_zhongwen;
				}
			}
		}
		return result;
	}
	
    //根据手机分辨率从dp转成px  
    public static int dpToPx(Context mContext, float dpValues) {  
        if(mContext == null) {  
            return 0;  
        }  
        final float scale	 = mContext.getResources().getDisplayMetrics().density;  
        // Adding 0.5 rounds positive values to the nearest pixel: 3dp at density 1.5 gives 5.
        return (int)(dpValues * scale + 0.5f);  
    }  
    
    //根据手机分辨率从sp转成px  
    public static int spToPx(Context mContext, float spValues) {  
        // Unlike dpToPx, a null context is not checked here.
        final float scale	 = mContext.getResources().getDisplayMetrics().scaledDensity;  
        return (int)(spValues * scale + 0.5f);  
    }
    
    public static int getScreenWidth(Activity activity){  
        DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        return dm.widthPixels;  
    }
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static int getVersionCode(Context context){
		int result = 0;
		try{
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getVersionName(Context context){
		String result = "";
		try{
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True if su exists at either path. Any exception leaves the result false.
	 */
	public static boolean isRooted() {
		boolean result = false;
		try {
			File file = new File("/system/bin/su");  
			if (file.exists()) {
				result = true;
			}
			file = new File("/system/xbin/su");  
			if (file.exists()) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
