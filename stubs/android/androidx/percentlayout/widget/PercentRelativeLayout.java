// Stand-in for androidx.percentlayout, which no registry here serves. Written from this project's
// calls (LoginActivity, SpringboardActivity, BaseHistoryFragment); only the members they use.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that sizes each child from the {@link PercentLayoutHelper.PercentLayoutInfo}
 * in its layout params: the width from widthPercent of this layout's width, then the height from
 * the width and aspectRatio.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the sizes given in the layout are set again after the measure
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int[][] given = new int[getChildCount()][];
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            given[i] = new int[]{params.width, params.height};
            if (params instanceof LayoutParams) {
                PercentLayoutHelper.PercentLayoutInfo info = ((LayoutParams) params).getPercentLayoutInfo();
                if (info.widthPercent >= 0) {
                    params.width = Math.round(parentWidth * info.widthPercent);
                }
                if (info.aspectRatio > 0) {
                    params.height = Math.round((params.width >= 0 ? params.width : parentWidth) / info.aspectRatio);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            params.width = given[i][0];
            params.height = given[i][1];
        }
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private final PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return percentLayoutInfo;
        }
    }
}
