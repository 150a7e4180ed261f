/*
 * The concrete pull-to-refresh list. Its ListView subclass sends setEmptyView calls to the outer
 * view so empty views land in the shared container. Its touch interception turns off whenever
 * MyViewPager2.disableIntercept is set.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drasaza.market.ui.widget.MyViewPager2;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

  public PullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDisableScrollingWhileRefreshing(true);
  }

  @Override
  protected ListView createRefreshableView(Context context, AttributeSet attrs) {
    // Called from the base constructor, so it must not use fields of this class.
    return initView(context, attrs);
  }

  /** 初始化视图 */
  protected final ListView initView(Context context, AttributeSet attrs) {
    return new EmptyAwareListView(context, attrs);
  }

  /**
   * Non-static so that setEmptyView can reach the outer view.
   */
  class EmptyAwareListView extends ListView implements EmptyViewSetter {
    public EmptyAwareListView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    public void setEmptyView(View emptyView) {
      // Sends the call to the outer view, which places the view in the container and then calls
      // applyEmptyView.
      PullToRefreshListView.this.setEmptyView(emptyView);
    }

    @Override
    public void applyEmptyView(View  emptyView) {
      super.setEmptyView(emptyView);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
      // Overriding as public widens access to a method that is protected in View.
      return super.getContextMenuInfo();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      // The static flag is checked on every event; while it is set, the list never takes over a
      // gesture from its children.
      return MyViewPager2.disableIntercept ? false : super.onInterceptTouchEvent(ev);
    }
  }
}
