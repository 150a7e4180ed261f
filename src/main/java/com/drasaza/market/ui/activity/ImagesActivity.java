/*
 * Shows a set of images in a swipeable pager with a row of dots marking the current page. onCreate
 * reads a pipe-separated list of image URLs, a matching thumbnail list and a start index from the
 * launching intent. It then builds one dot per URL and hands both lists to BigImagePagerAdapter.
 * The page change listener recolors the dots whenever a new page is selected. The dot builder and
 * the listener both color dots from the same two fields, so the skin color always marks the page
 * in view.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.ui.adapter.BigImagePagerAdapter;
import com.drasaza.market.ui.widget.CustomView.CircleRelativeLayout;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class ImagesActivity extends BaseActivity {
    private MyViewPager viewPager;
    /**
     * Empty until readExtras replaces it. Its length sets both the number of dots and the number
     * of pager pages.
     */
    private String[] urls = new String[]{};
    private String[] thumbUrls = new String[]{};
    /**
     * Index of the page shown first. It is 0 when the launching intent has no extra_position.
     */
    private int position;

    /**
     * The skin color marks the current page's dot, and gray3 marks all the others.
     */
    private int selectedColor;
    private int unselectedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局文件
        setContentView(R.layout.activity_images);
        setupColorArea();
        // readExtras must run before initPager, because the dot row and the
        // adapter are built from the urls, thumbUrls and position it reads from the intent.
        readExtras();
        initPager();
    }

    private void readExtras() {
        selectedColor = AppSettings.getSkinColor(activity);
        unselectedColor = getResources().getColor(R.color.gray3);
        position = getIntent().getIntExtra("extra_position", 0);
        // The pipe is escaped because split takes a regex. For example "a.jpg|b.jpg|c.jpg" gives 3
        // URLs and 3 dots, and trailing empty pieces are dropped, so "a|b|" gives 2. The caller
        // must supply both string extras.
        urls = getIntent().getStringExtra("extra_urls").split("\\|");
        // Split the same way as urls, but its length is never compared with urls.
        thumbUrls = getIntent().getStringExtra("extra_bitthumb").split("\\|");
    }

    private void initPager() {
        // Dots are built first because setCurrentItem below can fire onPageSelected, which looks
        // the dots up by index.
        buildDots();
        viewPager = (MyViewPager) findViewById(R.id.vp);
        viewPager.setCannotY(true);
        BigImagePagerAdapter adapter = new BigImagePagerAdapter(activity);
        adapter.setData(urls, thumbUrls);
        viewPager.setAdapter(adapter);// 设置填充ViewPager页面的适配器
        // The listener is attached before setCurrentItem, so jumping to a nonzero start page also
        // runs the dot recoloring.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(position);
    }

    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Recolors every dot so that only the one at the selected page index uses the
                    // skin color. This relies on rg holding exactly one child per page, as
                    // buildDots builds it.
                    int count = 0;
                    RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.rg);
                    count = mRadioGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        CircleRelativeLayout view = (CircleRelativeLayout) ((RelativeLayout) mRadioGroup.getChildAt(i)).findViewById(R.id.circleRelativeLayout);
                        if (i == arg0) {
                            view.setColor(selectedColor);
                        } else {
                            view.setColor(unselectedColor);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            };

    private void buildDots() {
        RadioGroup group = (RadioGroup) findViewById(R.id.rg);
        // Clearing first means a repeated call rebuilds the row instead of appending a second set
        // of dots.
        group.removeAllViews();
        for (int i = 0; i < urls.length; i++) {
            // Each dot is inflated with no parent and then added to the RadioGroup, in URL order,
            // so child i matches page i.
            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.item_radiobutton, null);
            CircleRelativeLayout circleRelativeLayout = (CircleRelativeLayout) relativeLayout.findViewById(R.id.circleRelativeLayout);
            group.addView(relativeLayout);
            if (position == i) {
                circleRelativeLayout.setColor(selectedColor);
            } else {
                circleRelativeLayout.setColor(unselectedColor);
            }
        }
    }

}
