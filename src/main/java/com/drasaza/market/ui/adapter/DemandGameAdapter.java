/*
 * Binds a list of DemandGameEntity records into list rows, each showing the poster, title,
 * content, post time and status, plus either a reply count or a delete button. setData replaces
 * the backing list and redraws. getView reuses row views through ViewHolder and rebinds every
 * field and click listener on each call. A status of 待提交 marks a row as a draft: taps then reopen
 * DemandGameActivity for editing, and the delete button removes the row both from this list and
 * from the JSON draft list kept in preferences under a per-user key. After a deletion,
 * OnEmptyListener is told whether any rows remain.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DemandGameEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.DemandGameActivity;
import com.drasaza.market.ui.activity.DemandGameDetailActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CheckOverSizeTextView;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DemandGameAdapter extends BaseAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;

    /**
     * Backing rows. setData stores the caller's list rather than a copy, and the delete handler
     * removes from it, so the caller's list shrinks too.
     */
    private List<DemandGameEntity> entities = new ArrayList<>();
    private int pageIndex = -99;

    /**
     * Skin color, read once in the constructor. It tints the delete text, the info link and the
     * show-all label.
     */
    private int themeColor;

    private String title = "";
    private OnEmptyListener emptyListener;

    public DemandGameAdapter(BaseActivity activity) {
        this.activity = activity;
        themeColor = AppSettings.getSkinColor(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnEmptyListener(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Takes the list by reference, so later changes the caller makes to it appear on the next
     * redraw.
     */
    public void setData(List<DemandGameEntity> entities, int pageIndex, String title) {
        this.entities = entities;
        this.pageIndex = pageIndex;
        this.title = title;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entities != null ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Children are inflated and looked up only for a new row. A recycled row keeps its
        // ViewHolder in the view tag, so everything below must rebind every field and listener, or
        // the row would show the previous entry's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.item_demand_game, null);
            holder.avatar = (DynamicImageView) convertView
                    .findViewById(R.id.User_Icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.titleArea = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            holder.nickname = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.infoText = (TextView) convertView
                    .findViewById(R.id.tv_info);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
            holder.contentText = (CheckOverSizeTextView) convertView.findViewById(R.id.tv_content);
            holder.replyCountText = (TextView) convertView.findViewById(R.id.tv_reply_count);
            holder.replyArea = (RelativeLayout) convertView.findViewById(R.id.rl_Reply);
            holder.replyIcon = (ImageView) convertView.findViewById(R.id.iv_reply);
            holder.unpassContentText = (TextView) convertView.findViewById(R.id.tv_unPassContent);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.contentArea = (RelativeLayout) convertView.findViewById(R.id.content_area);
            holder.showAllText = (TextView) convertView.findViewById(R.id.tv_showAll);
            holder.deleteArea = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean isDraft = false;
        DemandGameEntity entity = entities.get(position);
        // Only the exact status 待提交 marks a draft. A null status is treated as a posted entry.
        if(entity.getmStatus() != null && entity.getmStatus().equals("待提交"))
        {
            isDraft = true;
        }
        // appId stays 0 unless the explanation is all digits. For example, "12345" gives appId
        // 12345 and hides the result line. "0", or any text containing a non-digit, leaves appId
        // at 0 and shows 处理结果: followed by the explanation. An empty, null or literal "null"
        // explanation hides the line entirely.
        long appId = 0;
        if(StringUtils.isEmpty(entity.getmExplain()) || entity.getmExplain().equals("null")){
            holder.unpassContentText.setVisibility(View.GONE);
        }else{
            // [0-9]* also matches an empty string, but the empty check above keeps that case out,
            // so parseLong never receives an empty string here.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isInt = pattern.matcher(entity.getmExplain());
            if (isInt.matches()) {
                appId = Long.parseLong(entity.getmExplain());
            }
            if(appId <= 0 ){
                holder.unpassContentText.setVisibility(View.VISIBLE);
                holder.unpassContentText.setText("处理结果:" + entity.getmExplain());
            }else{
                holder.unpassContentText.setVisibility(View.GONE);
                // Clears text left over from a recycled row.
                holder.unpassContentText.setText("");
            }
        }
        holder.deleteText.setTextColor(themeColor);
        activity.registerImageView(holder.avatar);
        holder.avatar.loadImage(entity.getmAvatar());
        holder.nickname.setText(entity.getmNickName());
        holder.levelText.setText(" LV." + entity.getmLevel() + " ");
        holder.titleText.setText(entity.getmTitle());
        // Listeners capture the draft flag, the entity and the position as of this bind. A
        // recycled row gets fresh listeners on every bind, so they stay in step with the entry
        // shown.
        final boolean finalIsDraft1 = isDraft;
        // The avatar, content area, title area and status text all route taps the same way. A
        // posted entry opens its detail screen by demand id. A draft reopens the editor prefilled
        // with title, url and content, and passes the row position as the draft id.
        // REORDER_TO_FRONT brings an existing editor instance forward instead of stacking a new
        // one.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finalIsDraft1) {
                    Intent intent = new Intent(activity, DemandGameDetailActivity.class);
                    intent.putExtra("extra_demandid", entity.getmDemandId());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, DemandGameActivity.class);
                    intent.putExtra("extra_demandname", entity.getmTitle());
                    intent.putExtra("extra_demandurl", entity.getmUrl());
                    intent.putExtra("extra_demandother", entity.getmContent());
                    intent.putExtra("extra_draftid", position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        });
        holder.contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!finalIsDraft1) {
                    Intent intent = new Intent(activity, DemandGameDetailActivity.class);
                    intent.putExtra("extra_demandid", entity.getmDemandId());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, DemandGameActivity.class);
                    intent.putExtra("extra_demandname", entity.getmTitle());
                    intent.putExtra("extra_demandurl", entity.getmUrl());
                    intent.putExtra("extra_demandother", entity.getmContent());
                    intent.putExtra("extra_draftid", position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        });
        holder.titleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finalIsDraft1) {
                    Intent intent = new Intent(activity, DemandGameDetailActivity.class);
                    intent.putExtra("extra_demandid", entity.getmDemandId());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, DemandGameActivity.class);
                    intent.putExtra("extra_demandname", entity.getmTitle());
                    intent.putExtra("extra_demandurl", entity.getmUrl());
                    intent.putExtra("extra_demandother", entity.getmContent());
                    intent.putExtra("extra_draftid", position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        });
        holder.timeText.setText(entity.getmPostDate());
        final boolean finalIsDraft = isDraft;
        // Drafts have no replies, so the reply area is hidden but keeps its layout space
        // (INVISIBLE) and the delete button is shown. Posted entries show the reply count instead.
        if (isDraft) {
            holder.replyArea.setVisibility(View.INVISIBLE);
            holder.deleteArea.setVisibility(View.VISIBLE);
            holder.deleteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drafts are stored as a JSON array in preferences under dianbo_ plus the user
                    // id, so each user has a separate list.
                    String jsonKey = "dianbo_" + AppSettings.getUserId(activity);
                    String json = AppSettings.getPreferenceValue(activity, jsonKey);
                    List array = null;
                    if (StringUtils.isEmpty(json))
                        array = new ArrayList<DemandGameEntity>();
                    else
                        array = JSON.parseArray(json, DemandGameEntity.class);

                    // The confirm dialog opens only when the stored list has entries and the
                    // position is between 0 and 4; otherwise the tap does nothing. Both the stored
                    // array and the adapter list are indexed by the same position, so rows must be
                    // in the same order as the stored drafts.
                    if(array!= null && array.size() >0  && position >= 0 && position <= 4)
                    {
                        final List finalArray = array;
                        ToastUtil.showDialog(activity, "删除点播", "确定要删除该点播吗?", "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal from both lists and the redraw happen first. An
                                // exception there is caught and ignored, and the stored array is
                                // still written back below.
                                try {
                                    finalArray.remove(position);
                                    entities.remove(position);
                                    notifyDataSetChanged();
                                    // onListEmpty receives true when no rows remain, so the host
                                    // can show its empty state.
                                    if (emptyListener != null)
                                        emptyListener.onListEmpty(entities == null || entities.size() <= 0);
                                } catch (Exception e) {
                                }

                                // The whole remaining array is rewritten to preferences, so the
                                // removal persists across restarts.
                                String newJson = JSON.toJSONString(finalArray);
                                AppSettings.putPreference(activity, jsonKey, newJson);
                                ToastUtil.showToast(activity, "删除成功");
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                }
            });
        } else {
            holder.replyArea.setVisibility(View.VISIBLE);
            holder.deleteArea.setVisibility(View.GONE);
            holder.replyCountText.setText(entity.getmReplySum() + "");
        }
        // The overflow callback decides whether the show-all label appears. It is set again on
        // every bind along with the text, so the label follows the current content.
        holder.contentText.setText("说明:" + entity.getmContent());
        holder.contentText.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineChangedListener() {

            @Override
            public void onOverLineChanged(boolean overflow) {
                if (overflow) {
                    holder.showAllText.setVisibility(View.VISIBLE);
                    holder.showAllText.setTextColor(themeColor);
                } else
                    holder.showAllText.setVisibility(View.GONE);
            }
        });
        holder.infoText.setTextColor(themeColor);
        // The default info action opens the entry's url in WebActivity. It is set on every bind so
        // a recycled row never keeps the app-detail action that may be set below.
        holder.infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("extra_title", entity.getmTitle());
                intent.putExtra("extra_url", entity.getmUrl());
                activity.startActivity(intent);
            }
        });
        holder.statusText.setText(entity.getmStatus());
        // The status background is chosen by exact match, except success, which matches any status
        // containing 成功. setBackground needs API 16 (JELLY_BEAN), so older devices keep the
        // layout's background.
        if("无效点播".equals(entity.getmStatus())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.bg_gray));
            }
        }
        if("点播失败".equals(entity.getmStatus())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.bg_gray));
            }
        }
        if(entity.getmStatus() != null && entity.getmStatus().contains("成功")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.bg_green));
            }
            // For a successful entry whose explanation is a numeric app id, the info link instead
            // opens that app's detail screen. It passes a new AppEntity holding only the id, along
            // with the entity itself.
            if(appId > 0){
                final long appIdCopy = appId;
                holder.infoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppEntity app = new AppEntity();
                        app.setAppId(appIdCopy);
                        Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app", app);
                        intent.putExtra("extra_demanddetailid", entity);
                        activity.startActivity(intent);
                    }
                });
            }
        }
        if("正在处理".equals(entity.getmStatus())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.btn_download));
            }
        }
        if("等待处理".equals(entity.getmStatus())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.statusText.setBackground(activity.getResources().getDrawable(R.drawable.btn_download));
            }
        }
        holder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finalIsDraft) {
                    Intent intent = new Intent(activity, DemandGameDetailActivity.class);
                    intent.putExtra("extra_demandid", entity.getmDemandId());
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, DemandGameActivity.class);
                    intent.putExtra("extra_demandname", entity.getmTitle());
                    intent.putExtra("extra_demandurl", entity.getmUrl());
                    intent.putExtra("extra_demandother", entity.getmContent());
                    intent.putExtra("extra_draftid", position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Child views found once per inflated row and stored in the row's tag.
     */
    public static class ViewHolder {
        public DynamicImageView avatar;
        public TextView titleText;
        public RelativeLayout titleArea;
        public TextView nickname;
        public CheckOverSizeTextView contentText;
        public TextView infoText;
        public TextView replyCountText;
        public TextView timeText;
        public TextView levelText;
        public RelativeLayout replyArea;
        public ImageView replyIcon;
        public TextView unpassContentText;
        public TextView statusText;
        public RelativeLayout contentArea;
        public TextView showAllText;
        public RelativeLayout deleteArea;
        public TextView deleteText;
    }

    /**
     * Callback from the delete flow. visible is true when the list is empty after a removal.
     */
    public interface OnEmptyListener {
        void onListEmpty(boolean visible);
    }
}
