package com.selvavik.hotel.webhacker;

import android.text.TextUtils;
import android.webkit.WebView;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;

import java.util.HashMap;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class WebViewUtil {
    private static final String TAG = "WebViewUtil";

    public static final String ACTION_SAVEFORM = "saveform";
    public static final String ACTION_SUBMIT = "submit";
    /**
     * If the form is missing, form.elements throws inside the try, result stays empty, and the
     * navigation still happens with an empty localparam.
     */
    public static final String JS_GETFORM =
          "javascript:"
        + "var form = document.getElementById('innmall_engine_form');\n"
        + "var result='';\n"
        + "var i=0;\n"
        + "try{\n"
        + "var size = form.elements.length;\n"
        + "while(i<size){\n"
        + "\tif(result.length>0){\n"
        + "\t\tresult = result+ ',';\n"
        + "\t}\n"
        + "\tvar id=form.elements[i].id;\n"
        + "\tvar value = form.elements[i].value;\n"
        + "\tresult = result+ id + ':'+value;\n"
        + "\ti++;\n"
        + "}\n"
        + "}catch(e){}finally{}\n"
        + "window.location.href='innmall://localgetparam?localparam='+result";

    public static void getFormData(WebView webview, String mAction, String mParams) {
        boolean needParams = !TextUtils.isEmpty(mParams);
        StringBuilder sb = new StringBuilder();
        sb.append(JS_GETFORM);
        // With empty or null params, no $params= part is added at all.
        if(needParams) {
            sb.append("+'").append("$params=").append(mParams).append("'");
        }
        sb.append("+'&localAction=").append(mAction).append("'");
        webview.loadUrl(sb.toString());
    }

    /**
     * Returns null when the HTML is empty, the WebView is null, no matching input exists or
     * parsing throws; otherwise it returns a non-null map.
     */
    public static HashMap<String, Object> fillFormData(WebView webView, String html, int source) {
        if (!TextUtils.isEmpty(html) && webView != null) {
            try {
                HtmlCleaner hc = new HtmlCleaner();
                TagNode rootNode = hc.clean(html);
                // The XPath matches only inputs nested in the form with id innmall_engine_form,
                // which is the same form that JS_GETFORM reads.
                Object[] inputNodes = rootNode.evaluateXPath("//form[@id='innmall_engine_form']//input");
                if (Util.getArrayLength(inputNodes) > 0) {
                    HashMap<String, Object> formParams = new HashMap<String, Object>(Util.getArrayLength(inputNodes));
                    for (Object obj : inputNodes) {
                        TagNode node = (TagNode) obj;
                        if (node == null || !"input".equals(node.getName())) {
                            continue;
                        }
                        Map<String, String> itemAttrs = node.getAttributes();
                        String id = itemAttrs.get("id");
                        String type = itemAttrs.get("type");
                        String value = WebSession.getInstance(InnmallAppContext.context, source).getLocalValue(id);
                        // Hidden inputs and inputs with no stored value are left untouched in the
                        // page.
                        if(!TextUtils.isEmpty(value) && !TextUtils.equals("hidden", type)) {
                            putInputValue(webView, id, value);
                        }
                        Debug.log(TAG, "====== FORM ======");
                        Debug.log(TAG, "%s\n%s\n", id, (value==null?"":value.toString()));
                    }
                    return formParams;
                }
            } catch (Exception e) {
                Debug.log(TAG, "====== getFormData[ERROR]======\n" + e);
            }
        }
        return null;
    }
    
    /**
     * For example, a URL containing "vcode" or "verify" anywhere returns false, and so does an
     * empty or null URL.
     */
    public static boolean needSave(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if ((url.contains("verify") || url.contains("vcode"))) {
            return false;
        }
        
        return true;
    }

    /**
     * Each call issues its own javascript: load, so filling n fields loads n URLs. The id and
     * value are escaped, so a value like O'Brien becomes O\'Brien and does not end the string
     * literal early.
     */
    public static void putInputValue(WebView webView, String id, String value) {
        webView.loadUrl("javascript:document.getElementById('" + escapeJs(id) + "').value='" + escapeJs(value) + "'");
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}
