/*
 * A vertical LinearLayout with a header above the content, hidden by a negative top padding equal
 * to the header's height. onInterceptTouchEvent starts a pull on a downward, mostly vertical drag
 * once the subclass reports the content is at its top. onTouchEvent then scrolls by half the drag
 * through updateHeader. state is 0 while pulling, 1 once pulled past the header height, and 2
 * while refreshing. Releasing in state 1 calls the refresh listener and holds the header open
 * until onRefreshComplete scrolls it away.
 */
package com.drasaza.market.util.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.drasaza.market.R;

public abstract class PullToRefreshBaseView<T extends View> extends LinearLayout {
  private int state = 0;
  /**
   * Package-private so subclasses in this package use it directly.
   */
  T refreshableView;
  private PullToRefreshHeaderView headerView;

  private boolean isPulling = false;
  private int touchSlop;
  private float downY;
  private float downX;
  private float lastY;

  private int headerHeight;
  private long lastRefreshTime;
  private boolean disableScrollingWhileRefreshing = true;
  private boolean pullToRefreshEnabled = true;

  /**
   * Created with no looper argument, so it posts to the looper of the thread that builds the view.
   */
  private final Handler handler = new Handler();
  private ScrollRunnable scroller;
  private OnRefreshListener refreshListener;

  public interface OnRefreshListener {
    void onRefresh();
  }

  public PullToRefreshBaseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  public final T getRefreshableView() {
    return refreshableView;
  }

  public final boolean isRefreshing() {
    return state == 2;
  }

