/*
 * Lets the user change an album's cover, title and introduction. The album arrives as a serialized
 * extra. When its albumId is positive and its localId is not, remoteAlbum is set and each edit
 * goes to the server through RequestManager, with results handled in onHttpResponse. When only
 * localId is positive, the matching entry in the JSON list from AppSettings is edited and the
 * whole list is written back. A cover change runs pick (request 1), then crop (request 2), then
 * saveCroppedIcon, which writes a JPEG and then uploads it or stores its path.
 */
package com.drasaza.market.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.http.request.EditAlbumContentRequest;
import com.drasaza.market.http.request.EditAlbumCoverRequest;
import com.drasaza.market.http.request.EditAlbumTitleRequest;
import com.drasaza.market.http.response.EditAlbumContentResponse;
import com.drasaza.market.http.response.EditAlbumCoverResponse;
import com.drasaza.market.http.response.EditAlbumTitleResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EditMySubjectActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers put the SubjectEntity to edit; onCreate reads it back
	 * with getSerializableExtra.
	 */
	public static String subjectExtraKey = "editsubjectdetail";

	/**
	 * Chosen once in onCreate; each editor reads it to decide between a server request and a
	 * rewrite of the local list.
	 */
	private boolean remoteAlbum = false;

	private RelativeLayout iconLayout;
	private RelativeLayout nameLayout;
	private RelativeLayout contentLayout;
	private TextView nameText;
	private TextView contentText;
	private DynamicImageView iconImage;
	/**
	 * Holds the name or intro dialog shown most recently, so its confirm and cancel handlers can
	 * close it; each show replaces the reference.
	 */
	private AlertDialog editDialog;

	/**
	 * In local mode, when an entry with the same localId is found, this is that element of
	 * subjectList itself, so setters on it change what JSON.toJSONString(subjectList) writes.
	 */
	private SubjectEntity subject;// 需要更改的专辑详情

	/**
	 * Only loaded in local mode; every local save serializes this whole list back into
	 * AppSettings.
	 */
	private List<SubjectEntity> subjectList;

	private LayoutInflater inflater3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mysubject);

		setupColorArea();

		inflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		iconLayout = (RelativeLayout) findViewById(R.id.rl_edit_icon);
		nameLayout = (RelativeLayout) findViewById(R.id.rl_edit_name);
		nameText = (TextView) findViewById(R.id.tv_name);
		contentText = (TextView) findViewById(R.id.tv_content);

		contentLayout = (RelativeLayout) findViewById(R.id.rl_edit_content);
		ColorPressChangeTextView backImage = (ColorPressChangeTextView) findViewById(R.id.btn_back);

		iconLayout.setOnClickListener(clickListener);
		nameLayout.setOnClickListener(clickListener);
		contentLayout.setOnClickListener(clickListener);
		backImage.setOnClickListener(clickListener);

		iconImage = (DynamicImageView) findViewById(R.id.im_user_icon);

		SubjectEntity subject2 = (SubjectEntity) getIntent()
				.getSerializableExtra(EditMySubjectActivity.subjectExtraKey);// 获取跳转传的值

		// Without the extra there is nothing to edit, so the screen toasts and returns before any
		// field is read.
		if(subject2 == null) {
			ToastUtil.showToast(activity, "该专辑不存在，请重新选择专辑编辑!");
			finish();
			return;
		}

		// 专辑id>0显示专辑并编辑，id<=0显示自定义专辑并编辑
		if (subject2.getAlbumId() > 0 && subject2.getLocalId() <= 0) {
			subject = subject2;
			registerImageView(iconImage);

			// The cover is loaded once here and again below when it is non-empty.
			iconImage.loadImage(subject.getCover());

			remoteAlbum = true;
			if (!StringUtils.isEmpty(subject.getCover())) {
				registerImageView(iconImage);
				iconImage.loadImage(subject.getCover());
			}
			if (!StringUtils.isEmpty(subject.getTitle())) {
				nameText.setText(subject.getTitle());
			}
			if (!StringUtils.isEmpty(subject.getContent())) {
				contentText.setText(subject.getContent());
			}
		}

		// Local album: parse the stored list and look for the entry whose localId equals the one
		// passed in.
		if (subject2.getAlbumId() <= 0 && subject2.getLocalId() > 0) {
			remoteAlbum = false;
			subject = subject2;
			String subjectString = AppSettings.getMySubject(activity);// 获取专辑集合
			if (!StringUtils.isEmpty(subjectString)) {
				subjectList = JSON.parseArray(subjectString, SubjectEntity.class);// 把json格式专辑集合转化成数组
				if (subjectList != null && subjectList.size() > 0) {
					for (SubjectEntity sub : subjectList) {
						if (sub.getLocalId() == subject2.getLocalId()) {
							subject = sub;
							break;
						}
					}
				}

				if (subject != null) {
					// The icon is a file path on the device, decoded only if the file still
					// exists.
					if (!StringUtils.isEmpty(subject.getIcon())&&new File(subject.getIcon()).exists()) {
						Bitmap _bitmap = BitmapFactory.decodeFile(subject
								.getIcon());
						iconImage.setImageBitmap(_bitmap);
					}
					if (!StringUtils.isEmpty(subject.getTitle())) {
						nameText.setText(subject.getTitle());
					}
					if (!StringUtils.isEmpty(subject.getContent())) {
						contentText.setText(subject.getContent());
					}
				} else {
					ToastUtil.showToast(activity, "该专辑不存在，请重新选择专辑编辑");
					finish();
				}
			} else {
				ToastUtil.showToast(activity, "该专辑不存在，请重新选择专辑编辑");
				finish();
			}
		}

	}

	/**
	 * Shows a hint about the 440*220 size, and only its confirm button starts the picker with
	 * request code 1, which onActivityResult sends on to cropImage.
	 */
	private void showCoverPickDialog() {

		ToastUtil.showDialog(activity, "提示",
				"建议上传440*220图片可以显示高清效果\n色彩包含过多白色的封面无法通过审核", "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= 19) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, 1);
						}
					}
				}, null, null);

	}

	/**
	 * 专辑名称布局
	 */
	private void showNameDialog() {
		// A title may hold two lines joined by "\n". Such a title is split into two fields of at
		// most 7 characters each; otherwise one field of up to 20 characters is filled from the
		// displayed name.
		View view = inflater3.inflate(R.layout.item_edit_userinfo, null);
		final EditText nameText1 = (EditText) view.findViewById(R.id.et_reply);
		final EditText nameText2 = (EditText) view.findViewById(R.id.et_reply1);

		View split_line = (View) view.findViewById(R.id.reply_split_line);
		View split_line1 = (View) view.findViewById(R.id.reply_split_line1);
		split_line.setVisibility(View.VISIBLE);
		split_line1.setVisibility(View.VISIBLE);
		nameText1.setVisibility(View.VISIBLE);
		nameText2.setVisibility(View.VISIBLE);
		TextView title = (TextView) view.findViewById(R.id.content);
		title.setText("");
		String tetxName = subject.getTitle();
		if (tetxName != null && tetxName.contains("\n")) {

			// For example "Spring\nPicks" gives nameAny[0] "Spring" and nameAny[1] "Picks".
			String nameAny[] = tetxName.split("\n");
			nameText1
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							7) });
			nameText1.setText(nameAny[0]);

			nameText2
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							7) });
			nameText2.setText(nameAny[1]);
		} else {
			nameText1
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							20) });
			nameText1.setText(nameText.getText().toString());
			nameText1.setHint("专题名称1");
		}
		view.findViewById(R.id.btn_check).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Rules: the first name must not be empty, and when a second name is given
						// the first may not exceed 7 characters. The two are then joined with
						// "\n", so "Spring" and "Picks" become "Spring\nPicks".
						String textName = nameText1.getText().toString();
						String textName2 = nameText2.getText().toString();

						if (StringUtils.isEmpty(textName)) {
							ToastUtil.showToast(activity, "名称1不能为空");
							return;
						}

						if (!StringUtils.isEmpty(textName2)) {
							if (textName.length() > 7) {
								ToastUtil.showToast(activity, "名称1不得超过7个字");
								return;
							}
						}

						if (!StringUtils.isEmpty(textName2)) {
							textName = textName + "\n" + textName2;
						}

						// Remote: the response object carries textName so onHttpResponse can apply
						// it once the request returns. Local: the subject changes now and the list
						// is persisted. Either way the dialog closes right after.
						if (remoteAlbum) {

							EditAlbumTitleRequest _request = new EditAlbumTitleRequest(
									BaseEntity.class, subject.getAlbumId(),
									AppSettings.getUserId(activity), textName,
									DownloadFormatter.getVersionCode(activity));
							EditAlbumTitleResponse _response = new EditAlbumTitleResponse();
							_response.setTextName(textName);// 已经赋值
							RequestManager.execute(activity, _request,
									_response);
						} else {
							subject.setTitle(textName);
							nameText.setText(textName);
							String subjectString = JSON.toJSONString(subjectList);
							AppSettings.setMySubject(activity, subjectString);
							ToastUtil.showToast(activity, "名称保存成功");
						}

						if (editDialog != null) {
							editDialog.cancel();
						}

					}
				});
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);

		// show() runs first so the AlertDialog builds its own window, whose content setContentView
		// then replaces with the inflated layout.
		editDialog = new AlertDialog.Builder(activity).create();

		editDialog.show();
		editDialog.getWindow().setContentView(view);// 设置窗口视单窗
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText fields in this custom content bring up
		// the soft keyboard.
		editDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// dialog_title is in the inflated layout and can only be found after the view is set as
		// window content.
		TextView context = (TextView) editDialog.getWindow().findViewById(
				R.id.dialog_title);

		context.setText("修改专题名称");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (editDialog != null) {
					editDialog.cancel();
				}
			}
		});

	}

	// 简介布局
	private void showIntroDialog() {

		// Single-field editor capped at 200 characters by an InputFilter; the 10-character minimum
		// is checked on confirm.
		View wifiSettingsView = inflater3.inflate(R.layout.item_edit_userinfo,
				null);
		TextView title = (TextView) wifiSettingsView
				.findViewById(R.id.content);
		final EditText contentText = (EditText) wifiSettingsView
				.findViewById(R.id.et_reply);

		View split_line = (View) wifiSettingsView
				.findViewById(R.id.reply_split_line);
		split_line.setVisibility(View.VISIBLE);
		contentText.setHint("专题简介");
		contentText.setVisibility(View.VISIBLE);

		title.setMaxEms(200);
		title.setText("专题介绍最多200个字,至少10个字");
		contentText
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		contentText.setText(subject.getContent());
		wifiSettingsView.findViewById(R.id.btn_check).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String textContent = contentText.getText().toString();

						if (remoteAlbum) {

							if (StringUtils.isEmpty(textContent)) {
								ToastUtil.showToast(activity, "介绍内容不能为空");
								return;
							}

							// Every space is removed before the length check, and the stripped
							// text is what gets saved. For example "a b c d e f g h i" (17
							// characters) becomes "abcdefghi" (9) and is rejected.
							textContent = textContent.replace(" ", "");
							if (textContent.length() < 10) {
								ToastUtil.showToast(activity, "介绍内容至少10个字");
								return;
							}

							EditAlbumContentRequest _request = new EditAlbumContentRequest(
									BaseEntity.class, subject.getAlbumId(),
									AppSettings.getUserId(activity),
									textContent,
									DownloadFormatter.getVersionCode(activity));
							EditAlbumContentResponse _response = new EditAlbumContentResponse();
							_response.setContent(textContent);// 已经赋值
							RequestManager.execute(activity, _request,
									_response);
						} else {

							if (StringUtils.isEmpty(textContent)) {
								ToastUtil.showToast(activity, "介绍内容不能为空");
								return;
							}
							textContent = textContent.replace(" ", "");

							if (textContent.length() < 10) {
								ToastUtil.showToast(activity, "介绍内容至少10个字");
								return;
							}
							subject.setContent(textContent);
							// The outer field is named explicitly because the local EditText
							// contentText hides it here.
							EditMySubjectActivity.this.contentText.setText(textContent);
							String subjectString = JSON.toJSONString(subjectList);
							AppSettings.setMySubject(activity, subjectString);
							ToastUtil.showToast(activity, "介绍内容保存成功");
						}

						if (editDialog != null) {
							editDialog.cancel();
						}

					}

				});
		Button cancel = (Button) wifiSettingsView.findViewById(R.id.btn_cancel);

		editDialog = new AlertDialog.Builder(activity).create();

		editDialog.show();
		editDialog.getWindow().setContentView(wifiSettingsView);// 设置窗口视单窗
		editDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		TextView context = (TextView) editDialog.getWindow().findViewById(
				R.id.dialog_title);

		context.setText("修改简介");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editDialog != null) {
					editDialog.cancel();
				}
			}
		});
	}

	/**
	 * One listener serves the back button and the three edit rows, chosen by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_edit_icon:
				showCoverPickDialog();
				break;
			case R.id.rl_edit_name:
				showNameDialog();
				break;// 专辑名称布局
			case R.id.rl_edit_content:
				showIntroDialog();
				break;// 简介布局
			default:
				break;
			}
		}
	};

	/**
	 * For every response type, TaskError.NONE means the request itself completed, and a BaseEntity
	 * code of 0 means the server accepted the edit. Otherwise the task error message or the server
	 * message is shown.
	 */
	@Override
	protected void onHttpResponse(HttpResponse response) {
		if (response instanceof EditAlbumContentResponse) {

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					// 保存专辑介绍
					contentText
							.setText(((EditAlbumContentResponse) response)
									.getContent());
					subject.setContent(((EditAlbumContentResponse) response)
							.getContent());
					ToastUtil.showToast(activity, "介绍内容保存成功");
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
		}
		if (response instanceof EditAlbumCoverResponse) {

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					// The uploaded file was attached to the response in saveCroppedIcon. It is
					// shown, then deleted, since the server now holds the cover.
					if (((EditAlbumCoverResponse) response)
							.getResponseFile() != null) {
						File file = ((EditAlbumCoverResponse) response)
								.getResponseFile();
						if (file != null) {
							Bitmap iconBitmap = BitmapFactory.decodeFile(file
									.getPath());// 值已经赋过
							iconImage.setImageBitmap(iconBitmap);
							file.delete();
							ToastUtil.showToast(activity, "图片上传成功");
						}
					}
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
		}
		if (response instanceof EditAlbumTitleResponse) {

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				// The title is applied before the code check, so it shows even when the server
				// returns a non-zero code. Line breaks are dropped for display: "Spring\nPicks"
				// shows as "SpringPicks" but keeps the "\n" in subject.
				nameText.setText(((EditAlbumTitleResponse) response)
						.getTextName().replace("\n", ""));
				subject.setTitle(((EditAlbumTitleResponse) response)
						.getTextName());
				if (entity.getCode() == 0) {
					ToastUtil.showToast(activity, "专题名称保存成功");
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
		}
	}

	/**
	 * Static, so it is shared by all instances. cropImage sets it to the crop output file; request
	 * 3 and saveCroppedIcon read the image from it because the crop returns no bitmap data.
	 */
	protected static Uri cropOutputUri;

	// 当用户取得图片后,跳用户的裁减界面

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果返回码为否时就不必进行下面的操作了
		if (resultCode == RESULT_OK) {
			// Request codes: 1 is the picked image to crop, 3 crops the image at cropOutputUri,
			// and 2 is the finished crop, which needs a non-null Intent before saving.
			if (requestCode == 1) {
				cropImage(data.getData());
			}
			if (requestCode == 3) {
				cropImage(cropOutputUri);
			}
			if (requestCode == 2 && data != null) {// 当Intent中存在图片数据时,进行图片设置

				saveCroppedIcon(data);

			}

		}
	}

	/**
	 * Builds a system crop intent with a 2:1 aspect and a 440x220 output, matching the cover hint.
	 * With return-data false, the crop is written as JPEG to small.jpg at the external storage
	 * root, overwriting it each time. A null uri is only logged and the intent is still sent.
	 */
	protected void cropImage(Uri uri) {

		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("scale", true);

		intent.putExtra("outputX", 440);
		intent.putExtra("outputY", 220);
		intent.putExtra("return-data", false);

		cropOutputUri = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath() + "/"
				+ "small.jpg");// 保存的做小图
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
		startActivityForResult(intent, 2);

	}

	/**
	 * Returns null when the stream cannot be opened or the data does not decode; saveBitmapToFile
	 * then yields null and the save-failed toast appears.
	 */
	private Bitmap decodeUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void saveCroppedIcon(Intent picdata) {

		// The Intent argument is not read; the cropped image is decoded from cropOutputUri
		// instead.
		Bitmap photo = decodeUri(cropOutputUri);// decode bitmap

		// The current time in milliseconds names the copy, so a value of 12345 gives 12345.jpg in
		// the app's images folder.
		String stringTime = String.valueOf(System.currentTimeMillis());// 时间戳，用于文件名

		String fileStringName = saveBitmapToFile(
				photo,
				StorageUtils.getStoragePath(activity)
						+ "/Android/data/com.drasaza.market/images/", stringTime);

		if (fileStringName == null) {
			ToastUtil.showToast(activity, "图片保存失败");
			return;
		}

		// Remote: upload the file under the "Cover" field, with the file attached to the response
		// so onHttpResponse can show and delete it. Local: delete the previous icon file, point
		// the subject at the new one, show it and persist the list.
		if (remoteAlbum) {

			File file = new File(fileStringName);
			// 上传网络
			if (file != null) {
				EditAlbumCoverRequest _request = new EditAlbumCoverRequest(
						BaseEntity.class, subject.getAlbumId(),
						AppSettings.getUserId(activity), file, "Cover",
						DownloadFormatter.getVersionCode(activity));
				EditAlbumCoverResponse _response = new EditAlbumCoverResponse();
				_response.setResponseFile(file);
				RequestManager.execute(activity, _request, _response, true);
			}
		} else {

			// 删除原有文件
			if (!StringUtils.isEmpty(subject.getIcon())) {
				File olde_file = new File(subject.getIcon());
				if (olde_file.exists()) {
					olde_file.delete();
				}
			}

			subject.setIcon(fileStringName);
			//保存到本地
			Bitmap _bitmap = BitmapFactory.decodeFile(subject.getIcon());
			iconImage.setImageBitmap(_bitmap);
			String subjectString = JSON.toJSONString(subjectList);
			AppSettings.setMySubject(activity, subjectString);
			ToastUtil.showToast(activity, "保存成功");
		}

	}

	/**
	 * 保存bitmap图片到文件中
	 * 
	 * @param bitmap
	 * @param filePath
	 * @param fileName
	 * @return 文件全路径名称
	 */
	private static String saveBitmapToFile(Bitmap bitmap, String filePath,
			String fileName) {
		// Returns the written path only when external storage is mounted, the bitmap is non-null
		// and compressing to JPEG at quality 90 succeeds. On an exception the partial file is
		// deleted and null is returned.
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);
			// mkdirs creates any missing parent folders in the chain, not just the last one.
			if (!file.exists()) {
				file.mkdirs();
			}
			File bitmapFile = new File(filePath, fileName + ".jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(bitmapFile);
				if (bitmap != null) {
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
						fos.flush();
						path = bitmapFile.getPath();
					}
				}
			} catch (FileNotFoundException e) {
				bitmapFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				bitmapFile.delete();
				e.printStackTrace();
			} finally {
				// The stream is closed in finally so it is released on success and on every caught
				// failure.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return path;
	}
}
