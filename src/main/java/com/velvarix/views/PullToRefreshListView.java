package com.velvarix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velvarix.R;

/**
 * A list whose header is mRefreshView, the countdown to the next match. Pulling the list down by
 * half of that header's height, while it stands at its top, asks the listener to refresh;
 * onRefreshComplete ends the pull.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefreshPull();
    }

    public View mRefreshView;
    /**
     * The header's height in pixels.
     */
    public int mRefreshViewHeight;

    private OnRefreshListener mOnRefreshListener = null;
    private boolean mRefreshing = false;
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        addHeaderView(mRefreshView, null, false);
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mRefreshViewHeight = mRefreshView.getMeasuredHeight();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isAtTop() ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean pulled = mDownY >= 0 && event.getY() - mDownY > mRefreshViewHeight / 2 && isAtTop();
            mDownY = -1;
            if (pulled && !mRefreshing && isEnabled() && mOnRefreshListener != null) {
                mRefreshing = true;
                mOnRefreshListener.onRefreshPull();
            }
        }
        return super.onTouchEvent(event);
    }
}
