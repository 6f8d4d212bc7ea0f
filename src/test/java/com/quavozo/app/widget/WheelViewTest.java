/*
 * Builds WheelViews with a numeric adapter or through SimpleWheelViewDialog, lays them out at a
 * width of 300 pixels with no limit on height, and drags them with slow touch sequences measured
 * in row heights. After each drag or setCurrentItem the current item is read back to check stops,
 * wraps and what reaches the dialog listener. The row height is the measured height divided by
 * five, so each drag distance assumes the wheel shows five rows.
 */
package com.quavozo.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;
import com.quavozo.app.widget.wheel.WheelView;
import com.quavozo.app.widget.wheel.adapter.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * The picker wheel: a dragged wheel reports the row it settles on through the app's own choice
 * dialog; a plain wheel stops at its ends while a cyclic one wraps; numeric rows count and read
 * from their minimum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The rows are the numbers 1 to count, and the wheel is laid out so that drag distances can be
     * expressed in rows.
     */
    private WheelView measuredWheel(int count, boolean cyclic) {
        WheelView wheel = new WheelView(mActivity);
        wheel.setViewAdapter(new NumericWheelAdapter(mActivity, 1, count));
        wheel.setCyclic(cyclic);
        layout(wheel);
        return wheel;
    }

    private static void layout(WheelView wheel) {
        // An exact width with an unspecified height lets the wheel pick the height its visible
        // rows need.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
    }

    /** Drags the wheel by dy pixels (negative is up) slowly enough not to fling. */
    private static void drag(WheelView wheel, int dy) {
        // Twenty moves 100 ms apart, then a release a full second after the last move, keep the
        // speed at release near zero, so the wheel settles by scrolling instead of flinging; for
        // example, a dy of -200 moves 10 pixels per step.
        long t = SystemClock.uptimeMillis();
        float x = 50, y = 100;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / (float) steps, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 100 + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The wheel shows five rows. */
    private static int rowHeight(WheelView wheel) {
        return wheel.getMeasuredHeight() / 5;
    }

    @Test
    public void dialogReportsTheRowTheWheelWasDraggedTo() {
        // Four choices with index 1 preselected; on OK the dialog passes the chosen index and its
        // text to the listener.
        List<String> list = Arrays.asList("押一付一", "押一付三", "押二付一", "半年付");
        SimpleWheelViewDialog dialog = new SimpleWheelViewDialog(mActivity, list, 1);
        final Object[] chosen = new Object[2];
        dialog.setOnWheelViewDialogListener(new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int index, String name) {
                chosen[0] = index;
                chosen[1] = name;
            }

            @Override
            public void onWheelViewCancel() {
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        // The wheel lives in the dialog's own view, so it is looked up only after the dialog is
        // shown and the looper has idled.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) shown.findViewById(R.id.wheelView);
        assertEquals(1, wheel.getCurrentItem());
        // Laying the wheel out again at the test's size makes rowHeight match the distance that
        // drag moves it.
        layout(wheel);

        // Dragging up two rows moves from index 1 to 3, the last of the four choices.
        drag(wheel, -rowHeight(wheel) * 2);
        shown.findViewById(R.id.okBtn).performClick();

        assertEquals(3, chosen[0]);
        assertEquals("半年付", chosen[1]);
    }

    @Test
    public void plainWheelStopsAtItsEndsAndIgnoresIndexesOutside() {
        WheelView wheel = measuredWheel(5, false);
        // For a plain wheel of five rows, 7 and -1 fall outside 0 to 4, and the current item stays
        // at 0.
        wheel.setCurrentItem(7);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(0, wheel.getCurrentItem());

        wheel.setCurrentItem(3);
        // From 3, dragging up four rows would reach 7, but a plain wheel stops at its last row, 4;
        // dragging down nine rows from 4 then stops at 0.
        drag(wheel, -rowHeight(wheel) * 4);
        assertEquals(4, wheel.getCurrentItem());
        drag(wheel, rowHeight(wheel) * 9);
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void cyclicWheelWrapsPastEitherEnd() {
        WheelView wheel = measuredWheel(5, true);
        // A cyclic wheel wraps out-of-range indexes modulo 5: -1 becomes 4 and 6 becomes 1.
        wheel.setCurrentItem(-1);
        assertEquals(4, wheel.getCurrentItem());
        wheel.setCurrentItem(6);
        assertEquals(1, wheel.getCurrentItem());

        wheel.setCurrentItem(4);
        // From 4, dragging up two rows wraps to 1 (4 + 2 = 6, and 6 mod 5 = 1); dragging down
        // three rows then goes back through 0 and 4 to 3.
        drag(wheel, -rowHeight(wheel) * 2);
        assertEquals(1, wheel.getCurrentItem());
        drag(wheel, rowHeight(wheel) * 3);
        assertEquals(3, wheel.getCurrentItem());
    }

    @Test
    public void numericAdapterCountsAndReadsFromItsMinimum() {
        // 2015 to 2020 inclusive gives six rows: row 0 reads 2015, row 5 reads 2020, and row 6 is
        // outside, so getItem returns null.
        NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity, 2015, 2020);
        assertEquals(6, adapter.getItemsCount());
        TextView first = (TextView) adapter.getItem(0, null, null);
        assertEquals("2015", first.getText().toString());
        assertEquals("2020", adapter.getItemText(5).toString());
        assertNull(adapter.getItem(6, null, null));
    }
}
