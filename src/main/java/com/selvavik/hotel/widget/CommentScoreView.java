/*
 * Shows a row of five star images, inflated from a layout, whose ImageViews are looked up once at
 * construction; setScore then turns the first score stars into full stars.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jyinns.hotel.view.R;

/**5星评分*/
public class CommentScoreView extends LinearLayout {
    private Context _context;
    private ImageView ui_gradle1,ui_gradle2,ui_gradle3,ui_gradle4,ui_gradle5;

    public CommentScoreView(Context context) {
        super(context);
        init(context);
    }

    public CommentScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        _context = context;

        // Inflates into this LinearLayout itself, so the star views become its children and the
        // findViewById calls in ready can reach them.
        LayoutInflater.from(_context).inflate(R.layout.view_comment_score, this);

        initUI();
    }

    private void initUI() {
        ready();
    }

    private void ready() {
        ui_gradle1 = (ImageView)findViewById(R.id.gradle1);
        ui_gradle2 = (ImageView)findViewById(R.id.gradle2);
        ui_gradle3 = (ImageView)findViewById(R.id.gradle3);
        ui_gradle4 = (ImageView)findViewById(R.id.gradle4);
        ui_gradle5 = (ImageView)findViewById(R.id.gradle5);
    }

    /**
     * Only ever sets full-star images. For score 3, stars one to three change and stars four and
     * five keep whatever image they had. Zero or below changes nothing, and anything above 5 fills
     * all five. A later call with a lower score does not empty stars that are already full.
     */
    public void setScore(int score) {
        if (score >= 1) {
            ui_gradle1.setImageResource(R.drawable.icon_comment_start_full);
        }
        if (score >= 2) {
            ui_gradle2.setImageResource(R.drawable.icon_comment_start_full);
        }
        if (score >= 3) {
            ui_gradle3.setImageResource(R.drawable.icon_comment_start_full);
        }
        if (score >= 4) {
            ui_gradle4.setImageResource(R.drawable.icon_comment_start_full);
        }
        if (score >= 5) {
            ui_gradle5.setImageResource(R.drawable.icon_comment_start_full);
        }

    }
}
