/*
 * Collects comment text and a one-to-five star rating and hands them back to the caller as the
 * activity result, without sending them anywhere. commentId and appId come from the launching
 * Intent. commentId 0 picks the first hint, and any other value picks the second. A non-zero appId
 * loads a saved draft from preferences. All clicks go through one shared listener: star taps set
 * starRating and recolour the stars, and the submit button checks text and rating before returning
 * them.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.ui.widget.CustomView.FivePointedStarView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class CommentActivity extends BaseActivity {
	/**
	 * commentId defaults to 0 both here and in getLongExtra, so 0 means the launch carried no
	 * comment id.
	 */
	private long commentId = 0, appId;
	private TextView textView;
	private FivePointedStarView star1, star2, star3, star4, star5;
	/**
	 * 0 means no star chosen yet; submitting is refused until a star sets it to 1 through 5.
	 */
	private int starRating = 0;
	private int grayColor;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bj:
				finish();
				break;

			case R.id.star1:
				starRating = 1;
				updateStars(starRating);
				break;
				
			case R.id.star2:
				starRating = 2;
				updateStars(starRating);
				break;
				
			case R.id.star3:
				starRating = 3;
				updateStars(starRating);
				break;
				
			case R.id.star4:
				starRating = 4;
				updateStars(starRating);
				break;
				
			case R.id.star5:
				starRating = 5;
				updateStars(starRating);
				break;
			
			case R.id.btn_comment:
				String content = ((EditText) findViewById(R.id.et)).getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					// The empty-text toast reuses the same hint resource the EditText shows,
					// chosen by commentId.
					ToastUtil.showToast(activity, commentId == 0 ? R.string.detail_docomment_hint1 : R.string.detail_docomment_hint2);
					return;
				}
				if (starRating == 0) {
					ToastUtil.showToast(activity, "请为应用评星");
					return;
				}
				
				// RESULT_OK with the three extras is set only on this path; the back view bj
				// finishes without a result.
				Intent intent = new Intent();
				intent.putExtra("extra_comment_id", commentId);
				intent.putExtra("extra_star",starRating);
				intent.putExtra("extra_content", content);
				setResult(RESULT_OK, intent);
				
				finish();
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		setupColorArea();
		
		// Loaded before the stars are first coloured in onCreate, and reused by updateStars for
		// unselected stars.
		grayColor = getResources().getColor(R.color.grayNormal);

		commentId = getIntent().getLongExtra("extra_comment_id", 0);

		textView = (TextView) findViewById(R.id.textView);
	    textView.setTextColor(AppSettings.getSkinColor(activity));

		appId = getIntent().getLongExtra("extra_app_id", 0);
		findViewById(R.id.bj).setOnClickListener(clickListener);
		findViewById(R.id.btn_comment).setOnClickListener(clickListener);
		
		EditText et = (EditText) findViewById(R.id.et);
		et.setHint(commentId == 0 ? R.string.detail_docomment_hint1 : R.string.detail_docomment_hint2);
		if (appId != 0) {
			// The draft key is the app id, an underscore and the stored user id: app 42 and user 7
			// give "42_7".
			String key = appId + "_" + AppSettings.getUserId(activity);
			String value = AppSettings.getPreferenceValue(activity, key);
			// A missing or empty draft leaves the field empty, so the hint shows.
			if (!StringUtils.isEmpty(value)) {
				et.setText(value);
			}
		}
		
		star1 = (FivePointedStarView) findViewById(R.id.star1);
		star2 = (FivePointedStarView) findViewById(R.id.star2);
		star3 = (FivePointedStarView) findViewById(R.id.star3);
		star4 = (FivePointedStarView) findViewById(R.id.star4);
		star5 = (FivePointedStarView) findViewById(R.id.star5);
		
		star1.setOnClickListener(clickListener);
		star2.setOnClickListener(clickListener);
		star3.setOnClickListener(clickListener);
		star4.setOnClickListener(clickListener);
		star5.setOnClickListener(clickListener);
		
		// All stars start grey, matching starRating 0.
		star1.setColor(grayColor);
		star2.setColor(grayColor);
		star3.setColor(grayColor);
		star4.setColor(grayColor);
		star5.setColor(grayColor);
	}
	
	private void updateStars(int rating) {
		// Ratings outside 1 to 5 return early and leave the colours as they were.
		if (rating <= 0 || rating > 5) return;
		int color = AppSettings.getSkinColor(activity);
		// Each star takes the skin colour when its index is at most the rating: rating 3 colours
		// stars 1 to 3 and leaves 4 and 5 grey.
		star1.setColor(rating >= 1 ? color : grayColor);
		
		star2.setColor(rating >= 2 ? color : grayColor);
		
		star3.setColor(rating >= 3 ? color : grayColor);

		star4.setColor(rating >= 4 ? color : grayColor);
		
		star5.setColor(rating == 5 ? color : grayColor);
	}

	
}
