/*
 * Shows a grid of skin colors backed by ColorAdapter, plus a separate panel holding a
 * ColorPickerView. The adapter receives both layouts and both buttons, restores the previous
 * selection, and is then bound to the grid. Picker callbacks pass colors to the adapter; a
 * completed pick also stores the pick coordinates and a custom-colour value of 1 in AppSettings.
 * The confirm button slides the list back in and hides the picker and itself.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.ui.Grid.OtherGridView;
import com.drasaza.market.ui.adapter.ColorAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPickerView;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * 颜色选择器
 */

public class ColorPickerActivity extends BaseActivity{

    private ColorAdapter colorAdapter;
    private OtherGridView colorGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        setupColorArea();
        colorGrid = (OtherGridView)findViewById(R.id.colorList);
        final RelativeLayout listLayout = (RelativeLayout)findViewById(R.id.rl_colorList);
        final RelativeLayout pickLayout = (RelativeLayout)findViewById(R.id.colorpicker);
        final Button backBtn = (Button)findViewById(R.id.btn_back);
        final Button checkColor = (Button)findViewById(R.id.colorCheck);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化颜色数据
        colorAdapter = new ColorAdapter(activity,listLayout,pickLayout,checkColor,backBtn);
        // Restoring before setAdapter lets the grid first draw with the saved selection already
        // applied.
        colorAdapter.restoreSelection();
        colorGrid.setAdapter(colorAdapter);

        // Only Y moves, from -1.0 to 0 of the view's own height, so the list slides down into
        // place from one height above it over 500 ms.
        final TranslateAnimation moveanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        moveanim.setDuration(500);
        final ColorPickerView cpview = (ColorPickerView)findViewById(R.id.cp_colorView);

        checkColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This first listener also applies cpview.color as the custom color; it is
                // replaced once a color has been picked.
                listLayout.startAnimation(moveanim);
                listLayout.setVisibility(View.VISIBLE);
                pickLayout.setVisibility(View.GONE);
                colorAdapter.setCustomColor(cpview.color);
                checkColor.setVisibility(View.GONE);
            }
        });
        cpview.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                // A change in progress is only saved through saveCustomColor; applying the color
                // and storing its position happen in onColorPicked.
                colorAdapter.saveCustomColor(color);
            }

            @Override
            public void onColorPicked(int curcolor, float x, float y) {
                colorAdapter.setCustomColor(curcolor);

                // Keeps cpview.color in step with the picked color, so later reads of the field
                // see the same value the adapter received.
                cpview.color = curcolor;
                AppSettings.setCustomSkinColorX(activity, x);
                AppSettings.setCustomSkinColorY(activity, y);
                AppSettings.setCustomSkinColor(activity, 1);

                // The replacement listener skips setCustomColor, because the picked color was
                // already passed to the adapter just above.
                checkColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listLayout.startAnimation(moveanim);
                        listLayout.setVisibility(View.VISIBLE);
                        pickLayout.setVisibility(View.GONE);
                        checkColor.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
