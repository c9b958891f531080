/*
 * Parses the language's JSON asset into linked Strategy and Category objects, then restores
 * per-user state from shared prefs and the files dir. The constructor restores the station and
 * then calls load. loadData first saves favorites and visit counts, then calls load, which
 * rebuilds everything from scratch. Every lookup by id is a linear scan that returns the first
 * Strategy with that id. That lookup ties related strategies, category members, favorites and
 * photos back to those objects.
 */
package org.telsania.danieltigerforparents.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telsania.danieltigerforparents.DanielTigerApplication;

/**
 * The app's content in the app language (assets data/<lang>.json) with the user's favorites,
 * visit counts, selected station (kept in the "app" prefs) and photos (rebuilt from the files
 * the camera writes). The lists are refilled in place, so holders of them see a reload.
 */
public class Data {
    /**
     * Prefs keys: favorites holds a comma list of ids, while visits_ and station_ are prefixes,
     * giving keys such as visits_3 or station_zip.
     */
    private static final String FAVORITES = "favorites";
    private static final String VISITS = "visits_";
    private static final String STATION = "station_";
    // Written by CameraFragment: type_strategy_media_time_orientation_width_height__.ext
    private static final Pattern MEDIA_FILE = Pattern.compile("(Picture|Video)_(\\d+)_(\\d+)_(\\d+)_(-?\\d+)_(\\d+)_(\\d+)__\\.(jpg|mp4)");

    public LinkedList<Strategy> strategies = new LinkedList<>();
    public List<Category> categories = new LinkedList<>();
    public List<Strategy> favorites = new LinkedList<>();
    public List<App> apps = new LinkedList<>();
    /**
     * selectStation replaces this object rather than refilling it, so a reference taken before
     * that call keeps the old station.
     */
    public Station selectedStation = new Station();

    public Data(String lang) {
        SharedPreferences prefs = getPrefs();
        // zip and callsign fall back to "" and the others to null, the same defaults a new Station
        // has.
        selectedStation.zip = prefs.getString(STATION + "zip", "");
        selectedStation.callsign = prefs.getString(STATION + "callsign", "");
        selectedStation.title = prefs.getString(STATION + "title", null);
        selectedStation.url = prefs.getString(STATION + "url", null);
        selectedStation.icon = prefs.getString(STATION + "icon", null);
        load(lang);
    }

    /**
     * Reloads the content in the current app language. Favorites, visits and photos carry over
     * through the prefs and the files dir.
     */
    public void loadData() {
        // Saved before load because load clears these lists and rebuilds favorites and visit
        // counts only from prefs; without this, changes made since the last save would be lost.
        updateFav();
        saveNewStrategiesState();
        load(DanielTigerApplication.getAppLang());
    }

