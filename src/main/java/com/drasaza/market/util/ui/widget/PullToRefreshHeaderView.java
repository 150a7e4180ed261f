/*
 * A refresh header that shows a message, a rotating arrow, a spinner and the last refresh date.
 * The base view switches it between pull, release and refreshing looks through the show methods.
 * The label setters only store text, which appears on the next matching show call.
 */
package com.drasaza.market.util.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.util.text.DateFormatter;

/**
 * The only constructor takes labels, so this view is created in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class PullToRefreshHeaderView extends FrameLayout {
  private final Animation rotateUpAnimation;
  private final Animation rotateDownAnimation;
  private final ProgressBar progressBar;
  private final TextView messageView;
  private final TextView dateView;
  private final ImageView arrowView;

  private String releaseLabel;
  private String pullLabel;
  private String refreshingLabel;

  public PullToRefreshHeaderView(Context context, String releaseLabel, String pullLabel, String refreshingLabel) {
    super(context);
    // Inflating with this as root attaches the layout to this view and returns this view.
    ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_p2r_hv, this);

    messageView = (TextView) layout.findViewById(R.id.tv_p2r_message);
    dateView = (TextView) layout.findViewById(R.id.tv_p2r_date);
    arrowView = (ImageView) layout.findViewById(R.id.iv_p2r);
    progressBar = (ProgressBar) layout.findViewById(R.id.pb_p2r);

    LinearInterpolator interpolator = new LinearInterpolator();
    // The pivot is the arrow's own center (relative to self at half width and height).
    // setFillAfter keeps the arrow flipped after the 150 ms turn.
    rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
    rotateUpAnimation.setInterpolator(interpolator);
    rotateUpAnimation.setDuration(150L);
    rotateUpAnimation.setFillAfter(true);

    // The reverse turn from -180 back to 0 restores the arrow.
    rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
    rotateDownAnimation.setInterpolator(interpolator);
    rotateDownAnimation.setDuration(150L);
    rotateDownAnimation.setFillAfter(true);

    this.releaseLabel = releaseLabel;
    this.pullLabel = pullLabel;
    this.refreshingLabel = refreshingLabel;

    arrowView.setImageResource(R.drawable.ic_p2r_arrow);
  }

  /**
   * 显示可释放刷新的状态
   */
  public void showReleaseState() {
    this.messageView.setText(this.releaseLabel);
    this.arrowView.clearAnimation();
    this.arrowView.startAnimation(this.rotateUpAnimation);
  }

  public void setPullLabel(String pullLabel) {
    this.pullLabel = pullLabel;
  }

  /**
   * 显示正在刷新的状态
   */
  public void showRefreshingState() {
    this.messageView.setText(this.refreshingLabel);
    this.arrowView.clearAnimation();
    // INVISIBLE keeps the arrow's space so the layout does not shift while the spinner shows.
    this.arrowView.setVisibility(View.INVISIBLE);
    this.progressBar.setVisibility(View.VISIBLE);
  }

  public void setRefreshingLabel(String refreshingLabel) {
    this.refreshingLabel = refreshingLabel;
  }

  public void setReleaseLabel(String releaseLabel) {
    this.releaseLabel = releaseLabel;
  }

  /**
   * 显示可拉动刷新的状态
   */
  public void showPullState() {
    this.messageView.setText(this.pullLabel);
    this.progressBar.setVisibility(View.GONE);
    this.arrowView.setVisibility(View.VISIBLE);
    this.arrowView.clearAnimation();
    // The downward turn starts from -180. When the arrow is already upright, as after a refresh,
    // it still plays a half turn.
    this.arrowView.startAnimation(this.rotateDownAnimation);
  }

  /**
   * 设置文字颜色
   */
  public void setTextColor(int textColor) {
    this.messageView.setTextColor(textColor);
  }

  /**
   * 设置刷新日期
   */
  public void setRefreshDate(long lastRefreshTime) {
    // Appends the time formatted as year-month-day and 24-hour time to the date prefix. Then the
    // date is made visible, where it stays.
    this.dateView.setText(getResources().getString(R.string.p2r_refreshing_date) + DateFormatter.formatTime(lastRefreshTime, "yyyy-MM-dd HH:mm:ss"));
    dateView.setVisibility(View.VISIBLE);
  }
}
