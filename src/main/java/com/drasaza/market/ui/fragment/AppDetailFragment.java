/*
 * Fills an app detail page from the AppEntity stored in the fragment arguments: screenshot
 * thumbnails, a VIP price table, a horizontal server-opening timeline, folding text sections,
 * author, date and CP lines, a report button, a rebate button and a list of other versions with
 * download buttons. onViewCreated builds all of it and also inflates, once, the rebate form that
 * later serves as dialog content. The rebate button sends a FanLiInfoRequest. onResponse then
 * stores the returned tag and need-id flag and shows the form. The shared clickListener checks the
 * form, copies a text built from it to the clipboard and opens a second dialog leading to a web
 * support page.
 */
package com.drasaza.market.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.http.request.FanLiInfoRequest;
import com.drasaza.market.http.response.CanFanLiResponse;
import com.drasaza.market.ui.Suggestion;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.AppealAppActivity;
import com.drasaza.market.ui.activity.CPActivity;
import com.drasaza.market.ui.activity.ImagesActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.ui.adapter.VipTableAdapter;
import com.drasaza.market.ui.widget.ColumnHorizontalScrollView;
import com.drasaza.market.ui.widget.CustomView.FoldTextView;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.ui.widget.DatePickerPopup;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDetailFragment extends Fragment {
    /**
     * The old-version list and its wrapper are looked up in the host activity's layout, not in
     * this fragment's view.
     */
    private ListView oldVersionListView;
    private LinearLayout oldVersionLayout;
    private OldVersionAdapter oldVersionAdapter;
    private AppEntity appEntity;
    /**
     * Set by casting getActivity(), so the fragment only works when hosted by
     * AppDetailXuanTingActivity.
     */
    private AppDetailXuanTingActivity activity;
    /**
     * Built in onViewCreated as a 500 ms slide that starts one full own-height above the view's
     * place and ends at it.
     */
    private TranslateAnimation mHiddenAction;
    private TableLayout vipPriceTable;
    private ColumnHorizontalScrollView columnScrollView;
    private LinearLayout timelineContainer;
    private RelativeLayout columnArea;
    /**
     * Inflated once in onViewCreated and reused as dialog3's window content on every showing, so
     * typed values stay between showings.
     */
    private View fanliDialogView;
    private LinearLayout roleIdArea;
    private EditText accountInput;
    private EditText roleNameInput;
    private EditText roleIdInput;
    private EditText serverInput;
    private EditText moneyInput;
    private Button checkButton;
    private Button cancelButton;
    /**
     * Created on the first successful rebate response and reused afterwards; the form's cancel
     * button cancels it.
     */
    private AlertDialog dialog3;

    /**
     * Replaced by a new dialog on every successful form check; its two buttons close whichever one
     * is current.
     */
    private AlertDialog supportDialog;
    private TextView dateInput;
    private TextView title;
    private TextView gameName;

    public int versionCode;
    /**
     * Screen width from DownloadFormatter, split evenly among the visible timeline columns.
     */
    private int contentWidth = 0;
    /**
     * contentWidth divided by the visible column count (at most 3), computed in bindTimeline.
     */
    private int columnWidth = 0;
    /**
     * Both arrows are passed to columnScrollView.setParam with whatever values they hold when
     * bindTimeline runs.
     */
    public ImageView leftArrow;
    public ImageView rightArrow;

    /**
     * Index of the timeline entry marked selected. Nothing here changes it, so the first server
     * entry is the selected one.
     */
    private int selectedIndex = 0;
    public boolean enabled = true;

    /**
     * The three date fields hold the last date picked in DatePickerPopup, exactly as the popup
     * delivers them.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Tag from the last successful rebate response. It becomes the final line of the copied text
     * and stays "" until a response arrives.
     */
    private String fanli_tag = "";
    /**
     * Set from the response. When true, the role-id row is shown, the role id is required and it
     * is included in the copied text.
     */
    private boolean fanli_needid = false;
    /**
     * Builds a separate fragment rather than configuring this one. The entity goes in under the
     * key "appEntity", which onViewCreated reads back.
     */
    public AppDetailFragment newInstance(AppEntity entity)
    {
        AppDetailFragment fragment = new AppDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("appEntity",entity);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, as a Fragment must; all binding happens in
        // onViewCreated once the view exists.
        View fragment = inflater.inflate(R.layout.fragment_nestedscroll, container, false);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        // Y goes from -1.0 to 0.0 relative to the view itself, so the view slides down from one
        // height above its final position.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        // Requires arguments holding "appEntity", as newInstance sets them; without it appEntity
        // is null and the first getter call below throws.
        appEntity = (AppEntity) getArguments().getSerializable("appEntity");
        activity =(AppDetailXuanTingActivity) getActivity();
        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because it is later installed directly as dialog3's window
        // content.
        fanliDialogView = inflater2.inflate(R.layout.layout_fanli_dialog,null);
        gameName = (TextView) fanliDialogView.findViewById(R.id.et_gamename);
        gameName.setTextColor(AppSettings.getSkinColor(activity));
        gameName.setText(appEntity.getTitle());
        title = (TextView) fanliDialogView.findViewById(R.id.dialog_title);
        title.setText("生成返利信息");
        roleIdArea = (LinearLayout) fanliDialogView.findViewById(R.id.rl_roleNameId);
        accountInput =(EditText)fanliDialogView.findViewById(R.id.et_account);
        roleNameInput=(EditText) fanliDialogView.findViewById(R.id.et_roleName);
        roleIdInput = (EditText) fanliDialogView.findViewById(R.id.et_roleNameId);
        serverInput=(EditText)fanliDialogView.findViewById(R.id.et_areaserverInfo);
        moneyInput=(EditText)fanliDialogView.findViewById(R.id.et_money);
        dateInput =(TextView)fanliDialogView.findViewById(R.id.et_fanli);
        
        // Pre-fills the form with today's date. The formatter zero-pads while the picker path does
        // not, so March shows as "03月" here but as "3月" after picking.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
        String str = formatter.format(curDate);
        dateInput.setText(str);
        dateInput.setOnClickListener(clickListener);
        checkButton=(Button)fanliDialogView.findViewById(R.id.btn_check);
        checkButton.setOnClickListener(clickListener);
        cancelButton=(Button)fanliDialogView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        // Version code of the running app and the screen width, both read from DownloadFormatter
        // before the timeline needs the width.
        versionCode = DownloadFormatter.getVersionCode(activity);
        contentWidth = DownloadFormatter.getScreenWidth(activity);

       
        //之前版本下载
        oldVersionLayout = (LinearLayout) activity.findViewById(R.id.oldversionList);
      
        
        LinearLayout ll_thumb = (LinearLayout)view.findViewById(R.id.ll_thumb);

        // Cleared first so that binding again does not duplicate thumbnails.
        ll_thumb.removeAllViews();
        if(!StringUtils.isEmpty(appEntity.getThumbnail())) {
            // The thumbnail field is a "|"-separated URL list; "a.png|b.png" yields two images
            // tagged "0" and "1".
            String[] urls = appEntity.getThumbnail().split("\\|");

            final int size = urls.length;
            for(int i=0; i< size; i++) {
                DynamicImageView imageView = new DynamicImageView(activity);
                imageView.setBackgroundResource(R.drawable.bg_detail_shot_thumb);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setThumbnailWidth(ToastUtil.getThumbnailWidth(activity));
                imageView.setThumbnailHeight(ToastUtil.getThumbnailHeight(activity));

                // The index is stored as a String tag and parsed back in onClick, so
                // ImagesActivity opens at the tapped image.
                imageView.setTag(i + "");

                int width = getResources().getDimensionPixelSize(R.dimen.size1);
                int top_bom = getResources().getDimensionPixelSize(R.dimen.size8);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = Integer.parseInt(v.getTag().toString());

                        Intent intent = new Intent(activity, ImagesActivity.class);
                        intent.putExtra("extra_position", position);
                        // ImagesActivity receives the full screenshot and thumbnail strings
                        // unsplit, along with the start position.
                        intent.putExtra("extra_urls", appEntity.getScreenshot());
                        intent.putExtra("extra_bitthumb", appEntity.getThumbnail());

                        startActivity(intent);
                    }
                });

                // Hands each thumbnail to the host activity through registerImageView.
                activity.registerImageView(imageView);

                // Fixed width of size135 and full container height; the size1 value is used as the
                // margin on all four sides.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size135), LinearLayout.LayoutParams.MATCH_PARENT);

                linearParams.leftMargin = width;
                linearParams.rightMargin = width;
                linearParams.topMargin = width;
                linearParams.bottomMargin = width;


                // The image load starts before the view is added to the row.
                imageView.loadImage(urls[i]);
                ll_thumb.addView(imageView, linearParams);
            }
        }



        //VIP页面内容
        bindVipPrice(view);
        // The timeline is bound only when server-opening info exists; otherwise rl_column keeps
        // the visibility from its layout.
        if(!StringUtils.isEmpty(appEntity.getOpenServerInfo())) {
            columnScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
            timelineContainer = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
            columnArea = (RelativeLayout) view.findViewById(R.id.rl_column);
            columnArea.setVisibility(View.VISIBLE);
            bindTimeline(appEntity.getOpenServerInfo());
        }

        bindFoldText(view, R.id.ll_data_package_info, R.id.tv_data_package_info, appEntity.getDataPackageInfo());
        // Line breaks are stripped from the explanation before display. getExplain must be
        // non-null, since replace is called on it directly.
        bindFoldText(view, R.id.ll_explain, R.id.tv_explain, appEntity.getExplain().replace("\n", ""));
        bindFoldText(view, R.id.ll_fileinfo, R.id.tv_fileinfo, appEntity.getFileInfo());
        bindFoldText(view, R.id.ll_fanli, R.id.tv_fanli, appEntity.getFanLiInfo());
        bindFoldText(view, R.id.ll_content, R.id.tv_content, appEntity.getContent());
        bindFoldText(view, R.id.ll_updateinfo, R.id.tv_updateinfo, appEntity.getUpdateInfo());

        TextView language = (TextView) view.findViewById(R.id.tv_language);
        language.setText(getString(R.string.detail_language, appEntity.getLanguage()));

        TextView aunthor = (TextView) view.findViewById(R.id.tv_aunthor);
        aunthor.setText(getString(R.string.detail_author,appEntity.getAunthor()));

        TextView date = (TextView) view.findViewById(R.id.tv_date);
        date.setText(getString(R.string.detail_date,appEntity.getDate()));

        final TextView cp = (TextView) view.findViewById(R.id.tv_cp);
        // A CP id of 0 means no CP. The line then shows the API level derived from the SDK version
        // and is not clickable; any other id shows the underlined CP name linking to CPActivity.
        if(appEntity.getCPId() == 0){
            cp.setText(getString(R.string.detail_APILevel,StorageUtils.getSdkVersionName(appEntity.getSdkVersion())+""));
            cp.setOnClickListener(null);
        }else{
            cp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CPActivity.class);
                    intent.putExtra("extra_cp_name", appEntity.getCP());
                    intent.putExtra("extra_cp_id", appEntity.getCPId());
                    startActivity(intent);
                }
            });
            cp.setText(Html.fromHtml(getString(R.string.detail_cp ,"<u>"+appEntity.getCP()+"</u>")));
        }
        ImageView ds=(ImageView)view.findViewById(R.id.left_email);
        // Tints the icon with the current skin colour, using SRC_IN so only its opaque pixels
        // change.
        ds.setColorFilter(AppSettings.getSkinColor(activity), PorterDuff.Mode.SRC_IN);

        Button report = (Button) view.findViewById(R.id.btn_report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppealAppActivity.class);
                intent.putExtra("extra_app_id", appEntity.getAppId());
                startActivity(intent);
            }
        });
        
        ProgressButton rebateButton=(ProgressButton)view.findViewById(R.id.rb_fanli);
        rebateButton.setCurrentText("申请返利");
        // The rebate button appears only when the app has rebate info, the same condition that
        // shows the tv_fanli section.
        if(StringUtils.isEmpty(appEntity.getFanLiInfo())){
        	rebateButton.setVisibility(View.GONE);
        }else{
        	rebateButton.setVisibility(View.VISIBLE);
        	rebateButton.setOnClickListener(new View.OnClickListener() {
            	
            	
    			@Override
    			public void onClick(View v) {
    				
    				// Sends the rebate check with a fresh CanFanLiResponse. onResponse below acts
    				// only on responses of that type.
    				FanLiInfoRequest f=new FanLiInfoRequest(BaseEntity.class, appEntity.getAppId());
    				CanFanLiResponse t=new CanFanLiResponse();
    				RequestManager.execute(activity, f,t);
    			}
            	});
        }
        
        
        // Called last; it depends on oldVersionLayout having been found in the activity above.
        bindOldVersions(appEntity.getOtherApps());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Parses "level#amount|level#amount" into table rows behind a fixed header row. An entry
     * without exactly one '#' is dropped, so "V1#100|V2#500|bad" yields the header plus two rows.
     */
    private void bindVipPrice(View view) {
        View vipView = view.findViewById(R.id.ll_vipprice);
        if(!StringUtils.isEmpty(appEntity.getmVipPrice())) {
            vipView.setVisibility(View.VISIBLE);

            vipPriceTable = (TableLayout) view.findViewById(R.id.tb_vipPrice);
            // Emptied first so that binding again does not stack old rows.
            vipPriceTable.removeAllViews();
            vipPriceTable.setVisibility(View.VISIBLE);

            String vipPrices = appEntity.getmVipPrice();
            String[] arr = vipPrices.split("\\|");

            // split never returns null and always yields at least one element, so this branch runs
            // whenever the string is non-empty.
            if(null != arr && arr.length > 0) {
                int size = arr.length;
                List<Suggestion> array = new ArrayList<Suggestion>();
                array.add(new Suggestion("VIP等级", "充值金额(RMB)"));
                for(int i=0; i< size; i++) {
                    String item = arr[i];
                    String[] suggestion = item.split("#");
                    if(null != suggestion && suggestion.length == 2) {
                        array.add(new Suggestion(suggestion[0], suggestion[1]));
                    }
                }

                final VipTableAdapter adapter = new VipTableAdapter(activity, array);
                // Each row comes from adapter.getView with no convertView or parent and is added
                // straight to the table, so no row is recycled.
                for (int i = 0; i < adapter.getCount(); i++) {
                    vipPriceTable.addView(adapter.getView(i, null, null));
                }
            }
        }
        else{
            vipView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects "time|area|server" entries joined by '#'. Each entry needs at least three '|' parts,
     * because indexes 0 to 2 are read without checking.
     */
    private void bindTimeline(String openServerInfo) {
        timelineContainer.removeAllViews();
        String[] servers = openServerInfo.split("#");
        int size = servers.length;

        // The scroll view gets its width, container, arrows and column area before the items are
        // added.
        columnScrollView.setParam(activity, contentWidth, timelineContainer, leftArrow, rightArrow, columnArea);

        // At most three columns share the width. With 5 servers on a 1080 px screen each column is
        // 360 px; with 2 servers each is 540 px. Every item is then narrowed by size4.
        int columns = size >= 3 ? 3 : size;
        columnWidth = contentWidth / columns;

        int left = getResources().getDimensionPixelSize(R.dimen.size4);
        for(int i=0; i< size; i++) {
            String item = servers[i];
            String[] server = item.split("\\|");

            String time = server[0];
            String area = server[1];
            String server_name = server[2];

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(columnWidth - left, LinearLayout.LayoutParams.WRAP_CONTENT);
            View convertView = LayoutInflater.from(activity).inflate(R.layout.item_timeline, null);
            TextView text = (TextView)convertView.findViewById(R.id.show_title);
            text.setText(area + " " + server_name);

            TextView serverTime = (TextView)convertView.findViewById(R.id.show_time);
            serverTime.setTextColor(AppSettings.getSkinColor(activity));

            serverTime.setText(time);

            if(selectedIndex == i){
                convertView.setSelected(true);
            }

            // Added at index i, so items keep the order they have in the string.
            timelineContainer.addView(convertView, i, mParams);
        }
    }


    /**
     * Hides both the wrapper and the text when the content is empty. Otherwise it shows black
     * plain text, except the explanation, which gets the skin colour and is passed to setContent
     * wrapped in bold tags.
     */
    private void bindFoldText(View view, int ll_id, int tv_id, String content) {
        View container = view.findViewById(ll_id);
        FoldTextView textView = (FoldTextView) view.findViewById(tv_id);
        if(StringUtils.isEmpty(content)) {
            container.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        else {
            container.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            // Black is set first for every section; the explanation branch then overrides it with
            // the skin colour.
            textView.setTextColor(Color.BLACK);

            if(tv_id == R.id.tv_explain) {
                textView.setTextColor(AppSettings.getSkinColor(activity));
                textView.setContent("<b>"+content+"</b>", true);
            }
            else {
                textView.setText(content);
            }
        }
    }

    /**
     * Acts only on a CanFanLiResponse. With no task error and code 0 it stores the tag and need-id
     * flag and shows the form. A non-zero code shows nothing, and a task error shows its message
     * as a toast.
     */
    public void onResponse(HttpResponse httpResponse) {
    	
    	if(httpResponse instanceof CanFanLiResponse) {
            AsyncTask.TaskError error = httpResponse.getTaskError();
            if(error == AsyncTask.TaskError.NONE) {
            	
               BaseEntity fanliEntity = httpResponse.getBaseEntity();
               if(fanliEntity.getCode()==0){
                   
                   fanli_tag = fanliEntity.getmTag();
                   fanli_needid = fanliEntity.ismNeedId();

                   // The dialog is created on the first success and reused, so its content view is
                   // always the single fanliDialogView.
                   if( dialog3==null)
                   {
                     dialog3=new AlertDialog.Builder(activity).create();
                   }
                   if(fanli_needid){
                	   roleIdArea.setVisibility(View.VISIBLE);
                   }else{
                	   roleIdArea.setVisibility(View.GONE);
                   }
                   
                   // show() comes before setContentView so the custom view replaces the alert
                   // layout that show installs.
                   dialog3.show();

                   Window window3=dialog3.getWindow();
                   // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it holds no text field at build
                   // time. Clearing it lets the form's EditTexts open the soft keyboard.
                   window3.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                   window3.setContentView(fanliDialogView);

                }
            
            }else{
            	 ToastUtil.showToast(activity, httpResponse.getTaskErrorMessage());
            }



        }
    }

    /**
     * Shows the section only for a non-null, non-empty list. The list view is looked up in the
     * activity's layout and gets a fresh adapter on each call.
     */
    private void bindOldVersions(List<AppEntity> apps) {
        if (apps != null && apps.size() > 0) {
            oldVersionLayout.setVisibility(View.VISIBLE);
            oldVersionAdapter = new OldVersionAdapter();
            oldVersionAdapter.setItems(apps);
            oldVersionListView = (ListView) activity.findViewById(R.id.oldversionListView);
            oldVersionListView.setAdapter(oldVersionAdapter);
            oldVersionListView.setVerticalScrollBarEnabled(false);
            oldVersionListView.setScrollbarFadingEnabled(false);
            oldVersionListView.setFastScrollEnabled(false);
        } else {
            oldVersionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Backs the old-version list. getView reads straight from items, while getItem and getItemId
     * return fixed values.
     */
    private class OldVersionAdapter extends BaseAdapter {
        private List<AppEntity> items = new ArrayList<AppEntity>();

        public void setItems(List<AppEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            final OldVersionHolder holder ;
            // Inflates and caches view references in a holder only for new rows; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null){
                holder = new OldVersionHolder();
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_oldversion_all, null);
                holder.titleView = (TextView)convertView.findViewById(R.id.textTitle);
                holder.contentView = (TextView)convertView.findViewById(R.id.textContent);
                holder.childTitleView = (TextView)convertView.findViewById(R.id.Child_textTitle);
                holder.childArea = (RelativeLayout)convertView.findViewById(R.id.child_area);
                holder.rightArea = (RelativeLayout)convertView.findViewById(R.id.ll_right);
                holder.downloadButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
                
                holder.oldVersionArea = (LinearLayout) convertView.findViewById(R.id.olderversion_area);
                convertView.setTag(holder);
            }else{
                holder = (OldVersionHolder) convertView.getTag();
            }

            final AppEntity app = items.get(position);
            if(null != app) {
                String url = "";
                if (!StringUtils.isEmpty(app.getFileLink())) {
                    if (!app.getFileLink().toLowerCase().contains("http")) {
                        url = app.getFileLink();
                    }
                } else if (!StringUtils.isEmpty(app.getFileData())) {
                    if (!app.getFileData().toLowerCase().contains("http")) {
                        url = app.getFileData();
                    }
                }


                // Shown as versionName(versionCode).
                holder.titleView.setText(app.getmVersionName() + "(" + app.getVersionCode() + ")");

                DecimalFormat dd = new DecimalFormat("#.00");
                Long aLong = app.getSize();
                // The size is in KB. Below 1024 it is shown as is, for example "800KB"; otherwise
                // it is divided by 1024.0 with two decimals, so 2560 becomes "2.50MB" and 1024
                // becomes "1.00MB".
                String sizeStr = app.getSize() < 1024 ? ( aLong + "KB") : (dd.format(aLong/1024.0) + "MB");
                holder.contentView.setText(app.getDate() + " " +sizeStr);

                holder.childTitleView.setText(app.getFileInfo()+ "\n" +app.getUpdateInfo());

                StringBuffer sb = new StringBuffer();
                String versionInfo = "";
                String updateInfo = "";
                // The dialog message is the version-note block followed by the update-note block.
                // With only update info it starts with a newline; with neither it is "".
                if (!StringUtils.isEmpty(app.getFileInfo())) {
                    sb.append("版本说明");
                    sb.append(":\n");
                    sb.append(app.getFileInfo());
                    versionInfo = sb.toString();
                }
                StringBuffer sb2 = new StringBuffer();
                if (!StringUtils.isEmpty(app.getUpdateInfo())) {
                    sb2.append(versionInfo);
                    sb2.append("\n更新说明");
                    sb2.append(":\n");
                    sb2.append(app.getUpdateInfo());

                    updateInfo = sb2.toString();
                }
                else {
                    updateInfo = versionInfo;
                }

                // An empty url means the normal download path: a confirm dialog, then a download
                // through AppButtonText.
                if (StringUtils.isEmpty(url)) {
                    final String finalUpdateInfo = updateInfo;
                    holder.downloadButton.setCurrentText("下载");
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showDialog(activity, "其他版本下载", finalUpdateInfo, "取消", null, "下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A download already known for this app id is resumed or
                                    // handled through handleDownload; otherwise a new download
                                    // starts from this old-version entity.
                                    final DownloadEntity downloadEntity = DownloadManager.getDownloadByAppId(activity, app.getAppId());
                                    if (downloadEntity != null) {
                                        int networkType = NetworkUtils.getNetworkType(activity);
                                        // only a mobile-network download in status 1 or -1 asks for confirmation
                                        if (networkType == ConnectivityManager.TYPE_WIFI || networkType < 0 || (downloadEntity.getStatus() != 1 && downloadEntity.getStatus() != -1)) {
                                            AppButtonText.handleDownload(activity, downloadEntity);
                                        } else {
                                            // With the wifi reminder turned off, a mobile-network
                                            // download goes ahead without asking.
                                            if (AppSettings.isWifiRemind(activity)) {
                                                ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        AppButtonText.handleDownload(activity, downloadEntity);
                                                    }
                                                }, "取消", null);
                                            } else {
                                                AppButtonText.handleDownload(activity, downloadEntity);
                                            }
                                        }
                                    } else {
                                        AppButtonText.startDownload(activity, app);
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    // A row with a non-http link gets a grey button whose tap only shows that link
                    // in a toast.
                    final String tempUrl = url;
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showToast(activity, tempUrl);
                        }
                    });
                    holder.downloadButton.setCurrentText("下载");
                    holder.downloadButton.setButtonColor(Color.GRAY);
                }
            }
            return convertView;
        }
    }

    /**
     * One holder is kept per row view through setTag, so findViewById runs once per inflated row.
     */
    public static class OldVersionHolder {
        TextView titleView;
        TextView contentView;
        TextView childTitleView;
        RelativeLayout childArea;
        RelativeLayout rightArea;
        ProgressButton downloadButton;
        LinearLayout oldVersionArea;
    }
    
    
    
    /**
     * Shared by the three clickable views in the rebate form: the date field, the confirm button
     * and the cancel button.
     */
    private View.OnClickListener clickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {


			case R.id.et_fanli:
				// A new popup is created on every tap, and the listener is attached right after it
				// is shown.
				DatePickerPopup datePickerPopup = new DatePickerPopup(activity);
				datePickerPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

				datePickerPopup.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {
					@Override
					public void onDateSelected(int year, int month, int day) {
						selectedYear = year;
						selectedMonth = month;
						selectedDay = day;
						// Writes the picked date without zero padding, in the same year, month,
						// day order as the initial text.
						dateInput.setText(selectedYear + "年" + selectedMonth + "月" + selectedDay+"日");
					}
				});
				break;
			case R.id.btn_check:
				String aST = accountInput.getText().toString();
				String roNT = roleNameInput.getText().toString();
				String roNIT = roleIdInput.getText().toString();
				String seT = serverInput.getText().toString();
				String moT = moneyInput.getText().toString();
                String dt = dateInput.getText().toString();


				// Checks run in this order: account, role name, role id (only when fanli_needid),
				// server, amount, date. The first empty one shows a toast and stops, leaving the
				// form open.
				if(StringUtils.isEmpty(aST)){
					ToastUtil.showToast(activity,"请填写账号");
				}else{

                    if (StringUtils.isEmpty(roNT)) {
                        ToastUtil.showToast(activity, "请填写角色名");
                    }else{
                        if(fanli_needid && StringUtils.isEmpty(roNIT)){
                            ToastUtil.showToast(activity, "请填写角色Id(点击游戏头像查看)");
                        } else {
                            if (StringUtils.isEmpty(seT)) {
                                ToastUtil.showToast(activity, "请填写区服编号");
                            } else {
                                if (StringUtils.isEmpty(moT)) {
                                    ToastUtil.showToast(activity, "请填写当日累计金额");
                                } else {
                                    if (StringUtils.isEmpty(dt)) {
                                        ToastUtil.showToast(activity, "请填写充值日期");
                                    } else {
                                        // One labelled line per field. The role-id line is present
                                        // only when fanli_needid is true, and the tag from the
                                        // last response is the final line.
                                        String fanliInfo = "乐游充值信息：\n" + "账号：" + aST + "\n" + "角色名字：" + roNT + "\n"
                                                + (fanli_needid ? "角色ID："+roNIT+"\n" : "") + "游戏："
                                                + appEntity.getTitle()+"\n"
                                                + "区服："+seT
                                                + "\n金额："
                                                + moT + "\n" + "充值时间：" + dt + "\n标识："
                                                +fanli_tag;


                                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Copied as plain text before the support dialog opens, so
                                        // the user can paste it there.
                                        cmb.setPrimaryClip(ClipData.newPlainText("Label", fanliInfo));
                                        ToastUtil.showToast(activity, "返利信息复制成功");
                                        //弹出复制页面
                                        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        final View replyLayout = inflater2.inflate(R.layout.layout_reply, null);
                                        final EditText replyContent = (EditText) replyLayout.findViewById(R.id.et_reply);
                                        final TextView noCopyTextView = (TextView)replyLayout.findViewById(R.id.noCopyContent);


                                        noCopyTextView.setVisibility(View.VISIBLE);
                                        noCopyTextView.setText("已复制您的返利信息，您可以直接粘贴到输入框发送给乐游客服");

                                        LinearLayout starLayout = (LinearLayout) replyLayout.findViewById(R.id.ratingStarArea);
                                        starLayout.setVisibility(View.GONE);
                                        // Also pre-fills the reply field with the same text, so
                                        // the user can see or edit what was copied.
                                        replyContent.setText(fanliInfo);
                                        Button bt_send = (Button) replyLayout.findViewById(R.id.btn_check);
                                        bt_send.setText("联系客服");
                                        bt_send.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {

                                                Intent intent = new Intent(activity, WebActivity.class);
                                                intent.putExtra("extra_title", "在线客服");
                                                // The support page receives the game title, user id,
                                                // app id, device model and app version as query
                                                // parameters.
                                                intent.putExtra("extra_url", "https://support.gamecenter.example/kefu.aspx?GameName=" + appEntity.getTitle() + "&UserId=" + AppSettings.getUserId(activity) + "&AppId=" + appEntity.getAppId() + "&Phone=" + Build.MODEL +"&AppVersion="+ DownloadFormatter.getVersionName(activity));

                                                activity.startActivity(intent);


                                                // supportDialog is the dialog created below, which
                                                // always exists before this button can be tapped.
                                                supportDialog.dismiss();
                                                if(supportDialog!=null)
                                                {
                                                    supportDialog.cancel();
                                                }
                                            }
                                        });
                                        Button bt_cancel = (Button) replyLayout.findViewById(R.id.btn_cancel);

                                        //弹出回复框
                                        supportDialog = new AlertDialog.Builder(activity).create();
                                        supportDialog.show();
                                        Window  window = supportDialog.getWindow();
                                        window.setContentView(replyLayout);
                                        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                                        // Looked up in the window after setContentView, so it
                                        // finds the title view of the reply layout.
                                        TextView title = (TextView) window.findViewById(R.id.dialog_title);
                                        title.setText("返利信息");

                                        bt_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                if(supportDialog!=null)
                                                {
                                                    supportDialog.cancel();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
				}
				break;
			case R.id.btn_cancel:
				// dialog3 exists here, since the cancel button is only reachable inside the dialog
				// that onResponse created.
				dialog3.cancel();
				break;


			}
		}

    };
}
