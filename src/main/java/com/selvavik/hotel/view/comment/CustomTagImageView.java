/*
 * Shows a square image and lets the user lay small text labels, each a Tag with a rectangle in
 * view pixels, over it. A tap on empty space opens a dimmed menu, and its centre button adds a tag
 * at that first tap point. A tap on a tag opens an edit, rotate or delete menu, and dragging a tag
 * moves it. onTouchEvent and the drawing methods share the tag list, the selected index, the menu
 * mode, the menu button rectangles and the menu start time, while a background thread keeps asking
 * for redraws so the menus animate. Each drawing pass scales sizes from a 720-unit design by
 * screen width and writes each tag's right and bottom edges back, which the hit tests, drag clamps
 * and checkTagValid then read.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvavik.hotel.view.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Both sides of the view are taken to be screenWidth throughout: the menu overlay, the drag clamps
 * and the bounds check all treat the view as a screenWidth square, which onMeasure keeps when the
 * width is exact.
 */
public class CustomTagImageView extends ImageView {
	/**
	 * Every press starts as Hold, a drag past the threshold makes it Move, and on release Hold
	 * turns into Click (a tap) while a drag turns into Release.
	 */
	private enum TouchMode {
		Release, // 释放
		Hold, // 停留
		Click, // 短时间停留
		LongClick, // 长按
		Move // 移动
	}

	/**
	 * Chooses which menu onDraw paints over the tags and how the next tap is read; the two show
	 * methods set NewTag or EditTag, and most taps while a menu is open set it back to None.
	 */
	private enum DrawingMode {
		None, // 未绘制
		NewTag, // 新标签模式
		EditTag // 编辑标签模式
	}

	/**
	 * Host callbacks: onNewTagInputRequired gets a tag already in the list with a single space as
	 * content, onEditTagInputRequired gets the selected tag, and onOverLimited fires when the text
	 * button is tapped while five tags exist.
	 */
	public interface OnTagListener {
		void onNewTagInputRequired(Tag newTag);

		void onEditTagInputRequired(Tag tag);

		void onOverLimited();

		void onLocationLimited();
	}

	/**
	 * One label. In position, left and top are the anchor set on creation, by dragging or by
	 * rotation, while right and bottom are rewritten from the content on every draw. Any text in
	 * square brackets in content is drawn as a refresh icon instead of as text.
	 */
	public static class Tag {
		public static final int NORMAL = 101; // 正常文字标签
		public static final int PRICE = 102; // 价格标签
		public static final int LOCATION = 103; // 地点标签

		public Rect position;
		public String content;
		/**
		 * PRICE tags are measured and drawn with a ￥ prefix; LOCATION tags get the location icon
		 * and a 30-unit body offset instead of 34.
		 */
		public int type = NORMAL;
		/**
		 * When true the body starts at position.left and the icon sits to its right; when false
		 * the icon sits at position.left and the body starts 30 or 34 design units further right.
		 */
		public boolean rotated = false;

		public String source;
	}

	private Context mContext;

	private Paint paint;
	// 强制初始缩放比
	float imgRating;
	// 屏幕宽度
	int screenWidth;

	private float lastX = 0; // 上次接触点x
	private float lastY = 0; // 上次接触点y
	private TouchMode touchMode; // 用户操作类型
	private DrawingMode drawingMode = DrawingMode.None; // 绘制类型
	/**
	 * Time in ms at which the current menu opened; the menu draw methods work out fade and slide
	 * from the time elapsed since.
	 */
	private long startDrawingTime; // 绘制时间
	/**
	 * Hit rectangles of the open menu's three buttons, rebuilt by each show method, with index 1
	 * always the centre button. For the edit menu the order is edit, rotate, delete, and
	 * onTouchEvent relies on that order.
	 */
	private List<Rect> points = new ArrayList<Rect>(); // 菜单按钮区域
	/**
	 * menuDuration is how many ms each menu button takes to slide in; menuBetween is the delay
	 * between button starts, so they begin at 0, 50 and 100 ms.
	 */
	private long menuDuration = 200;
	private long menuBetween = 50;
	private List<Tag> tags = new ArrayList<Tag>(); // 标签内容
	/**
	 * Set on a press that hits a tag and kept while the edit menu is open, so its buttons act on
	 * that tag; cleared after an edit-menu choice or a drag. A press that hits no tag leaves the
	 * old value in place.
	 */
	private int touchingTagIndex = -1; // 当前触摸的标签索引，-1表示没有触摸标签

	Bitmap bmpNewNormal; // 新文字标签
	Bitmap bmpNewPrice; // 新金钱标签
	Bitmap bmpNewLocation; // 新图标标签
	Bitmap bmpEditDelete; // 编辑删除按钮
	Bitmap bmpEditEdit; // 编辑按钮
	Bitmap bmpEditRotate; // 编辑旋转按钮
	Bitmap bmpIconNormal;
	Bitmap bmpIconLocation;

	Bitmap bmpUnEditDelete; // 编辑删除按钮
	Bitmap bmpUnEditEdit; // 编辑按钮

	/**
	 * Point of the tap that opened the new-tag menu; the tag made from that menu is placed here,
	 * not where the button was tapped.
	 */
	private float touchX;
	private float touchY;

	/**
	 * Copy of the first bitmap set, scaled to a screenWidth square so that tag coordinates in view
	 * pixels map one to one onto it.
	 */
	private Bitmap mBitmap; // 原背景图

	Bitmap bmpNewTutorial;
	Bitmap bmpEditTutorial;

	/**
	 * Set through inputMode; while true, a tap on empty space does not open the new-tag menu.
	 */
	private boolean inputBarShowing; // 提示框正在显示

	private OnTagListener listener;

