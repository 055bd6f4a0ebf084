/*
 * Shows a list of notices as text views built in code. setNotice stores the list and rebuilds
 * every child view. setKLNotice copies the bold flag, color and text from each KLNotice into a
 * Notice and goes through the same path. The first notice becomes a 16sp headline with its middle
 * dots removed, and the rest become 12sp lines whose bold flag is honored.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavik.hotel.model.KLNotice;
import com.selvavik.hotel.model.Notice;
import com.selvavik.hotel.utility.ViewUtility;

import java.util.ArrayList;
import java.util.List;

public class NoticeLayout extends LinearLayout {

    private List<Notice> _notices;

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public NoticeLayout(Context context) {
        super(context);
        this.init(null);
    }

    /**
     * The list is kept by reference, not copied. A null or empty list just clears the views.
     */
    public void setNotice(List<Notice> notices) {
        _notices = notices;
        startDraw();
    }
    
    public void setKLNotice(List<KLNotice> notices) {
        List<Notice> noticeList = new ArrayList<Notice>();
        Notice newNotice;
        // Unlike setNotice, a null list here throws a NullPointerException from the for-each loop.
        for (KLNotice notice : notices) {
            newNotice = new Notice();
            newNotice.bold = notice.getBold();
            newNotice.color = notice.getColor();
            newNotice.notice = notice.getNotice();
            noticeList.add(newNotice);
        }
        setNotice(noticeList);
    }

    private void startDraw() {
        // Children are rebuilt from scratch on every call, so repeated calls never add duplicates.
        removeAllViews();
        if (_notices != null && !_notices.isEmpty()) {
            TextView valueView;
            Notice notice;
            LinearLayout.LayoutParams params;
            for (int i = 0; i < _notices.size(); i++) {
                notice = _notices.get(i);
                if (i == 0) {
                    valueView = new MediumBoldTextView(getContext());
                    // A middle dot followed by a space is removed first, then any remaining middle
                    // dots; for example, "· Breakfast·included" becomes "Breakfastincluded".
                    valueView.setText(notice.notice.replace("· ", "").replace("·", ""));
                    // Color.parseColor accepts forms such as #RRGGBB. A string it cannot parse
                    // throws IllegalArgumentException and leaves the rebuild half done.
                    valueView.setTextColor(Color.parseColor(notice.color));
                    valueView.setTextSize(16);
                } else {
                    valueView = new TextView(getContext());
                    valueView.setText(notice.notice);
                    valueView.setTextColor(Color.parseColor(notice.color));
                    valueView.setTextSize(12);
                    // Only the exact string "1" makes a line bold. The headline ignores the bold
                    // field.
                    valueView.setTypeface("1".equals(notice.bold) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    // The second notice gets 15dp above it to set it apart from the headline,
                    // later notices get 3dp, and the headline gets none.
                    params.topMargin = ViewUtility.dip2pixel(getContext(), i == 1 ? 15 : 3);
                }
                addView(valueView, params);
            }
        }
    }

    private void init(AttributeSet attrs) {
    }
}
