/*
 * Runs a scripted exchange with a remote web service for one hotel group, driven by a JSON config.
 * working() loads the config for _configKey and prepares credentials for login-style actions.
 * doAction then finds the action's rule list, and parseByRules interprets each rule: it sends an
 * HTTP request, transforms a value, branches, opens a login or web screen, or calls a named
 * function. Values move through two maps: _query holds inputs and intermediate values, and _result
 * holds what callers get back; getInputInResponse resolves references against these maps, the
 * WebSession data and stored local values. While a request runs on a TaskManager task the calling
 * thread waits on a ParseLock, and while a screen is open it waits on the UILock. At the end, a
 * successful login updates the WebSession and may start a card-binding task, and the listeners
 * receive the result map and code.
 */
package com.selvavik.hotel.webhacker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.HotelDetailDBUtil;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.http.Response;
import com.selvavik.hotel.log.debuglog.FileLoggerSource;
import com.selvavik.hotel.log.debuglog.LogSourceFactory;
import com.selvavik.hotel.model.CardPwd;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.NameValueModel;
import com.selvavik.hotel.protocol.BaseProtocol;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.BindHotelCardTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Base64Coder;
import com.selvavik.hotel.utility.Caculate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.view.WebViewActivity.WebController;
import com.selvavik.hotel.webhacker.fetcher.HttpFetcher;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.webhacker.htapi.RequestFactory;
import com.selvavik.hotel.webhacker.view.BaseFormActivity;
import com.selvavik.hotel.webhacker.view.HotelLoginActivity;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.htmlcleaner.CommentNode;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.HtmlNode;
import org.htmlcleaner.TagNode;

public class HttpTask extends InnmallTask<Map<String, Object>> {
    private static final String TAG = "HttpTask";
    /**
     * Output map handed back to callers. Rule outputs whose key does not contain "tmp" are
     * mirrored here, and setResult adds "ErrorMsg" on failure.
     */
    protected Map<String, Object> _result = null;
    /**
     * Both constructors set this to RESULT_OK. parseByRules checks it before every rule, so one
     * setResult with any other code stops all remaining rules at every nesting level.
     */
    protected int _resultCode = 0;
    protected String _resultMsg = null;
    /**
     * Result codes kept in _resultCode. RESULT_CLOSE marks that the user closed a screen: it is
     * set from UILock.close, or when a needlogin login reports RESULT_CLOSE.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 100;
    public static final int RESULT_CLOSE = 200;
    public static final int RESULT_NETWORK_FAIL = 500;
    /**
     * Compared with mode for equality. In this mode working() takes credentials from stored values
     * or card data, execute rules never open a screen, and a rule with autologin "false" fails the
     * task.
     */
    public static final int MODE_AUTOLOGIN = 0x01;//自动登录模式
    public static final String LOGIN_FINISH_ACTION = "com.selvavik.hotel.webhacker.LOGIN_FINISH_ACTION";
    /**
     * Counts HTTP request rules within the current function. doFunction resets it to 0, and doTask
     * sends it with each function's error report.
     */
    private int _functionStep = 0;
    private boolean _isUseWeb = false;//为true时不解析返回结果，直接放入resultStr
    /**
     * Set only by cancelAndClear(). At the end of working() it skips the login-success
     * bookkeeping, logs the session out and stores haveLoginedOnce as "false".
     */
    boolean cancelAndClear = false;//为true时，触发登出操作
    /**
     * Set to each request's resolved url before sending. getBaseUrl trims it to the last slash,
     * and add_cookie and del_cookie fall back to it for the cookie domain.
     */
    private String _baseUrl;//当前请求的baseUrl
    /**
     * Hotel-group type used to look up the WebSession, cookie store and fetcher. The configKey
     * constructor fixes it at 1000.
     */
    int _type;
    /**
     * Key passed to HttpTaskConfigManager to fetch the JSON config. The type constructor derives
     * it with TypeUtils.typeToHotelGroup.
     */
    String _configKey;
    private String _action;
    private String _currentFunction;//当前正在执行的function
    /**
     * Loaded config whose "actions", "functions", "commRules" and "settings" objects feed the rule
     * engine. It stays null until working() runs.
     */
    private JSONObject _configPool;
    /**
     * Rule input map. It starts with the caller's parameters, then gains credentials, rule outputs
     * and values returned from screens.
     */
    protected HashMap<String, Object> _query;
    /**
     * The last request url and post body, exposed through the getters and written to the debug
     * logs.
     */
    private String _requestUrl;
    private String _postData;
    /**
     * When true, no wait text, alert toast or login prompt is shown. The follow-up bind task is
     * always created with this set.
     */
    boolean silence = false;// 静默执行，不显示提示
    /**
     * Session for this type. Its session data and stored local values are the later fallbacks in
     * getInputInResponse, and outputs whose key starts with session. are copied into it.
     */
    private WebSession _session;
    /**
     * Unregistered and cleared in onTaskCompleted when it is set.
     */
    BroadcastReceiver loginBroadcastReceiver;

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    /**
     * Starts with code RESULT_OK and empty query and result maps; the config key is the hotel
     * group derived from the type.
     */
    private HttpTask(Context context, String message, String action, int type) {
        super(context, false);
        this._action = action;
        this._type = type;
        this._resultCode = RESULT_OK;
        this._query = new HashMap<String, Object>();
        this._result = new HashMap<String, Object>();
        _session = WebSession.getInstance(context, type);
        this._configKey = TypeUtils.typeToHotelGroup(_type);
    }

    /**
     * For a config key known directly. The type is fixed at 1000, so every task made this way asks
     * WebSession and the cookie store for type 1000.
     */
    private HttpTask(Context context, String message, String action, String configKey) {
        super(context, false);
        this._action = action;
        this._resultCode = RESULT_OK;
        this._query = new HashMap<String, Object>();
        this._result = new HashMap<String, Object>();
        this._configKey = configKey;
        this._type = 1000;
        _session = WebSession.getInstance(context, _type);
    }

    /**
     * Uses the app's standard wait string as the message.
     */
    public static HttpTask createInstance(Context context, String action, int type) {
        return createInstance(context, context.getResources().getString(R.string.wait_content), action, type);
    }

    public static HttpTask createInstance(Context context, String message, String action, int type) {
        return new HttpTask(context, message, action, type);
    }

    public static HttpTask createInstance(Context context, String message, String action, String configKey) {
        return new HttpTask(context, message, action, configKey);
    }

    /**
     * Together with silence, suppresses the wait messages that working() and parseByRules would
     * otherwise show through updateCustomMessage.
     */
    boolean neverShowDialog;

    public void setNeverShowDialog(boolean neverShowDialog) {
        this.neverShowDialog = neverShowDialog;
    }

