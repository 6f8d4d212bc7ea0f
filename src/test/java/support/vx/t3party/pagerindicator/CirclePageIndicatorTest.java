/*
 * Builds a three-page ViewPager and a CirclePageIndicator inside a real Activity layout, binds
 * them with setViewPager, then sets a page-change listener on the indicator. Moving the pager to
 * page 2 must reach that listener, so the page selection travels from the pager through the
 * indicator.
 */
package support.vx.t3party.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** House pictures: the page counter beside the indicator hears the pager's page changes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CirclePageIndicatorTest {

    @Test
    public void pageChangesReachTheScreensListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        // Minimal adapter: each page is a bare View, and isViewFromObject compares by identity
        // because instantiateItem returns the view itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view instantiateItem added.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        // A fixed 300 by 200 size gives the pager room to lay out its pages.
        root.addView(pager, new LinearLayout.LayoutParams(300, 200));
        root.addView(indicator);
        activity.setContentView(root);
        indicator.setViewPager(pager);
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        // false skips the scroll animation; idling the looper lets any posted callbacks run before
        // the check.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one selection event, for page 2.
        assertEquals("[2]", selected.toString());
    }
}
