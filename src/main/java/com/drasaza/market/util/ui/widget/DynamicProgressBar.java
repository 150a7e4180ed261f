/*
 * A progress bar that shows itself only while an image task with a matching tag is waiting or
 * downloading, and hides otherwise. It starts hidden and is driven by broadcast messages with what
 * 2 that carry an ImageTask.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.network.downloads.FileTask;
import com.drasaza.market.util.network.downloads.image.ImageTask;

public class DynamicProgressBar extends ProgressBar implements MessageListener {

	/**
	 * The tag must be set through setImageTag before any message can match it.
	 */
	private String imageTag = "";
	
	public void setImageTag(String tag){
		imageTag = tag;
	}
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		
		case 2:
			// 加载进度更新
			if(msg.obj instanceof ImageTask){
				ImageTask task = (ImageTask) msg.obj;
				// Called on imageTag, so a task whose tag is null never matches.
				if (imageTag.equals(task.getTag())) {
					
					// Any other status hides the bar.
					if(task.getFileTaskStatus() == FileTask.FileTaskStatus.WAITING ||
							task.getFileTaskStatus() == FileTask.FileTaskStatus.DOWNLOADING)
						setVisibility(View.VISIBLE);
					else
						setVisibility(View.GONE);
				}
			}
			
			break;
		}
	}
	
	public DynamicProgressBar(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public DynamicProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		
	}

	public DynamicProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}
}
