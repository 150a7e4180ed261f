/*
 * Holds one app or game record built from a JSON object and derives download choices from its link
 * fields. parseEntity sets a field only when its key is present and non-null, so other fields keep
 * their defaults, mostly empty strings or zero. FileLink, FileData and NetDisk each hold entries
 * split by '|', every entry being a label and a URL joined by '#', and the link getters index,
 * pick from or list the labels of those entries. Nested OldVersion entries are parsed recursively
 * into further AppEntity objects kept in otherAppList. The icon drawable is transient, so it is
 * not carried through serialization.
 */
package com.drasaza.market.data.entity;

import android.graphics.drawable.Drawable;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.text.StringUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件实体类
 * 
 * 
 */
public class AppEntity extends BaseEntity implements Serializable {

	/** serialVersionUID=1L */
	private static final long serialVersionUID = 1L;

	// 此类与JSON数据--单个游戏、软件信息对应
	private long mAppId;// 应用Id
	private String mIcon = "";// 图标
	private String mTitle = "";// 名称
	private String mStyle = "";// 风格
	private long mSize;// 软件包大小
	private String mLanguage = "";// 语言
	private String mFileLink = "";// 下载地址
	/**
	 * Same '|' and '#' entry layout as mFileLink; used in place of it when mDataSize is positive.
	 */
	private String mFileData = "";// 资源包下载地址
	private long mDataSize;// 资源包大小
	private int mSdkVersion;// 版本
	private String mPackageName = "";// 包名
	private String mThumbnail = "";// 缩略图
	private int mCN = 0;
	private String mFileName = "";// 文件名
	/**
	 * Same '|' and '#' entry layout; its labels are listed ahead of the local ones in
	 * getFileLinkNameList.
	 */
	private String mNetDisk = "";// 网盘地址
	private long mNetSize = 0; // 网盘大小

	private String mTitleE = "";// 英文版标题
	private String mTypeName = "";// 类型名称
	private String mAunthor = "";// 作者
	private String mCP = "";// 版权提供商
	private long mCPId;// CPId
	private String mVersion = "";// 版本
	private String mScreenshot = "";// 截图
	private int mLove;// 点赞
	private String mExplain = "";// 特色说明
	private String mDataPackageInfo = "";// 数据包说明
	private String mOpenServerInfo = "";// 开服表
	private String mFileInfo = "";// 版本说明
	private String mContent = "";// 软件、游戏介绍
	private String mUpdateInfo = "";// 更新信息
	private int mCommentSum;// 评论数量
	private int mOtherVersionSum;// 其他版本数量
	private int mDownSum;// 下载数量
	private long mViewId;// 二级类型
	private long mTypeId;// 类型
	/**
	 * Starts at -1 rather than 0, and stays -1 when the JSON has no ClassId.
	 */
	private long mClassId = -1;// 大类
	private int mType;// 类型
	private String mDate = "";// 发布时间
	private String mOldVersion = "";// 旧版列表
	private boolean mChecked;// 选择
	private boolean mExpand;
	private int mGiftSum;// 礼包数量

	private String mTip = "";
	/**
	 * These five default to null, unlike the strings above, so callers cannot assume a non-null
	 * value when the key was absent.
	 */
	private String mVipPrice;
	private String mServerName;
	private String mServerNo;
	/**
	 * Holds the raw ServerDate text, which parseEntity may replace with a relative label.
	 */
	private String mServerDate;

	private String FanLiInfo;
	private boolean displayService = false;
	private String mVersionName;// 版本名称

	/**
	 * Transient, so it is null after deserialization; it is only set through setIconDrawable.
	 */
	private transient Drawable mIconDrawable;// 缓存图标

	private int mVersionCode;// 版本号

	/**
	 * 语言类型
	 */
	public static final int CHANA = 1;
	public static final int FANWEN = 2;
	public static final int ENGLISH = 3;
	public static final int JAPAN = 4;
	public static final int HANWEN = 5;
	public static final int OTHER = 6;

	/**
	 * 其他版本
	 */
	private List<AppEntity> otherAppList = new ArrayList<AppEntity>();

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public long getNetSize() {
		return mNetSize;
	}

	public void setNetSize(long mNetSize) {
		this.mNetSize = mNetSize;
	}

