package com.drasaza.market.common;

import android.content.Context;

import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.GiftEntity;
import com.drasaza.market.http.request.ReportDownloadStartRequest;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cache of download records and of installed and updatable apps. Download records are
 * keyed by app id as a decimal string, so 42 becomes "42". The static accessors build the
 * singleton on first use.
 */
public class DownloadManager {
	
	private static DownloadManager instance;
	private List<DownloadEntity> downloads;
	private Map<String, DownloadEntity> downloadMap;
	private static int appVersionCode = 0;
			
	/**
	 * The list and the map hold the same entity objects. Persisted rows with status 0 are handed
	 * back to the task queue when the cache is first built.
	 */
	private DownloadManager(Context context) {
		downloads = new ArrayList<DownloadEntity>();
		downloadMap = new HashMap<String, DownloadEntity>();
		List<DownloadEntity> data = DownloadDao.queryAll(context);
		appVersionCode = DownloadFormatter.getVersionCode(context);
		for(DownloadEntity download : data){
			if(downloadMap.containsKey(download.getAppId()+"")){
				break;
			}
			downloads.add(download);
			downloadMap.put(download.getAppId()+"", download);
			
			if(download.getStatus() == 0){
				com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(context, download);
			}
		}
	}
	
	/**
	 * Only the first Context reaches the constructor; later calls reuse the existing instance.
	 */
	public static synchronized DownloadManager getInstance(Context context){
		if(instance == null){
			instance = new DownloadManager(context);
		}
		return instance;
	}
	
	public static synchronized List<DownloadEntity> getDownloads(Context context){
		DownloadManager manager = getInstance(context);
		// Sorts in place by DownloadEntity's natural order and returns the live list, not a copy.
		// Changes made by callers bypass downloadMap.
		sortDownloads(context);
		return manager.downloads;
	}
	
	public static synchronized DownloadEntity getDownloadByAppId(Context context, long appId){
		DownloadManager manager = getInstance(context);
		return manager.downloadMap.get(appId + "");
	}
	
	public static synchronized int getCheckedCount(Context context){
		int count = 0;
		DownloadManager manager = getInstance(context);
		for(DownloadEntity download : manager.downloads){
			if(download.isChecked()){
				count += 1;
			}
		}
		return count;
	}
	
	public static synchronized int getPendingCount(Context context){
		int count = 0;
		DownloadManager manager = getInstance(context);
		for(DownloadEntity download : manager.downloads){
			// Counts entries whose status is 0 or 1.
			if(download.getStatus() == 0 || download.getStatus() == 1){
				count += 1;
			}
		}
		return count;
	}
	
	public static synchronized void setAllChecked(Context context, boolean checked){
		DownloadManager manager = getInstance(context);
		for(DownloadEntity download : manager.downloads){
			download.setChecked(checked);
		}
	}
	
	/**
	 * Also cancels each checked task, deletes its files and deletes its database row.
	 */
	public static synchronized void removeChecked(Context context){
		DownloadManager manager = getInstance(context);
		for(int i=0;i<manager.downloads.size();i++){
			DownloadEntity download = manager.downloads.get(i);
			if(download.isChecked()){
				// The entity is detached from both collections before its task is dispatched and
				// flagged, so lookups by id miss it from here on.
				manager.downloads.remove(download);
				manager.downloadMap.remove(download.getAppId()+"");
				com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(context, download);
				download.setStatus(1);	
				download.setCancelZip(true);
				// The file name is the String hash of the link, or of the data link when the link
				// is empty. Hashes can be negative, giving names like "-1234.apk".
				String apkPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/apps/" + download.getFileLink().hashCode() + ".apk";
				if(StringUtils.isEmpty(download.getFileLink())){
					apkPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/apps/" + download.getFileData().hashCode() + ".apk";
				}
				FileUtils.deleteFile(apkPath);
				
				if(!StringUtils.isEmpty(download.getFileData())){
					// Data files use the same hashing but have no extension.
					String dataPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/datas/" + download.getFileData().hashCode();	
					FileUtils.deleteFile(dataPath);
				}
				DownloadDao.delete(context, download);
				// Step back so the element shifted into index i is still examined.
				i--;
			}
		}
	}
	
	/**
	 * A throwaway entity carrying only the id is enough, because removeDownload matches by app id
	 * alone.
	 */
	public static synchronized void removeDownloadById(Context context, long appId){
		DownloadEntity download = new DownloadEntity();
		download.setAppId(appId);
		removeDownload(context, download);
	}
	
