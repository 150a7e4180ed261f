/*
 * Drives the filter drawer of SearchSubjectActivity. Three tables (game class = 1, language = 2,
 * game type = 3) hold TextView items that work as single-choice chips. A click toggles the item's
 * selected state and writes its value into the matching selected_* TextView. Confirm reads those
 * texts and the two size fields, turns empty values into -1, calls activity.applyFilter, closes
 * the drawer and hides the keyboard. Three fields, gameClassEnabled, languageEnabled and
 * selectionMode, enforce rules between the tables: game class tag "2" disables the language table,
 * and a game type named "BT手游" disables both. The type table gets its click handlers only in
 * onResponse, after the controller has handled the response.
 */
package com.drasaza.market.ui.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppTypeEntity;
import com.drasaza.market.ui.activity.SearchSubjectActivity;
import com.drasaza.market.ui.home.SearchSubjectController;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.text.StringUtils;

public class SearchFilterFragment extends Fragment{

	/**
	 * Used as the background of selected chips, with grayColor for unselected ones.
	 */
	private int skinColor;//主题颜色
	private int grayColor;

    private DrawerLayout drawerLayout;
    private FrameLayout drawerContent;
    private SearchSubjectActivity activity;
    private RelativeLayout backView,fileSizeLayout,typeLayout;
    private Button resetButton,confirmButton;
    private TableLayout gameClassTable,languageTable,typeTable;
    private EditText minSizeEdit,maxSizeEdit;
    private TextView selectedGameClassView,selectedLanguageView,selectedGameTypeView;
    private SearchSubjectController controller;

    private String minSizeValue,maxSizeValue,gameClassValue,languageValue,gameTypeValue;
    private boolean gameClassEnabled = true,languageEnabled = true;//游戏分类、语言是否可用
    /**
     * Set to 1 when game class "2" locks the language table. When a game type is deselected or
     * changed, it decides whether the language table may be re-enabled.
     */
    private int selectionMode = 0;//0：游戏分类、语言全部可用，1：游戏分类可用，语言不可用

