/*
 * Builds a row by inflating a fixed layout into itself and keeping three of its child views: a
 * text view, a divider line and a warning marker. Callers set the text, its color and size, and
 * toggle the line and the marker through visibility; the two getters return the text view and the
 * marker for other changes.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;

public class MoreTextItem extends RelativeLayout {

    TextView textView;

    View line;

    ImageView warnpoint;

    public MoreTextItem(Context context) {
        super(context);
        initView(context);
    }

    public MoreTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MoreTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates into this view itself, so the layout's children are added here directly. The three
     * fields are set only here, and every constructor calls this.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.moretextitem, this);

        // The text view is found by an id from the support library's R class, so the inflated
        // layout must use that id; otherwise this field is null and every text setter throws.
        textView = (TextView) view.findViewById(android.support.v4.R.id.text);

        line = view.findViewById(R.id.line);

        warnpoint = (ImageView) view.findViewById(R.id.warnpoint);
    }

    public void setTxt(CharSequence txt) {
        textView.setText(txt);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTxtColor(int color) {
        textView.setTextColor(color);
    }

    public void setTxtSize(float fontSize) {
        // The size is read as scaled pixels, so 14 means 14sp and follows the user's font scale
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden line or marker takes no space in the
     * row; isShowWarnPoint works the same way.
     */
    public void isShowLine(boolean isShow) {
        if (isShow) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    public ImageView getWarnpoint() {
        return warnpoint;
    }

    public void isShowWarnPoint(boolean isShowWarnPoint) {
        if (isShowWarnPoint) {
            warnpoint.setVisibility(View.VISIBLE);
        } else {
            warnpoint.setVisibility(View.GONE);
        }
    }

}
