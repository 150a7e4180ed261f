/*
 * Supplies MySubjectActivity with a swipeable list of subjects, each either a remote album or a
 * locally stored subject. setSubjects keeps the given list as the source and copies it into the
 * displayed list; generateView inflates a row and fillValues rebinds it for a position. Remote
 * rows load a cover and show love, hits and status with swiping turned off, while local rows
 * decode an icon file and can be swiped open to a delete button. The cover's dominant color tints
 * the count label, and a delete removes the matching source entry, saves the source as JSON
 * through AppSettings and refreshes.
 */
package com.drasaza.market.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.ui.activity.MySubjectActivity;
import com.drasaza.market.ui.widget.CustomView.listener.ImageLoadListener;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySubjectAdapter extends BaseSwipeAdapter {
	/**
	 * Display copy that getCount, getItem and fillValues read; rebuilt from sourceSubjects after
	 * each delete.
	 */
	private List<SubjectEntity> subjects = new ArrayList<SubjectEntity>();
	private MySubjectActivity activity;
	/**
	 * The list last passed to setSubjects, held by reference, so deletes also remove entries from
	 * the caller's list.
	 */
	private List<SubjectEntity> sourceSubjects = new ArrayList<SubjectEntity>();

	public MySubjectAdapter(MySubjectActivity activity) {
		this.activity = activity;
	}

	public void setSubjects(List<SubjectEntity> m) {
		sourceSubjects = m;
		subjects.clear();
		if (m == null) {
			subjects = new ArrayList<SubjectEntity>();
		} else {
			subjects.addAll(m);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 这里的 id 一定要指向你 item 布局的根容器的 id.
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// fillValues casts the row view itself to SwipeLayout, so this id must belong to the root
		// of item_mysubject.
		return R.id.swipe;
	}

	// create a new View you want.
	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(activity).inflate(R.layout.item_mysubject,
				null);
		SwipeLayout sl = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		sl.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {

			}

			@Override
			public void onClose(SwipeLayout layout) {

			}
		});
		// 添加双击的监听事件
		sl.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
			@Override
			public void onDoubleClick(SwipeLayout layout, boolean surface) {

			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, final View convertView) {
		final SubjectEntity entity = subjects.get(position);
		final DynamicImageView icon = (DynamicImageView) convertView
				.findViewById(R.id.mysubject_pic);
		final TextView tvhot = (TextView) convertView.findViewById(R.id.tv_hot);
		final TextView tvlike = (TextView) convertView
				.findViewById(R.id.tv_love);
		final TextView tvstatus = (TextView) convertView
				.findViewById(R.id.tv_status);
		final LinearLayout ll = (LinearLayout) convertView
				.findViewById(R.id.ll);
		// The row's tag holds the entity it currently shows.
		convertView.setTag(entity);
		final TextView tv = (TextView) convertView
				.findViewById(R.id.subjectTitle);
		final TextView tvv = (TextView) convertView
				.findViewById(R.id.tv_count11);
		final SwipeLayout sll=(SwipeLayout)convertView;
		LinearLayout mysubject_delete=(LinearLayout)convertView.findViewById(R.id.mysubject_delete);
		// Rows are reused, so a row left open is snapped shut without animation and swiping is
		// re-enabled before the branches below decide.
		if (sll.getOpenStatus() == SwipeLayout.Status.Open) {
			sll.close(false);
		}
		tv.setVisibility(View.VISIBLE);
		sll.setSwipeEnabled(true);
		// Remote album: it has an album id and no local id.
		if (entity.getAlbumId() > 0 && entity.getLocalId() <= 0) {
			tvlike.setText("喜欢 " + entity.getLove());
			tvhot.setText("热度 " + entity.getHits());
			ll.setVisibility(View.VISIBLE);
			tvstatus.setText("【" + entity.getSubjectStatus() + "】");
			activity.registerImageView(icon);
			icon.setReload(true);
			// Cover fills the screen width minus 30dp at 200dp high; on a 1080px screen at density
			// 3 that is 990 by 600 pixels.
			int width = DownloadFormatter.getScreenWidth(activity)-DownloadFormatter.dpToPx(activity, 30.0F);
			int hight=DownloadFormatter.dpToPx(activity, 200.0F);
			icon.setThumbnailWidth(width);
			icon.setThumbnailHeight(hight);
			icon.loadImage(entity.getCover());
			// After the cover loads, the palette is built asynchronously and its callback tints
			// the count label.
			icon.setOnImageRequestComplated(new ImageLoadListener() {
				@Override
				public void onImageLoaded(Bitmap bitmap) {
					if(bitmap!=null){
						Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
					        @Override
					        public void onGenerated(Palette palette) {
					        	if(palette != null && palette.getDominantSwatch()!=null) {
					        		int rgb = palette.getDominantSwatch().getRgb();
					        		int R = (rgb & 0xff0000 )>> 16;
					                int G = (rgb & 0xff00 )>> 8;
					        	    int B = rgb & 0xff;
					        	    int color = Color.argb( 200, R, G, B );
					        	    // Weighted brightness of the dominant color; white gives 255,
					        	    // which is above 200, so light covers get the semi-transparent
					        	    // black label instead of their own color.
					        	    double y = B * 0.114 + (R * 0.299 + G * 0.587);
					        	    if(y>200){
					        	    	tvv.setBackgroundColor(Color.parseColor("#7F000000"));
					        	    	
					        	    }else{
					        	    	tvv.setBackgroundColor(color);
					        	    }
					        	}
				            }
				        });
					}
				}
			});
			
			
			
			// Swiping stays off for remote albums, so their delete button cannot be reached.
			sll.setSwipeEnabled(false);
		} 
		// Local subject: it has a local id and no album id; its icon is a file path.
		if (entity.getLocalId() > 0 && entity.getAlbumId() <= 0){
			tvstatus.setText("【本地】");
			ll.setVisibility(View.GONE);
			// An empty path or a file that fails to decode shows the no-album placeholder; a
			// missing file leaves the image as it was. All three cases use the dark label.
			if(!StringUtils.isEmpty(entity.getIcon())){
				File file = new File(entity.getIcon());
				if(file.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(entity.getIcon());
					icon.setImageBitmap(bitmap);
					if (bitmap != null) {
					Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
				        @Override
				        public void onGenerated(Palette palette) {
				        	if(palette != null && palette.getDominantSwatch()!=null) {
				        		int rgb = palette.getDominantSwatch().getRgb();
				        		int R = (rgb & 0xff0000 )>> 16;
				                int G = (rgb & 0xff00 )>> 8;
				        	    int B = rgb & 0xff;
				        	    int color = Color.argb( 200, R, G, B );
				        	    double y = B * 0.114 + (R * 0.299 + G * 0.587);
				        	    if(y>200){
				        	    	tvv.setBackgroundColor(Color.parseColor("#7F000000"));
				        	    }else{
				        	    	tvv.setBackgroundColor(color);
				        	    }
				        	}
			            }
			        });
					} else {
						icon.setImageResource(R.drawable.bg_noalbum);
						tvv.setBackgroundColor(Color.parseColor("#7F000000"));
					}
				}else{
				tvv.setBackgroundColor(Color.parseColor("#7F000000"));
				}
			}else{
				icon.setImageResource(R.drawable.bg_noalbum);
				tvv.setBackgroundColor(Color.parseColor("#7F000000"));
			}
		}
		tv.setText(entity.getTitle());

		mysubject_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showDialog(activity, "提醒", "您确定要删除该专题吗？",
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ToastUtil.showToast(activity, "删除成功");
								SubjectEntity del = null;
								// Keeps the last entry whose localId equals this row's, so at most
								// one entry is removed.
								for (SubjectEntity subject : sourceSubjects) {
									if (subject.getLocalId() == entity
											.getLocalId()) {
										del = subject;
									}
								}
								if (del != null) {
									sourceSubjects.remove(del);
								}

								// The remaining source list is saved as JSON, then the display
								// copy is rebuilt from it and the list is redrawn.
								String saveJson = JSON
										.toJSONString(sourceSubjects);

								AppSettings.setMySubject(activity, saveJson);
								subjects.clear();
								subjects.addAll(sourceSubjects);
								notifyDataSetChanged();
							}
						}, "取消", null);

			}
		});
	}
}
