/*
 * Fades and slides ViewPager pages as they scroll, hiding any page a full page width or more away.
 */
package app.ui.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {

	public void transformPage(final View view, final float position) {

		if (position <= -1F || position >= 1F) {
			view.setAlpha(0F);
			view.setVisibility(View.GONE);
		} else {
			if (position == 0F) {
				view.setAlpha(1F);
				view.setTranslationX(0F);
			} else {
				view.setAlpha(1F - Math.abs(position));
				// With position 0.5 on a 400px page, alpha becomes 0.5 and the page shifts by -0.5
				// * (400 / 2) = -100px.
				view.setTranslationX(-position * (view.getWidth() / 2));
			}

			view.setVisibility(View.VISIBLE);
		}
	}
}
