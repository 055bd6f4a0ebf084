/*
 * Shows a list of image URLs full screen in a swipeable ViewPager, with a text counter such as "2
 * / 5". setPhotos stores the list in _photos, gives ImgAdapter its own reference and attaches
 * changeEvent, which rewrites the counter from _photos whenever a page is selected. Each page is
 * an ImageView loaded from its URL with Glide. The close view always dismisses. The root view
 * dismisses only after setCancelable(true), and show and dismiss log and swallow exceptions.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform;

import java.util.List;

/**
 * 全屏图片浏览对话框,显示当前页码
 */
public class CustomFillPhotoDialog extends Dialog implements View.OnClickListener {

	private View closeView;
	private View rootView;
	private ViewPager pagerView;
	private TextView indexView;

	/**
	 * changeEvent reads this for the counter's total, so setPhotos must assign it before any page
	 * change fires.
	 */
	private List<String> _photos;

	public CustomFillPhotoDialog(Context context) {
		super(context, R.style.commonFullDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.custom_fill_photo_dialog_view, null);

		closeView = view.findViewById(R.id.close);
		rootView = view.findViewById(R.id.root);
		pagerView = view.findViewById(R.id.pager);
		indexView = view.findViewById(R.id.index);

		// Close always dismisses, whatever setCancelable was given.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		setContentView(view);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		// Framework cancelling is always switched off; the flag only decides whether tapping the
		// root view dismisses.
		super.setCancelable(false);
		if (cancelable) {
			rootView.setOnClickListener(this);
		} else {
			rootView.setOnClickListener(null);
		}
	}

	/**
	 * Only the indexed overload writes the counter at once, so here the counter keeps its layout
	 * text until the first page change.
	 */
	public void setPhotos(List<String> photos) {
		this._photos = photos;

		ImgAdapter adapter = new ImgAdapter(photos);
		pagerView.setAdapter(adapter);
		pagerView.setOnPageChangeListener(changeEvent);
	}

	public void setPhotos(List<String> photos, int index) {
		this._photos = photos;

		ImgAdapter adapter = new ImgAdapter(photos);
		pagerView.setAdapter(adapter);
		pagerView.setOnPageChangeListener(changeEvent);
		// For example, index 2 with 5 photos selects the third page and sets the counter to "3 /
		// 5".
		if (index >= 0)
			pagerView.setCurrentItem(index);

		int pos = index + 1;
		indexView.setText(String.format("%d / %d", pos, photos.size()));
	}

	public void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}

	@Override
	public void show() {
		try {
			// Any exception from showing is logged and not rethrown; dismiss below does the same.
			super.show();
		} catch (Exception e) {
			Debug.error("CustomAlertDialog", e.toString());
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Debug.error("CustomAlertDialog", e.toString());
		}
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.root) {
			dismiss();
		}
	}

	/**
	 * Only onPageSelected acts. It turns the zero-based page into a one-based count, so selecting
	 * page 0 of 4 shows "1 / 4".
	 */
	private ViewPager.OnPageChangeListener changeEvent = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int index, float v, int i1) { }

		@Override
		public void onPageSelected(int index) {
			int pos = index + 1;
			indexView.setText(String.format("%d / %d", pos, _photos.size()));
		}

		@Override
		public void onPageScrollStateChanged(int i) { }
	};

	/**
	 * Creates a new ImageView for each page and removes it in destroyItem. The view itself is the
	 * page key, which isViewFromObject checks by identity.
	 */
	public class ImgAdapter extends PagerAdapter {
		private List<String> photos;

		public ImgAdapter(List<String> photos) {
			this.photos = photos;
		}

		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		public View instantiateItem(ViewGroup container, int position) {

			ImageView imgView = new ImageView(container.getContext());
			imgView.setImageResource(R.drawable.hoteldetail_defaultimg);
			// Loads the URL with FitCenter followed by GlideRoundTransform, with 0f passed for
			// every argument.
			Glide.with(getContext()).load(photos.get(position)).apply(new RequestOptions().transforms(new FitCenter(), new GlideRoundTransform(0f,0f,0f,0f))).into(imgView);
			// Pages fill the width and wrap their height.
			container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			return imgView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
