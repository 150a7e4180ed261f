/*
 * Holds the fields of a server JSON reply and fills them in one pass of parseResult. parseResult
 * copies each known top-level key into a field and hands nested sections to the two parseEntity
 * hooks. Both hooks are empty here, so a subclass does the section parsing by overriding them;
 * HttpResponse.parse creates that subclass reflectively before calling parseResult. Keys that are
 * absent or JSON null leave their field at its initial value. The getters and setters then expose
 * the result, and because the class is Serializable its fields take part in Java serialization.
 */
package com.drasaza.market.util.network.http;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable as long as the field layout does not
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the "PageIndex" key; stays 0 when the reply lacks it.
	 */
	private int mPageIndex;

	/**
	 * Filled from the reply's "RowCount" key, which parseResult also copies into RowCount, so both
	 * hold the same number after parsing.
	 */
	private int mTotalSize;

	private int mCode;

	private long mAppId;

	/**
	 * Filled from the "ClassId" key.
	 */
	private long mClassesId;

	private String mTitles;

	private String mSubjectTitle;

	/**
	 * Starts as "" rather than null, so a reply without "Author" still leaves getSubjectAuthor
	 * returning a non-null string.
	 */
	private String mSubjectAuthor = "";

	private String mSubjectCover;

	private String mSubjectContent;

	private String mSubjectPostdate;

	/**
	 * Filled from "Status"; starts as "" so the getter returns a non-null string when the key is
	 * missing.
	 */
	private String mSubjectStatus = "";

	/**
	 * Filled from "Explain", with the same empty-string default.
	 */
	private String mSubjectExplain = "";

	/**
	 * Filled from "ReplySum"; 0 when absent.
	 */
	private int mSubjectReplySum = 0;

	private int mSubjectLove;

	private int mSubjectHits;

	private int mMessageTotal;

	/**
	 * Filled from "Mode"; -1 remains when the key is absent or null.
	 */
	private int mMode = -1;

	private String mMessage;

	private String mNickName;

	private String mUserName;

	private String mAvatar;

	private long mGold;

	private String mUserGroup;

	private int mLevel;

	private String mUserCity;

	private String mUserBirthday;

	private String mGender;

	/**
	 * Filled from the reply's "UserId" key.
	 */
	private String mOUserId;

	/**
	 * Filled from "Surplus"; the capitalised name is kept by its getter and setter.
	 */
	private int Surplus;

	private String mRewardGold;

	private String mRewardExp;

	/**
	 * Filled from the "maxSum" key, not a key named after the field.
	 */
	private int mMaxNum;

	private int mNeedGold;

	private String CommentStar;

	private int RowCount;

	private int GoodCount;

	private int BadCount;

	/**
	 * Filled from "displayService"; false when the key is absent.
	 */
	private boolean showCustomerService = false;

	/**
	 * Filled from "HotSearch"; starts as "" so it is non-null without that key.
	 */
	private String HotSearch = "";

	private String mTag;
	/**
	 * Tag and NeedId are read from the reply's "Tag" and "NeedId" keys; NeedId must be a JSON
	 * boolean or parsing fails.
	 */
	private boolean mNeedId;

	private boolean isBindQQ;

	private boolean isBindWX;

	private String PhoneNumber;

	/**
	 * Filled from "needExp"; stays 0 when absent.
	 */
	private int needExp = 0;

	public int getNeedExp() {
		return needExp;
	}

	public void setNeedExp(int needExp) {
		this.needExp = needExp;
	}

	public String getSubjectTitle() {
		return mSubjectTitle;
	}

	public String getSubjectCover() {
		return mSubjectCover;
	}

	public int getSubjectLove() {
		return mSubjectLove;
	}

	public void setSubjectLove(int love) {
		mSubjectLove = love;
	}

	public int getSubjectHits() {
		return mSubjectHits;
	}

	public String getSubjectContent() {
		return mSubjectContent;
	}

	public String getSubjectPostdate() {
		return mSubjectPostdate;
	}

	public long getAppId() {
		return mAppId;
	}

	public void setAppId(long appId) {
		mAppId = appId;
	}

	public int getCode() {
		return mCode;
	}

	public void setCode(int code) {
		mCode = code;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}

	public long getClassesId() {
		return mClassesId;
	}

	public void setClassesId(long classesId) {
		mClassesId = classesId;
	}

	public String getTitles() {
		return mTitles;
	}

	public void setTitles(String titles) {
		mTitles = titles;
	}

	public String getSubjectAuthor() {
		return mSubjectAuthor;
	}

	public void setSubjectAuthor(String author) {
		mSubjectAuthor = author;
	}

	public int getMessageTotal() {
		return mMessageTotal;
	}

	public void setMessageTotal(int total) {
		mMessageTotal = total;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public long getGold() {
		return mGold;
	}

	public void setGold(long gold) {
		mGold = gold;
	}

	public String getUserGroup() {
		return mUserGroup;
	}

	public void setUserGroup(String userGroup) {
		mUserGroup = userGroup;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public String getUserCity() {
		return mUserCity;
	}

	public void setUserCity(String userCity) {
		mUserCity = userCity;
	}

	public String getUserBirthday() {
		return mUserBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		mUserBirthday = userBirthday;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	/**
	 * Section hook that does nothing in this class, so unless a subclass overrides it the "Data"
	 * and "DianBoData" payloads passed in by parseResult are dropped. Both keys arrive through
	 * this one signature, so an override cannot tell which one it received; when both are present
	 * it is called twice, "Data" first.
	 */
	public void parseEntity(String result) throws JSONException {

	}

	/**
	 * Keyed section hook, empty here. parseResult passes each named section's text with a fixed
	 * key, for example "AdData" as 0, "speedGame" as 5 and "Notice" as 10. It then passes the
	 * whole raw reply as -10 as its very last step, so an override should switch on key.
	 */
	public void parseEntity(String result, int key) throws JSONException {

	}

	/**
	 * Reads result as one JSON object and assigns fields in a fixed order: header fields, then the
	 * section hooks, then the profile and reward fields, and finally parseEntity(result, -10). A
	 * JSONException from bad input or a wrongly typed value stops the pass midway. Fields assigned
	 * before the failure keep their new values.
	 */
	public void parseResult(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the assignment and keeps the field's previous value.
		if (!jsonObject.isNull("Code")) {
			mCode = jsonObject.getInt("Code");
		}
		if (!jsonObject.isNull("Tag")) {
			mTag = jsonObject.getString("Tag");
		}
		if (!jsonObject.isNull("NeedId")) {
			mNeedId = jsonObject.getBoolean("NeedId");
		}
		if (!jsonObject.isNull("Message")) {
			mMessage = jsonObject.getString("Message");
		}
		if (!jsonObject.isNull("PageIndex")) {
			mPageIndex = jsonObject.getInt("PageIndex");
		}
		if (!jsonObject.isNull("RowCount")) {
			mTotalSize = jsonObject.getInt("RowCount");
		}
		if (!jsonObject.isNull("ClassId")) {
			mClassesId = jsonObject.getLong("ClassId");
		}
		if (!jsonObject.isNull("Titles")) {
			mTitles = jsonObject.getString("Titles");
		}
		if (!jsonObject.isNull("AppId")) {
			mAppId = jsonObject.getLong("AppId");
		}
		if (!jsonObject.isNull("Title")) {
			mSubjectTitle = jsonObject.getString("Title");
		}
		if (!jsonObject.isNull("Cover")) {
			mSubjectCover = jsonObject.getString("Cover");
		}
		if (!jsonObject.isNull("Content")) {
			mSubjectContent = jsonObject.getString("Content");
		}
		if (!jsonObject.isNull("PostDate")) {
			mSubjectPostdate = jsonObject.getString("PostDate");
		}
		if (!jsonObject.isNull("Love")) {
			mSubjectLove = jsonObject.getInt("Love");
		}
		if (!jsonObject.isNull("Hits")) {
			mSubjectHits = jsonObject.getInt("Hits");
		}
		if (!jsonObject.isNull("Author")) {
			mSubjectAuthor = jsonObject.getString("Author");
		}
		if (!jsonObject.isNull("MessageTotal")) {
			mMessageTotal = jsonObject.getInt("MessageTotal");
		}
		if (!jsonObject.isNull("UserId")) {
			mOUserId = jsonObject.getString("UserId");
		}
		// The section hooks run here, after the header fields above but before NickName, Gold and
		// the later keys are read, so an override reading those getters still sees their earlier
		// values.
		if (!jsonObject.isNull("Data")) {
			parseEntity(jsonObject.getString("Data"));
		}
		if (!jsonObject.isNull("DianBoData")) {
			parseEntity(jsonObject.getString("DianBoData"));
		}
		if (!jsonObject.isNull("AdData")) {
			// Each named section gets its own key from 0 to 10; an override that handles one
			// section must keep this mapping in step with the keys used here.
			parseEntity(jsonObject.getString("AdData"), 0);
		}
		if (!jsonObject.isNull("recommendGame")) {
			parseEntity(jsonObject.getString("recommendGame"), 1);
		}
		if (!jsonObject.isNull("newGame")) {
			parseEntity(jsonObject.getString("newGame"), 2);
		}
		if (!jsonObject.isNull("goldOlGame")) {
			parseEntity(jsonObject.getString("goldOlGame"), 3);
		}
		if (!jsonObject.isNull("bigGame")) {
			parseEntity(jsonObject.getString("bigGame"), 4);
		}
		if (!jsonObject.isNull("speedGame")) {
			parseEntity(jsonObject.getString("speedGame"), 5);
		}
		if (!jsonObject.isNull("UserInfo")) {
			parseEntity(jsonObject.getString("UserInfo"), 6);
		}
		if (!jsonObject.isNull("Comment")) {
			parseEntity(jsonObject.getString("Comment"), 7);
		}
		if (!jsonObject.isNull("appInfo")) {
			parseEntity(jsonObject.getString("appInfo"), 8);
		}
		if (!jsonObject.isNull("ReplayData")) {
			parseEntity(jsonObject.getString("ReplayData"), 9);
		}
		if (!jsonObject.isNull("Notice")) {
			parseEntity(jsonObject.getString("Notice"), 10);
		}
		// The profile fields below are read after all section hooks have run, so a reply carrying
		// both "UserInfo" and a top-level "NickName" ends with the top-level value in mNickName
		// unless an override stores it elsewhere.
		if (!jsonObject.isNull("NickName")) {
			mNickName = jsonObject.getString("NickName");
		}
		if (!jsonObject.isNull("UserName")) {
			mUserName = jsonObject.getString("UserName");
		}
		if (!jsonObject.isNull("Avatar")) {
			mAvatar = jsonObject.getString("Avatar");
		}
		if (!jsonObject.isNull("Gold")) {
			mGold = jsonObject.getLong("Gold");
		}
		if (!jsonObject.isNull("UserGroup")) {
			mUserGroup = jsonObject.getString("UserGroup");
		}
		if (!jsonObject.isNull("Level")) {
			mLevel = jsonObject.getInt("Level");
		}
		if (!jsonObject.isNull("City")) {
			mUserCity = jsonObject.getString("City");
		}
		if (!jsonObject.isNull("Birthday")) {
			mUserBirthday = jsonObject.getString("Birthday");
		}
		if (!jsonObject.isNull("Gender")) {
			mGender = jsonObject.getString("Gender");
		}
		if (!jsonObject.isNull("Surplus")) {
			Surplus = jsonObject.getInt("Surplus");
		}
		if (!jsonObject.isNull("RewardGold")) {
			// The reward values are stored as the strings sent, with no numeric conversion.
			mRewardGold = jsonObject.getString("RewardGold");
		}
		if (!jsonObject.isNull("RewardExp")) {
			mRewardExp = jsonObject.getString("RewardExp");
		}
		// 最大限额
		if (!jsonObject.isNull("maxSum")) {
			mMaxNum = jsonObject.getInt("maxSum");
		}
		if (!jsonObject.isNull("needGold")) {
			mNeedGold = jsonObject.getInt("needGold");
		}
		if (!jsonObject.isNull("CommentStar")) {
			CommentStar = jsonObject.getString("CommentStar");
		}
		// Same "RowCount" value already stored in mTotalSize, kept again in RowCount for
		// getRowCount.
		if (!jsonObject.isNull("RowCount")) {
			RowCount = jsonObject.getInt("RowCount");
		}
		if (!jsonObject.isNull("GoodCount")) {
			GoodCount = jsonObject.getInt("GoodCount");
		}
		if (!jsonObject.isNull("BadCount")) {
			BadCount = jsonObject.getInt("BadCount");
		}
		if (!jsonObject.isNull("Status")) {
			mSubjectStatus = jsonObject.getString("Status");
		}
		if (!jsonObject.isNull("Explain")) {
			mSubjectExplain = jsonObject.getString("Explain");
		}
		if (!jsonObject.isNull("Mode")) {
			mMode = jsonObject.getInt("Mode");
		}
		if (!jsonObject.isNull("ReplySum")) {
			mSubjectReplySum = jsonObject.getInt("ReplySum");
		}
		if (!jsonObject.isNull("displayService")) {
			// getBoolean throws JSONException if "displayService" holds something that is not
			// boolean-like, which aborts the rest of parseResult.
			showCustomerService = jsonObject.getBoolean("displayService");
		}
		if (!jsonObject.isNull("HotSearch")) {
			HotSearch = jsonObject.getString("HotSearch");
		}
		if (!jsonObject.isNull("needExp")) {
			needExp = jsonObject.getInt("needExp");
		}
		if (!jsonObject.isNull("isBindQQ")) {
			isBindQQ = jsonObject.getBoolean("isBindQQ");
		}
		if (!jsonObject.isNull("isBindWX")) {
			isBindWX = jsonObject.getBoolean("isBindWX");
		}
		if (!jsonObject.isNull("PhoneNumber")) {
			// This is the last top-level key read; the final -10 hook runs after it, so an
			// override at that point sees every field this method sets.
			PhoneNumber = jsonObject.getString("PhoneNumber");
		}


		//最后处理
		this.parseEntity(result, -10);
	}

	/**
	 * Value read from "Surplus", or 0 if it was absent.
	 */
	public int getSurplus() {
		return Surplus;
	}

	public void setSurplus(int surplus) {
		Surplus = surplus;
	}

	public String getmRewardGold() {
		return mRewardGold;
	}

	public void setmRewardGold(String mRewardGold) {
		this.mRewardGold = mRewardGold;
	}

	public String getmRewardExp() {
		return mRewardExp;
	}

	public void setmRewardExp(String mRewardExp) {
		this.mRewardExp = mRewardExp;
	}

	/**
	 * Returns the number parsed from the reply's "maxSum" key.
	 */
	public int getmMaxNum() {
		return mMaxNum;
	}

	public void setmMaxNum(int mMaxNum) {
		this.mMaxNum = mMaxNum;
	}

	public int getmNeedGold() {
		return mNeedGold;
	}

	public void setmNeedGold(int mNeedGold) {
		this.mNeedGold = mNeedGold;
	}

	public String getCommentStar() {
		return CommentStar;
	}

	public void setCommentStar(String commentStar) {
		CommentStar = commentStar;
	}

	public String getmSubjectStatus() {
		return mSubjectStatus;
	}

	public void setmSubjectStatus(String mSubjectStatus) {
		this.mSubjectStatus = mSubjectStatus;
	}

	public String getmSubjectExplain() {
		return mSubjectExplain;
	}

	public void setmSubjectExplain(String mSubjectExplain) {
		this.mSubjectExplain = mSubjectExplain;
	}

	public int getmMode() {
		return mMode;
	}

	public void setmMode(int mMode) {
		this.mMode = mMode;
	}

	public int getmSubjectReplySum() {
		return mSubjectReplySum;
	}

	public void setmSubjectReplySum(int mSubjectReplySum) {
		this.mSubjectReplySum = mSubjectReplySum;
	}

	public boolean isShowCustomerService() {
		return showCustomerService;
	}

	public void setShowCustomerService(boolean showCustomerService) {
		this.showCustomerService = showCustomerService;
	}

	public String getmOUserId() {
		return mOUserId;
	}

	public void setmOUserId(String mOUserId) {
		this.mOUserId = mOUserId;
	}

	/**
	 * After parseResult this equals getTotalSize, unless one of them was changed through a setter.
	 */
	public int getRowCount() {
		return RowCount;
	}

	public void setRowCount(int rowCount) {
		RowCount = rowCount;
	}

	public int getGoodCount() {
		return GoodCount;
	}

	public void setGoodCount(int goodCount) {
		GoodCount = goodCount;
	}

	public int getBadCount() {
		return BadCount;
	}

	public void setBadCount(int badCount) {
		BadCount = badCount;
	}

	public String getHotSearch() {
		return HotSearch;
	}

	public void setHotSearch(String hotSearch) {
		HotSearch = hotSearch;
	}

	public boolean isBindQQ() {
		return isBindQQ;
	}

	public void setBindQQ(boolean bindQQ) {
		isBindQQ = bindQQ;
	}

	public boolean isBindWX() {
		return isBindWX;
	}

	public void setBindWX(boolean bindWX) {
		isBindWX = bindWX;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getmTag() {
		return mTag;
	}

	public void setmTag(String mTag) {
		this.mTag = mTag;
	}

	/**
	 * True only if the reply sent "NeedId" as true; false when the key is absent.
	 */
	public boolean ismNeedId() {
		return mNeedId;
	}

	public void setmNeedId(boolean mNeedId) {
		this.mNeedId = mNeedId;
	}
}
