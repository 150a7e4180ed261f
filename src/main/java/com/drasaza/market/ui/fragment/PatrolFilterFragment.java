/*
 * Drives a side-drawer filter panel for the app list: it reads launch extras from the host
 * AppListActivity, wires single-choice option tables for game class, language and game type, and
 * on confirm parses the choices into integers for the activity's applyFilter before closing the
 * drawer. The TextViews selected_gameclass, selected_Language and selected_GameType hold each
 * group's current choice: option click handlers write them, and the confirm handler reads them
 * back. The flags gameClassEnabled, languageEnabled and languageState track which groups are
 * locked by another group's choice. The type table gets its listeners only through handleResponse,
 * after AppTypeView has consumed the server response.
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
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.home.AppTypeView;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.text.StringUtils;

/**
 * 侧拉筛选
 */
public class PatrolFilterFragment extends Fragment {
    /**
     * Set by a cast in onCreateView, so the fragment must be hosted by an AppListActivity; the
     * intent extras and applyFilter both come from it.
     */
    private AppListActivity activity;

    private RelativeLayout backButton;
    private TableLayout gameClassTable, languageTable, gameTypeTable;
    private RelativeLayout fileSizeArea, typeArea;
    private Button resetButton, confirmButton;
    private EditText minSizeInput, maxSizeInput;
    private TextView selectedGameClassView, selectedLanguageView, selectedGameTypeView;
    private DrawerLayout drawerLayout;
    private FrameLayout drawerContent;
    /**
     * Snapshot of the choices, taken only when confirm is pressed, from the selected_* views and
     * the two size inputs.
     */
    private String gameClassValue, languageValue, minSizeValue, maxSizeValue, gameTypeValue;

    /**
     * Launch extra "style": 2 pre-clicks option typeData3 in the game class table, 1 pre-clicks
     * typeData2, and any other value clicks nothing.
     */
    private int style = 0;
    /**
     * When the launch extra is true, the minimum size field is pre-filled with 200.
     */
    private boolean isBig = false;
    private String language = "";
    /**
     * These flags mirror whether each table's TextViews are enabled, so handlers re-enable a table
     * only when it was actually locked.
     */
    private boolean gameClassEnabled = true, languageEnabled = true;//游戏类型和游戏语言是否可用
    /**
     * Set to 1 when class tag "2" locks the language table, so deselecting the "BT手游" type
     * restores languages only if class was not the cause of the lock.
     */
    private int languageState = 0;//BT手游关闭后游戏语言默认选择。
    /**
     * Read at the end of onViewCreated; when it is 1, wiring the type table auto-clicks the "BT手游"
     * option.
     */
    private int shouyouFlag = 0;//是否从首页进入进行跳转 0 ----》不跳转

    /**
     * Built in onCreateView with the host activity and fed server data through handleResponse.
     */
    private AppTypeView appTypeView;//筛选类型view


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (AppListActivity) getActivity();
        appTypeView = new AppTypeView(activity);

        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_patrol_filter, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getIdentifier returns 0 when the system dimension is missing, which leaves
        // statusBarHeight at 0 below.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        style = activity.getIntent().getIntExtra("style", 0);
        isBig = activity.getIntent().getBooleanExtra("isBig", false);
        language = activity.getIntent().getStringExtra("language");

        int statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        RelativeLayout colorArea = view.findViewById(R.id.colorArea);
        if (colorArea != null) {
            // The top color strip is resized to the status bar height, or to 0 if the resource was
            // not found.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
            layoutParams.height = statusBarHeight;
            colorArea.setLayoutParams(layoutParams);
        }
        //皮肤颜色和灰色
        skinColor = AppSettings.getSkinColor(activity);
        // Both colors must be loaded before setupListeners, because setupOptionClicks builds each
        // option's background from them.
        grayColor = activity.getResources().getColor(R.color.gray3);

        // 初始化views
        bindViews(view);

        // 绑定事件
        setupListeners();

