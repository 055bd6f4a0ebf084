/*
 * A custom title bar that inflates a fixed layout with a left button, a centred title with an
 * arrow, a right image button and a right text button, then colours it light or dark from a
 * styleable flag. Most public methods work as a fluent builder around currentView. A selector such
 * as title(), rightImg(), rightTv(), leftButton() or leftReturnButton() reveals one slot and makes
 * it current, and later calls like text(), image(), background() or click() act on that slot.
 * Before any selector runs, those calls do nothing, except image(), which still re-tints the right
 * image. setTitle also decides whether a hidden right slot keeps its space, and onClick, given the
 * title view, shows the full title in a drop-down popup.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavik.hotel.log.logger.Logger;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
    private View leftView;
    private View rightView;
    private View center_view;
    private View rightTextView;
    /**
     * The slot the builder methods act on. It is null until a selector runs, and background() and
     * click() compare it by identity to redirect work to its container.
     */
    private View currentView;
    /**
     * The inflated layout root, which the background setters write to. It keeps pointing at that
     * root even after setView() removes it.
     */
    private View titlebarcontent;
    private TextView titleTv;
    private TextView rightTv;
    private ImageView rightImg;
    private ImageView leftImg;
    private ImageView arrow;
    boolean showTitleArrow;
    boolean setTitleStyled = false;
    /**
     * Picks the light palette and the light-specific images. It must be set before init() runs, so
     * the constructors read it first.
     */
    private boolean isLight = false;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        try {
            // Reads the first TitleBar styleable attribute. With this constructor, a missing
            // attribute means light style.
            isLight = typeArray.getBoolean(0, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typeArray.recycle();
        }
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        try {
            // Here a missing attribute means dark style, unlike the two-argument constructor.
            isLight = typeArray.getBoolean(0, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typeArray.recycle();
        }
        init(context);
    }

    /**
     * isLight stays false, so init() applies the dark style.
     */
    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false, so the group is added explicitly below, after the
        // child lookups.
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(com.jyinns.hotel.view.R.layout.titlebar_view, this,
                false);
        leftView = group.findViewById(com.jyinns.hotel.view.R.id.leftView);
        leftImg = (ImageView) group.findViewById(com.jyinns.hotel.view.R.id.left_img);
        rightView = group.findViewById(com.jyinns.hotel.view.R.id.rightView);
        rightImg = (ImageView) group.findViewById(com.jyinns.hotel.view.R.id.right_img);
        center_view = group.findViewById(com.jyinns.hotel.view.R.id.center_view);
        titleTv = (TextView) group.findViewById(com.jyinns.hotel.view.R.id.center_tv);
        arrow = (ImageView) group.findViewById(com.jyinns.hotel.view.R.id.arrow);
        rightTextView = group.findViewById(com.jyinns.hotel.view.R.id.rightTextView);
        rightTv = (TextView) group.findViewById(com.jyinns.hotel.view.R.id.right_tv);
        titlebarcontent = group;
        addView(group);

        // Light style sets a white background, a black title and back image, and tints the right
        // image. Dark style sets the themed background drawable, if ThemeUtility returns one, and
        // a white title.
        if (isLight) {
            group.setBackgroundColor(getResources().getColor(com.jyinns.hotel.view.R.color.white));
            titleTv.setTextColor(getResources().getColor(com.jyinns.hotel.view.R.color.v5_txt_black));
            leftImg.setImageResource(com.jyinns.hotel.view.R.drawable.titlebar_return_img_black_sel);
            updateRightImgColor();
        } else {
            Drawable drawable = ThemeUtility.getDrawable(context, "inn_union_titlebar_shape_bg", com.jyinns.hotel.view.R.drawable.inn_union_titlebar_shape_bg);
            if (drawable != null) {
                group.setBackgroundDrawable(drawable);
            }
            titleTv.setTextColor(getResources().getColor(com.jyinns.hotel.view.R.color.white));
        }
    }

    /**
     * Tints the right image's current drawable by multiplying it with the black text colour, in
     * light style only. The filter sits on the drawable, so it must be reapplied after each image
     * change.
     */
    private void updateRightImgColor() {
        if (isLight) {
            if (rightImg != null && rightImg.getDrawable() != null) {
                rightImg.getDrawable().setColorFilter(getResources().getColor(com.jyinns.hotel.view.R.color.v5_txt_black), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    public TitleBar addCenterView(View v) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The view is added on top of the inflated layout and centred in the bar; it is not placed
        // inside center_view.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        v.setLayoutParams(params);
        addView(v);
        return this;
    }

    public TitleBar addRightView(int resource) {
        // The parent is passed only so the root's layout params are resolved; addRightView(View)
        // then replaces them.
        View view = LayoutInflater.from(getContext()).inflate(resource, this, false);
        return addRightView(view);
    }

    public TitleBar addRightView(View v) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge and vertically centred, with an 18dp right margin converted to
        // pixels.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.rightMargin = ViewUtility.dip2pixel(getContext(), 18);
        v.setLayoutParams(params);
        addView(v);
        return this;
    }

    /**
     * Replaces all content of the title bar with the given view.
     *
     * @param v
     */
    public void setView(View v) {
        // Afterwards the view fields and titlebarcontent still point at the removed layout, so
        // builder and background calls no longer change what is shown.
        removeAllViews();
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public TitleBar title() {
        this.center_view.setVisibility(View.VISIBLE);
        // Makes the title text the target of text(), textColor() and textAppearance().
        this.currentView = titleTv;
        return this;
    }

    public TitleBar setArrowState(int state) {
        this.arrow.setVisibility(state);
        return this;
    }

    public TitleBar setArrowOrientation(int orientation) {
        // A value of 1 shows the up arrow and 2 the down arrow; any other value leaves the image
        // as it was.
        switch (orientation) {
            case 1:
                arrow.setImageResource(com.jyinns.hotel.view.R.drawable.arrow_up);
                break;
            case 2:
                arrow.setImageResource(com.jyinns.hotel.view.R.drawable.arrow_down);
                break;
        }
        return this;
    }

    public TitleBar leftButtonImg(int id) {
        this.leftImg.setImageResource(id);
        return this;
    }

    public TitleBar textColor(int color) {
        if (currentView instanceof TextView) {
            ((TextView) currentView).setTextColor(color);
        }
        return this;
    }

    public TitleBar textAppearance(int resource) {
        if (currentView instanceof TextView) {
            ((TextView) currentView).setTextAppearance(getContext(), resource);
        }
        return this;
    }

    public TitleBar rightImg() {
        rightView.setVisibility(View.VISIBLE);
        FocusChangedUtils.expandTouchArea(rightView, 50, 50,
                50, 50);
        // Later image() calls go to this image, and click() is redirected to rightView.
        currentView = rightImg;
        Logger.e("aaaaaaaaaaaa");
        return this;
    }

    public TitleBar rightTv() {
        rightTextView.setVisibility(View.VISIBLE);
        FocusChangedUtils.expandTouchArea(rightView, 50, 50,
                50, 50);
        currentView = rightTv;
        return this;
    }

    public TitleBar visibile(int visibities) {
        if (this.currentView != null) {
            this.currentView.setVisibility(visibities);
        }
        return this;
    }

    public TitleBar setRightViewVisibility(int visibities) {
        rightView.setVisibility(visibities);
        return this;
    }

    public TitleBar leftReturnButton(View.OnClickListener click) {
        // Delegates with a fixed default label string.
        return leftReturnButton(click, "\u8fd4\u56de");
    }

    public TitleBar leftReturnButton(View.OnClickListener click, String text) {
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(click);
        // The back icon follows the style so it matches the light or dark background.
        leftImg.setImageResource(isLight ? com.jyinns.hotel.view.R.drawable.titlebar_return_img_black_sel : com.jyinns.hotel.view.R.drawable.titlebar_return_img);
        FocusChangedUtils.expandTouchArea(leftView, 30, 20,
                50, 20);
        currentView = leftImg;
        return this;
    }

    public TitleBar leftButton() {
        return leftButton(0, 0);
    }

    public TitleBar leftButton(int left, int top) {
        leftView.setVisibility(View.VISIBLE);
        FocusChangedUtils.expandTouchArea(leftView, 50, 50,
                50, 50);
        currentView = leftImg;
        return this;
    }

    public TitleBar leftButonTouchArea(int l, int r, int t, int b) {
        FocusChangedUtils.expandTouchArea(leftView, l, r, t, b);
        return this;
    }

    public TitleBar text(String text) {
        if (currentView instanceof TextView) {
            ((TextView) currentView).setText(text);
        }
        // For the title, setTitle also runs. It turns null into an empty string and adjusts the
        // right slot's visibility by title length.
        if (currentView == titleTv) {
            setTitle(text);
        }
        return this;
    }

    public TitleBar background(int res) {
        // Image slots are redirected to their containers so the background covers the whole
        // tappable area. rightTv maps to rightTextView, and any other current view gets the
        // background directly.
        if (currentView == leftImg) {
            leftView.setBackgroundResource(res);
        } else if (currentView == rightImg) {
            rightView.setBackgroundResource(res);
        } else if (currentView == rightTv) {
            rightTextView.setBackgroundResource(res);
        } else if (currentView != null) {
            currentView.setBackgroundResource(res);
        }
        return this;
    }

    public TitleBar image(int res) {
        if (currentView instanceof ImageView) {
            ((ImageView) currentView).setImageResource(res);
        }
        // Runs whatever the current view is, so in light style setting the left image also
        // re-tints the right image.
        updateRightImgColor();
        return this;
    }

    public TitleBar click(View.OnClickListener click) {
        // Left and right images hand the listener to their containers. rightTv is not in this
        // chain, so the text view itself receives it.
        if (currentView == leftImg) {
            leftView.setOnClickListener(click);
        } else if (currentView == rightImg) {
            rightView.setOnClickListener(click);
        } else if (currentView != null) {
            currentView.setOnClickListener(click);
        }
        return this;
    }

    private TitleBar margin(float left, float top, float right, float bottom) {
        if (currentView != null) {
            margin(currentView, left, top, right, bottom);
        }
        return this;
    }

    private void margin(View view, float left, float top, float right, float bottom) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            Context context = getContext();
            // Margins only take effect when the view already has RelativeLayout params; otherwise
            // nothing changes. Each value is given in dp and converted with dip2pixel.
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams vparam = (RelativeLayout.LayoutParams) params;
                int lef = ViewUtility.dip2pixel(context, left);
                int to = ViewUtility.dip2pixel(context, top);
                int righ = ViewUtility.dip2pixel(context, right);
                int botto = ViewUtility.dip2pixel(context, bottom);
                vparam.leftMargin = lef;
                vparam.topMargin = to;
                vparam.rightMargin = righ;
                vparam.bottomMargin = botto;
                view.setLayoutParams(params);
            }
        }
    }

    private TitleBar padding(float left, float top, float right, float bottom) {
        if (currentView != null) {
            padding(currentView, left, top, right, bottom);
        }
        return this;
    }

    /**
     * Replaces all four paddings at once, each converted from dp to pixels.
     */
    private void padding(View view, float left, float top, float right, float bottom) {
        if (view != null) {
            Context context = getContext();
            int lef = ViewUtility.dip2pixel(context, left);
            int to = ViewUtility.dip2pixel(context, top);
            int righ = ViewUtility.dip2pixel(context, right);
            int botto = ViewUtility.dip2pixel(context, bottom);
            view.setPadding(lef, to, righ, botto);
        }
    }


    public void setTitle(CharSequence title, boolean clearRight) {
        // Null becomes an empty string so the length() check below cannot fail.
        if (title == null) {
            title = "";
        }
        setTitleStyled = false;
        // A right slot that is already visible is never changed. Otherwise, a title over 15
        // characters sets it GONE when clearRight is true, which releases its layout space. A
        // title of 15 or fewer sets it INVISIBLE, which keeps the space reserved. For example, a
        // 20-character title with clearRight false leaves the slot as it was.
        if (title.length() > 15) {
            if (clearRight) {
                if (rightView != null && rightView.getVisibility() != View.VISIBLE) {
                    setRightViewVisibility(View.GONE);
                }
            }
        } else {
            if (rightView != null && rightView.getVisibility() != View.VISIBLE) {
                setRightViewVisibility(View.INVISIBLE);
            }
        }
        titleTv.setText(title);
        // Asks for a new layout pass because the title's width may have changed.
        titleTv.requestLayout();
    }

    public void setTitle(CharSequence title) {
        setTitle(title, true);
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setShowTitleArrow(boolean showTitleArrow) {
        this.showTitleArrow = showTitleArrow;
    }

    @Override
    public void onClick(View v) {

        // Only the title view's id is handled; a click from any other view does nothing.
        switch (v.getId()) {
            case com.jyinns.hotel.view.R.id.center_tv:
                // Show the full title text in a drop-down popup
                final TextView serviceView = new TextView(getContext());
                serviceView.setTextSize(16f);
                serviceView.setTextColor(Color.BLACK);
                serviceView.setBackgroundColor(0xffbec6d3);
                int paddingxy = ViewUtility.dip2pixel(getContext(), 10f);
                int paddingtb = ViewUtility.dip2pixel(getContext(), 6f);
                serviceView.setPadding(paddingxy, paddingtb, paddingxy, paddingtb);
                serviceView.setGravity(Gravity.CENTER);
                serviceView.setText(titleTv.getText());

                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The window is
                // focusable so it takes input, and a tap on the text dismisses it.
                final PopupWindow serviceWindow = new PopupWindow(serviceView, -1, -2);
                serviceWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                serviceWindow.setOutsideTouchable(false);
                serviceWindow.setFocusable(true);
                serviceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceWindow.dismiss();
                    }
                });
                serviceWindow.update();
                // Shown directly below this bar with no offset.
                serviceWindow.showAsDropDown(this, 0, 0);
                break;
        }
    }


    public void setBgAlpha(int alpha) {
        // Keeps the RGB of titlebar_mainbg_color and swaps in the given alpha, so 128 gives a
        // half-transparent bar. Any drawable background is replaced with a plain colour, and
        // nothing happens when there is no background.
        if (titlebarcontent != null && titlebarcontent.getBackground() != null) {
            int bgcolor = this.getResources().getColor(com.jyinns.hotel.view.R.color.titlebar_mainbg_color);
            int nbgcolor = Color.argb(alpha, Color.red(bgcolor), Color.green(bgcolor), Color.blue(bgcolor));
            titlebarcontent.setBackgroundColor(nbgcolor);
        }
    }

    /**
     * Treats the argument as a background resource id.
     */
    public void setBg(int color) {
        titlebarcontent.setBackgroundResource(color);
    }

    public void setBgColor(int color) {
        titlebarcontent.setBackgroundColor(color);
    }

    public void setBgDrawable(Drawable draw) {
        titlebarcontent.setBackgroundDrawable(draw);
    }

    public void setTitleColor(int color) {
        titleTv.setTextColor(color);
    }
}
