/*
 * Web page viewer: launch passes a URL as the "url" extra, and onCreate reads it, sets up the
 * title bar and WebView, then loads it. The WebViewClient and WebChromeClient drive a progress bar
 * in the title area and replace the title with the page's own title. On systems below API 19 image
 * loading waits until a page has finished.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.widget.TitleBar;

public class SimpleWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_webview_activity);
		// The value goes to loadUrl unchanged, so launch must supply it under this key.
		url = getIntent().getStringExtra("url");
		initUI();
		// initWeb must run after initUI, because the web callbacks use titleBar and titleProgress.
		initWeb();
		web.loadUrl(url);
	}

	private TitleBar titleBar;
	private ProgressBar titleProgress;
	private WebView web;
	private String url;

	private void initUI() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.app_name));
		// The back button finishes the activity at once, without stepping back through web
		// history.
		titleBar.leftReturnButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleProgress = (ProgressBar) findViewById(R.id.titleProgress);
	}

	private void initWeb() {
		web = (WebView) findViewById(R.id.webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBuiltInZoomControls(true);
		// Zoom gestures stay on while the on-screen zoom buttons are hidden from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			web.getSettings().setDisplayZoomControls(false);
		}
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Hardware layers from API 19, software layers below.
		if (Build.VERSION.SDK_INT >= 19) {
			web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Images load automatically only from API 19; below that, onPageFinished turns image
		// loading on once the first page is done.
		web.getSettings().setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= 19);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setUseWideViewPort(true);

		if (Build.VERSION.SDK_INT >= 7) {
			web.getSettings().setDomStorageEnabled(true); // Javascript
															// 可使用的本地存储
			web.getSettings().setLoadWithOverviewMode(true);
			web.getSettings().setAppCacheEnabled(true);
		}
		web.getSettings().setEnableSmoothTransition(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 按系统默认的方式加载
		web.getSettings().setSavePassword(false);
		web.getSettings().setSaveFormData(true);
		web.getSettings().setGeolocationEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setAllowFileAccess(true);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				titleProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only changes the setting the first time; later pages find it already on.
				if (!web.getSettings().getLoadsImagesAutomatically()) {
					web.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Below 100 the bar is shown and updated; at 100 it is filled and hidden, so it
				// reappears on the next load.
				if (newProgress < 100) {
					if (titleProgress.getVisibility() == View.GONE) {
						titleProgress.setVisibility(View.VISIBLE);
					}
					titleProgress.setProgress(newProgress);
				} else {
					titleProgress.setProgress(100);
					titleProgress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page's title replaces the app name set in initUI.
				titleBar.title().text(title);
			}

			/**
			 * 重写onShowFileChooser，使得 URL 指向的资源的元素的 accept
			 * 属性是“*”、多媒体类型（比如“audio/*”、“video/*”、“image/*”）或者确切的类型（比如“text/
			 * html”、“text/plain”）时，触发。
			 * 
			 * @param webView
			 *            WebView 对象
			 * @param filePathCallback
			 *            接收所选文件的 URI 的回调
			 * @param fileChooserParams
			 *            文件选择参数
			 */
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				return true;
			}

		});
		// Focus lets the page receive key input such as typing into form fields.
		web.requestFocus(View.FOCUS_DOWN);
	}

	public static final void launch(Context context, String url) {
		Intent intent = new Intent(context, SimpleWebViewActivity.class);
		// The key must match the one onCreate reads.
		intent.putExtra("url", url);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}
}