    /**
     * Must be set before onResponse is called, since onResponse calls the controller directly.
     */
    public void setCallback(SearchSubjectController callback) {
        controller = callback;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	activity = (SearchSubjectActivity) getActivity();

        // Looks up the system status bar height. If the resource is not found, the height stays 0
        // and colorArea collapses to zero height.
        int id = getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        int dimensionPixelSize = 0;
        if (id > 0) {
            dimensionPixelSize = getResources().getDimensionPixelSize(id);
        }
        View root = inflater.inflate(R.layout.fragment_patrol_filter, null);
        RelativeLayout colorArea = (RelativeLayout) root.findViewById(R.id.colorArea);
        if(colorArea!=null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
            layoutParams.height = dimensionPixelSize;
            colorArea.setLayoutParams(layoutParams);
        }
        // Both colours must be read before bindViews and setupListeners, because bindItemClicks
        // builds chip backgrounds from them.
        skinColor = AppSettings.getSkinColor(activity);
        grayColor = activity.getResources().getColor(R.color.gray3);
        bindViews(root);
        setupListeners();
        return root;
    }
    private void setupListeners(){
        backView.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // The type table is not bound here; onResponse binds it.
        bindItemClicks(gameClassTable,1);
        bindItemClicks(languageTable,2);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_back://关闭筛选页
                    drawerLayout.closeDrawer(drawerContent);
                    break;
                case R.id.btn_reset://重置为默认值
                    resetFilters();
                    break;
                case R.id.btn_confirm:// 确定按钮
                    // Values come from the selected_* texts that the item clicks maintain, not
                    // from the chips' selected state.
                    TextView selectedGameClassView = (TextView) gameClassTable.findViewById(R.id.selected_gameclass);
                    gameClassValue = selectedGameClassView.getText().toString();
                    TextView selectedLanguageView = (TextView) languageTable.findViewById(R.id.selected_Language);
                    languageValue = selectedLanguageView.getText().toString();
                    minSizeValue = minSizeEdit.getText().toString();
                    maxSizeValue = maxSizeEdit.getText().toString();
                    TextView selectedGameType = (TextView) typeLayout.findViewById(R.id.selected_GameType);
                    gameTypeValue = selectedGameType.getText().toString();

                    // -1 means no constraint. For example, an empty min field and a max of "500"
                    // give minSize -1 and maxSize 500. Text that is not a plain int makes
                    // Integer.parseInt throw NumberFormatException.
                    int gameClass = -1,gameType = -1,minSize = -1,maxSize = -1;
                    if (!StringUtils.isEmpty(gameClassValue)){
                        gameClass = Integer.parseInt(gameClassValue);//游戏分类
                    }
                    if (!StringUtils.isEmpty(gameTypeValue)){
                        gameType = Integer.parseInt(gameTypeValue);//游戏类型
                    }
                    if (!StringUtils.isEmpty(minSizeValue)){//最小文件大小
                        minSize = Integer.parseInt(minSizeValue);
                    }
                    if (!StringUtils.isEmpty(maxSizeValue)){//最大文件大小
                        maxSize = Integer.parseInt(maxSizeValue);
                    }

                    // The language is passed as its raw text, which is empty when none is chosen.
                    // The second argument is always 2.
                    activity.applyFilter(gameType, 2 , gameClass, minSize, maxSize, languageValue);

                    drawerLayout.closeDrawer(drawerContent);

                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {//隐藏输入法
                        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    }
                    break;
            }
        }
    };
    private void bindViews(View root) {
        // The drawer views come from the activity's layout, not from this fragment's root, so they
        // must exist in the host activity.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.homerl);
        drawerContent = (FrameLayout) getActivity().findViewById(R.id.drawer_content);
        fileSizeLayout = (RelativeLayout) root.findViewById(R.id.rl_filesize_rel);
        typeLayout = (RelativeLayout) root.findViewById(R.id.rl_type_rel);
        backView = (RelativeLayout) root.findViewById(R.id.iv_back);
        gameClassTable = (TableLayout) root.findViewById(R.id.table1);
        languageTable = (TableLayout) root.findViewById(R.id.table2);
        typeTable = (TableLayout) root.findViewById(R.id.table3);
        resetButton = (Button) root.findViewById(R.id.btn_reset);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);

        // The size fields are looked up inside fileSizeLayout, and the selected-type text inside
        // typeLayout.
        minSizeEdit = (EditText) fileSizeLayout.findViewById(R.id.min_size);
        maxSizeEdit = (EditText) fileSizeLayout.findViewById(R.id.max_size);
        selectedGameClassView = (TextView) gameClassTable.findViewById(R.id.selected_gameclass);
        selectedLanguageView = (TextView) languageTable.findViewById(R.id.selected_Language);
        selectedGameTypeView = (TextView) typeLayout.findViewById(R.id.selected_GameType);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public void onResponse(HttpResponse response)  {
        controller.onResponse(response);
        // Binds the type table after the controller has handled the response, so items present at
        // that point get backgrounds and click handlers. A later call replaces both.
        bindItemClicks(typeTable,3);
    }
    /**
     * 创建带圆角的矩形Drawable
     *
     * @param color  填充颜色，例如 0xFFFF0000（红色）
     * @param radius 圆角半径，单位：像素
     * @return GradientDrawable
     */
    public static GradientDrawable createRoundedDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius); // 设置圆角
        return drawable;
    }
    /**
     * 给目标视图（按钮、布局等）动态添加两种状态的背景：未选中/选中
     *
     * @param backgroundUncheckedColor 未选中背景色
     * @param backgroundCheckedColor   选中背景色
     * @param view                     要设置背景的视图
     */
    public void applyStateBackground(int backgroundUncheckedColor,
                                      int backgroundCheckedColor,
                                      View view) {
        // The corner radius is 5 dp, converted to pixels for this activity's display.
        GradientDrawable uncheckedDrawable = createRoundedDrawable(backgroundUncheckedColor, DownloadFormatter.dpToPx(activity,5));
        GradientDrawable checkedDrawable = createRoundedDrawable(backgroundCheckedColor, DownloadFormatter.dpToPx(activity,5));
        StateListDrawable stateDrawable = new StateListDrawable();
        // A view whose setSelected state changes switches between the checked and unchecked
        // drawable.
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
        stateDrawable.addState(new int[]{-android.R.attr.state_selected}, uncheckedDrawable);
        // setBackground needs API 16, so older devices get no state background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(stateDrawable);
		}
    }


    // 遍历 ViewGroup 并设置子 TextView 选中状态
    /**
     * 递归将TableLayout中已选中的子TextView设置为指定的selected状态
     * @param viewGroup TableLayout
     * @param selected 是否选中
     */
    private void setChildrenSelected(ViewGroup viewGroup, boolean selected) {
        // Only children that are already selected are changed. Passing true therefore changes
        // nothing, and every caller passes false to clear a selection.
        if (viewGroup == null) return;

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
            	TextView childView = (TextView) child;
            	if(childView.isSelected()){
            		childView.setSelected(selected);
            	}
            } else if (child instanceof ViewGroup) {
                // 递归处理嵌套的布局
                setChildrenSelected((ViewGroup) child, selected);
            }
        }
    }
    /**
     * 递归设置TableLayout中所有子Textview的enabled
     * @param viewGroup TableLayout
     * @param enabled 是否可用
     */
    private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
        // Every TextView at any depth is changed, whether selected or not.
        if (viewGroup == null) return;

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setEnabled(enabled);
            } else if (child instanceof ViewGroup) {
                // 递归处理嵌套的布局
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }
    // 遍历 TableLayout 中所有 TextView，并设置点击事件
    /**
     * 遍历 ViewGroup 中所有 TextView，并设置点击事件
     * 1 游戏分类，2 语言,3 游戏类型
     */
    private void bindItemClicks(ViewGroup group, final int type) {
        // Recurses through nested rows. In the recursive calls, group is the item's immediate
        // parent, not the whole table.
        if (group == null) return;
        int childrenCount = group.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = group.getChildAt(i);

            if (child instanceof TextView) {
                final TextView item = (TextView) child;
                applyStateBackground(grayColor,skinColor,item);//设置背景色
                item.setGravity(Gravity.CENTER);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//切换选中状态
                        // Clicking a selected item deselects it. Its selected_* text is cleared
                        // too.
                        if(item.isSelected()){
                            item.setSelected(false);
                            if(type == 1){ selectedGameClassView.setText(""); }
                            if(type == 2){ selectedLanguageView.setText(""); }
                            if(type == 3){ selectedGameTypeView.setText(""); }
                            // For game class and language items, the tag's string form is the
                            // value written into the selected_* text. For type items, the tag is
                            // an AppTypeEntity.
                            String tag = item.getTag().toString();
                            // Deselecting game class "2" lifts its lock, re-enables the language
                            // table and returns selectionMode to 0.
                            if(type == 1 && tag.equals("2")){
                                setChildrenEnabled(languageTable,true);//语言可用
                                languageEnabled=true;
                                selectionMode = 0;
                            }
                            if(type == 3 ){//取消游戏类型
                                AppTypeEntity tag1 = (AppTypeEntity) item.getTag();
                                if(tag1.getTypeName().equals("BT手游")){//BT手游
                                    // Choosing "BT手游" sets both flags false, so deselecting it
                                    // takes the else branch and re-enables both tables. If either
                                    // flag is still true, the game class is re-enabled, and the
                                    // language only when selectionMode is 1.
                                    if(languageEnabled || gameClassEnabled){
                                        if(!gameClassEnabled){
                                            setChildrenEnabled(gameClassTable,true);
                                            gameClassEnabled = true;
                                        }
                                        if(!languageEnabled){
                                            if(selectionMode == 1){
                                                setChildrenEnabled(languageTable,true);
                                                languageEnabled=true;
                                            }
                                        }

                                    }else{
                                        setChildrenEnabled(gameClassTable,true);
                                        setChildrenEnabled(languageTable,true);
                                        languageEnabled=true;
                                        gameClassEnabled = true;
                                    }

                                }
                            }
                        }else{//没有选中
                            // The previous choice is cleared first, so at most one item in this
                            // table stays selected.
                            setChildrenSelected(type == 1 ? gameClassTable : (type == 2 ? languageTable : group), false);//清除当前组的选中状态
                            if(type == 1){//游戏分类
                                // While the game class is disabled, a click selects nothing.
                                if(gameClassEnabled){//游戏分类可用
                                    String tag = item.getTag().toString();
                                    selectedGameClassView.setText(tag);
                                    // Tag "2" locks the language table: its selection and text are
                                    // cleared, it is disabled, and selectionMode becomes 1. Any
                                    // other tag re-enables the language table if it was off.
                                    if(tag.equals("2")){
                                        selectedLanguageView.setText("");
                                        setChildrenSelected(languageTable, false);
                                        setChildrenEnabled(languageTable,false);
                                        languageEnabled=false;
                                        selectedLanguageView.setText("");
                                        selectionMode = 1;
                                    }else{
                                        if(!languageEnabled){
                                            setChildrenEnabled(languageTable,true);
                                            languageEnabled=true;
                                        }
                                    }
                                    item.setSelected(true);
                                }
                            }
                            if(type == 2){//语言
                                // Language clicks are ignored while the table is disabled by game
                                // class "2" or by "BT手游".
                                if(languageEnabled){//语言可用
                                    selectedLanguageView.setText(item.getTag().toString());
                                    item.setSelected(true);
                                }
                            }
                            if(type == 3){//游戏类型
                                setChildrenSelected(typeTable, false);
                                item.setSelected(true);
                                AppTypeEntity tag = (AppTypeEntity) item.getTag();

                                // The type id is stored as decimal text, and confirm parses it
                                // back with Integer.parseInt.
                                selectedGameTypeView.setText(""+ tag.getTypeId());

                                // Choosing "BT手游" clears and disables both other tables and sets
                                // both flags false.
                                if(tag.getTypeName().equals("BT手游")){//BT手游
                                    setChildrenEnabled(gameClassTable,false);//游戏分类，语言都被禁用
                                    setChildrenEnabled(languageTable,false);
                                    setChildrenSelected(gameClassTable, false);
                                    setChildrenSelected(languageTable, false);
                                    selectedGameClassView.setText("");
                                    selectedLanguageView.setText("");

                                    languageEnabled=false;
                                    gameClassEnabled = false;
                                }else{
                                    // Switching from "BT手游" to another type finds both flags
                                    // false, re-enables both tables and resets selectionMode to 0.
                                    if(!languageEnabled && !gameClassEnabled){//二个都是禁用状态
                                        setChildrenEnabled(gameClassTable,true);
                                        setChildrenEnabled(languageTable,true);
                                        languageEnabled=true;
                                        gameClassEnabled = true;
                                        selectionMode = 0;
                                    }else {
                                        // If only the game class is disabled, it is re-enabled and
                                        // selectionMode becomes 1. The language table is
                                        // re-enabled only while selectionMode is 0.
                                        if(!gameClassEnabled){
                                            setChildrenEnabled(gameClassTable,true);
                                            gameClassEnabled = true;
                                            selectionMode = 1;
                                        }
                                        if(!languageEnabled){
                                            if(selectionMode == 0){
                                                setChildrenEnabled(languageTable,true);
                                                languageEnabled=true;
                                                selectionMode = 0;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                // 递归处理嵌套布局
                bindItemClicks((ViewGroup) child,type);
            }
        }
    }
    /**
     * 重置过滤数据
     */
    public void resetFilters() {
        setChildrenSelected(gameClassTable, false);
        setChildrenSelected(languageTable, false);
        setChildrenSelected(typeTable, false);

        setChildrenEnabled(gameClassTable, true);
        setChildrenEnabled(languageTable, true);


        minSizeEdit.setText("");
        maxSizeEdit.setText("");
        selectedGameClassView.setText("");
        selectedLanguageView.setText("");
        selectedGameTypeView.setText("");

        gameClassEnabled = true;
        languageEnabled = true;
        selectionMode = 0;
    }

}