	public String getNetDisk() {
		return mNetDisk;
	}

	public void setNetDisk(String mNetDisk) {
		this.mNetDisk = mNetDisk;
	}

	public boolean isExpand() {
		return mExpand;
	}

	public void setExpand(boolean mExpand) {
		this.mExpand = mExpand;
	}

	public String getOldVersion() {
		return mOldVersion;
	}

	public void setOldVersion(String mOldVersion) {
		this.mOldVersion = mOldVersion;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public Drawable getIconDrawable() {
		return mIconDrawable;
	}

	public void setIconDrawable(Drawable mIconDrawable) {
		this.mIconDrawable = mIconDrawable;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String mThumbnail) {
		this.mThumbnail = mThumbnail;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	@Override
	public long getAppId() {
		return mAppId;
	}

	@Override
	public void setAppId(long mAppId) {
		this.mAppId = mAppId;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getStyle() {
		return mStyle;
	}

	public void setStyle(String mStyle) {
		this.mStyle = mStyle;
	}

	/**
	 * Never reports zero or less: a missing or non-positive size comes back as 1024, while setSize
	 * still stores the raw value.
	 */
	public long getSize() {
		return mSize > 0 ? mSize : 1024;
	}

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}

	public String getFileLink() {
		return mFileLink;
	}

	/**
	 * Returns the URL half of entry i; for "A#u1|B#u2" and i 1 it returns "u2". An index out of
	 * range, or an entry without '#', throws ArrayIndexOutOfBoundsException.
	 */
	public String getFileLink(int i) {
		String[] data;
		// split takes a regular expression, so '|' is escaped; unescaped it would match the empty
		// string and split between every character.
		data = mFileLink.split("\\|");
		return data[i].split("#")[1];
	}

	/**
	 * Picks one entry uniformly at random, so repeated calls may return different URLs; an empty
	 * field returns an empty string instead of throwing.
	 */
	public String getFileLinkRandom() {
		String[] data;
		String temp = "";
		if (StringUtils.isEmpty(mFileLink)) {
			return temp;
		} else {
			data = mFileLink.split("\\|");
			Random rand = new Random();
			// A new Random per call; nextInt(length) keeps the index inside the array.
			temp = data[rand.nextInt(data.length)].split("#")[1];
		}
		return temp;
	}

	public void setFileLink(String mFileLink) {
		this.mFileLink = mFileLink;
	}

	public String getFileData() {
		return mFileData;
	}

	/**
	 * Same parsing as getFileLink(int), applied to the data package entries.
	 */
	public String getFileData(int i) {
		String[] data;
		data = mFileData.split("\\|");
		return data[i].split("#")[1];
	}

	public void setFileData(String mFileData) {
		this.mFileData = mFileData;
	}

	public long getDataSize() {
		return mDataSize;
	}

	public void setDataSize(long mDataSize) {
		this.mDataSize = mDataSize;
	}

	public int getSdkVersion() {
		return mSdkVersion;
	}

	public void setSdkVersion(int mSdkVersion) {
		this.mSdkVersion = mSdkVersion;
	}

	public int getCN() {
		return mCN;
	}

	public void setCN(int mCN) {
		this.mCN = mCN;
	}

	public String getTitleE() {
		return mTitleE;
	}

	public void setTitleE(String mTitleE) {
		this.mTitleE = mTitleE;
	}

	public String getTypeName() {
		return mTypeName;
	}

	public void setTypeName(String mTypeName) {
		this.mTypeName = mTypeName;
	}

	public String getAunthor() {
		return mAunthor;
	}

	public void setAunthor(String mAunthor) {
		this.mAunthor = mAunthor;
	}

	public String getCP() {
		return mCP;
	}

	public void setCP(String mCP) {
		this.mCP = mCP;
	}

	public long getCPId() {
		return mCPId;
	}

	public void setCPId(long mCPId) {
		this.mCPId = mCPId;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getScreenshot() {
		return mScreenshot;
	}

	public void setScreenshot(String mScreenshot) {
		this.mScreenshot = mScreenshot;
	}

	public int getLove() {
		return mLove;
	}

	public void setLove(int mLove) {
		this.mLove = mLove;
	}

	public String getExplain() {
		return mExplain;
	}

	public void setExplain(String mExplain) {
		this.mExplain = mExplain;
	}

	public String getDataPackageInfo() {
		return mDataPackageInfo;
	}

	public void setDataPackageInfo(String mDataPackageInfo) {
		this.mDataPackageInfo = mDataPackageInfo;
	}

	public String getOpenServerInfo() {
		return mOpenServerInfo;
	}

	public void setOpenServerInfo(String mOpenServerInfo) {
		this.mOpenServerInfo = mOpenServerInfo;
	}

	public String getFileInfo() {
		return mFileInfo;
	}

	public void setFileInfo(String mFileInfo) {
		this.mFileInfo = mFileInfo;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getUpdateInfo() {
		return mUpdateInfo;
	}

	public void setUpdateInfo(String mUpdateInfo) {
		this.mUpdateInfo = mUpdateInfo;
	}

	public int getCommentSum() {
		return mCommentSum;
	}

	public void setCommentSum(int mCommentSum) {
		this.mCommentSum = mCommentSum;
	}

	public int getOtherVersionSum() {
		return mOtherVersionSum;
	}

	public void setOtherVersionSum(int mOtherVersionSum) {
		this.mOtherVersionSum = mOtherVersionSum;
	}

	public int getDownSum() {
		return mDownSum;
	}

	public void setDownSum(int mDownSum) {
		this.mDownSum = mDownSum;
	}

	public long getViewId() {
		return mViewId;
	}

	public void setViewId(long mViewId) {
		this.mViewId = mViewId;
	}

	public long getTypeId() {
		return mTypeId;
	}

	public void setTypeId(long mTypeId) {
		this.mTypeId = mTypeId;
	}

	public long getClassId() {
		return mClassId;
	}

	public void setClassId(long mClassId) {
		this.mClassId = mClassId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	/**
	 * Same parsing as getFileLink(int), applied to the net-disk entries.
	 */
	public String getNetDiskUrl(int i) {
		String[] data;
		data = mNetDisk.split("\\|");
		return data[i].split("#")[1];
	}

	/**
	 * Counts net-disk entries, e.g. "a#x|b#y" gives 2, and 0 when the field is empty.
	 */
	public int getNetDiskSum() {
		if (StringUtils.isEmpty(mNetDisk)) {
			return 0;
		} else {
			return mNetDisk.split("\\|").length;
		}
	}

	public int getGiftSum() {
		return mGiftSum;
	}

	public void setGiftSum(int mGiftSum) {
		this.mGiftSum = mGiftSum;
	}

	/**
	 * Builds the labels for every download choice: net-disk labels first, then the local labels.
	 * With NetDisk "N#x" and local labels A and B the result is N, A, B; without NetDisk it
	 * returns the local list as is, which can be null.
	 */
	public String[] getFileLinkNameList() {
		String[] newFileLinkNameList;
		if (StringUtils.isEmpty(mNetDisk)) {
			newFileLinkNameList = getLocalFileLinkNameList();
		} else {
			String[] localFileLinkNameList = this.getLocalFileLinkNameList();
			String[] linkTemp = mNetDisk.split("\\|");
			if (localFileLinkNameList != null) {
				// Sized for both parts so the local labels can follow at offset linkTemp.length.
				newFileLinkNameList = new String[localFileLinkNameList.length + linkTemp.length];
			} else {
				newFileLinkNameList = new String[linkTemp.length];
			}

			for (int i = 0; i < linkTemp.length; i++) {
				newFileLinkNameList[i] = linkTemp[i].split("#")[0];
			}

			if (localFileLinkNameList != null) {
				for (int i = 0; i < localFileLinkNameList.length; i++) {
					newFileLinkNameList[linkTemp.length + i] = localFileLinkNameList[i];
				}
			}
		}

		return newFileLinkNameList;
	}

	/**
	 * Chooses which field to label: FileData when the data size is positive and FileData is set,
	 * otherwise FileLink when the data size is zero or less and FileLink is set.
	 */
	public String[] getLocalFileLinkNameList() {
		String[] fileLinkNameList = null;
		String fileLink = "";
		if (mDataSize > 0 && !StringUtils.isEmpty(mFileData)) { // 资源包存在 下载完整包
			fileLink = mFileData;
		} else if (mDataSize <= 0 && !StringUtils.isEmpty(mFileLink)) { // 资源包不存在 下载残缺包
			fileLink = mFileLink;
		} else if (StringUtils.isEmpty(fileLink)) { // 下载包为空 出错
			return fileLinkNameList;
		}

		String[] linkTemp = fileLink.split("\\|");
		fileLinkNameList = new String[linkTemp.length];
		for (int i = 0; i < linkTemp.length; i++) {
			// Keeps only the label half of each entry, e.g. "Mirror#u" gives "Mirror".
			fileLinkNameList[i] = linkTemp[i].split("#")[0];
		}
		return fileLinkNameList;
	}

	@Override
	public void parseEntity(String entity) throws JSONException {
		
		// Throws JSONException when the text is not a JSON object; a key of the wrong type also
		// throws, leaving the fields set so far in place.
		JSONObject jsonObject = new JSONObject(entity);

		// 文件ID
		if (!jsonObject.isNull("AppId")) {
			mAppId = jsonObject.getLong("AppId");
		}

		// 文件图标URI
		if (!jsonObject.isNull("Icon")) {
			mIcon = jsonObject.getString("Icon");
		}

		// 文件标题
		if (!jsonObject.isNull("Title")) {
			mTitle = jsonObject.getString("Title");
		}

		// 文件类型
		if (!jsonObject.isNull("Style")) {
			mStyle = jsonObject.getString("Style");
		}

		// 文件大小
		if (!jsonObject.isNull("Size")) {
			mSize = jsonObject.getLong("Size");
		}

		// 文件大小
		if (!jsonObject.isNull("FileSize")) {
			// Read after Size, so when both keys are present FileSize wins.
			mSize = jsonObject.getLong("FileSize");
		}
			
		// 来源
		if (!jsonObject.isNull("Language")) {
			mLanguage = jsonObject.getString("Language");
		}

		// 文件URL链接与备注名#分割，多下载地址|分割
		if (!jsonObject.isNull("FileLink")) {
			mFileLink = jsonObject.getString("FileLink");
		}

		// 资源包
		if (!jsonObject.isNull("FileData")) {
			mFileData = jsonObject.getString("FileData");
		}

		// 资源包大小
		if (!jsonObject.isNull("DataSize")) {
			mDataSize = jsonObject.getLong("DataSize");
		}

		// SDK版本
		if (!jsonObject.isNull("SdkVersion")) {
			mSdkVersion = jsonObject.getInt("SdkVersion");
		}

		// 包名
		if (!jsonObject.isNull("PackageName")) {
			mPackageName = jsonObject.getString("PackageName");
		}
		
		// 缩略图
		if (!jsonObject.isNull("Thumbnail")) {
			setThumbnail(jsonObject.getString("Thumbnail"));
		}

		// 英文版软件标题
		if (!jsonObject.isNull("Title_E")) {
			mTitleE = jsonObject.getString("Title_E");
		}
		
		// 类型名称
		if (!jsonObject.isNull("TypeName")) {
			mTypeName = jsonObject.getString("TypeName");
		}

		// 游戏/软件作者
		if (!jsonObject.isNull("Author")) {
			mAunthor = jsonObject.getString("Author");
		}

		// 版本名称
		if (!jsonObject.isNull("Version")) {
			mVersion = jsonObject.getString("Version");
		}

		// 软件/游戏截图
		if (!jsonObject.isNull("Screenshot")) {
			mScreenshot = jsonObject.getString("Screenshot");
		}

		// 点赞数量
		if (!jsonObject.isNull("Love")) {
			mLove = jsonObject.getInt("Love");
		}

		// 开服表
		if (!jsonObject.isNull("OpenServer")) {
			mOpenServerInfo = jsonObject.getString("OpenServer");
		}

		// 数据包说明
		if (!jsonObject.isNull("DataPackageInfo")) {
			mDataPackageInfo = jsonObject.getString("DataPackageInfo");
		}
		
		// 特色说明
		if (!jsonObject.isNull("Explain")) {
			mExplain = jsonObject.getString("Explain");
		}

		// 软件/游戏文件信息
		if (!jsonObject.isNull("FileInfo")) {
			mFileInfo = jsonObject.getString("FileInfo");
		}
		
		// 软件/游戏更新信息
		if (!jsonObject.isNull("UpateInfo")) {
			mUpdateInfo = jsonObject.getString("UpateInfo");
		}
		
		// 评论数量
		if (!jsonObject.isNull("CommentSum")) {
			mCommentSum = jsonObject.getInt("CommentSum");
		}

		// 其他版本数量
		if (!jsonObject.isNull("OtherVersionSum")) {
			mOtherVersionSum = jsonObject.getInt("OtherVersionSum");
		}
		
		// 软件/游戏介绍
		if (!jsonObject.isNull("Content")) {
			mContent = jsonObject.getString("Content");
		}
		
		// 下载数量
		if (!jsonObject.isNull("DownSum")) {
			mDownSum = jsonObject.getInt("DownSum");
		}
		
		// 版权提供商
		if (!jsonObject.isNull("CP")) {
			mCP = jsonObject.getString("CP");
		}
		
		// 版权提供商ID
		if (!jsonObject.isNull("CPId")) {
			mCPId = jsonObject.getLong("CPId");
		}
		
		// 版本号
		if (!jsonObject.isNull("VersionCode")) {
			mVersionCode = jsonObject.getInt("VersionCode");
		}

		// 二级类型ID
		if (!jsonObject.isNull("ViewId")) {
			mViewId = jsonObject.getLong("ViewId");
		}
		
		// 类型ID
		if (!jsonObject.isNull("TypeId")) {
			mTypeId = jsonObject.getLong("TypeId");
		}
		
		// 大类ID
		if (!jsonObject.isNull("ClassId")) {
			mClassId = jsonObject.getLong("ClassId");
		}
		
		// 类型
		if (!jsonObject.isNull("Type")) {
			mType = jsonObject.getInt("Type");
		}
		
		if (!jsonObject.isNull("CN")) {
			mCN = jsonObject.getInt("CN");
		}
		
		// 发布日期 
		if (!jsonObject.isNull("PostDate")) {
			mDate = jsonObject.getString("PostDate");
		}

		// 文件名称
		if (!jsonObject.isNull("FileName")) {
			mFileName = jsonObject.getString("FileName");
		}

		// 网盘地址
		if (!jsonObject.isNull("NetDisk")) {
			mNetDisk = jsonObject.getString("NetDisk");
		}

		// 网盘大小
		if (!jsonObject.isNull("NetSize")) {
			mNetSize = jsonObject.getLong("NetSize");
		}
		
		// 礼包数量
		if (!jsonObject.isNull("GiftSum")) {
			mGiftSum = jsonObject.getInt("GiftSum");
		}
		
		if (!jsonObject.isNull("Tip")) {
			mTip = jsonObject.getString("Tip");
		}
		
		if (!jsonObject.isNull("VipPrice")) {
			mVipPrice = jsonObject.getString("VipPrice");
		}
		
		// 开服游戏编号
		if (!jsonObject.isNull("ServerNo")) {
			mServerNo = jsonObject.getString("ServerNo");
		}
		
		// 返利信息
		if (!jsonObject.isNull("FanLiInfo")) {
			FanLiInfo = jsonObject.getString("FanLiInfo");
		}
		
		// 是否显示服务
		if (!jsonObject.isNull("displayService")) {
			displayService = jsonObject.getBoolean("displayService");
		}
		
		// 版本名称
		if (!jsonObject.isNull("VersionName")) {
			mVersionName = jsonObject.getString("VersionName");
			// When VersionName is present it also overwrites mVersion, so getVersion returns it
			// over the Version key.
			mVersion = mVersionName;
		}
		
		// 开服时间
		if (!jsonObject.isNull("ServerDate")) {
			
			// Parsed with the default locale and time zone; text that fails to parse stays as the
			// raw string in mServerDate.
			DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			mServerDate = jsonObject.getString("ServerDate");
			try {
				Date dt = f.parse(mServerDate);
				Date todayDate = new Date(System.currentTimeMillis());
				Calendar cNew = Calendar.getInstance();
				Calendar cNow = Calendar.getInstance();
				cNew.setTime(dt);
				cNow.setTime(todayDate);

				int newYear = cNew.get(Calendar.YEAR);
				int newMonth = cNew.get(Calendar.MONTH);
				int newDay = cNew.get(Calendar.DAY_OF_MONTH);
				int nowYear = cNow.get(Calendar.YEAR);
				int nowMonth = cNow.get(Calendar.MONTH);
				int nowDay = cNow.get(Calendar.DAY_OF_MONTH);
				
				// Both hour and minute come from cNew, the server date.
				int nowHour = cNew.get(Calendar.HOUR_OF_DAY);
				int nowMin = cNew.get(Calendar.MINUTE);
				
				String hour = "";
				// Pads to two digits, e.g. 9 becomes "09"; min below does the same.
				if (nowHour < 10) {
					hour = "0" + nowHour;
				} else {
					hour += nowHour;
				}
				
				String min = "";
				if (nowMin < 10) {
					min = "0" + nowMin;
				} else {
					min += nowMin;
				}
				
				// Only dates in the current year and month are relabelled, so a date in next month
				// stays raw even when it is tomorrow. A day difference of 0, 1 or 2 gives the
				// today, tomorrow or day-after label; any other day, past days included, gives
				// month and day, e.g. the 20th at 8:05 in March seen on the 10th gives "3月20日
				// 08:05".
				if (newYear == nowYear && newMonth == nowMonth) {
					if (newDay == nowDay) {
						mServerDate = "今天 " + hour + ":" + min;
					} else if (newDay - nowDay == 1) {
						mServerDate = "明天 " + hour + ":" + min;
					} else if (newDay - nowDay == 2) {
						mServerDate = "后天 " + hour + ":" + min;
					} else {
						// Calendar months count from 0, hence the plus one.
						mServerDate = (newMonth + 1) + "月" + newDay + "日 " + hour + ":" + min;
					}
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// 开服游戏名称
		if (!jsonObject.isNull("ServerName")) {
			mServerName = jsonObject.getString("ServerName");
		}
		
		// 旧版列表，不包含本应用自身
		if (!jsonObject.isNull("OldVersion")) {
			// OldVersion holds a JSON array as a string, so it is parsed a second time here.
			JSONArray myJsonArray = new JSONArray(jsonObject.getString("OldVersion"));
			for (int i = 0; i < myJsonArray.length(); i++) {
				
				AppEntity app = new AppEntity();
				// Id, icon and title are copied before parseEntity so that each element inherits
				// them unless it carries its own values.
				app.setAppId(mAppId);
				app.setIcon(mIcon);
				app.setTitle(mTitle);
				app.parseEntity(myJsonArray.getString(i));
				// Entries whose package name equals this app's own package literal are left out;
				// mPackageName starts as an empty string, so equals is always called on a non-null
				// value.
				if (!app.getPackageName().equals("com.drasaza.market")) {
					otherAppList.add(app);
				}
			}
		}
	}

	public String getmServerNo() {
		return mServerNo;
	}

	public void setmServerNo(String mServerNo) {
		this.mServerNo = mServerNo;
	}

	/**
	 * After parseEntity this may be the relative label rather than the raw ServerDate text.
	 */
	public String getmServerDate() {
		return mServerDate;
	}

	public void setmServerDate(String mServerDate) {
		this.mServerDate = mServerDate;
	}

	public String getmServerName() {
		return mServerName;
	}

	public void setmServerName(String mServerName) {
		this.mServerName = mServerName;
	}

	public String getmTip() {
		return mTip;
	}

	public void setmTip(String mTip) {
		this.mTip = mTip;
	}

	public String getmVipPrice() {
		return mVipPrice;
	}

	public void setmVipPrice(String mVipPrice) {
		this.mVipPrice = mVipPrice;
	}

	public boolean isDisplayService() {
		return displayService;
	}

	public void setDisplayService(boolean displayService) {
		this.displayService = displayService;
	}

	public String getFanLiInfo() {
		return FanLiInfo;
	}

	public void setFanLiInfo(String fanLiInfo) {
		FanLiInfo = fanLiInfo;
	}

	/**
	 * Returns the held list itself, so changes made by a caller are seen by this object.
	 */
	public List<AppEntity> getOtherApps() {
		return otherAppList;
	}

	public String getmVersionName() {
		return mVersionName;
	}

	public void setmVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}
	
	
}
