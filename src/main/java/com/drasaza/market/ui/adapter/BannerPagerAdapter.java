/*
 * Pages a list of AppEntity banners in a ViewPager, one full-size image per page. instantiateItem
 * inflates item_ad, registers its image with the activity and returns the page view itself as the
 * page key, which lets isViewFromObject compare by identity. destroyItem removes that view and
 * unregisters the same image, keeping registrations paired with page lifetimes. Tapping a page
 * opens the app detail screen for type 1, and otherwise a subject detail screen built from the
 * entry's title and id.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.SubjectDetailActivity;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<AppEntity> apps = new ArrayList<AppEntity>();

    public BannerPagerAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the list by reference and notifies the pager so it rebuilds its pages.
     */
    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the view returned by instantiateItem, because that view is itself the page
        // key.
        return view == object;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        // Looked up inside the removed page so the exact image registered in instantiateItem is
        // unregistered.
        DynamicImageView image = (DynamicImageView) view.findViewById(R.id.div_image);
        activity.unregisterImageView(image);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = inflater.inflate(R.layout.item_ad, null);
        DynamicImageView image = (DynamicImageView) view.findViewById(R.id.div_image);
        activity.registerImageView(image);
        // Banner dimensions are set before loadImage so the load uses them.
        image.setThumbnailWidth(ToastUtil.getBannerWidth(activity));
        image.setThumbnailHeight(ToastUtil.getBannerHeight(activity));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The entry is read when the page is built, so position must be within the list at that
        // moment.
        final AppEntity entry = apps.get(position);
        image.loadImage(entry.getIcon());

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taken when the page was built, so it matches the image this page shows.
                AppEntity app = entry;
                if (app.getType() == 1) {
                    Intent i = new Intent(activity, AppDetailXuanTingActivity.class);
                    i.putExtra("extra_app", app);
                    activity.startActivity(i);
                } else {
                    Intent i = new Intent(activity, SubjectDetailActivity.class);
                    // The subject screen gets a new SubjectEntity carrying only the title, plus
                    // the entry's app id as the album id.
                    SubjectEntity subject = new SubjectEntity();
                    subject.setTitle(app.getTitle());
                    subject.setAlbumId(app.getAppId());
                    i.putExtra("extra_subject", subject);
                    activity.startActivity(i);
                }
            }
        });
        // The page is added to the container before its view is returned as the key.
        container.addView(view);
        return view;
    }
}
