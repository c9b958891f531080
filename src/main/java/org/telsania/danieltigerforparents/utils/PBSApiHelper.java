/*
 * Issues Volley requests for video stream urls, promoted apps and local TV stations, and reports
 * results through callbacks run by Volley's listeners. All requests share one lazily created
 * static queue; the public methods create it on first use, and loadAdditionalData relies on a
 * caller having done so. Both station lookups first list callsigns and then fire one detail
 * request per station. A Counter shared by those requests calls the callback with "" once every
 * detail answer is counted. A station caller therefore normally receives the zip string first and
 * "" at completion.
 */
package org.telsania.danieltigerforparents.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Iterator;
import java.util.LinkedList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.intefraces.ResponseCallback;
import org.telsania.danieltigerforparents.intefraces.VideoResponseCallback;
import org.telsania.danieltigerforparents.model.App;
import org.telsania.danieltigerforparents.model.Station;

public class PBSApiHelper {
    static final String PBS_ENDPOINT = "https://telsania.org/api/danieltigerparentsapp/v1/data";
    private static final String VIDEO_TAG = "VIDEO";
    /**
     * Shared by every request in this class; null until one of the public methods first runs.
     */
    static RequestQueue queue;
    /**
     * Lowercase hex digits, indexed by nibble value in bytesToHex.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();


    /**
     * Looks up one guid and hands the first item's title and a stream url to the callback. It
     * prefers the "hls-1200k-16x9" profile and otherwise falls back to the first video. A missing
     * "items" array, an empty list or a missing field is reported as onError("Parsing error").
     */
    public static void getVideoUrl(final Context context, final String guid, final VideoResponseCallback callback) {

        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        String url = "https://producerplayer.services.telsania.org/show-list/?guid=" + guid;


        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject obj = new JSONObject(response);
                            String videoTitle = obj.getJSONArray("items").getJSONObject(0).getString("title");
                            JSONArray videos = obj.getJSONArray("items").getJSONObject(0).getJSONArray("videos");
                            for (int i = 0; i < videos.length(); i++) {
                                if ("hls-1200k-16x9".equals(videos.getJSONObject(i).getString("profile"))) {
                                    String videoUrl = videos.getJSONObject(i).getString("url").replace("http://", "https://");
                                    callback.onResponse(videoUrl, videoTitle);
                                    return;
                                }
                            }
                            // fallback to the first profile in the listing.
                            Log.w("Json", "Unable to load preferred profile hls-1200k-16x9. Loading " + videos.getJSONObject(0).getString("profile") + " instead.");
                            // An empty videos array makes getJSONObject(0) throw in the log line
                            // above, so the catch reports a parsing error and no url is sent.
                            String videoUrl = videos.getJSONObject(0).getString("url").replace("http://", "https://");
                            callback.onResponse(videoUrl, videoTitle);
                            return;
                        } catch (Exception x) {
                            Log.d("Json", "error", x);
                            callback.onError("Parsing error", x);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("Communication error", error);
            }
        });
        // Tagging lets pending video requests be cancelled as a group through
        // queue.cancelAll(VIDEO_TAG).
        stringRequest.setTag(VIDEO_TAG);
        queue.add(stringRequest);
    }

    /**
     * Computes HMAC-SHA1 of value under key and returns it as lowercase hex, 40 characters for the
     * 20-byte MAC. Both strings are encoded with the platform default charset. On any failure it
     * logs and returns "".
     */
    private static String hmacSha1(String value, String key) {
        String type = "HmacSHA1";
        try {
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secret);
            byte[] bytes = mac.doFinal(value.getBytes());
            return bytesToHex(bytes);
        } catch (Exception e) {
            Log.i("hmac", "error", e);
        }
        return "";
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF turns a negative byte
     * into 0..255, so byte -1 gives v=255 and "ff", and byte 0x0A gives "0a".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Appends one App per "blocks" entry to the shared apps list; there is no callback, and
     * network errors are ignored. A parse failure partway through keeps the apps already added.
     * Calling this again appends the same apps a second time.
     */
    public static void getMoreApps(Context context) {

        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        String url = "https://telsania.org/api/trampoline/v2/moreapps/APP_ID_PLACEHOLDER/android";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject obj = new JSONObject(response);

                            JSONArray apps = obj.getJSONObject("moreApps").getJSONArray("blocks");
                            for (int i = 0; i < apps.length(); i++) {
                                App app = new App();
                                app.text = apps.getJSONObject(i).getString("buttonText");
                                app.title = apps.getJSONObject(i).getJSONObject("apps").getString("title");
                                app.icon = apps.getJSONObject(i).getJSONObject("apps").getString("appIcon2x");
                                app.storeUrl = apps.getJSONObject(i).getJSONObject("apps").getString("storeUrl");
                                // Example: a store url ending "?id=a.b.c" gives app.id "a.b.c";
                                // without an id parameter, app.id is null.
                                Uri uri = Uri.parse(app.storeUrl);
                                app.id = uri.getQueryParameter("id");
                                DanielTigerApplication.getData().apps.add(app);
                            }

                        } catch (Exception x) {
                            Log.d("error", "parsing", x);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Asks the localization service for the device's zip code and nearby callsigns, then loads
     * details for each station. stationList is cleared and refilled. filledStations, if not null,
     * receives only the stations whose details include a title and an icon.
     */
    public static void getStationsAuto(final Context context, final LinkedList<Station> stationList,
                                       final LinkedList<Station> filledStations, final ResponseCallback callback) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        final Counter counter = new Counter();

        String url = "https://localization.services.pbs.org/localize/auto/";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Placeholder zip handed to the callback if the response fails to parse
                        // before "zipcode" is read.
                        String zipCode = "_____";
                        try {
                            stationList.clear();
                            JSONObject obj = new JSONObject(response);
                            zipCode = obj.getString("zipcode");
                            JSONObject stations = obj.getJSONObject("stations");

                            @SuppressWarnings("rawtypes")
                            Iterator i = stations.keys();

                            // The keys of the "stations" object are the callsigns; each gets a new
                            // Station and its own detail request.
                            while (i.hasNext()) {
                                final String callsign = (String) i.next();
                                final Station station = new Station();
                                station.zip = zipCode;
                                station.callsign = callsign;
                                stationList.add(station);
                                loadAdditionalData(counter, station, filledStations, callback);
                            }
                        } catch (Exception x) {
                            Log.d("error", "parsing", x);
                        }
                        // Set after the loop because the detail requests only answer later on
                        // Volley's delivery thread. After a parse error partway through, total
                        // counts only the stations added so far. With no stations, no detail
                        // request runs, so the "" completion call never comes.
                        counter.total = stationList.size();
                        // Example: three callsigns give a callback with the zip now, and then ""
                        // after the third detail answer.
                        callback.onResponse(zipCode);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("Communication error", error);
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Same flow as getStationsAuto, but for a given zip. Each callsign is taken from the first
     * "$links" entry of each "$items" element, and the given zip is reported back to the callback.
     */
    public static void getStationsByZip(Context context, final LinkedList<Station> stationList,
                                        final LinkedList<Station> filledStations, final String zip, final ResponseCallback callback) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        // zip goes into the path as given, without encoding.
        String url = "https://services.pbs.org/callsigns/zip/" + zip + ".json";

        final Counter counter = new Counter();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            stationList.clear();
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray items = jsonResponse.getJSONArray("$items");
                            for (int i = 0; i < items.length(); i++) {
                                final Station station = new Station();
                                // Starts empty so filledStations' title check fails if the detail
                                // request never fills it.
                                station.title = "";
                                station.zip = zip;
                                JSONArray links = items.getJSONObject(i).getJSONArray("$links");
                                station.callsign = links.getJSONObject(0).getString("callsign");
                                stationList.add(station);
                                loadAdditionalData(counter, station, filledStations, callback);
                            }

                        } catch (Exception x) {
                            Log.d("error", "parsing", x);
                        }
                        // Also set after a parse error, so completion still fires for the stations
                        // already queued.
                        counter.total = stationList.size();
                        callback.onResponse(zip);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("Communication error", error);
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Fills title, url and icon of one station. Every answer counts toward completion, even one
     * that fails to parse or a network error.
     */
    static void loadAdditionalData(final Counter counter, final Station station, final LinkedList<Station> filledStations, final ResponseCallback callback) {
        // Uses the shared queue without creating it, so one of the public methods must have run
        // first.
        String url = "https://station.services.pbs.org/api/public/v1/stations/?call_sign=" + station.callsign;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray data = obj.getJSONArray("data");
                            // Only the first entry of "data" is used; an empty array throws and
                            // the station keeps its earlier title.
                            JSONObject attributes = data.getJSONObject(0).getJSONObject("attributes");
                            station.title = attributes.getString("short_common_name");
                            station.url = attributes.getString("tvss_url");
                            JSONArray images = attributes.getJSONArray("images");

                            // If several images have profile "color-logo", the last one wins; with
                            // none, icon keeps whatever value it had.
                            for (int j = 0; j < images.length(); j++) {
                                if (images.getJSONObject(j).getString("profile").equals("color-logo")) {
                                    station.icon = images.getJSONObject(j).getString("url");
                                }
                            }

                            // filledStations may be null. Stations enter it in the order their
                            // answers arrive, not in listing order.
                            if (filledStations != null) {
                                if (station.title != null && !station.title.isEmpty() && station.icon != null && !station.icon.isEmpty()) {
                                    filledStations.add(station);
                                }
                            }

                        } catch (Exception e) {
                            Log.e("getting stations", "parsing error", e);
                        }

                        counter.answered(callback);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure still counts as an answer, so completion does not wait on
                // stations that could not be reached.
                counter.answered(callback);
            }
        });

        queue.add(stringRequest);
    }

    /**
     * Tracks answers to the detail requests of one listing; itemsProcessed grows with each answer,
     * and total is set once the listing has been parsed.
     */
    static class Counter {
        int itemsProcessed;
        int total;

        /**
         * Counts one station's answer; with total 3, the third answer triggers the "" callback.
         */
        void answered(ResponseCallback callback) {
            itemsProcessed++;
            // With total 0, the first answer already fires, which can happen if a detail answer
            // were processed before total is set.
            if (itemsProcessed >= total) {
                callback.onResponse("");
            }
        }
    }
}
