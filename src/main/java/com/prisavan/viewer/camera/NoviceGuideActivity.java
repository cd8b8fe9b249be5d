/*
 * Shows the guide pictures in a ViewPager with a row of dot indicators beneath. onCreate builds,
 * for each drawable, one page view and one dot, both at the same index. onPageSelected then marks
 * the dot that matches the visible page. The picture list is the only thing that sets how many
 * pages and dots there are.
 */
package com.prisavan.viewer.camera;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.viewer.camera.data.MyPagerAdapter;
import com.prisavan.viewer.camera.monitor.R;

/**
 * The help guide: four pictures to swipe through, with a dot for each that marks the one shown.
 */
public class NoviceGuideActivity extends BasicActivity implements ViewPager.OnPageChangeListener {
	/**
	 * The order here is the order of both pages and dots. Adding an entry adds a page and a dot
	 * with no other change.
	 */
	private static final int[] PAGES = { R.drawable.novice_guide1, R.drawable.novice_guide2,
			R.drawable.novice_guide3, R.drawable.novice_guide4 };
	/**
	 * One dot per page, created in onCreate. onPageSelected looks them up by page position.
	 */
	private ImageView[] dots = new ImageView[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novice_guide);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.novice_guide_title,
				R.string.back_nav_item, 0, 2);
		ViewGroup dotGroup = (ViewGroup) findViewById(R.id.viewGroup);
		List<View> pages = new ArrayList<View>();
		// Each pass builds page i and dot i together, so the two arrays always line up.
		for (int i = 0; i < PAGES.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.setImageResource(PAGES[i]);
			pages.add(page);
			dots[i] = new ImageView(this);
			// Wrap-content size, so each dot is as large as its indicator drawable.
			dots[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dotGroup.addView(dots[i]);
		}
		MyPagerAdapter adapter = new MyPagerAdapter();
		adapter.setViews(pages);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// ViewPager does not report its initial page, so the dots are set by hand here. Without
		// this they stay blank until the first swipe.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		// For example, position 2 gives dot 2 the focused image, and dots 0, 1 and 3 the unfocused
		// one.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	/**
	 * These are empty because only page selection matters here, but the interface requires both.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
