/*
 * A TextView that makes ClickableSpans in its text respond to taps, mapping the touch point to a
 * character offset itself. setTextWidthLink sets text built by ViewUtility.createLinkSpannable,
 * and onTouchEvent fires the first span found at the tapped offset when the finger lifts.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selvavik.hotel.utility.ViewUtility;

public class LinkTextView extends TextView {

    public LinkTextView(Context context) {
        super(context);
        init();
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setClickable(true);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextWidthLink(String text){
        CharSequence orgText = ViewUtility.createLinkSpannable(text);
        setText(orgText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch is consumed only when a down or up event lands on a link. The base class touch
        // handling is never called from here.
        boolean isAction =false;  // 是否处理完成

        CharSequence text = getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Taking away the padding and adding the scroll turns view coordinates into
            // coordinates inside the text layout, which getLineForVertical and
            // getOffsetForHorizontal expect.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the tapped offset returns the spans that cover that
            // character; down only claims the gesture, and the click fires on up.
            ClickableSpan[] links = stext.getSpans(off, off, ClickableSpan.class);
            if(links.length!=0){
                if(action == MotionEvent.ACTION_UP){
                    links[0].onClick(this);
                }
                isAction = true;
            }
        }

        return isAction;
    }
}
