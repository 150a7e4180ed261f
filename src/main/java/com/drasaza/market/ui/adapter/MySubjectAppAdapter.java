/*
 * Lists the apps of one subject in a detail screen, with icon, title, style tags, a size line and
 * a button that either deletes the app or acts as a normal download button. Only an editable
 * adapter whose mode from setApps is 0 shows the download button. Deletion removes the app from
 * the shared apps list. A non-editable adapter then writes the whole subject list to AppSettings
 * as JSON, while an editable one sends the remaining app ids through EditAlbumAppsRequest. A
 * non-editable delete does nothing until setSubjects has supplied a list.
 */
package com.drasaza.market.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.http.request.EditAlbumAppsRequest;
import com.drasaza.market.http.response.EditAlbumAppResponse;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.MySubjectDetailActivity;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MySubjectAppAdapter extends BaseAdapter {

    private MySubjectDetailActivity activity;

    private List<AppEntity> apps = new ArrayList<AppEntity>();

    private LayoutInflater inflater;

    private String[] colorNames;

    private Random random = new Random();

    private String randomColor;

    /**
     * Picks the delete path: false saves through AppSettings, true sends an EditAlbumAppsRequest.
     */
    private boolean editable;

    /**
     * Id of the subject being shown, used to find it in subjects and as the album id in the edit
     * request.
     */
    private long localId;

    private List<SubjectEntity> subjects;

    /**
     * Any non-zero mode forces delete buttons even when editable is true.
     */
    private int mode;

    public MySubjectAppAdapter(MySubjectDetailActivity activity, boolean editable, long localSubjectId) {
        this.activity = activity;
        this.editable = editable;
        this.colorNames = activity.getResources().getStringArray(R.array.llstyleColor);
        this.localId = localSubjectId;
        // nextInt(8) needs at least eight colors in llstyleColor; the one chosen colors every
        // unrecognized tag in this adapter.
        randomColor = colorNames[random.nextInt(8)];
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setApps(List<AppEntity> apps, int mode) {
        // Stored by reference; the delete handlers remove items from this same list, so the
        // caller's list shrinks as well.
        this.apps = apps;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setSubjects(List<SubjectEntity> subjects) {
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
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
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_app_1, null);
            holder.icon = (DynamicImageView) convertView.findViewById(R.id.div_photo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.styleLayout = (LinearLayout) convertView.findViewById(R.id.ll_style);
            holder.downloadButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.ll_right);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final AppEntity app = apps.get(position);

        activity.registerImageView(holder.icon);
        holder.icon.setmBorderWidth(0);
        holder.icon.setNeedCircle(true);
        holder.icon.setAgentValue(20);
        holder.icon.loadImage(app.getIcon());

        holder.title.setText(app.getTitle());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivity(intent);
            }
        });

        holder.downloadButton.setTag(app);
        // Example: editable true with mode 0 gives the download button; editable false, or any
        // mode such as 1, gives 删除.
        if (!editable || mode != 0) {
            holder.downloadButton.setText("删除");
            holder.downloadButton.setCurrentText("删除");
            holder.downloadButton.setState(3);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!editable) {
                        // While subjects is null the click does nothing at all, not even removing
                        // the app.
                        if (null != subjects) {
                            SubjectEntity sub = new SubjectEntity();
                            // There is no break, so the last subject with a matching local id is
                            // used; if none matches, sub stays a new entity that is not in
                            // subjects.
                            for (SubjectEntity item : subjects) {
                            	if(item.getLocalId() == localId){
                            		sub = item;
                            	}
                            }
                            // remove(Object) drops the first element equal to app, and the label
                            // then shows the new size against 50, e.g. 当前游戏数:4/50.
                            apps.remove(app);
                            activity.setCountText("当前游戏数:" + String.valueOf(apps.size()) + "/50");
                            sub.setLocalSubjectApps(apps);
                            // The whole subjects list, including the updated entry, is serialized
                            // and stored as one JSON string through AppSettings.
                            String subjectStr = JSON.toJSONString(subjects);
                            AppSettings.setMySubject(activity, subjectStr);
                            notifyDataSetChanged();
                        }
                    } else {
                        // The album must keep at least one app, so the last one is refused with a
                        // toast and the list is left untouched.
                        if (apps.size() == 1) {
                            ToastUtil.showToast(activity, "至少要保留一个游戏。");
                        } else {
                            apps.remove(app);
                            // Builds a pipe-separated id list of the apps left: ids 3 and 7 give
                            // "3|7|", and the trailing bar is then cut to give "3|7".
                            String appids = "";
                            for (final AppEntity item : apps) {
                                appids += item.getAppId() + "|";
                            }
                            if (!StringUtils.isEmpty(appids) && appids.length() > 1) {
                                appids = appids.substring(0, appids.length() - 1);
                            }
                            EditAlbumAppsRequest request = new EditAlbumAppsRequest(BaseEntity.class, localId,
                                    AppSettings.getUserId(activity), appids, DownloadFormatter.getVersionCode(activity));
                            EditAlbumAppResponse response = new EditAlbumAppResponse();
                            RequestManager.execute(activity, request, response);
                            // The request carries the already trimmed list, and the label and
                            // redraw use the same trimmed list.
                            activity.setCountText("当前游戏数:" + String.valueOf(apps.size()) + "/50");
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            // Download mode: the label and the click both come from AppButtonText for this app.
            holder.downloadButton.setText(AppButtonText.getButtonText(activity, app));
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppButtonText.handleClick(activity, app);
                }
            });
            // Returning false leaves the touch unconsumed, so normal press and click handling
            // still run.
            holder.downloadButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        holder.styleLayout.removeAllViews();
        String tagSizeUnitSize = "";
        // Unlike in a plain tag row, the first segment is not drawn as a tag; it becomes the
        // prefix of the size line.
        if (!StringUtils.isEmpty(app.getStyle())) {
            String[] styleNames = app.getStyle().split("\\|");
            final int padding5 = activity.getResources().getDimensionPixelSize(R.dimen.size3);
            final int padding2P5 = activity.getResources().getDimensionPixelSize(R.dimen.size1);
            // For "RPG|破解|联机", RPG goes to tagSizeUnitSize, while 破解 and 联机 become tags colored
            // colorNames[1] and colorNames[6]; unknown names get randomColor.
            for (int i = 0; i < styleNames.length; i++) {
                if (i == 0) {
                    tagSizeUnitSize = styleNames[i];
                } else {
                    String color = "";
                    if (styleNames[i].equals("原创"))
                        color = colorNames[0];
                    else if (styleNames[i].equals("破解"))
                        color = colorNames[1];
                    else if (styleNames[i].equals("汉化") || styleNames[i].equals("简体") || styleNames[i].equals("繁体") || styleNames[i].equals("英文")
                            || styleNames[i].equals("日文") || styleNames[i].equals("韩文"))
                        color = colorNames[2];
                    else if (styleNames[i].equals("修改"))
                        color = colorNames[3];
                    else if (styleNames[i].equals("去广告"))
                        color = colorNames[4];
                    else if (styleNames[i].equals("精品"))
                        color = colorNames[5];
                    else if (styleNames[i].equals("联机"))
                        color = colorNames[6];
                    else if (styleNames[i].equals("加速"))
                        color = colorNames[7];
                    else
                        color = randomColor;

                    ColorCustomerRelativeLayout relativeLayout = new ColorCustomerRelativeLayout(activity, 2, color);
                    LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    rlParams.rightMargin = padding5;
                    TextView styleText = new TextView(activity);
                    styleText.setBackgroundResource(R.color.tran);

                    styleText.setTextColor(activity.getResources().getColor(R.color.white));
                    styleText.setTextSize(10);
                    styleText.setGravity(Gravity.CENTER);
                    styleText.setText(styleNames[i]);
                    styleText.setPadding(padding5, padding2P5, padding5, padding2P5);
                    relativeLayout.addView(styleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder.styleLayout.addView(relativeLayout, rlParams);
                }
            }
        }
        // With no style the line starts with " | " followed by the formatted size.
        holder.sizeText.setText(tagSizeUnitSize + " | " + DownloadFormatter.formatSizeLarge(app.getSize()));

        return convertView;
    }

    public static class ViewHolder {

        public DynamicImageView icon;

        public TextView title;

        public LinearLayout styleLayout;

        public ProgressButton downloadButton;

        public TextView sizeText;

        public RelativeLayout itemLayout;
        public RelativeLayout rightLayout;
    }

}
