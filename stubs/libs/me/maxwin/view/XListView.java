/*
 * Stand-in in stubs/ for XListView (me.maxwin.view), which no registry serves.
 * A ListView with a pull-to-refresh header at position 0 and a "加载更多" footer, both built
 * in code (no resources). Dragging the header down far enough and letting go calls
 * onRefresh; a click on the footer calls onLoadMore while load-more is enabled.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float OFFSET_RADIO = 1.8f; // drag resistance of the header

    private IXListViewListener mListener;

    private TextView mHeaderView;
    private int mHeaderHeight; // visible height of the header, in pixels
    private int mRefreshHeight; // height past which letting go refreshes
    private boolean mPullRefreshing;
    private float mLastY = -1;

    private TextView mFooterView;
    private boolean mPullLoading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);

        // header: its height follows the drag (0 when idle)
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText("下拉刷新");
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);

        // footer: hidden (height 0) until setPullLoadEnable(true)
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setText("加载更多");
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mFooterView.setVisibility(View.GONE);
        addFooterView(mFooterView, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    /**
     * Passing false does nothing here. In XListView it hides the footer and removes its click
     * listener.
     */
    public void setPullLoadEnable(boolean enable) {
        if (enable) {
            mPullLoading = false;
            mFooterView.setText("加载更多");
            mFooterView.getLayoutParams().height = AbsListView.LayoutParams.WRAP_CONTENT;
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * The header drops to height 0 at once, where XListView scrolls it back with an animation.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("加载更多");
        }
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
        if (mPullRefreshing) {
            mHeaderView.setText("正在刷新");
        } else {
            mHeaderView.setText(mHeaderHeight > mRefreshHeight ? "松开刷新" : "下拉刷新");
        }
    }

    /**
     * Only the header follows a drag. Pulling up at the end of the list does not load more, as it
     * does in XListView, so onLoadMore comes only from a click on the footer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (!mPullRefreshing && mHeaderHeight > 0) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mHeaderHeight > mRefreshHeight) {
                    mPullRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                // the gesture was a pull: let the list end it without taking it for a click
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // The release that ended a pull is consumed here and ListView sees only a cancel.
                // XListView passes the release on to ListView unchanged.
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }
}
