/*
 * Application subclass that sets up process-wide helpers at start-up and exposes them through
 * static members: an image loader with memory and disk caching, a text-to-speech engine, and
 * lookups of the device's last known position. The static methods rely on onCreate having already
 * assigned context and tts.
 */
package com.galridor.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class YTCApplication extends Application {

    public static Context context;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    private static TextToSpeech tts;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // A null listener means no callback reports when the speech engine is ready.
        tts = new TextToSpeech(this, null);
    }

    /**
     * 最近一次定位，没有定位时为0
     */
    public static double getLatitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private static Location lastLocation() {
        // Tries the GPS fix first and falls back to the network provider. A missing location
        // permission throws SecurityException, which becomes null, so the getters above return 0.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 语音提示
     */
    public static void startTts(String text) {
        // QUEUE_FLUSH drops anything still being spoken or queued, and the text doubles as the
        // utterance id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    public static void stopTts() {
        tts.stop();
    }
}
