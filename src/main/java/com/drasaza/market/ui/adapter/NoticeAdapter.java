/*
 * Shows a list of notices, each with the sender's nickname and icon, a relative post time, the
 * content and a view-detail link. formatDate turns the server timestamp into labels for today,
 * yesterday and the day before within the current month. A click on a row opens a screen chosen by
 * notice type: app detail for 0, comment detail for 1, demand detail for 2. Other types do nothing
 * on click.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.NoticeEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.CommentDetailActivity;
import com.drasaza.market.ui.activity.DemandGameDetailActivity;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseAdapter{

    private BaseActivity activity;

    private List<NoticeEntity> notices = new ArrayList<NoticeEntity>();

    private LayoutInflater inflater;

    public NoticeAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNotices(List<NoticeEntity> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }
    
    
    
    @Override
    public int getCount() {
        return notices != null ? notices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the notice itself, or null when no list is set.
        return notices != null ? notices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_notice, null);
            holder.icon = (DynamicImageView) convertView.findViewById(R.id.im_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.viewDetail = (TextView) convertView.findViewById(R.id.viewDetail);
            holder.content = (TextView) convertView.findViewById(R.id.tv_noticeContent);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final NoticeEntity notice = notices.get(position);
        
        holder.name.setText(notice.getmNickName());
        activity.registerImageView(holder.icon);
        holder.icon.loadImage(notice.getmIcon());
        
        holder.time.setText(formatDate(notice.getmPostDate()));
        
        holder.content.setText(notice.getmContent());
        
        // The link text follows the skin color from AppSettings.
        holder.viewDetail.setTextColor(AppSettings.getSkinColor(activity));
        
        // 0: app, 1: comment reply, 2: demand reply
        if((notice.getNoticeType() == 0) 
        		|| (notice.getNoticeType() == 1) 
        		|| (notice.getNoticeType() == 2)){
        	
        }else{
        	// Types other than 0, 1 and 2 have no detail screen, so their link is hidden.
        	holder.viewDetail.setVisibility(View.GONE);
        }
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// For type 0, fromId is the app id, and only that field is set on the AppEntity
            	// passed to the detail screen.
            	if(notice.getNoticeType() == 0){
            		AppEntity app = new AppEntity();
            		app.setAppId(notice.getFromId());
            		Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    activity.startActivity(intent);
            	}else if(notice.getNoticeType() == 1){
            		// For type 1, fromId is the comment id; the comment is rebuilt from the
            		// notice's icon, nickname and app id, and the app id is also passed as
            		// extra_from.
            		CommentEntity comment = new CommentEntity();
            		comment.setIcon(notice.getmIcon());
            		comment.setCommentId(notice.getFromId());
            		comment.setNickname(notice.getmNickName());
            		comment.setAppId(notice.getAppId());
            		
            		Intent intent = new Intent(activity, CommentDetailActivity.class);
                    intent.putExtra("extra_comment", comment);
                    intent.putExtra("extra_from", comment.getAppId());
                    activity.startActivity(intent);
            	}else if(notice.getNoticeType() == 2){
            		Intent intent = new Intent(activity, DemandGameDetailActivity.class);
            		// For type 2, fromId is the demand id, narrowed to int for the extra.
            		intent.putExtra("extra_demandid", (int)notice.getFromId());
            		activity.startActivity(intent);            		
            	}
            }
        });
        return convertView;
    }
    
    public static class ViewHolder {

        public DynamicImageView icon;

        public TextView name;

        public TextView time;

        public TextView viewDetail;
        
        public TextView content;
    }
    
    /**
     * Returns null for an empty input or one that does not parse as yyyy-MM-dd HH:mm, and returns
     * the input unchanged when it falls in a different month or year from now.
     */
    private String formatDate(String date) {   
    	  if (StringUtils.isEmpty(date)) {   
    	   date = null;   
    	  }else { 
    		  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
    		  try {
    			  //获取输入日期
    			  Date serverDate = format.parse(date); 
    			  //获取当前日期
    			  Date nowDate = new Date(System.currentTimeMillis()); 
    			   
    			  // Both calendars use the device's default time zone, the same one the parser
    			  // uses.
    			  Calendar targetCalendar = Calendar.getInstance();
    			  Calendar nowCalendar = Calendar.getInstance();
    			  targetCalendar.setTime(serverDate);
    			  nowCalendar.setTime(nowDate);
    			  int targetYear = targetCalendar.get(Calendar.YEAR);
    			  // MONTH is zero-based, hence the +1 when the month is printed below.
    			  int targetMonth = targetCalendar.get(Calendar.MONTH);
    			  int targetDay = targetCalendar.get(Calendar.DAY_OF_MONTH);
    			  int nowYear = nowCalendar.get(Calendar.YEAR);
    			  int nowMonth = nowCalendar.get(Calendar.MONTH);
    			  int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
    			  int targetHour = targetCalendar.get(Calendar.HOUR_OF_DAY);
    			  int targetMinutes = targetCalendar.get(Calendar.MINUTE);
    			   
    			  //压缩信息-时-不满两位补零
    			  String sHour = "";
    			  // Pads to two digits, so 9:05 becomes 09:05.
    			  if (targetHour < 10){
    			   sHour = "0"+targetHour;
    			  }else {
    			   sHour = targetHour+"";
    			  }
    			   
    			  //压缩信息-分-不满两位补零
    			  String sMinutes = "";
    			  if (targetMinutes < 10){
    			   sMinutes = "0"+targetMinutes;
    			  }else {
    			   sMinutes = targetMinutes+"";
    			  }
    			   
    			  //今天
    			  if (targetYear == nowYear &&  targetMonth == nowMonth && targetDay == nowDay){
    			   date = "今天"+" "+sHour+":"+sMinutes;
    			  }
    			   
    			  //昨天
    			  else if (targetYear == nowYear &&  targetMonth == nowMonth && targetDay - nowDay == -1){
    			   // Days are compared only within the same year and month, so on the 1st a notice
    			   // from the previous evening is not labeled 昨天 and keeps its raw text.
    			   date = "昨天"+" "+sHour+":"+sMinutes;
    			  }
    			   
    			  //前天
    			  else if (targetYear == nowYear &&  targetMonth == nowMonth && targetDay - nowDay == -2){
    			   // Example: a notice posted on the 13th at 21:07 and viewed on the 15th of that
    			   // month gives 前天 21:07.
    			   date = "前天"+" "+sHour+":"+sMinutes;
    			  }
    			   
    			  //更多（同年同月），其他月份保留原始日期
    			  else if (targetYear == nowYear &&  targetMonth == nowMonth) {
    			   // Other days of the current month, later days included, show month and day,
    			   // e.g. 3月8日 14:30.
    			   date = targetMonth+1+"月"+targetDay+"日"+" "+sHour+":"+sMinutes;
    			  }
    			   
    			 } catch (ParseException e) {
    			  e.printStackTrace();
    			  date = null;
    			 }
    	  }
    	  return date;
    	 } 
}
