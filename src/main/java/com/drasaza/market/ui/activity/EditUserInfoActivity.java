/*
 * Lets a signed-in user view and edit their profile: avatar, username, nickname, gender, birthday
 * and city. It also opens account binding, password change and logout. Starting values arrive as
 * Intent extras read in initViews. Each edit sends a request through RequestManager.execute with a
 * response object already holding the new value, and onHttpResponse writes a value to the screen
 * only when the task has no error and the server code is 0. The avatar passes through a chain of
 * activity results: an album pick (1) or camera shot (3) starts a crop (2), whose bitmap is saved
 * to a file and uploaded. Several steps share state: the single dialog field, the
 * gender/selectedGender pair and the static photoUri.
 */
package com.drasaza.market.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.http.request.EditUserAvatarRequest;
import com.drasaza.market.http.request.EditUserNameRequest;
import com.drasaza.market.http.response.ChangeUserNameResponse;
import com.drasaza.market.http.response.EditUserInfoResponse;
import com.drasaza.market.ui.widget.CityPickerPopup;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUserInfoActivity extends BaseActivity {

    /**
     * Intent extra keys shared with the screen that opens this one and with
     * BindAccountInfoActivity; the three bind keys are used in both directions, sending the
     * current flags out and reading updated ones back under request code 4.
     */
    public static String extraUserAvatar = "extra_useravatar";
    public static String extraUsername = "extra_username";
    public static String extraUserNickname = "extra_usernickname";
    public static String extraUserGender = "extra_usergender";
    public static String extraUserBirthday = "extra_userbirthday";
    public static String extraUserCity = "extra_usercity";
    public static String extraMobileBind = "extra_mobilebind";
    public static String extraQqBind = "extra_qqbind";
    public static String extraWxBind = "extra_wxbind";
    private LinearLayout usernameLayout;
    private LinearLayout userIconLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout genderLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout cityLayout;
    private LinearLayout bindAccountLayout;
    private LinearLayout changePasswordLayout;
    /**
     * Holds the most recent AlertDialog built by showAvatarDialog, showUsernameDialog,
     * showNicknameDialog or showGenderDialog; each new dialog overwrites it, and every button,
     * camera row and album row closes whatever it holds at that moment.
     */
    private AlertDialog dialog;
    private DynamicImageView userIcon;
    private TextView nicknameText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView cityText;
    private TextView usernameText;
    private View usernameArrow;
    /**
     * Date the birthday picker opens on; initViews replaces it with the parsed birthday extra, and
     * onDateSet writes the picked date into it before the server answers, so reopening the picker
     * shows the last pick.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Parts of the current location, seeded by splitting the city extra in initViews and passed to
     * CityPickerPopup as its starting choice; a selection overwrites them at once, ahead of the
     * server reply.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private RelativeLayout manLayout;
    private RelativeLayout womanLayout;
    /**
     * gender is the value last confirmed (from the extra or a successful reply) and selectedGender
     * the one highlighted in the gender dialog; commit sends a request only when they differ, and
     * reopening the dialog resets selectedGender, so a cancelled choice is dropped.
     */
    String gender = "男";
    String selectedGender = "男";
    /**
     * Static, so one value is shared by every instance of this class; openCamera stores the target
     * file here before launching the camera, cropPhoto stores its input, and the request-code-3
     * result reads it back because with EXTRA_OUTPUT the camera writes the picture to that URI.
     */
    protected static Uri photoUri;
    private String username;
    /**
     * Bind flags read from the extras on load and replaced by the result of
     * BindAccountInfoActivity; each one decides whether its icon is tinted or cleared.
     */
    private boolean mobileBound;
    private boolean qqBound;
    private boolean wxBound;
    private ImageView mobileIcon;
    private ImageView qqIcon;
    private ImageView wxIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // username is read before initViews because initViews shows it and parses it to decide
        // whether the username row is editable.
        username = getIntent().getStringExtra(EditUserInfoActivity.extraUsername);
        setupColorArea();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick, shot or crop leaves the avatar
        // untouched. Request codes chain as: 1 (album) and 3 (camera) each start a crop, 2 (crop)
        // uploads, 4 returns from account binding.
        if (resultCode == RESULT_OK) {
            // 从相册返回的数据
            if (requestCode == 1) {
                // The album result carries the chosen image's URI in its data, which becomes the
                // crop input.
                cropPhoto(data.getData());
            }
            if (requestCode == 3) {
                // The camera result uses photoUri, set in openCamera, since the picture was
                // written to that file.
                cropPhoto(photoUri);
            }
            if (requestCode == 2) {
                if (data != null) {
                    // The crop was asked for return-data, so the cropped bitmap arrives inside the
                    // result extras rather than as a file.
                    uploadAvatar(data);
                }
            }
            if (requestCode == 4) {
                if (data != null) {
                    // Missing extras default to false, so an absent flag shows as unbound.
                    mobileBound = data.getBooleanExtra(extraMobileBind, false);
                    qqBound = data.getBooleanExtra(extraQqBind, false);
                    wxBound = data.getBooleanExtra(extraWxBind, false);

                    // A bound account gets its tint and an unbound one is cleared, matching the
                    // tints applied on load in initViews.
                    if (mobileBound) {
                        mobileIcon.setColorFilter(Color.parseColor("#FF4040"));
                    } else {
                        mobileIcon.clearColorFilter();
                    }
                    if (qqBound) {
                        qqIcon.setColorFilter(Color.parseColor("#1296db"));
                    } else {
                        qqIcon.clearColorFilter();
                    }
                    if (wxBound) {
                        wxIcon.setColorFilter(Color.parseColor("#62b900"));
                    } else {
                        wxIcon.clearColorFilter();
                    }
                }
            }
        }
    }

    /**
     * Takes the cropped bitmap from the "data" extra and writes it as a PNG named after the
     * current milliseconds at the root of external storage. It then uploads that file under the
     * field "Avatar" for the stored user id. Nothing is sent when the extras are absent or
     * saveBitmap returns null (storage not mounted, no bitmap, or a write failure). The file is
     * put on the response so onHttpResponse can show it and then delete it.
     */
    private void uploadAvatar(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
            String filepath = saveBitmap(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
            File file = filepath != null ? new File(filepath) : null;
            if (file != null) {
                EditUserAvatarRequest editAvatarRequest = new EditUserAvatarRequest(BaseEntity.class, file, "Avatar", AppSettings.getUserId(this.activity));
                EditUserInfoResponse editUserInfoResponse = new EditUserInfoResponse();
                editUserInfoResponse.setIconFile(file);
                RequestManager.execute(this.activity, editAvatarRequest, editUserInfoResponse, true);
            }
        }
    }

    /**
     * Launches the system crop action on the image with a 1:1 frame and a 96 by 96 output, asking
     * for the bitmap back in the result under request code 2, which leads to uploadAvatar.
     */
    protected void cropPhoto(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        photoUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Needs mounted external storage; otherwise it only shows a toast. The camera is told to write
     * to a new file in the public Pictures directory named after the current milliseconds, e.g.
     * 12345.jpg, and the result returns under requestcode, which is 3 from the avatar dialog.
     */
    private void openCamera(int requestcode) {
        // 调用系统的拍照功能
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            // 指定开启系统相机的Action
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The Pictures directory is created first so the camera has a place to write the file.
            if (!file.exists()) {
                file.mkdirs();
            }
            photoUri = Uri.fromFile(new File(file, System.currentTimeMillis() + ".jpg"));

            // EXTRA_OUTPUT makes the camera save the full picture to photoUri instead of handing
            // back a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            startActivityForResult(intent, requestcode);
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One listener serves every clickable row on the screen and in the dialogs, switching on the
     * view id; ids not listed do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_edit_usericon:
                    showAvatarDialog();
                    break;
                case R.id.rl_edit_username:
                    showUsernameDialog();
                    break;
                case R.id.rl_edit_usernickname:
                    showNicknameDialog();
                    break;
                case R.id.rl_edit_usergender:
                    showGenderDialog();
                    break;
                case R.id.rl_edit_userbirthday:
                    // The picker works on the activity's own calendar, so the picked date stays as
                    // the starting point for the next opening.
                    final Calendar calendar = EditUserInfoActivity.this.calendar;
                    // Dates go to the server zero-padded as yyyy-MM-dd, e.g. 1990-03-05, while
                    // initViews shows a loaded birthday unpadded as 1990-3-5.
                    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear
                            // is stored without adjustment.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The same request type used for the avatar also carries single-field
                            // edits: an action name, a field name, the value and the user id.
                            EditUserAvatarRequest editAvatarRequest = new EditUserAvatarRequest(BaseEntity.class, "editUserBirthday", "Birthday", format.format(calendar.getTime()), AppSettings.getUserId(activity));
                            EditUserInfoResponse editUserInfoResponse = new EditUserInfoResponse();
                            editUserInfoResponse.setUserBirthDay(format.format(calendar.getTime()));
                            RequestManager.execute(activity, editAvatarRequest, editUserInfoResponse);
                            // This cancels the shared dialog field, which holds the last
                            // AlertDialog opened here, not the date picker.
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    };
                    DatePickerDialog dpd = new DatePickerDialog(EditUserInfoActivity.this.activity, AlertDialog.THEME_HOLO_LIGHT, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dpd.show();
                    // The calendar view is hidden after show() so only the spinner fields remain.
                    dpd.getDatePicker().setCalendarViewShown(false);
                    break;
                case R.id.rl_edit_usercity:

                    // The popup opens on the stored province, city and district.
                    CityPickerPopup cityPickerPopup = new CityPickerPopup(EditUserInfoActivity.this.activity, province, city, district);
                    cityPickerPopup.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                    cityPickerPopup.setOnAddressSelectedListener(new CityPickerPopup.OnCitySelectedListener() {
                        @Override
                        public void onAddressSelected(String province, String city, String area) {
                            // The location fields are updated as soon as a choice is made, before
                            // the server answers.
                            EditUserInfoActivity.this.province = province;
                            EditUserInfoActivity.this.city = city;
                            EditUserInfoActivity.this.district = area;
                            // The value is sent and shown as province-city-area, the same
                            // dash-joined form that initViews splits on load.
                            EditUserAvatarRequest editAvatarRequest = new EditUserAvatarRequest(BaseEntity.class, "editUserCity", "City", province + "-" + city + "-" + area, AppSettings.getUserId(activity));
                            EditUserInfoResponse editUserInfoResponse = new EditUserInfoResponse();
                            editUserInfoResponse.setUserCity(province + "-" + city + "-" + area);
                            RequestManager.execute(activity, editAvatarRequest, editUserInfoResponse);
                        }
                    });
                    break;
                case R.id.rl_bingUserInfo:
                    Intent i = new Intent(EditUserInfoActivity.this, BindAccountInfoActivity.class);
                    i.putExtra(extraMobileBind, mobileBound);
                    i.putExtra(extraQqBind, qqBound);
                    i.putExtra(extraWxBind, wxBound);
                    // Result code 4 brings the new bind flags back to onActivityResult.
                    EditUserInfoActivity.this.startActivityForResult(i, 4);
                    break;
                case R.id.rl_changePassword: {
                    Intent intent = new Intent(EditUserInfoActivity.this, ChangePasswordActivity.class);
                    EditUserInfoActivity.this.startActivity(intent);
                    // This screen closes after starting the password change, so no result returns
                    // here.
                    EditUserInfoActivity.this.finish();
                    break;
                }
                case R.id.logoutButton:
                    ToastUtil.showDialog(EditUserInfoActivity.this.activity, "注销提醒", "您确定要注销登录吗", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the stored user id logs out; RESULT_OK with an empty intent
                            // is returned to the caller as this screen finishes.
                            AppSettings.setUserId(EditUserInfoActivity.this.activity, null);
                            ToastUtil.showToast(EditUserInfoActivity.this.activity,"您已成功退出登录");
                            Intent mIntent = new Intent();
                            EditUserInfoActivity.this.setResult(RESULT_OK, mIntent);
                            EditUserInfoActivity.this.finish();
                        }
                    }, "取消", null);
                    break;
                case R.id.rl_man: {
                    // rl_man and rl_woman only move the highlight and set selectedGender; nothing
                    // is sent until the gender dialog's commit button is pressed.
                    womanLayout.setSelected(false);
                    manLayout.setSelected(true);
                    womanLayout.setBackgroundColor(Color.WHITE);
                    manLayout.setBackgroundColor(getResources().getColor(R.color.gray2));
                    selectedGender = "男";
                    break;
                }
                case R.id.rl_woman: {
                    womanLayout.setSelected(true);
                    manLayout.setSelected(false);
                    manLayout.setBackgroundColor(Color.WHITE);
                    womanLayout.setBackgroundColor(getResources().getColor(R.color.gray2));
                    selectedGender = "女";
                    break;
                }
                case R.id.rl_takephoto:
                    // The shot is routed through onActivityResult to cropPhoto; the avatar dialog
                    // closes even when openCamera only shows its storage toast.
                    openCamera(3);
                    dialog.dismiss();
                    break;
                case R.id.rl_album:
                    //判断系统版本选择相册
                    if (Build.VERSION.SDK_INT >= 19) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        ((Activity) EditUserInfoActivity.this).startActivityForResult(intent, 1);
                    } else {
                        // Before API 19, setAction replaces the ACTION_PICK given in the
                        // constructor with ACTION_GET_CONTENT; both paths return under request
                        // code 1.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        ((Activity) EditUserInfoActivity.this).startActivityForResult(intent, 1);
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof EditUserInfoResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    EditUserInfoResponse editUserInfoResponse = (EditUserInfoResponse) response;
                    // Each edit in this class sets one value on a new response, so one of these
                    // branches fires per reply.
                    if (!StringUtils.isEmpty(editUserInfoResponse.getUserBirthDay())) {
                        ToastUtil.showToast(activity, "生日修改成功");
                        birthdayText.setText(editUserInfoResponse.getUserBirthDay());
                    }
                    if (!StringUtils.isEmpty(editUserInfoResponse.getUserNickName())) {
                        ToastUtil.showToast(activity, "昵称修改成功");
                        nicknameText.setText(editUserInfoResponse.getUserNickName());
                    }
                    if (!StringUtils.isEmpty(editUserInfoResponse.getUserGender())) {
                        ToastUtil.showToast(activity, "性别修改成功");
                        genderText.setText(editUserInfoResponse.getUserGender());
                        // A confirmed gender becomes the new baseline that the gender dialog
                        // compares against.
                        gender=editUserInfoResponse.getUserGender();
                    }
                    if (!StringUtils.isEmpty(editUserInfoResponse.getUserCity())) {
                        ToastUtil.showToast(activity, "所在地修改成功");
                        cityText.setText(editUserInfoResponse.getUserCity());
                    }
                    if (editUserInfoResponse.getIconFile() != null) {
                        File file = editUserInfoResponse.getIconFile();
                        if (file != null) {
                            // The uploaded file is decoded for display and then deleted from
                            // storage; the view keeps the decoded bitmap.
                            Bitmap bitMap = BitmapFactory.decodeFile(file.getPath());
                            userIcon.setSrcBitmap(bitMap);
                            userIcon.postInvalidate();
                            if (file.isFile() && file.exists()) {
                                file.delete();
                            }
                            ToastUtil.showToast(activity, "图片上传成功");
                        }
                    }
                } else {
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }

        // Username replies arrive as ChangeUserNameResponse and are handled apart from the other
        // edits.
        if (response instanceof ChangeUserNameResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    ChangeUserNameResponse changeUserNameResponse = (ChangeUserNameResponse) response;
                    if (!StringUtils.isEmpty(changeUserNameResponse.getUserName())) {
                        ToastUtil.showToast(activity, "修改用户名成功");
                        usernameText.setText(changeUserNameResponse.getUserName());
                        // After one successful change the row loses its listener and arrow, so the
                        // username can't be edited again on this screen, whatever the new name is.
                        username = changeUserNameResponse.getUserName();
                        usernameLayout.setOnClickListener(null);
                        usernameArrow.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }
    }

    /**
     * Binds views and listeners and fills each row from the launch extras; it runs once from
     * onCreate after username has been read.
     */
    private void initViews() {
        findViewById(R.id.logoutButton).setOnClickListener(clickListener);
        mobileBound = getIntent().getBooleanExtra(extraMobileBind, false);
        qqBound = getIntent().getBooleanExtra(extraQqBind, false);
        wxBound = getIntent().getBooleanExtra(extraWxBind, false);

        mobileIcon = (ImageView) findViewById(R.id.mobileicon);
        if (mobileBound) {
            mobileIcon.setColorFilter(Color.parseColor("#FF4040"));
        } else {
            mobileIcon.clearColorFilter();
        }
        qqIcon = (ImageView) findViewById(R.id.qqicon);
        if (qqBound) {
            qqIcon.setColorFilter(Color.parseColor("#1296db"));
        } else {
            qqIcon.clearColorFilter();
        }
        wxIcon = (ImageView) findViewById(R.id.wexinicon);
        if (wxBound) {
            wxIcon.setColorFilter(Color.parseColor("#62b900"));
        } else {
            wxIcon.clearColorFilter();
        }

        usernameLayout = (LinearLayout) findViewById(R.id.rl_edit_username);
        userIconLayout = (LinearLayout) findViewById(R.id.rl_edit_usericon);
        nicknameLayout = (LinearLayout) findViewById(R.id.rl_edit_usernickname);
        genderLayout = (LinearLayout) findViewById(R.id.rl_edit_usergender);
        birthdayLayout = (LinearLayout) findViewById(R.id.rl_edit_userbirthday);
        cityLayout = (LinearLayout) findViewById(R.id.rl_edit_usercity);
        bindAccountLayout = (LinearLayout) findViewById(R.id.rl_bingUserInfo);
        changePasswordLayout = (LinearLayout) findViewById(R.id.rl_changePassword);
        userIcon = (DynamicImageView) findViewById(R.id.im_user_icon);
        nicknameText = (TextView) findViewById(R.id.tv_nickname_info);
        genderText = (TextView) findViewById(R.id.tv_gender_info);
        birthdayText = (TextView) findViewById(R.id.tv_birthday_info);
        cityText = (TextView) findViewById(R.id.tv_city_info);
        usernameText = (TextView) findViewById(R.id.tv_username);
        usernameText.setText(username);
        usernameArrow = findViewById(R.id.iv_apps_username_arrow);
        try {
            long uid = Long.parseLong(username);
            // The username can be edited only when it parses as a long strictly between
            // 10000000000 and 20000000000. For example, 13000000000 qualifies, and 10000000000 or
            // any non-numeric name does not. showUsernameDialog repeats the same check.
            if (uid > 10000000000l && uid < 20000000000l) {
                usernameArrow.setVisibility(View.VISIBLE);
                usernameLayout.setOnClickListener(clickListener);
            } else {
                usernameArrow.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // A null or non-numeric username makes parseLong throw, which also hides the arrow and
            // leaves the row without a listener.
            usernameArrow.setVisibility(View.INVISIBLE);
        }

        // The username row is left out here; it got its listener above only if it qualified.
        userIconLayout.setOnClickListener(clickListener);
        nicknameLayout.setOnClickListener(clickListener);
        genderLayout.setOnClickListener(clickListener);
        birthdayLayout.setOnClickListener(clickListener);
        cityLayout.setOnClickListener(clickListener);
        bindAccountLayout.setOnClickListener(clickListener);
        changePasswordLayout.setOnClickListener(clickListener);

        // With an avatar extra the image is loaded as a borderless circle. Without one, the app
        // icon is set as background, only on API 16 and later where View.setBackground exists.
        if (!StringUtils.isEmpty(getIntent().getStringExtra(extraUserAvatar))) {
            userIcon.setNeedCircle(true);
            userIcon.setmBorderWidth(0);
            userIcon.loadImage(getIntent().getStringExtra(extraUserAvatar));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                userIcon.setBackground(getResources().getDrawable(R.drawable.ic_app));
            }
        }
        ((ColorPressChangeTextView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditUserInfoActivity.this.finish();
            }
        });
        // The birthday extra is expected as yyyy/MM/dd; a value that fails to parse is only logged
        // and leaves both the text and the picker date unset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String userBirthday = getIntent().getStringExtra(extraUserBirthday);
        try {
            if (!StringUtils.isEmpty(userBirthday)) {
                Date date = sdf.parse(userBirthday);
                // Without a birthday that parses, the picker opens on today.
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar.MONTH is zero-based, hence the +1; an extra of 1990/03/05 shows as
                // 1990-3-5.
                birthdayText.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        nicknameText.setText(getIntent().getStringExtra(extraUserNickname));

        String userCity = getIntent().getStringExtra(extraUserCity);
        if (!StringUtils.isEmpty(userCity)) {
            // For "A-B-C", province, city and district become A, B and C; "A-B" leaves district
            // empty; a value without a dash sets none of them, though the raw text is still shown.
            String[] cityPart = userCity.split("-");
            if (cityPart.length > 1) {
                province = cityPart[0];
                city = cityPart[1];
            }
            if (cityPart.length > 2) {
                district = cityPart[2];
            }
        }
        cityText.setText(userCity);

        // selectedGender starts equal to gender, so a dialog committed without a tap sends
        // nothing.
        gender = getIntent().getStringExtra(extraUserGender);
        genderText.setText(gender);
        selectedGender = gender;
    }

    /**
     * Opens the photo source dialog and keeps it in dialog so that clickListener can dismiss it
     * after the take-photo or album row is tapped. The content view is set on the dialog's window
     * after show(), and any exception is only logged.
     */
    private void showAvatarDialog() {
        try {
            dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.layout_dialog_usercenter_usericon);
            RelativeLayout takePhotoLayout = (RelativeLayout) window.findViewById(R.id.rl_takephoto);
            RelativeLayout albumLayout = (RelativeLayout) window.findViewById(R.id.rl_album);
            takePhotoLayout.setOnClickListener(clickListener);
            albumLayout.setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once unless username passes the same range check as initViews. Otherwise it
     * builds the shared edit layout with the username field shown and prefilled with the current
     * name.
     */
    private void showUsernameDialog() {
        try {
            long uid = Long.parseLong(username);
            if (uid > 10000000000l && uid < 20000000000l) {
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }

        final BaseActivity activity = this.activity;
        LayoutInflater inflater = (LayoutInflater) EditUserInfoActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_edit_userinfo, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_username);
        editText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.username_split_line).setVisibility(View.VISIBLE);
        TextView mContent = (TextView) view.findViewById(R.id.content);
        mContent.setHint("用户名由数字、字母、下划线组成");
        mContent.setText("");
        editText.setText(username);
        Button commit = (Button) view.findViewById(R.id.btn_check);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = editText.getText();
                // Empty input only shows a toast and keeps the dialog open; so does any input in
                // which containsChinese finds a match.
                if (text != null && !StringUtils.isEmpty(text.toString())) {
                    String name = text.toString();
                    if (containsChinese(name)) {
                        ToastUtil.showToast(EditUserInfoActivity.this.activity, "用户名不能有中文");
                        return;
                    }
                    // An unchanged name closes the dialog without a request.
                    if (!name.equals(username)) {
                        EditUserNameRequest editNameRequest = new EditUserNameRequest(BaseEntity.class, AppSettings.getUserId(activity), name);
                        ChangeUserNameResponse changeUserNameResponse = new ChangeUserNameResponse();
                        changeUserNameResponse.setUserName(text.toString());
                        RequestManager.execute(activity, editNameRequest, changeUserNameResponse);
                    }
                    if (dialog != null) {
                        dialog.cancel();
                    }
                } else {
                    ToastUtil.showToast(EditUserInfoActivity.this.activity, "用户名不能为空");
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        dialog = new AlertDialog.Builder(this.activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText placed in
        // the window after the dialog was created.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ((TextView) window.findViewById(R.id.dialog_title)).setText("修改用户名");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }


    /**
     * True as soon as one character falls between U+4E00 and U+9FA5, e.g. "ab中" gives true and
     * "ab_12" false; an empty name gives false.
     */
    private static boolean containsChinese(String name) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(name);
            if(m.find())
                return true;
        return false;
    }

    /**
     * Uses the same layout as the username dialog but shows the reply field, prefilled from the
     * displayed nickname; the text row changes only when onHttpResponse reports success.
     */
    private void showNicknameDialog() {
        final BaseActivity activity = this.activity;
        LayoutInflater inflater = (LayoutInflater) EditUserInfoActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_edit_userinfo, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_reply);
        editText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.reply_split_line).setVisibility(View.VISIBLE);
        TextView mContent = (TextView) view.findViewById(R.id.content);
        mContent.setText("");
        editText.setText(nicknameText.getText().toString());
        Button commit = (Button) view.findViewById(R.id.btn_check);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = editText.getText();
                if (text != null && !StringUtils.isEmpty(text.toString())) {
                    // The comparison is against the displayed text, so an unchanged nickname
                    // closes the dialog without a request.
                    if (!text.toString().equals(nicknameText.getText().toString())) {
                        EditUserAvatarRequest editAvatarRequest = new EditUserAvatarRequest(BaseEntity.class, "editUserNickName", "NickName", text.toString(), AppSettings.getUserId(activity));
                        EditUserInfoResponse editUserInfoResponse = new EditUserInfoResponse();
                        editUserInfoResponse.setUserNickName(text.toString());
                        RequestManager.execute(activity, editAvatarRequest, editUserInfoResponse);
                    }
                    if (dialog != null) {
                        dialog.cancel();
                    }
                } else {
                    ToastUtil.showToast(EditUserInfoActivity.this.activity, "昵称不能为空");
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        dialog = new AlertDialog.Builder(this.activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ((TextView) window.findViewById(R.id.dialog_title)).setText("修改昵称");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Inflates new man and woman rows on each call and stores them in the fields that
     * clickListener updates. The text input and its divider are hidden, and commit sends
     * selectedGender only when it differs from gender.
     */
    private void showGenderDialog() {
        final BaseActivity activity = this.activity;
        LayoutInflater inflater = (LayoutInflater) EditUserInfoActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_edit_userinfo, null);
        RelativeLayout genderLayout = (RelativeLayout) view.findViewById(R.id.rl_gender);
        genderLayout.setVisibility(View.VISIBLE);
        manLayout = (RelativeLayout) view.findViewById(R.id.rl_man);
        womanLayout = (RelativeLayout) view.findViewById(R.id.rl_woman);
        manLayout.setOnClickListener(clickListener);
        womanLayout.setOnClickListener(clickListener);
        selectedGender = gender;
        // The highlight starts on the confirmed gender; a value other than "男" or "女" leaves
        // neither row highlighted until one is tapped.
        if (gender.equals("男")) {
            womanLayout.setSelected(false);
            manLayout.setSelected(true);
            womanLayout.setBackgroundColor(Color.WHITE);
            manLayout.setBackgroundColor(getResources().getColor(R.color.gray2));
        }
        if (gender.equals("女")) {
            womanLayout.setSelected(true);
            manLayout.setSelected(false);
            womanLayout.setBackgroundColor(getResources().getColor(R.color.gray2));
            manLayout.setBackgroundColor(Color.WHITE);
        }
        EditText editText = (EditText) view.findViewById(R.id.et_reply);
        editText.setVisibility(View.GONE);
        view.findViewById(R.id.reply_split_line).setVisibility(View.GONE);
        TextView mContent = (TextView) view.findViewById(R.id.content);
        mContent.setText("");
        Button commit = (Button) view.findViewById(R.id.btn_check);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!gender.equals(selectedGender)) {
                    EditUserAvatarRequest editAvatarRequest = new EditUserAvatarRequest(BaseEntity.class, "editUserGender", "Gender", selectedGender, AppSettings.getUserId(activity));
                    EditUserInfoResponse editUserInfoResponse = new EditUserInfoResponse();
                    editUserInfoResponse.setUserGender(selectedGender);
                    RequestManager.execute(activity, editAvatarRequest, editUserInfoResponse);
                }
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        dialog = new AlertDialog.Builder(this.activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        // FLAG_ALT_FOCUSABLE_IM stays set here since the text input in this dialog is hidden.
        window.setContentView(view);
        ((TextView) window.findViewById(R.id.dialog_title)).setText("修改性别");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 保存bitmap到本地
     */
    private static String saveBitmap(Bitmap bitmap, String path, String bitName) {
        // Returns the path of bitName.png under path, e.g. path /sdcard and bitName 12345 give
        // /sdcard/12345.png. It does so only when external storage is mounted, bitmap is non-null
        // and compress succeeds; otherwise it returns null. PNG is lossless, so the quality value
        // 100 has no effect.
        String file = null;
        FileOutputStream outputStream = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File destDir = new File(path);
            // Missing directories are created first so the stream can open the file.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File imageFile = new File(path, bitName + ".png");
            try {
                outputStream = new FileOutputStream(imageFile);
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    file = imageFile.getPath();
                    outputStream.flush();
                }
            } catch (FileNotFoundException e) {
                // A failed open or write deletes the image file; the stream is closed in finally
                // whenever it was opened.
                imageFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                imageFile.delete();
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }

}
