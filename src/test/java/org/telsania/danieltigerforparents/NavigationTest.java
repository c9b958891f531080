/*
 * Drives a started MainActivity through Robolectric: it taps views, idles the main looper so
 * posted work runs, then checks titles, the list adapter and view visibility. Each test gets its
 * own app from the field initializer. The Back shadow makes the back button follow the real back
 * stack.
 */
package org.telsania.danieltigerforparents;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.model.Category;
import org.telsania.danieltigerforparents.pages.home.HomeFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Home, the category and song lists, the search, the tabs and the back button. */
@RunWith(AppRunner.class)
@Config(shadows = NavigationTest.Back.class)
public class NavigationTest {
    /** Robolectric's ShadowActivity makes onBackPressed a bare finish(); this runs Android's own. */
    @Implements(Activity.class)
    public static class Back extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // reflector with @Direct calls Activity's own onBackPressed and skips this shadow, so
            // the call does not recurse and pops the fragment back stack as Android does.
            reflector(Real.class, realActivity).onBackPressed();
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            void onBackPressed();
        }
    }

    /**
     * JUnit makes a new instance per test, so each test starts its own activity past the splash.
     */
    MainActivity activity = AppRunner.start();

    View view(int id) {
        return activity.findViewById(id);
    }

    void click(View v) {
        v.performClick();
        // Idling after the click runs what the tap posted, such as fragment transactions, before
        // the test looks.
        shadowOf(getMainLooper()).idle();
    }

    String title() {
        // Home shows an image rather than a title text, so a hidden title reads as "image".
        return view(R.id.title_text).getVisibility() == View.VISIBLE
                ? ((TextView) view(R.id.title_text)).getText().toString() : "image";
    }

    RecyclerView list() {
        return (RecyclerView) view(R.id.list);
    }

    View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types the text into the song list's search field; the short titles shown must become these. */
    void search(String text, String shown) {
        ((EditText) view(R.id.search)).setText(text);
        // Polls, since the list need not change at once. Each bound row adds its short title and a
        // comma, and an unbound row adds just a comma, so one match reads "Calming Down," and no
        // match reads "".
        AppRunner.waitFor(() -> {
            String out = "";
            for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(i);
                out += (row == null ? "" : ((TextView) row.itemView.findViewById(R.id.short_title)).getText()) + ",";
            }
            return out.equals(shown);
        });
    }

    @Test
    public void homeOpensACategoryThenASong() {
        Category category = DanielTigerApplication.getData().categories.get(1);
        // Row 1 of the home list is category 1, because HomeFragment adds rows in data order.
        click(((ViewGroup) view(R.id.categories)).getChildAt(1));
        // Category titles show upper-cased, as HomeFragment sets them.
        assertEquals("EVERYDAY ROUTINES", title());
        assertEquals(category.description, ((TextView) view(R.id.category_description)).getText().toString());
        assertEquals(4, list().getAdapter().getItemCount());
        click(row(0));
        assertEquals("TIDYING UP", title());
        assertEquals("The Toy Parade", ((TextView) view(R.id.song_name)).getText().toString());
    }

    @Test
    public void tabsSetTitlesAndBackReturnsPageByPage() {
        // Each tab must take its title and the activated state from Home. Only Song List shows the
        // search button; the other tabs keep it INVISIBLE.
        int[] tabs = {R.id.ibSongList, R.id.ibMySongs, R.id.ibMyPhotos, R.id.ibSettings};
        String[] titles = {"Song List", "My Songs", "My Photos", "Settings"};
        for (int i = 0; i < tabs.length; i++) {
            click(view(tabs[i]));
            assertEquals(titles[i], title());
            assertTrue(view(tabs[i]).isActivated());
            assertFalse(view(R.id.ibHome).isActivated());
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, view(R.id.search_button).getVisibility());
        }
        click(view(R.id.ibHome));
        assertEquals("image", title());
        // Category 0, row 1 opens a song page, which hides the bottom navigation. Two backs then
        // go from the song to the category to Home.
        click(((ViewGroup) view(R.id.categories)).getChildAt(0));
        click(row(1));
        assertEquals("MISTAKES", title());
        assertEquals(View.GONE, view(R.id.navigation).getVisibility());
        click(view(R.id.back_button));
        assertEquals("BIG FEELINGS", title());
        assertEquals(View.VISIBLE, view(R.id.back_button).getVisibility());
        click(view(R.id.back_button));
        assertEquals("image", title());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentPanel) instanceof HomeFragment);
        assertEquals(View.INVISIBLE, view(R.id.back_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.navigation).getVisibility());
    }

    @Test
    public void songListShowsNewBadgesAndSearchFocusesTheField() {
        // Three visits must clear the badge of strategy 1, the first row, while the second row
        // still shows one.
        DanielTigerApplication.getData().getStrategyById(1).setTimesVisited(3);
        click(view(R.id.ibSongList));
        assertEquals(9, list().getAdapter().getItemCount());
        assertEquals(View.GONE, row(0).findViewById(R.id.new_badge).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.new_badge).getVisibility());
        // The search button must put focus in the search field before any typing.
        click(view(R.id.search_button));
        assertTrue(view(R.id.search).isFocused());
        search("tantrum", "Calming Down,");
    }

    @Test
    public void newBadgesFollowTheVisitsWhenAPageComesBack() {
        // Two visits still show the badge. Opening the song and then its related song must each
        // count as a further visit, so both badges are gone when the pages come back.
        DanielTigerApplication.getData().getStrategyById(1).setTimesVisited(2);
        DanielTigerApplication.getData().getStrategyById(6).setTimesVisited(2);
        click(view(R.id.ibSongList));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.new_badge).getVisibility());
        click(row(0));
        View related = ((ViewGroup) view(R.id.related)).getChildAt(0);
        assertEquals(View.VISIBLE, related.findViewById(R.id.new_badge).getVisibility());
        click(related);
        click(view(R.id.back_button));
        related = ((ViewGroup) view(R.id.related)).getChildAt(0);
        assertEquals(View.GONE, related.findViewById(R.id.new_badge).getVisibility());
        click(view(R.id.back_button));
        assertEquals(View.GONE, row(0).findViewById(R.id.new_badge).getVisibility());
    }

    @Test
    public void searchFindsTitlesAnywhereAndKeywordsByTheirStartInAnyCase() {
        click(view(R.id.ibSongList));
        // Expected matches: "WAVES" and "Tantr" hit the start of a keyword in any case, and
        // "getting" hits a title. "antrum", found only inside a keyword, matches nothing.
        search("WAVES", "Calming Down,");
        search("getting", "Getting Dressed,");
        search("Tantr", "Calming Down,");
        search("antrum", "");
        ((EditText) view(R.id.search)).setText("");
        // Clearing the field must bring back all nine songs.
        AppRunner.waitFor(() -> list().getAdapter().getItemCount() == 9);
    }
}
