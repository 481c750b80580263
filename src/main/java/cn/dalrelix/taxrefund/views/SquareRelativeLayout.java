/*
 * A RelativeLayout that ignores its height constraint when measuring.
 */
package cn.dalrelix.taxrefund.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度等于宽度的 RelativeLayout，用作图片网格的格子
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec, so an exact width of 300 px measures as a
        // 300 × 300 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
