/*
 * Hosts the home screen: it inflates the layout, builds a HomeView over it and runs three handler
 * loops that each re-post themselves. Message 1 advances the ad page every 5 seconds. Message 2
 * refreshes the pending-download badge and the download states every second. Message 3 starts or
 * stops PlayerMusicService every two minutes, depending on whether any download has status 0.
 * Network responses arrive separately through the ActionReceiver as message type 3 in onMessage,
 * and dispatchResponse forwards them to the HomeView. The loops are cancelled in onDestroyView and
 * onDestroy, and the receiver is unregistered in onDestroy.
 */
package com.drasaza.market.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.http.response.GoldOLGameResponse;
import com.drasaza.market.http.response.HomeResponse;
import com.drasaza.market.http.response.UserInfoResponse;
import com.drasaza.market.service.PlayerMusicService;
import com.drasaza.market.ui.activity.DownloadActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.home.HomeView;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;
import com.drasaza.market.util.network.http.HttpResponse;

import java.util.List;

public class HomeFragment extends Fragment implements MessageCallback,MessageListener {
	private ActionReceiver receiver;
	protected WeakHandler<MessageCallback> handler;
	
	private HomeView homeModule;
	private NewHomeActivity activity;
	private View rootView;
	//下载队列数量提示
	private TextView downloadCountView;
	/**
	 * Static, so every instance shares it. onCreateView sets it to 1250, and onActivityResult
	 * compares incoming request codes against it.
	 */
	public static int homeRequestCode;
	/**
	 * Recomputed from scratch on each message-3 pass, so it only reflects the latest scan.
	 */
	private boolean hasActiveDownload = false;
	public int type = 2;
	public long appId = -1;
	public int index = -1;
	public String sortType = "new";
	public String keyword = "";
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be a NewHomeActivity; any other host throws
		// ClassCastException here.
		activity = (NewHomeActivity) getActivity();
		// Runs before the handler exists; the receiver only needs the activity and this listener.
		initStateObserver();
		homeRequestCode = 1250;
		// Created here, before onViewCreated posts the first loop messages, which need it.
		handler = new WeakHandler<MessageCallback>(this);
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		downloadCountView = (TextView)rootView.findViewById(R.id.tv_download_count);
		view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
          
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(activity,DownloadActivity.class);
    			startActivity(intent);
            }
        });
		// Starts the loops. Message 2 fires at once, message 1 after 5 s, and message 3 after 2
		// minutes (1000*60*2 ms).
		handler.sendEmptyMessageDelayed(1, 5000);
		handler.sendEmptyMessage(2);
		//定时检测下载状态并控制音乐服务
		handler.sendEmptyMessageDelayed(3, 1000*60*2);
		// Forces refreshHomeModule to build a fresh HomeView on the new rootView instead of
		// reloading cached data into a view from a destroyed layout.
		homeModule = null;
		refreshHomeModule();
	}
	private void initStateObserver() {
        if (receiver == null) {
        	// Subscribes only to message type 3, the one case onMessage handles.
        	int[] messageTypes = new int[]{3}; 
            receiver = new ActionReceiver(activity, messageTypes);
            receiver.setListener(this);
        }
    }
	
	@Override
	public void onDestroyView() {
		// Stops all three loops so none of them touches views after the view hierarchy is gone.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		super.onDestroyView();
	}
	
    /**
     * Builds the HomeView on first use. Later calls only reload its cached data.
     */
    public void refreshHomeModule() {
        if (homeModule == null) {
        	homeModule = new HomeView(activity, this, rootView);
        } else {
        	homeModule.loadCachedData();
        }
    }
    
    public void pauseHomeModule() {
    	if(homeModule != null){
    		homeModule.refreshThemeColor();
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    
	@Override
	public void onDestroy() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		if(null != receiver){
			receiver.unregister();
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for homeRequestCode rebuild the channels; other request codes are ignored
		// here.
		if(requestCode == homeRequestCode){
			homeModule.buildChannels();
		}
	}
	
	@Override
	public void onHandlerMessage(Message msg) {
		if (msg.what == 1) {
			// Each branch removes any pending message with the same what before re-posting it, so
			// at most one message per loop stays queued.
			homeModule.nextAdPage();
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 5000);
		}else if(msg.what == 2){
			// A count of 0 or less makes the badge INVISIBLE, which keeps its space in the layout.
			// For example, a count of 3 shows the badge with the text "3".
			int count = DownloadManager.getPendingCount(activity);
			downloadCountView.setVisibility(count <= 0 ? View.INVISIBLE : View.VISIBLE);
			downloadCountView.setText(count + "");
			homeModule.refreshDownloadStates();
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 1000);
		}else{
			//每隔二分钟根据下载状态启动或停止音乐服务
			List<DownloadEntity> downloads = DownloadManager.getDownloads(activity);
			hasActiveDownload = false;
			if(downloads != null && downloads.size() > 0){
				for(DownloadEntity download : downloads){
					// A download whose status is 0 counts as active; the first one found ends the
					// scan.
					if(download.getStatus() == 0){
						hasActiveDownload = true;
						break;
					}
				}
				Intent intent = new Intent(activity,PlayerMusicService.class);
				if(hasActiveDownload){
					// The service is started only when it is not already running, which is checked
					// by its class name.
					if(!StorageUtils.isServiceRunning(activity, "com.drasaza.market.service.PlayerMusicService")){
						activity.startService(intent);
					}
				}else{
					activity.stopService(intent);
				}
			}else{
				Intent intent = new Intent(activity,PlayerMusicService.class);
				activity.stopService(intent);
			}
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 1000*60*2);
		}
	}
	
	/**
     * 分发网络响应到首页模块
     */
    public void dispatchResponse(HttpResponse response) {
    	// HomeResponse, GoldOLGameResponse and UserInfoResponse always go to the HomeView. An
    	// AppListResponse goes only when getType() is 0, and any other type is dropped.
    	if(response instanceof HomeResponse){
    		homeModule.onResponse(response);
		}else if(response instanceof GoldOLGameResponse){
			homeModule.onResponse(response);
		}else if(response instanceof AppListResponse){
			if(((AppListResponse)response).getType() == 0){
				homeModule.onResponse(response);
			}
		}else if(response instanceof UserInfoResponse){
			homeModule.onResponse(response);
		}
    }
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 3://分发网络响应
			dispatchResponse((HttpResponse) msg.obj);
			break;
		default:
			break;
		}
	}
	
}
