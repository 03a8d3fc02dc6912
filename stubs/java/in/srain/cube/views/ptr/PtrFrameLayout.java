// Replacement for ultra-ptr's load-more fork (not served; the served 1.0.11 can't load more): a frame around one content view that refreshes on a pull down and, with a PtrDefaultHandler2, loads more on a pull up.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PtrFrameLayout extends LinearLayout {

    private static final float FRICTION = 2f;

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    /** Height of the header or footer while working, and the pull distance that starts the work. */
    private final int mWorkHeight;
    private View mContent;
    private PtrHandler mPtrHandler;
    /** The header or footer being pulled or working; null at rest. */
    private TextView mActive;
    private boolean mWorking;
    private float mDownY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWorkHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = newLabel(context);
        mFooter = newLabel(context);
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(14);
        label.setTextColor(Color.DKGRAY);
        label.setVisibility(GONE);
        return label;
    }

    /**
     * Takes the first inflated child as the content and builds its own text header and footer; the
     * library takes the header from the layout or from setHeaderView.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mWorkHeight));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mWorkHeight));
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    /** Ends a refresh or a load-more: the header or footer goes away. */
    public final void refreshComplete() {
        // Hides the header and footer at once; the library scrolls them back with an animation.
        mWorking = false;
        mActive = null;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mWorking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mActive = null;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mWorking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mActive = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mActive != null || startPull(dy)) {
                    pullTo(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mActive != null) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
        }
        return false;
    }

    private boolean startPull(float dy) {
        if (mActive == null && mPtrHandler != null && mContent != null) {
            if (dy > mTouchSlop && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
                mActive = mHeader;
            } else if (dy < -mTouchSlop && mPtrHandler instanceof PtrDefaultHandler2
                    && ((PtrDefaultHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooter)) {
                mActive = mFooter;
            }
        }
        return mActive != null;
    }

    private void pullTo(float dy) {
        // The pull grows the header's or footer's height inside this LinearLayout; the library's
        // frame is a ViewGroup that moves the header and content together.
        float distance = (mActive == mHeader ? dy : -dy) / FRICTION;
        mActive.setVisibility(VISIBLE);
        mActive.getLayoutParams().height = Math.max(0, (int) distance);
        mActive.requestLayout();
        boolean armed = distance >= mWorkHeight;
        if (mActive == mHeader) {
            mActive.setText(armed ? "释放刷新" : "下拉刷新");
        } else {
            mActive.setText(armed ? "释放加载更多" : "上拉加载更多");
        }
    }

    private void release(boolean up) {
        if (!up || mActive.getLayoutParams().height < mWorkHeight) {
            refreshComplete();
            return;
        }
        mWorking = true;
        // Snaps to the working height, where the library scrolls to it smoothly.
        mActive.getLayoutParams().height = mWorkHeight;
        mActive.requestLayout();
        if (mActive == mHeader) {
            mActive.setText("正在刷新...");
            mPtrHandler.onRefreshBegin(this);
        } else {
            mActive.setText("正在加载...");
            ((PtrDefaultHandler2) mPtrHandler).onLoadMoreBegin(this);
        }
    }
}
