/*
 * Shows ranked users with an avatar, nickname, gender icon, a rank number and either experience or
 * gold, depending on the display mode. setData replaces the list and the mode together and then
 * refreshes, so the mode applies to every row on the next bind. Rank numbers come from the row
 * position plus a fixed offset, not from the entity.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.UserRankEntity;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter extends BaseAdapter {
    private BaseActivity activity;

    private LayoutInflater inflater;

    private List<UserRankEntity> entities = new ArrayList<>();

    /**
     * Added to the row position to make the displayed rank; position 0 shows 4 and position 3
     * shows 7.
     */
    private int rankOffset = 4;

    /**
     * Mode 0 shows gold and mode 1 shows experience; it starts as 0 until setData changes it.
     */
    private int displayMode = 0;

    public UserRankAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The list and the mode are set together before the refresh, so no row is drawn with one
     * updated and not the other.
     */
    public void setData(List<UserRankEntity> entities, int displayMode) {
        this.entities = entities;
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            UserRankViewHolder holder = new UserRankViewHolder();
            view = inflater.inflate(R.layout.item_userlist, null);
            holder.avatar = (DynamicImageView) view.findViewById(R.id.div);
            holder.rankIndex = (TextView) view.findViewById(R.id.tv_index);
            holder.levelText = (TextView) view.findViewById(R.id.tv_userlevel);
            holder.nickName = (TextView) view.findViewById(R.id.tv_username);
            holder.genderIcon = (ImageView) view.findViewById(R.id.im_usersex);
            view.setTag(holder);
        }

        UserRankViewHolder holder = (UserRankViewHolder) view.getTag();
        final UserRankEntity entity = entities.get(i);
        // The circle flag and image registration are applied on every bind, before loadImage
        // starts.
        holder.avatar.setNeedCircle(true);
        activity.registerImageView(holder.avatar);
        holder.avatar.loadImage(entity.getAvatar());
        holder.nickName.setText(entity.getNickName());
        // Any mode other than 0 or 1 writes nothing, so the row keeps the text it had from the
        // layout or its previous bind.
        if (displayMode == 1) {
            holder.levelText.setText("经验 " + entity.getExp());
        }
        if (displayMode == 0) {
            holder.levelText.setText("金币 " + entity.getGold());
        }
        // isGender true picks the user_man drawable and false picks user_woman.
        if (entity.isGender()) {
            holder.genderIcon.setImageResource(R.drawable.user_man);
        } else {
            holder.genderIcon.setImageResource(R.drawable.user_woman);
        }
        // The integer addition runs before the string concatenation, so 4 + 2 + "" gives "6", not
        // "42".
        holder.rankIndex.setText(rankOffset + i + "");
        return view;
    }

    public static class UserRankViewHolder {
        public DynamicImageView avatar;

        public TextView rankIndex;

        public TextView levelText;

        public TextView nickName;

        public ImageView genderIcon;
    }
}
