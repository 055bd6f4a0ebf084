/*
 * A TextView whose text is drawn with a synthetic bold stroke from the start; setBold turns that
 * stroke on or off at run time. Every constructor ends in init, so the bold applies however the
 * view is created, from code or from XML.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MediumBoldTextView extends TextView{

    public MediumBoldTextView(Context context) {
        super(context);
        init();
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

     public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
         init();
    }

    private void init(){
        getPaint().setFakeBoldText(true);
    }

    public void setBold(boolean b) {
        getPaint().setFakeBoldText(b);
    }
}
