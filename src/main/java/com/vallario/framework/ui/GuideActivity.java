/*
 * Shows the guide pages listed in SysConfig.GUIDES as a swipeable pager with one dot per page.
 * initUI builds every page view up front, using each path as the page background and a separate
 * layout for the last page, then draws the dots. GuidePageAdapter serves those prebuilt views and
 * GuideChangeListener moves the focused dot as pages change. The skip text or the last page's
 * enter button opens sign-in and closes this screen; back is ignored.
 */
package com.vallario.framework.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.UI;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FullscreenActivity {
    private TextView tvSkip;
    private ViewPager vpImages;
    private ViewGroup llPoints;

    /**
     * Prebuilt page views, one per entry in GUIDES; the adapter, the dots and the enter button all
     * index into this list.
     */
    private List<View> views = new ArrayList<>();
    /**
     * One dot per page, in page order; created in drawPoints.
     */
    private ImageView[] pointViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        vpImages = (ViewPager) findViewById(R.id.vpImages);
        llPoints = (ViewGroup) findViewById(R.id.llPoints);

        tvSkip.setOnClickListener(this);

        // Must run before setAdapter, because the adapter reads views.size() for its page count.
        initUI();

        vpImages.setAdapter(new GuidePageAdapter());
        vpImages.setOnPageChangeListener(new GuideChangeListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvSkip) {
            // Skip leads to sign-in straight away.
            enter();
        }
    }

    private void enter() {
        UI.showSignIn(GuideActivity.this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does nothing here, so the only ways out are skip and enter.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initUI() {
        LayoutInflater inflater = getLayoutInflater();
        int pageSize = SysConfig.GUIDES.size();
        for (int i = 0; i < pageSize; i++) {
            LinearLayout view;
            // The last page uses its own layout, which holds the tvEnter button wired up in
            // instantiateItem.
            if (i == pageSize - 1) {
                view = (LinearLayout) inflater.inflate(R.layout.activity_guide_page_item_last, null, false);
            } else {
                view = (LinearLayout) inflater.inflate(R.layout.activity_guide_page_item, null, false);
            }
            // A path that cannot be decoded yields a null drawable, leaving that page without a
            // background.
            view.setBackgroundDrawable(Drawable.createFromPath(SysConfig.GUIDES.get(i)));
            views.add(view);
        }
        drawPoints();
    }

    /**
     * 画引导页面轮换小圆点
     */
    private void drawPoints() {
        // With no pages the array is empty and llPoints is left untouched.
        pointViews = new ImageView[views.size()];
        if (pointViews.length > 0) {
            llPoints.removeAllViews();
            for (int i = 0; i < pointViews.length; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels, not dp.
                lp.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(lp);
                pointViews[i] = imageView;
                // The first dot starts focused because the pager opens on page 0.
                if (i == 0) {
                    pointViews[i].setBackgroundResource(R.drawable.indicator_bg_focused);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.indicator_bg_unfocused);
                }
                llPoints.addView(imageView);
            }
        }
    }

    private class GuideChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int selected) {
            setImageBackground(selected);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Resets every dot, so exactly one is focused for any index in range.
         */
        void setImageBackground(int selectItems) {
            for (int i = 0; i < pointViews.length; i++) {
                if (i == selectItems) {
                    pointViews[i].setBackgroundResource(R.drawable.indicator_bg_focused);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.indicator_bg_unfocused);
                }
            }
        }
    }

    /**
     * 引导页面适配器
     */
    class GuidePageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the PagerAdapter default, which treats every page as unchanged.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // The same prebuilt view is re-added each time the pager needs this page.
            container.addView(view, 0);
            // The listener is set on each instantiation; setting it again just replaces the
            // earlier one.
            if (position == views.size() - 1) {
                TextView tvEnter = (TextView) view.findViewById(R.id.tvEnter);
                tvEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enter();
                    }
                });
            }
            return view;
        }

        /**
         * Only detaches the view; it stays in views for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved.
            return null;
        }
    }
}