  /** 刷新时是否屏蔽触摸事件 */
  public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
    this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
  }

  /** 设置刷新监听器 */
  public final void setOnRefreshListener(OnRefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  /** 设置是否启用下拉刷新 */
  public final void setPullToRefreshEnabled(boolean enabled) {
    pullToRefreshEnabled = enabled;
  }

  /** 设置准备刷新状态时的提示语 */
  public void setReleaseLabel(String label) {
    if (headerView != null) headerView.setReleaseLabel(label);
  }

  /** 设置下拉状态时的提示语 */
  public void setPullLabel(String label) {
    if (headerView != null) headerView.setPullLabel(label);
  }

  /** 设置刷新状态时的提示语 */
  public void setRefreshingLabel(String label) {
    if (headerView != null) headerView.setRefreshingLabel(label);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent ev) {
    // While disabled, or while refreshing with scrolling disabled, no event is consumed.
    if ((!pullToRefreshEnabled) || (isRefreshing() && disableScrollingWhileRefreshing)) {
      return false;
    }

    // A down event with edge flags set is left alone.
    if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev.getEdgeFlags() != 0)) {
      return false;
    }

    switch (ev.getAction()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (this.isPulling) {
          this.isPulling = false;
          // Releasing in state 1 starts a refresh and keeps the header shown until
          // onRefreshComplete. Otherwise the view springs back to 0. Without a refresh listener a
          // refresh never starts.
          if (this.state == 1 && refreshListener != null) {
            setRefreshingInternal(true);
            refreshListener.onRefresh();
          } else {
            smoothScrollTo(0);
          }
          return true;
        }
        return false;
      case MotionEvent.ACTION_DOWN:
        // The down event is consumed only when ready, which is what lets the move events of the
        // gesture reach this method.
        if (checkReadyForPull()) {
          downY = ev.getY();
          lastY = downY;
          return true;
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        if (isPulling) {
          this.lastY = ev.getY();
          updateHeader();
          return true;
        } else {
          return false;
        }
      default:
        return false;
    }
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    if (!pullToRefreshEnabled) return false;
    else if (isRefreshing() && disableScrollingWhileRefreshing) {
      return true;
    }

    int action = event.getAction();

    if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
      this.isPulling = false;
      return false;
    }

    // Once a pull has started, the rest of the gesture is intercepted.
    if ((action != MotionEvent.ACTION_DOWN) && (this.isPulling)) {
      return true;
    }

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (checkReadyForPull()) {
          this.lastY = (this.downY = event.getY());
          this.downX = event.getX();
          this.isPulling = false;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (checkReadyForPull()) {
          float y = event.getY();
          float diff  = y - this.lastY;
          float oppositeDiff = Math.abs(event.getX() - downX);
          float absDiff = Math.abs(diff);

          // With a touch slop of 16, moving 20 px down and 5 px sideways starts a pull, while 20
          // down and 25 sideways does not. The vertical distance is measured from lastY, the
          // horizontal one from downX.
          if ((absDiff > touchSlop) && (absDiff > oppositeDiff) && (diff >= 0.0001F) && isReadyForPull()) {
            this.lastY = y;
            isPulling = true;
            // lastRefreshTime stays 0 until the first onRefreshComplete, so no date is shown
            // before one refresh has finished.
            if (lastRefreshTime > 0L) {
              headerView.setRefreshDate(lastRefreshTime);
            }
          }
        }
        break;
    }
    return isPulling;
  }

  /** 将刷新的内容添加到布局中 */
  protected void addContentView(Context context, T rv) {
    addView(rv, new LinearLayout.LayoutParams(-1, 0, 1));
  }

  /** 创建可刷新的内容view */
  protected abstract T createRefreshableView(Context context, AttributeSet attrs);

  /** 是否准备刷新 */
  protected abstract boolean isReadyForPull();

  /** 设置刷新状态 */
  public void setRefreshingInternal(boolean doScroll) {
    // Marks a refresh even without scrolling; with doScroll false the header stays wherever it is.
    state = 2;
    if (headerView != null)
      headerView.showRefreshingState();
    if (doScroll)
      smoothScrollTo(-headerHeight);
  }

  /** 刷新完成: the header shows the pull state again and is scrolled away, and this time is kept for its date. */
  public final void onRefreshComplete() {
    state = 0;
    lastRefreshTime = System.currentTimeMillis();
    headerView.showPullState();
    smoothScrollTo(0);
  }

  /** 滚动到指定scroll位置 */
  protected final void setHeaderScroll(int y) {
    scrollTo(0, y);
  }

  /** 平滑滚动到指定scroll位置 */
  protected final void smoothScrollTo(int newScrollValue) {
    // Cancelling the running animation first keeps two runnables from fighting over the scroll
    // position. Nothing is posted if already at the target.
    if (scroller != null) scroller.cancel();
    if (getScrollY() != newScrollValue) {
      scroller = new ScrollRunnable(handler, getScrollY(), newScrollValue);
      handler.post(scroller);
    }
  }

  private void initView(Context context, AttributeSet attrs) {
    setOrientation(LinearLayout.VERTICAL);
    touchSlop = ViewConfiguration.getTouchSlop();
    // This runs inside the base constructor, before subclass constructors and field initializers,
    // so createRefreshableView must not rely on subclass fields.
    refreshableView = createRefreshableView(context, attrs);
    addContentView(context, refreshableView);
    String pullLabel = context.getString(R.string.p2r_pull_label);
    String refreshingLabel = context.getString(R.string.p2r_refreshing_label);
    String releaseLabel = context.getString(R.string.p2r_release_label);

    headerView = new PullToRefreshHeaderView(context, releaseLabel, pullLabel, refreshingLabel);

    // The header is placed at index 0, above the content, and measured at once because it has not
    // been laid out yet. Padding of minus its height hides it, and scrolling to -headerHeight
    // reveals it fully.
    addView(headerView, 0, new LayoutParams(-1, -2));
    measureView(headerView);
    headerHeight = headerView.getMeasuredHeight();
    setPadding(0, -headerHeight, 0, 0);
  }

  /**
   * Width is measured with no limit. A positive layout height is used as a fixed size; otherwise
   * the height is unlimited.
   */
  private void measureView(View child) {
    ViewGroup.LayoutParams lp = child.getLayoutParams();
    if(lp == null) lp = new ViewGroup.LayoutParams(-1, -2);
    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
    int lpHeight = lp.height;
    int childHeightSpec = lpHeight > 0 ? View.MeasureSpec.makeMeasureSpec(lpHeight, 1073741824) : View.MeasureSpec.makeMeasureSpec(0, 0);
    child.measure(childWidthSpec, childHeightSpec);
  }

  private boolean updateHeader() {
    boolean handled = false;
    int oldScrollValue = getScrollY();
    // Half the downward drag, as a negative scroll, capped at 0. Down at 100 and now at 340 gives
    // -120. With a 100 px header that enters state 1; moving back to 280 gives -90 and returns to
    // state 0. State 2 is never changed here.
    int newScrollValue = Math.round(Math.min(this.downY - this.lastY, 0.0F) / 2.0F);

    setHeaderScroll(newScrollValue);

    if ((newScrollValue != 0)) {
      if ((this.state == 0) && (this.headerHeight < Math.abs(newScrollValue))) {
        this.state = 1;
        headerView.showReleaseState();
        return true;
      }
      else if ((state == 1) && (headerHeight >= Math.abs(newScrollValue))) {
        state = 0;
        headerView.showPullState();
        return true;
      }
    }

    if (oldScrollValue != newScrollValue) {
      handled = true;
    }

    return handled;
  }

  private boolean checkReadyForPull() {
    return isReadyForPull();
  }

  /**
   * The first run only records the start time. Later runs, every 16 ms, move from fromY toward toY
   * over 190 ms through an accelerate-decelerate curve. From -100 to 0 at 95 ms, normalized time
   * is 500, the curve gives 0.5, and currentY becomes -50.
   */
  final class ScrollRunnable implements Runnable {
    private final Interpolator interpolator;
    private final int toY;
    private final int fromY;
    private final Handler handler;
    private boolean running = true;
    private long startTime = -1L;
    private int currentY = -1;

    public ScrollRunnable(Handler handler, int fromY, int toY) {
      this.handler = handler;
      this.fromY = fromY;
      this.toY = toY;
      this.interpolator = new AccelerateDecelerateInterpolator();
    }

    public void run() {
      if (this.startTime == -1L) {
        this.startTime = System.currentTimeMillis();
      } else {
        long normalizedTime = 1000L * (System.currentTimeMillis() - this.startTime);
        normalizedTime /= 190L;
        normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);

        int deltaY = Math.round((this.fromY - this.toY) * this.interpolator.getInterpolation(normalizedTime / 1000.0F));
        this.currentY = (this.fromY - deltaY);
        setHeaderScroll(this.currentY);
      }

      // Reposting stops once the target is reached or cancel has cleared running.
      if ((this.running) && (this.toY != this.currentY)) {
        this.handler.postDelayed(this, 16L);
      }
    }

    /**
     * Removing callbacks also drops a post that is already queued.
     */
    public void cancel() {
      this.running = false;
      this.handler.removeCallbacks(this);
    }
  }
}
