/*
 * Adapts the pull-to-refresh base to AbsListView subclasses. The list is wrapped in a FrameLayout
 * that also holds an optional empty view. This object registers itself as the list's scroll
 * listener and forwards to one listener set from outside. A pull is allowed only when the list is
 * scrolled to its top.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** 可下拉刷新的列表基类 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBaseView<T> implements AbsListView.OnScrollListener {
  private AbsListView.OnScrollListener scrollListener;
  private FrameLayout emptyContainer;
  private View emptyView;

  /**
   * The base constructor has already called createRefreshableView and addContentView, so
   * refreshableView and emptyContainer exist here.
   */
  public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    refreshableView.setOnScrollListener(this);
  }

  /**
   * The list's own listener slot holds this object, so outside code sets its listener through
   * setOnScrollListener and receives calls from these forwarders.
   */
  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  /** 设置EmptyView */
  public final void setEmptyView(View emptyView) {
    // The old empty view is removed from the container before the new one is added, so at most one
    // is held.
    if(this.emptyView != null) {
      emptyContainer.removeView(this.emptyView);
    }
    if (emptyView != null) {
      // A view can have only one parent, so the new empty view is detached from wherever it was
      // first.
      ViewParent mNewEmptyViewParent = emptyView.getParent();
      if ((mNewEmptyViewParent != null) && (mNewEmptyViewParent instanceof ViewGroup)) {
        ((ViewGroup) mNewEmptyViewParent).removeView(emptyView);
      }
      // Added after the list with MATCH_PARENT in both directions, so it covers the same area.
      emptyContainer.addView(emptyView, -1, -1);
    }
    this.emptyView = emptyView;

    // EmptyAwareListView's setEmptyView calls back into this method. It is given the view through
    // applyEmptyView, which goes to the plain ListView method and does not loop.
    if (refreshableView instanceof EmptyViewSetter) {
      ((EmptyViewSetter) refreshableView).applyEmptyView(emptyView);
    } else {
      refreshableView.setEmptyView(emptyView);
    }
  }

  /** 设置滚动监听器 */
  public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
    scrollListener = listener;
  }

  @Override
  protected void addContentView(Context context, T rv) {
    emptyContainer = new FrameLayout(context);
    emptyContainer.addView(rv, -1, -1);
    addView(emptyContainer, new LinearLayout.LayoutParams(-1, 0, 1));
  }

  @Override
  protected boolean isReadyForPull() {
    return updateHeader();
  }

  /**
   * An empty list is always ready. Otherwise position 0 must be visible and its top must not be
   * above refreshableView's top. With first visible position 3, or no child view yet, it returns
   * false.
   */
  private boolean updateHeader() {
    if (refreshableView.getCount() == 0) return true;
    if (refreshableView.getFirstVisiblePosition() == 0) {
      View firstItem = refreshableView.getChildAt(0);

      if (firstItem != null) {
        return firstItem.getTop() >= refreshableView.getTop();
      }
    }
    return false;
  }
}
