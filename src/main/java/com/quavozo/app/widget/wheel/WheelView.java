/*
 * Vertical picker wheel fed by a WheelViewAdapter. On every measure and draw, buildItems rebuilds
 * an offscreen LinearLayout of rows around currentItem, reusing earlier views; onDraw translates
 * it so the current item sits between two lines, shifted by scrollingOffset. Drag moves, and fling
 * frames from computeScroll, feed doScroll, which turns whole item heights of offset into
 * setCurrentItem calls, and each change notifies the changing listeners. On release, a fast enough
 * drag becomes a Scroller fling; otherwise finishScrolling snaps to the nearest row. Scroll
 * listeners hear start and end once per gesture, and adapter data changes rebuild the rows.
 */
package com.quavozo.app.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quavozo.app.widget.wheel.adapter.WheelViewAdapter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Vertical picker wheel: shows visibleItems rows of its adapter around the current item, which
 * sits in the middle row. Dragging or flinging moves the current item one row per item height;
 * on release it settles on a whole row. A cyclic wheel wraps past either end, a plain one stops.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    /**
     * The notify methods loop over copies, so a listener that adds a listener during a callback
     * does not break the loop.
     */
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    // rows built from the adapter, drawn offscreen around the current item
    private LinearLayout itemsLayout;
    private final LinkedList<View> recycledItems = new LinkedList<View>();
    private final LinkedList<View> recycledEmpty = new LinkedList<View>();
    /**
     * Identity-based so equals overrides can't mix views up; marks which built rows came from
     * getEmptyItem, so they go back to the empty pool.
     */
    private final Set<View> emptyViews = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    /**
     * Stays 0 until a row is measured, then holds the first row's height.
     */
    private int itemHeight = 0;

    // vertical offset of the rows while dragging, in pixels; positive moves rows down
    private int scrollingOffset;
    /**
     * Set by the first move of a drag and cleared in finishScrolling; it gates the start and end
     * notices and whether a release may fling.
     */
    private boolean isScrollingPerformed;
    private float lastTouchY;
    /**
     * The last Scroller y seen, so each computeScroll frame passes only the change.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final Paint linePaint = new Paint();

    /**
     * onChanged keeps the reuse pools; onInvalidated drops them.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item at index. A cyclic wheel takes any index and wraps it; a plain wheel ignores
     * an index outside 0..count-1. The change is shown at once (animated is accepted for callers
     * that ask for it).
     */
    public void setCurrentItem(int index, boolean animated) {
        // An empty adapter has nothing to select, and the check keeps the modulo below from
        // dividing by zero.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // With count 5, index -1 becomes 4 and index 7 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Re-selecting the same item notifies no one.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * Rebuilds the rows from the adapter; clearCaches drops the views kept for reuse.
     */
    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycledItems.clear();
            recycledEmpty.clear();
            emptyViews.clear();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
        }
        // With no layout, the next buildItems starts a new one.
        itemsLayout = null;
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- rows

    private int halfRows() {
        // With 5 visible items this is 3, so 7 rows are built: one spare above and one below for a
        // row that is partly scrolled in.
        return visibleItems / 2 + 1;
    }

    /**
     * Fills itemsLayout with the rows from currentItem - halfRows() to currentItem + halfRows(),
     * reusing the views of the previous build.
     */
    private void buildItems(int width) {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                View child = itemsLayout.getChildAt(i);
                // Pools are kept apart so adapter rows and empty rows are only reused as their own
                // kind.
                if (emptyViews.contains(child)) {
                    recycledEmpty.add(child);
                } else {
                    recycledItems.add(child);
                }
            }
            itemsLayout.removeAllViews();
        }
        emptyViews.clear();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Row number halfRows() of the layout is the current item, which onDraw's translate relies
        // on.
        for (int i = currentItem - halfRows(); i <= currentItem + halfRows(); i++) {
            View view = null;
            int index = i;
            // In a cyclic wheel with 10 items and currentItem 0, i = -3 shows item 7.
            if (count > 0 && isCyclic) {
                index = ((i % count) + count) % count;
            }
            // In a plain wheel, positions before 0 or past the end become empty rows.
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, recycledItems.poll(), itemsLayout);
            }
            // An adapter that returns null for a real item also falls back to an empty row.
            if (view == null) {
                view = viewAdapter.getEmptyItem(recycledEmpty.poll(), itemsLayout);
                if (view != null) {
                    emptyViews.add(view);
                }
            }
            if (view != null) {
                // addView throws if the view still has a parent, and a reused view may still have
                // one.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    // an item layout's own height is kept
                    itemsLayout.addView(view);
                } else {
                    // Rows without linear layout params fill the width and take their own height.
                    itemsLayout.addView(view, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        // An exact width and an unspecified height let every row take its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Children must be laid out before itemsLayout.draw can place them.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0) {
            // All draw and scroll arithmetic treats this as the height of every row.
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    private int getItemHeight() {
        if (itemHeight <= 0) {
            // Falls back to 40dp when no row has been measured.
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        buildItems(width);
        // For example, 5 rows of 40px with no padding ask for 200px.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on each draw because scrolling changes currentItem through invalidate alone,
        // without a new measure.
        buildItems(getWidth());
        int h = getItemHeight();
        // With a height of 200 and rows of 40, the middle row's top is 80.
        int centerTop = (getHeight() - h) / 2;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // With halfRows 3 and rows of 40, this translates by 80 - 120 = -40 plus the drag offset,
        // putting layout row 3 (top 120) at y 80.
        canvas.translate(0, centerTop - halfRows() * h + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        // The two lines frame the middle row.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true, so events are consumed even when the wheel ignores them.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling.
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps an enclosing scroll view from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    // keeps the fraction left over for the next move
                    lastTouchY += dy;
                    startScrolling();
                    doScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float vy = velocityTracker.getYVelocity();
                // The tracker is released at each gesture's end, and the next event obtains a
                // fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap or slow release snaps instead of flinging.
                if (isScrollingPerformed && Math.abs(vy) > minFlingVelocity) {
                    lastScrollY = 0;
                    // The fling starts at y 0 with bounds of nearly the full int range, so
                    // doScroll, not the Scroller, stops a plain wheel at its ends.
                    scroller.fling(0, 0, 0, (int) vy, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    invalidate();
                } else {
                    finishScrolling();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs during drawing after each invalidate, so the fling advances one frame per draw.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                // The snap and end notice come once the fling runs out or doScroll stops it.
                finishScrolling();
            } else {
                invalidate();
            }
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    /**
     * Moves the rows by delta pixels; each whole item height passed moves the current item by one
     * (down the list for an upward drag). A plain wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int h = getItemHeight();
        // Integer division truncates toward zero, so with rows of 40 an offset of 95 gives 2 steps
        // and keeps 15 for later.
        int steps = scrollingOffset / h;
        int pos = currentItem - steps;
        int count = viewAdapter.getItemsCount();
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Takes only the steps that reach item 0.
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // Steps are negative when moving down the list: with count 10 and current 8, pos 11
            // becomes 9 with steps -1.
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        }
        // Removes the steps taken; 95 - 2 * 40 leaves 15.
        scrollingOffset = offset - steps * h;
        // A plain wheel pulled past its first or last item drops the extra offset and ends the
        // fling.
        if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Settles on the nearest whole item and tells the scrolling listeners.
     */
    private void finishScrolling() {
        if (scrollingOffset != 0) {
            int h = getItemHeight();
            int step = 0;
            // More than half a row moves one item: with rows of 40, an offset of 25 selects the
            // item above.
            if (scrollingOffset > h / 2) {
                step = 1;
            } else if (scrollingOffset < -h / 2) {
                step = -1;
            }
            scrollingOffset = 0;
            if (step != 0) {
                setCurrentItem(currentItem - step, false);
            }
            invalidate();
        }
        // The end notice is sent only if a start was announced.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
    }
}
