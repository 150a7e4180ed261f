/*
 * Binds DemandGameReplyEntity records into reply rows showing avatar, nickname, user group, level,
 * post time and content. setReplies replaces the list and redraws. getView reuses rows through
 * ViewHolder and rebinds every field on each call.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.DemandGameReplyEntity;
import com.drasaza.market.ui.widget.CustomView.FoldTextView;
import com.drasaza.market.ui.widget.CustomView.RoundRelativeLayout;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class DemandGameReplyAdapter extends BaseAdapter {

    /**
     * getCount reads size directly, so this list must be non-null. setReplies stores the caller's
     * list as is, and getReplies returns that same object.
     */
    private List<DemandGameReplyEntity> replies = new ArrayList<>();
    private LayoutInflater inflater;
    private BaseActivity activity;

    public DemandGameReplyAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setReplies(List<DemandGameReplyEntity> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }

    public List<DemandGameReplyEntity> getReplies() {
        return replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Callers needing an entry should read it from
        // getReplies.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled row is supplied; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_reply_comment, null);
            holder.avatar = (DynamicImageView) convertView.findViewById(R.id.div);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
            holder.levelArea = (RoundRelativeLayout) convertView.findViewById(R.id.rl_level);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentText = (FoldTextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DemandGameReplyEntity entity = replies
                .get(position);
        activity.registerImageView(holder.avatar);
        // An empty avatar url resets the image view, so a recycled row does not keep the previous
        // reply's picture.
        if(StringUtils.isEmpty(entity.getmAvatar()))
            holder.avatar.reset();
        else
            holder.avatar.loadImage(entity.getmAvatar());
        holder.nameText.setText(entity.getmNickname());
        holder.timeText.setText(entity.getmPostDate());
        holder.rankText.setText(entity.getmUserGroup());
        holder.levelText.setText("LV." + entity.getmLevel());
        // The level text and its area are made visible on every bind, so rows never inherit a
        // hidden state.
        holder.levelText.setVisibility(View.VISIBLE);
        holder.levelArea.setVisibility(View.VISIBLE);
        holder.contentText.setText(entity.getmContent());
        return convertView;
    }
    public static class ViewHolder {
        public DynamicImageView avatar;
        public TextView nameText;
        public FoldTextView contentText;
        public TextView rankText;
        public TextView timeText;
        public TextView levelText;
        public RoundRelativeLayout levelArea;
    }
}
