/*
 * A bridge object exposed to a WebView's JavaScript. Some page calls post numbered messages to the
 * activity's Handler, and others make HTTP requests and return the results as strings. The message
 * codes are 1 pay result, 2 show loading, 3 close loading, 4 order detail and 99 go back or
 * failure, and the Handler's owner must decode them. payment() and getOrderDetail() both work from
 * the product map obtained from NThirdLogin.
 */
package com.fenvira.util.navigator;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.fenvira.game.NThirdLogin;
import com.fenvira.util.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCall {

	public static final String TAG = "NativeCall";
	protected Activity mActivity;
	/**
	 * This is null when the one-argument constructor is used, so any method that sends a message
	 * needs the two-argument form.
	 */
	private Handler handler;

	public NativeCall(Activity activity) {
		mActivity = activity;
	}

	public NativeCall(Activity activity, Handler inHandler) {
		mActivity = activity;
		handler = inHandler;
	}

	@JavascriptInterface
	public void goBack(final String result) {
		// JavaScript-bridge methods run off the UI thread, so the message is built and sent from a
		// Runnable posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 99;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
	}

	@JavascriptInterface
	public void setPayResult(final String payResult) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				message.obj = payResult;
				handler.sendMessage(message);
			}
		});
	}

	@JavascriptInterface
	public void showLoading(final String json) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				message.obj = json;
				handler.sendMessage(message);
			}
		});
	}

	@JavascriptInterface
	public void closeLoading() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		});
	}

	@JavascriptInterface
	public void showMsg(final String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public String payment(String json) {
		// Merge the JSON fields from the page into the product parameters.
		HashMap<String, String> parameters = NThirdLogin.Instance().GetProductMap();

		// Page keys overwrite product keys of the same name. If the JSON cannot be parsed, the
		// exception is only printed and the request still goes out with the unchanged map.
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			String key = null;
			String value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = jsonObject.getString(key);
				parameters.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String errcode = HttpUtil.sendPost(NThirdLogin.getStringResources("transmiturl", "") + "/thirdPayOrder",
				parameters);

		// Any non-empty response without the substring "fail" counts as success. "ok" gives code
		// 0, while "" or "order_failed" gives code -1, and the raw response is returned as msg
		// either way.
		boolean success = !"".equals(errcode) && errcode.indexOf("fail") == -1;

		JSONObject retObject = new JSONObject();
		try {
			retObject.put("code", success ? 0 : -1);
			retObject.put("msg", errcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObject.toString();
	}

	@JavascriptInterface
	public String getProductDetail() {
		String returnString = "";
		try {
			// Any exception leaves the result as the empty string, so the page cannot tell a
			// failed request from an empty body.
			returnString = HttpUtil.sendGet(NThirdLogin.getStringResources("transmiturl", "") + "/productDetail");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	@JavascriptInterface
	public String getTranslate() {
		return NThirdLogin.Instance().getTranslate();

	}

	@JavascriptInterface
	public String getOrderDetail() {
		String returnString = "";
		HashMap<String, String> parameters = NThirdLogin.Instance().GetProductMap();
		// Without an Order_Id entry, no request is made and the empty string is returned.
		if (parameters.containsKey("Order_Id")) {

			String order_id = parameters.get("Order_Id");
			String orderUrl = NThirdLogin.getStringResources("transmiturl", "") + "/orderDetail?referenceId=";
			orderUrl += order_id;
			try {
				returnString = HttpUtil.sendGet(orderUrl);
				// A body that is exactly "fail" is reported as message 99 with a failure text, and
				// the page gets "". Any other body goes to the Handler as message 4 and is also
				// returned to the page.
				if (returnString.equals("fail")) {
					Message message = new Message();
					message.what = 99;
					message.obj = "code=1&msg=支付失败";
					handler.sendMessage(message);

					return "";
				}
				Message message = new Message();
				message.what = 4;
				message.obj = returnString;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnString;
	}

	@JavascriptInterface
	public String getDeviceInfo() {

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Returns the default display size in pixels as JSON, for example
		// {"width":1080,"height":1920}.
		JSONObject retObject = new JSONObject();
		try {
			retObject.put("width", width);
			retObject.put("height", height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObject.toString();

	}

}
