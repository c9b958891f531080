/*
 * Checks the detail page of a song: its texts, hint pager and visit count, audio playback with its
 * progress buttons and bars, favorites in the My Songs list, and the shared card image. JUnit
 * builds a new instance for each test, so every test starts the app afresh through the field
 * initializer. The helpers click views and open songs through the activity's song-click handler,
 * then idle the main looper so posted fragment changes have run. Saved state is checked by
 * building a new Data("en") that reads the preferences back.
 */
package org.telsania.danieltigerforparents.pages.detail;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telsania.danieltigerforparents.AppRunner;
import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.NavigationTest;
import org.telsania.danieltigerforparents.R;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Data;
import org.telsania.danieltigerforparents.model.Strategy;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail page: contents and visits, song audio, favorites and sharing. */
@RunWith(AppRunner.class)
@Config(shadows = NavigationTest.Back.class)
public class DetailTest {
    /**
     * A new started activity for each test, since JUnit makes a test instance for each method.
     */
    MainActivity activity = AppRunner.start();
    Data data = DanielTigerApplication.getData();

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Calls the activity's song-click handler directly, with "Song List" as the source label.
     */
    void open(int id) {
        activity.onSongClick(data.getStrategyById(id), "Song List");
        shadowOf(getMainLooper()).idle();
    }

    View hint(String page) {
        ViewGroup pager = (ViewGroup) view(R.id.hints_pager);
        // ViewPager children are only the pages it holds and not in position order, so a page is
        // found by its "n/4" label; the loop has no bound and ends only when the label is found.
        for (int i = 0; ; i++) {
            if (text(pager.getChildAt(i), R.id.hint_page).equals(page)) return pager.getChildAt(i);
        }
    }

    @Test
    public void detailShowsTheSongAndCountsVisitsUntilItIsNoLongerNew() {
        Strategy song = data.getStrategyById(5);
        // One earlier visit, so opening the page brings the count to 2.
        song.setTimesVisited(1);
        open(5);
        View page = view(R.id.contentPanel);
        assertEquals("GETTING DRESSED", text(activity.getWindow().getDecorView(), R.id.title_text));
        assertEquals(song.longTitle, text(page, R.id.song_name));
        assertEquals(song.whatToSay, text(page, R.id.what_to_say));
        assertEquals("1:06", text(page, R.id.video_length));
        assertEquals(View.VISIBLE, view(R.id.new_badge).getVisibility());
        ViewPager hints = (ViewPager) view(R.id.hints_pager);
        assertEquals(song.hints.get(1), text(hint("2/4"), R.id.hint_text));
        // Tapping the first hint page moves the pager to item 1; on the last page, item 3, a tap
        // leaves it there.
        click(hint("1/4"));
        assertEquals(1, hints.getCurrentItem());
        hints.setCurrentItem(3, false);
        click(hint("4/4"));
        assertEquals(3, hints.getCurrentItem());
        // The visit is already saved: a new Data reads 2.
        assertEquals(2, (int) new Data("en").getStrategyById(5).timesVisited);

        // The first related row opens that song's page in the content panel.
        click(((ViewGroup) view(R.id.related)).getChildAt(0));
        assertEquals("The Toy Parade", text(view(R.id.contentPanel), R.id.song_name));
        assertEquals("1:12", text(view(R.id.contentPanel), R.id.video_length));
        open(5);
        assertEquals(View.VISIBLE, view(R.id.new_badge).getVisibility());
        // After the opens at 600 and 619 the badge still shows; this third open hides it and the
        // saved song is no longer new.
        open(5);
        assertEquals(View.GONE, view(R.id.new_badge).getVisibility());
        assertFalse(new Data("en").getStrategyById(5).isNew());
    }