	public static synchronized void removeDownload(Context context, DownloadEntity download){
		if(download != null){
			DownloadManager manager = getInstance(context);
			for(int i=0;i<manager.downloads.size();i++){
				DownloadEntity d = manager.downloads.get(i);
				// Only the first entry with this id is removed.
				if(d.getAppId() == download.getAppId()){
					manager.downloads.remove(d);
					manager.downloadMap.remove(d.getAppId()+"");
					com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(context, d);
					d.setStatus(1);	
					d.setCancelZip(true);
					String apkPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/apps/" + d.getFileLink().hashCode() + ".apk";
					if(StringUtils.isEmpty(d.getFileLink())){
						apkPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/apps/" + d.getFileData().hashCode() + ".apk";
					}
					FileUtils.deleteFile(apkPath);

					if(!StringUtils.isEmpty(d.getFileData())){
						String dataPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/datas/" + d.getFileData().hashCode();	
						FileUtils.deleteFile(dataPath);
					}
					DownloadDao.delete(context, d);
					break;
				}
			}
		}
	}
	
	/**
	 * Same as removeDownload, but the apk and data files stay on disk.
	 */
	public static synchronized void removeDownloadRecord(Context context, DownloadEntity download){
		if(download != null){
			DownloadManager manager = getInstance(context);
			for(int i=0;i<manager.downloads.size();i++){
				DownloadEntity d = manager.downloads.get(i);
				if(d.getAppId() == download.getAppId()){
					manager.downloads.remove(d);
					manager.downloadMap.remove(d.getAppId()+"");
					com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(context, d);
					d.setStatus(1);	
					d.setCancelZip(true);
					DownloadDao.delete(context, d);
					break;
				}
			}
		}
	}
	
	/**
	 * Deletes the same paths as removeDownload without touching the list, the map, the task or the
	 * database.
	 */
	public static synchronized void deleteDownloadFiles(Context context, DownloadEntity download){
		if(download != null){
			String apkPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/apps/" + download.getFileLink().hashCode() + ".apk";
			if(StringUtils.isEmpty(download.getFileLink())){
				apkPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/apps/" + download.getFileData().hashCode() + ".apk";
			}
			FileUtils.deleteFile(apkPath);
			if(!StringUtils.isEmpty(download.getFileData())){
				String dataPath = StorageUtils.getStoragePath(context) + "/Android/data/com.drasaza.market/datas/" + download.getFileData().hashCode();	
				FileUtils.deleteFile(dataPath);
			}
		}
	}
	
	public static synchronized void sortDownloads(Context context){
		DownloadManager manager = getInstance(context);
		Collections.sort(manager.downloads);
	}
	
	public static synchronized void addDownload(Context context, AppEntity app){
		DownloadEntity download = new DownloadEntity();
		download.setAppId(app.getAppId());
		download.setIcon(app.getIcon());
		// Joined with no separator: "Foo" and "1.2" give "Foo1.2".
		download.setTitle(app.getTitle() + app.getVersion());
		download.setSize(app.getSize());
		// Keeps only the text after the first '#': "a#b#c" gives "b". This rewrites the caller's
		// AppEntity too.
		if(app.getFileLink().contains("#")){
			app.setFileLink(app.getFileLink().split("#")[1]);
		}
		if(app.getFileData().contains("#")){
			app.setFileData(app.getFileData().split("#")[1]);
		}
		// Empty links leave the entity's own default in place.
		if(!StringUtils.isEmpty(app.getFileLink())){
			download.setFileLink(app.getFileLink());
		}
		if(!StringUtils.isEmpty(app.getFileData())){
			download.setFileData(app.getFileData());
		}
		download.setDataSize(app.getDataSize());
		download.setCN(app.getCN());
		download.setClassId(app.getClassId());
		download.setVersionCode(app.getVersionCode());
		download.setVersion(app.getVersion());
		download.setClassesId(app.getClassesId());
		download.setPackageName(app.getPackageName());
		download.setTimestamp(System.currentTimeMillis());
		startDownload(context, download);
	}
	
