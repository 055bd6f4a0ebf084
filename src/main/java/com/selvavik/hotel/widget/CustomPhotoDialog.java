/*
 * Shows image URLs in a ViewPager inside a dialog, with a row of dots, one per photo, that marks
 * the current page. setPhotos stores the list in _photos, builds the dots into indicatorView and
 * _indicators, installs ImgAdapter and attaches changeEvent. On each page selection, changeEvent
 * repaints every dot, dark for the selected index and gray for the rest. buildIndicator reads
 * _photos, so _photos must be assigned first, as both overloads do. The close view always
 * dismisses, the root view only after setCancelable(true), and show and dismiss log and swallow
 * exceptions.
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
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.widget.ImageLoader.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览对话框,带页面指示点
 *
 */
public class CustomPhotoDialog extends Dialog implements View.OnClickListener {

	private View closeView;
	private View rootView;
	private ViewPager pagerView;
	private LinearLayout indicatorView;

	private List<String> _photos;
	/**
	 * Dot i stands for page i; buildIndicator replaces the whole list.
	 */
	private List<ImageView> _indicators;

	public CustomPhotoDialog(Context context) {
		super(context, R.style.commonDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.custom_photo_dialog_view, null);

		closeView = view.findViewById(R.id.close);
		rootView = view.findViewById(R.id.root);
		pagerView = view.findViewById(R.id.pager);
		indicatorView = view.findViewById(R.id.indicators);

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

	public void setPhotos(List<String> photos) {
		_photos = photos;

		ImgAdapter adapter = new ImgAdapter(photos);
		pagerView.setAdapter(adapter);
		pagerView.setOnPageChangeListener(changeEvent);

		buildIndicator();
	}

	public void setPhotos(List<String> photos, int index) {
		_photos = photos;

		// The dots are built before the adapter here, so they already exist when setCurrentItem
		// reports the new page to changeEvent.
		buildIndicator();

		ImgAdapter adapter = new ImgAdapter(photos);
		pagerView.setAdapter(adapter);
		pagerView.setOnPageChangeListener(changeEvent);
		if (index >= 0)
			pagerView.setCurrentItem(index);
	}

	private void buildIndicator() {
		_indicators = new ArrayList<>();
		for (int i = 0; i < _photos.size(); i++) {
			ImageView imgView = new ImageView(getContext());
			// Dot 0 starts dark and the rest gray, matching the pager's first page.
			imgView.setImageDrawable(getContext().getResources().getDrawable(i == 0 ? R.drawable.navigate_dark : R.drawable.navigate_gray));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Equal left and right margins, passed through ViewUtility.dip2pixel with 4, so
			// adjacent dots are separated by both margins.
			params.setMargins(ViewUtility.dip2pixel(getContext(), 4), 0, ViewUtility.dip2pixel(getContext(), 4), 0);

			indicatorView.addView(imgView, params);

			_indicators.add(imgView);
		}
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

	private ViewPager.OnPageChangeListener changeEvent = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int index, float v, int i1) { }

		@Override
		public void onPageSelected(int index) {
			// For example, with 3 photos and index 1 the dots become gray, dark, gray.
			for (int i = 0; i < _indicators.size(); i++) {
				_indicators.get(i).setImageDrawable(getContext().getResources().getDrawable(index == i ? R.drawable.navigate_dark : R.drawable.navigate_gray));
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) { }
	};

	/**
	 * Creates a new ImageView for each page and removes it in destroyItem; isViewFromObject
	 * matches a page to its view by identity.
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
			// Loads the same way as the full-screen dialog, but with 4f passed for every
			// GlideRoundTransform argument.
			Glide.with(getContext()).load(photos.get(position)).apply(new RequestOptions().transforms(new FitCenter(), new GlideRoundTransform(4f,4f,4f,4f))).into(imgView);
			// Unlike the full-screen dialog, pages fill the container in both dimensions.
			container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
