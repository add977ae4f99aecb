/*
 * Starts NavigationActivity in drive mode with a JSON array string: the app's current coordinates
 * as start, an empty object second, the destination, then false and 0.
 */
package com.galridor.util;

import android.app.Activity;
import android.content.Intent;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.galridor.application.YTCApplication;
import com.galridor.tcds.NavigationActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航：从当前位置驾车到终点，交给 NavigationActivity
 */
public class BNBaiduUtils {
	private static BNBaiduUtils instance = new BNBaiduUtils();

	public static BNBaiduUtils getInstance() {
		return instance;
	}

	public void initBaudu(Activity activity) {
	}

	/**
	 * NAVI_DATA: 起点, 途经点(空), 终点, false, 0
	 */
	public void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, double lon, double lat, Activity activity)
			throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject start = new JSONObject();
		start.put("latitude", YTCApplication.getLatitude());
		start.put("longitude", YTCApplication.getLongitude());
		array.put(start);
		array.put(new JSONObject());
		JSONObject end = new JSONObject();
		// The method takes longitude before latitude, while the JSON stores latitude first;
		// callers must pass them in the parameter order.
		end.put("latitude", lat);
		end.put("longitude", lon);
		array.put(end);
		array.put(false);
		array.put(0);
		Intent intent = new Intent(activity, NavigationActivity.class);
		intent.putExtra("NAVI_WAY", NavigationActivity.NaviWay.DRIVE);
		// Passed as text, so the receiving activity has to parse the array again.
		intent.putExtra("NAVI_DATA", array.toString());
		activity.startActivity(intent);
	}
}
