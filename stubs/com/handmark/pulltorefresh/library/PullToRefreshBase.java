// Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library),
// which no registry serves as a jar: a small working replacement with the members the app calls.
// A vertical LinearLayout holds a header line and the refreshable view. Dragging down while the
// refreshable view is at its top shows the header; letting go after a long enough drag starts the
// refresh (the OnRefreshListener is called) and onRefreshComplete ends it. Views declared inside
// it in a layout go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mPullDistance;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
		mHeader.setVisibility(GONE);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its top, so a downward drag pulls. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing header and calls the OnRefreshListener. */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeader.setText("正在刷新…");
		mHeader.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from a layout file go into the refreshable view.
		if (mRefreshableView instanceof ViewGroup && child != mHeader && child != mRefreshableView) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > mTouchSlop
				&& isReadyForPull()) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		float distance = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (distance > mTouchSlop && isReadyForPull()) {
				mPulling = true;
			}
			if (mPulling) {
				mHeader.setText(distance >= mPullDistance ? "松开刷新" : "下拉刷新");
				mHeader.setVisibility(distance > 0 ? VISIBLE : GONE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling && distance >= mPullDistance) {
				setRefreshing();
			} else {
				mHeader.setVisibility(GONE);
			}
			mPulling = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mHeader.setVisibility(GONE);
			mPulling = false;
			return true;
		}
		return false;
	}
}
