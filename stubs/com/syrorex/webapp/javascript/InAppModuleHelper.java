/*
 * Stand-in for the billing service (InAppModuleHelper): no store and no purchases.
 * Every call answers the page that nothing was bought.
 */
package com.syrorex.webapp.javascript;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppModuleHelper implements InAppModuleInterface {

    private final WebView webView;

    public InAppModuleHelper(Context context, WebView webView) {
        this.webView = webView;
    }

    @Override
    public void buy(String productId, String type) {
        answer("buy", notBought(productId, type));
    }

    @Override
    public void subscribe(String productId) {
        answer("subscribe", notBought(productId, "subs"));
    }

    @Override
    public void restorePurchases(String type) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", false);
            result.put("type", type);
            result.put("purchases", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer("restorePurchases", result);
    }

    private static JSONObject notBought(String productId, String type) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", false);
            result.put("productId", productId);
            result.put("type", type);
            result.put("message", "not purchased");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void answer(String method, JSONObject result) {
        final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('" + method + "',"
                + JSONObject.quote(result.toString()) + ")";
        webView.post(() -> webView.evaluateJavascript(callBack, null));
    }
}
