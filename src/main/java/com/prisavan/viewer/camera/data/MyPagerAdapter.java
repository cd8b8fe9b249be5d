/*
 * Serves a fixed list of prepared views as ViewPager pages, adding a view to the pager when it is
 * shown and removing it when the pager lets it go.
 */
package com.prisavan.viewer.camera.data;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one view each, as the album and the live view's camera pager use them.
 */
public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		/**
		 * Must be called before the pager asks for getCount, which reads this list; the caller
		 * still has to notify the adapter of the change.
		 */
		public void setViews(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return view == object;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * The page views are replaced on each setViews, so every page is built again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
}
