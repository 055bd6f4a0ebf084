package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.ShowSearchConditionEvent;
import com.selvavik.hotel.event.StarBindEvent;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.InnerUrlNavigator;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.WebViewNotifyListener;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.Utils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.WebViewUtil;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewFragment extends InnFragment {
	/**
	 * Request code shared by openImageChooserActivity and onActivityResult; a result under any
	 * other code is ignored here.
	 */
	private static final int FILE_CHOOSER_RESULT_CODE = 10000;
	/**
	 * Message code the handler answers by copying the WebView cookies into the client store.
	 */
	private static final int HANDLER_SYNCHCOOKIE_TO_CLIENT = 1;
	/**
	 * Hosts that isUrlTrust accepts, compared by hostMatches: an entry ending in a dot is a
	 * numeric address prefix, and any other entry matches itself or its subdomains.
	 */
	private static String[] trustHost = { "flightapp.example", "hotelmall.example","hotelapp.example", "203.0.113.11","192.168.","alipays","partnerhotels.example"};

	/**
	 * Mode values read in onCreate: MODE_MINI hides the whole title bar, while promotion and trip
	 * modes hide the return button until the WebView has history and ignore a return tap on the
	 * first page.
	 */
	public final static int MODE_MINI = 2;
	public final static int MODE_TRIP = 4;// 差旅
	public final static int MODE_PROMOTION = 1;// 特惠
	public final static int MODE_LOGINFROMHOTELWEB = 3;// 从酒店官网登录的
	private String pagename;
	TitleBar titleBar;
	NetBaseContainer mNetBaseContainer;
	WebView web;
	private ProgressBar titleProgress;
	/**
	 * Rules from the arguments: when a URL matches getWhen, its getJs script runs either before
	 * navigation (getBefore 1, which also blocks that navigation) or after the page finishes (any
	 * other getBefore value).
	 */
	ArrayList<WebViewActivity.WebController> mWebControllers;
	/**
	 * htmlText is literal HTML shown instead of a URL; callback is a JS function name waiting on
	 * bindcardlist; htmlData is the last HTML the page reported, and loadUrl clears it.
	 */
	String htmlText, callback, htmlData;
	String goBackOrderId;
	/**
	 * Function name from the page's gobackcontrol meta tag; while it is set, the back key calls it
	 * instead of navigating.
	 */
	String gobackcontrol;
	/**
	 * Parameters from the arguments, merged into localgetparam results and engine_executeAction
	 * requests; engine_executeAction also adds its parsed params to this map for later calls.
	 */
	HashMap<String, Object> _query;
	private boolean goback;
	/**
	 * registered is set when an engine_executeAction register call returns stat 1, and then adds
	 * client_newregister to the parameters handed to the lock.
	 */
	boolean registered,auth;
	/**
	 * Title of the first page that reports one; it is restored when going back leaves no history,
	 * and it is logged at screen end.
	 */
	private String firstTitle = "";
	private int from;
	private String url;
	int mode;
	WebViewNotifyListener notifyListener;
	/**
	 * Shared object taken from the app context when type is not -1; its fields carry the page's
	 * outcome to whoever waits on it.
	 */
	HttpTask.UILock lock;
	/**
	 * Cookie store selector; -1 means no store, so cookies are neither synced before loading nor
	 * saved afterwards.
	 */
	int type = -1;
	/**
	 * Set by loadUrl and consumed once in onPageFinished, so history is wiped only after the
	 * requested page has loaded.
	 */
	boolean clearHistory;
	/**
	 * Function name from the page's returnwap meta tag, called each time the fragment becomes
	 * visible.
	 */
	String returnwap;
	/**
	 * The referer query parameter of the starting URL; only whether it is empty is checked, which
	 * decides if navigations carry a fixed Referer header.
	 */
	private String referer = "";

	/**
	 * Opens a URL with from 0 and no query, no controllers and no cookie type.
	 */
	public static WebViewFragment create(String url, String pagename, int mode) {
		return create(url, pagename, 0, mode, null, null, -1);
	}

	/**
	 * Shows literal HTML; orderId ends up in goBackOrderId.
	 */
	public static WebViewFragment create(String htmlText, String pagename, int mode, String orderId) {

		return create(htmlText, pagename, 0, mode, orderId);
	}

	public static WebViewFragment create(String htmlText, String pagename, int from, int mode, String orderId) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("htmlText", htmlText);
		bundle.putString("orderId", orderId);
		bundle.putInt("from", from);
		bundle.putInt("mode", mode);
		bundle.putString("pagename", pagename);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The referer argument is pulled from the URL's own query string here, so onCreate only reads
	 * it back.
	 */
	public static WebViewFragment create(String url, String pagename, int from, int mode, HashMap<String, Object> query, ArrayList<WebViewActivity.WebController> controllers, int type) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		if (controllers != null) {
			bundle.putSerializable("WebControllers", controllers);
		}
		bundle.putInt("type", type);
		bundle.putInt("from", from);
		bundle.putInt("mode", mode);
		bundle.putString("pagename", pagename);
		bundle.putSerializable("referer", Util.getUrlQueryParameter("referer", url));
		bundle.putSerializable("query", query);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity becomes the listener only if it implements WebViewNotifyListener;
		// otherwise external jumps from loadUrl notify no one.
		if (activity instanceof WebViewNotifyListener) {
			notifyListener = (WebViewNotifyListener) activity;
		}
		super.onAttach(activity);
	}

	/**
	 * Pending callback of the single-URI file chooser path; onActivityResult completes and clears
	 * it.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback of onShowFileChooser, completed in onActivityResultAboveL; when both
	 * callbacks are set, only this one receives the result.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;

	/**
	 * 处理h5 上传文件操作回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (null == this.uploadMessage && null == uploadMessageAboveL) return;
		 	// The URI is null when the chooser was cancelled or returned no intent, and the page
		 	// still gets that null so its callback is released.
		 	Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
			return;
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Multi-select results arrive as ClipData with one URI per item; if a plain data
				// string is also present, it then replaces the whole array, so two clip items plus
				// a data string give a one-element array.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}

		// A cancelled pick delivers null; clearing the field afterwards keeps a later result from
		// reaching a callback that was already used.
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the saved state was written while a lock was held (see onSaveInstanceState), the page
		// is not rebuilt: the hosting activity is closed and all setup below is skipped.
		if (savedInstanceState != null && savedInstanceState.getBoolean("fromHttpTask", false)) {
			try {
				getActivity().finish();
			} catch (Exception e) {
			}
			return;
		}
		Debug.error(getPageName(), "========webview onCreate(),savedInstanceState:" + savedInstanceState);

		this.setContentView(R.layout.webview_activity);

		Bundle bundle = getArguments();
		if (bundle == null) {
			mFinish();
			return;
		}
		htmlText = bundle.getString("htmlText");
		goBackOrderId = bundle.getString("orderId");
		url = bundle.getString("url");
		pagename = bundle.getString("pagename");
		from = bundle.getInt("from", 0);
		mode = bundle.getInt("mode", 0);
		referer=bundle.getString("referer");
		// With neither a URL nor HTML there is nothing to show, so the page closes at once.
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(htmlText)) {
			mFinish();
			return;
		}
		if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("spdy://") && !url.startsWith("kjgj://")) {
			url = "http://" + url;
		}

		_query = (HashMap<String, Object>) bundle.getSerializable("query");

		mWebControllers = (ArrayList<WebViewActivity.WebController>) bundle.getSerializable("WebControllers");
		type = bundle.getInt("type", -1);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.app_name));
		// Return tap: marks the lock closed, sets result code 2002 for HTML pages, then steps back
		// in WebView history if possible; on the first page, promotion and trip modes stay put and
		// other modes finish.
		titleBar.leftReturnButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (lock != null) {
					lock.close = true;
				}
				if (!TextUtils.isEmpty(htmlText)) {
					getActivity().setResult(2002);
				}
				if (web.canGoBack()) {
					web.goBack();
					goback = true;
					// After stepping back to the first page, the title set by later pages is
					// replaced by the first title.
					if (!web.canGoBack()){
						if (!TextUtils.isEmpty(firstTitle)){
							titleBar.setTitle(firstTitle);
						}
					}
					return;
				}
				if (mode == MODE_PROMOTION || mode == MODE_TRIP) {
					Debug.log("特惠or旅行页面");
					return;
				}
				mFinish();
			}
		});
		if (mode == MODE_PROMOTION || mode == MODE_TRIP) {
			titleBar.leftButton().visibile(4);
		} else if (mode == MODE_MINI) {
			titleBar.setVisibility(View.GONE);
		}
		titleProgress = (ProgressBar) findViewById(R.id.titleProgress);

		mNetBaseContainer = (NetBaseContainer) findViewById(R.id.NetBaseContainerView);
		mNetBaseContainer.dismissErrorView();
		web = (WebView) findViewById(R.id.webView);
		web.setDownloadListener(new MyWebViewDownLoadListener());
		web.getSettings().setJavaScriptEnabled(true);

		web.getSettings().setBuiltInZoomControls(true);

		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		if (Build.VERSION.SDK_INT >= 11) {
			web.getSettings().setDisplayZoomControls(false);
		}
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		if (Build.VERSION.SDK_INT >= 19) {
			web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Below API 19, images wait until onPageFinished turns loading on, so text appears first.
		web.getSettings().setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= 19);

		web.getSettings().setSupportZoom(true);
		web.getSettings().setUseWideViewPort(true);

		if (Build.VERSION.SDK_INT >= 7) {
			web.getSettings().setDomStorageEnabled(true);
			web.getSettings().setLoadWithOverviewMode(true);
			web.getSettings().setAppCacheEnabled(true);
		}
		web.getSettings().setEnableSmoothTransition(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		web.getSettings().setSavePassword(false);
		web.getSettings().setSaveFormData(true);
		web.getSettings().setGeolocationEnabled(true);

		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setAllowFileAccess(true);
		// The name localobj is what the script injected in onPageFinished calls; renaming either
		// side breaks the HTML handoff.
		web.addJavascriptInterface(new InJavaScriptLocalObj(), "localobj");
		web.setWebViewClient(new WebViewClient() {
			private final int PAGE_STARTED = 1, PAGE_REDIRECTED = 2;
			private int webViewPreviousState;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				titleProgress.setVisibility(View.VISIBLE);
				Debug.log("------url", "");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Link handling order is catchUrl, then the WebController rules, then loading
				// through onUrlLoading; the first step that claims the URL stops the rest.
				if (catchUrl(url)) {
					return true;
				}
				if (Util.getListSize(mWebControllers) > 0) {
					// 拦截
					try {
						// Any matching controller blocks the navigation, even if it has no script
						// or its script is meant to run after loading.
						for (WebViewActivity.WebController controller : mWebControllers) {
							if (controller != null && !TextUtils.isEmpty(Utils.findMatch(url, controller.getWhen()))) {
								String js = controller.getJs();
								if (!TextUtils.isEmpty(js) && controller.getBefore() == 1) {
									if (!js.startsWith("javascript:") && !js.startsWith("http://") && !js.startsWith("https://")) {
										js = "javascript:" + js;
									}
									Debug.log(getPageName(), "===load js====\n" + js);
									web.loadUrl(js);
								}
								return true;
							}
						}
					} catch (Exception e) {
						Debug.error(getPageName(), "mWebControllers error:" + e);
					}
				}
				// Every navigation returns true and is reloaded through loadUrl, so trusted pages
				// always get their headers and query parameters.
				if(!TextUtils.isEmpty(referer)){
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Referer", "https://h5-b2c-uat.hotelpartner.example/");
					return onUrlLoading(view, url,headers);
				}
				return onUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!web.getSettings().getLoadsImagesAutomatically()) {
					web.getSettings().setLoadsImagesAutomatically(true);
				}
				// 清除历史记录
				if (clearHistory) {
					// Clearing here, after the requested page has entered history, leaves it as
					// the only entry.
					web.clearHistory();
					clearHistory = false;
				} else if (url != null && url.contains("http://m.budgethotel.example/Activity/SaleApp/sale.html")) {
					// the promotion home page always starts with an empty history
					web.clearHistory();

				}
				// After-load controllers match the same way as in shouldOverrideUrlLoading but run
				// for getBefore values other than 1; several matches run in list order.
				if (mWebControllers != null && !TextUtils.isEmpty(url)) {
					try {
						for (WebViewActivity.WebController controller : mWebControllers) {
							if (controller != null && !TextUtils.isEmpty(Utils.findMatch(url, controller.getWhen()))) {
								String js = controller.getJs();
								if (!TextUtils.isEmpty(js) && controller.getBefore() != 1) {
									if (!js.startsWith("javascript:") && !js.startsWith("http://") && !js.startsWith("https://")) {
										js = "javascript:" + js;
									}
									Debug.log(getPageName(), "===load js====\n" + js);
									web.loadUrl(js);
								}
							}
						}
					} catch (Exception e) {
						Debug.error(getPageName(), "mWebControllers error:" + e);
					}
				}

				// Sends the full document markup back through localobj.insertHTML, which fills
				// htmlData and the meta-tag fields.
				view.loadUrl("javascript:window.localobj.insertHTML('<html>'"
				                     + "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

				if (type > 0) {
					// The cookie save is delayed 150 ms through the handler, and only positive
					// types save here.
					handler.sendEmptyMessageDelayed(HANDLER_SYNCHCOOKIE_TO_CLIENT, 150);
				}

				// In these modes the return button shows only when there is a page to go back to.
				if (mode == MODE_PROMOTION || mode == MODE_TRIP) {
					if (web.canGoBack()) {
						titleBar.leftButton().visibile(View.VISIBLE);
					} else {
						titleBar.leftButton().visibile(View.INVISIBLE);
					}
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

		});
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At progress 100 the bar is hidden; onPageStarted shows it again for the next
				// load.
				if (progress < 100) {
					if (titleProgress.getVisibility() == View.GONE) {
						titleProgress.setVisibility(View.VISIBLE);
					}
					titleProgress.setProgress(progress);
				} else {
					titleProgress.setProgress(100);
					titleProgress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Every received title replaces the title bar text; only the first non-empty one
				// is kept in firstTitle.
				titleBar.title().text(title);
				if (TextUtils.isEmpty(firstTitle)) {
					firstTitle = title;
				}
			}

			// These openFileChooser overloads carry no @Override; they store the single-URI
			// callback that onActivityResult later completes.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true tells the WebView the callback will be called, which
				// onActivityResultAboveL does even on cancel.
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}
		});
		
		String realUrl = url;
		// Cookies are pushed into the WebView before the delayed first load, so the first request
		// carries them.
		if (type != -1) {
			lock = (HttpTask.UILock) InnmallAppContext.getInstance().getObjCache(WebViewActivity.class);
			synchCookies();
		}
		
		// Load priority: a fresh start with a URL loads it; otherwise literal HTML is shown, even
		// after a restore; otherwise the saved WebView state is restored.
		if (savedInstanceState == null && !TextUtils.isEmpty(url)) {
			firstLoad(realUrl);
		} else if (!TextUtils.isEmpty(htmlText)) {
			web.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
			
		} else if (savedInstanceState != null) {
			Debug.error(getPageName(), "=====webview restoreState()=====");
			web.restoreState(savedInstanceState);
		} 
		
		web.requestFocus(View.FOCUS_DOWN);
		if (!TextUtils.isEmpty(pagename)) {
			MA.logScreenShow(getActivity(), pagename);
		}
		// Registration enables the onEventMainThread handlers below for login, card binding and
		// share results.
		EventBus.getDefault().register(WebViewFragment.this);

	}

	private void openImageChooserActivity() {
		// Only images are offered, whatever accept type the page asked for.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}

	private void firstLoad(final String realUrl) {
		// Loading starts 300 ms after setup; the cookie sync in onCreate has already run by then.
		web.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Constants.DEBUG) {
					if (type != -1) {
						Debug.log(getPageName(),
								"currentCookies in url:" + url
								+ "\n" +
								 CookieManager.getInstance().getCookie(url));
					}
				}
				loadUrl(realUrl);
			}
		}, 300L);
	}

	private void initShare() {
		// The share button is added unless the page has a share_type meta tag whose content is
		// disable; a page without the tag gets the button.
		String share_type = Utils.findMatch(htmlData, "<meta name=\"share_type\"\\s*content=\"([^\"]*)\"", 1);
		if (!TextUtils.equals(share_type, "disable")) {
			titleBar.rightImg().image(R.drawable.icon_title_share).click(new shareClick());
		}
	}

	/**
	 * Returns false for an empty URL, a URL with no host, or any parsing error.
	 */
	private boolean isUrlTrust(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				String host = Utils.getDomainName(url);
				if (TextUtils.isEmpty(host)) {
					return false;
				}
				// Lowercased so that matching against the lowercase list ignores case.
				host = host.toLowerCase();
				for (String trust : trustHost) {
					if (hostMatches(host, trust)) {
						return true;
					}
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	private static boolean hostMatches(String host, String trust) {
		if (trust.endsWith(".")) {
			return host.startsWith(trust) && host.matches("[0-9.]+");
		}
		return host.equals(trust) || host.endsWith("." + trust);
	}

	/**
	 * Appends uid and the URL-encoded p, using ? or & depending on whether a query exists; "x?a=1"
	 * becomes "x?a=1&uid=…&p=…". If encoding throws, the URL comes back unchanged.
	 */
	private String addKJParam(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				if (!url.contains("?")) {
					url = url + "?uid=" + Constants.uid + "&p=" + URLEncoder.encode(Constants.p, "utf-8");
				} else {
					url = url + "&uid=" + Constants.uid + "&p=" + URLEncoder.encode(Constants.p, "utf-8");
				}
			} catch (Exception e) {

			}
		}
		return url;
	}

	private void synchCookies() {
		// Copies the store's cookies for this type into the WebView.
		PersistentCookieStore.getInstance(InnmallAppContext.context, type).synchCookiesToWebView();
	}

	private void saveCookiesToClient() {
		// The reverse direction: reads the current page's WebView cookies into the store for this
		// type.
		PersistentCookieStore.getInstance(InnmallAppContext.context, type).getCookiesFromWebView(web.getUrl(),  CookieManager.getInstance());
	}

	/**
	 * @return true:需要终止加载
	 */
	private boolean catchUrl(String url) { // 拦截
		
		// Branches are tested in order and the first match wins; each one returns true, so the
		// WebView never navigates to these URLs itself.
		if ((!TextUtils.isEmpty(url) && url.contains("Share?type=sina&method=callback&isSuccess=true"))) {
			MyToast.makeText(getActivity(), "认证成功~", MyToast.LENGTH_SHORT).show();
			
			getActivity().setResult(Activity.RESULT_OK);
			mFinish();
			return true;
		} else if (!TextUtils.isEmpty(url) && (url.contains("shoppingcard.example") || url.contains("shoppingmall.example")|| url.contains("notify_type=TRADE_PAY"))) {
			mFinish();
			return true;
		} else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return true;
		} else if (!TextUtils.isEmpty(url) && url.contains("openbybrowser=out")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			return true;
		} else if (!TextUtils.isEmpty(url) && url.contains("opentype=window")) {
			WebViewActivity.launch(getActivity(), url);
			return true;
		} else if (!TextUtils.isEmpty(url) && url.startsWith("innmall://")) {// 处理App交互
			String page = web.getUrl();
			if ((isUrlTrust(page) || !TextUtils.isEmpty(page) && TextUtils.equals(Utils.getDomainName(page), Utils.getDomainName(this.url))) && jsFunction(url)) {
			}
			return true;
		} else if (!TextUtils.isEmpty(url) && url.startsWith("tmast://")) {// 处理App交互
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				intent.putExtra("isAppRunning", true);
				startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
		
	}

	private boolean jsFunction(String url) {
		try {
			Uri uri = Uri.parse(url);
			String action = uri.getHost();
			// Marks the lock closed before finishing, so a waiting caller treats the page as
			// dismissed.
			if (TextUtils.equals(action, "engine_close")) {
				if (lock != null) {
					lock.close = true;
				}
				mFinish();
				return true;
			} else if (TextUtils.equals(action, "engine_submit")) {
				String params = uri.getQueryParameter("params");
				// Stored for the next localgetparam, which sets executeNext from it.
				next = uri.getQueryParameter("next");// 为0不执行下一步动作
				WebViewUtil.getFormData(web, "submit", params);
				return true;
			} else if (TextUtils.equals(action, "localgetparam")) {
				String localParam = uri.getQueryParameter("localparam");
				String params = uri.getQueryParameter("params");
				String localAction = uri.getQueryParameter("localAction");
				// Later sources override earlier ones: _query first, then the localparam pairs,
				// then the decoded JSON params.
				HashMap<String, Object> parameters = new HashMap<String, Object>();// 传递到上级的参数
				if (_query != null) {
					parameters.putAll(_query);
				}
				if (!TextUtils.isEmpty(localParam)) {
					// localparam holds comma-separated key:value pairs split at the first colon;
					// "a:1,b:x:y,c,:d" gives a=1 and b="x:y", and skips c (no colon) and :d (empty
					// key).
					String[] lParams = localParam.split(",");
					if (lParams != null && lParams.length > 0) {
						for (String param : lParams) {
							if (!TextUtils.isEmpty(param)) {
								int endIndex = param.indexOf(":");
								if (endIndex > 0) {
									String key = param.substring(0, endIndex);
									String value = param.substring(endIndex + 1);
									if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
										parameters.put(key, value);
									}
								}
							}
						}
					}
				}

				if (!TextUtils.isEmpty(params)) {
					JSONObject jsonObject = (JSONObject) JSONObject.parseObject(Util.urlDecode(params));
					if (jsonObject != null) {
						parameters.putAll(jsonObject);
					}
				}
				// saveform stores only the keys that WebViewUtil.needSave accepts into this type's
				// WebSession, and leaves the page open.
				if (TextUtils.equals(localAction, "saveform")) {
					if (parameters.size() > 0) {
						Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, Object> entry = iterator.next();
							if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
								if (WebViewUtil.needSave(entry.getKey())) {
									WebSession.getInstance(getActivity(), type).setLocalValue(entry.getKey(), entry.getValue().toString());
								}
							}
						}
					}
				} else {
					// Otherwise the parameters go back through the lock and the page closes;
					// without a lock nothing happens.
					if (lock != null) {
						if (registered) {// 更新的登录是注册成功，又马上登录
							parameters.put("client_newregister", 1);
						}
						lock.params = parameters;
						if (TextUtils.equals(next, "0")) {
							lock.executeNext = false;
						} else {
							lock.executeNext = true;

						}
						
						if (type > -1) {
							 saveCookiesToClient();
						}
						
						// next is reset, so a later call without a preceding engine_submit
						// continues by default.
						next = "1";
						mFinish();
					}
				}
				return true;
			} else if (TextUtils.equals(action, "engine_executeAction")) {// 直接本地调接口
				long time = System.currentTimeMillis();
				// Debounce: a call within 800 ms of the previous one is dropped but still moves
				// the timestamp, so calls at 0, 500, 1200 and 2100 ms run only at 0 and 2100.
				if (time - lastExecuteTime < 800) {
					lastExecuteTime = time;
					return true;
				}
				lastExecuteTime = time;

				String actio = uri.getQueryParameter("action");
				String params = uri.getQueryParameter("params");
				String callback = uri.getQueryParameter("callback");
				String rule = uri.getQueryParameter("rule");
				int finalType = type;
				// rule chooses the cookie type, and an unknown rule maps to 1000; without a rule
				// the fragment's type is used, so -1 or 0 runs nothing.
				if (!TextUtils.isEmpty(rule)) {
					finalType = TypeUtils.hotelGroupTotype(rule);
					if (finalType == -1) {
						finalType = 1000;
					}

				}
				if (finalType > 0 && !TextUtils.isEmpty(actio)) {
					HttpTask task = HttpTask.createInstance(getActivity(), actio, finalType);

					if (_query != null) {
						task.putAllParameter(_query);
					} else {
						// Starting an empty map lets the JSON params below build up for later
						// calls.
						_query = new HashMap<String, Object>(5);
					}
					task.setCareActivityDestroy(true);
					if (!TextUtils.isEmpty(params)) {
						String deCodeParams = Util.urlDecode(params);
						// Params are URL-decoded and passed through sieveWebText before JSON
						// parsing; bad JSON is reported only in debug builds, and the task still
						// runs without those params.
						deCodeParams = Util.sieveWebText(deCodeParams);
						try {

							JSONObject jsonObject = JSON.parseObject(deCodeParams);
							if (_query != null) {
								_query.putAll(jsonObject);
							}
							task.putAllParameter(jsonObject);
						} catch (Exception e) {
							if (Constants.DEBUG) {
								Debug.error("webview","params:" + params);
								MyToast.makeText(getActivity(), "params格式错误,非json格式", MyToast.LENGTH_LONG).show();
							}
						}
					}
					if (!TextUtils.isEmpty(callback)) {
						// 本地调取接口后回调到页面

						task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

							@Override
							public void onFininshed(Map<String, Object> result, InnmallTask get_userinfo, int stat, String msg) {

								// The page callback runs only for stats other than 200; it gets
								// the result, minus passcodeImage, as URL-encoded JSON in one
								// quoted string, or an empty string if the result is null.
								if (stat != 200) {

									String json = "";
									if (result != null) {
										if (stat == 1) {
											if (TextUtils.equals(actio, "register")) {
												registered = true;
											}
										}
										result.remove("passcodeImage");
										Object o = JSON.toJSON(result);
										if (o != null) {
											try {
												json = URLEncoder.encode(o.toString(), "UTF-8");
											} catch (UnsupportedEncodingException e) {
											}
										}
									}
									web.loadUrl("javascript:" + callback + "('" + json + "')");
								}
							}
						});
					}

					// Runs even without a callback, in which case the page gets no reply.
					TaskManager.getInstance().executeTask(task);
				}
				return true;
			} else if (TextUtils.equals(action, "webshare")) {
				String title = uri.getQueryParameter("sharetitle");
				String content = uri.getQueryParameter("sharecontent");
				String shareurl = uri.getQueryParameter("shareurl");
				// Title, share URL and the later fields are URL-decoded; content is passed as
				// received.
				title = Util.urlDecode(title);
				shareurl = Util.urlDecode(shareurl);
				String sharepic = Util.urlDecode(uri.getQueryParameter("sharepic"));
				String sharemsg = Util.urlDecode(uri.getQueryParameter("sharemsg"));
				String sharetype = Util.urlDecode(uri.getQueryParameter("sharetype"));
				String sharelogo = Util.urlDecode(uri.getQueryParameter("sharelogo"));

				String sharesource = Util.urlDecode(uri.getQueryParameter("sharesource"));
				String shareCallback=uri.getQueryParameter("callback");
				String weixinonly=uri.getQueryParameter("weixinonly");
				webshare(title, content, shareurl, sharepic, sharetype, sharelogo, sharemsg, sharesource,shareCallback,weixinonly);
				return true;
			} else if (TextUtils.equals(action, "logininnmall")) {
				String logincallback = uri.getQueryParameter("callback");
				// With an account the callback runs at once; otherwise it waits in loginCallback
				// until LoginFinishEvent arrives.
				if (Constants.haveAccount()) {
					if (!TextUtils.isEmpty(logincallback)) {
						web.loadUrl("javascript:" + logincallback + "()");
						loginCallback = "";
					}
				} else {
					loginCallback = logincallback;
					PhoneLoginCommitActivity.launch(getActivity());
				}
				return true;
			} else if (TextUtils.equals(action, "bindcardlist")) {
				// Kept for CardListReturnEvent, which calls it if a card was bound.
				callback = uri.getQueryParameter("callback");

				MemberCardActivity.launch(getActivity(), 1);
				return true;
			} else if (TextUtils.equals(action, "cardlist")) {
				MemberCardActivity.launch(getActivity());
				return true;
			} else if (TextUtils.equals(action, "searchhotel")) {
				MainActivity.launch(getActivity());
				EventBus.getDefault().post(new ShowSearchConditionEvent());
				return true;
			} else if (TextUtils.equals(action, "webclose")) {
				if (lock != null) {
					lock.close = true;
				}
				mFinish();
				return true;
			} else if (TextUtils.equals(action, "starbind")) {
				String cardtype = uri.getQueryParameter("cardtype");
				starBind(cardtype);
				return true;
			} else if (TextUtils.equals(action, "orderdetail")) {
				String orderid = uri.getQueryParameter("orderid");

				OrderDetailActivity.launch(getActivity(), orderid, -1);
				return true;
			} else if (TextUtils.equals(action, "hoteldetail")) {
				String hid = uri.getQueryParameter("hid");
				Hotel hotel = new Hotel();
				hotel.setHid(hid);
				HotelDetailActivity.launch(getActivity(), hotel);
				return true;
			} else {
				// 其他操作
				InnerUrlNavigator.launch(getActivity(),uri);
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Two steps: get_userinfo for the card's group type, then on stat 1 a BindHotelCardTask that
	 * reuses the first task's dialog; success posts StarBindEvent and closes the page, and other
	 * outcomes show a message.
	 */
	private void starBind(final String cardtype) {
		HashMap<String, String> queryMap = new HashMap<String, String>(2);
		queryMap.put("from", "bindcard");
		HttpTask task = HttpTask.createInstance(getActivity(), "get_userinfo", TypeUtils.hotelGroupTotype(cardtype));
		task.putAllParameter(new HashMap<String, Object>(queryMap));
		task.setNeedDissmissDialog(false);
		task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

			@Override
			public void onFininshed(Map<String, Object> result, InnmallTask get_userinfo, int stat, String msg) {
				if (stat == 1) {
					BindHotelCardTask task = new BindHotelCardTask(getActivity(), cardtype, "正在绑定会员卡");
					task.setDialog(get_userinfo.getDialog());
					task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelCard>() {
						@Override
						public void onTaskFinish(HotelCard result, InnmallTask task, Exception e) {
							if (result != null) {
								if (result.getStat() == 1) {
									EventBus.getDefault().post(new StarBindEvent(cardtype));
									mFinish();
								} else {
									MyToast.showLoadFailText(getActivity(), result.getMsg());
								}
								
							} else {
								ExceptionHandler.MyToastException(getActivity(), e,R.string.unknow_exception);
							}
						}
					});
					TaskManager.getInstance().executeTask(task);
				} else {
					// The dialog is dismissed here by hand because setNeedDissmissDialog(false)
					// leaves it open.
					if (get_userinfo.getDialog() != null && get_userinfo.getDialog().isShowing()) {
						get_userinfo.getDialog().dismiss();
					}
					if (!TextUtils.isEmpty(msg)) {
						MyToast.makeText(getActivity(), msg, MyToast.LENGTH_SHORT).show();
					}
				}
			}
		});
		TaskManager.getInstance().executeTask(task);
	}

	/**
	 * Pending JS function names: loginCallback waits for login and shareCallback for the share
	 * result; lastExecuteTime drives the engine_executeAction debounce.
	 */
	String loginCallback;
	private String shareCallback;
	long lastExecuteTime;
	/**
	 * "0" from engine_submit stops the lock's next step; any other value lets it run.
	 */
	String next = "1";

	public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
		// 登录成功后调取js
		if (event.success) {
			// Runs the stored function once, then clears it, so a later login does not call it
			// again.
			if (!TextUtils.isEmpty(loginCallback)) {
				web.loadUrl("javascript:" + loginCallback + "()");
				loginCallback = "";
			}
		}
	}

	public void onEventMainThread(MemberCardToBindActivity.CardListReturnEvent event) {
		if (event.binded) {// 绑定会员卡成功后执行js
			if (!TextUtils.isEmpty(callback)) {
				web.loadUrl("javascript:" + callback + "()");
			}
		}
		// Cleared whether or not a card was bound, so the callback fires at most once.
		callback = "";
	}

	/**
	 * Inside this method, type is the share type parameter and hides the fragment's cookie type.
	 * shareCallback is cleared at the start and set only after the chooser has been shown, so a
	 * failed image load leaves no callback to fire.
	 */
	private void webshare(String title, String content, String shareurl, final String sharepic, final String type, String sharelogo, String sharemsg, String source, final String callback,String weixinonly) {
		final ShareHelper mShareHelper = new ShareHelper(getActivity());
		mShareHelper.setFrom(TextUtils.isEmpty(source) ? "web" : source);
		this.shareCallback = "";
		MA.onEvent("websheare");
		// 首先根据类型判断是否要分享图片
		if (!TextUtils.isEmpty(type) && TextUtils.equals("pic", type)) {
			// For "pic", the image at sharepic is downloaded, stored and shared as an image; any
			// other type shares a link with title and URL, plus an optional sharelogo thumbnail.
			mShareHelper.WXTYPE = 2;
			TaskManager.getInstance().executeTask(new InnmallTask<Bitmap>(getActivity()) {

				@Override
				protected Bitmap onTaskLoading() throws Exception {

					byte[] content = Caller.getInstance().get(sharepic).asBytes();
					Bitmap mylogo = BitmapFactory.decodeByteArray(content, 0, content.length);
					ShareHelper.storeBitmap(getActivity(), mylogo);
					mShareHelper.WXBitmap = mylogo;
					return mylogo;
				}

				@Override
				protected void onTaskCompleted(Bitmap bitmap) {
					if (bitmap != null) {
						mShareHelper.WXTYPE = 2;
						mShareHelper.SMSContent = mShareHelper.SINAContent = sharemsg;
						// weixinonly "1" limits the chooser to the first two items; any other
						// value adds the other two targets.
						if (TextUtils.equals("1", weixinonly) ) {
							mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈"});
						} else {
							mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈", "新浪微博", "短信"});
						}
						mShareHelper.popupChooser(false);
						shareCallback =callback;
					} else {
						ExceptionHandler.MyToastException(getActivity(), mException,R.string.unknow_exception);
					}
				}
			});
		} else {
			mShareHelper.WXTYPE = 0;
			mShareHelper.WXContent = content;
			mShareHelper.WXTitle = title;
			mShareHelper.WXURl = shareurl;
			mShareHelper.SINAContent = sharemsg;
			mShareHelper.SMSContent = sharemsg;
			if (TextUtils.equals("1", weixinonly) ) {
				mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈"});
			} else {
				mShareHelper.setItemShows(new String[]{"微信好友", "微信朋友圈", "新浪微博", "短信"});
			}
			if (!TextUtils.isEmpty(sharelogo)) {
				TaskManager.getInstance().executeTask(new InnmallTask<Bitmap>(getActivity()) {

					@Override
					protected Bitmap onTaskLoading() throws Exception {

						byte[] content = Caller.getInstance().get(sharelogo).asBytes();
						Bitmap mylogo = BitmapFactory.decodeByteArray(content, 0, content.length);
						mShareHelper.buildThumbData(mylogo);
						return mylogo;

					}

					@Override
					protected void onTaskCompleted(Bitmap bitmap) {
						if (bitmap != null) {
							mShareHelper.popupChooser(false);
							shareCallback =callback;
						} else {
							ExceptionHandler.MyToastException(getActivity(), mException,R.string.unknow_exception);
						}
					}
				});
			} else {
                mShareHelper.popupChooser(false);
                shareCallback = callback;
			}
		}

	}

	/**
	 * After 100 ms the share's errCode is passed as a quoted string to the stored function, unless
	 * the fragment is detached; the callback is cleared either way.
	 */
	public void onEventMainThread(ShareHelper.OnShareEvent event) {
		if (!TextUtils.isEmpty(shareCallback)) {
			InnmallAppContext.getInstance().postDelay(new Runnable() {
				@Override
				public void run() {
					if (!isDetached()) {
						web.loadUrl("javascript:" + shareCallback + "('" + event.errCode + "')");
					}
					shareCallback = "";
				}
			}, 100);
		}
	}

	// drop a pending share callback shortly after returning to the page
	@Override
	public void onResume() {
		super.onResume();
		// If a share event is handled while this 300 ms runnable is pending, its 100 ms runnable
		// can call the callback first; otherwise the callback is dropped.
		if (!TextUtils.isEmpty(shareCallback)) {
			InnmallAppContext.getInstance().postDelay(new Runnable() {
				@Override
				public void run() {
					shareCallback = "";
				}
			}, 300);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // WebView history and state are kept for restoreState in onCreate.
        web.saveState(outState);
		
		if (lock != null) {
			// Makes onCreate of a recreated instance finish the activity instead of rebuilding the
			// page.
			outState.putBoolean("fromHttpTask", true);
		}

		Debug.error(getPageName(), "=====webview onSaveInstanceState()=====");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onVisibile() {
		super.onVisibile();
		// The returnwap function is called on every visibility change, not only the first one.
		if (!TextUtils.isEmpty(returnwap)) {
			loadJS(returnwap);
		}
	}

	/**
	 * js must be a bare function name; it is called with no arguments.
	 */
	private void loadJS(String js) {
		if (!TextUtils.isEmpty(js)) {

			web.loadUrl("javascript:" + js + "()");
			Debug.error("webview","======load js:" + js + "======");
		}
	}

	@Override
	public void onDestroy() {

		// wake up threads waiting on the lock
		if (lock != null) {
			// Waiters read close, params and executeNext as set by the commands above, which is
			// why those fields are written before mFinish.
			synchronized (lock) {
				lock.notifyAll();
			}

		}
		try {
			// A blank document replaces the page before teardown; any failure is ignored.
			web.loadData("<html></html>", "text/html", "UTF-8");
		} catch (Exception e) {

		}
		super.onDestroy();
	}


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives the delayed message posted from onPageFinished.
			if (msg.what == HANDLER_SYNCHCOOKIE_TO_CLIENT) {
				saveCookiesToClient();
			}

		}
	};

	/**
	 * Both onUrlLoading variants always return true, which claims the navigation for loadUrl.
	 */
	protected boolean onUrlLoading(WebView view, String url) {
		loadUrl(url);
		return true;
	}

	protected boolean onUrlLoading(WebView view, String url, HashMap<String, String> headers) {
		loadUrl(url, headers, false);
		return true;
	}

	public void loadUrl(String url) {
		loadUrl(url, false);
	}

	/**
	 * clearHistory true makes onPageFinished wipe history after this page, leaving it as the only
	 * entry.
	 */
	public void loadUrl(String url, boolean clearHistory) {
		loadUrl(url, null, clearHistory);
	}

    private void loadUrl(String url, HashMap<String, String> headers, boolean clearHistory) {
        // Anything starting with http, https included, loads in place; any other scheme goes to an
        // external app, and the listener is told the user left even when no app was found.
        if (url.startsWith("http")) {// 判断URL
        	try {
				// Reset so the previous page's share data is not reused before the new page
				// reports its HTML.
				htmlData = "";
				// Only trusted hosts get the Authorization token, the PP header and the uid/p
				// query parameters; if PP encryption fails, the rest is still sent.
				if (isUrlTrust(url)) {
					if (headers == null) {
						headers = new HashMap<String, String>(2);
					}
					headers.put("Authorization", Constants.TOKEN);
					try {
						headers.put("PP", Caller.encryptData(BaseProtocol.getP(true).toString(), false));
					} catch (Exception e) {
						e.printStackTrace();
					}

					url = addKJParam(url);
				}
				Debug.error(getPageName(), "loadurl:" + url);
				this.clearHistory = clearHistory;
				// headers is null only for an untrusted host reached without the referer header,
				// which then takes the plain load.
				if (Build.VERSION.SDK_INT >= 8 && headers != null) {
					// only header names are logged, values may hold credentials
					Debug.log(getPageName(), "heads:" + headers.keySet());
					web.loadUrl(url, headers);
				} else {
					web.loadUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                MyToast.makeText(getActivity(), "没有找到相关的应用", MyToast.LENGTH_SHORT).show();
            }
            if (notifyListener != null) {
                notifyListener.jumpAway();
            }
        }
    }
	

	/**
	 * Downloads are not handled by the WebView; the download URL is opened with ACTION_VIEW in
	 * another app.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Page script calls these methods on a WebView thread, not the UI thread, which is why UI work
	 * is posted to the title bar.
	 */
	class InJavaScriptLocalObj {
		@JavascriptInterface
		public void insertHTML(String html) {
			htmlData = html;

			// Both meta fields are replaced only when HTML arrives, so an empty report keeps the
			// previous page's values.
			if (!TextUtils.isEmpty(htmlData)) {
				gobackcontrol = Utils.findMatch(htmlData, "<meta name=\"gobackcontrol\"\\s*content=\"([^\"]*)\"", 1);
				returnwap = Utils.findMatch(htmlData, "<meta name=\"returnwap\"\\s*content=\"([^\"]*)\"", 1);
			}
			titleBar.post(new Runnable() {
				@Override
				public void run() {
					initShare();
				}
			});
		}
	}

	/**
	 * Share button: reads the share_url, share_logo, share_title and share_content meta tags, and
	 * falls back to the starting URL, the page title and the starting URL again.
	 */
	class shareClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ShareHelper mShareHelper = new ShareHelper(getActivity());
			String targetUrl = "";
			String logo = "";
			String share_title = "";
			String share_content = "";
			if (!TextUtils.isEmpty(htmlData)) {
				targetUrl = Utils.findMatch(htmlData, "<meta name=\"share_url\"\\s*content=\"([^\"]*)\"", 1);
				logo = Utils.findMatch(htmlData, "<meta name=\"share_logo\"\\s*content=\"([^\"]*)\"", 1);
				share_title = Utils.findMatch(htmlData, "<meta name=\"share_title\"\\s*content=\"([^\"]*)\"", 1);
				share_content = Utils.findMatch(htmlData, "<meta name=\"share_content\"\\s*content=\"([^\"]*)\"", 1);
			}
			if (TextUtils.isEmpty(targetUrl)) {
				targetUrl = url;
			}
			if (TextUtils.isEmpty(share_title)) {
				share_title = web.getTitle();
			}
			if (TextUtils.isEmpty(share_content)) {
				share_content = url;
			}
			mShareHelper.SMSContent = share_content;
			mShareHelper.SINAContent = share_content;
			mShareHelper.WXContent = share_content;
			mShareHelper.WXTYPE = 0;
			mShareHelper.WXURl = targetUrl;
			mShareHelper.WXTitle = share_title;
			mShareHelper.setItemShows(new String[] { "微信好友", "微信朋友圈" });
			if (!TextUtils.isEmpty(logo)) {// 取个大小图来用
				// A logo is downloaded and turned into a bitmap through byte2Bitmap with 65 as its
				// size limit; without a logo, a capture of the activity is used as the thumbnail.
				LoadLogoTask task = new LoadLogoTask(getActivity(), logo);

				task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<byte[]>() {

					@Override
					public void onTaskFinish(byte[] result, InnmallTask task, Exception e) {
						if (result != null) {
							int maxLength = 65;
							Bitmap bitmap = Util.byte2Bitmap(result, maxLength);
							mShareHelper.buildThumbData(bitmap);

							// The chooser is posted to the WebView so it opens on the view's
							// thread.
							web.post(new Runnable() {
								@Override
								public void run() {
									mShareHelper.popupChooser(false);
								}
							});
						} else {
							ExceptionHandler.MyToastException(getActivity(), e,R.string.unknow_exception);
						}
					}
				});

				TaskManager.getInstance().executeTask(task);
			} else {
				mShareHelper.buildThumbData(ShareHelper.getActivityCapture(getActivity(), 90));
				mShareHelper.popupChooser(false);
			}
		}
	}

	static class MWV extends WebView {
		public MWV(Context context) {
			super(context);
		}
	}

	/**
	 * Fetches the raw logo bytes on the task thread; the base task receives the progress text.
	 */
	static class LoadLogoTask extends InnmallTask<byte[]> {
		String url;

		public LoadLogoTask(Context context, String url) {
			super(context, "正在准备数据");

			this.url = url;
		}

		@Override
		protected byte[] onTaskLoading() throws Exception {
			byte[] content = Caller.getInstance().get(url).asBytes();
			return content;
		}

	}

	public interface OnJumpAwayListener {

		public void jump();
	}

	@Override
	protected String getPageName() {
		return "webview";
	}

	/**
	 * Back key: a gobackcontrol function takes priority; otherwise WebView history is used; on the
	 * first page the lock is marked closed and false lets the caller handle the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!TextUtils.isEmpty(gobackcontrol)) {
				loadJS(gobackcontrol);
				return true;
			}

			if (web != null && web.canGoBack()) {
				web.goBack(); // goBack()表示返回WebView的上一页面
				goback = true;
				if (!web.canGoBack()){
					if (!TextUtils.isEmpty(firstTitle)){
						titleBar.setTitle(firstTitle);
					}
				}
				return true;
			} else {
				if (lock != null) {
					lock.close = true;
				}
			}

		}
		return false;
	}

	@Override
	protected void logScreenEnd() {
		// Reports the starting URL and the first title when the screen ends.
		Map<String, String> values = MA.createMap("url", url, "title", firstTitle);
		MA.logScreenEnd(getPageName(), values);
	}

}
