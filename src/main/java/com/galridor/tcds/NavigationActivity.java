/*
 * Shows a text summary of the route passed in the intent's NAVI_DATA extra. The summary holds the
 * travel mode label, the start and end coordinates, and the straight-line distance between them in
 * whole metres. The JSON is parsed once in onCreate, and btn_back closes the screen.
 */
package com.galridor.tcds;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galridor.utils.ActivityTaskManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the turn-by-turn navigation engine (a renderer that is not rebuilt): it shows the
 * route given in NAVI_DATA.
 */
public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {

    public enum NaviWay { DRIVE }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tv_route = (TextView) findViewById(R.id.tv_route);
        try {
            // NAVI_DATA is [start, waypoint, end, false, 0].
            JSONArray data = new JSONArray(getIntent().getStringExtra("NAVI_DATA"));
            // Only the start (index 0) and the end (index 2) are read; the waypoint and the two
            // trailing values are ignored.
            JSONObject start = data.getJSONObject(0);
            JSONObject end = data.getJSONObject(2);
            double startLat = start.getDouble("latitude"), startLng = start.getDouble("longitude");
            double endLat = end.getDouble("latitude"), endLng = end.getDouble("longitude");
            float[] distance = new float[1];
            // distanceBetween writes its result, an approximate distance in metres, into the
            // array's first slot instead of returning it.
            Location.distanceBetween(startLat, startLng, endLat, endLng, distance);
            // NAVI_WAY is compared by identity, which holds for an enum constant read back from
            // the intent; a missing or different value leaves the mode label empty. Math.round
            // turns, for example, 1234.6 metres into 1235.
            tv_route.setText((getIntent().getSerializableExtra("NAVI_WAY") == NaviWay.DRIVE ? "驾车" : "")
                    + "\n起点：" + startLat + "," + startLng
                    + "\n终点：" + endLat + "," + endLng
                    + "\n距离：" + Math.round(distance[0]) + "米");
        } catch (JSONException e) {
            // On malformed JSON or a missing key, the route text keeps whatever the layout gave
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
