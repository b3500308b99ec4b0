/*
 * Fills SysConfig.GUIDES with two image names and opens GuideActivity. It checks that there is one
 * ViewPager page per name and a row of dots whose backgrounds follow the current page, and that
 * both the enter and skip controls open SignInActivity.
 */
package com.vallario.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private GuideActivity open() {
        // GUIDES is a static list that other tests also fill, so it is cleared first; leftover
        // entries would add pages.
        SysConfig.GUIDES.clear();
        SysConfig.GUIDES.add("guide1.png");
        SysConfig.GUIDES.add("guide2.png");
        return Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    /**
     * Gives the drawable resource id the i-th dot's background was created from, so focused and
     * unfocused dots can be compared as ids.
     */
    private static int dot(ViewGroup points, int i) {
        return shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void onePagePerImageDotsFollowAndLastPageEnters() {
        GuideActivity guide = open();
        ViewPager pages = guide.findViewById(R.id.vpImages);
        ViewGroup points = guide.findViewById(R.id.llPoints);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(R.drawable.indicator_bg_focused, dot(points, 0));
        assertEquals(R.drawable.indicator_bg_unfocused, dot(points, 1));
        // Passing false changes the page at once, without a scroll animation to wait for.
        pages.setCurrentItem(1, false);
        assertEquals(R.drawable.indicator_bg_unfocused, dot(points, 0));
        assertEquals(R.drawable.indicator_bg_focused, dot(points, 1));
        // tvEnter is pressed on the last page.
        guide.findViewById(R.id.tvEnter).performClick();
        assertEquals(SignInActivity.class.getName(), TestUtil.next(guide));
    }

    @Test
    public void skipOpensSignIn() {
        GuideActivity guide = open();
        guide.findViewById(R.id.tvSkip).performClick();
        assertEquals(SignInActivity.class.getName(), TestUtil.next(guide));
    }
}
