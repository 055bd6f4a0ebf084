/*
 * A TextView that paints an optional angle decoration over its text, acts as a Checkable by adding
 * the checked state to its drawable state, and can copy its text on long press. setChecked stores
 * the flag and refreshes the drawable state, which calls back into onCreateDrawableState so
 * state-list backgrounds and text colors follow the flag. setAngleInfo stores the option that
 * dispatchDraw reads on every draw.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.widget.anglewidget.AngleOption;
import com.selvavik.hotel.widget.anglewidget.InnAngleWidget;

public class InnNoPerformClickTextView extends TextView implements
		InnAngleWidget, Checkable {

	

	public InnNoPerformClickTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public InnNoPerformClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnNoPerformClickTextView(Context context) {
		super(context);
	}

	//------------------------------Angle----------------------                                                                                                    
	AngleOption option;                                                                                                                                            
	/**
	 * The angle is drawn after the normal content so it sits above the text; with no option set
	 * nothing extra is painted.
	 */
	@Override                                                                                                                                                      
	protected void dispatchDraw(Canvas canvas) {                                                                                                                   
		super.dispatchDraw(canvas);                                                                                                                                
		if(option != null)                                                                                                                                         
			option.drawAngle(this, canvas);                                                                                                                        
	}                             
	
	/**
	 * Passing null removes the decoration; postInvalidate schedules the redraw and may be called
	 * off the UI thread.
	 */
	@Override
	public void setAngleInfo(AngleOption angle) {
		option = angle;
		postInvalidate();                                                                                                     
	}
	
	
	//-----------------------Checked情况------------------------------
	private static final int[] CHECKED_STATE_SET = {
	    android.R.attr.state_checked
	};
	
	/**
	 * Backing flag for Checkable; false until setChecked or toggle runs.
	 */
	boolean  isCheck;
	/**
	 * One extra slot is requested so mergeDrawableStates has room to add state_checked to the
	 * array built by the parent.
	 */
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
	
	@Override
	protected void drawableStateChanged() {
	    super.drawableStateChanged();
	}
	
	/**
	 * There is no change check and no listener: every call refreshes the drawable state, even when
	 * the value is unchanged.
	 */
	@Override
	public void setChecked(boolean isCheck) {
		this.isCheck = isCheck;
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return isCheck;
	}

	@Override
	public void toggle() {
		setChecked(!isCheck);
	}
	/**
	 * Parcelable holder pairing the parent's saved state with the checked flag; the flag is
	 * written last with writeValue and read back in the same order as a Boolean.
	 */
	static class SavedState extends View.BaseSavedState {
	    boolean checked;

	    SavedState(Parcelable superState) {
	        super(superState);
	    }

	    private SavedState(Parcel in) {
	        super(in);
	        checked = (Boolean) in.readValue(null);
	    }

	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	        super.writeToParcel(out, flags);
	        out.writeValue(checked);
	    }

	    @Override
	    public String toString() {
	        return "CompoundButton.SavedState{"
	                + Integer.toHexString(System.identityHashCode(this))
	                + " checked=" + checked + "}";
	    }

	    public static final Parcelable.Creator<SavedState> CREATOR
	            = new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
	
	//------------------------------------其他功能---------------------------
	
	//长按复制内容到剪贴板
	public void setLongPressCopy(){
		// Replaces any long-click listener already set; returning true consumes the long press so
		// no further long-click handling runs, and the toast is shown before the text is copied.
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MyToast.makeText(getContext(), "已复制到剪贴板", MyToast.LENGTH_SHORT).show();
				Util.copyText(getText());
				return true;
			}
		});
	}
	
	
}
