/*
 * Lets the user pick a skin color from a grid. Items come from the default_color_array resource,
 * and its last entry is kept as the custom-color slot. Tapping a preset saves it through saveColor
 * and clears the custom flag. Tapping the last item hides colorPanel and slides in customPanel and
 * customButton, all passed in by the caller. restoreSelection places the check mark from saved
 * settings, and saveCustomColor marks the custom slot selected. Each save writes AppSettings,
 * resets SettingsNotifier with the color and then refreshes the grid.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.ui.widget.CustomView.CircleRelativeLayout;
import com.drasaza.market.util.broadcast.SettingsNotifier;

public class ColorAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private String[] colors;
    private String[] colorNames;
    /**
     * -1 matches no position, so no check mark shows until a selection is restored or made.
     */
    private int selectedIndex = -1;

    private RelativeLayout colorPanel;
    private RelativeLayout customPanel;
    private Button customButton;
    private TextView customLabel;

    public static class ColorItemHolder {
        public CircleRelativeLayout colorView;
        public TextView colorName;
        public View checkMark;
    }

    public ColorAdapter(Context context, RelativeLayout colorPanel, RelativeLayout customPanel, Button customButton, TextView customLabel) {
        // Resources, inflation and settings all go through the application context taken here.
        this.context = context.getApplicationContext();

        colors = this.context.getResources().getStringArray(R.array.default_color_array);
        colorNames = this.context.getResources().getStringArray(R.array.default_colorname_array);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.colorPanel = colorPanel;
        this.customPanel = customPanel;
        this.customButton = customButton;
        this.customLabel = customLabel;
    }

    /**
     * Call after construction. This only ever assigns selectedIndex, so when no preset matches the
     * saved color the previous index (initially -1) stays.
     */
    public void restoreSelection() {
        if (colors != null && colors.length > 0) {

            int customColor = AppSettings.getCustomSkinColor(context);
//          if it is custom skin color, set the selected index to custom
            int customIndex = colors.length-1;
            // A stored flag of 1 returns early and skips the preset search below.
            if(customColor== 1){
                selectedIndex = customIndex;
                return;
            }
//          handle default skin
            int savedColor = AppSettings.getSkinColor(context);
            // The loop stops before the last entry, so the custom slot is never parsed as a color;
            // e.g. with five entries only indices 0 to 3 are compared.
            for (int i = 0; i < colors.length - 1; i++) {
                if (Color.parseColor(colors[i]) == savedColor) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public void setCustomColor(int color) {
        if (colors != null && colors.length > 0) {
            int customIndex = colors.length - 1;
            // Stored as a decimal string. getView never parses the last entry; only getItem
            // returns it.
            colors[customIndex] = Integer.toString(color);
            notifyDataSetChanged();
        }
    }

    public void saveColor(int index, int color) {
        // The index comes from the clicked position in getView.
        selectedIndex = index;
        AppSettings.setSkinColor(context, color);
        // The color is saved first, then passed to SettingsNotifier, and only then is the grid
        // redrawn with the new check mark.
        SettingsNotifier.getInstance().reset(context, color);
        notifyDataSetChanged();
    }

    public void saveCustomColor(int color) {
        if (colors != null && colors.length > 0) {
            selectedIndex = colors.length - 1;
            AppSettings.setSkinColor(context, color);
            SettingsNotifier.getInstance().reset(context, color);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return colors != null ? colors.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return colors != null ? colors[i] : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColorItemHolder holder;
        if (null == convertView) {
            holder = new ColorItemHolder();
            convertView = inflater.inflate(R.layout.item_color, null);
            holder.colorView = (CircleRelativeLayout) convertView.findViewById(R.id.colorItem);
            holder.colorName = (TextView) convertView.findViewById(R.id.colorName);
            holder.checkMark = convertView.findViewById(R.id.item_selected);
            convertView.setTag(holder);
        } else {
            holder = (ColorItemHolder) convertView.getTag();
        }

        String value = colors[position];
        // Every entry except the last must be a parsable color string with a name at the same
        // index in colorNames.
        if (position != colors.length-1) {
            final int color = Color.parseColor(value);
            holder.colorView.setColor(color);
            holder.colorName.setText(colorNames[position]);

            holder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveColor(position, color);
                    // Clearing the flag after saving lets restoreSelection find this preset by its
                    // value next time.
                    AppSettings.setCustomSkinColor(context, 0);
                }
            });
        } else {
            // Starts one full height of the panel below its place and slides up into position over
            // 500 ms; X does not change.
            final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(500);
            // The custom slot is always drawn black, whatever value setCustomColor stored.
            holder.colorView.setColor(context.getResources().getColor(R.color.black));
            holder.colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    colorPanel.setVisibility(View.GONE);
                    customPanel.startAnimation(animation);
                    customPanel.setVisibility(View.VISIBLE);
                    customButton.setVisibility(View.VISIBLE);
                }
            });
        }

        // Set on every bind, because a recycled view keeps the previous row's check mark state.
        if(position==selectedIndex) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        return convertView;
    }
}