    @Test
    public void playRunsTheSongInTheSongLanguageWithRingAndBarsUntilStoppedOrEnded() throws Exception {
        DanielTigerApplication.setSongLang("es");
        // MediaPlayer knows only the Spanish asset of song 5, told apart by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset);
        AssetFileDescriptor es = activity.getAssets().openFd("audio/song_5_audio_es.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(es.getFileDescriptor(), es.getStartOffset(), 0),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        es.close();
        open(5);
        // Coming back from another page, the page plays with a new player.
        click(((ViewGroup) view(R.id.related)).getChildAt(0));
        click(view(R.id.back_button));
        ProgressButton play = (ProgressButton) view(R.id.play);
        ProgressButton playNav = (ProgressButton) view(R.id.play_nav);
        // The page button and the navigation button mirror each other's state.
        click(play);
        assertTrue(play.isActivated() && playNav.isActivated());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRunner.waitFor(() -> play.progress > 0 && playNav.progress > 0);
        int bars = 0;
        for (int id : new int[]{R.id.visual_1, R.id.visual_2, R.id.visual_3, R.id.visual_4, R.id.visual_5, R.id.visual_6}) {
            bars += view(id).getLayoutParams().height;
        }
        // A stopped bar is 1 px high, so a sum above 6 for six bars means at least one bar rose
        // while playing.
        assertTrue(bars > 6);

        play.performClick();
        assertFalse(play.isActivated() || playNav.isActivated());
        assertEquals(0, play.progress, 0);
        assertEquals(1, view(R.id.visual_6).getLayoutParams().height);
        click(playNav);
        assertTrue(play.isActivated());
        // 2500 ms passes the 2000 ms duration, so playback ends and both buttons reset.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        AppRunner.waitFor(() -> !play.isActivated() && play.progress == 0);

        click(play);
        // The player is read before leaving, since leaving replaces the fragment.
        MediaPlayer player = ((DetailFragment) activity.getFragmentManager().findFragmentById(R.id.contentPanel)).mediaPlayer;
        click(view(R.id.back_button));
        // END means the player was released when the page was left.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(play.isActivated());
    }

    @Test
    public void favoritesAreListedEditedAndKept() {
        click(view(R.id.ibMySongs));
        assertEquals(View.VISIBLE, view(R.id.empty_list).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.edit_button).getVisibility());
        // Songs 1, 6, 9 and 3 are favorited in turn; the tap after the loop removes song 3 again.
        for (int id : new int[]{1, 6, 9, 3}) {
            open(id);
            click(view(R.id.fav));
            assertTrue(view(R.id.fav).isActivated());
        }
        click(view(R.id.fav));
        assertFalse(view(R.id.fav).isActivated());
        while (view(R.id.back_button).getVisibility() == View.VISIBLE) click(view(R.id.back_button));
        assertEquals(View.GONE, view(R.id.empty_list).getVisibility());
        // The list shows the newest favorite first: songs 9, 6 and 1.
        assertEquals("Waiting to Talk,Mistakes,Calming Down,", favorites());
        click(row(0));
        assertEquals("Hand on Your Arm", text(view(R.id.contentPanel), R.id.song_name));
        assertTrue(view(R.id.fav).isActivated());
        click(view(R.id.back_button));

        click(view(R.id.edit_button));
        assertEquals("Done", text(activity.getWindow().getDecorView(), R.id.edit_button));
        View row = row(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.drag_handle).getVisibility());
        // The minus button reveals the row's delete button; a second tap deletes it.
        click(row.findViewById(R.id.minus_button));
        click(row.findViewById(R.id.delete_button));
        assertEquals("Waiting to Talk,Calming Down,", favorites());
        // Leaving My Songs saves the new order, which a new Data reads as 9, 1.
        click(view(R.id.ibHome));
        List<Strategy> kept = new Data("en").favorites;
        assertEquals("9,1", kept.get(0).id + "," + kept.get(1).id);
        assertEquals(2, kept.size());
        click(view(R.id.ibMySongs));
        for (int i = 0; i < 2; i++) {
            click(row(0).findViewById(R.id.minus_button));
            click(row(0).findViewById(R.id.delete_button));
        }
        assertEquals(View.VISIBLE, view(R.id.empty_list).getVisibility());
    }

    View row(int position) {
        // Only rows laid out on screen have a view holder; for any other position this returns
        // null and the call fails.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    RecyclerView list() {
        return ((DragListView) view(R.id.drag_list_view)).getRecyclerView();
    }

    String favorites() {
        String out = "";
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            out += text(row(i), R.id.short_title) + ",";
        }
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shareOffersTheRenderedCardThroughTheFileProvider() {
        open(5);
        click(view(R.id.share_button));
        AppRunner.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The card is written as images/image0.jpg in the cache directory and offered through the
        // file provider's content URI.
        assertEquals("content://org.telsania.danieltigerforparents.fileprovider/images/image0.jpg", uri.toString());
        File file = new File(activity.getCacheDir(), "images/image0.jpg");
        Bitmap card = BitmapFactory.decodeFile(file.getPath());
        assertEquals(720, card.getWidth());
        assertEquals(1280, card.getHeight());
        // The first card already carries the whole name, each of its two lines in white.
        TextView name = ((DetailFragment) activity.getFragmentManager().findFragmentById(R.id.contentPanel))
                .shareContent.findViewById(R.id.shared_song_name);
        assertEquals(2, name.getLineCount());
        for (int line = 0; line < 2; line++) {
            // Line positions are relative to the text inside the view, so the view's top and
            // padding are added to get rows of the card.
            int white = 0, top = name.getTop() + name.getTotalPaddingTop();
            for (int y = top + name.getLayout().getLineTop(line); y < top + name.getLayout().getLineBottom(line); y++) {
                for (int x = 0; x < card.getWidth(); x++) {
                    // A pixel counts as white when each colour channel has its top three bits set,
                    // that is, each is at least 0xE0.
                    if ((card.getPixel(x, y) & 0xE0E0E0) == 0xE0E0E0) white++;
                }
            }
            // More than 200 near-white pixels in a line's rows mean that line's text was drawn.
            assertTrue("line " + line, white > 200);
        }
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The provider reports the file's real length in its "_size" column and also offers a
        // "_data" column.
        assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex("_size")));
        assertTrue(cursor.getColumnIndex("_data") >= 0);
    }
}
