/*
 * Draws one circle per page of a ViewPager along a horizontal or vertical line, and a filled
 * circle over the current page. The style comes from XML attributes with resource defaults; the
 * constructor reads it once and it stays fixed. setViewPager makes this view a listener of the
 * pager. The page-scroll and page-selection callbacks update mCurrentPage and mPageOffset and
 * redraw: while scrolling when snap is off, only on selection when snap is on. All three callbacks
 * are then passed to the optional listener. onMeasure and onDraw use the same spacing of three
 * radii per circle and take the count from the pager's adapter.
 */
package support.vx.t3party.pagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import support.vx.R;

/**
 * A row (or column) of circles, one for each page of a {@link ViewPager}; the current page's circle
 * is filled. It follows the pager by itself once given by setViewPager, and hands the pager's
 * page changes on to the listener given by setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels, 3 dp by default; the spacing and the measured size both derive from
     * it.
     */
    private final float mRadius;
    private final int mOrientation;
    private final boolean mCentered;
    /**
     * When true, the fill jumps on page selection; when false, it follows the scroll offset
     * between pages.
     */
    private final boolean mSnap;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * The page the fill starts from, plus the fraction (0 to 1) of the way toward the next page;
     * the offset only changes while snap is off.
     */
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        // Each attribute falls back to a resource default when the XML leaves it unset.
        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
        mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, res.getInteger(R.integer.default_circle_indicator_orientation));
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
        // The stroke width defaults to 1 dp; a width of 0 skips the outline pass in onDraw.
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        // The TypedArray must be recycled once every value is read, and must not be read
        // afterwards.
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detach from the old pager first so it no longer drives this view.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // requestLayout because the measured length depends on the page count; invalidate to
        // redraw at the pager's current item.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 0 when there is no pager or no adapter, and onDraw then draws nothing.
     */
    private int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without snap, every scroll step moves the fill by positionOffset; with snap, only
        // onPageSelected moves it.
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
        // The listener sees every callback whatever the snap setting.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mSnap) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        int count = getPageCount();
        // count diameters, a gap of one radius between neighbours, plus 1 pixel; e.g. 4 pages at
        // r=6 give 48+18+1=67 pixels.
        float along = count * 2 * mRadius + (count - 1) * mRadius + 1;
        float across = 2 * mRadius + 1;
        int w = measure(widthMeasureSpec, (horizontal ? along : across) + getPaddingLeft() + getPaddingRight());
        int h = measure(heightMeasureSpec, (horizontal ? across : along) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(w, h);
    }

    /**
     * EXACTLY returns the parent's size; AT_MOST caps the wanted size, rounded up; UNSPECIFIED
     * returns the wanted size, rounded up.
     */
    private static int measure(int spec, float wanted) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, (int) Math.ceil(wanted));
            default:
                return (int) Math.ceil(wanted);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        int length = horizontal ? getWidth() : getHeight();
        int startPad = horizontal ? getPaddingLeft() : getPaddingTop();
        int endPad = horizontal ? getPaddingRight() : getPaddingBottom();
        int acrossPad = horizontal ? getPaddingTop() : getPaddingLeft();
        // Centres are 3 radii apart: one diameter plus a gap of one radius.
        float step = 3 * mRadius;
        float first = startPad + mRadius;
        if (mCentered) {
            // Shifts the first centre so the row's span (count*step - r) sits in the middle of the
            // padded length; e.g. 300 px, no padding, 4 pages at r=6: span 66, shift 117, first
            // centre 123.
            first += (length - startPad - endPad - (count * step - mRadius)) / 2f;
        }
        // Circles sit against the top (or left) padding, not centred across.
        float across = acrossPad + mRadius;
        for (int i = 0; i < count; i++) {
            float along = first + i * step;
            drawCircle(canvas, horizontal, along, across, mPaintPage);
            // The outline is drawn over each page circle only when the stroke width is positive.
            if (mPaintStroke.getStrokeWidth() > 0) {
                drawCircle(canvas, horizontal, along, across, mPaintStroke);
            }
        }
        // The modulo keeps the fill inside the row; the offset slides it toward the next circle,
        // e.g. page 1 with offset 0.5 at r=6 puts it 27 px past the first centre.
        float current = (mCurrentPage % count + mPageOffset) * step;
        // The fill is drawn last so it covers the page circle beneath it.
        drawCircle(canvas, horizontal, first + current, across, mPaintFill);
    }

    /**
     * Swaps the coordinates so the layout math above serves both orientations.
     */
    private void drawCircle(Canvas canvas, boolean horizontal, float along, float across, Paint paint) {
        if (horizontal) {
            canvas.drawCircle(along, across, mRadius, paint);
        } else {
            canvas.drawCircle(across, along, mRadius, paint);
        }
    }
}