    OnFinishedListener mOnFinishedListener;
    OnLoadingListener mOnLoadingListener;

    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        mOnFinishedListener = onFinishedListener;
    }

    public void setmOnLoadingListener(OnLoadingListener onLoadingListener) {
        mOnLoadingListener = onLoadingListener;
    }

    /**
     * Only RESULT_FAIL copies the message into _result under "ErrorMsg". A later RESULT_OK or
     * RESULT_CLOSE leaves any earlier ErrorMsg in place, and doTask's scan for keys containing
     * "Error" will see it.
     */
    public void setResult(int resultCode, String resultMsg) {
        _resultCode = resultCode;
        _resultMsg = resultMsg;
        if (_resultCode == RESULT_FAIL)
            _result.put("ErrorMsg", _resultMsg);
    }

    /**
     * Defaults to 0, so the task is not in auto-login mode until setMode(MODE_AUTOLOGIN) is
     * called.
     */
    int mode;

    /**
     * 运行模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Null values are dropped, so a null never overwrites an existing entry. The map is recreated
     * if it was set to null.
     */
    public void putParameter(String name, Object value) {
        if (value == null) {
            return;
        }
        if (_query == null) {
            _query = new HashMap<String, Object>();
        }

        _query.put(name, value);
    }

    /**
     * A null map is ignored. Null values inside a non-null map are copied as they are, unlike
     * putParameter.
     */
    public void putAllParameter(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        if (_query == null) {
            _query = new HashMap<String, Object>();
        }

        _query.putAll(map);
    }

    public Map<String, Object> getTaskQuery() {
        return _query;
    }

    /**
     * Unlike putAllParameter, the map is passed straight to HashMap.putAll, so callers must not
     * pass null.
     */
    public void addTaskQuery(Map<String, Object> map) {
        if (_query == null) {
            _query = new HashMap<String, Object>();
        }
        _query.putAll(map);
    }

    // 为true时返回结果不按规则解析，直接作为字符串返回
    public void setIsUseWeb(boolean isUseWeb) {
        this._isUseWeb = isUseWeb;

    }

    public String getRequestUrl() {
        return _requestUrl;
    }

    public String getPostData() {
        return _postData;
    }

    /**
     * Trims the stored url so it ends at its last slash and keeps the trimmed value, e.g. a/b/c.do
     * becomes a/b/. A url that already ends with a slash, or has none, is returned unchanged.
     */
    public String getBaseUrl() {
        if (!TextUtils.isEmpty(_baseUrl)) {
            int lastIndex = _baseUrl.lastIndexOf("/");
            if (lastIndex != -1 && _baseUrl.length() > (lastIndex + 1))
                _baseUrl = _baseUrl.substring(0, lastIndex + 1);
        }
        return _baseUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Delegates to working(), which is public so the same flow can also be run directly on the
     * caller's thread.
     */
    @Override
    protected Map<String, Object> onTaskLoading() throws Exception {
        return working();
    }

    public Map<String, Object> working() throws Exception {
        // Without a config the task fails at once and returns null instead of the result map.
        _configPool = HttpTaskConfigManager.getInstance(context).getNewstHttpConfig(this, _configKey);
        if (_configPool == null) {
            setResult(RESULT_FAIL, "读取配置失败");
            return null;
        }

        // Becomes true when the loginwithui path ends with no username or password in the query,
        // meaning the user will type them. The bind step below reads it to decide whether to clear
        // cached hotel data.
        boolean loginWithUserinput = false;
        // Auto-login needs a username, a password and a logintype. Any gap fails the task, in most
        // cases without a message.
        if (mode == MODE_AUTOLOGIN) {

            //退出后，重新启动app后需要重新获取上次使用的用户名和密码
            String username = WebSession.getInstance(context, _type).getLocalValue("username");
            String passwd = WebSession.getInstance(context, _type).getLocalValue("passwd");
            String haveLoginedOnce = WebSession.getInstance(InnmallAppContext.context, _type).getLocalValue("haveLoginedOnce");
            // A missing haveLoginedOnce flag counts as "true", so only an explicit "false",
            // written after cancelAndClear, blocks auto-login.
            if (TextUtils.isEmpty(haveLoginedOnce)) {
                haveLoginedOnce = "true";
            }
            if (TextUtils.equals(haveLoginedOnce, "true")) {
                //查询登录密码
                if ((TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd)
                        || !_query.containsKey("logintype") || _query.get("logintype") == null)) {
                    // Card data is fetched only when a credential or the logintype is missing. Its
                    // username and passwd replace the local ones, its logintype is used only if
                    // the query has none, and any other non-empty name becomes a query parameter.
                    try {
                        if (!silence && !neverShowDialog) {
                            updateCustomMessage(InnmallAppContext.context.getString(R.string.wait_content));
                        }
                        // Network call for this hotel group's stored card parameters. On failure
                        // the exception is logged and the credentials stay as they were.
                        CardPwd cardPwd = InmallProtocol.cardPwd(TypeUtils.typeToHotelGroup(_type));
                        // 先把需要的信息都取出来
                        if (cardPwd != null && cardPwd.getParams() != null && cardPwd.getParams().size() > 0) {
                            List<NameValueModel> mModels = cardPwd.getParams();
                            for (NameValueModel mCardmodel : mModels) {
                                // Entries with an empty name or value are skipped and never
                                // overwrite anything.
                                if (TextUtils.isEmpty(mCardmodel.getName()) || TextUtils.isEmpty(mCardmodel.getValue())) {
                                    continue;
                                }
                                if (TextUtils.equals("username", mCardmodel.getName())) {
                                    username = mCardmodel.getValue();
                                    continue;
                                } else if (TextUtils.equals("passwd", mCardmodel.getName())) {
                                    passwd = mCardmodel.getValue();
                                    continue;
                                } else if (TextUtils.equals(mCardmodel.getName(), "logintype")) {
                                    if (_query.containsKey("logintype") && _query.get("logintype") != null) {
                                        continue;
                                    }
                                    putParameter(mCardmodel.getName(), mCardmodel.getValue());
                                    continue;
                                }
                                putParameter(mCardmodel.getName(), mCardmodel.getValue());
                            }
                        }
                    } catch (Exception e) {
                        Debug.error(TAG, "查询用户密码失败" + e);
                    }
                }
            }
            // An explicit "false" flag or a missing credential ends auto-login with RESULT_FAIL
            // and an empty message.
            if (!TextUtils.equals(haveLoginedOnce, "true") || TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd)) {
                setResult(RESULT_FAIL, "");
                return null;
            }
            // Credentials go into the query so the rules can reference them as username and
            // passwd.
            putParameter("username", username);
            putParameter("passwd", passwd);
            if (!_query.containsKey("logintype") || _query.get("logintype") == null) {
                // Debug builds show the specific reason, and release builds a generic retry
                // message.
                setResult(RESULT_FAIL, Constants.DEBUG ? "没有获取到logintype" : "出错了，请稍后重试~");
                return null;
            }
            // logintype is copied into the result so the success handling below can mark that
            // login type as logged in on the session.
            _result.put("logintype", _query.get("logintype"));

        } else if (TextUtils.equals("loginwithui", _action)) {
            // Card data is fetched for loginwithui when the logintype or either local credential
            // is missing. Card credentials are then put into the query; otherwise the local
            // credentials are used directly.
            String real_usernmae = WebSession.getInstance(context, _type).getLocalValue("username");
            String real_passwd = WebSession.getInstance(context, _type).getLocalValue("passwd");
            if (!_query.containsKey("logintype") || _query.get("logintype") == null
                    || TextUtils.isEmpty(real_usernmae) || TextUtils.isEmpty(real_passwd)) {
                try {
                    if (!silence && !neverShowDialog) {
                        updateCustomMessage(InnmallAppContext.context.getString(R.string.wait_content));
                    }
                    CardPwd cardPwd = InmallProtocol.cardPwd(TypeUtils.typeToHotelGroup(_type));
                    // 先把需要的信息都取出来
                    if (cardPwd != null && cardPwd.getParams() != null && cardPwd.getParams().size() > 0) {
                        List<NameValueModel> mModels = cardPwd.getParams();
                        for (NameValueModel mCardmodel : mModels) {
                            if (TextUtils.isEmpty(mCardmodel.getName()) || TextUtils.isEmpty(mCardmodel.getValue())) {
                                continue;
                            }
                            if (TextUtils.equals("username", mCardmodel.getName())) {

                                real_usernmae = mCardmodel.getValue();
                                putParameter(mCardmodel.getName(), mCardmodel.getValue());
                                continue;
                            } else if (TextUtils.equals("passwd", mCardmodel.getName())) {
                                real_passwd = mCardmodel.getValue();
                                putParameter(mCardmodel.getName(), mCardmodel.getValue());
                                continue;
                            } else if (TextUtils.equals(mCardmodel.getName(), "logintype")) {
                                if (_query.containsKey("logintype") && _query.get("logintype") != null) {
                                    continue;
                                }
                                putParameter(mCardmodel.getName(), mCardmodel.getValue());
                                continue;
                            }
                            putParameter(mCardmodel.getName(), mCardmodel.getValue());
                        }
                    }
                } catch (Exception e) {
                    Debug.error(TAG, Util.linkString("loginwithui", ",查询loginType失败"));
                }
            } else {
                putParameter("username", real_usernmae);
                putParameter("passwd", real_passwd);
            }
            // No username or password at this point means the login form will collect them. The
            // flag is passed on so the bind step refreshes hotel data after binding.
            if (TextUtils.isEmpty(Util.getStrInMap(_query, "username")) || TextUtils.isEmpty(Util.getStrInMap(_query, "passwd"))) {
                loginWithUserinput = true;
            }

            if (!_query.containsKey("logintype") || _query.get("logintype") == null) {
                setResult(RESULT_FAIL, Constants.DEBUG ? "没有获取到logintype" : "出错了，请稍后重试~");
                return null;
            }
            _result.put("logintype", _query.get("logintype"));
        } else if (TextUtils.equals("login", _action)) {
            // For a plain login the logintype is copied only when the caller supplied one.
            if (_query.containsKey("logintype") && _query.get("logintype") != null) {
                _result.put("logintype", _query.get("logintype"));
            }
        }

        try {
            // Any exception from the rules becomes a generic failure, overwriting the message that
            // doTask set before rethrowing.
            doAction(_action);
        } catch (Exception e) {
            setResult(RESULT_FAIL, "出现错误，请重试~");
        }

        Debug.log(TAG, "====== Web RESPONSE ======");
        // In debug builds, every result entry is logged after the action.
        if (_result == null || _result.isEmpty()) {
            Debug.log(TAG, "result is null.");
        } else {
            if (Constants.DEBUG) {
                if (_result != null && _result.size() > 0) {
                    try {
                        Iterator<Map.Entry<String, Object>> iterator = _result.entrySet().iterator();
                        Map.Entry<String, Object> item;
                        while (iterator.hasNext()) {
                            item = iterator.next();
                            Debug.log(TAG, "KEY:%s\nVALUE:%s", item.getKey(), item.getValue() != null ? item.getValue().toString() : "");
                        }
                    } catch (Exception e) {
                        Debug.error(TAG, "=======list result error======\n" + e);
                    }
                }
            }
        }

        //登录成功
        if (!isCancelled() && !cancelAndClear && _resultCode == RESULT_OK && (TextUtils.equals(_action, "login") || TextUtils.equals(_action, "loginwithui"))) {
            // Runs only after a successful, uncancelled login. It marks the logintype as logged in
            // with the session.timeout value; for loginwithui this happens only if that type is
            // not already logged in. It then stores the query's username and passwd as local
            // values for later auto-login.
            if (_result.containsKey("logintype")) {
                if (!WebSession.getInstance(context, _type).isLogin(_result.get("logintype").toString()) || !TextUtils.equals(_action, "loginwithui")) {
                    WebSession.getInstance(context, _type).login(_result.get("logintype").toString() //
                            , Util.getStrInMap(_result, "session.timeout"));
                }
            }
            if (_query.containsKey("username"))
                WebSession.getInstance(context, _type).setLocalValue("username", _query.get("username").toString());
            if (_query.containsKey("passwd"))
                WebSession.getInstance(context, _type).setLocalValue("passwd", _query.get("passwd").toString());
        }
        // Logging out and writing haveLoginedOnce as "false" stops the next auto-login from
        // reusing the stored credentials.
        if (cancelAndClear) {
            //取消并清除登录状态
            WebSession.getInstance(context, _type).logout(true);
            WebSession.getInstance(context,_type).setLocalValue("haveLoginedOnce","false");
        }
        // After a successful login, loginwithui or get_userinfo, a card is bound. get_userinfo
        // binds directly through BindHotelCardTask, while a login starts a silent get_userinfo
        // HttpTask. Both skip requests whose from is bindcard or carddetail.
        if (!isCancelled() && _resultCode == RESULT_OK && (TextUtils.equals(_action, "get_userinfo") || TextUtils.equals(_action, "login") || TextUtils.equals(_action, "loginwithui"))) {


            // 无论是酒店登录或是卡登录都去绑定个卡
            try {
                // from defaults to empty, so requests without it take the binding path.
                String from = "";
                if (_query.containsKey("from"))
                    from = _query.get("from").toString();
                if (TextUtils.equals(_action, "get_userinfo")) {
                    //该操作是get_userinfo

                    final BindHotelCardTask bindTask = new BindHotelCardTask(InnmallAppContext.context, TypeUtils.typeToHotelGroup(_type));
                    bindTask.setShowDialog(false);
                    // Requests coming from the bind-card or card-detail screens skip binding.
                    if (!TextUtils.equals("bindcard", from) && !TextUtils.equals("carddetail", from)) {

                        HotelCard mCard = bindTask.doBind();
                        // True when either this run or the login run that started it (passed in as
                        // the loginWithUserinput parameter) had user-typed credentials.
                        boolean loginwithinput = loginWithUserinput
                                || TextUtils.equals("true", Util.getStrInMap(_query, "loginWithUserinput"));
                        // A bound card with stat 1 after user-typed credentials clears the cached
                        // hotel data and that brand's room details, then posts HotelUILoginEvent
                        // on EventBus so listeners can reload.
                        if (loginwithinput && mCard != null && mCard.getStat() == 1) {
                            //删除酒店信息，重新获取
                            InnmallDB.getInstance(InnmallAppContext.context).deleteHotelData();
                            HotelDetailDBUtil.clearHotelDetailRoomsByBrand(mCard.getBrandType());
                            LoginHelper.HotelUILoginEvent hotelUILoginEvent = new LoginHelper.HotelUILoginEvent();
                            hotelUILoginEvent.brandtype = TypeUtils.typeToHotelGroup(_type);
                            EventBus.getDefault().post(hotelUILoginEvent);
                        }
                    }
                } else if (TextUtils.equals("bindcard", from) || TextUtils.equals("carddetail", from)) {

                } else {
                    // 其他的 login 则绑定卡
                    final HttpTask bindHttptask = HttpTask.createInstance(context, "get_userinfo", _type);
                    // The follow-up get_userinfo task receives the whole query, including
                    // credentials and from, so it reaches the get_userinfo branch above when it
                    // finishes.
                    bindHttptask.putAllParameter(_query);
                    bindHttptask.setSilence(true);
                    bindHttptask.setShowDialog(false);
                    if (loginWithUserinput) {
                        // Stored as Boolean true; the get_userinfo run reads it back as text
                        // through getStrInMap and compares it with "true".
                        bindHttptask.putParameter("loginWithUserinput", true);
                    }
                    // For requests from an order, the bind dialog is shown only when a
                    // session.name is stored locally. All other sources always show it.
                    boolean ifShowDialog = true;
                    if (TextUtils.equals("order", from)) {
                        String _name_ = WebSession.getInstance(InnmallAppContext.context, _type).getLocalValue("session.name");
                        if (!TextUtils.isEmpty(_name_)) {
                            ifShowDialog = true;
                        } else {
                            ifShowDialog = false;
                        }
                    }
                    // BindManager receives the prepared task and the dialog choice.
                    BindManager.executeBindTask(_type, bindHttptask, ifShowDialog);
                }
            } catch (Exception e) {
                // Bind errors are logged only in debug builds and never change this task's result
                // code.
                if (Constants.DEBUG)
                    Debug.error(TAG, "bind card error:" + ErrorPost.getExceptionStack(e));
            }

        }
        // OnLoadingListener is called from working() itself, before the task completes.
        // OnFinishedListener is called later from onTaskCompleted.
        if (mOnLoadingListener != null)
            mOnLoadingListener.onLoading(_result, this, _resultCode, _resultMsg);
        return _result;

    }

    /**
     * An empty name returns null, which doAction turns into an exception. A name missing from the
     * config's "actions" object is logged and throws a user-facing message.
     */
    private JSONArray findAction(String action) throws Exception, JSONException {
        if (TextUtils.isEmpty(action))
            return null;
        JSONObject actions = getjobjInJobj(_configPool, "actions");
        if (actions == null || !actions.containsKey(action)) {
            Debug.error(TAG, "配置文件没有action:" + action);
            throw new Exception("程序出错了,请退出重试~");
        }

        return actions.getJSONArray(action);
    }

    /**
     * Same lookup as findAction, against the config's "functions" object.
     */
    private JSONArray findFunction(String function) throws Exception, JSONException {
        if (TextUtils.isEmpty(function))
            return null;
        JSONObject functions = getjobjInJobj(_configPool, "functions");
        if (functions == null || !functions.containsKey(function)) {
            Debug.error(TAG, "配置文件没有function:" + function);
            throw new Exception("程序出错了,请退出重试~");
        }

        return functions.getJSONArray(function);
    }

    /**
     * Actions run with isAction true, so doTask posts no per-function report for the action
     * itself.
     */
    private void doAction(String action) throws Exception {
        JSONArray rules = findAction(action);
        if (rules == null) {
            throw new Exception("出错了,请退出重试~");
        }
        Debug.log(TAG, "=====begin action:" + action + "=====");
        doTask(action, rules, true);
    }

    /**
     * Functions run with isAction false, so each one sends an ErrorPost report when it ends.
     */
    private void doFunction(String function) throws Exception {
        JSONArray rules = findFunction(function);
        if (rules == null) {
            throw new Exception("出错了,请退出重试~");
        }
        Debug.log(TAG, "=====begin function:" + function + "=====");
        doTask(function, rules, false);
    }

    /**
     * Runs one rule list, then checks _result for error entries. For functions it posts a report;
     * it always resets the error buffer, and finally rethrows any exception the rules raised,
     * after the report is sent.
     */
    private void doTask(String function, JSONArray rules, boolean isAction) throws Exception, JSONException {
        Exception err = null;

        try {
            parseByRules(rules, _query, _result);
        } catch (Exception e) {
            err = e;
            String errorStack = ErrorPost.getExceptionStack(e);
            appendErrorStep(null, errorStack);
            Debug.error(TAG, String.format("=== ERROR IN TASK ===\n%s\n", errorStack));
            setResult(RESULT_FAIL, "出现错误，请重试~");
        }

        // Scans the whole _result, so an Error entry left by an earlier step also fails every
        // later function. The value "login", in any case, logs the session out and asks the user
        // to log in again, e.g. {"loginError":"LOGIN"}. setResult's own ErrorMsg entry also
        // matches and simply restates the failure.
        Iterator<Entry<String, Object>> iterator = _result.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> item = iterator.next();
            if (item.getKey().contains("Error") && item.getValue() != null && !TextUtils.isEmpty(item.getValue().toString())) {
                if (TextUtils.equals("login", item.getValue().toString().toLowerCase())) {
                    WebSession.getInstance(context, _type).logout(false);
                    setResult(RESULT_FAIL, "登录信息失效，请重新登录~");
                } else {
                    setResult(RESULT_FAIL, item.getValue().toString());
                }
            }
        }

        // The report is posted even on success, with "ok" as the message, together with the step
        // counter, the collected error steps and both maps.
        if (!isAction) {
            //即使当前function执行成功，也不代表所有function执行成功
            String resultMsg = _resultCode == RESULT_OK ? "ok" : _resultMsg;
            ErrorPost.postError(context, _type, _action, function, _functionStep, _configPool,
                    customErrorStack.toString(), resultMsg, _query, _result);
        }
        // A fresh buffer makes the next function's report hold only its own steps.
        customErrorStack = new StringBuffer();
        // Rethrown after reporting, so doAction, and through it working(), sees the failure.
        if (err != null) {
            throw err;
        }
    }

    /**
     * Runs an optional input_parserules list against _query and _result first, so a url, link or
     * params can reference the values it computes.
     */
    private void parseInputRule(JSONObject configPool) throws Exception {
        JSONArray input_parserules = getJarrInJobj(configPool, "input_parserules");
        if (input_parserules != null)
            parseByRules(input_parserules, _query, _result);
    }

    /**
     * A url starting with "_" is a reference. It is resolved from _result, the session data, then
     * _query and local values, because no input map is passed. An unresolved reference gives null,
     * and doHttpImp then sends nothing.
     */
    private String parseUrl(String url) throws Exception {
        if (!TextUtils.isEmpty(url) && url.startsWith("_")) {
            Object urlValue = getInputInResponse(url, null, _result, _session.getSessionData());
            if (urlValue == null || TextUtils.isEmpty(urlValue.toString())) {
                url = null;
            } else {
                url = urlValue.toString();
            }
        }
        return url;
    }

    /**
     * Appends the mapped "params" after "?" or "&", then handleUrl collapses "?&". E.g. "a.do"
     * with x=1 gives "a.do?x=1", and "a.do?y=2" gives "a.do?y=2&x=1". A request without "params"
     * returns the url as it is.
     */
    private String parseGetParam(String requestUrl, JSONObject request) throws Exception {
        StringBuffer realUrl = new StringBuffer();
        realUrl.append(requestUrl);
        if (request.containsKey("params")) {
            if (!requestUrl.contains("?")) {
                realUrl.append("?");
            } else {
                realUrl.append("&");
            }
            realUrl.append(getMappingQuery(request.getJSONArray("params")));
        }
        return handleUrl(realUrl.toString());
    }

    /**
     * 发送http请求
     */
    private void doHttpRequest(final JSONObject request) throws JSONException, Exception {
        // Runs doHttpImp on a TaskManager task and blocks this thread until done is set, carrying
        // any exception back. The done flag covers a notify that fires before this thread starts
        // waiting.
        final ParseLock parseLock = new ParseLock();
        TaskManager.getInstance().executeTask(new BaseTask() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground() {
                // Exceptions are stored in the lock rather than thrown, so the waiting thread can
                // rethrow them.
                try {
                    doHttpImp(request);
                } catch (Exception e) {
                    synchronized (parseLock) {
                        parseLock.e = e;
                    }
                }
                // done is set under the monitor before notifyAll, so the waiting loop sees it
                // whether it is already waiting or not.
                synchronized (parseLock) {
                    parseLock.done = true;
                    try {
                        parseLock.notifyAll();
                    } catch (Exception e) {

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

            }
        });
        // An interrupt leaves the loop early; the exception check below still runs.
        synchronized (parseLock) {
            try {
                while (!parseLock.done) {
                    parseLock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
        // A cancelled task returns quietly, dropping any stored exception.
        if (isCancelled()) {
            return;
        }
        if (parseLock.e != null) {
            throw parseLock.e;
        }
    }

    /**
     * Builds and sends one HTTP request from a rule. It runs the rule's input rules, resolves the
     * url, waits if asked, and builds a POST or GET from the mapped params. Then it sets the
     * headers, fetches the bytes through HttpFetcher and passes them to doFinished. An empty or
     * unresolved url, or a method other than Post or Get, sends nothing.
     */
    private void doHttpImp(JSONObject request) throws JSONException, Exception {
        parseInputRule(request);

        String url = getStrInJobj(request, "url");
        String method = getStrInJobj(request, "HttpMethod");
        String waitDesc = getStrInJobj(request, "waitDesc");
        String encryptType = getStrInJobj(request, "encryptType");

        url = parseUrl(url);
        if (TextUtils.isEmpty(url))
            return;

        // Recorded before sending, so add_cookie and getBaseUrl refer to this request even while
        // it runs.
        this._baseUrl = url;

        HttpRequestBase request_12306 = null;
        // For the encrypted request type, a random key is sent in the body and the response is
        // decrypted with it.
        String resultKey = null;// 用来解密返回结果的key

        {
            // The delay is the largest of the rule's waitTime, a waitTime in _result and one in
            // _query. The map entries are removed once read, so they affect one request only. A
            // value of -1 skips the wait.
            int url_waitTime = TypeUtils.StringToInt(getStrInJobj(request, "waitTime"));

            String input_waitTime = TypeUtils.StrFromObjMap(_result, "waitTime");
            if (!TextUtils.isEmpty(input_waitTime)) {
                _result.remove("waitTime");
                int input_waitTime_int = TypeUtils.StringToInt(input_waitTime);
                if (input_waitTime_int > url_waitTime)
                    url_waitTime = input_waitTime_int;
            }

            String query_waitTime = TypeUtils.StrFromObjMap(_query, "waitTime");
            if (!TextUtils.isEmpty(query_waitTime)) {
                _query.remove("waitTime");
                int query_waitTime_int = TypeUtils.StringToInt(query_waitTime);
                if (query_waitTime_int > url_waitTime)
                    url_waitTime = query_waitTime_int;
            }
            if (url_waitTime != -1) {

                // 等待时间最多1秒
                url_waitTime = url_waitTime > 1 ? 1 : url_waitTime;

                // Example: a rule waitTime of 0 and a query waitTime of 5 give 5, which is capped
                // to a 1-second sleep. All values at 0 give a zero-length sleep.
                Debug.log(TAG, "====== THREAD WAITING BEFORE REQUEST...%ss ======", url_waitTime);
                Thread.sleep(url_waitTime * 1000);
            }
        }


        // For a POST, optional "urlparams" go into the query string and "params" into the body,
        // shaped by encryptType or bodytype.
        if ("Post".equalsIgnoreCase(method)) {
            StringBuilder realUrl = new StringBuilder();
            realUrl.append(url);
            if (request.containsKey("urlparams")) {
                if (!url.contains("?")) {
                    realUrl.append("?");
                }
                realUrl.append(getMappingQuery(request.getJSONArray("urlparams")));
            }
            this._requestUrl = handleUrl(realUrl.toString());

            HttpPost post = new HttpPost(_requestUrl);
            request_12306 = post;

            List<NameValuePair> nvps = null;
            if (request.containsKey("params")) {
                // The encrypted type turns params into a JSON object and adds a random
                // 32-character resultKey. RequestFactory.BuildList turns that object into form
                // pairs, while _postData keeps the JSON text for the getter and logs.
                if (TextUtils.equals(encryptType, "huazhu_app")) {
                    // 加密 需要的单独编码请求结果的key
                    JSONObject jsonObject = getJsonParams(request.getJSONArray("params"));

                    resultKey = RequestFactory.RandomString(32);
                    jsonObject.put("resultKey", resultKey);
                    List<NameValuePair> nvParams = RequestFactory.BuildList(context, jsonObject, null);
                    post.setEntity(new UrlEncodedFormEntity(nvParams, "UTF-8"));
                    this._postData = jsonObject.toString();

                } else {
                    String bodyType = getStrInJobj(request, "bodytype");
                    // bodytype json sends the params as a JSON object; text and text/br send the
                    // URL-encoded pairs as plain text.
                    if (TextUtils.equals("json", bodyType)) {
                        this._postData = getJsonBodyEntry(request.getJSONArray("params"));
                        post.setEntity(new StringEntity(_postData, "UTF-8"));
                    } else if (TextUtils.equals("text", bodyType)) {
                        String postText = getMappingQuery(request.getJSONArray("params"));
                        if (!TextUtils.isEmpty(postText)) {
                            // A leading "&" is stripped if present, so the body starts with the
                            // first pair.
                            if (postText.charAt(0) == '&') {
                                postText = postText.substring(1);
                            }
                            this._postData = postText;
                            post.setEntity(new StringEntity(postText));
                        }
                    } else if (TextUtils.equals("text/br", bodyType)) {
                        String postText = getMappingQuery(request.getJSONArray("params"));
                        if (!TextUtils.isEmpty(postText)) {
                            if (postText.charAt(0) == '&') {
                                postText = postText.substring(1);
                            }
                            // text/br puts each pair on its own line: a=1&b=2 becomes a=1,
                            // newline, b=2.
                            postText = postText.replace("&", "\n");
                            this._postData = postText;
                            post.setEntity(new StringEntity(postText));
                        }
                    } else {
                        // Default body is a form, encoded as UTF-8 unless the rule's bodyencoding
                        // names another charset.
                        nvps = getMappingPostQuery(request.getJSONArray("params"));
                        String oEncoding = getStrInJobj(request, "bodyencoding");// 自定义编码
                        String encoding = "UTF-8";
                        if (!TextUtils.isEmpty(oEncoding))
                            encoding = oEncoding;
                        post.setEntity(new UrlEncodedFormEntity(nvps, encoding));
                    }
                }
            }
            // For form bodies, _postData is rebuilt as name=value joined by "&" without URL
            // encoding, for getPostData and the logs.
            if (nvps != null) {
                List<String> nvpsJoiner = new ArrayList<String>();
                for (NameValuePair nvp : nvps) {
                    nvpsJoiner.add(String.format("%s=%s", nvp.getName(), nvp.getValue()));
                }
                this._postData = TextUtils.join("&", nvpsJoiner.toArray());
            }
            Debug.log(TAG, "====== 12306 POST ======");
            Debug.log(TAG, "%s\n%s", _requestUrl, _postData);
        } else if ("Get".equalsIgnoreCase(method)) {
            // For a GET, the params are appended to the url as for web links.
            _requestUrl = parseGetParam(url, request);
            request_12306 = new HttpGet(_requestUrl);
            Debug.log(TAG, "====== 12306 GET ======");
            Debug.log(TAG, "%s", _requestUrl);
        }
        // Any other HttpMethod leaves the request null, and nothing is sent.
        if (request_12306 == null) {
            Debug.log(TAG, "%s，request = null", _requestUrl);
            return;
        }

        // The encrypted type gets an app-style User-Agent built from the device's release,
        // manufacturer and build id. All other requests get a fixed desktop-browser string. Config
        // headers below are set after this and can replace it.
        if (TextUtils.equals(encryptType, "huazhu_app")) {
            request_12306.setHeader("Accept-Charset", "utf-8");
            request_12306.setHeader("User-Agent", String.format("%s/%s (Linux; Android %s; Build/%s)", "HUAZHU", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.ID));
        } else {
            request_12306.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
        }

        // A header value starting with "^" is a reference resolved from _result and session data.
        // If it resolves to nothing, the raw value, caret included, is sent.
        JSONObject headers = getjobjInJobj(request, "header");
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                String headerValue = headers.getString(headerName);
                if (TextUtils.isEmpty(headerName) || TextUtils.isEmpty(headerValue))
                    continue;

                if (headerValue.startsWith("^")) {
                    Object headerObj = getInputInResponse(headerValue.substring(1), null,/*inputFields*/
                            _result, _session.getSessionData());
                    if (headerObj != null && !TextUtils.isEmpty(headerObj.toString()))
                        headerValue = headerObj.toString();
                }

                request_12306.setHeader(headerName, headerValue);
            }
        }

        // The cookie store is told the current url during the fetch and cleared after doFinished.
        PersistentCookieStore.getInstance(context, _type).setCurentRequestUrl(url);

        HttpFetcher httpFetcher = HttpFetcher.createInstance(context, _type);

        String fileLog = "";
        if (Constants.DEBUG) {
            fileLog = FileLoggerSource.createNetLog(request_12306, _postData);
        }

        // The whole body is read into memory, because it is decrypted, logged and handed to the
        // rules as _receiveData.
        byte[] bytes = TypeUtils.convertInputStreamToBytes(httpFetcher.fetchStream(request_12306));

        if (Constants.DEBUG) {
            String result = TypeUtils.convertInputStreamToString(new ByteArrayInputStream(bytes));
            fileLog += "[" + TimeUtil.getNowYMDHMSString() + "] 请求结果:" + result;
            LogSourceFactory.createNetLogSource().writeLog(fileLog);
        }

        // Decryption and rule parsing happen on this background thread; doHttpRequest rethrows
        // their exceptions to the rule engine.
        doFinished(request, bytes, resultKey);
        PersistentCookieStore.getInstance(context, _type).setCurentRequestUrl("");
    }

    /**
     * Decrypts the body when a resultKey was sent and decodes it as text. It then either stores
     * the raw text as resultStr when _isUseWeb is set, or runs the error rules followed by
     * result_parserules. Both rule lists run on a scratch map whose _receiveData is the raw bytes.
     */
    private void doFinished(JSONObject request, byte[] bytes, String resultKey) throws JSONException, Exception {
        if (_result == null)
            _result = new HashMap<String, Object>();

        // 需要对返回结果进行解码
        if (!TextUtils.isEmpty(resultKey))
            bytes = RequestFactory.decryptResultBytes(bytes, resultKey);
        String result = TypeUtils.convertInputStreamToString(new ByteArrayInputStream(bytes));

        Debug.log(TAG, "return str:" + result);
        // A body containing the network-error marker is a failure: the text before the marker
        // becomes the message, and the text after the 20-character prefix goes into the error
        // report. A body of 20 characters or fewer gets the standard bad-network text.
        if (!TextUtils.isEmpty(result) && result.contains("huolierror:neterror")) {
            int idx = result.indexOf("huolierror:neterror:");
            if (result.length() > 20) {
                setResult(RESULT_FAIL, result.substring(0, idx));
                appendErrorStep(null, result.substring(idx + 20));
            } else {
                setResult(RESULT_FAIL, InnmallAppContext.context.getString(R.string.bad_network));
            }
            return;
        }

        if (_isUseWeb) {
            _result.put("resultStr", result);
        } else {
            // Response rules for this request; a missing list means the response is only checked
            // for errors.
            JSONArray result_parserules = getJarrInJobj(request, "result_parserules");

            // errorRule names a list in commRules; without it the shared comm_error list is used.
            // Error rules write to the scratch map and, for keys without "tmp", to _result too, so
            // doTask's later scan also sees their Error keys.
            String errorRule = getStrInJobj(request, "errorRule");
            JSONArray errorRules = null;
            if (errorRule != null) {
                errorRules = getJarrInJobj(_configPool.getJSONObject("commRules"), errorRule);
            } else {
                errorRules = getJarrInJobj(_configPool.getJSONObject("commRules"), "comm_error");
            }

            // Scratch map used as the query for the response rules; _receiveData is the raw,
            // possibly decrypted, bytes that stream_to_* commands read.
            Map<String, Object> parseResult = new HashMap<String, Object>();
            parseResult.put("_receiveData", bytes);
            // 检查错误的处理
            {
                if (errorRules != null && errorRules.size() > 0) {
                    parseByRules(errorRules, parseResult, _result);
                }

                Iterator<Entry<String, Object>> iterator = parseResult.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, Object> item = iterator.next();
                    if (item.getKey().contains("Error") && item.getValue() != null
                            && !TextUtils.isEmpty(item.getValue().toString())) {
                        setResult(RESULT_FAIL, item.getValue().toString());
                        return;
                    }
                }
            }

            if (result_parserules != null && result_parserules.size() > 0) {
                parseByRules(result_parserules, parseResult, _result);
                // 判断是否有错误信息出现
                Iterator<Entry<String, Object>> iterator = parseResult.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, Object> item = iterator.next();
                    if (item.getKey().contains("Error") && item.getValue() != null
                            && !TextUtils.isEmpty(item.getValue().toString())) {
                        setResult(RESULT_FAIL, item.getValue().toString());
                        return;
                    }
                }

                // When not silent, AlertMsg is removed before the toast is posted, so it shows
                // once and is not returned. A silent task leaves it in the result.
                if (!silence && _result.containsKey("AlertMsg") && !TextUtils.isEmpty(_result.get("AlertMsg").toString())) {
                    final String msg = _result.get("AlertMsg").toString();
                    _result.remove("AlertMsg");
                    InnmallAppContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.makeText(context, msg, MyToast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }
        {
            // With loop "1", a positive waitTime in _result makes the thread sleep that many
            // seconds after the response, e.g. 3 sleeps for three seconds, with no 1-second cap.
            // The entry stays in _result, so the next request's pre-wait reads it, caps it and
            // removes it.
            int url_waitTime = TypeUtils.IntFromObjMap(_result, "waitTime");
            String loop = getStrInJobj(request, "loop");
            if (url_waitTime > 0 && !TextUtils.isEmpty(loop)) {
                if ("1".equals(loop)) {
                    Thread.sleep(url_waitTime * 1000);
                    Debug.log(TAG, "====== THREAD WAITING AT LOOP...%ss ======", url_waitTime);
                }
            }

        }
    }

    /**
     * Collects rule failures as "command ERROR:message" lines. doTask sends it with function
     * reports and then replaces it.
     */
    StringBuffer customErrorStack = new StringBuffer();

    /**
     * Empty messages are ignored. A null rule writes the line without a command prefix.
     */
    private void appendErrorStep(JSONObject runRule, String errorMsg) {
        if (TextUtils.isEmpty(errorMsg))
            return;
        if (runRule != null)
            customErrorStack.append(getStrInJobj(runRule, "command"));
        customErrorStack.append(" ERROR:").append(errorMsg).append("\n");
    }

    /**
     * 解析命令
     */
    private boolean parseByRules(JSONArray rules, Map<String, Object> query, Map<String, Object> result)
            throws JSONException, Exception {
        // Interprets each rule in order. It resolves the rule's "in" reference and handles
        // needlogin, then either sends an HTTP request when there is no command, or runs the named
        // command. The command's output is stored under "out". Returns false on a failure code,
        // cancellation, a failed login or an "ok" rule with no output. Nested rule lists recurse
        // with the same maps.
        for (int m = 0; m < rules.size(); m++) {
            // Checked before each rule, so any non-OK code set anywhere, even in a nested list,
            // stops the remaining rules at every level.
            if (_resultCode != RESULT_OK) {
                return false;
            }
            if (isCancelled()) {
                return false;
            }

            JSONObject runRule = rules.getJSONObject(m);
            if (runRule == null)
                continue;

            String command = getStrInJobj(runRule, "command");
            String outKey = getStrInJobj(runRule, "out");
            Object inKey = getObjInJobj(runRule, "in");

            String result_cmd = getStrInJobj(runRule, "result");

            // inValue is resolved once, before the command runs. Commands that take other
            // references, such as new, key or value, resolve those themselves.
            Object inValue = getInputInResponse(inKey, query, result, _session.getSessionData());

            //如果需要登录
            if ("true".equalsIgnoreCase(getStrInJobj(runRule, "needlogin"))) {

                // needlogin gives the helper a copy of _query with this rule's logintype. If that
                // type is not logged in, a synchronous login runs on this task. A failed login
                // ends with RESULT_CLOSE when the user closed the screen, and with a failure
                // otherwise.
                HashMap<String, Object> loginqury = new HashMap<String, Object>(1);
                String loginType = getStrInJobj(runRule, "logintype");
                if (TextUtils.isEmpty(loginType)) {
                    appendErrorStep(runRule, "needlogin没设置logintype");
                    setResult(RESULT_FAIL, "");
                }
                loginqury.putAll(_query);
                loginqury.put("logintype", loginType);

                // The context is cast to Activity here, so rules with needlogin require the task
                // to be created with an Activity.
                LoginHelper helper1 = new LoginHelper((Activity) context, _type, loginqury, true, this);
                if (!helper1.isLogin(loginType)) {
                    LoginHelper.HttpTaskLoginBuck backinfo = new LoginHelper.HttpTaskLoginBuck();//需要使用httptask同步请求
                    if (!silence && !neverShowDialog && (getDialog() == null || !getDialog().isShowing())) {
                        updateCustomMessage("正在努力登录...");
                    }
                    helper1.login(HttpTask.this, silence, backinfo);
                    if (isCancelled()) {
                        setResult(RESULT_FAIL, "");
                        return false;
                    }
                    if (!helper1.isLogin(backinfo.logintype)) {
                        if (backinfo.resultCode == RESULT_CLOSE) {
                            setResult(RESULT_CLOSE, "");
                        } else {
                            setResult(RESULT_FAIL, "登录失败~");
                        }
                        return false;
                    }
                }
            }

            // A rule without a command is an HTTP request. The step counter counts these for the
            // function's error report.
            if (TextUtils.isEmpty(command)) {
                _functionStep++;
                doHttpRequest(runRule);
                continue;
            }
            Object outValue = null;
            // execute shows wait text, may open a screen and block until it answers, and then runs
            // the named function.
            if (TextUtils.equals(command, "execute")) {
                String waitDesc = getStrInJobj(runRule, "waitDesc");
                String noshowwaitdesc = getStrInJobj(runRule, "nowaitdesc");

                // In debug builds the www_getvcode action never shows wait text.
                if (Constants.DEBUG && TextUtils.equals(_action,"www_getvcode")){
                    noshowwaitdesc = "true";
                }

                // The default wait text is used only when the rule gives none and no dialog is
                // already showing.
                if (TextUtils.isEmpty(waitDesc) && (getDialog() == null || !getDialog().isShowing())) {
                    waitDesc = InnmallAppContext.context.getString(R.string.wait_content);
                }
                if (!TextUtils.equals(noshowwaitdesc, "true") && !TextUtils.isEmpty(waitDesc) && !silence && !neverShowDialog) {
                    updateCustomMessage(waitDesc);
                }
                // Screens are never opened in auto-login mode, so an auto-login script cannot
                // block waiting for the user.
                if (mode != MODE_AUTOLOGIN) {
                    String ui = getStrInJobj(runRule, "ui");
                    final String local_ui = getStrInJobj(runRule, "local_ui");
                    JSONObject settings = getjobjInJobj(_configPool, "settings");
                    JSONObject inputfields = getjobjInJobj(settings, "input_fields");
                    if (!TextUtils.isEmpty(ui) || !TextUtils.isEmpty(local_ui)) {
                        // local_ui opens the app's own login form, but only for loginwithui with
                        // both credentials already in the query. The lock is cached under
                        // BaseFormActivity inside the posted Runnable, just before launch.
                        if (!TextUtils.isEmpty(local_ui) && TextUtils.equals(_action, "loginwithui") &&
                                !TextUtils.isEmpty(Util.getStrInMap(_query, "username")) &&
                                !TextUtils.isEmpty(Util.getStrInMap(_query, "passwd"))) {
                            //loginwithui且已有账号信息时，打开本地登录页并填充
                            InnmallAppContext.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    InnmallAppContext.getInstance().setObjCache(lock, BaseFormActivity.class);
                                    HotelLoginActivity.launch(context, _type, _query, local_ui);
                                }
                            });
                        } else if (inputfields != null && inputfields.containsKey(ui)) {
                            // Otherwise ui names an entry in settings.input_fields. Only type
                            // "web" with a link opens anything: the entry's input rules run first,
                            // a "_" link is resolved, and its params are appended as for a GET.
                            JSONObject input_obj = getjobjInJobj(inputfields, ui);
                            String ui_type = input_obj.getString("type");
                            final String link = getStrInJobj(input_obj, "link");
                            if (TextUtils.equals("web", ui_type) && !TextUtils.isEmpty(link)) {
                                //先预解析链接
                                parseInputRule(input_obj);
                                String webLink = link;
                                if (!TextUtils.isEmpty(link) && link.startsWith("_")) {
                                    Object linkValue = getInputInResponse(link, query, _result, _session.getSessionData());
                                    if (linkValue == null || TextUtils.isEmpty(linkValue.toString())) {
                                        webLink = "";
                                    } else {
                                        webLink = linkValue.toString();
                                    }
                                }
                                final String requestUrl = parseGetParam(webLink, input_obj);
                                if (!TextUtils.isEmpty(requestUrl)) {
                                    InnmallAppContext.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            InnmallAppContext.getInstance().setObjCache(lock, WebViewActivity.class);
                                            WebViewActivity.launch(context, requestUrl, null, _query, _type, 0);
                                        }
                                    });
                                }
                            }
                        }
                        // The dialog is hidden while the task thread waits on lock for the
                        // screen's answer.
                        synchronized (lock) {
                            tempDismissDialog();
                            lock.wait();
                            //从其他页面返回，需要重新显示
                        }
                        // close, set by the screen, ends this rule list with RESULT_CLOSE. It is
                        // reset so the same lock can serve a later screen.
                        if (lock.close) {
                            lock.close = false;
                            setResult(RESULT_CLOSE, "");
                            return true;
                        }
                        // Values returned by the screen go into both _query and _result, then are
                        // cleared from the lock.
                        if (lock.params != null) {
                            _query.putAll(lock.params);
                            _result.putAll(lock.params);
                            lock.params = null;
                        }
                        tempShowDialog();
                        // executeNext false ends this rule list as a success with an empty
                        // message.
                        if (!lock.executeNext) {
                            //后续请求被告知不需要执行时
                            setResult(RESULT_OK, "");
                            return true;
                        }
                    }
                }
                String function = getStrInJobj(runRule, "function");
                // In auto-login mode, autologin "false" marks a step that needs the user, so the
                // task fails instead.
                String autologin = getStrInJobj(runRule, "autologin");//自动登录，true为需要继续执行， false为不需要执行
                if (mode == MODE_AUTOLOGIN && (TextUtils.equals(autologin, "false"))) {
                    setResult(RESULT_FAIL, "登录失败~");
                    return false;
                }
                // Starting a function resets the step counter and runs it through doTask, which
                // reports it. The outer list then continues with the same maps.
                if (!TextUtils.isEmpty(function)) {
                    _currentFunction = function;
                    _functionStep = 0;
                    doFunction(function);
                }
            } else if (TextUtils.equals("web", command)) {
                // web resolves the url as in execute, then opens WebViewActivity with controllers
                // parsed from "control" and waits. Returned values go only into _query, and there
                // is no executeNext check.
                String url = getStrInJobj(runRule, "url");
                parseInputRule(runRule);
                if (!TextUtils.isEmpty(url) && url.startsWith("_")) {
                    Object urlValue = getInputInResponse(url, query, _result, _session.getSessionData());
                    if (urlValue == null || TextUtils.isEmpty(urlValue.toString())) {
                        url = "";
                    } else {
                        url = urlValue.toString();
                    }
                }
                url = parseGetParam(url, runRule);
                if (!TextUtils.isEmpty(url)) {

                    final String requestUrl = url;
                    final ArrayList<WebController> mWebControllers = parseWebControl(getJarrInJobj(runRule, "control"));
                    InnmallAppContext.getInstance().setObjCache(lock, WebViewActivity.class);
                    InnmallAppContext.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            WebViewActivity.launch(context, requestUrl, mWebControllers, _query, _type, 0);
                        }
                    });
                    // Blocks until the web screen notifies the lock.
                    synchronized (lock) {
                        lock.wait();
                    }
                    // Closing the web screen ends this rule list with RESULT_CLOSE and resets the
                    // flag.
                    if (lock.close) {
                        lock.close = false;
                        setResult(RESULT_CLOSE, "");
                        return true;
                    }
                    if (lock.params != null) {
                        _query.putAll(lock.params);
                        lock.params = null;
                    }
                }
            } else if ("var_to_var".equals(command)) {
                // Plain copy; an unresolved input yields null, which removes the out key below.
                outValue = inValue;
            } else if ("stream_to_json".equals(command)) {
                // Decodes the bytes as UTF-8 and parses a JSON object, then an array if that
                // fails. If the array parse also fails, its exception leaves parseByRules and
                // fails the task in doTask.
                if (inValue == null || !(inValue instanceof byte[])) {
                    appendErrorStep(runRule, "inValue == null || inValue not instanceof byte[]");
                } else {
                    String valueStr = byte2string((byte[]) inValue);
                    outValue = valueStr;
                    try {
                        outValue = JSON.parseObject(valueStr);
                    } catch (JSONException e) {
                        outValue = JSON.parseArray(valueStr);
                    }
                }
            } else if ("json_get_array".equals(command)) {
                if (inValue == null || !(inValue instanceof JSONObject)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // The item must hold an array; anything else yields null from getJarrInJobj.
                    String item = getStrInJobj(runRule, "item");
                    outValue = getJarrInJobj((JSONObject) inValue, item);
                }
            } else if ("array_get_subItemArray".equals(command)) {
                if (inValue == null || !(inValue instanceof JSONArray)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // Collects the "item" field of each object element that has it and skips the
                    // rest. E.g. [{a:1},{b:2},{a:3}] with item a gives [1,3].
                    JSONArray inArray = (JSONArray) inValue;
                    String item = getStrInJobj(runRule, "item");
                    outValue = new JSONArray();
                    int newIdx = 0;
                    for (int i = 0; i < inArray.size(); i++) {
                        JSONObject subJobj = getJobjInJarr(inArray, i);
                        if (subJobj != null) {
                            if (subJobj.containsKey(item)) {
                                ((JSONArray) outValue).add(newIdx++, subJobj.get(item));
                            }
                        }
                    }
                }
            } else if ("array_item_sum".equals(command)) {
                //array中都为int类型 求和
                if (inValue != null && inValue instanceof JSONArray) {
                    // Each non-null element is parsed as an int and the total is output as text,
                    // e.g. [1,"2",3] gives "6". A non-numeric element throws
                    // NumberFormatException, and the task fails.
                    JSONArray array = (JSONArray) inValue;
                    int sum = 0;
                    for (int i = 0; i < array.size(); i++) {
                        Object string = getObjInJarr(array, i);
                        if (string != null) {
                            sum += Integer.parseInt(string.toString());
                        }
                    }
                    outValue = String.valueOf(sum);
                } else if (inValue != null && inValue instanceof List) {
                    List disArray = (List) inValue;
                    int sum = 0;
                    for (int i = 0; i < disArray.size(); i++) {
                        Object string = disArray.get(i);
                        if (string != null) {
                            sum += Integer.parseInt(string.toString());
                        }
                    }
                    outValue = String.valueOf(sum);
                } else {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                }
            } else if ("random".equals(command)) {
                // Makes a number with exactly length digits: random in [0,1) times 10^(len-1),
                // plus 10^(len-1), truncated. Length 3 gives 100 to 199. With fmt float, "0." is
                // prefixed, e.g. "0.157". A missing fmt or length yields null.
                String fmt = getStrInJobj(runRule, "fmt");
                String length = getStrInJobj(runRule, "length");
                if (!TextUtils.isEmpty(fmt) && !TextUtils.isEmpty(length)) {
                    int len = Integer.valueOf(length);
                    long num = (long) ((Math.random()) * Math.pow(10, len - 1) + Math.pow(10, len - 1));
                    if (TextUtils.equals(fmt, "float")) {
                        outValue = "0." + String.valueOf(num);
                    } else {
                        outValue = String.valueOf(num);
                    }
                }
            } else if ("trim".equals(command)) {
                // A null input only records an error step; its out key is then removed below.
                if (inValue != null) {
                    outValue = inValue.toString().trim();
                } else {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                }
            }
            else if ("trimall".equals(command)) {
                if (inValue != null) {
                    // Removes every ASCII space, CR and LF, and the literal &nbsp; entity, e.g. "
                    // a b\r\n" gives "ab". Tabs are kept.
                    outValue = inValue.toString().replaceAll(" ", "").replace("\r\n", "")
                    .replace("\n", "").replace("\r", "").replace("&nbsp;", "");
                } else {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                }
            }else if ("stream_to_html".equals(command)) {
                // Parses HTML only when the decoded text contains "html". It evaluates the XPath,
                // preferring axpath over xpath, after handleXPathString rewrites it. The matches
                // are shaped by type, which defaults to text: array, form, or a single value from
                // the first match. XPath errors are logged and leave the output null.
                if (inValue == null || !(inValue instanceof byte[])) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    String htmlStr = byte2string((byte[]) inValue);
                    if (htmlStr.contains("html")) {
                        String axpath = getStrInJobj(runRule, "axpath");
                        String xpath = TextUtils.isEmpty(axpath) ? getStrInJobj(runRule, "xpath") : axpath;
                        // Missing both paths throws, and the task fails through doTask.
                        if (TextUtils.isEmpty(axpath) && TextUtils.isEmpty(xpath))
                            throw new Exception("缺少axpath或xpath");
                        xpath = handleXPathString(xpath);
                        String xtype = getStrInJobj(runRule, "type");
                        if (xtype == null)
                            xtype = "text";
                        String exclude = getStrInJobj(runRule, "exclude");

                        Object[] elements = null;
                        try {
                            elements = new HtmlCleaner().clean(htmlStr).evaluateXPath(xpath);
                        } catch (Exception e) {
                            Debug.log(TAG, "====== STREAM TO HTML[ERROR]======\n" + "xpath:%s", xpath);
                        }
                        if (elements != null && elements.length > 0) {
                            // Non-element matches, such as text or attribute values, are added as
                            // strings, wrapped in {_item} when type contains dictionary. Element
                            // matches add their text or the node itself. A type with neither text
                            // nor element adds nothing, unless it contains dictionary, which adds
                            // {_item:null}.
                            if (xtype.contains("array")) {
                                List<Object> list = new ArrayList<Object>();
                                outValue = list;
                                for (Object object : elements) {
                                    if (object != null && !(object instanceof TagNode)) {
                                        if (xtype.contains("dictionary")) {
                                            Map<String, Object> stringItem = new HashMap<String, Object>();
                                            stringItem.put("_item", object.toString());
                                            list.add(stringItem);
                                        } else {
                                            list.add(object.toString());
                                        }
                                        continue;
                                    }
                                    TagNode element = (TagNode) object;
                                    if (element == null) {
                                        continue;
                                    }
                                    Map<String, Object> object2 = null;
                                    Object value = null;
                                    if (xtype.contains("dictionary")) {
                                        object2 = new HashMap<String, Object>();
                                    }
                                    if (xtype.contains("text")) {
                                        value = element.getText().toString();
                                    } else if (xtype.contains("element")) {
                                        value = element;
                                    }

                                    if (object2 != null) {
                                        object2.put("_item", value);
                                        list.add(object2);
                                    } else if (value != null) {
                                        list.add(value);
                                    }
                                }
                            } else if (xtype.contains("form")) {
                                // Builds a name-to-value map from input elements and skips
                                // excluded names. A repeated name gets "innmall_A_" plus its match
                                // index appended, so both values survive; getMappingPostQuery cuts
                                // the suffix off again when posting the form.
                                Map<String, Object> dic = new HashMap<String, Object>();
                                outValue = dic;
                                List<String> exclude_keys = new ArrayList<String>();
                                if (!TextUtils.isEmpty(exclude)) {
                                    String[] exclude_split = exclude.split(",");
                                    exclude_keys = TypeUtils.arrayToArrayList(exclude_split);
                                }
                                int index = 0;
                                for (Object object : elements) {

                                    TagNode element = (TagNode) object;
                                    if (element == null) {
                                        index++;
                                        continue;
                                    }
                                    if ("input".equals(element.getName())) {
                                        Map<String, String> attributes = element.getAttributes();
                                        String key = attributes.get("name");
                                        String value = attributes.get("value");
                                        if (TextUtils.isEmpty(key) || exclude_keys.contains(key)) {
                                            continue;
                                        }
                                        if (dic.containsKey(key)) {
                                            key = key + "innmall_A_" + index;
                                        }
                                        dic.put(key, value);
                                        Debug.log(TAG, "====== FORM ======");
                                        Debug.log(TAG, "%s\n%s\n", key, value == null ? "" : value.toString());
                                    }
                                    index++;
                                }
                            } else {
                                // Only the first match is used. An element gives its text, itself
                                // (type element) or nothing, optionally wrapped in {_item}; a text
                                // match gives its string.
                                Object firstObj = elements[0];
                                if (firstObj != null && firstObj instanceof TagNode) {
                                    TagNode element = (TagNode) elements[0];
                                    Map<String, Object> object2 = null;
                                    Object value = element;
                                    if (xtype.contains("dictionary")) {
                                        object2 = new HashMap<String, Object>();
                                    }
                                    if (xtype.contains("text")) {
                                        value = element.getText().toString();
                                    } else if (!xtype.contains("element")) {
                                        value = null;
                                    }
                                    if (object2 == null) {
                                        if (value != null)
                                            outValue = value;
                                    } else {
                                        object2.put("_item", value);
                                        outValue = object2;
                                    }
                                } else if (firstObj != null && firstObj instanceof CharSequence) {
                                    outValue = firstObj.toString();
                                }
                            }

                        }
                    }
                }
            } else if ("html_to_var".equals(command)) {
                // Walks a path from a stored element with getValueForElement. Without "array" in
                // type only the first hit is output; an empty hit list gives null.
                if (inValue == null || !(inValue instanceof TagNode)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    TagNode element = (TagNode) inValue;
                    String path = getStrInJobj(runRule, "path");
                    String type = getStrInJobj(runRule, "type");
                    List<Object> elements = getValueForElement(element, path);
                    if (elements != null) {
                        outValue = elements.size() > 0 ? (TextUtils.isEmpty(type) || !type.contains("array")) ? elements
                                .get(0) : elements : null;
                    }
                    if (!TextUtils.isEmpty(path) && outValue != null) {
                        Debug.log(TAG, "====== HTML ELEMENT ======");
                        Debug.log(TAG, "%s\n%s\n", path, outValue.toString());
                    }
                }
            } else if ("json_get_string".equals(command)) {
                if (inValue == null || !(inValue instanceof JSONObject)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // The value's text is output; a missing key or a non-object input yields null.
                    String alert = getStrInJobj(runRule, "item");
                    JSONObject jsonObject = (JSONObject) inValue;
                    Object obj = getObjInJobj(jsonObject, alert);
                    if (obj != null) {
                        outValue = obj.toString();
                    }
                    if (!TextUtils.isEmpty(alert) && jsonObject != null) {
                        Debug.log(TAG, "====== JSON ======\n" + alert);
                    }
                }
            } else if ("json_to_string".equals(command)) {
                // Works for any input, e.g. a JSONObject becomes its JSON text.
                if (inValue != null) {
                    outValue = inValue.toString();
                }
            } else if ("json_get_bool".equals(command)) {
                if (inValue == null || !(inValue instanceof JSONObject)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // Only a real Boolean maps to "1" or "0"; a string such as "true" yields null.
                    String boolKey = getStrInJobj(runRule, "item");
                    Object boolObj = getObjInJobj((JSONObject) inValue, boolKey);
                    boolean bool = false;
                    if (boolObj instanceof Boolean) {
                        bool = (Boolean) boolObj;
                        outValue = bool ? "1" : "0";
                    }
                }
            } else if ("string_to_json".equals(command)) {
                // Same object-then-array parsing as stream_to_json, but for text already decoded.
                if (inValue == null || !(inValue instanceof String)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    String valueStr = String.valueOf(inValue);
                    outValue = valueStr;
                    try {
                        outValue = JSON.parseObject(valueStr);
                    } catch (JSONException e) {
                        outValue = JSON.parseArray(valueStr);
                    }
                }
            } else if ("json_get_subjson".equals(command)) {
                if (inValue == null || !(inValue instanceof JSONObject)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // Tries a nested object first and falls back to an array under the same key.
                    String path = getStrInJobj(runRule, "item");
                    JSONObject json = getjobjInJobj((JSONObject) inValue, path);
                    // 不是json对象时按json数组取
                    if (json != null) {
                        outValue = json;
                    } else {
                        JSONArray array = getJarrInJobj((JSONObject) inValue, path);
                        outValue = array;
                    }
                }
            } else if ("string_replace".equals(command)) {
                if (inValue == null) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // The replacement is itself a reference and must resolve to a String;
                    // otherwise the input passes through unchanged. An "@" prefix makes it
                    // literal, e.g. new "@-" replaces each occurrence of old with "-".
                    String oldStr = getStrInJobj(runRule, "old");
                    String newStr = getStrInJobj(runRule, "new");
                    Object newObj = getInputInResponse(newStr, query, result, _session.getSessionData());

                    String oldString = inValue.toString();
                    if (!TextUtils.isEmpty(oldString) && !TextUtils.isEmpty(oldStr) && newObj != null
                            && newObj instanceof String) {
                        outValue = oldString.replace(oldStr, newObj.toString());
                    } else {
                        outValue = oldString;
                        if (newObj == null)
                            appendErrorStep(runRule, "new == null");
                    }
                }
            } else if ("string_to_array".equals(command)) {
                if (inValue == null || !(inValue instanceof String)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // The separator is a regular expression for String.split. handleEscapeString
                    // doubles backslashes and escapes a lone "(" only when the input contains the
                    // separator literally. E.g. "a,b,c" with "," gives [a,b,c], and input without
                    // the separator gives a one-element list.
                    String splitStr = getStrInJobj(runRule, "split");
                    String str = String.valueOf(inValue);
                    outValue = str;
                    if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(splitStr)) {
                        String[] split;
                        if (str.contains(splitStr)) {
                            splitStr = handleEscapeString(splitStr);
                            split = str.split(splitStr);
                        } else {
                            split = new String[] { str };
                        }
                        List<String> list = new ArrayList<String>(split.length);
                        outValue = list;
                        for (String string : split) {
                            list.add(string);
                        }
                    }
                }
            } else if ("array_item_to_dictionary".equals(command)) {
                if (inValue != null && inValue instanceof List) {
                    // Wraps each item as {_item: value} and writes the new list back under the
                    // "in" key rather than "out", replacing the input.
                    List<String> list = (List<String>) inValue;

                    List<Object> array = new ArrayList<Object>(list.size());
                    outValue = array;
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("_item", list.get(i));
                        array.add(item);
                    }
                    outKey = String.valueOf(inKey);
                }
            } else if ("regular_text".equals(command) || "regular_multiple_text".equals(command)) {
                if (inValue == null || !(inValue instanceof String)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // Utils.findMatch returns the match or the given group number;
                    // regular_multiple_text is handled in exactly the same way here.
                    String valueStr = String.valueOf(inValue);
                    String regular = getStrInJobj(runRule, "regular");
                    String group = getStrInJobj(runRule, "group");

                    if (TextUtils.isEmpty(group)) {
                        outValue = Utils.findMatch(valueStr, regular);
                    } else {
                        outValue = Utils.findMatch(valueStr, regular, Integer.parseInt(group));
                    }
                }
            } else if ("regular_array".equals(command)) {
                if (inValue != null && inValue instanceof String) {
                    // Utils.findMatches supplies every match for the pattern; a non-string input
                    // yields null.
                    outValue = Utils.findMatches(String.valueOf(inValue), getStrInJobj(runRule, "regular"));
                }
            } else if ("array_get_item".equals(command)) {
                if (inValue == null || !(inValue instanceof List)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // position must be a numeric string; an index outside the list throws, and the
                    // task fails. Type text outputs the element's string, and any other type
                    // yields null.
                    String i = getStrInJobj(runRule, "position");
                    String type = getStrInJobj(runRule, "type");
                    if (TextUtils.isEmpty(type)) {
                        outValue = ((List<Object>) inValue).get(Integer.parseInt(i));
                    } else if (TextUtils.equals("text", type)) {
                        outValue = ((List<Object>) inValue).get(Integer.parseInt(i)).toString();
                    }

                }
            } else if ("regular_text_replace".equals(command)) {
                if (inValue != null && inValue instanceof String) {
                    // Finds text with Utils.findMatch and replaces every literal occurrence of it,
                    // with new or with nothing. E.g. "ab12cd12" with \d+ finds "12" and, with no
                    // new value, gives "abcd".
                    String valueStr = String.valueOf(inValue);
                    outValue = valueStr;
                    String _regular = getStrInJobj(runRule, "regular");
                    String newStr = getStrInJobj(runRule, "new");
                    String group = getStrInJobj(runRule, "group");

                    String find;
                    if (TextUtils.isEmpty(group)) {
                        find = Utils.findMatch(valueStr, _regular);
                    } else {
                        find = Utils.findMatch(valueStr, _regular, Integer.parseInt(group));
                    }

                    if (!TextUtils.isEmpty(find)) {
                        if (!TextUtils.isEmpty(newStr)) {
                            outValue = valueStr.replace(find, newStr);
                        } else {
                            outValue = valueStr.replace(find, "");
                        }
                    }
                }
            } else if ("stream_to_string".equals(command)) {
                if (inValue != null && inValue instanceof byte[]) {
                    // Decodes the bytes as UTF-8.
                    outValue = byte2string((byte[]) inValue);
                }
            } else if ("stream_gbk_to_utf8".equals(command)) {
                if (inValue != null && inValue instanceof byte[]) {
                    // Re-encodes GBK bytes as UTF-8 bytes, so later stream_to_* commands, which
                    // decode as UTF-8, read them correctly.
                    outValue = EncodingUtils.getString((byte[]) inValue, "gbk").getBytes("utf8");
                }
            } else if ("array_to_string".equals(command)) {
                if (inValue == null || !(inValue instanceof JSONArray)) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // Each element is a reference, with "@" for literals. Unresolved ones are
                    // skipped and the rest joined with "join", which defaults to empty. E.g.
                    // ["@a","x","@c"] with join "-" and x = "b" gives "a-b-c".
                    JSONArray inArray = (JSONArray) inValue;
                    String sp = getStrInJobj(runRule, "join");
                    if (sp == null)
                        sp = "";
                    if (inArray.size() > 0 && sp != null) {
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < inArray.size(); i++) {
                            Object tmpObj = getInputInResponse(inArray.getString(i), query, result, _session
                                    .getSessionData());
                            if (tmpObj != null) {
                                list.add(tmpObj.toString());
                            }
                        }
                        outValue = TextUtils.join(sp, list.toArray());
                    }
                }
            } else if ("array_loop_parse".equals(command)) {
                if (inValue == null || (!(inValue instanceof List) && !(inValue instanceof JSONArray))) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // Runs the nested rules once per non-null element, with the element in query
                    // under "_item", so nested rules can address _item or _item(field). The last
                    // element stays in query afterwards.
                    List<Object> loopList = null;
                    if (inValue instanceof List) {
                        loopList = (List<Object>) inValue;
                    } else if (inValue instanceof JSONArray) {
                        JSONArray inArray = (JSONArray) inValue;
                        loopList = new ArrayList<Object>(inArray.size());
                        for (int i = 0; i < inArray.size(); i++) {
                            loopList.add(inArray.get(i));
                        }
                    }

                    JSONArray array = getJarrInJobj(runRule, "rules");
                    for (int index = 0; index < loopList.size(); index++) {
                        Object item = loopList.get(index);
                        if (item != null) {
                            query.put("_item", item);
                            parseByRules(array, query, result);
                        }
                    }
                }
            } else if ("switch".equals(command)) {
                // case and rules are parallel arrays. The first case whose resolved value matches
                // inValue's text chooses the rule list. Otherwise the case whose raw text equals
                // fix_case is used, and otherwise default_rules. No output is stored.
                JSONArray cases = getJarrInJobj(runRule, "case");
                JSONArray array = getJarrInJobj(runRule, "rules");
                JSONArray defaultRules = getJarrInJobj(runRule, "default_rules");
                int idx_has = -1;
                boolean hasIdx = false;
                String fix_case = getStrInJobj(runRule, "fix_case");

                int idx_fix = -1;

                // A malformed switch only records an error step and runs no branch.
                if (cases == null || array == null || (cases.size() != array.size())) {
                    appendErrorStep(runRule, "switch配置文件格式不正确");
                } else {
                    // 先判断是否有匹配的值
                    for (int j = 0; j < cases.size(); j++) {

                        String caseStr = getStrInJarr(cases, j);
                        //兼容fixcase
                        if (TextUtils.equals(caseStr, fix_case)) {
                            idx_fix = j;
                        }
                        Object caseValue = getInputInResponse(caseStr, query, result, _session.getSessionData());
                        if (caseValue != null && inValue != null && TextUtils.equals(inValue.toString(), caseValue.toString())) {
                            hasIdx = true;
                            idx_has = j;
                            break;
                        }
                    }
                    if (hasIdx) {
                        JSONArray caseRules = array.getJSONArray(idx_has);
                        if (caseRules != null) {
                            parseByRules(caseRules, query, result);
                        }
                    } else if (idx_fix > -1) {
                        JSONArray caseRules = array.getJSONArray(idx_fix);
                        if (caseRules != null) {
                            parseByRules(caseRules, query, result);
                        }
                    } else if (defaultRules != null && defaultRules.size() > 0) {
                        parseByRules(defaultRules, query, result);
                    }
                }
                outKey = null;
            } else if ("include".equals(command)) {
                // Runs a shared rule list from commRules by name with the current maps; an unknown
                // name does nothing.
                String include_key = getStrInJobj(runRule, "name");
                JSONArray array = getJarrInJobj(_configPool.getJSONObject("commRules"), include_key);
                if (array != null && array.size() > 0) {
                    parseByRules(array, query, result);
                }
            } else if ("if".equals(command)) {
                // Takes [left, op, right, type] with both sides resolved; two unresolved sides
                // count as equal. type string (the default) compares text, float and int compare
                // numbers, and length and count use getCount. Only =, ==, > and < are recognised,
                // and any other op behaves as equality. E.g. ["list",">","@0","length"] succeeds
                // when list has items.
                JSONArray ifCost = getJarrInJobj(runRule, "if");
                String left = getStrInJarr(ifCost, 0);
                String opt = getStrInJarr(ifCost, 1);
                String right = getStrInJarr(ifCost, 2);
                String eType = getStrInJarr(ifCost, 3);
                boolean isLeftConst = isConstant(left);
                boolean isRightConst = isConstant(right);

                Object leftValue = left;
                Object rightValue = getInputInResponse(right, query, result, _session.getSessionData());
                leftValue = getInputInResponse(leftValue, query, result, _session.getSessionData());
                int opt_status = 0;
                boolean succ = false;
                if (opt.equals("=") || opt.equals("=="))
                    opt_status = 0;
                else if (opt.equals(">"))
                    opt_status = 1;
                else if (opt.equals("<"))
                    opt_status = -1;
                if (ifCost.size() >= 3) {
                    if (leftValue == null && rightValue == null) {
                        //两个值都未获取到
                        if (opt_status == 0)
                            succ = true;
                    } else if (eType == null || eType.equals("string")) {
                        if (leftValue != null && rightValue != null) {
                            // signum maps compareTo onto -1, 0 or 1, so > and < work on text. "b"
                            // > "a" is true, and "10" < "9" is also true, because the comparison
                            // is by text.
                            if (Integer.signum(leftValue.toString().compareTo(rightValue.toString())) == opt_status)
                                succ = true;
                        }
                    } else if (eType.equals("float") || eType.equals("int")) {
                        if (leftValue != null && rightValue != null) {
                            Double l = Double.parseDouble(leftValue.toString());
                            Double r = Double.parseDouble(rightValue.toString());
                            int s = l.doubleValue() == r.doubleValue() ? 0 : (l > r ? 1 : -1);
                            if (opt_status == s)
                                succ = true;
                        }
                    } else if (eType.equals("length") || eType.equals("count")) {
                        //处理长度计算
                        int l = getCount(leftValue, isLeftConst);
                        int r = getCount(rightValue, isRightConst);
                        int s = l > r ? 1 : (l == r ? 0 : -1);
                        if (opt_status == s)
                            succ = true;
                    }
                }
                // The success branch runs "rules" and the other branch "else_rules"; either may be
                // absent.
                JSONArray greatRules;
                if (succ) {
                    greatRules = getJarrInJobj(runRule, "rules");
                    if (greatRules != null && greatRules.size() > 0) {
                        parseByRules(greatRules, query, result);
                    }
                } else {
                    //走else逻辑
                    JSONArray elseRules = getJarrInJobj(runRule, "else_rules");
                    if (elseRules != null && elseRules.size() > 0) {
                        parseByRules(elseRules, query, result);
                    }
                }
                // Branching commands store no output.
                outKey = null;
            } else if (TextUtils.equals(command, "intdate2date")) {
                //由int的date（时间戳），转换为所需要的文字描述的date
                String dateInt = String.valueOf(inValue);
                // The value is read as milliseconds since the epoch and formatted with the rule's
                // format pattern in the default time zone.
                String formatStr = getStrInJobj(runRule, "format");
                if (!TextUtils.isEmpty(dateInt) && !TextUtils.isEmpty(formatStr)) {
                    long time = Long.valueOf(dateInt);
                    Date date = new Date();
                    date.setTime(time);
                    outValue = new SimpleDateFormat(formatStr).format(date);
                }

            } else if ("webfunc".equals(command)) {
                // Posts the input text to the app's webfunc endpoint for the named func through
                // Caller and stores the decrypted response. A failed call adds an error step and
                // yields null.
                if (inValue == null) {
                    Debug.error(TAG, "webfunc inValue==null");
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    String postData = inValue.toString();
                    Debug.log(TAG, "====== webfunc post str:=====" + postData);
                    String funcName = getStrInJobj(runRule, "func");
                    String postUrl = "/webfunc/v1/";
                    postUrl = BaseProtocol.buildUrl(postUrl) + funcName;
                    Response post;
                    try {
                        post = Caller.getInstance().post(postUrl, postData, true);
                    } catch (Exception e) {
                        post = null;
                        appendErrorStep(runRule, Util.linkString("webFunc:", funcName, "error:", e.toString()));
                    }
                    if (post != null) {
                        String decryptedData = Caller.decryptHttpRes(post.asString());
                        Debug.log(TAG, "====== webfunc return str:=====" + decryptedData);
                        outValue = decryptedData;
                    }
                }
            } else if ("timestamp".equals(command)) {//获取当前时间戳
                // Current time in milliseconds, as text.
                long currentTime = System.currentTimeMillis();
                outValue = String.valueOf(currentTime);
            } else if ("json_append".equals(command)) {//在json中增加key-value
                // Changes the input JSONObject in place. key and value are references, with "@"
                // for literals. No output is produced, so an "out" key on this rule would be
                // removed.
                if (inValue instanceof JSONObject) {
                    String key = getStrInJobj(runRule, "key");
                    String value = getStrInJobj(runRule, "value");
                    Object keyObj = getInputInResponse(key, query, result, _session.getSessionData());
                    Object valueObj = getInputInResponse(value, query, result, _session.getSessionData());
                    if (keyObj != null && valueObj != null) {
                        ((JSONObject) inValue).put(keyObj.toString(), valueObj);//填充action中指定的key-value
                    }
                } else {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                }
            } else if ("string_get_substring".equals(command)) {//根据指定的下标获取string中的一部分文字
                if (inValue == null) {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                } else {
                    // start and end are references, so literals need "@". Negative values count
                    // from the end: "abcdef" with start @-3 gives "def", and with end @-1 gives
                    // "abcde".
                    String str = inValue.toString();
                    String start = getStrInJobj(runRule, "start");//start-substring的起始下标
                    String end = getStrInJobj(runRule, "end");//end-substring的结束下标
                    if (!TextUtils.isEmpty(str)) {
                        int realStart = 0;
                        int realEnd = str.length();
                        Object startObj = getInputInResponse(start, query, result, _session.getSessionData());
                        Object endObj = getInputInResponse(end, query, result, _session.getSessionData());
                        if (startObj != null) {
                            realStart = Integer.parseInt(startObj.toString());
                            if (realStart < 0) realStart = str.length() + realStart;
                        }
                        if (endObj != null) {
                            realEnd = Integer.parseInt(endObj.toString());
                            if (realEnd < 0) realEnd = str.length() + realEnd;
                        }
                        outValue = str.substring(realStart, realEnd);
                    }
                }
            } else if ("calculator".equals(command)) {//加减乘除等计算
                // Resolves each array element and joins them into an expression for
                // Caculate.computeExpr. E.g. ["a","@+","@2"] with a = 3 gives "3+2", which is 5.0,
                // or "5" with out_type int (truncated). Fewer than three elements, or any
                // unresolved one, throws; non-array input does nothing.
                if (inValue instanceof JSONArray) {
                    JSONArray array = (JSONArray) inValue;
                    if (array == null || array.size() < 3) {
                        throw new Exception("in参数错误");
                    }
                    String out_type = getStrInJobj(runRule, "out_type");
                    StringBuffer expression = new StringBuffer();
                    for (int i = 0; i < array.size(); i++) {
                        String toSave = array.getString(i);
                        Object realSave = getInputInResponse(toSave, query, result, _session.getSessionData());
                        if (realSave == null) {
                            throw new Exception("in参数错误:" + toSave + "为空");
                        }
                        expression.append(realSave);
                    }
                    double calcResult = Caculate.computeExpr(expression.toString());
                    if (TextUtils.equals("int", out_type)) {
                        outValue = String.valueOf((int) calcResult);
                    } else {
                        outValue = String.valueOf(calcResult);
                    }
                }
            } else if (TextUtils.equals("transcoding", command)) {
                // Unknown methods pass the value through; base64encode accepts raw bytes or text.
                String method = getStrInJobj(runRule, "method");
                if (inValue != null) {
                    if (TextUtils.equals(method, "urlencode")) {
                        outValue = URLEncoder.encode(inValue.toString(), "UTF-8");
                    } else if (TextUtils.equals(method, "urldecode")) {
                        outValue = URLDecoder.decode(inValue.toString(), "UTF-8");
                    } else if (TextUtils.equals(method, "base64encode")) {
                        if (inValue instanceof byte[]) {
                            outValue = new String(Base64Coder.encode((byte[]) inValue));
                        } else {
                            outValue = Base64Coder.encodeString(inValue.toString());
                        }
                    } else if (TextUtils.equals(method, "base64decode")) {
                        outValue = Base64Coder.decodeString(inValue.toString());
                    } else {
                        outValue = inValue;
                    }
                } else {
                    appendErrorStep(runRule, inValue == null ? "inValue == null" : "inValue : " + inValue.getClass());
                }
            } else if (TextUtils.equals("add_cookie", command)) {
                //手动向持久化存储中添加一个cookie
                String key = getStrInJobj(runRule, "key");
                // The value is a reference, while the key is taken literally. Without a domain,
                // the last request url's domain is used. Missing parts fail the task only in debug
                // builds. continue skips the output and "ok" handling below.
                String value = getStrInJobj(runRule, "value");
                String domain = getStrInJobj(runRule, "domain");
                if (TextUtils.isEmpty(domain)) {
                    domain = _baseUrl;
                }
                domain = Utils.getDomainName(domain);
                if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    Object inputValue = getInputInResponse(value, query, result, _session.getSessionData());
                    if (inputValue == null) {
                        appendErrorStep(runRule, Util.linkString("add_cookie失败: value值为空"));
                        continue;
                    }
                    value = inputValue.toString();
                    BasicClientCookie cookie = new BasicClientCookie(key, value);
                    cookie.setDomain(domain);
                    PersistentCookieStore.getInstance(context, _type).addCookie(cookie);
                } else {
                    if (Constants.DEBUG) {
                        setResult(RESULT_FAIL, Util.linkString("add_cookie失败: key:", key
                                , ",value:", value, ",domain:", domain));
                    }
                }
                continue;
            } else if (TextUtils.equals("del_cookie", command)) {
                //手动删除持久化存储中的一个cookie
                String key = getStrInJobj(runRule, "key");
                // Removes one cookie by domain and key, with the same domain fallback as
                // add_cookie.
                String domain = getStrInJobj(runRule, "domain");
                if (TextUtils.isEmpty(domain)) {
                    domain = _baseUrl;
                }
                domain = Utils.getDomainName(domain);
                if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(key)) {
                    PersistentCookieStore.getInstance(context, _type).removeCookie(domain, key);
                } else {
                    if (Constants.DEBUG) {
                        setResult(RESULT_FAIL, Util.linkString("del_cookie失败: key:", key
                                , ",domain:", domain));
                    }
                }
                continue;
            } else if ("debug".equals(command)) {
                // Logs the in reference and its value. Output is null, so an "out" key would be
                // removed.
                if (inKey != null && inValue != null)
                    Debug.log(TAG, "====== DEBUG ======\n%s=%s", inKey, inValue);
                outValue = null;
            } else {
                // 未知命令不处理输出
                continue;
            }

            // A null output removes the key, so a step that yields nothing clears any earlier
            // value of that name. Keys containing "tmp" stay in query only: "tmpList" is visible
            // to later rules but never returned.
            if (!TextUtils.isEmpty(outKey)) {
                if (outValue == null) {
                    query.remove(outKey);
                    if (!outKey.contains("tmp") && result != null) {
                        result.remove(outKey);
                    }
                } else {
                    query.put(outKey, outValue);
                    if (!outKey.contains("tmp") && result != null) {
                        result.put(outKey, outValue);
                    }
                }
                // session.开头的key同时存入session
                if (outKey.startsWith("session.")) {
                    // session. keys are also copied to the WebSession's session data, a null value
                    // included.
                    _session.addSessionData(outKey, outValue);
                }
            }
            // A rule marked result "ok" that produced nothing stops this rule list with false. A
            // calling level whose code is still OK carries on with its next rule.
            if (outValue == null && !TextUtils.isEmpty(result_cmd) && result_cmd.equals("ok")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one WebController per control entry, with when, an optional numeric before (dropped
     * if it is not a number) and Base64-decoded js. An empty array gives null rather than an empty
     * list.
     */
    public static ArrayList<WebController> parseWebControl(JSONArray controlList) {
        if (controlList != null) {
            int len = controlList.size();
            ArrayList<WebController> webControllers = null;
            if (len > 0) {
                webControllers = new ArrayList<WebController>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject jobj_control = getJobjInJarr(controlList, i);
                    WebController webController = new WebController();
                    webController.setWhen(getStrInJobj(jobj_control, "when"));
                    String befStr = getStrInJobj(jobj_control, "before");
                    if (!TextUtils.isEmpty(befStr)) {
                        try {
                            webController.setBefore(Integer.parseInt(befStr));
                        } catch (NumberFormatException e) {
                        }
                    }
                    String js = Base64Coder
                            .decodeString(getStrInJobj(jobj_control, "js"));
                    webController.setJs(js);

                    webControllers.add(webController);
                }
            }
            return webControllers;
        }
        return null;
    }

    /**
     * Runs parseByRules on a TaskManager task, blocks on parseLock until notified, and then
     * rethrows any stored exception unless the task was cancelled.
     */
    private boolean parseByRules_tmp(final JSONArray rules, //
                                     final Map<String, Object> temp, //
                                     final Map<String, Object> result) throws JSONException, Exception {

        final ParseLock parseLock = new ParseLock();
        TaskManager.getInstance().executeTask(new BaseTask() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground() {
                try {
                    parseByRules(rules, temp, result);
                } catch (Exception e) {
                    synchronized (parseLock) {
                        parseLock.e = e;
                    }
                }
                synchronized (parseLock) {
                    try {
                        parseLock.notifyAll();
                    } catch (Exception e) {

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

            }
        });
        synchronized (parseLock) {
            try {
                parseLock.wait();
            } catch (InterruptedException e) {
            }
        }
        if (isCancelled()) {
            return false;
        }
        if (parseLock.e != null) {
            throw parseLock.e;
        }
        return true;
    }

    /**
     * Evaluates [left, op, right, type] like the if command for the string, length and count
     * types. String ordering compares the raw compareTo value with 1 or -1.
     */
    private boolean checkCondition(JSONArray ifCost, Map<String, Object> query, Map<String, Object> result) {
        boolean succ = false;

        String left = getStrInJarr(ifCost, 0);
        String opt = getStrInJarr(ifCost, 1);
        String right = getStrInJarr(ifCost, 2);
        String eType = getStrInJarr(ifCost, 3);
        boolean isLeftConst = isConstant(left);
        boolean isRightConst = isConstant(right);

        Object leftValue = left;
        Object rightValue = getInputInResponse(right, query, result, _session.getSessionData());
        leftValue = getInputInResponse(leftValue, query, result, _session.getSessionData());
        int opt_status = 0;
        if (opt.equals("=") || opt.equals("=="))
            opt_status = 0;
        else if (opt.equals(">"))
            opt_status = 1;
        else if (opt.equals("<"))
            opt_status = -1;
        if (ifCost.size() >= 3) {
            if (leftValue == null && rightValue == null) {
                //两个值都未获取到
                if (opt_status == 0)
                    succ = true;
            } else if (eType == null || eType.equals("string")) {
                if (leftValue != null && rightValue != null) {
                    if (leftValue.toString().compareTo(rightValue.toString()) == opt_status)
                        succ = true;
                }
            } else if (eType.equals("length") || eType.equals("count")) {
                //处理长度计算
                int l = getCount(leftValue, isLeftConst);
                int r = getCount(rightValue, isRightConst);
                int s = l > r ? 1 : (l == r ? 0 : -1);
                if (opt_status == s)
                    succ = true;
            }
        }
        return succ;
    }

    /**
     * Decodes as UTF-8, the charset the stream_* commands assume.
     */
    private String byte2string(byte[] bs) throws UnsupportedEncodingException {
        return byte2string(bs, "UTF-8");
    }

    private String byte2string(byte[] bs, String eType) throws UnsupportedEncodingException {
        return new String(bs, eType);
    }

    /**
     * 获取对应的元素 或 含有元素的集合，或 对应的text 或 对应的属性等
     */
    private List<Object> getValueForElement(Object urlObj_i, String inPath) {
        // Walks a slash-separated path from a start element and keeps a list of current nodes.
        // Each segment is a tag name, "*", "text" or "comment", with an optional [n] position or
        // [attr=value], [@attr=value], [text()=value] or [childTag] filter, or a final function
        // such as text() or @attr. E.g. "tr[1]/td[@class=p]/text()" takes the second row, its td
        // children with class p, then their text.
        List<Object> items = new ArrayList<Object>();
        if (urlObj_i instanceof TagNode) {
            items.add(urlObj_i);

            String[] args = inPath.split("/");
            for (int j = 0; j < args.length; j++) {
                String path = args[j];
                if (items.size() <= 0)
                    break;
                String eleName = null;
                String keyName = null;
                String keyValue = null;

                int posValue = -1;
                // The name is the part before "["; without a bracket the whole segment is the
                // name.
                if (path.contains("[")) {
                    eleName = Utils.findMatch(path, "[\\w|@|\\*]+(?=\\[)");
                } else {
                    eleName = path;
                }
                // A numeric bracket is a zero-based position; anything else is a key filter.
                List<String> pathAttrs = Utils.findMatches(path, "(?<=\\[).+(?=\\])");
                String pathAttr = null;
                String excuteAttr = null;
                if (pathAttrs != null) {
                    if (pathAttrs.size() > 0)
                        pathAttr = pathAttrs.get(0);
                    if (pathAttrs.size() > 1)
                        excuteAttr = pathAttrs.get(1);
                }
                if (!TextUtils.isEmpty(pathAttr)) {
                    if (pathAttr.matches("\\d+")) {
                        posValue = TypeUtils.StringToInt(pathAttr);
                    } else {
                        // keyName is the text before "=" and keyValue the text after it; without
                        // "=" the whole text is keyName, a presence test.
                        keyName = Utils.findMatch(pathAttr, "\\S+(?==)");
                        keyValue = Utils.findMatch(pathAttr, "(?<==)\\S+");
                        if (TextUtils.isEmpty(keyName)) {
                            keyName = pathAttr;
                        }
                    }
                }
                if (!TextUtils.isEmpty(excuteAttr)) {
                    if (excuteAttr.matches("\\d+")) {
                        posValue = TypeUtils.StringToInt(excuteAttr);
                    } else {
                        keyName = Utils.findMatch(excuteAttr, "\\S+(?==)");
                        keyValue = Utils.findMatch(excuteAttr, "(?<==)\\S+");
                    }
                }
                List<Object> output = new ArrayList<Object>();
                Iterator<Object> iterator = items.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    HtmlNode node = null;
                    if (item != null
                            && (item instanceof TagNode || item instanceof ContentNode || item instanceof CommentNode)) {
                        node = (HtmlNode) item;
                    }
                    // content() and text() end the walk with strings taken from text, comment or
                    // element nodes.
                    if ("content()".equals(eleName)) {
                        if (node instanceof ContentNode) {
                            output.add(((ContentNode) node).getContent().toString());
                        } else if (node instanceof CommentNode) {
                            output.add(((CommentNode) node).getContent().toString());
                        }
                        continue;
                    } else if ("text()".equals(eleName)) {
                        if (node instanceof TagNode) {
                            output.add(((TagNode) node).getText().toString());
                        }
                        continue;
                    } else if (eleName.startsWith("text_union(") && eleName.contains(")")) {
                        // text_union(sep) joins the trimmed direct text children with sep, e.g.
                        // text_union(,) on <p>a<br/>b</p> gives "a,b". The offset 11 is the length
                        // of "text_union(".
                        TagNode element = (TagNode) node;
                        String sp = "";
                        if (!eleName.equals("text_union()"))
                            sp = eleName.substring(11, eleName.length() - 1);

                        List<Object> childrenWithTagName = new ArrayList<Object>(element.getAllChildren());
                        List<String> uinList = new ArrayList<String>();
                        for (int i = 0; i < childrenWithTagName.size(); i++) {
                            Object childNode = childrenWithTagName.get(i);
                            if (childNode != null && childNode instanceof ContentNode) {
                                uinList.add(((ContentNode) childNode).getContent().toString().trim());
                            }
                        }
                        output.add(TextUtils.join(sp, uinList.toArray()));

                        continue;
                    } else if (eleName.contains("@")) {
                        if (node instanceof TagNode) {
                            String attrName = eleName.replace("@", "");

                            output.add(((TagNode) node).getAttributeByName(attrName));
                        }
                        continue;
                    } else if (eleName.startsWith("anytext_union(") && eleName.contains("")) {
                        // anytext_union(sep) also takes child elements' text; the offset 14 is the
                        // length of "anytext_union(".
                        TagNode element = (TagNode) node;
                        String sp = "";
                        if (!eleName.equals("anytext_union()"))
                            sp = eleName.substring(14, eleName.length() - 1);

                        List<Object> childrenWithTagName = new ArrayList<Object>(element.getAllChildren());
                        List<String> uinList = new ArrayList<String>();
                        for (int i = 0; i < childrenWithTagName.size(); i++) {
                            Object childNode = childrenWithTagName.get(i);
                            if (childNode != null && childNode instanceof ContentNode) {
                                uinList.add(((ContentNode) childNode).getContent().toString().trim());
                            } else if (childNode != null && childNode instanceof TagNode) {
                                uinList.add(((TagNode) childNode).getText().toString().trim());
                            }
                        }
                        output.add(TextUtils.join(sp, uinList.toArray()));
                    } else if (eleName.contains("removeblank()")) {
                        if (item instanceof String) {
                            String text = String.valueOf(item).trim();
                            if (!TextUtils.isEmpty(text))
                                output.add(text);
                        }
                        continue;
                    } else if (node instanceof TagNode) {
                        // An empty name keeps the element itself, "*" takes every child node, and
                        // any other name uses getChildrenWithTagName.
                        TagNode element = (TagNode) node;
                        List<Object> childrenWithTagName = null;
                        if (TextUtils.isEmpty(eleName)) {
                            childrenWithTagName = new ArrayList<Object>();
                            childrenWithTagName.add(element);
                        } else if ("*".equals(eleName)) {
                            childrenWithTagName = new ArrayList<Object>(element.getAllChildren());
                        } else {
                            childrenWithTagName = getChildrenWithTagName(element, eleName);
                        }

                        //先对子项进行筛选
                        List<Object> realList = null;
                        if (!TextUtils.isEmpty(keyName)) {
                            realList = new ArrayList<Object>();
                            for (Object childNode : childrenWithTagName) {
                                // "@attr" requires the attribute, and with a value requires it to
                                // match; "text()" compares trimmed text; any other name keeps
                                // children that have such a direct child element.
                                if (keyName.contains("@")) {
                                    String leftCond = keyName.substring(1, keyName.length());
                                    String rightCond = null;
                                    if (childNode instanceof TagNode) {
                                        rightCond = ((TagNode) childNode).getAttributeByName(leftCond);
                                    }
                                    if (!TextUtils.isEmpty(rightCond)) {
                                        if (!TextUtils.isEmpty(keyValue)) {
                                            if (rightCond.equals(keyValue))
                                                realList.add(childNode);
                                        } else
                                            realList.add(childNode);
                                    }

                                } else if (keyName.equals("text()")) {
                                    String rightCond = null;
                                    if (childNode instanceof TagNode) {
                                        rightCond = ((TagNode) childNode).getText().toString().trim();
                                    }
                                    if (rightCond != null && rightCond.equals(keyValue)) {
                                        realList.add(childNode);
                                    }
                                } else {
                                    if (childNode instanceof TagNode) {
                                        List<? extends TagNode> childrenWithKeyName = ((TagNode) childNode).getElementListByName(keyName,
                                                false);
                                        if (childrenWithKeyName.size() > 0) {
                                            realList.add(childNode);
                                        }
                                    }

                                }
                            }
                        } else {
                            realList = childrenWithTagName;
                        }

                        // A position outside the filtered list, or no position, keeps all entries,
                        // e.g. td[5] with three cells keeps all three.
                        if (posValue < 0 || realList.size() <= posValue) {
                            if (realList != null && realList.size() > 0)
                                output.addAll(realList);
                        } else {
                            output.add(realList.get(posValue));
                        }
                        continue;
                    }
                }
                // The next segment works on this segment's output; an empty list stops the walk
                // early.
                items = output;
            }
            return items;
        }
        return null;
    }

    private Object getInputInResponse(Object inputString, Map<String, Object> inputFields,
                                      Map<String, Object> resultFields, Map<String, Object> sessionData) {
        if (inputString instanceof String) {
            String inputStr = (String) inputString;
            if (TextUtils.isEmpty(inputStr)) {
                return null;
            } else if (TextUtils.equals("kjusername", inputStr)) {
                return Constants.phone;
            } else if (TextUtils.equals("kjpasswd", inputStr)) {
                return Constants.password;
            } else if (TextUtils.equals("kjuid", inputStr)) {
                return Constants.uid + "";
            } else if (TextUtils.equals("kjAuthorization", inputStr)) {
                return Constants.TOKEN;
            } else if (inputStr.startsWith("@") && inputStr.length() >= 1) {
                return inputStr.substring(1, inputStr.length());
            } else if (inputStr.contains("(") || inputStr.contains("[")) {//带括号的取值，如 tel(address.phone)
                // Each bracketed part is one step, used whole as a key, e.g. data(items)[0] takes
                // data, its items array, then element 0. A part containing a dot is one key here,
                // because getObjInJobj does a plain get.
                String pattern = "[^(\\[\\(\\]\\)).*]+(?=\\[|\\()";
                String command = Utils.findMatch(inputStr, pattern);//找到括号前面的部分,即"tel"
                pattern = "(?<=\\[).*?(?=\\])|(?<=\\().*?(?=\\))";
                List<String> param = Utils.findMatches(inputStr, pattern);//获取在括号中的部分,即"address.phone"

                Object input = null;
                if (inputFields != null) {
                    input = inputFields.get(command);
                }
                if (input == null && resultFields != null) {
                    input = resultFields.get(command);
                }
                if (input == null && sessionData != null) {
                    input = sessionData.get(command);
                }
                if (input == null && _query != null) {
                    input = _query.get(command);
                }
                if (input == null && resultFields != null) {
                    input = resultFields.get(command);
                }
                if (input == null && sessionData != null) {
                    input = sessionData.get(command);
                }
                if (input == null) {
                    if (_session != null) {
                        // The local-value fallback uses the whole reference text, brackets
                        // included, not just the name.
                        input = _session.getLocalValue(inputStr);
                    }
                }
                for (String strParam : param) {
                    if (input instanceof List<?>) {
                        if (!TextUtils.isEmpty(strParam)) {
                            List<Object> array = (ArrayList<Object>) input;
                            int index = TypeUtils.StringToInt(strParam);
                            // A list index past the end returns null at once. A JSON array index
                            // past the end gives null, and later steps then leave it null.
                            if (array.size() > index) {
                                input = ((List<Object>) input).get(TypeUtils.StringToInt(strParam));
                            } else {
                                return null;
                            }
                        }
                    } else if (input instanceof JSONObject) {
                        input = getObjInJobj((JSONObject) input, strParam);
                    } else if (input instanceof JSONArray) {
                        input = getObjInJarr((JSONArray) input, TypeUtils.StringToInt(strParam));
                    } else if (input instanceof Map<?, ?>) {
                        input = ((HashMap<String, Object>) input).get(strParam);
                    }
                }

                if (input != null && TextUtils.isEmpty(input.toString())) {
                    input = null;
                }

                return input;
            } else {
                Object input = null;
                if (inputFields != null) {
                    input = inputFields.get(inputStr);
                }
                if (input == null && resultFields != null) {
                    input = resultFields.get(inputStr);
                }
                if (input == null && sessionData != null) {
                    input = sessionData.get(inputStr);
                }
                if (input == null && _query != null) {
                    input = _query.get(inputStr);
                }
                if (input == null) {
                    if (_session != null) {
                        input = _session.getLocalValue(inputStr);
                    }
                }

                if (input != null && TextUtils.isEmpty(input.toString())) {
                    input = null;
                }

                return input;
            }
        }
        return inputString;
    }


    /**
     * get请求参数
     */
    private String getMappingQuery(JSONArray params) throws JSONException, Exception {
        // Form pairs are URL-encoded as UTF-8 and joined with "&", with no leading separator.
        return URLEncodedUtils.format(getMappingPostQuery(params), HTTP.UTF_8);
    }

    /**
     * 获取post请求的json请求params
     *
     * @param params parse 缓存中的params 数组字段
     */
    private String getJsonBodyEntry(JSONArray params) throws Exception {
        return getJsonParams(params).toString();
    }

    /**
     * 组装json格式的请求params
     */
    private JSONObject getJsonParams( JSONArray params) throws Exception {
        // httpKey, where a "^" prefix makes it a reference, receives localKey's resolved value as
        // text. When type is json the value is parsed as an object or array instead, and skipped
        // if neither parse works. When the value is missing, "default" is used.
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < params.size(); i++) {
            JSONObject param = getJobjInJarr(params, i);
            if (param != null) {
                String httpKey = getStrInJobj(param, "httpKey");
                String localKey = getStrInJobj(param, "localKey");
                String type = getStrInJobj(param, "type");
                if (!TextUtils.isEmpty(httpKey) && httpKey.startsWith("^")) {
                    Object httpInput = getInputInResponse(httpKey.substring(1), null,/*inputFields*/
                            _result, _session.getSessionData());
                    if (httpInput != null && !TextUtils.isEmpty(httpInput.toString()))
                        httpKey = httpInput.toString();
                }
                Object localValue = getInputInResponse(localKey, null,/*inputFields*/
                        _result, _session.getSessionData());
                if (localValue != null && (!(localValue instanceof String) || !TextUtils.isEmpty(localValue.toString()))) {
                    //当类型为json 时，表示需要把值解析为json
                    if (TextUtils.equals(type, "json")) {
                        try {
                            Object outputValue = JSON.parseObject(localValue.toString());
                            jsonObject.put(httpKey, outputValue);
                        } catch (Exception e) {
                            try {
                                Object outputValue = JSON.parseArray(localValue.toString());
                                jsonObject.put(httpKey, outputValue);
                            } catch (Exception exception) {

                            }
                        }
                    } else {
                        jsonObject.put(httpKey, localValue.toString());
                    }
                } else if (param.containsKey("default"))
                    jsonObject.put(httpKey, getStrInJobj(param, "default"));
            }
        }
        return jsonObject;
    }

    /**
     * Turns params entries into form pairs from three sources: "form" copies every entry of a map,
     * such as one built by stream_to_html form; "listForm" reads key<split>value strings;
     * otherwise httpKey gets localKey's value or the default. Keys with an "innmall_A_" suffix are
     * cut back, so one field name can be sent several times.
     */
    private List<NameValuePair> getMappingPostQuery(JSONArray params) throws JSONException {
        List<NameValuePair> post = new ArrayList<NameValuePair>();
        Map<String, NameValuePair> postMap = new HashMap<String, NameValuePair>(20);
        for (int i = 0; i < params.size(); i++) {
            JSONObject param = getJobjInJarr(params, i);
            if (param == null)
                continue;

            String formkey = getStrInJobj(param, "form");
            if (!TextUtils.isEmpty(formkey)) {
                Object formObj = getInputInResponse(formkey, null,/* inputFields */_result,
                        _session.getSessionData());
                if (formObj != null && formObj instanceof Map<?, ?>) {
                    Map<String, Object> formMap = (Map<String, Object>) formObj;
                    if (formMap != null && formMap.size() > 0) {
                        Set<String> keySet = formMap.keySet();
                        for (String key : keySet) {
                            String value = TypeUtils.StrFromObjMap(formMap, key);
                            if (!TextUtils.isEmpty(key))
                                postMap.put(key, new BasicNameValuePair(key, value));
                        }
                    }
                }
            } else {
                String listForm = getStrInJobj(param, "listForm");
                String split = getStrInJobj(param, "split");

                Object listFormObj = getInputInResponse(listForm, null,/*inputFields*/
                        _result, _session.getSessionData());
                if (listFormObj != null && !TextUtils.isEmpty(split)) {
                    try {
                        List<Object> formList = null;
                        if (listFormObj instanceof List<?>) {
                            formList = (List<Object>) listFormObj;
                        } else {
                            formList = JSON.parseArray(listFormObj.toString());
                        }
                        if (Util.getListSize(formList) > 0) {
                            for (Object object : formList) {
                                if (object != null) {
                                    String key_value = object.toString();
                                    int split_pos = key_value.indexOf(split);
                                    // Each item is split at the first occurrence of split, and the
                                    // value starts one character after that position: "a=1=2" with
                                    // "=" gives a and "1=2".
                                    String key = key_value.substring(0, split_pos);
                                    String value = key_value.substring(split_pos + 1);
                                    if (!TextUtils.isEmpty(key)) {
                                        // A repeated key gets "innmall_A_" plus the current map
                                        // size, so both values are kept until the suffix is cut
                                        // below.
                                        if (postMap.containsKey(key)) {
                                            key = key + "innmall_A_" + postMap.size();
                                        }
                                        postMap.put(key, new BasicNameValuePair(key, value));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // With neither form nor listForm, a value that cannot be resolved and has no
                    // default adds an error step and leaves the field out.
                    String httpKey = getStrInJobj(param, "httpKey");
                    String localKey = getStrInJobj(param, "localKey");
                    if (!TextUtils.isEmpty(httpKey) && httpKey.startsWith("^")) {
                        Object httpInput = getInputInResponse(httpKey.substring(1), null,/*inputFields*/
                                _result, _session.getSessionData());
                        if (httpInput != null && !TextUtils.isEmpty(httpInput.toString()))
                            httpKey = httpInput.toString();
                    }

                    Object inputValue = getInputInResponse(localKey, null,/*inputFields*/
                            _result, _session.getSessionData());
                    if (inputValue != null
                            && (!(inputValue instanceof String) || !TextUtils.isEmpty(inputValue.toString()))) {
                        String value = inputValue.toString();
                        postMap.put(httpKey, new BasicNameValuePair(httpKey, value));
                    } else if (param.containsKey("default"))
                        postMap.put(httpKey, new BasicNameValuePair(httpKey, getStrInJobj(param, "default")));
                    else
                        appendErrorStep(null, localKey + " is null");

                }
            }
        }

        // Pair order follows HashMap iteration, not the order in the config.
        if (postMap != null && postMap.size() > 0) {
            Set<String> keys = postMap.keySet();
            for (String key : keys) {
                NameValuePair _value = null;
                if (postMap.containsKey(key)) {
                    _value = postMap.get(key);
                }
                if (TextUtils.isEmpty(key) || _value == null)
                    continue;
                // 解除同名的关联
                String realKey = key;
                int innmal_A_ = realKey.indexOf("innmall_A_");
                if (innmal_A_ > -1) {
                    realKey = realKey.substring(0, innmal_A_);
                    _value = new BasicNameValuePair(realKey, _value.getValue());
                }
                post.add(_value);

            }
        }
        return post;
    }

    /**
     * A null object, a missing key or a non-array value yields null; exceptions are printed, not
     * thrown.
     */
    private static JSONArray getJarrInJobj(JSONObject jobj, String key) {
        JSONArray s = null;
        try {
            if (jobj.containsKey(key)) {
                s = jobj.getJSONArray(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns null for a null object or a missing key, and any conversion failure is printed and
     * gives null.
     */
    private static String getStrInJobj(JSONObject jobj, String key) {
        String s = null;
        try {
            if (jobj != null && jobj.containsKey(key)) {
                s = jobj.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    private static Object getObjInJobj(JSONObject jobj, String key) {
        Object s = null;
        try {
            if (jobj != null && jobj.containsKey(key)) {
                s = jobj.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * An index at or beyond the size, or an element that cannot be converted, yields null instead
     * of throwing.
     */
    private static String getStrInJarr(JSONArray jobj, int key) {
        String s = null;
        try {
            if (jobj != null && jobj.size() > key) {
                s = jobj.getString(key);
            }
        } catch (Exception e) {
        }
        return s;
    }

    private static JSONObject getJobjInJarr(JSONArray jobj, int key) {
        JSONObject s = null;
        try {
            if (jobj != null && jobj.size() > key) {
                s = jobj.getJSONObject(key);
            }
        } catch (Exception e) {
        }
        return s;
    }

    private static Object getObjInJarr(JSONArray jobj, int key) {
        Object s = null;
        try {
            if (jobj != null && jobj.size() > key) {
                s = jobj.get(key);
            }
        } catch (Exception e) {
        }
        return s;
    }

    private static JSONObject getjobjInJobj(JSONObject jobj, String key) {
        JSONObject s = null;
        try {
            if (jobj != null && jobj.containsKey(key)) {
                s = jobj.getJSONObject(key);
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Prepares a String.split separator: backslashes are doubled and a lone "(" is escaped. Other
     * regex characters keep their regex meaning.
     */
    private String handleEscapeString(String inStr) {
        String splitStr = inStr;
        if (splitStr.contains("\\")) {
            splitStr = splitStr.replace("\\", "\\\\");
        } else if (splitStr.equals("(")) {
            splitStr = "\\(";
        }
        return splitStr;
    }

    /**
     * Paths are evaluated from the root node that HtmlCleaner returns, so the /html prefix is
     * removed, e.g. /html/body/div becomes /body/div.
     */
    private String handleXPathString(String xpath) {
        // 替换xpath中不支持的写法 /html,attribute::,parent::*
        if (xpath.contains("/html"))
            xpath = xpath.replace("/html", "");
        if (xpath.contains("attribute::"))
            xpath = xpath.replace("attribute::", "@");
        if (xpath.contains("parent::*"))
            xpath = xpath.replace("parent::*", "..");
        return xpath;
    }

    /**
     * For a table the search starts from its direct tbody child. "text" and "comment" select
     * non-blank direct text or comment nodes, and any other name selects direct child elements of
     * that name.
     */
    private List<Object> getChildrenWithTagName(TagNode element, String eleName) {
        List<Object> childrenWithTagName;
        TagNode node = element;
        if (node.getName().equals("table"))
            node = element.findElementByName("tbody", false);
        if (eleName.equals("text")) {
            childrenWithTagName = new ArrayList<Object>();
            List<Object> lstTexts = new ArrayList<Object>(node.getAllChildren());
            for (Object object : lstTexts) {
                if (object instanceof ContentNode) {
                    if (!TextUtils.isEmpty(((ContentNode) object).getContent().toString().trim()))
                        childrenWithTagName.add(object);
                }
            }
        } else if (eleName.equals("comment")) {
            childrenWithTagName = new ArrayList<Object>();
            List<Object> lstTexts = new ArrayList<Object>(node.getAllChildren());
            for (Object object : lstTexts) {
                if (object instanceof CommentNode) {
                    if (!TextUtils.isEmpty(((CommentNode) object).getContent().toString().trim()))
                        childrenWithTagName.add(object);
                }
            }
        } else
            childrenWithTagName = new ArrayList<Object>(node.getElementListByName(eleName, false));
        return childrenWithTagName;
    }

    /**
     * A reference containing "@" anywhere counts as constant, so getCount reads it as a number
     * instead of measuring its length.
     */
    private boolean isConstant(Object inputString) {
        boolean isConstant = false;
        if (inputString != null && inputString instanceof String) {
            String inputStr = (String) inputString;
            if (inputStr.contains("@") && inputStr.length() >= 1) {
                isConstant = true;
            }
        }
        return isConstant;
    }

    /**
     * json转map
     *
     * @param json
     */
    private Map<String, Object> jsonToMap(JSONObject json) {
        // Copies the top-level entries of the object into a new HashMap; nested values are the
        // same objects.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            Set<String> keySet = json.keySet();
            for (String string : keySet) {
                Object result = json.get(string);
                map.put(string, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 快捷操作长度和次数方法
     *
     * @param input          输入对象
     * @param ifCount        是否有指定次数
     */
    private int getCount(Object input, boolean ifCount) {
        // Gives a count or length: null is 0, a constant string is parsed as an int ("@3" resolves
        // to "3", giving 3), other strings give their length, lists and maps their size, and
        // anything else its text length.
        int length = 0;
        if (input == null) {
            return 0;
        }

        if (input instanceof String) {
            if (ifCount) { //识别指定的次数
                if (!TextUtils.isEmpty(String.valueOf(input))) {
                    length = TypeUtils.StringToInt(String.valueOf(input));
                }
            } else {
                String input1 = input.toString();
                length = input1.length();
            }
        } else if (input instanceof List) {
            List input1 = (List) input;
            length = input1.size();
        } else if (input instanceof Map) {
            Map input1 = (Map) input;
            length = input1.size();
        } else if (input instanceof Object) {
            length = input.toString().length();
        }
        return length;
    }

    /**
     * Collapses the "?&" left when the base url has no query string and the params start with "&",
     * e.g. "a.do?&x=1" becomes "a.do?x=1"; every occurrence is replaced.
     */
    private String handleUrl(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl))
            return requestUrl;
        String replaceStr = "?&";
        if (requestUrl.contains(replaceStr)) {
            requestUrl = requestUrl.replace(replaceStr, "?");
        }
        return requestUrl;
    }

    /**
     * Stores the delivered map, calls OnFinishedListener with the final code and message, then
     * unregisters loginBroadcastReceiver and clears it so it is removed only once.
     */
    @Override
    protected void onTaskCompleted(Map<String, Object> result) {
        _result = result;

        if (mOnFinishedListener != null)
            mOnFinishedListener.onFininshed(result, this, _resultCode, _resultMsg);

        if (context != null && loginBroadcastReceiver != null) {
            context.unregisterReceiver(loginBroadcastReceiver);
            loginBroadcastReceiver = null;
        }
    }

    /**
     * Called once the task completes, receiving the task typed as InnmallTask.
     */
    public interface OnFinishedListener {
        void onFininshed(Map<String, Object> result, InnmallTask task, int resultCode, String resultMsg);
    }

    public interface OnLoadingListener {
        void onLoading(Map<String, Object> result, HttpTask task, int resultCode, String resultMsg);
    }

    /**
     * Handshake between the waiting task thread and a launched screen, which sets params, close or
     * executeNext and then notifies. The task resets close after reading it and clears params
     * after merging them.
     */
    public static class UILock {
        public HashMap<String, Object> params;
        public boolean close;
        public boolean executeNext = true;
    }

    /**
     * One lock per task, shared by every screen the task opens and cached with setObjCache before
     * each launch.
     */
    UILock lock = new UILock();

    /**
     * Carries an exception and a completion flag from a background request to the waiting thread;
     * both are written under its monitor.
     */
    static class ParseLock {
        Exception e;
        boolean done;
    }

    /**
     * Any exception from cancel() is ignored. The flag makes working(), if it reaches its end,
     * skip saving the login, log the session out and store haveLoginedOnce as "false".
     */
    public void cancelAndClear() {
        try {
            cancel();
        } catch (Exception e) {
        }
        cancelAndClear = true;
    }
}
