/*
 * Checks the rules of Data, the model of categories, songs, favorites, visits, the selected
 * station and photos. Most tests change the application's Data and then build a new Data("en"), as
 * a restart would, to see what is read back from the "app" preferences and from file names in the
 * files directory. Camera files are only empty files here, since only their names carry the
 * photo's song, id, date, orientation and size. The last test reloads in Spanish and checks that
 * the user's state moves onto the newly built songs.
 */
package org.telsania.danieltigerforparents.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.telsania.danieltigerforparents.AppRunner;
import org.telsania.danieltigerforparents.DanielTigerApplication;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Data's rules: content loading, what a restart (a new Data, as the Application builds on start)
 * keeps from the "app" prefs and the files the camera writes, and the language reload.
 */
@RunWith(AppRunner.class)
public class DataTest {
    private final Data data = DanielTigerApplication.getData();

    /**
     * Maps songs to their ids in list order, so orders can be compared as plain lists.
     */
    private static List<Integer> ids(List<Strategy> strategies) {
        List<Integer> ids = new LinkedList<>();
        for (Strategy s : strategies) ids.add(s.id);
        return ids;
    }

    private static void file(String name) throws Exception {
        // An empty file is enough; Data reads photos from the names alone.
        new File(DanielTigerApplication.getAppContext().getFilesDir(), name).createNewFile();
    }

    @Test
    public void loadsCategoriesSongsAndRelatedSongs() {
        assertEquals(3, data.categories.size());
        // Category 1 lists songs 2, 3, 5 and 8 in that order, and each entry is the same object
        // getStrategyById returns.
        assertEquals(Arrays.asList(2, 3, 5, 8), ids(data.categories.get(1).strategies));
        assertSame(data.getStrategyById(5), data.categories.get(1).strategies.get(2));
        Strategy first = data.getStrategyById(1);
        assertEquals("Calming Down", first.shortTitle);
        assertSame(data.getStrategyById(6), first.relatedStrategies.get(0));
        assertSame(data.getStrategyById(8), first.relatedStrategies.get(1));
        // An unknown id gives null instead of throwing.
        assertNull(data.getStrategyById(99));
        // With no visits yet, 9 songs count as new.
        assertEquals(9, data.getNumberOfNew());
    }

    @Test
    public void visitsStopAtThreeAndSurviveARestart() {
        Strategy song = data.getStrategyById(4);
        // Four visits leave the count at 3, its cap.
        for (int i = 0; i < 4; i++) song.visit();
        data.getStrategyById(2).visit();
        assertEquals(3, (int) song.timesVisited);
        assertFalse(song.isNew());
        // 9 becomes 8: song 4, at three visits, is no longer new, while song 2, at one visit,
        // still is.
        assertEquals(8, data.getNumberOfNew());

        // A new Data reads the visit counts back from the preferences.
        Data restarted = new Data("en");
        assertEquals(3, (int) restarted.getStrategyById(4).timesVisited);
        assertEquals(1, (int) restarted.getStrategyById(2).timesVisited);
        assertEquals(8, restarted.getNumberOfNew());
    }

    @Test
    public void favoritesOrderAndStationSurviveARestart() {
        // Before any pick the selected station's zip is empty.
        assertEquals("", data.selectedStation.zip);
        data.favorites.add(data.getStrategyById(5));
        data.favorites.add(data.getStrategyById(2));
        data.favorites.add(data.getStrategyById(9));
        // updateFav saves the favorites in their list order, 5, 2, 9.
        data.updateFav();
        Station station = new Station();
        station.zip = "10001";
        station.callsign = "WXYZ";
        station.title = "Channel";
        station.url = "http://example.org";
        station.icon = "icon.png";
        data.selectStation(station);

        Data restarted = new Data("en");
        assertEquals(Arrays.asList(5, 2, 9), ids(restarted.favorites));
        // Favorites come back as the new Data's own song objects, not copies.
        assertSame(restarted.getStrategyById(2), restarted.favorites.get(1));
        Station kept = restarted.selectedStation;
        assertEquals(Arrays.asList("10001", "WXYZ", "Channel", "http://example.org", "icon.png"),
                Arrays.asList(kept.zip, kept.callsign, kept.title, kept.url, kept.icon));
    }

    @Test
    public void photosAreRebuiltFromTheCameraFileNamesNewestFirst() throws Exception {
        // Of these six names only three become photos of song 3: song 99 does not exist, share.jpg
        // has no camera layout, and the last name lacks the trailing "__".
        file("Picture_3_1_1000_90_640_480__.jpg");
        file("Video_3_2_3000_-90_1280_720__.mp4");
        file("Picture_3_3_2000_0_640_480__.jpg");
        file("Picture_99_1_1000_0_640_480__.jpg");
        file("share.jpg");
        file("Picture_3_4_4000_0_640_480.jpg");

        Strategy song = new Data("en").getStrategyById(3);
        assertEquals(3, song.photos.size());
        // Newest first by the date field: the video at 3000, then photo 3 at 2000, then photo 1 at
        // 1000.
        Media video = song.photos.get(0);
        assertEquals(Media.MediaType.VIDEO, video.type);
        assertEquals(Arrays.asList(2, 3000L, -90, 1280, 720, "Video_3_2_3000_-90_1280_720__.mp4"),
                Arrays.asList(video.id, video.dateTaken.getTime(), video.orientation, video.width,
                        video.height, video.filename));
        assertSame(song, video.strategy);
        assertEquals(Media.MediaType.PICTURE, song.photos.get(1).type);
        assertEquals(3, song.photos.get(1).id);
        assertEquals(1, song.photos.get(2).id);
        // With ids 1 to 3 taken the next id is 4, the unmatched id-4 file not counting; a song
        // without photos starts at 1.
        assertEquals(4, song.getNextPhotoId());
        assertEquals(1, data.getStrategyById(1).getNextPhotoId());
    }

    @Test
    public void languageReloadKeepsFavoritesVisitsAndPhotosOnTheNewSongs() throws Exception {
        Strategy old = data.getStrategyById(7);
        List<Strategy> favorites = data.favorites;
        favorites.add(old);
        old.visit();
        old.visit();
        file("Picture_7_1_1000_0_640_480__.jpg");

        // The app language must be set before loadData, which builds the songs in that language.
        DanielTigerApplication.setAppLang("es");
        data.loadData();

        Strategy song = data.getStrategyById(7);
        // The reload builds new song objects, so state held by the old ones has to be moved over.
        assertNotSame(old, song);
        assertEquals("Ayudar", song.shortTitle);
        assertEquals("Grandes sentimientos", data.categories.get(0).title);
        assertSame(song, data.getStrategyById(4).relatedStrategies.get(0));
        // The favorites list keeps its identity, so holders of it see the change; only its
        // contents are replaced with the new songs.
        assertSame(favorites, data.favorites);
        assertEquals(Arrays.asList(song), data.favorites);
        assertEquals(2, (int) song.timesVisited);
        assertEquals(1, song.photos.size());
        assertSame(song, song.photos.get(0).strategy);
    }
}
