/*
 * Shows a list of apps, each row with an icon, title, colored style tags, a size line and a toggle
 * button that adds the app to a selection of at most 50 or removes it. The adapter runs in one of
 * two modes chosen before binding. In subject mode (setSubject), the button edits the matching
 * subject's local app list and then saves the whole subject list as JSON through AppSettings. In
 * search mode (setSearchApps), it edits searchApps and passes that list to the
 * SearchSubjectController. findApp and removeApp decide membership by appId and read the same mode
 * flag, and only setApps refreshes the list, so the mode setters should be called before it.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.SearchSubjectActivity;
import com.drasaza.market.ui.home.SearchSubjectController;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppListAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Rows shown by the list; getCount and getView read only this list, whatever the mode.
     */
    private List<AppEntity> apps = new ArrayList<>();
    /**
     * Selection edited in search mode; the add buttons insert into and remove from this same list
     * object.
     */
    private List<AppEntity> searchApps = new ArrayList<>();
    /**
     * Subject whose local app list the buttons edit in subject mode; it is one of the entries of
     * subjectList.
     */
    private SubjectEntity currentSubject;
    /**
     * Whole subject list, serialized to JSON after each subject-mode button press so the edit to
     * currentSubject is saved along with it.
     */
    private List<SubjectEntity> subjectList;
    private int subjectLocalId;
    private SearchSubjectActivity activity;
    /**
     * Set by setSubject (false) and setSearchApps (true); getView, findApp and removeApp branch on
     * it.
     */
    private boolean searchMode;
    private SearchSubjectController callback;
    private String defaultColor;
    private String[] colorNames;
    private Random random = new Random();
    private int themeColor;
    private int darkerColor;

    public AppListAdapter2(SearchSubjectActivity activity, SearchSubjectController callback) {
        this.activity = activity;
        this.callback = callback;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeColor = AppSettings.getSkinColor(activity);
        colorNames = activity.getResources().getStringArray(
                R.array.llstyleColor);
        // Chosen once per adapter from indexes 0 to 7, so every unrecognized style tag in this
        // adapter gets the same color; the resource array needs at least eight entries, which the
        // style lookup in getView also indexes.
        defaultColor = colorNames[random.nextInt(8)];
        // Derives a deeper shade of the theme color in HSV space: saturation goes up by 0.1 and
        // brightness down by 0.1, so s 0.5 and v 0.8 become s 0.6 and v 0.7.
        float[] hsv = new float[3];
        Color.colorToHSV(themeColor, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        darkerColor = Color.HSVToColor(hsv);
    }

    /**
     * Switches to subject mode and does not refresh the list, so setApps is what redraws rows in
     * the new mode.
     */
    public void setSubject(List<SubjectEntity> subjectList, int subjectLocalId) {
        searchMode = false;
        this.subjectLocalId = subjectLocalId;
        // With a null list, both subjectList and currentSubject keep their earlier values.
        if (subjectList != null) {
            this.subjectList = subjectList;
            for (SubjectEntity subject : subjectList) {
                // currentSubject is replaced only when an entry with this local id exists; the
                // first match wins.
                if (subject.getLocalId() == subjectLocalId) {
                    currentSubject = subject;
                    break;
                }
            }
        }
    }

    /**
     * Switches to search mode and keeps the caller's list itself, so later button presses change
     * that list directly; no refresh happens here.
     */
    public void setSearchApps(List<AppEntity> apps) {
        searchMode = true;
        searchApps = apps;
    }

    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_1, null);
            holder.icon = (DynamicImageView) convertView
                    .findViewById(R.id.div_photo);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.styleContainer = (LinearLayout) convertView
                    .findViewById(R.id.ll_style);
            holder.addButton = (ProgressButton) convertView
                    .findViewById(R.id.btn_download);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            holder.promptView = (TextView) convertView
                    .findViewById(R.id.tv_prompt);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.clickRow = (RelativeLayout) convertView
                    .findViewById(R.id.rl_list);
            holder.rightLayout = (RelativeLayout) convertView
                    .findViewById(R.id.ll_right);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final AppEntity app = apps.get(position);
        // The prompt line is hidden on every bind, so a recycled row never shows it.
        holder.promptView.setVisibility(View.GONE);
        int drawableResId = DownloadFormatter.getTagIcon(activity,
                app.getStyle());
        // A result of 0 means the style has no tag icon; the bitmap is cleared so a recycled row
        // does not keep the previous app's tag.
        if (drawableResId != 0) {
            holder.tagImage.setImageResource(drawableResId);
        } else {
            holder.tagImage.setImageBitmap(null);
        }
        // The icon is registered with the activity before its image load starts.
        activity.registerImageView(holder.icon);
        holder.icon.setmBorderWidth(0);
        holder.icon.setNeedCircle(true);
        holder.icon.setAgentValue(20.0f);
        holder.icon.loadImage(app.getIcon());

        holder.titleView.setText(app.getTitle());
        // A new listener is set on every bind so that a recycled row opens the app now bound to
        // it, not the one it showed before.
        holder.clickRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            }
        });

        // The app is stored on the button so it can be read back from the view.
        holder.addButton.setTag(app);
        if (!searchMode) {
            // The add button is configured only when a subject matched in setSubject.
            if (currentSubject != null) {
                boolean added = false;
                AppEntity found = findApp(app);
                if (currentSubject.getLocalSubjectApps() != null) {
                    if (found != null) {
                        holder.addButton.setText("已添加");
                        holder.addButton.setCurrentText("已添加");
                        holder.addButton.setState(1);
                        holder.addButton.setProgress(100.0f);
                        holder.addButton.setSelected(true);
                        added = true;
                    } else {
                        holder.addButton.setText("添加");
                        holder.addButton.setCurrentText("添加");
                        holder.addButton.setState(0);
                        holder.addButton.setSelected(false);
                    }
                } else {
                    holder.addButton.setText("添加");
                    holder.addButton.setCurrentText("添加");
                    holder.addButton.setState(0);
                    holder.addButton.setSelected(false);
                }
                // One-element array so the anonymous listener can change the flag; each bind
                // creates a new array with a fresh value from findApp.
                final boolean[] addedState = new boolean[]{added};
                holder.addButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!addedState[0]) {
                            // Creates the subject's app list on the first add.
                            if (currentSubject.getLocalSubjectApps() == null) {
                                currentSubject
                                        .setLocalSubjectApps(new ArrayList<AppEntity>());
                            }
                            // The limit is checked before adding: a list already holding 50 apps
                            // shows the toast and stays unchanged.
                            if (currentSubject.getLocalSubjectApps().size() >= 50) {
                                ToastUtil.showToast(activity, "该专题最多只能存放50个游戏。");
                            } else {
                                // New apps go to the front, so the most recently added app comes
                                // first.
                                currentSubject.getLocalSubjectApps().add(0, app);
                                ProgressButton btn = (ProgressButton) v;
                                btn.setText("已添加");
                                btn.setCurrentText("已添加");
                                btn.setState(1);
                                btn.setProgress(100.0f);
                                v.setSelected(true);
                                addedState[0] = true;
                            }
                        } else {
                            // The button returns to the add state only when removeApp reports
                            // success.
                            if (removeApp(app.getAppId())) {
                                ProgressButton btn = (ProgressButton) v;
                                btn.setText("添加");
                                btn.setCurrentText("添加");
                                btn.setState(0);
                                v.setSelected(false);
                                addedState[0] = false;
                            }
                        }
                        // Runs after every press, including when the limit blocked the add, so the
                        // stored JSON always matches subjectList.
                        String mJsonString = JSON.toJSONString(subjectList);
                        AppSettings.setMySubject(activity, mJsonString);
                    }
                });
            }
        } else {
            // Search mode: membership is checked against searchApps instead of the subject's list.
            boolean added = false;
            AppEntity found = findApp(app);
            if (searchApps != null) {
                if (found != null) {
                    holder.addButton.setText("已添加");
                    holder.addButton.setCurrentText("已添加");
                    holder.addButton.setState(1);
                    holder.addButton.setProgress(100.0f);
                    holder.addButton.setSelected(true);
                    added = true;
                } else {
                    holder.addButton.setText("添加");
                    holder.addButton.setCurrentText("添加");
                    // Rows that are not added start in state 3 in this mode, while the removal
                    // branch below sets state 0.
                    holder.addButton.setState(3);
                    holder.addButton.setSelected(false);
                }
            } else {
                holder.addButton.setText("添加");
                holder.addButton.setCurrentText("添加");
                holder.addButton.setState(3);
                holder.addButton.setSelected(false);
            }
            final boolean[] addedState = new boolean[]{added};
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!addedState[0]) {
                        if (searchApps == null) {
                            searchApps = new ArrayList<AppEntity>();
                        }
                        // Same limit of 50 as in subject mode, here applied to searchApps.
                        if (searchApps.size() >= 50) {
                            ToastUtil.showToast(activity, "该专题最多只能存放50个游戏。");
                        } else {
                            searchApps.add(0, app);
                            ProgressButton btn = (ProgressButton) v;
                            btn.setText("已添加");
                            btn.setCurrentText("已添加");
                            btn.setState(1);
                            btn.setProgress(100.0f);
                            v.setSelected(true);
                            addedState[0] = true;
                        }
                    } else {
                        // In this mode removeApp refuses to remove the last remaining app, so the
                        // button then stays in the added state.
                        if (removeApp(app.getAppId())) {
                            ProgressButton btn = (ProgressButton) v;
                            btn.setText("添加");
                            btn.setCurrentText("添加");
                            btn.setState(0);
                            v.setSelected(false);
                            addedState[0] = false;
                        }
                    }
                    // The controller gets the current selection after every press, whether or not
                    // it changed.
                    callback.setSelectedApps(searchApps);
                }
            });
        }
        // Returning false leaves the touch unconsumed, so the click listener still fires.
        holder.addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Tags from the row's previous app are removed before new ones are added.
        holder.styleContainer.removeAllViews();
        String size = "";
        if (!StringUtils.isEmpty(app.getStyle())) {
            // Splits on a literal pipe, which must be escaped because split takes a regex; a style
            // of "A|破解|联机" gives three parts.
            String[] styles = app.getStyle().split("\\|");
            int dimen = activity.getResources().getDimensionPixelSize(
                    R.dimen.size3);
            int dimen1 = activity.getResources().getDimensionPixelSize(
                    R.dimen.size1);
            for (int i = 0; i < styles.length; i++) {
                // The first part goes into the size text instead of becoming a tag; the other
                // parts each become one colored tag.
                if (i == 0) {
                    size = styles[i];
                } else {
                    String color = "";
                    // Each known label maps to a fixed index 0 to 7 in colorNames; any other label
                    // uses defaultColor.
                    if (styles[i].equals("原创")) {
                        color = colorNames[0];
                    } else if (styles[i].equals("破解")) {
                        color = colorNames[1];
                    } else if (styles[i].equals("汉化") || styles[i].equals("简体")
                            || styles[i].equals("繁体") || styles[i].equals("英文")
                            || styles[i].equals("日文") || styles[i].equals("韩文")) {
                        color = colorNames[2];
                    } else if (styles[i].equals("修改")) {
                        color = colorNames[3];
                    } else if (styles[i].equals("去广告")) {
                        color = colorNames[4];
                    } else if (styles[i].equals("精品")) {
                        color = colorNames[5];
                    } else if (styles[i].equals("联机")) {
                        color = colorNames[6];
                    } else if (styles[i].equals("加速")) {
                        color = colorNames[7];
                    } else {
                        color = defaultColor;
                    }
                    ColorCustomerRelativeLayout rl = new ColorCustomerRelativeLayout(
                            activity, 2, color);
                    LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The gap between tags uses the same size3 dimension as the horizontal text
                    // padding.
                    mparams.rightMargin = dimen;
                    final TextView mTextView = new TextView(activity);
                    mTextView.setBackgroundResource(R.color.tran);
                    mTextView.setTextColor(activity.getResources().getColor(
                            R.color.white));
                    mTextView.setTextSize(10);
                    mTextView.setGravity(Gravity.CENTER);
                    mTextView.setText(styles[i]);
                    mTextView.setPadding(dimen, dimen1, dimen, dimen1);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    rl.addView(mTextView, textParams);
                    holder.styleContainer.addView(rl, mparams);
                }
            }
        }
        // Style "A|破解" gives size text "A | " followed by the formatted size; an empty style gives
        // text that starts with " | ".
        size += " | " + DownloadFormatter.formatSizeLarge(app.getSize());
        holder.sizeView.setText(size);
        return convertView;
    }

    /**
     * @return null表示没找到，否则返回这个应用
     */
    private AppEntity findApp(final AppEntity app) {
        if (!searchMode) {
            List<AppEntity> subjectApps = currentSubject
                    .getLocalSubjectApps();
            if (subjectApps != null && subjectApps.size() > 0) {
                for (AppEntity hisApp : subjectApps) {
                    if (hisApp.getAppId() == app.getAppId()) {
                        return hisApp;
                    }
                }
            }
        } else {
            if (searchApps != null && searchApps.size() > 0) {
                for (AppEntity hisApp : searchApps) {
                    if (hisApp.getAppId() == app.getAppId()) {
                        return hisApp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the first entry with this id from the list for the current mode. It returns right
     * after remove(), so the for-each loop never advances after the list has changed and no
     * ConcurrentModificationException can occur. When nothing matches it still returns true, so
     * the caller sets the button back to the add state.
     */
    private boolean removeApp(long appId) {
        if (!searchMode) {
            List<AppEntity> subjectApps = currentSubject
                    .getLocalSubjectApps();
            if (subjectApps != null && subjectApps.size() > 0) {
                for (AppEntity hisApp : subjectApps) {
                    if (hisApp.getAppId() == appId) {
                        subjectApps.remove(hisApp);
                        return true;
                    }
                }
            }
        } else {
            if (searchApps != null && searchApps.size() > 0) {
                // Search mode keeps at least one selected app: with a single entry it shows a
                // toast and returns false before searching.
                if (searchApps.size() == 1) {
                    ToastUtil.showToast(activity, "专题至少保留一个游戏");
                    return false;
                }
                for (AppEntity hisApp : searchApps) {
                    if (hisApp.getAppId() == appId) {
                        searchApps.remove(hisApp);
                        // Reports the shortened selection to the controller here as well as in the
                        // click handler.
                        callback.setSelectedApps(searchApps);
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs only once per inflated row.
     */
    public static class ViewHolder {
        public DynamicImageView icon;
        public TextView titleView;
        public LinearLayout styleContainer;
        public ProgressButton addButton;
        public TextView sizeView;
        public TextView promptView;
        public ImageView tagImage;
        public RelativeLayout clickRow;
        public RelativeLayout rightLayout;
    }
}
