package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.UserCenterEntity;
import com.drasaza.market.ui.activity.FavActivity;
import com.drasaza.market.ui.activity.GiftMyActivity;
import com.drasaza.market.ui.activity.HelpActivity;
import com.drasaza.market.ui.activity.MissionActity;
import com.drasaza.market.ui.activity.MySubjectActivity;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.UserRankingListActivity;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the user-center entries. Each entry's id picks the screen its click opens. An id
 * with no case below, such as 6, gets no listener of its own.
 */
public class UserCenterAdapter extends BaseAdapter {
    private BaseActivity activity;

    private LayoutInflater inflater;

    private List<UserCenterEntity> userCenterItems = new ArrayList<>();

    private String userId;

    public UserCenterAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userId = AppSettings.getUserId(activity);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it show after the next notify.
     * Passing null makes getCount throw.
     */
    public void setEntities(List<UserCenterEntity> userCenterEntities) {
        this.userCenterItems = userCenterEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userCenterItems.size();
    }

    @Override
    public Object getItem(int i) {
        return userCenterItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // getCount bounds the positions, so this only fails for an empty list. In that case the
        // incoming view is returned unchanged.
        if (userCenterItems != null && userCenterItems.size() > 0) {
            UserCenterViewHolder holder;
            if (view == null) {
                holder = new UserCenterViewHolder();
                // Inflated with no parent, so the root's XML layout params are dropped. The cell
                // and icon sizes are set in code below instead.
                view = inflater.inflate(R.layout.item_home_twoitem, null);
                holder.container = (RelativeLayout) view.findViewById(R.id.rl_all);
                // Fixed cell of 70 by 100 dp, converted to pixels for the screen density.
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                        DownloadFormatter.dpToPx(activity, 70),
                        DownloadFormatter.dpToPx(activity, 100));
                holder.container.setLayoutParams(relParams);

                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                        DownloadFormatter.dpToPx(activity, 30),
                        DownloadFormatter.dpToPx(activity, 30));
                holder.icon = (DynamicImageView) view.findViewById(R.id.image);
                // The 20 top margin is raw pixels, not dp like the sizes around it.
                imgParams.setMargins(0, 20, 0, 0);
                imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.icon.setLayoutParams(imgParams);
                holder.title = (TextView) view.findViewById(R.id.text);
                holder.unreadCount = (TextView) view.findViewById(R.id.tv_unread_count);
                view.setTag(holder);
            }
            holder = (UserCenterViewHolder) view.getTag();

            final UserCenterEntity item = userCenterItems.get(i);
            holder.icon.setImageResource(item.getPicId());
            holder.title.setText(item.getUcName());

            // The badge is capped at "99+": 150 shows "99+", 7 shows "7". A count of zero or below
            // does not touch the badge's visibility.
            int unreadNum = item.getUnRead();
            if (unreadNum > 0) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                if (unreadNum > 99) {
                    holder.unreadCount.setText("99+");
                } else {
                    holder.unreadCount.setText("" + unreadNum);
                }
            }

            // A fresh listener is bound on every call, so a recycled view opens the screen for its
            // current entry. Ids 1, 2 and 4 share NewUCContentActivity. uc_id equals the entry id
            // and uc_title gives the heading. Ids 5 and 8 share HelpActivity and differ only by
            // extra_type 2 or 3.
            switch (item.getId()) {
                case 1:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, NewUCContentActivity.class);
                            intent.putExtra("uc_title", "我的评论");
                            intent.putExtra("uc_id", 1);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,
                                    NewUCContentActivity.class);
                            intent.putExtra("uc_title", "通知信息");
                            intent.putExtra("uc_id", 2);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, FavActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, NewUCContentActivity.class);
                            intent.putExtra("uc_title", "黑名单");
                            intent.putExtra("uc_id", 4);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 5:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, HelpActivity.class);
                            intent.putExtra("extra_type", 2);
                            activity.startActivity(intent);
                        }
                    });
                    break;
                case 7:// 我的礼包
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentGift = new Intent(activity,
                                    GiftMyActivity.class);
                            activity.startActivity(intentGift);
                        }
                    });
                    break;
                case 8: {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, HelpActivity.class);
                            intent.putExtra("extra_type", 3);
                            activity.startActivity(intent);
                        }
                    });
                }
                break;
                case 9: {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MissionActity.class);
                            activity.startActivity(intent);
                        }
                    });
                }
                break;
                case 10: {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, UserRankingListActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }
                break;
                case 11:
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, MySubjectActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        return view;
    }

    /**
     * Caches the child views of one row so recycling skips findViewById. It is stored as the row
     * view's tag.
     */
    public static class UserCenterViewHolder {
        public RelativeLayout container;

        public DynamicImageView icon;

        public TextView title;

        public TextView unreadCount;

        public UserCenterViewHolder() {

        }
    }
}
