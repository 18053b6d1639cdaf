// Stand-in for the support library's SlidingPaneLayout, which no version of the support library on
// Maven Central holds: a layout of two children whose second child lies over the first and slides
// aside, by the first child's width, to show it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPaneLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private PanelSlideListener listener;
    private boolean open;

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /** The stand-in slides without fading the pane it covers. */
    public void setSliderFadeColor(int color) {
    }

    public boolean isOpen() {
        return open;
    }

    public boolean openPane() {
        return slide(true);
    }

    public boolean closePane() {
        return slide(false);
    }

    /**
     * Unlike the support library, which animates the slide and reports progress as it goes, this
     * changes at once: the listener gets one offset of 1 or 0, then the opened or closed call, and
     * the result is always true.
     */
    private boolean slide(boolean toOpen) {
        open = toOpen;
        requestLayout();
        View panel = getChildAt(1);
        if (listener != null) {
            listener.onPanelSlide(panel, open ? 1f : 0f);
            if (open) {
                listener.onPanelOpened(panel);
            } else {
                listener.onPanelClosed(panel);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : width;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(offset, 0, offset + child.getMeasuredWidth(), child.getMeasuredHeight());
            offset = open ? child.getMeasuredWidth() : 0;
        }
    }
}