	public CustomTagImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CustomTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CustomTagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * Loads the fixed menu and icon bitmaps and the shared Paint; every resource cast to
	 * BitmapDrawable must be a plain bitmap drawable or the constructor throws ClassCastException.
	 */
	private void init() {

		// The display width, not the view's measured width, feeds every size and bound in this
		// class, so the view is expected to span the full screen width.
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// 非自适应
		screenWidth = manager.getDefaultDisplay().getWidth(); // 获取屏幕宽
		// Layout numbers are written for a 720-unit-wide screen and multiplied by this; on a
		// 1080-pixel screen it is 1.5, so 25-unit text is 37.5 px.
		imgRating = ((float) screenWidth) / 720;

		// get() is called at once on a fresh WeakReference, so each field ends up holding an
		// ordinary strong reference to its bitmap.
		bmpNewNormal = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.new_tag_normal)).getBitmap()).get();
				
		bmpNewPrice = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.new_tag_price)).getBitmap()).get();
		bmpNewLocation = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.new_tag_location)).getBitmap()).get();
		bmpEditDelete = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_delete)).getBitmap()).get();
		bmpEditEdit = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_edit)).getBitmap()).get();
		bmpEditRotate = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_rotate)).getBitmap()).get();
		bmpIconNormal = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.tag_icon_normal)).getBitmap()).get();
		bmpIconLocation =  new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.tag_icon_location)).getBitmap()).get();

		bmpUnEditDelete = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_delete)).getBitmap()).get();
		bmpUnEditEdit = new WeakReference<>(((BitmapDrawable) getResources().getDrawable(R.drawable.edit_tag_edit)).getBitmap()).get();

		paint = new Paint();
		paint.setAntiAlias(true);

	}

	/**
	 * volatile so the loop sees the null written by onDetachedFromWindow; reattaching stores a new
	 * thread here, so the old loop's identity check fails and it ends after its current pass.
	 */
	private volatile Thread redrawThread; // 重绘线程，离开窗口时结束

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 后台线程循环触发重绘，驱动菜单动画
		redrawThread = new Thread() {
			@Override
			public void run() {

				// This loop runs until the view leaves its window; an interrupt is only logged.
				// Each pass sleeps three times for 5 ms (i = 0, 5, 10), about 15 ms in
				// all, then posts an invalidate, so onDraw runs roughly 60 times a second. The
				// menu fade and slide are worked out from elapsed time in each frame and rely on
				// this. postInvalidate is used because this is not the UI thread.
				while (redrawThread == this) {
					for (int i = 0; i <= 10; i += 5) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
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
		// Clearing the field is the only stop signal; the thread is not interrupted and exits on
		// its next check.
		redrawThread = null;
	}

	/**
	 * 检查两个矩形是否交叉
	 */
	public boolean crossRect(Rect p1, Rect p2) {
		// Two rectangles cross when, on both axes, the gap between their centres is less than half
		// the sum of their sizes, using integer division. Example: (0,0,100,50) and (80,20,180,70)
		// have x-centres 50 and 130, gap 80 below 100, and y-centres 25 and 45, gap 20 below 50,
		// so they cross. Shifted to left 100 and right 200, the x gap is 100, not below 100, so
		// edges that only touch count as apart.
		Log.i(this.getClass().getName(), "r2 : " + p2.left + "," + p2.right + "," + p2.top + "," + p2.bottom);
		if ((Math.abs((p1.left + p1.right) / 2 - (p2.left + p2.right) / 2) < ((p1.right + p2.right - p1.left - p2.left) / 2))
				&& (Math.abs((p1.top + p1.bottom) / 2 - (p2.top + p2.bottom) / 2) < ((p1.bottom + p2.bottom - p1.top - p2.top) / 2)))
			return true;

		return false;
	}

	/*
	 * 添加标签，该方法会自动将新标签放置到空白处
	 */
	public void addTag(Tag tag) {
		// Must match the text size used when drawing, so the width measured here is the width
		// later drawn.
		paint.setTextSize(25 * imgRating); // 计算字长
		
		// content must not be null, since its length is read below; PRICE tags are measured with
		// the same ￥ prefix they are drawn with.
		String txt = tag.content;
		if(tag.type ==Tag.PRICE)
			txt = "￥"+txt;
		Rect bounds = new Rect();
		paint.getTextBounds(txt, 0, txt.length(), bounds);  
		 
		// Only right and bottom are set here; left and top stay where the caller put them. Width
		// is the raw text width plus 78 design units for LOCATION, 82 for other unrotated tags and
		// 48 when rotated, and height is 52 units. Example at rating 1: an unrotated NORMAL tag at
		// left 100 with 60 px of text gets right 242. Bracket markers are measured as plain text
		// here, and the next draw resizes the tag.
		if (tag.rotated == false) // 无旋转
		{
			if (tag.type == Tag.LOCATION) // 有地图图标
			{
				Rect p = new Rect();
				p.left = tag.position.left;
				p.right = p.left + (bounds.right - bounds.left) + (int) (78 * imgRating);
				p.top = tag.position.top;
				p.bottom = p.top + (int) (52 * imgRating);

				p.left = tag.position.left + (int) (30 * imgRating);
				tag.position.right = p.right;
				tag.position.bottom = p.bottom;
			} else // 无地图图标
			{
				Rect p = new Rect();
				p.left = tag.position.left;
				p.right = p.left + (bounds.right - bounds.left) + (int) (82 * imgRating);
				p.top = tag.position.top;
				p.bottom = p.top + (int) (52 * imgRating);

				p.left = tag.position.left + (int) (34 * imgRating);
				tag.position.right = p.right;
				tag.position.bottom = p.bottom;
			}
		} else {
			Rect p = new Rect();
			p.left = tag.position.left;
			p.right = p.left + (bounds.right - bounds.left) + (int) (48 * imgRating);
			p.top = tag.position.top;
			p.bottom = p.top + (int) (52 * imgRating);

			tag.position.right = p.right;
			tag.position.bottom = p.bottom;
			// 不需要进行左侧修正
		}

		// 查找空白处
		int minOffsetY = 0;
		// Existing tags are scanned newest first; when one crosses the new tag and its top is
		// greater than any top already pushed past, the new tag's top moves to 5 px below that
		// tag's bottom. Example: an overlapping tag spanning 200 to 252 moves the new top to 257.
		// A crossing tag with top 0 never pushes, as minOffsetY starts at 0.
		for (int i = tags.size() - 1; i >= 0; i--) {
			Tag t = tags.get(i);
			if (crossRect(tag.position, t.position))
				if (t.position.top > minOffsetY) {
					tag.position.top = t.position.bottom + 5;
					minOffsetY = t.position.top;
				}
		}

		// No count limit applies on this path; the five-tag cap is checked only when a tag is made
		// from the new-tag menu.
		tags.add(tag);
	}

	/**
	 * 添加标签
	 * 
	 * @param p
	 *            具体位
	 * @param txt
	 *            标签内容
	 * @param type
	 *            标签类型
	 */
	public void addTag(Rect p, String txt, int type) {
		// p is stored by reference as the tag's position, so addTag writes the computed right and
		// bottom into the caller's Rect.
		Tag tag = new Tag();
		tag.position = p;
		tag.content = txt;
		tag.type = type;

		addTag(tag);
	}

	/**
	 * 在屏幕正中央添加标签
	 * 
	 * @param txt
	 *            标签内容
	 * @param type
	 *            标签类型
	 */
	public void addTag(String txt, int type) {
		Tag tag = new Tag();
		Rect p = new Rect();
		// Both coordinates use screenWidth because the view is square; the rectangle starts empty
		// and addTag fills in right and bottom, so the tag's top-left corner, not its centre,
		// lands at the middle.
		p.left = screenWidth / 2;
		p.top = screenWidth / 2;
		tag.position = p;
		tag.content = txt;
		tag.type = type;

		addTag(tag);
	}

	/**
	 * 用户触摸图片
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// A gesture stays Hold unless a large enough move happens, and a release after Hold counts
		// as a tap.
		if (action == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			touchMode = TouchMode.Hold;
			// A tap on a button of the open menu is left to the menu, even over a tag.
			boolean onMenuButton = drawingMode == DrawingMode.EditTag && checkClickValid(lastX, lastY, points.get(0), points.get(1), points.get(2))
					|| drawingMode == DrawingMode.NewTag && checkClickValid(lastX, lastY, points.get(1));

			// The first tag in list order containing the point wins, so where tags overlap the
			// oldest is picked. Skipping this search over a menu button keeps touchingTagIndex on
			// the tag the edit menu was opened for.
			for (int i = 0; i < tags.size() && !onMenuButton; i++) {
				Tag tag = tags.get(i);
				if (checkClickValid(lastX, lastY, tag.position)) {
					touchingTagIndex = i;
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Dragging works with no menu or with the new-tag menu open, but not under the edit
			// menu.
			if(touchingTagIndex!=-1 && drawingMode!=DrawingMode.EditTag) //编辑标签被选中且未绘图
			{
				// Both axes must move by more than 3 px. Because lastX and lastY only advance when
				// a step is applied, small moves add up until both pass. A sideways drag with no
				// more than 3 px of vertical travel moves nothing, and its release still counts as
				// a tap.
				if(Math.abs(event.getX()-lastX)>3 && Math.abs(event.getY()-lastY)>3) //发生移动，不做微动
				{
					touchMode = TouchMode.Move;
					int left = (int) (tags.get(touchingTagIndex).position.left + event.getX() - lastX);
					int top = (int) (tags.get(touchingTagIndex).position.top + event.getY() - lastY);
					// The new left and top are clamped at 0, then pulled back so the far edge
					// stays under screenWidth. Example: screen 720, a tag 100 px wide with right
					// 700, dragged 30 px right: 730 reaches 720, so left becomes 620.
					left = (left > 0) ? left : 0;
					top = (top > 0) ? top : 0;
					left = ((tags.get(touchingTagIndex).position.right + event.getX() - lastX) >= screenWidth) ? screenWidth
							- (tags.get(touchingTagIndex).position.right - tags.get(touchingTagIndex).position.left)
							: left;
					top = ((tags.get(touchingTagIndex).position.bottom + event.getY() - lastY) >= screenWidth) ? screenWidth
							- (tags.get(touchingTagIndex).position.bottom - tags.get(touchingTagIndex).position.top)
							: top;

					// Only left and top are written; right and bottom are rebuilt from them on the
					// next draw.
					tags.get(touchingTagIndex).position.left = left;
					tags.get(touchingTagIndex).position.top = top;
					
					// Moving the reference point makes each applied step relative to the last one,
					// not to the press.
					lastX = event.getX();
					lastY = event.getY();
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// A release after Hold is a tap; after a drag the else branch only ends the drag.
			if (touchMode == TouchMode.Hold) {
				touchMode = TouchMode.Click;
				
				// Any tap clears this flag in the tag_view preferences; commit() writes it
				// synchronously.
				SharedPreferences preferences = mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putBoolean("SHARED_PREFERENCES_CUSTOM_TAG_TUTORIAL", false).commit();

				if (touchingTagIndex == -1) {
					// Exceptions in this block, such as the one thrown when no listener is set,
					// are only printed, so the tap is dropped but the view keeps running.
					try {
						Log.i(this.getClass().getName(), "touchTag = null");
						switch (drawingMode) {
						case None: {
							Log.i(this.getClass().getName(), "touchTag = null, drawingMode = None ");
								if (!inputBarShowing) { // 且没有对话框显示
									showNewTagMenu(lastX, lastY);
								}
							break;
						}
						case NewTag: // 新标签绘图状态
						{
							Log.i(this.getClass().getName(), "touchTag = null, drawingMode = NewTag ");
							// The menu closes on any tap. A new tag is made only if the tap hits
							// the centre button's rectangle, which is at its final place from the
							// first frame, even while the button is still sliding in.
							drawingMode = DrawingMode.None;

							// 检查是否选中了一个标签
							if (checkClickValid(lastX, lastY, points.get(1)) == true) {// 文字标签
								// 检查是否已达到标签数量限制
								if (tags.size() == 5) {
									listener.onOverLimited();
								} else {
									// The tag is anchored at the tap that opened the menu, with
									// zero size until the next draw sizes it.
									Rect pos = new Rect((int) touchX, (int) touchY, (int) touchX, (int) touchY);
									
									Tag t = new Tag();
									t.position = pos;
									t.type = Tag.NORMAL; //文字标签
									// A single space keeps the tag alive, because onDraw drops
									// tags whose content is null or empty.
									t.content = " "; //初始内容
									
									tags.add(t);
									
									//唤出input
									listener.onNewTagInputRequired(t);
								}
							}
							
							// Using this menu's text button or simply closing the menu clears the
							// flag that shows the new-tag tutorial bubble.
							editor.putBoolean("SHARED_PREFERENCES_NEW_TAG_TUTORIAL", false).commit();
							
							break;
						}
						// Reached when the edit menu is open and no tag is selected; the menu just
						// closes.
						default: {
							drawingMode = DrawingMode.None;
						}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.i(this.getClass().getName(), "touchTag != null");
					switch (drawingMode) {
					// A tap on a tag with no menu open opens the edit menu and keeps
					// touchingTagIndex for the next tap.
					case None: {
						Log.i(this.getClass().getName(), "touchTag != null, drawingMode = None ");
						showEditTagMenu();
						break;
					}
					case EditTag: //编辑标签状态
					{
						Log.i(this.getClass().getName(), "touchTag != null, drawingMode = EditTag ");
						
						// Any tap closes the edit menu; the three button rectangles decide what
						// else happens, and a tap outside all of them only deselects.
						drawingMode = DrawingMode.None;

						// 检查是否选中了一个标签
						if (checkClickValid(lastX, lastY, points.get(0)) == true) // 编辑
						{		
							//唤出标签input
							listener.onEditTagInputRequired(tags.get(touchingTagIndex));
						} else if (checkClickValid(lastX, lastY, points.get(1)) == true) // 旋转
						{
							// Turning rotation on moves left back by the stored width less the 30
							// or 34 px offset, so the icon, now drawn after the body, ends up near
							// its old spot. Example: an unrotated NORMAL tag with left 100 and
							// right 242 rotates to left 100 - 142 + 34 = -8; at rating 1 with 60
							// px of text its body then spans -8 to 100 and the icon starts at 108.
							// Turning it off puts left 34 or 30 px before the old right edge.
							if(tags.get(touchingTagIndex).rotated) //取消旋转
							{
								tags.get(touchingTagIndex).rotated = false;
								int offsetX = (tags.get(touchingTagIndex).type==Tag.LOCATION)?30:34;
								tags.get(touchingTagIndex).position.left = tags.get(touchingTagIndex).position.right - offsetX;
							}else { //开始旋转
								tags.get(touchingTagIndex).rotated = true;
								int offsetX = (tags.get(touchingTagIndex).type==Tag.LOCATION)?30:34;
								tags.get(touchingTagIndex).position.left = tags.get(touchingTagIndex).position.left - (tags.get(touchingTagIndex).position.right - tags.get(touchingTagIndex).position.left) + offsetX;
							}
						} else if (checkClickValid(lastX, lastY, points.get(2)) == true) // 删除
						{
							// Removing shifts later tags down one index; touchingTagIndex is
							// cleared just below, so no old index remains.
							tags.remove(touchingTagIndex);
						}
						
						touchingTagIndex = -1; // 取消选择标签

						editor.putBoolean("SHARED_PREFERENCES_EDIT_TAG_TUTORIAL", false).commit();
						
						break;
					}
					// With the new-tag menu open, a tap on a tag lands here and changes nothing.
					default: {

					}

					}
				}

				
			} else {
				// A drag ends without opening a menu and drops the selection.
				touchMode = TouchMode.Release;
				
				touchingTagIndex = -1; // 取消选择标签
			}
		}
		
		Log.i(this.getClass().getName(), "touch mode = "+ touchMode);
		
		// Every event is consumed, so this view receives the rest of each gesture.
		return true;
	}

	// 点击到了一个矩形以内
	private boolean checkClickValid(float mouseX, float mouseY, Rect... rs) {
		// Edges are inclusive, the first containing rectangle ends the search, and with no
		// rectangles the result is false.
		for (Rect r : rs) {
			if (mouseX >= r.left && mouseX <= r.right && mouseY >= r.top && mouseY <= r.bottom) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 弹出编辑标签菜单
	 */
	private void showEditTagMenu() {
		{
			points.clear();

			Rect p1 = new Rect();
			Rect p2 = new Rect();
			Rect p3 = new Rect();

			// Rotate sits centred; edit is placed 70 design units plus its own width to the left,
			// delete the same gap plus its own width to the right, all on one row whose top is
			// centred using the price icon's height. Example at rating 1 with 100-px icons on a
			// 720 screen: lefts 140, 310 and 480, all at top 310.
			p2.left = (screenWidth - bmpEditRotate.getWidth()) / 2;
			p1.left = p2.left - (int) (70 * imgRating)-bmpEditEdit.getWidth();
			p3.left = p2.left + (int) (70 * imgRating)+bmpEditDelete.getWidth();

			p2.top = (screenWidth - bmpNewPrice.getHeight()) / 2;
			p1.top = p2.top;
			p3.top = p2.top;

			p1.right = p1.left + bmpEditEdit.getWidth();
			p2.right = p2.left + bmpEditRotate.getWidth();
			p3.right = p3.left + bmpEditDelete.getWidth();

			p1.bottom = p1.top + bmpEditEdit.getHeight();
			p2.bottom = p2.top + bmpEditRotate.getHeight();
			p3.bottom = p3.top + bmpEditDelete.getHeight();

			points.add(p1);
			points.add(p2);
			points.add(p3);

			// Recording the time restarts the slide-in and fade for this menu.
			startDrawingTime = new Date().getTime(); // 记录绘图时间
			drawingMode = DrawingMode.EditTag; // 更改绘图类型为菜单绘图
		}
	}

	/**
	 * 弹出新标签菜单
	 * 
	 * @param x
	 *            点击点x
	 * @param y
	 *            点击点y
	 */
	private void showNewTagMenu(float x, float y) {
		// The tap point is saved here because the tag created from this menu is placed at it.
		this.touchX = x;
		this.touchY = y;

		points.clear();

		Rect p1 = new Rect();
		Rect p2 = new Rect();
		Rect p3 = new Rect();

		// Same row layout as the edit menu, with location on the left, text in the centre and
		// price on the right; only the centre button (index 1) is drawn and hit-tested.
		p2.left = (screenWidth - bmpNewNormal.getWidth()) / 2;
		p1.left = p2.left - (int) (70 * imgRating)-bmpNewLocation.getWidth();
		p3.left = p2.left + (int) (70 * imgRating)+bmpNewNormal.getWidth();

		p2.top = (screenWidth - bmpNewNormal.getHeight()) / 2;
		p1.top = p2.top;
		p3.top = p2.top;

		p1.right = p1.left + bmpNewLocation.getWidth();
		p2.right = p2.left + bmpNewNormal.getWidth();
		p3.right = p3.left + bmpNewPrice.getWidth();

		p1.bottom = p1.top + bmpNewLocation.getHeight();
		p2.bottom = p2.top + bmpNewNormal.getHeight();
		p3.bottom = p3.top + bmpNewPrice.getHeight();

		points.add(p1);
		points.add(p2);
		points.add(p3);

		startDrawingTime = new Date().getTime(); // 记录绘图时间
		drawingMode = DrawingMode.NewTag;// 更改绘图类型为菜单绘图
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// Only the first bitmap is kept, scaled to the screenWidth square used for tag
		// coordinates; later calls change what is shown but not mBitmap.
		if (mBitmap == null) // 新图像
		{
			mBitmap = Bitmap.createScaledBitmap(bm, screenWidth, screenWidth, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so the tags, then any menu, paint over it.
		super.onDraw(canvas);

		// 涂色
		for (int i = 0; i < tags.size(); i++) // 绘制所有标签
		{
			Tag tag = tags.get(i);
			// Empty tags are removed as the loop meets them, so a tag whose content the input step
			// left empty vanishes on the next frame.
			if(tag.content==null || tag.content.equals("")) //空标签
			{
				tags.remove(i); //清除空标签
			}else {
				// The selected tag uses the highlighted nine-patch, and each style has a rotated
				// variant; the drawable is fetched from resources on every frame.
				NinePatchDrawable npTag = (i == touchingTagIndex) ? (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected)
						: (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);

				paint.setColor(Color.WHITE);
				paint.setTextSize(25 * imgRating); // 计算字长
				
				String txt = tag.content;
				if (tag.type == Tag.PRICE)
					txt = "￥" + txt;
				
				//遇到[]绘制刷新图标
				Rect bounds = new Rect();
				// Text is split at each '['; the first piece is plain text, and each later piece
				// is split at ']' into the hidden bracket text and the text after it. Each bracket
				// adds 32 design units for its refresh icon. Example: 'A[x]B' gives 'A' and 'x]B',
				// so the width is w(A) + 32 units + w(B). Only the text between a piece's first
				// and second ']' is kept, and a piece with nothing after ']' adds just the icon.
				String[] items = txt.split("\\[");
				if (items.length == 0) // text of "[" alone splits into nothing
					items = new String[]{""};
				paint.getTextBounds(items[0], 0, items[0].length(), bounds);
				int txtLength = bounds.right - bounds.left;
				txtLength += 0;
				if(items.length>1)
				for(int item_i=1;item_i<items.length;item_i++){ //🔄
					String[] subitems = items[item_i].split("]");
					
					txtLength += 32*imgRating;
					if (subitems.length > 1) {
						paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
						txtLength += (bounds.right - bounds.left);
					}
				}

				if (tag.rotated == false) // 无旋转
				{
					if (tag.type == Tag.LOCATION) // 有地图图标
					{
						// Unrotated LOCATION: the icon is drawn at the anchor and the body starts
						// 30 units to its right; text starts 30 units into the body on a baseline
						// 37 units down, and refresh icons are 32 units square, 13 units down. The
						// height here is 54 units.
						Rect p = new Rect();
						p.left = tag.position.left;
						p.right = p.left + txtLength + (int) (78 * imgRating);
						p.top = tag.position.top;
						p.bottom = p.top + (int) (54 * imgRating);

						canvas.drawBitmap(bmpIconLocation, p.left, p.bottom - 30*imgRating, paint);
						
						p.left = tag.position.left + (int) (30 * imgRating);
						npTag.setBounds(p);
						npTag.draw(canvas);

						paint.getTextBounds(items[0], 0, items[0].length(), bounds);
						canvas.drawText(items[0], p.left + 30*imgRating, p.top + 37*imgRating, paint);
						int txtLength2 = bounds.right - bounds.left;
						txtLength2 += 0;
						if(items.length>1)
						for(int item_i=1;item_i<items.length;item_i++){ 
							String[] subitems = items[item_i].split("]");
							Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
							d.setBounds((int)(p.left+30*imgRating+txtLength2), (int)(p.top+13*imgRating), 
									(int)(p.left+30*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
							d.draw(canvas);
							txtLength2 += 32*imgRating;
							if (subitems.length > 1) {
								paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
								canvas.drawText(subitems[1], p.left + 30*imgRating + txtLength2, p.top + 37*imgRating, paint);
								txtLength2+=(bounds.right-bounds.left);
							}
						}
						
						// left keeps the icon anchor, not the body's edge, so the stored rectangle
						// and its hit test cover the icon too.
						tags.get(i).position.right = p.right;
						tags.get(i).position.bottom = p.bottom;
					} else // 无地图图标
					{
						// Other unrotated types: the body starts 34 units right of the anchor, the
						// icon sits 20 units above the bottom, and the width adds 82 units.
						Rect p = new Rect();
						p.left = tag.position.left;
						p.right = p.left + txtLength + (int) (82 * imgRating);
						p.top = tag.position.top;
						p.bottom = p.top + (int) (54 * imgRating);

						canvas.drawBitmap(bmpIconNormal, p.left, p.bottom - 20*imgRating, paint);
						p.left = tag.position.left + (int) (34 * imgRating);

						npTag.setBounds(p);
						npTag.draw(canvas);
						paint.getTextBounds(items[0], 0, items[0].length(), bounds);
						canvas.drawText(items[0], p.left + 30*imgRating, p.top + 37*imgRating, paint);
						int txtLength2 = bounds.right - bounds.left;
						txtLength2 += 0;
						if(items.length>1)
						for(int item_i=1;item_i<items.length;item_i++){ 
							String[] subitems = items[item_i].split("]");
							Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
							d.setBounds((int)(p.left+30*imgRating+txtLength2), (int)(p.top+13*imgRating), 
									(int)(p.left+30*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
							d.draw(canvas);
							txtLength2 += 32*imgRating;
							if (subitems.length > 1) {
								paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
								canvas.drawText(subitems[1], p.left + 30*imgRating + txtLength2, p.top + 37*imgRating, paint);
								txtLength2+=(bounds.right-bounds.left);
							}
						}
						tags.get(i).position.right = p.right;
						tags.get(i).position.bottom = p.bottom;
					}
				} else {
					// Rotated: the body starts at the anchor with text 18 units in, and the icon
					// goes 8 units past the body's right edge, outside the stored rectangle, so
					// touching only the icon does not select the tag.
					Rect p = new Rect();
					p.left = tag.position.left;
					p.right = p.left + txtLength + (int) (48 * imgRating);
					p.top = tag.position.top;
					p.bottom = p.top + (int) (54 * imgRating);

					npTag.setBounds(p);
					npTag.draw(canvas);
					paint.getTextBounds(items[0], 0, items[0].length(), bounds);
					canvas.drawText(items[0], p.left + 18*imgRating, p.top + 37*imgRating, paint);
					int txtLength2 = bounds.right - bounds.left;
					txtLength2 += 0;
					if(items.length>1)
					for(int item_i=1;item_i<items.length;item_i++){ 
						String[] subitems = items[item_i].split("]");
						Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
						d.setBounds((int)(p.left+18*imgRating+txtLength2), (int)(p.top+13*imgRating), 
								(int)(p.left+18*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
						d.draw(canvas);
						txtLength2 += 32*imgRating;
						if (subitems.length > 1) {
							paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
							canvas.drawText(subitems[1], p.left + 18*imgRating + txtLength2, p.top + 37*imgRating, paint);
							txtLength2+=(bounds.right-bounds.left);
						}
					}
					
					if (tag.type == Tag.LOCATION) // 有地图图标
					{
						canvas.drawBitmap(bmpIconLocation, p.right + 8*imgRating, (float)(p.bottom - 30*imgRating), paint);
					} else { //普通图标
						canvas.drawBitmap(bmpIconNormal, p.right + 8*imgRating, (float)(p.bottom - 20*imgRating), paint);
					}
					
					tags.get(i).position.right = p.right;
					tags.get(i).position.bottom = p.bottom;
				}
			}
		}

		// The menu is drawn last so its dim layer covers the other tags.
		switch (drawingMode) {
		case None:
		{
			
			break;
		}
		case NewTag: // 新标签菜单
		{
			drawNewTag(canvas);
			break;
		}
		case EditTag: // 编辑标签菜单
		{
			drawEditTag(canvas);
			break;
		}
		}
	} // onDraw结束

	/**
	 * 涂色编辑标签菜单
	 */
	private void drawEditTag(Canvas canvas) {
		// Dims the whole square, then redraws the tag at touchingTagIndex above the dim layer so
		// it stays bright; that index must be valid whenever the edit menu is open. The tag layout
		// matches onDraw, but at 52 units high and always with the selected nine-patch.
		paint.setColor(Color.parseColor("#99000000")); // 半透明黑色遮罩
		canvas.drawRect(0, 0, screenWidth, screenWidth, paint);

		{
			NinePatchDrawable npTag = (NinePatchDrawable) getResources().getDrawable(tags.get(touchingTagIndex).rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected);

			paint.setColor(Color.WHITE);
			paint.setTextSize(25 * imgRating); // 计算字长
			String txt = tags.get(touchingTagIndex).content;
			if (tags.get(touchingTagIndex).type == Tag.PRICE)
				txt = "￥" + txt;
			
			//遇到[]绘制刷新图标
			Rect bounds = new Rect();
			String[] items = txt.split("\\[");
			if (items.length == 0) // text of "[" alone splits into nothing
				items = new String[]{""};
			paint.getTextBounds(items[0], 0, items[0].length(), bounds);
			int txtLength = bounds.right - bounds.left;
			txtLength += 0;
			if(items.length>1)
			for(int item_i=1;item_i<items.length;item_i++){ //🔄
				String[] subitems = items[item_i].split("]");
				
				txtLength += 32*imgRating;
				if (subitems.length > 1) {
					paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
					txtLength += (bounds.right - bounds.left);
				}
			}


			if (tags.get(touchingTagIndex).rotated == false)// 无旋转
			{
				if (tags.get(touchingTagIndex).type == Tag.LOCATION) // 有地图标签
				{
					Rect p = new Rect();
					p.left = tags.get(touchingTagIndex).position.left;
					p.right = p.left + txtLength + (int) (78 * imgRating);
					p.top = tags.get(touchingTagIndex).position.top;
					p.bottom = p.top + (int) (52 * imgRating);

					canvas.drawBitmap(bmpIconLocation, p.left,(float) (p.bottom - 30*imgRating), paint);
					p.left = tags.get(touchingTagIndex).position.left + (int) (30 * imgRating);

					npTag.setBounds(p);
					npTag.draw(canvas);

					paint.getTextBounds(items[0], 0, items[0].length(), bounds);
					canvas.drawText(items[0], p.left + 30*imgRating, p.top + 37*imgRating, paint);
					int txtLength2 = bounds.right - bounds.left;
					txtLength2 += 0;
					if(items.length>1)
					for(int item_i=1;item_i<items.length;item_i++){ 
						String[] subitems = items[item_i].split("]");

						Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
						d.setBounds((int)(p.left+30*imgRating+txtLength2), (int)(p.top+13*imgRating), 
								(int)(p.left+30*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
						d.draw(canvas);
						txtLength2 += 32*imgRating;
						if (subitems.length > 1) {
							paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
							canvas.drawText(subitems[1], p.left + 30*imgRating + txtLength2, p.top + 37*imgRating, paint);
							txtLength2+=(bounds.right-bounds.left);
						}
					}

					tags.get(touchingTagIndex).position.right = p.right;
					tags.get(touchingTagIndex).position.bottom = p.bottom;
				} else {
					Rect p = new Rect();
					p.left = tags.get(touchingTagIndex).position.left;
					p.right = p.left + txtLength + (int) (82 * imgRating);
					p.top = tags.get(touchingTagIndex).position.top;
					p.bottom = p.top + (int) (52 * imgRating);

					canvas.drawBitmap(bmpIconNormal, p.left, p.bottom - 20*imgRating, paint);
					p.left = tags.get(touchingTagIndex).position.left + (int) (34 * imgRating);

					npTag.setBounds(p);
					npTag.draw(canvas);

					paint.getTextBounds(items[0], 0, items[0].length(), bounds);
					canvas.drawText(items[0], p.left + 30*imgRating, p.top + 37*imgRating, paint);
					int txtLength2 = bounds.right - bounds.left;
					txtLength2 += 0;
					if(items.length>1)
					for(int item_i=1;item_i<items.length;item_i++){ 
						String[] subitems = items[item_i].split("]");

						Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
						d.setBounds((int)(p.left+30*imgRating+txtLength2), (int)(p.top+13*imgRating), 
								(int)(p.left+30*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
						d.draw(canvas);
						txtLength2 += 32*imgRating;
						if (subitems.length > 1) {
							paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
							canvas.drawText(subitems[1], p.left + 30*imgRating + txtLength2, p.top + 37*imgRating, paint);
							txtLength2+=(bounds.right-bounds.left);
						}
					}

					tags.get(touchingTagIndex).position.right = p.right;
					tags.get(touchingTagIndex).position.bottom = p.bottom;
				}
			} else {
				Rect p = new Rect();
				p.left = tags.get(touchingTagIndex).position.left;
				p.right = p.left + txtLength + (int) (48 * imgRating);
				p.top = tags.get(touchingTagIndex).position.top;
				p.bottom = p.top + (int) (52 * imgRating);

				npTag.setBounds(p);
				npTag.draw(canvas);
				paint.getTextBounds(items[0], 0, items[0].length(), bounds);
				canvas.drawText(items[0], p.left + 18*imgRating, p.top + 37*imgRating, paint);
				int txtLength2 = bounds.right - bounds.left;
				txtLength2 += 0;
				if(items.length>1)
				for(int item_i=1;item_i<items.length;item_i++){ 
					String[] subitems = items[item_i].split("]");
					Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
					d.setBounds((int)(p.left+18*imgRating+txtLength2), (int)(p.top+13*imgRating), 
							(int)(p.left+18*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
					d.draw(canvas);
					txtLength2 += 32*imgRating;
					if (subitems.length > 1) {
						paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
						canvas.drawText(subitems[1], p.left + 18*imgRating + txtLength2, p.top + 37*imgRating, paint);
						txtLength2+=(bounds.right-bounds.left);
					}
				}
				if (tags.get(touchingTagIndex).type == Tag.LOCATION) // 有地图标签
				{
					canvas.drawBitmap(bmpIconLocation, p.right + 8*imgRating, p.bottom - 30*imgRating, paint);
				} else { 
					canvas.drawBitmap(bmpIconNormal, p.right + 8*imgRating, p.bottom - 20*imgRating, paint);
				}

				tags.get(touchingTagIndex).position.right = p.right;
				tags.get(touchingTagIndex).position.bottom = p.bottom;
			}
		}

		Date date = new Date();
		long duration = date.getTime() - startDrawingTime;

		// Alpha is the elapsed time over 300 ms, capped at 1, written as two hex digits: at 150 ms
		// it is 127, '7f', giving colour #7fFFFFFF; at 10 ms it is 8, padded to '08'. The paint's
		// alpha fades both the button bitmaps and the labels.
		float txtAlpha = (float) duration / 300;
		if (txtAlpha >= 1) {
			txtAlpha = 1;
		}
		String sAlpha = Integer.toHexString((int) (txtAlpha * 255));
		if (sAlpha.length() == 1)
			sAlpha = "0" + sAlpha;
		paint.setColor(Color.parseColor("#" + sAlpha + "FFFFFF"));

		// Each button slides from y 0 down to its row top over menuDuration, starting menuBetween
		// after the one before. Example with row top 310 at 100 ms: edit at 100/200 × 310 = 155,
		// rotate at 50/200 × 310 = 77.5, delete at 0; all are in place by 300 ms.
		float top = (float) duration / menuDuration * points.get(0).top;
		top = (top >= points.get(0).top) ? points.get(0).top : top;
		canvas.drawBitmap(bmpEditEdit, points.get(0).left, top, paint);

		if (duration >= menuBetween) {
			top = (float) (duration - menuBetween) / menuDuration * points.get(1).top;
			top = (top >= points.get(1).top) ? points.get(1).top : top;
			canvas.drawBitmap(bmpEditRotate, points.get(1).left, top, paint);
		}
		if (duration >= menuBetween * 2) {
			top = (float) (duration - menuBetween * 2) / menuDuration * points.get(2).top;
			top = (top >= points.get(2).top) ? points.get(2).top : top;
			canvas.drawBitmap(bmpEditDelete, points.get(2).left, top, paint);
		}

		// The labels sit at fixed design positions under the three buttons and share the fading
		// colour.
		paint.setTextSize(28 * imgRating); // 计算字长
		canvas.drawText("编辑", 142 * imgRating, 465 * imgRating, paint);
		canvas.drawText("旋转", 332 * imgRating, 465 * imgRating, paint);
		canvas.drawText("删除", 520 * imgRating, 465 * imgRating, paint);
	}

	/**
	 * Sets the listener the tap handlers call; it must be set before a menu tap reaches those
	 * calls.
	 */
	public void setOnNewTagListener(OnTagListener listener) {
		this.listener = listener;
	}

	/**
	 * 涂色添加新标签菜单
	 */
	private void drawNewTag(Canvas canvas) {
		// Uses the same dim layer, fade and staggered slide as the edit menu, but only the centre
		// text button is drawn, starting 50 ms after the menu opens.
		paint.setColor(Color.parseColor("#99000000")); // 半透明黑色遮罩
		canvas.drawRect(0, 0, screenWidth, screenWidth, paint);

		Date date = new Date();
		long duration = date.getTime() - startDrawingTime;

		float txtAlpha = (float) duration / 300;
		if (txtAlpha >= 1) {
			txtAlpha = 1;
		}
		String sAlpha = Integer.toHexString((int) (txtAlpha * 255));
		if (sAlpha.length() == 1)
			sAlpha = "0" + sAlpha;
		paint.setColor(Color.parseColor("#" + sAlpha + "FFFFFF"));

		float top = (float) duration / menuDuration * points.get(0).top;
		top = (top >= points.get(0).top) ? points.get(0).top : top;
		 
		if (duration >= menuBetween) {
			top = (float) (duration - menuBetween) / menuDuration * points.get(1).top;
			top = (top >= points.get(1).top) ? points.get(1).top : top;
			canvas.drawBitmap(bmpNewNormal, points.get(1).left, top, paint);
		}
		if (duration >= menuBetween * 2) {
			top = (float) (duration - menuBetween * 2) / menuDuration * points.get(2).top;
			top = (top >= points.get(2).top) ? points.get(2).top : top;
			 
		}

		paint.setTextSize(28 * imgRating); // 计算字长
		canvas.drawText("文字", 332 * imgRating, 465 * imgRating, paint);

		// 教程绘制
		SharedPreferences preferences = mContext.getSharedPreferences("tag_view", Context.MODE_PRIVATE);
		// The flag reads true when absent, so the bubble shows until something sets it false; it
		// is set false right after drawing, so later frames skip the bubble.
		if (preferences.getBoolean("SHARED_PREFERENCES_NEW_TAG_TUTORIAL", true)) {
			NinePatchDrawable npTag = (NinePatchDrawable) getResources().getDrawable(R.drawable.new_tag_tutorial);

			Rect rect = new Rect();
			// The bubble rectangle is fixed in 720-unit design space and scaled like every other
			// layout number.
			rect.left = (int) (94 * imgRating);
			rect.top = (int) (491 * imgRating);
			rect.right = (int) (570 * imgRating);
			rect.bottom = (int) (591 * imgRating);
			npTag.setBounds(rect);
			npTag.draw(canvas);

			paint.setColor(Color.parseColor("#5D563A"));
			 
			preferences.edit().putBoolean("SHARED_PREFERENCES_NEW_TAG_TUTORIAL", false).commit();
		}
	}

	/**
	 * Returns the list itself, so changes made through it alter what this view draws and tests.
	 */
	public List<Tag> getAllTags() {
		return tags;
	}

	/**
	 * 将所有标签绘制到原图副本上；目前不保存图片，返回空字符串
	 */
	public String getImagePath() {
		// Needs mBitmap from an earlier setImageBitmap. The copy is mutable ARGB_8888 so a Canvas
		// can draw on it, and since mBitmap is a screenWidth square, view coordinates apply
		// unchanged. Tags are drawn with onDraw's layout at 52 units high, in the selected style
		// for the selected tag, and empty tags are not removed here.
		Bitmap mutable = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mutable);

		for (int i = 0; i < tags.size(); i++) // 绘制所有标签
		{
			Tag tag = tags.get(i);
			NinePatchDrawable npTag = (i == touchingTagIndex) ? (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_selected_rotate : R.drawable.tag_selected)
					: (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);

			paint.setColor(Color.WHITE);
			paint.setTextSize(25 * imgRating); // 计算字长
			String txt = tag.content;
			if (tag.type == Tag.PRICE)
				txt = "￥" + txt;
			
			//遇到[]绘制刷新图标
			Rect bounds = new Rect();
			String[] items = txt.split("\\[");
			if (items.length == 0) // text of "[" alone splits into nothing
				items = new String[]{""};
			paint.getTextBounds(items[0], 0, items[0].length(), bounds);
			int txtLength = bounds.right - bounds.left;
			txtLength += 0;
			if(items.length>1)
			for(int item_i=1;item_i<items.length;item_i++){ //🔄
				String[] subitems = items[item_i].split("]");
				
				txtLength += 32*imgRating;
				if (subitems.length > 1) {
					paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
					txtLength += (bounds.right - bounds.left);
				}
			}

			if (tag.rotated == false) // 无旋转
			{
				if (tag.type == Tag.LOCATION) // 有地图图标
				{
					Rect p = new Rect();
					p.left = tag.position.left;
					p.right = p.left + txtLength + (int) (78 * imgRating);
					p.top = tag.position.top;
					p.bottom = p.top + (int) (52 * imgRating);

					canvas.drawBitmap(bmpIconLocation, p.left, (float)(p.bottom - 30*imgRating), paint);
					p.left = tag.position.left + (int) (30 * imgRating);

					npTag.setBounds(p);
					npTag.draw(canvas);
					paint.getTextBounds(items[0], 0, items[0].length(), bounds);
					canvas.drawText(items[0], p.left + 30*imgRating, p.top + 37*imgRating, paint);
					int txtLength2 = bounds.right - bounds.left;
					txtLength2 += 0;
					if(items.length>1)
					for(int item_i=1;item_i<items.length;item_i++){ 
						String[] subitems = items[item_i].split("]");

						Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
						d.setBounds((int)(p.left+30*imgRating+txtLength2), (int)(p.top+13*imgRating), 
								(int)(p.left+30*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
						d.draw(canvas);
						txtLength2 += 32*imgRating;
						if (subitems.length > 1) {
							paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
							canvas.drawText(subitems[1], p.left + 30*imgRating + txtLength2, p.top + 37*imgRating, paint);
							txtLength2+=(bounds.right-bounds.left);
						}
					}
					
					// Like the on-screen draw, this rewrites each tag's right and bottom.
					tags.get(i).position.right = p.right;
					tags.get(i).position.bottom = p.bottom;
				} else // 无地图图标
				{
					Rect p = new Rect();
					p.left = tag.position.left;
					p.right = p.left + txtLength + (int) (82 * imgRating);
					p.top = tag.position.top;
					p.bottom = p.top + (int) (52 * imgRating);

					canvas.drawBitmap(bmpIconNormal, p.left, p.bottom - 20*imgRating, paint);
					p.left = tag.position.left + (int) (34 * imgRating);

					npTag.setBounds(p);
					npTag.draw(canvas);
					paint.getTextBounds(items[0], 0, items[0].length(), bounds);
					canvas.drawText(items[0], p.left + 30*imgRating, p.top + 37*imgRating, paint);
					int txtLength2 = bounds.right - bounds.left;
					txtLength2 += 0;
					
					if(items.length>1)
					for(int item_i=1;item_i<items.length;item_i++){ 
						String[] subitems = items[item_i].split("]");
						Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
						d.setBounds((int)(p.left+30*imgRating+txtLength2), (int)(p.top+13*imgRating), 
								(int)(p.left+30*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
						d.draw(canvas);
						txtLength2 += 32*imgRating;
						if (subitems.length > 1) {
							paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
							canvas.drawText(subitems[1], p.left + 30*imgRating + txtLength2, p.top + 37*imgRating, paint);
							txtLength2+=(bounds.right-bounds.left);
						}
					}
					
					tags.get(i).position.right = p.right;
					tags.get(i).position.bottom = p.bottom;
				}
			} else {
				Rect p = new Rect();
				p.left = tag.position.left;
				p.right = p.left + txtLength + (int) (48 * imgRating);
				p.top = tag.position.top;
				p.bottom = p.top + (int) (52 * imgRating);

				npTag.setBounds(p);
				npTag.draw(canvas);
				paint.getTextBounds(items[0], 0, items[0].length(), bounds);
				canvas.drawText(items[0], p.left + 18*imgRating, p.top + 37*imgRating, paint);
				int txtLength2 = bounds.right - bounds.left;
				txtLength2 += 0;
				
				if(items.length>1)
				for(int item_i=1;item_i<items.length;item_i++){ 
					String[] subitems = items[item_i].split("]");
					Drawable d =getResources().getDrawable(R.drawable.icon_refresh);
					d.setBounds((int)(p.left+18*imgRating+txtLength2), (int)(p.top+13*imgRating), 
							(int)(p.left+18*imgRating+txtLength2+32*imgRating), (int)(p.top+13*imgRating+32*imgRating));
					d.draw(canvas);
					txtLength2 += 32*imgRating;
					if (subitems.length > 1) {
						paint.getTextBounds(subitems[1], 0, subitems[1].length(), bounds);
						canvas.drawText(subitems[1], p.left + 18*imgRating + txtLength2, p.top + 37*imgRating, paint);
						txtLength2+=(bounds.right-bounds.left);
					}
				}
				
				if (tag.type == Tag.LOCATION) // 有地图图标
				{
					canvas.drawBitmap(bmpIconLocation, p.right + 8*imgRating, p.bottom - 30*imgRating, paint);
				} else { // 无地图图标
					canvas.drawBitmap(bmpIconNormal, p.right + 8*imgRating, p.bottom - 20*imgRating, paint);
				}

				tags.get(i).position.right = p.right;
				tags.get(i).position.bottom = p.bottom;
			}
		}

        // The name is built from the current local time as IMG, the yyyyMMdd_HHmmss stamp, then
        // _share.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imgName = "IMG"+timeStamp+"_share.jpg";
        String path= "";
         
		return path;
	}

	/**
	 * 检查所有标签是否来在屏幕中
	 */
	public boolean checkTagValid() {
		// Tests the stored rectangles against the screenWidth square, so it reflects sizes as of
		// the last draw; a rotated tag's icon lies past right and is not tested, and an empty list
		// passes.
		for (Tag tag : tags) {
			if (tag.position.left < 0 || tag.position.top < 0 || tag.position.right > screenWidth || tag.position.bottom > screenWidth) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 设置输入栏是否正在显示
	 */
	public void inputMode(boolean showing) {
		// Only read when a tap on empty space would open the new-tag menu.
		this.inputBarShowing = showing;
	} 

	/**
	 * 自适应宽高，始终为正方形
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // An exact width also fixes the height to it, keeping the view square; any other width
	    // mode falls back to ImageView's own sizing, which need not be square.
	    int measureMode = MeasureSpec.getMode(widthMeasureSpec);
	    int measureSize = MeasureSpec.getSize(widthMeasureSpec);

	    if (measureMode == MeasureSpec.EXACTLY) {
	    	setMeasuredDimension(measureSize,  measureSize);
	    } else {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	}
}
