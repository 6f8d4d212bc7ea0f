/*
 * Lays out a PinnedSectionBar 40 by 900 px with three sections and drags one finger down it. The
 * listener turns each selection into position plus text, or "none", so the recorded list shows the
 * order of callbacks. The test checks that a touch selects the section under the finger, that a
 * drag past the last name keeps the last section, and that lifting the finger reports that nothing
 * is selected.
 */
package support.vx.widget.pinned;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The city list jumps to the section whose name is touched on the bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedSectionBarTest {

    @Test
    public void touchSelectsTheSectionUnderTheFinger() {
        PinnedSectionBar bar = new PinnedSectionBar(RuntimeEnvironment.getApplication());
        // Only the section names matter here; the position mappings return 0 because the listener
        // checks use just the section index and name.
        bar.setAdapter(new SectionIndexer() {
            @Override
            public Object[] getSections() {
                return new Object[]{"#", "B", "S"};
            }

            @Override
            public int getPositionForSection(int section) {
                return 0;
            }

            @Override
            public int getSectionForPosition(int position) {
                return 0;
            }
        });
        // Exact measure and layout give the bar a known 900 px height, so touch y values land on
        // fixed rows.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 900);
        final List<String> events = new ArrayList<String>();
        bar.setOnSectionSelectedListener(new PinnedSectionBar.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(int position, String text, Object section, PinnedSectionBar sectionBar) {
                events.add(position + text);
            }

            @Override
            public void onNothingSelected(PinnedSectionBar sectionBar) {
                events.add("none");
            }
        });

        // Each name is two lines of 12sp text high while the bar has room for more.
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, bar.getResources().getDisplayMetrics());
        long down = SystemClock.uptimeMillis();
        // A y of 1.5 rows falls in the middle of the second name, which is why the first event
        // expected is 1B (index 1, text B).
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, row * 1.5f, 0));
        // y 890 lies below every name; the expected 2S shows that such a touch selects the last
        // section.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 20, 890, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 20, 890, 0));
        // Each entry is the position followed by the text, in the order the callbacks came.
        assertEquals("[1B, 2S, none]", events.toString());
    }
}