        // The preselections use performClick, so they run through the option listeners and must
        // come after setupListeners; with style 2 the language preselection is skipped.
        if (style == 2) {
            TextView mTypeData3 = gameClassTable.findViewById(R.id.typeData3);
            mTypeData3.performClick();
        } else {
            if (style == 1) {
                TextView mTypeData2 = gameClassTable.findViewById(R.id.typeData2);
                mTypeData2.performClick();
            }
            // Only the value "cn" preselects tvChinese.
            if (!StringUtils.isEmpty(language) && language.equals("cn")) {//游戏中文
                TextView chinese = languageTable.findViewById(R.id.tvChinese);
                chinese.performClick();
            }
        }
        if (isBig) {
            minSizeInput.setText("200");
        }
        // Read after the preselections; it only matters when handleResponse later wires the type
        // table.
        shouyouFlag = activity.getIntent().getIntExtra("isShouyou", 0);
    }

    //添加所有点击事件
    private void setupListeners() {

        // All three buttons share one listener that branches on the view id.
        backButton.setOnClickListener(filterClickListener);

        resetButton.setOnClickListener(filterClickListener);

        // The type table is not wired here; that waits for handleResponse.
        confirmButton.setOnClickListener(filterClickListener);

        // 添加gameClassTable的点击事件
        setupOptionClicks(gameClassTable, 1);

        // 添加languageTable的点击事件
        setupOptionClicks(languageTable, 2);

    }

    private void bindViews(View view) {
        // The drawer and its content view come from the activity layout, not from this fragment's
        // view.
        drawerLayout = getActivity().findViewById(R.id.homerl);
        drawerContent = getActivity().findViewById(R.id.drawer_content);
        fileSizeArea = view.findViewById(R.id.rl_filesize_rel);
        typeArea = view.findViewById(R.id.rl_type_rel);
        backButton = view.findViewById(R.id.iv_back);

        gameClassTable = view.findViewById(R.id.table1);
        languageTable = view.findViewById(R.id.table2);
        gameTypeTable = view.findViewById(R.id.table3);

        resetButton = view.findViewById(R.id.btn_reset);
        confirmButton = view.findViewById(R.id.btn_confirm);

        // Both size inputs are looked up inside the file size area.
        minSizeInput = fileSizeArea.findViewById(R.id.min_size);
        maxSizeInput = fileSizeArea.findViewById(R.id.max_size);

        selectedGameClassView = gameClassTable.findViewById(R.id.selected_gameclass);
        selectedLanguageView = languageTable.findViewById(R.id.selected_Language);
        // The type choice display lives in typeArea rather than in the type table; the confirm
        // handler also reads it from there.
        selectedGameTypeView = typeArea.findViewById(R.id.selected_GameType);

    }

    /**
     * AppTypeView handles the response first and the type table is wired afterwards; each call
     * walks the table again, replaces the click listeners and may auto-click "BT手游" again.
     */
    public void handleResponse(HttpResponse response) {
        appTypeView.handleResponse(response);
        setupOptionClicks(gameTypeTable, 3);

    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // 关闭侧拉
                    drawerLayout.closeDrawer(drawerContent);
                    break;
                case R.id.btn_reset:
                    // 重置操作
                    reset();
                    break;
                case R.id.btn_confirm:
                    // 确定操作
                    TextView gameclass = gameClassTable.findViewById(R.id.selected_gameclass);
                    gameClassValue = gameclass.getText().toString();
                    TextView language = languageTable.findViewById(R.id.selected_Language);
                    languageValue = language.getText().toString();
                    minSizeValue = minSizeInput.getText().toString();
                    maxSizeValue = maxSizeInput.getText().toString();
                    TextView typename = typeArea.findViewById(R.id.selected_GameType);
                    gameTypeValue = typename.getText().toString();
                    // An empty choice becomes -1. Example: class "2", no type, min "200", empty
                    // max gives applyFilter(-1, 2, 2, 200, -1, languageValue).
                    int utype = !StringUtils.isEmpty(gameClassValue) ? Integer.parseInt(gameClassValue) : -1;
                    int utypeTwo = !StringUtils.isEmpty(gameTypeValue) ? Integer.parseInt(gameTypeValue) : -1;
                    int smn = !StringUtils.isEmpty(minSizeValue) ? Integer.parseInt(minSizeValue) : -1;
                    int smx = !StringUtils.isEmpty(maxSizeValue) ? Integer.parseInt(maxSizeValue) : -1;
                    //应用筛选数据
                    activity.applyFilter(utypeTwo, 2, utype, smn, smx, languageValue);

                    // 关闭侧拉
                    drawerLayout.closeDrawer(drawerContent);
                    //隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // Hides the keyboard that the size inputs may have opened.
                        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                    }
                    break;
            }
        }
    };

    /**
     * The radius is in pixels; callers convert from dp first.
     */
    public static GradientDrawable createRoundedDrawable(int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius); // 设置圆角半径
        return drawable;
    }

    //代码设置选中与未选中状态的圆角背景
    public void applySelectorBackground(int normalColor, int pressedColor, final View view) {
        // 5 dp is converted to pixels for both the normal and the selected shapes.
        GradientDrawable normalDrawable = createRoundedDrawable(normalColor, DownloadFormatter.dpToPx(activity, 5));
        GradientDrawable pressedDrawable = createRoundedDrawable(pressedColor, DownloadFormatter.dpToPx(activity, 5));

        StateListDrawable selector = new StateListDrawable();
        // A selected option gets the skin color and any other option gets gray; StateListDrawable
        // uses the first state set that matches.
        selector.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        selector.addState(new int[]{-android.R.attr.state_selected}, normalDrawable);

        // Below API 16 no background is set, so options keep their layout background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(selector);
        }
    }

    //修改已选中文字的选中状态
    private void setChildrenSelected(ViewGroup viewGroup, boolean selected) {
        // Walks nested groups depth-first and only touches TextViews that are currently selected,
        // so passing false clears every selection in the subtree.
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (textView.isSelected()) {
                        textView.setSelected(selected);
                    }
                } else if (child instanceof ViewGroup) {
                    setChildrenSelected((ViewGroup) child, selected);
                }
            }
        }
    }

    //文字背景样式颜色
    private int grayColor;
    private int skinColor;

    //设置文字是否可点击
    private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
        // Recurses through nested groups and sets every TextView in the subtree, leaving other
        // view types untouched.
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setEnabled(enabled);
                } else if (child instanceof ViewGroup) {
                    setChildrenEnabled((ViewGroup) child, enabled);
                }
            }
        }
    }

    //筛选文字点击事件(限制用户点击)
    private void setupOptionClicks(ViewGroup optionGroup, final int optionType) {
        // Option type 1 is game class, 2 is language, and any other value is game type. Nested
        // groups are wired recursively with the same type, and each TextView gets the selector
        // background and a toggle listener.
        if (optionGroup != null) {
            for (int i = 0; i < optionGroup.getChildCount(); i++) {
                View child = optionGroup.getChildAt(i);
                if (child instanceof TextView) {
                    final TextView textView = (TextView) child;
                    //代码设置颜色背景
                    applySelectorBackground(grayColor, skinColor, textView);
                    textView.setGravity(Gravity.CENTER);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking an already selected option deselects it and clears its
                            // group's display view.
                            if (textView.isSelected()) {
                                textView.setSelected(false);
                                //取消选中
                                if (optionType == 1) {
                                    selectedGameClassView.setText("");
                                } else if (optionType == 2) {
                                    selectedLanguageView.setText("");
                                } else {
                                    selectedGameTypeView.setText("");
                                }
                                String tags = textView.getTag().toString();
                                //游戏类型可再次点击恢复
                                if (optionType == 1 && tags.equals("2")) {
                                    setChildrenEnabled(languageTable, true);
                                    languageEnabled = true;
                                    languageState = 0;
                                }
                                //BT手游取消选中后操作
                                if (optionType == 3 && ((AppTypeEntity) textView.getTag()).getTypeName().equals("BT手游")) {
                                    // After "BT手游" has locked both tables, both flags are false,
                                    // so the else branch re-enables both. If only languages are
                                    // locked, they return only when languageState is 1.
                                    if (languageEnabled || gameClassEnabled) {
                                        if (!gameClassEnabled) {
                                            setChildrenEnabled(gameClassTable, true);
                                            gameClassEnabled = true;
                                        }
                                        if (!languageEnabled && languageState == 1) {
                                            setChildrenEnabled(languageTable, true);
                                            languageEnabled = true;
                                        }
                                    } else {
                                        setChildrenEnabled(gameClassTable, true);
                                        setChildrenEnabled(languageTable, true);
                                        languageEnabled = true;
                                        gameClassEnabled = true;
                                    }
                                }
                            } else {
                                //只能单选
                                setChildrenSelected(optionGroup, false);
                                //限制游戏语言选择
                                if (optionType == 1 && gameClassEnabled) {
                                    String tag = textView.getTag().toString();
                                    selectedGameClassView.setText(tag);
                                    // Class tag "2" clears and locks the language table, and
                                    // languageState 1 records that the lock came from the class
                                    // choice.
                                    if (tag.equals("2")) {
                                        selectedLanguageView.setText("");
                                        setChildrenSelected(languageTable, false);
                                        setChildrenEnabled(languageTable, false);
                                        languageEnabled = false;
                                        selectedLanguageView.setText("");
                                        languageState = 1;
                                    } else {
                                        // Picking any other class lifts a language lock that is
                                        // still in place.
                                        if (!languageEnabled) {
                                            setChildrenEnabled(languageTable, true);
                                            languageEnabled = true;
                                        }
                                    }
                                    textView.setSelected(true);
                                }
                                //选择游戏语言
                                if (optionType == 2 && languageEnabled) {
                                    selectedLanguageView.setText(textView.getTag().toString());
                                    textView.setSelected(true);
                                }
                                //选择游戏类型（BT手游）
                                if (optionType == 3) {
                                    setChildrenSelected(gameTypeTable, false);
                                    textView.setSelected(true);
                                    AppTypeEntity type = (AppTypeEntity) textView.getTag();
                                    // The type id is stored as text and parsed back to an int on
                                    // confirm.
                                    selectedGameTypeView.setText(type.getTypeId() + "");
                                    // "BT手游" locks both the class and language tables and clears
                                    // their choices and display views.
                                    if (type.getTypeName().equals("BT手游")) {
                                        setChildrenEnabled(gameClassTable, false);
                                        setChildrenEnabled(languageTable, false);
                                        setChildrenSelected(gameClassTable, false);
                                        setChildrenSelected(languageTable, false);
                                        selectedGameClassView.setText("");
                                        selectedLanguageView.setText("");
                                        languageEnabled = false;
                                        gameClassEnabled = false;
                                    } else {
                                        //选中非BT手游类型
                                        //游戏类型,游戏语言都被限制
                                        if (!languageEnabled && !gameClassEnabled) {
                                            setChildrenEnabled(gameClassTable, true);
                                            setChildrenEnabled(languageTable, true);
                                            languageEnabled = true;
                                            gameClassEnabled = true;
                                            languageState = 0;
                                        } else {
                                            //游戏类型被限制
                                            if (!gameClassEnabled) {
                                                setChildrenEnabled(gameClassTable, true);
                                                gameClassEnabled = true;
                                                languageState = 1;
                                            }
                                            //上次游戏语言被限制现在恢复
                                            if (!languageEnabled && languageState == 0) {
                                                setChildrenEnabled(languageTable, true);
                                                languageEnabled = true;
                                                languageState = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // After its listener is attached, a "BT手游" option is auto-clicked when
                    // shouyouFlag is 1; a null tag skips this.
                    if (optionType == 3) {
                        AppTypeEntity type = (AppTypeEntity) textView.getTag();
                        if (shouyouFlag == 1 && type != null && type.getTypeName().equals("BT手游")) {//首页跳转
                            textView.performClick();
                        }
                    }
                } else if (child instanceof ViewGroup) {
                    // Nested containers are wired with the same option type.
                    setupOptionClicks((ViewGroup) child, optionType);
                }
            }
        }
    }

    //数据全部重置
    public void reset() {
        // Clears every selection, unlocks the class and language tables, empties the inputs and
        // display views, and restores the flags to their initial values; the listeners stay
        // attached.
        setChildrenSelected(gameClassTable, false);
        setChildrenSelected(languageTable, false);
        setChildrenSelected(gameTypeTable, false);
        setChildrenEnabled(gameClassTable, true);
        setChildrenEnabled(languageTable, true);
        minSizeInput.setText("");
        maxSizeInput.setText("");
        selectedGameClassView.setText("");
        selectedLanguageView.setText("");
        selectedGameTypeView.setText("");
        gameClassEnabled = true;
        languageEnabled = true;
        languageState = 0;
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; no state is released here.
        super.onDestroy();
    }

}
