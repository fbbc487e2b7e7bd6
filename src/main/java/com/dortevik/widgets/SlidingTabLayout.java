package com.dortevik.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.TabIndicatorView;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant
 * feedback as to the user's scroll progress.
 *
 * To use the component, simply add it to your view hierarchy. Then in your activity or
 * fragment call {@link #setViewPager(ViewPager)} providing the it with the ViewPager to
 * setup.
 *
 * The colors can be customized in two ways. The first and simplest is to provide an array
 * of colors to {@link #setSelectedIndicatorColors(int...)} and {@link
 * #setDividerColors(int...)}. The alternative is via the {@link TabColorizer} interface.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Custom colorizer for the tab strip. Set with {@link
	 * #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public final TabIndicatorView tabStrip;

	public boolean fillScreenWidth = true;

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// Converts 24dp to pixels so the gap is the same on every screen; at density 2.0 this is
		// 48px. scrollToTab subtracts it so the selected tab does not sit against the left edge.
		scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

		tabStrip = new TabIndicatorView(context, true);
		addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public SlidingTabLayout(Context context, boolean fillScreenWidth) {
		this(context, null);
		// This takes effect because the constructor creates no tabs; the value is read only later,
		// when setViewPager calls createTabView.
		this.fillScreenWidth = fillScreenWidth;
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 *
	 * If you only require simple custmisation then you can use {@link
	 * #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
	 * similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.customTabColorizer = tabColorizer;
		tabStrip.invalidate();
	}

	/**
	 * Sets the colors to be used for indicating the selected tab. Clears any custom
	 * {@link TabColorizer}.
	 */
	public void setSelectedIndicatorColors(int...colors) {
		// Clears the custom colorizer so the default colorizer's new colors are the ones drawn.
		tabStrip.customTabColorizer = null;
		tabStrip.defaultColorScheme.setIndicatorColors(colors);
		tabStrip.invalidate();
	}

	/**
	 * Sets the colors to be used for tab dividers. Clears any custom {@link TabColorizer}.
	 */
	public void setDividerColors(int...colors) {
		tabStrip.customTabColorizer = null;
		tabStrip.defaultColorScheme.setDividerColors(colors);
		tabStrip.invalidate();
	}


	/**
	 * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout}
	 * you are required to set any
	 * {@link ViewPager.OnPageChangeListener} through this method. This is so that the
	 * layout can update it's scroll position correctly.
	 *
	 * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	/**
	 * Create a default view to be used for tabs. This is used if no custom tab layout
	 * is set.
	 */
	public TextView createTabView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setTypeface(Typeface.DEFAULT_BOLD);

		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
		tv.setBackgroundResource(typedValue.resourceId);

		tv.setAllCaps(true);

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		// If the user wants, we will make fill up the horizontal screen real estate
		if (fillScreenWidth) {
			final Resources resources = getResources();
			final Configuration configuration = resources.getConfiguration();
			final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			// Divides the screen width evenly between the tabs. For example, 360dp at density 3.0
			// with 4 pages gives 270px per tab. This needs viewPager and its adapter to be set
			// already; setViewPager assigns viewPager before it builds any tab.
			int width = (int)(((double) configuration.screenWidthDp * displayMetrics.density) / viewPager.getAdapter().getCount());
			tv.setWidth(width);

		}
		return tv;
	}

	/**
	 * A value of 0 means createTabView builds the default TextView tabs. Otherwise tabTitleId
	 * names the TextView inside the inflated layout.
	 */
	public int tabLayoutId;
	public int tabTitleId;

	public void setViewPager(ViewPager viewPager) {
		// Clears the old tabs so that calling this again does not add a second set.
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener on the pager. Outside listeners must therefore go through
			// setOnPageChangeListener, and PageChangeListener passes every event on to them.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			final PagerAdapter adapter = viewPager.getAdapter();

			final OnClickListener tabClickListener = new TabClickListener();

			for (int i = 0; i < adapter.getCount(); i++) {
				View tabView = null;
				TextView tabTitleView = null;

				if (tabLayoutId != 0) {
					// If there is a custom tab view layout id set, try and inflate it
					tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip,
							false);
					// Returns null if the inflated layout has no view with tabTitleId. The check
					// below then falls back to the root view.
					tabTitleView = (TextView) tabView.findViewById(tabTitleId);
				}

				if (tabView == null) {
					tabView = createTabView(getContext());
				}

				if (tabTitleView == null && TextView.class.isInstance(tabView)) {
					tabTitleView = (TextView) tabView;
				}

				// A custom layout must contain a TextView with tabTitleId or be a TextView itself,
				// because the title is always set here.
				tabTitleView.setText(adapter.getPageTitle(i));
				Integer tabTextColor = ResourceProvider.instance.getColor(R.string
						.alias_global_tabtextcolor_txt);
				tabTitleView.setTextColor(tabTextColor);
				tabView.setOnClickListener(tabClickListener);

				// Tabs are added in adapter order, so a child's index equals its page index.
				// TabClickListener depends on this.
				tabStrip.addView(tabView);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			// Brings the current page's tab into view once the view is attached.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scroll offset of the tabs. Set in the constructor.
	 */
	public final int scrollOffset;

	public ViewPager viewPager;

	public ViewPager.OnPageChangeListener pageListener;

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		public int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			// Ignores positions that have no tab, such as pages added to the adapter since
			// setViewPager last ran.
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.selectedPosition = position;
			tabStrip.positionOffset = positionOffset;
			tabStrip.invalidate();

			View selectedTitle = tabStrip.getChildAt(position);
			// Moves the scroll along with the swipe. At 0.5 of the way across a 200px tab, the
			// extra offset is 100px.
			int extraOffset = (selectedTitle != null)
					? (int) (positionOffset * selectedTitle.getWidth())
					: 0;
			scrollToTab(position, extraOffset);

			if (pageListener != null) {
				pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {

			// During a drag or settle, onPageScrolled already moves the indicator step by step. It
			// is updated here only when idle, so it does not jump to the end position partway
			// through.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.selectedPosition = position;
				tabStrip.positionOffset = 0f;
				tabStrip.invalidate();
				scrollToTab(position, 0);
			}

			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}

		}
	}

	public class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					// Finds the page by the clicked view's index among the tabs. onPageSelected
					// and onPageScrolled then move the indicator.
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	/**
	 * Manually sets the scroll position to the tab at the given position. Scrolls to the
	 * selected tab if possible
	 *
	 * @param tabIndex The position renferenced by the {@link ViewPager}'s PagerAdapter for
	 *                 the given tab
	 * @param tabWidthPercentage Extra horizontal offset in pixels added to the tab's left
	 *                           edge
	 */
	public final void scrollToTab(int tabIndex, int tabWidthPercentage) {
		final int tabStripChildCount = tabStrip.getChildCount();
		// Check that the provided tab position is OK according to the content of
		// tabStrip
		if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount)) {
			return;
		}
		final View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + tabWidthPercentage;
			// If the selected tab is not the fist tab, add a additional offset so it
			// is not on the edge of the UI
			if (tabIndex > 0 || tabWidthPercentage > 0) {
				targetScrollX -= scrollOffset;
			}
			// HorizontalScrollView clamps scrollTo to the scrollable range, so a negative or too
			// large target is safe.
			scrollTo(targetScrollX, 0);
		}
	}
}
