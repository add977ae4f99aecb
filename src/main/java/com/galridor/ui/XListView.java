/*
 * Adds pull-to-refresh and load-more to a ListView by putting the header text in a zero-height box
 * whose height follows the finger. onTouchEvent turns moves into header height or an upward pull
 * count. On release it either locks the header open and calls onRefresh, or collapses it. A long
 * enough upward pull at the end, or a tap on the footer, goes through startLoadMore to onLoadMore,
 * and the busy flags block repeats until stopRefresh or stopLoadMore.
 */
package com.galridor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page (pull up at the end, or tap it). The header is row 0, so item positions run one ahead of
 * the data.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint, mHeaderTime, mFooterHint;
    /**
     * Threshold and open height of the header, 60dp in pixels (e.g. 120 at density 2); the footer
     * padding and the pull threshold are derived from it.
     */
    private int mHeaderFull;
    private int mFooterPull;
    private float mLastY;
    private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading, mPulled;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderFull = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        LinearLayout header = new LinearLayout(context);
        // Height 0 keeps the header closed until a pull; setHeaderHeight later changes this same
        // LayoutParams object.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setPadding(0, mHeaderFull / 4, 0, mHeaderFull / 4);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
        // While a load is running the footer keeps its busy text even if loading is switched off
        // and on.
        if (!mLoading) {
            mFooterHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新:" + time);
    }

    public void stopRefresh() {
        // Cleared before collapsing so setHeaderHeight resets the hint to the pull text instead of
        // leaving the busy text.
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterHint.setText("查看更多");
    }

    private void setHeaderHeight(int height) {
        // Negative heights from an upward pull are clamped to 0; the hint flips to the release
        // text once the height passes mHeaderFull.
        mHeaderContent.getLayoutParams().height = Math.max(0, height);
        mHeaderContent.requestLayout();
        if (!mRefreshing) {
            mHeaderHint.setText(height > mHeaderFull ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        if (mLoadEnable && !mLoading) {
            mLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mFooterPull = 0;
                mPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel: at density 2 the header passes its 120px threshold only
                // after more than 240px of downward drag.
                float dy = (ev.getRawY() - mLastY) / 2;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                // Takes the move while the list top shows and the header is already open or the
                // finger goes down; returning true stops the list scrolling, and setSelection(0)
                // keeps the growing header in view.
                if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    setHeaderHeight((int) (height + dy));
                    setSelection(0);
                    mPulled = true;
                    return true;
                }
                // getCount() includes the footer row, so upward drag is counted only while the
                // footer is on screen.
                if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    mFooterPull -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderContent.getLayoutParams().height > mHeaderFull && !mRefreshing) {
                    mRefreshing = true;
                    mHeaderHint.setText("正在刷新...");
                    setHeaderHeight(mHeaderFull);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                // Needs more than half the open height in halved units, e.g. over 60 at density 2,
                // which is about 120px of finger travel.
                if (mFooterPull > mHeaderFull / 2) {
                    startLoadMore();
                }
                // The list saw the press but not the pull: cancel it, or it clicks the row under the finger.
                if (mPulled) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
