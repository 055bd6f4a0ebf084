package com.selvavik.hotel.widget.ZoomableImageView;

/**
 * A zoomable image view.
 */
public interface IPhotoView {

	/**
	 * Called with the image's displayed rectangle every time zoom or pan changes it.
	 */
	void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener);

	/**
	 * Called when a tap lands on the image, with its position as fractions of the image.
	 */
	void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);
}
