/*
 * A FrameLayout that holds a status panel for loading, error and empty states alongside its
 * content. init inflates the panel, makes it fill the parent and adds it as child 0, so children
 * added later, including those from XML, draw above it; the panel starts visible. startLoading
 * shows only the progress indicator; showErrorMsg and showEmptyView show a message with an image
 * and retry text; dismissErrorView hides the panel. The retry listener is wrapped so that a tap
 * switches back to the loading look before the caller's handler runs.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;

public class NetBaseContainer extends FrameLayout {

    ViewGroup netbaseErrorView;
    TextView errorMsgTv;
    View wait_progress;
    View reTryTv;
    RemoteImageView nonetwork_img;

    public NetBaseContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NetBaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetBaseContainer(Context context) {
        super(context);
        init();
    }

    private void init() {
    	
    	// Inflating with attachToRoot false returns the panel itself rather than this container,
    	// so the lookups below search only the panel, and the panel is then added explicitly.
    	netbaseErrorView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.netbase_error_msg, this, false);
    	
        // These MATCH_PARENT params replace whatever the panel received from inflation, so the
        // panel covers the whole container.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        netbaseErrorView.setLayoutParams(params);

        errorMsgTv = (TextView) netbaseErrorView.findViewById(R.id.errorMsgTv);
        nonetwork_img = (RemoteImageView) netbaseErrorView.findViewById(R.id.nonetwork_img);
        reTryTv = netbaseErrorView.findViewById(R.id.reTryTv);
        wait_progress = netbaseErrorView.findViewById(R.id.wait_progress);
        addView(netbaseErrorView, 0);
        netbaseErrorView.setVisibility(View.VISIBLE);
    }

    public void showErrorMsg(String msg, View.OnClickListener retryClick) {
    	wait_progress.setVisibility(View.GONE);
        // A null or empty message falls back to the unknow_exception string resource.
        if (TextUtils.isEmpty(msg)) {
            msg = getContext().getString(R.string.unknow_exception);
        }
        if (!TextUtils.isEmpty(msg)) {
            netbaseErrorView.setVisibility(View.VISIBLE);
            errorMsgTv.setVisibility(View.VISIBLE);
            nonetwork_img.setVisibility(View.VISIBLE);
            errorMsgTv.setText(msg);
            // With a listener, the retry text is shown and wired through BaseRetryClick. Without
            // one, the image is hidden again and the retry text keeps whatever visibility it
            // already had.
            if (retryClick != null) {
                reTryTv.setVisibility(View.VISIBLE);
                reTryTv.setOnClickListener(new BaseRetryClick(retryClick));
            } else {
                nonetwork_img.setVisibility(View.GONE);
            }
        }
    }

    public void showEmptyView(String msg) {
    	wait_progress.setVisibility(View.GONE);
        if (TextUtils.isEmpty(msg)) {
            // The fallback here is the label_nothing string, and the image is switched to a fixed
            // empty-state drawable. The retry text is made visible but gets no new listener, so it
            // keeps whatever an earlier showErrorMsg set, if anything.
            msg = getContext().getResources().getString(R.string.label_nothing);
        }
        if (!TextUtils.isEmpty(msg)) {
            netbaseErrorView.setVisibility(View.VISIBLE);
            errorMsgTv.setVisibility(View.VISIBLE);
            nonetwork_img.setVisibility(View.VISIBLE);
            errorMsgTv.setText(msg);
            nonetwork_img.setImageResource(R.drawable.nonono_img);
            reTryTv.setVisibility(View.VISIBLE);
        }
    }

    class BaseRetryClick implements View.OnClickListener {

        View.OnClickListener internalClick;

        public BaseRetryClick(View.OnClickListener internalClick) {
            this.internalClick = internalClick;
        }

        @Override
        public void onClick(View v) {
            if (internalClick != null) {
            	// The loading look is set before the caller's handler runs. If the handler calls
            	// showErrorMsg or dismissErrorView synchronously, that later call decides the
            	// final state.
            	wait_progress.setVisibility(View.VISIBLE);
            	errorMsgTv.setVisibility(View.GONE);
                nonetwork_img.setVisibility(View.GONE);
                internalClick.onClick(v);
            }
        }
    }

    public void dismissErrorView() {
        dismissErrorView(false);
    }

    public void dismissErrorView(boolean withAnimation) {
        if (withAnimation) {
            // The fade starts only if the panel is visible; setVisibility(GONE) follows right away
            // in both branches.
            if (netbaseErrorView.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.alpha_dismiss);
                netbaseErrorView.startAnimation(animation);
            }
        }
        netbaseErrorView.setVisibility(View.GONE);
    }

    /**
     * This hides the message, image and retry text and shows only the progress indicator.
     * showErrorMsg and showEmptyView hide the indicator again.
     */
    public void startLoading() {
        netbaseErrorView.setVisibility(View.VISIBLE);
        wait_progress.setVisibility(View.VISIBLE);
        errorMsgTv.setVisibility(View.GONE);
        nonetwork_img.setVisibility(View.GONE);
        reTryTv.setVisibility(View.GONE);
    }

}
