/*
 * Shows full-screen images in a pager. setData supplies parallel URL and key arrays, and
 * instantiateItem builds one page per URL. Each page first shows a locally cached bitmap, named
 * after the key's hash code, as a backdrop. It then starts a DynamicImageView load from the URL,
 * with a DynamicProgressBar tagged with the same URL. Both views are registered with the activity
 * when the page is built and unregistered in destroyItem, so the two methods must stay paired.
 * Tapping any page finishes the activity.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasaza.market.R;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.FileTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;
import com.drasaza.market.util.ui.widget.DynamicProgressBar;

public class BigImagePagerAdapter extends PagerAdapter {

    private BaseActivity activity;
    /**
     * Empty arrays rather than null keep getCount at zero until setData runs.
     */
    private String[] imageUrls = new String[0];
    private String[] imageKeys = new String[0];

    public BigImagePagerAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * keys is read at the same position as urls, so it needs at least as many entries as urls.
     */
    public void setData(String[] urls, String[] keys) {
        this.imageUrls = urls;
        this.imageKeys = keys;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        container.removeView(view);

        DynamicImageView imageView = (DynamicImageView) view.findViewById(R.id.div);
        activity.unregisterImageView(imageView);

        DynamicProgressBar dpb=(DynamicProgressBar)view.findViewById(R.id.dpb);
        activity.unregisterImageView(dpb);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_big_img, null);

        DynamicImageView imageView = (DynamicImageView) view.findViewById(R.id.div);
        ImageView backImage = (ImageView) view.findViewById(R.id.backImage);

        // The cache file name is the key's String.hashCode, so it can be negative, e.g. "-1234" at
        // the end of the path.
        String path = StorageUtils.getStoragePath(activity) + "/Android/data/com.drasaza.market/images/" + imageKeys[position].hashCode();
        if(FileUtils.exists(path)) {
            backImage.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        imageView.setShowType(FileTask.ShowType.BAR);
        imageView.setRotate(true);
        activity.registerImageView(imageView);
        // The decoded size is set to twice the screen in each dimension, e.g. 2160x3840 on a
        // 1080x1920 screen.
        imageView.setThumbnailWidth(ToastUtil.getScreenWidth(activity) * 2);
        imageView.setThumbnailHeight(ToastUtil.getScreenHeight(activity) * 2);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        DynamicProgressBar dpb = (DynamicProgressBar) (view.findViewById(R.id.dpb));
        activity.registerImageView(dpb);
        // The bar's tag is the same URL the image view loads on the next line.
        dpb.setImageTag(imageUrls[position]);
        imageView.loadImage(imageUrls[position]);

        container.addView(view);

        return view;
    }
}
