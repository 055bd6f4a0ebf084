/*
 * Shows an image with text labels ("tags") drawn over it. Each tag is a nine-patch bubble with an
 * icon, and text in square brackets is replaced by a refresh icon. The tags fade in over 300 ms,
 * then loop an icon pulse and an expanding ring every 1800 ms; when hidden they fade out over 300
 * ms. The show and hide calls set showTags and stamp startTime, and onDraw measures elapsed time
 * from that stamp, while a thread that runs while the view is attached keeps requesting redraws.
 * setImageLoaded(true) must come first, or the show calls are ignored. Each drawing pass writes
 * the bubble's right and bottom edges back into the tag's Rect, which onTouchEvent then uses for
 * hit testing, and getImagePath repeats the layout onto a copy of the first bitmap received.
 */
package com.selvavik.hotel.view.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.RemoteImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomTagShowingImageView extends RemoteImageView {
    private Context mContext;
    private Paint paint;
    /**
     * Tags are drawn in list order, so later tags paint over earlier ones. setTags replaces this
     * reference, so after that call addTag and removeAllTags change the caller's own list.
     */
    private List<CustomTagImageView.Tag> tags = new ArrayList<CustomTagImageView.Tag>();
    /**
     * Square copy, screenWidth on each side, of the first non-null bitmap passed to
     * setImageBitmap. getImagePath draws onto a copy of it.
     */
    private Bitmap mBitmap;

    /**
     * Index into tags of the tag hit by the last ACTION_DOWN, or -1 when none. It is reset on
     * ACTION_UP, and getImagePath uses it to pick the selected bubble drawable.
     */
    private int touchingTagIndex = -1;
    /**
     * True while tags are drawn in full. When false, onDraw still draws a 300 ms fade-out counted
     * from startTime, then draws nothing.
     */
    private boolean showTags = false;
    /**
     * Gate for the show calls: setShowTags(true) and setTagsAutoShowing do nothing to showTags
     * until this is true.
     */
    private boolean isImageLoaded = false;
    /**
     * Wall-clock milliseconds of the last show or hide switch. onDraw subtracts it from the
     * current time to drive both fades and the 1800 ms icon loop.
     */
    private long startTime;
    private Paint loopPaint;
    Bitmap bmpIconNormal;
    Bitmap bmpIconLocation;

    /**
     * When false, icons are drawn at scale 1 with no pulse and no ring, but the bubble fade still
     * plays.
     */
    private boolean isshowanime = true;
    int screenWidth;
    /**
     * Scale from a 720-pixel-wide layout to this screen. For example, a 1080-pixel screen gives
     * 1.5, so the 54-unit bubble height becomes 81 pixels.
     */
    float imgRating;

    public CustomTagShowingImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomTagShowingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomTagShowingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Runs from every constructor, before any drawing, because onDraw relies on imgRating, both
     * icon bitmaps and both paints.
     */
    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        // The float cast avoids integer division; a 540-pixel screen gives 0.75 rather than 0.
        imgRating = (screenWidth / (float) 720);
        // The cast requires the tag icon resources to be bitmap drawables, otherwise a
        // ClassCastException is thrown here during construction.
        bmpIconNormal = new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.tag_icon_normal)).getBitmap()).get();
        bmpIconLocation=new WeakReference<Bitmap>(((BitmapDrawable) getResources().getDrawable(R.drawable.tag_icon_location)).getBitmap()).get();
        // paint draws the text and the icons. Because its colour carries the fade alpha, the icons
        // fade along with the text.
        paint = new Paint();
        paint.setAntiAlias(true);
        // The ring gets its own paint so that setting its black colour does not overwrite the
        // white-with-alpha colour that paint holds for the same frame.
        loopPaint = new Paint();
        loopPaint.setAntiAlias(true);
    }

    /**
     * Volatile so the worker loop sees the null written by onDetachedFromWindow or the new thread
     * written by a later attach. Either change ends the old loop.
     */
    private volatile Thread redrawThread;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While the view is in a window, this thread requests a redraw about every 15 ms, from
        // three 5 ms sleeps, so the time-based fades and pulses in onDraw advance. postInvalidate
        // is used because this is not the UI thread.
        redrawThread = new Thread() {
            public void run() {
                // The loop compares the field against itself rather than against null, so
                // re-attaching, which stores a new thread, also stops the previous one.
                while (redrawThread == this) {
                    for (int i = 0; i <= 10; i += 5) {
                        try {
                            sleep(5);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop keeps running until the field
                            // changes.
                            e.printStackTrace();
                        }
                    }
                    postInvalidate();
                }
            }

        };
        redrawThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field stops the loop after its current sleep cycle; the thread is not
        // interrupted.
        redrawThread = null;
    }

    /**
     * The edges are inclusive on all four sides, and the first containing Rect wins; with no Rects
     * the result is false. For example, a Rect of (10,10,50,40) counts the point (50,40) as a hit.
     */
    private boolean checkClickValid(float x, float y, Rect... valids) {
        for (Rect r : valids) {
            if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom)
                return true;
        }
        return false;
    }

    private float lastX = 0;
    private float lastY = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are handled. Moves, cancels and any other actions fall through to
        // return true unchanged.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The search goes in list order, so the first tag whose Rect holds the point wins.
                // Right and bottom come from the last drawing pass, so before the first draw the
                // hit area is whatever the caller put in the Rect.
                for (int i = 0; i < tags.size(); i++) {
                    CustomTagImageView.Tag t = tags.get(i);
                    if (checkClickValid(lastX, lastY, t.position)) {
                        touchingTagIndex = i;
                        return true;
                    }
                }
                // Returning true even on a miss keeps this view as the gesture target, so it
                // receives the matching ACTION_UP that resets touchingTagIndex.
                return true;
            case MotionEvent.ACTION_UP:
                if (touchingTagIndex != -1) {
                    if (getShowTags()) {
                        // tapping a tag while tags are shown has no further effect yet
                        int type = tags.get(touchingTagIndex).type;
                    }
                }
                touchingTagIndex = -1;
                break;
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only delegates, so drawables set this way never reach mBitmap, and getImagePath needs
        // setImageBitmap.
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Only the first non-null bitmap is captured; later calls change the display but not
        // mBitmap. The scale ignores aspect ratio, so an 800 by 600 bitmap on a 1080-pixel screen
        // becomes 1080 by 1080.
        if (mBitmap == null && bitmap != null) {
            int width = screenWidth;
            int height = screenWidth;
            mBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    /**
     * Shows the tags and hides them again 2000 ms later. Each switch restamps startTime, so a full
     * fade-in and a full fade-out both play. new Handler() binds to the calling thread's Looper,
     * so the caller must be a thread that has one, such as the UI thread.
     */
    public void setTagsAutoShowing() {
        if (isImageLoaded == false) return;
        showTags = true;
        startTime = new Date().getTime();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // If something hid the tags during the 2000 ms, the delayed task leaves startTime
                // alone, so the earlier fade-out is not restarted.
                if (showTags) {
                    showTags = false;
                    startTime = new Date().getTime();
                }
            }
        }, 2000);
    }

    /**
     * The list is stored by reference, not copied.
     */
    public void setTags(List<CustomTagImageView.Tag> tags) {
        this.tags = tags;
    }

    /**
     * The Rect is stored as given. Only left and top are read as the anchor, and each drawing pass
     * overwrites right and bottom, so the caller's Rect object changes.
     */
    public void addTag(Rect position, String content, int type, boolean rotated) {
        CustomTagImageView.Tag t = new CustomTagImageView.Tag();
        t.position = position;
        t.content = content;
        t.type = type;
        t.rotated = rotated;
        tags.add(t);
    }

    public void addTag(CustomTagImageView.Tag tag) {
        // Makes a new Tag but shares the same Rect as the argument, so both tags see the edge
        // writes from drawing.
        addTag(tag.position, tag.content, tag.type, tag.rotated);
    }

    /**
     * Asking to show before setImageLoaded(true) leaves showTags unchanged, while hiding always
     * applies. startTime is restamped in every case, which restarts whichever fade matches the
     * resulting state.
     */
    public void setShowTags(boolean showTags) {
        if (showTags && isImageLoaded) {
            this.showTags = true;
        } else if (!showTags) {
            this.showTags = false;
        }
        startTime = new Date().getTime();
    }

    public void setImageAnimetion(boolean isshowanime) {
        this.isshowanime = isshowanime;
    }

    /**
     * startTime is not touched. If the last switch was more than 300 ms ago nothing is drawn on
     * the next frame; within 300 ms, the fade-out branch draws using the older stamp.
     */
    public void hideTagsAtOnce() {
        this.showTags = false;
    }

    public boolean getShowTags() {
        return this.showTags;
    }

    /**
     * Only sets the gate. It neither shows nor hides tags by itself.
     */
    public void setImageLoaded(boolean isLoaded) {
        isImageLoaded = isLoaded;
    }

    /**
     * Draws the image, then each tag in one of two modes: shown, with a 300 ms fade-in and the
     * looping icon animation, or hidden, with a 300 ms fade-out. Text is split on '[', and each
     * later piece adds a refresh icon plus the text after ']'. For example, "Room[x]Lake" gives
     * "Room" and "x]Lake", then "x" and "Lake", so the width is width("Room") + 32 units +
     * width("Lake"), and "x" itself is never drawn.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showTags) {
            long duration = new Date().getTime() - startTime;
            // Position inside the 1800 ms loop. From 0 to 600 the icon pulses, and 600 to 1200 and
            // 1200 to 1800 each play one expanding, fading ring. For example, 2500 ms since
            // showing gives 700, the first ring phase.
            long loopmodDuration = duration % 1800;
            for (CustomTagImageView.Tag tag : tags) {
                // The drawable is fetched again for each tag on every frame. Rotated tags use
                // another bubble and put the icon after the bubble's right end instead of before
                // its left.
                NinePatchDrawable nd = (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
                // The fade-in is clamped at full. For example, 150 ms gives 0.5, which makes alpha
                // 127, hex "7f", and the colour "#7fFFFFFF".
                float percent = duration / 300f;
                if (percent >= 1) percent = 1;
                int alpha = (int) (percent * 255);
                String sAlpha = Integer.toHexString(alpha);
                // Pads a one-digit alpha so the colour has eight hex digits. Alpha 10 becomes
                // "0a"; "#aFFFFFF" has seven digits, which Color.parseColor rejects with an
                // exception.
                if (sAlpha.length() == 1) sAlpha = "0" + sAlpha;
                paint.setColor(Color.parseColor("#" + sAlpha + "FFFFFF"));
                paint.setTextSize(25 * imgRating);
                String text = tag.content;
                Rect pRect = new Rect();
                // The regex escapes '[' because a bare bracket would open a character class and
                // fail to compile.
                String[] subStrs = text.split("\\[");
                if (subStrs.length == 0) // text of "[" alone splits into nothing
                    subStrs = new String[]{""};
                paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                // strLen is the width of the whole tag text plus its refresh icons, and it sizes
                // the bubble before anything is drawn.
                int strLen = pRect.right - pRect.left;
                if (subStrs.length > 1) {
                    for (int i = 1; i < subStrs.length; i++) {
                        String[] SubSubStrs = subStrs[i].split("]");
                        // Every '[' reserves 32 units for a refresh icon, even when nothing
                        // follows the ']'.
                        strLen += 32 * imgRating;
                        // A piece with no ']', or nothing after it, adds only the icon width.
                        if (SubSubStrs.length > 1) {
                            paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                            strLen += pRect.right - pRect.left;
                        }
                    }
                }

                if (!tag.rotated) {
                    int iconWidth=0;
                    int iconHeigth=0;
                    // The sizes are in 720-wide layout units: 22 by 28 for location icons, 20 by
                    // 20 for the rest. They place the icon and offset the bubble.
                    if (tag.type==CustomTagImageView.Tag.LOCATION){
                        iconWidth=22;
                        iconHeigth=28;
                    }else{
                        iconWidth=20;
                        iconHeigth=20;
                    }
                    Rect position = new Rect();
                    position.left = tag.position.left;
                    // Right edge of icon plus bubble. Left is later moved past the icon by
                    // iconWidth + 8 units, so the bubble itself ends up about strLen + 48 units
                    // wide, the same as the rotated form; integer truncation can shift this by a
                    // pixel.
                    position.right = position.left + strLen + (int) ((iconWidth + 36 + 20) * imgRating);
                    position.top = tag.position.top;
                    position.bottom = position.top + (int) (54 * imgRating);
                    
                    if (isshowanime) {
                        if (loopmodDuration <= 600) {
                            // icon pulses: shrinks to 0.7, grows to 1.3, returns to 1
                            float iScale = 0;
                            // At 100 ms the scale is 0.7, at 250 ms it is 0.7 + 0.6 × 150/300 =
                            // 1.0, at 400 ms it is 1.3, and at 600 ms it is back to 1.0.
                            if (loopmodDuration <= 100) {
                                iScale = 1 - 0.3f * (loopmodDuration / 100f);
                            } else if (loopmodDuration <= 400) {
                                iScale = 0.7f + (1.3f - 0.7f) * ((loopmodDuration - 100f) / 300f);
                            } else {
                                iScale = 1.3f - ((loopmodDuration - 400f) / 200f) * (1.3f - 1);
                            }
                            Matrix m = new Matrix();
                            // The x offset equals iconWidth × imgRating / 2 × (1 − iScale), and
                            // the y offset is the same for height plus the (54 − iconHeigth)-unit
                            // drop that bottom-aligns the icon in the bubble height. Together they
                            // keep the scaled icon centred where the unscaled one sits.
                            m.setTranslate(position.left + imgRating*iconWidth/2 - iconWidth * imgRating * iScale / 2, position.top + imgRating * (54 - iconHeigth) + imgRating * iconHeigth / 2 - iconHeigth
                                    * imgRating * iScale / 2);
                            // preScale applies the scale before the translation, so the bitmap is
                            // scaled about its own top-left corner and then moved to the centred
                            // offset.
                            m.preScale(iScale, iScale);
                            canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                            
                        } else if (loopmodDuration <= 1200) {
                            // decline goes from 1 to 0 over 600 ms, so the ring radius, (1 −
                            // decline) × 35 units, grows while its alpha falls. For example, at
                            // 900 ms decline is 0.5, the radius is 17.5 units and the alpha is
                            // 127.
                            float decline = 1 - (loopmodDuration - 600f) / 600f;
                            if (decline<0) decline = 0;
                            String sAlpha1 = Integer.toHexString((int) (decline * 255));
                            if (sAlpha1.length() == 1) sAlpha1 = "0" + sAlpha1;
                            loopPaint.setColor(Color.parseColor("#"+sAlpha1+"000000")); 
                            // The ring is centred 42 units below the bubble top, half an icon
                            // width in. The extra 6 for location icons is in raw pixels, not
                            // scaled by imgRating.
                            canvas.drawCircle(position.left  +(tag.type==CustomTagImageView.Tag.LOCATION? 6:0) + iconWidth / 2 * imgRating, position.top  +  42 * imgRating, (1-decline) * 35 * imgRating, loopPaint);
                            Matrix m = new Matrix();
                            m.setTranslate(position.left , position.top + imgRating * (54 - iconHeigth));
                            canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                            
                        } else {
                            // Same ring as the previous phase, restarted. At 1200 ms decline is
                            // back to 1, so each loop shows two rings.
                            float decline = (1 - (loopmodDuration - 1200f) / 600f);
                            if (decline<0) decline = 0;
                            String sAlpha1 = Integer.toHexString((int) (decline * 255));
                            if (sAlpha1.length() == 1) sAlpha1 = "0" + sAlpha1;
                            loopPaint.setColor(Color.parseColor("#"+sAlpha1+"000000")); 
                            canvas.drawCircle(position.left  + (tag.type==CustomTagImageView.Tag.LOCATION ? 6:0) + iconWidth / 2 * imgRating, position.top +  42 * imgRating, (1-decline) * 35 * imgRating, loopPaint);
                            Matrix m = new Matrix();
                            m.setTranslate(position.left , position.top + imgRating * (54 - iconHeigth));
                            canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                            
                        }
                    } else {
                        // Scale 1 makes the centring terms cancel, so the icon sits at the left
                        // edge, bottom-aligned.
                        float iScale = 1;
                        Matrix m = new Matrix();
                        m.setTranslate(position.left + imgRating*iconWidth/2 - iconWidth * imgRating * iScale / 2, position.top + imgRating * (54 - iconHeigth) + imgRating * iconHeigth / 2 - iconHeigth
                                * imgRating * iScale / 2);
                        m.preScale(iScale, iScale);
                        canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                    }
                    
                    
                    // The bubble starts after the icon and an 8-unit gap, while the right edge
                    // stays where strLen put it.
                    position.left = tag.position.left + (int) ((iconWidth + 8) * imgRating);
                    
                    // The nine-patch takes the fade alpha directly, because only the text and
                    // icons take it from paint's colour.
                    nd.setAlpha(alpha);
                    nd.setBounds(position);
                    
                    nd.draw(canvas);
                    // Measures the first piece again because pRect was overwritten while the later
                    // pieces were measured for strLen.
                    paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                    // The text baseline sits 37 units below the bubble top, and the text starts 30
                    // units inside its left edge.
                    canvas.drawText(subStrs[0], position.left + 30 * imgRating, position.top + 37 * imgRating, paint);
                    // image change text.
                    int nowStrLen = (pRect.right - pRect.left);
                    if (subStrs.length > 1) {
                        for (int i = 1; i < subStrs.length; i++) {
                            String[] SubSubStrs = subStrs[i].split("]");
                            
                            Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                            
                            // Each refresh icon is a 32-unit square, 13 units from the top, placed
                            // at the running x offset nowStrLen, which then moves past the icon
                            // and past the text after ']'.
                            imagechange.setBounds((int) (position.left + 30 * imgRating + nowStrLen), (int) (position.top + 13 * imgRating), (int) (position.left + 30 * imgRating + nowStrLen + 32
                                    * imgRating), (int) (position.top + 13 * imgRating + 32 * imgRating));
                            imagechange.draw(canvas);
                            nowStrLen += 32 * imgRating;
                            if (SubSubStrs.length > 1) {
                                paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                                canvas.drawText(SubSubStrs[1], position.left + 30 * imgRating + nowStrLen, position.top + 37 * imgRating, paint);
                                
                                nowStrLen += pRect.right - pRect.left;
                            }
                        }
                    }
                    // These are the edges onTouchEvent tests. Since tag.position.left is
                    // unchanged, the unrotated hit area spans from the icon to the end of the
                    // bubble.
                    tag.position.right = position.right;
                    tag.position.bottom = position.bottom;
                } else {
                    int iconWidth=0;
                    int iconHeigth=0;
                    if (tag.type==CustomTagImageView.Tag.LOCATION){
                        iconWidth=22;
                        iconHeigth=28;
                    }else{
                        iconWidth=20;
                        iconHeigth=20;
                    }
                    Rect position = new Rect();
                    position.left = tag.position.left;
                    // Rotated tags start the bubble at the anchor, strLen + 48 units wide, with
                    // the icon drawn after it.
                    position.right = position.left + strLen + (int) (48 * imgRating);
                    position.top = tag.position.top;
                    position.bottom = position.top + (int) (54 * imgRating);
                    
                    nd.setAlpha(alpha);
                    nd.setBounds(position);
                    nd.draw(canvas);
                    paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                    // Rotated bubbles inset the text by 18 units instead of 30.
                    canvas.drawText(subStrs[0], position.left + 18 * imgRating, position.top + 37 * imgRating, paint);
                    // image change text.
                    int nowStrLen = (pRect.right - pRect.left);
                    if (subStrs.length > 1) {
                        for (int i = 1; i < subStrs.length; i++) {
                            String[] SubSubStrs = subStrs[i].split("]");
                            Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                            imagechange.setBounds((int) (position.left + 18 * imgRating + nowStrLen), (int) (position.top + 13 * imgRating), (int) (position.left + 18 * imgRating + nowStrLen + 32
                                    * imgRating), (int) (position.top + 13 * imgRating + 32 * imgRating));
                            imagechange.draw(canvas);
                            nowStrLen += 32 * imgRating;
                            if (SubSubStrs.length > 1) {
                                paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                                canvas.drawText(SubSubStrs[1], position.left + 18 * imgRating + nowStrLen, position.top + 37 * imgRating, paint);
                                
                                nowStrLen += pRect.right - pRect.left;
                            }
                        }
                    }
                    
                    if (isshowanime) {
                        if (loopmodDuration <= 600) {
                            // icon pulses: shrinks to 0.7, grows to 1.3, returns to 1
                            float iScale = 0;
                            if (loopmodDuration <= 100) {
                                iScale = 1 - 0.3f * (loopmodDuration / 100f);
                            } else if (loopmodDuration <= 400) {
                                iScale = 0.7f + (1.3f - 0.7f) * ((loopmodDuration - 100f) / 300f);
                            } else {
                                iScale = 1.3f - ((loopmodDuration - 400f) / 200f) * (1.3f - 1);
                            }
                            Matrix m = new Matrix();
                            // The icon is placed 8 units right of the bubble and centred by the
                            // same scale offsets as the unrotated pulse.
                            m.setTranslate(position.right + imgRating * 8 + imgRating * iconWidth / 2 - iconWidth * imgRating * iScale / 2, position.top + imgRating * (54 - iconHeigth) + imgRating
                                    * iconHeigth / 2 - iconHeigth * imgRating * iScale / 2);
                            m.preScale(iScale, iScale);
                            canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                            
                        } else if (loopmodDuration <= 1200) {
                            float decline = 1 - (loopmodDuration - 600f) / 600f;
                            if (decline<0) decline = 0;
                            String sAlpha1 = Integer.toHexString((int) (decline * 255));
                            if (sAlpha1.length() == 1) sAlpha1 = "0" + sAlpha1;
                            loopPaint.setColor(Color.parseColor("#"+sAlpha1+"000000")); 
                            // The ring x offset past the icon's left edge is 6 raw pixels for
                            // location icons and 10 for others, not scaled by imgRating as in the
                            // unrotated form.
                            canvas.drawCircle(position.right + imgRating * 8 + (tag.type==CustomTagImageView.Tag.LOCATION ? 6:10), position.top +  42 * imgRating, (1-decline) * 35 * imgRating, loopPaint);
                            Matrix m = new Matrix();
                            m.setTranslate(position.right + imgRating * 8, position.top + imgRating * (54 - iconHeigth));
                            canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                            
                        } else {
                            float decline = (1 - (loopmodDuration - 1200f) / 600f);
                            if (decline<0) decline = 0;
                            String sAlpha1 = Integer.toHexString((int) (decline * 255));
                            if (sAlpha1.length() == 1) sAlpha1 = "0" + sAlpha1;
                            loopPaint.setColor(Color.parseColor("#"+sAlpha1+"000000")); 
                            canvas.drawCircle(position.right + imgRating * 8 + (tag.type==CustomTagImageView.Tag.LOCATION ? 6:10), position.top +  42  * imgRating, (1-decline) * 35 * imgRating, loopPaint);
                            Matrix m = new Matrix();
                            m.setTranslate(position.right + imgRating * 8, position.top + imgRating * (54 - iconHeigth));
                            canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                            
                        }
                    } else {
                        float iScale = 1;
                        Matrix m = new Matrix();
                        m.setTranslate(position.right + imgRating * 8 + imgRating * iconWidth / 2 - iconWidth * imgRating * iScale / 2, position.top + imgRating * (54 - iconHeigth) + imgRating
                                * iconHeigth / 2 - iconHeigth * imgRating * iScale / 2);
                        m.preScale(iScale, iScale);
                        canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, m, paint);
                    }
                    
                    // The written edges end at the bubble, so for rotated tags the icon drawn
                    // beyond it is outside the touch area.
                    tag.position.right = position.right;
                    tag.position.bottom = position.bottom;
                }
            }

        } else {
            long duration = new Date().getTime() - startTime;
            // After 300 ms nothing is drawn. Before any show or hide call startTime is 0, so the
            // elapsed time is the whole epoch offset and this returns at once.
            if (duration > 300) return;
            for (CustomTagImageView.Tag tag : tags) {
                NinePatchDrawable nd = (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
                // Fade-out mirror of the fade-in. For example, 75 ms gives 0.75, which makes alpha
                // 191, hex "bf".
                float percent = 1 - duration / 300f;
                if (percent <= 0) percent = 0;
                int alpha = (int) (percent * 255);
                String sAlpha = Integer.toHexString(alpha);
                if (sAlpha.length() == 1) sAlpha = "0" + sAlpha;
                paint.setColor(Color.parseColor("#" + sAlpha + "FFFFFF"));
                paint.setTextSize(25 * imgRating);
                String text = tag.content;
                Rect pRect = new Rect();
                String[] subStrs = text.split("\\[");
                if (subStrs.length == 0) // text of "[" alone splits into nothing
                    subStrs = new String[]{""};
                paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                int strLen = pRect.right - pRect.left;
                if (subStrs.length > 1) {
                    for (int i = 1; i < subStrs.length; i++) {
                        String[] SubSubStrs = subStrs[i].split("]");
                        strLen += 32 * imgRating;
                        if (SubSubStrs.length > 1) {
                            paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                            strLen += pRect.right - pRect.left;
                        }
                    }
                }

                if (!tag.rotated) {
                    int iconWidth=0;
                    int iconHeigth=0;
                    if (tag.type==CustomTagImageView.Tag.LOCATION){
                        iconWidth=22;
                        iconHeigth=28;
                    }else{
                        iconWidth=20;
                        iconHeigth=20;
                    }
                    
                    Rect position = new Rect();
                    position.left = tag.position.left;
                    position.right = position.left + strLen + (int) ((iconWidth + 36 + 20) * imgRating);
                    position.top = tag.position.top;
                    position.bottom = position.top + (int) (54 * imgRating);
                    
                    // During the fade-out the icon is drawn at its own size with no pulse or ring,
                    // bottom-aligned in the bubble height.
                    canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, position.left, position.top + imgRating * (54 - iconHeigth), paint);
                    
                    position.left = tag.position.left + (int) ((iconWidth + 8) * imgRating);
                    
                    nd.setAlpha(alpha);
                    nd.setBounds(position);
                    nd.draw(canvas);
                    paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                    canvas.drawText(subStrs[0], position.left + 30 * imgRating, position.top + 37 * imgRating, paint);
                    // image change text.
                    int nowStrLen = (pRect.right - pRect.left);
                    if (subStrs.length > 1) {
                        for (int i = 1; i < subStrs.length; i++) {
                            String[] SubSubStrs = subStrs[i].split("]");
                            
                            Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                            
                            imagechange.setBounds((int) (position.left + 30 * imgRating + nowStrLen), (int) (position.top + 13 * imgRating), (int) (position.left + 30 * imgRating + nowStrLen + 32
                                    * imgRating), (int) (position.top + 13 * imgRating + 32 * imgRating));
                            imagechange.draw(canvas);
                            nowStrLen += 32 * imgRating;
                            if (SubSubStrs.length > 1) {
                                paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                                canvas.drawText(SubSubStrs[1], position.left + 30 * imgRating + nowStrLen, position.top + 37 * imgRating, paint);
                                
                                nowStrLen += pRect.right - pRect.left;
                            }
                        }
                    }
                    tag.position.right = position.right;
                    tag.position.bottom = position.bottom;
                } else {
                    // Only the height is needed here, because the rotated icon is placed 8 units
                    // after the bubble with no width-based centring.
                    int iconHeigth=0;
                    if (tag.type==CustomTagImageView.Tag.LOCATION) iconHeigth=28;
                    else iconHeigth = 20;
                    Rect position = new Rect();
                    position.left = tag.position.left;
                    position.right = position.left + strLen + (int) (48 * imgRating);
                    position.top = tag.position.top;
                    position.bottom = position.top + (int) (54 * imgRating);
                    nd.setAlpha(alpha);
                    nd.setBounds(position);
                    nd.draw(canvas);
                    paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                    canvas.drawText(subStrs[0], position.left + 18 * imgRating, position.top + 37 * imgRating, paint);
                    // image change text.
                    int nowStrLen = (pRect.right - pRect.left);
                    if (subStrs.length > 1) {
                        for (int i = 1; i < subStrs.length; i++) {
                            String[] SubSubStrs = subStrs[i].split("]");
                            Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                            imagechange.setBounds((int) (position.left + 18 * imgRating + nowStrLen), (int) (position.top + 13 * imgRating), (int) (position.left + 18 * imgRating + nowStrLen + 32
                                    * imgRating), (int) (position.top + 13 * imgRating + 32 * imgRating));
                            imagechange.draw(canvas);
                            nowStrLen += 32 * imgRating;
                            if (SubSubStrs.length > 1) {
                                paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                                canvas.drawText(SubSubStrs[1], position.left + 18 * imgRating + nowStrLen, position.top + 37 * imgRating, paint);
                                
                                nowStrLen += pRect.right - pRect.left;
                            }
                        }
                    }
                    
                    canvas.drawBitmap(tag.type==CustomTagImageView.Tag.LOCATION ? bmpIconLocation:bmpIconNormal, position.right + 8 * imgRating, position.top + imgRating * (54 - iconHeigth), paint);
                    tag.position.right = position.right;
                    tag.position.bottom = position.bottom;
                }
            }
        }
    }
    
    /**
     * Draws all tags onto a copy of the loaded bitmap. The rendered image is not
     * saved; an empty string is returned.
     * @return always an empty string
     */
    public String  getImagePath(){
        // Requires setImageBitmap to have received a non-null bitmap first; otherwise mBitmap is
        // null and this call fails. The copy is mutable ARGB_8888, which a Canvas needs to draw
        // into it.
        Bitmap bmp = Bitmap.createBitmap(mBitmap).copy(Bitmap.Config.ARGB_8888, true);

        // Tag coordinates are used on this bitmap without conversion from view coordinates.
        Canvas cv = new Canvas(bmp);

        for (int i = 0; i < tags.size(); i++) {
            CustomTagImageView.Tag tag = tags.get(i);
            NinePatchDrawable nd = null;
            // The tag under the current touch gets the selected bubble, and all others get the
            // normal one.
            if (i == touchingTagIndex) {
                nd = (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected);
            } else {
                nd = (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
            }
            // Drawn opaque at full size, with no fade and no animation, unlike onDraw.
            paint.setColor(Color.WHITE);
            paint.setTextSize(25*imgRating);
            String text = tag.content;
            // Only this export prefixes PRICE tags with a currency sign; onDraw shows their
            // content as given.
            if (tag.type==CustomTagImageView.Tag.PRICE) text="￥"+text;
            Rect pRect = new Rect();
            String[] subStrs = text.split("\\[");
            if (subStrs.length == 0) // text of "[" alone splits into nothing
                subStrs = new String[]{""};
            paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
            int strLen = pRect.right - pRect.left;
            if (subStrs.length > 1) {
                for (int j = 1; j < subStrs.length; j++) {
                    String[] SubSubStrs = subStrs[j].split("]");
                    strLen+=32*imgRating;
                    if (SubSubStrs.length > 1) {
                        paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                        strLen += pRect.right - pRect.left;
                    }
                }
            }
            
            if (!tag.rotated) {
                if (tag.type==CustomTagImageView.Tag.LOCATION){
                    Rect position = new Rect();
                    position.left = tag.position.left;
                    // Fixed offsets here replace onDraw's iconWidth-based ones. A right edge of
                    // strLen + 78 units, with left moved 30 units, still leaves a bubble of strLen
                    // + 48 units.
                    position.right = position.left + strLen + (int) (78 * imgRating);
                    position.top = tag.position.top;
                    position.bottom = position.top + (int) (54 * imgRating);
                    Bitmap bitmap = bmpIconLocation;
                    // The icon top is 30 units above the bubble bottom.
                    cv.drawBitmap(bitmap, position.left , position.bottom - 30*imgRating, paint);
                    
                    position.left = tag.position.left + (int) (30 * imgRating);
                    nd.setBounds(position);
                    nd.draw(cv);
                    paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                    cv.drawText(subStrs[0], position.left + 30*imgRating, position.top + 37*imgRating, paint);
                    // image change text.
                    int nowStrLen = (pRect.right - pRect.left);
                    if (subStrs.length > 1) {
                        for (int j = 1; j < subStrs.length; j++) {
                            String[] SubSubStrs = subStrs[j].split("]");
                            
                            Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                            
                            imagechange.setBounds((int) (position.left + 30*imgRating + nowStrLen), (int) (position.top + 13*imgRating), (int) (position.left + 30*imgRating + nowStrLen + 32
                                    * imgRating), (int) (position.top + 13*imgRating + 32*imgRating));
                            imagechange.draw(cv);
                            nowStrLen += 32 * imgRating;
                            if (SubSubStrs.length > 1) {
                                paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                                cv.drawText(SubSubStrs[1], position.left + 30*imgRating + nowStrLen, position.top + 37*imgRating, paint);
                                
                                nowStrLen += pRect.right - pRect.left;
                            }
                        }
                    }
                    // This also rewrites the tags' hit edges, so touches match the exported layout
                    // until the next drawing pass.
                    tag.position.right = position.right;
                    tag.position.bottom = position.bottom;
                    
                }else{
                Rect position = new Rect();
                position.left = tag.position.left;
                // For normal icons the offsets are 82 and 34 units, again leaving a bubble of
                // strLen + 48 units, with the icon top 20 units above the bottom.
                position.right = position.left + strLen + (int) (82 * imgRating);
                position.top = tag.position.top;
                position.bottom = position.top + (int) (54 * imgRating);
                Bitmap bitmap = bmpIconNormal;
                cv.drawBitmap(bitmap, position.left , position.bottom - 20*imgRating, paint);
                
                position.left = tag.position.left + (int) (34 * imgRating);
                nd.setBounds(position);
                nd.draw(cv);
                paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                cv.drawText(subStrs[0], position.left + 30*imgRating, position.top + 37*imgRating, paint);
                // image change text.
                int nowStrLen = (pRect.right - pRect.left);
                if (subStrs.length > 1) {
                    for (int j = 1; j < subStrs.length; j++) {
                        String[] SubSubStrs = subStrs[j].split("]");
                        
                        Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                        
                        imagechange.setBounds((int) (position.left + 30*imgRating + nowStrLen), (int) (position.top + 13*imgRating), (int) (position.left + 30*imgRating + nowStrLen + 32
                                * imgRating), (int) (position.top + 13*imgRating + 32*imgRating));
                        imagechange.draw(cv);
                        nowStrLen += 32 * imgRating;
                        if (SubSubStrs.length > 1) {
                            paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                            cv.drawText(SubSubStrs[1], position.left + 30*imgRating + nowStrLen, position.top + 37*imgRating, paint);
                            
                            nowStrLen += pRect.right - pRect.left;
                        }
                    }
                }
                tag.position.right = position.right;
                tag.position.bottom = position.bottom;
                }
                
            } else {
                Rect position = new Rect();
                position.left = tag.position.left;
                // Rotated tags keep the onDraw layout: bubble at the anchor, text inset 18 units,
                // icon after the right edge.
                position.right = position.left + strLen + (int) (48 * imgRating);
                position.top = tag.position.top;
                position.bottom = position.top + (int) (54 * imgRating);

                nd.setBounds(position);
                nd.draw(cv);
                paint.getTextBounds(subStrs[0], 0, subStrs[0].length(), pRect);
                cv.drawText(subStrs[0], position.left + 18*imgRating, position.top + 37*imgRating, paint);
                // image change text.
                int nowStrLen = (pRect.right - pRect.left);
                if (subStrs.length > 1) {
                    for (int j = 1; j < subStrs.length; j++) {
                        String[] SubSubStrs = subStrs[j].split("]");
                        Drawable imagechange = (Drawable) getResources().getDrawable(R.drawable.icon_refresh);
                        imagechange.setBounds((int) (position.left + 18*imgRating + nowStrLen), (int) (position.top + 13*imgRating), (int) (position.left + 18*imgRating + nowStrLen + 32
                                * imgRating), (int) (position.top + 13*imgRating + 32*imgRating));
                        imagechange.draw(cv);
                        nowStrLen += 32 * imgRating;
                        if (SubSubStrs.length > 1) {
                            paint.getTextBounds(SubSubStrs[1], 0, SubSubStrs[1].length(), pRect);
                            cv.drawText(SubSubStrs[1], position.left + 18*imgRating + nowStrLen, position.top + 37*imgRating, paint);
                            
                            nowStrLen += pRect.right - pRect.left;
                        }
                    }
                }

                Bitmap bitmap=null;
                // The icon goes 8 units past the bubble, rising 30 units above the bottom for
                // location icons and 20 for the others.
                if (tag.type==CustomTagImageView.Tag.LOCATION){
                    bitmap=bmpIconLocation;
                    cv.drawBitmap(bitmap, position.right + 8*imgRating, position.bottom - 30*imgRating, paint);
                }else{
                    bitmap=bmpIconNormal;
                    cv.drawBitmap(bitmap, position.right + 8*imgRating, position.bottom - 20*imgRating, paint);
                }
                tag.position.right = position.right;
                tag.position.bottom = position.bottom;
            }
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String nowTime = formatter.format(new Date());
        String imageName = "IMG" + nowTime + "_sharecard.jpg";

        return "";
    }

    public void removeAllTags() {
        // Clears whichever list is current, including one that came from setTags.
        tags.clear();
    }

    public List<CustomTagImageView.Tag> getAllTags() {
        // Returns the live list, so the caller's changes affect what is drawn and hit-tested.
        return tags;
    }

    /**
     * When the width is exact, the view is made square at that width. For example, an exact width
     * of 1080 measures as 1080 by 1080 whatever the height spec says; other width modes are left
     * to the superclass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            int size = widthSize;
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
