/*
 * Supplies an AnimateCommand that hands ActivityAnimate.applyAnimate a pair of animation resources
 * when an activity is shown or finished.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;

import com.jyinns.hotel.view.R;

public class Right2LeftAnimate extends AnimateCommand
{

    @Override
    public void show(Activity activity) {
        // On show, the right-show animation is paired with no-change.
        ActivityAnimate.applyAnimate(activity, R.anim.activity_right_show,
                                             R.anim.activity_nochange);
    }

    @Override
    public void finish(Activity activity) {
        // On finish, the pairing is no-change followed by left-dismiss.
        ActivityAnimate.applyAnimate(activity, R.anim.activity_nochange,
                                             R.anim.activity_left_dismiss);
    }

}
