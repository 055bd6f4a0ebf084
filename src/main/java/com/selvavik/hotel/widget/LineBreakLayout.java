/*
 * Arranges its children in rows that wrap when the next child would pass the available width.
 * onMeasure measures each child at its preferred size and adds up row heights to choose its own
 * height. onLayout repeats the same wrapping walk to place the children, either from the left edge
 * or, for any gravity other than Gravity.LEFT, from the right edge. Both passes share the
 * horizontal gap, the row gap and the single-line flag, so a change to the wrapping rule in one
 * pass must be made in the other, or the measured height will not match the placed rows.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class LineBreakLayout extends ViewGroup {
    private static final String TAG = "LineBreakLayout";

    /**
     * Horizontal gap in pixels added before every child after index 0. It is 2 when the view is
     * built from code, but defaults to 5dp when inflated with attributes.
     */
    private int VIEW_MARGIN = 2;
    /**
     * Gap in pixels inserted between rows, counted both when measuring and when laying out.
     */
    private int verticalPadding = 3;
    private boolean singleLine = false;//是否只允许一行

    /**
     * Only the exact value Gravity.LEFT selects left-to-right placement in onLayout; every other
     * value places children from the right edge.
     */
    int gravity = Gravity.LEFT;

    public LineBreakLayout(Context context) {
        super(context);
        init(null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.LineBreakLayout);
            // The styleable indices read here are 2 for the gap, 1 for the row gap and 0 for the
            // gravity.
            VIEW_MARGIN = a.getDimensionPixelSize(2, ViewUtility.dip2pixel(getContext(), 5));
            verticalPadding = a.getDimensionPixelSize(1, ViewUtility.dip2pixel(getContext(), 3));
            gravity = a.getInteger(0,Gravity.LEFT);
            if(gravity == Gravity.RIGHT){
            	gravity = Gravity.RIGHT;
            }
            a.recycle();
        }
    }

    /**
     * 是否只显示一行，若需指定为一行且每个元素都要显示完整，需要自动调整字体大小
     */
    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    /**
     * Changes only the horizontal gap and does not request a new layout, so the change shows after
     * the next measure and layout pass.
     */
    public void setViewPadding(int padding) {
        this.VIEW_MARGIN = padding;
    }
    
    public void setGravity(int gravity)
    {
    	this.gravity = gravity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        int lineWidth = 0, lineHeight = 0;
        int mesuredHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Measure specs of 0 mean UNSPECIFIED, so each child reports its preferred size
            // whatever the parent width.
            child.measure(0, 0);
            if (child.getVisibility() == GONE)
                continue;
            final int vwidth = child.getMeasuredWidth();
            final int vheight = child.getMeasuredHeight();
            lineWidth += vwidth;
            if (i > 0)
                lineWidth += VIEW_MARGIN;
            // 如果需要换行
            if (lineWidth > parentWidth) {
                // In single-line mode the first child that does not fit ends the pass, so the
                // height covers only the first row.
                if (singleLine) {
                    break;
                }
                // The finished row's tallest height plus the row gap is banked here; the last
                // row's height is added only in setMeasuredDimension.
                mesuredHeight += (lineHeight + verticalPadding);
                lineHeight = vheight;
                lineWidth = vwidth;
            }
            if (vheight > lineHeight) {
                lineHeight = vheight;
            }
        }
        // 设定父控件的尺寸 （宽度已经直接被 父容器限制的孩子们填充了 所以无视）
        setMeasuredDimension(parentWidth, lineHeight + mesuredHeight + paddingTop + paddingBottom);
    }

    // 对子 视图 进行布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        if(gravity == Gravity.LEFT)
        {
	        final int paddingLeft = getPaddingLeft();
	        final int paddingTop = getPaddingTop();
	        final int right = r - l; // 即 可用的宽度
	
	        // positionLeft tracks the right edge of the child being placed, so each child spans
	        // from positionLeft - vwidth to positionLeft.
	        int positionLeft = paddingLeft;
	        int positionTop = paddingTop;
	        int lineHeight = 0;
	        for (int i = 0; i < childCount; i++) {
	            final View child = getChildAt(i);
	            if (child.getVisibility() == GONE)
	                continue;
	            final int vwidth = child.getMeasuredWidth();
	            final int vheight = child.getMeasuredHeight();
	            positionLeft += vwidth;
	            if (i > 0)
	                positionLeft += VIEW_MARGIN;
	            if (positionLeft > right) {
	                // In single-line mode, children from the first overflow onward get no layout
	                // call in this pass.
	                if (singleLine) {
	                    break;
	                }
	                // The wrapped child is placed at x = 0 of the new row.
	                positionLeft = vwidth; // 归置
	                // At index 0 there is no earlier row, so the top stays at the top padding.
	                if (i > 0)
	                    positionTop += (verticalPadding + lineHeight);  // 换行 下移
	                lineHeight = 0;
	            }
	            lineHeight = Math.max(lineHeight, vheight);
	
	            child.layout(positionLeft - vwidth, positionTop, positionLeft, positionTop + vheight);
	        }
        }else{
	        final int paddingTop = getPaddingTop();
	        final int right = r - l; // 即 可用的宽度
	
	        // positionRight is the right edge for the next child; after a child is placed it moves
	        // left by that child's width plus the gap.
	        int positionRight = right - getPaddingRight();
	        int positionTop = paddingTop;
	        int lineHeight = 0;
	        for (int i = 0; i < childCount; i++) {
	            final View child = getChildAt(i);
	            if (child.getVisibility() == GONE)
	                continue;
	            final int vwidth = child.getMeasuredWidth();
	            final int vheight = child.getMeasuredHeight();
	            
	            int positionLeft = positionRight - vwidth;
	            positionRight = positionLeft - VIEW_MARGIN;
	            // Example with width 300, no right padding, gap 5 and children 100 wide: the first
	            // spans 200 to 300, the second 95 to 195, and the third would start at -10, so it
	            // wraps to 200 to 300 on the next row.
	            if (positionLeft < 0) {
	                if (singleLine) {
	                    break;
	                }
	                positionLeft = right - getPaddingRight()  - vwidth; // 归置
	                positionRight = positionLeft - VIEW_MARGIN;
	                if (i > 0)
	                    positionTop += (verticalPadding + lineHeight);  // 换行 下移
	                lineHeight = 0;
	            }
	            lineHeight = Math.max(lineHeight, vheight);
	
	            child.layout(positionLeft, positionTop, positionLeft+vwidth, positionTop + vheight);
	            
	        }
        }
    }

}