	public static synchronized void startDownload(Context context, DownloadEntity download){
		DownloadManager manager = getInstance(context);
		// An id already in the cache is ignored entirely: no report, no analytics event, no insert
		// and no new task.
		if(!manager.downloadMap.containsKey(download.getAppId()+"")){
			RequestManager.execute(context, new ReportDownloadStartRequest(BaseEntity.class, download.getAppId(), download.getClassId(), AppSettings.getUserId(context), appVersionCode), new HttpResponse());
			HashMap<String, String> downloadMap = new HashMap<String, String>();
			downloadMap.put("AppId", download.getAppId() + "");
			downloadMap.put("Title", download.getTitle());
			MobclickAgent.onEvent(context, "downstart", downloadMap);
			manager.downloads.add(download);
			manager.downloadMap.put(download.getAppId() + "", download);
			DownloadDao.insert(context, download);
			com.drasaza.market.util.network.downloads.DownloadManager.addTask(context, download);
		}
	}
	
	private static synchronized void clearAppLists(Context context) {
		DownloadManager manager = getInstance(context);
		// Clears the old list and map before setAppList swaps in the new list.
		manager.appList.clear();
		manager.appMap.clear();
	}
	
	public static void clearUpdateLists(Context context) {
		DownloadManager manager = getInstance(context);
		manager.updateList.clear();
		manager.pendingList.clear();
	}
	
	private List<AppEntity> appList = new ArrayList<AppEntity>();	// 设备中所有的APP
	private Map<String, AppEntity> appMap = new HashMap<String, AppEntity>();	// 设备中所有的APP
	
	private List<AppEntity> updateList = new ArrayList<AppEntity>();	// 有更新的APP
	private List<AppEntity> pendingList = new ArrayList<AppEntity>();	// 有更新待处理的APP
	private List<GiftEntity> giftList = new ArrayList<GiftEntity>();	// 礼包列表
	
	public static synchronized List<AppEntity> getAppList(Context context){
		return getInstance(context).appList;
	}
	
	public static synchronized void setAppList(Context context,List<AppEntity> appList){
		clearAppLists(context);
		DownloadManager manager = getInstance(context);
		// Stores the caller's list reference, so later changes to it show up here, but appMap does
		// not follow them.
		manager.appList = appList;
		for(AppEntity app : manager.appList){
			// The key is the package name plus "", so a null package becomes the key "null".
			manager.appMap.put(app.getPackageName() + "", app);
		}
	}
	
	public static synchronized void removeApp(Context context, AppEntity app){
		DownloadManager manager = getInstance(context);
		manager.appList.remove(app);
		manager.appMap.remove(app.getPackageName() + "");
	}
	
	/**
	 * Builds "pkg,versionCode" pairs joined by '|', skipping packages in the update filter. For
	 * example "a.b,3|c.d,7". An empty list gives "".
	 */
	public static synchronized String getUninstalledAppsParam(Context context){
		DownloadManager manager = getInstance(context);
		String result = "";
		for(AppEntity app : manager.appList){
			if(!AppSettings.getAppUpdateFilter(context).contains(app.getPackageName())){
				result += app.getPackageName() + "," + app.getVersionCode() + "|";
			}
		}
		if(!StringUtils.isEmpty(result)){
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	/**
	 * Pending app ids joined by '|', for example "12|15". An empty list gives "".
	 */
	public static synchronized String getPendingAppIds(Context context){
		DownloadManager manager = getInstance(context);
		String ids = "";
		for(AppEntity app : manager.pendingList){
			ids += app.getAppId() + "|";
		}
		if(!StringUtils.isEmpty(ids)){
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}
	
	public static synchronized void setUpdateList(Context context, List<AppEntity> updateList){
		DownloadManager manager = getInstance(context);
		// Stores the caller's list reference. Each entry takes oldVersion from the installed app
		// with the same package; entries without a match keep their own value.
		manager.updateList = updateList;
		for(AppEntity app : manager.updateList){
			AppEntity appTmp = manager.appMap.get(app.getPackageName());
			if(appTmp != null){
				app.setOldVersion(appTmp.getOldVersion());
			}
		}
	}
	
	public static synchronized List<AppEntity> getUpdateList(Context context){
		return getInstance(context).updateList;
	}
	
	public static synchronized List<AppEntity> getPendingList(Context context){
		return getInstance(context).pendingList;
	}
	
	public static synchronized void setPendingList(Context context, List<AppEntity> pendingList){
		getInstance(context).pendingList = pendingList;
	}
	
}