    private void load(String lang) {
        SharedPreferences prefs = getPrefs();
        // Photos need no clearing: each load creates new Strategy objects, and loadPhotos attaches
        // files to those new objects.
        strategies.clear();
        categories.clear();
        favorites.clear();
        try {
            // A missing key, a wrong type or an unreadable asset jumps to the catch below. The
            // lists then hold whatever was added before the failure, and favorites and photos are
            // still restored against them.
            JSONObject obj = new JSONObject(readAsset("data/" + lang + ".json"));
            JSONArray items = obj.getJSONArray("strategies");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Strategy strategy = new Strategy();
                strategy.id = item.getInt("id");
                strategy.gaShortTitle = item.getString("gaShortTitle");
                strategy.shortTitle = item.getString("shortTitle");
                strategy.longTitle = item.getString("longTitle");
                strategy.keywords = strings(item.getJSONArray("keywords")).toArray(new String[0]);
                strategy.videoGUID = item.getString("videoGUID");
                strategy.videoLength = item.getInt("videoLength");
                strategy.links = new LinkedList<>();
                JSONArray links = item.getJSONArray("links");
                for (int j = 0; j < links.length(); j++) {
                    Link link = new Link();
                    link.label = links.getJSONObject(j).getString("label");
                    link.url = links.getJSONObject(j).getString("url");
                    strategy.links.add(link);
                }
                strategy.whatToSay = item.getString("whatToSay");
                strategy.hints = strings(item.getJSONArray("hints"));
                strategy.relatedStrategyIds = new LinkedList<>();
                JSONArray related = item.getJSONArray("relatedStrategyIds");
                for (int j = 0; j < related.length(); j++) {
                    strategy.relatedStrategyIds.add(related.getInt(j));
                }
                strategy.setTimesVisited(prefs.getInt(VISITS + strategy.id, 0));
                strategies.add(strategy);
            }
            // A second pass is needed because a related id may name a strategy that appears later
            // in the array; ids with no strategy are dropped.
            for (Strategy strategy : strategies) {
                strategy.relatedStrategies = new LinkedList<>();
                for (Integer id : strategy.relatedStrategyIds) {
                    Strategy related = getStrategyById(id);
                    if (related != null) {
                        strategy.relatedStrategies.add(related);
                    }
                }
            }
            // Category members are resolved by id in listed order; unknown ids are skipped, so a
            // category can end up shorter than its id list.
            items = obj.getJSONArray("categories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Category category = new Category();
                category.id = item.getInt("id");
                category.title = item.getString("title");
                category.gaTitle = item.getString("gaTitle");
                category.description = item.getString("description");
                JSONArray ids = item.getJSONArray("strategies");
                for (int j = 0; j < ids.length(); j++) {
                    Strategy strategy = getStrategyById(ids.getInt(j));
                    if (strategy != null) {
                        category.strategies.add(strategy);
                    }
                }
                categories.add(category);
            }
        } catch (Exception e) {
            Log.e("Data", "loading " + lang, e);
        }
        // Example: a saved "3,7,3,x" gives favorites 3 then 7. The repeated 3 is skipped by
        // contains, and "x" fails to parse. Ids with no strategy in this language are left out.
        for (String id : prefs.getString(FAVORITES, "").split(",")) {
            try {
                Strategy strategy = getStrategyById(Integer.parseInt(id));
                if (strategy != null && !favorites.contains(strategy)) {
                    favorites.add(strategy);
                }
            } catch (NumberFormatException e) {
                // An empty list saves as "".
            }
        }
        // Runs after the strategies exist, since each file is matched to a strategy by id.
        loadPhotos();
    }

    /**
     * Rebuilds each strategy's photos from the names of the files the camera saved, newest first.
     */
    private void loadPhotos() {
        // listFiles gives null if the directory can't be read, and then no photos are added.
        File[] files = getContext().getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Example: Picture_3_12_1000_-90_640_480__.jpg gives a picture for strategy 3 with id
            // 12, taken at 1000 ms, orientation -90, 640 by 480. Names that don't match in full
            // are skipped.
            Matcher m = MEDIA_FILE.matcher(file.getName());
            if (!m.matches()) {
                continue;
            }
            Strategy strategy = getStrategyById(Integer.parseInt(m.group(2)));
            // Files for a strategy missing from this language's data are skipped, not deleted.
            if (strategy == null) {
                continue;
            }
            Media media = new Media();
            media.type = "Video".equals(m.group(1)) ? Media.MediaType.VIDEO : Media.MediaType.PICTURE;
            media.strategy = strategy;
            media.id = Integer.parseInt(m.group(3));
            media.dateTaken = new Date(Long.parseLong(m.group(4)));
            media.orientation = Integer.parseInt(m.group(5));
            media.width = Integer.parseInt(m.group(6));
            media.height = Integer.parseInt(m.group(7));
            media.filename = file.getName();
            strategy.photos.add(media);
        }
        for (Strategy strategy : strategies) {
            // Newest first, because o2 is compared to o1. Example: photos taken at 1000 and 2000
            // sort as 2000, then 1000.
            Collections.sort(strategy.photos, new Comparator<Media>() {
                public int compare(Media o1, Media o2) {
                    return o2.dateTaken.compareTo(o1.dateTaken);
                }
            });
        }
    }

    /**
     * First strategy with the id, or null if none has it; linear in the number of strategies.
     */
    public Strategy getStrategyById(int id) {
        for (Strategy strategy : strategies) {
            if (strategy.id == id) {
                return strategy;
            }
        }
        return null;
    }

    /**
     * Count of strategies for which isNew holds; 0 when nothing is loaded.
     */
    public int getNumberOfNew() {
        int count = 0;
        for (Strategy strategy : strategies) {
            if (strategy.isNew()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Saves the favorites in their current order.
     */
    public void updateFav() {
        StringBuilder ids = new StringBuilder();
        for (Strategy strategy : favorites) {
            // A comma goes only between ids. Favorites 5 then 2 give "5,2", and none give "",
            // which load reads back as an empty list.
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(strategy.id);
        }
        // commit writes before returning, so the value is stored before loadData goes on to load.
        getPrefs().edit().putString(FAVORITES, ids.toString()).commit();
    }

    /**
     * Saves every strategy's visit count.
     */
    public void saveNewStrategiesState() {
        SharedPreferences.Editor editor = getPrefs().edit();
        for (Strategy strategy : strategies) {
            // One key per strategy, visits_<id>, which load reads back with a default of 0.
            editor.putInt(VISITS + strategy.id, strategy.timesVisited);
        }
        editor.commit();
    }

    public void selectStation(Station station) {
        // Swaps the object itself, then stores each field under the keys the constructor reads.
        selectedStation = station;
        getPrefs().edit()
                .putString(STATION + "zip", station.zip)
                .putString(STATION + "callsign", station.callsign)
                .putString(STATION + "title", station.title)
                .putString(STATION + "url", station.url)
                .putString(STATION + "icon", station.icon)
                .commit();
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Reads the whole asset in 4096-byte chunks until read stops returning bytes, then decodes the
     * result as UTF-8.
     */
    private static String readAsset(String path) throws Exception {
        InputStream in = getContext().getAssets().open(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static Context getContext() {
        return DanielTigerApplication.getAppContext();
    }

    /**
     * Each call looks the prefs up again from the application context; Android hands back the same
     * instance for the same name.
     */
    private static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(DanielTigerApplication.APP_PREFS, Context.MODE_PRIVATE);
    }
}
