/*
 * Robolectric tests that drive MainActivity end to end. Each test writes favorites or history
 * files into the app's files folder, starts the activity, opens a screen through the options menu,
 * and checks the shown rows, the saved files and the started intents. Helpers build tab-separated
 * list lines, send touches and searches, and run the main looper, so that fragment commits and
 * posted work finish before the asserts. Thumbnails come from ThumbnailServer through the JVM's
 * HTTP proxy properties. The bundled list is expected to stay empty because its decryption
 * refuses.
 */
package com.elnora.kpopplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.ThumbnailLoader;

import com.elnora.kpopplayer.ui.DefaultFragment;
import com.elnora.kpopplayer.ui.HistoryFragment;
import com.elnora.kpopplayer.ui.KpopListFragment;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import thumbnails.ThumbnailServer;

/** Each job run from MainActivity as the app joins the screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    private static String line(String id, String title) {
        return "0\thttps://youtu.be/" + id + "\t" + title + "\t1000\t3:45\tChannel " + id;
    }

    /**
     * Lines are joined with newlines and no trailing one; MODE_PRIVATE overwrites whatever the
     * file held.
     */
    private static void write(String fileName, String... lines) throws IOException {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<String> read(String fileName) throws IOException {
        return Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName).toPath());
    }

    /**
     * Runs every task queued on the main looper, such as fragment transactions and runnables
     * posted by the thumbnail thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // loaded both files.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment open(int menuItemId) {
        // Acts as if the user chose the menu item; idling lets the replace commit before the
        // fragment is looked up.
        shadowOf(activity).clickMenuItem(menuItemId);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Reads only the attached children in layout order, so only rows that are laid out are listed.
     */
    private static List<String> titles(RecyclerView recyclerView) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            titles.add(text(recyclerView.getChildAt(i), R.id.title));
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up at the row's center. For a long press, the looper clock moves 100 ms
     * past the long-press timeout in between, so the pending long-press callback fires before the
     * up.
     */
    private static void touch(RecyclerView recyclerView, int row, boolean longPress) {
        View child = recyclerView.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void search(String query) {
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query as well as typing it; idle() then runs the main-thread
        // work it queues.
        searchView.setQuery(query, true);
        idle();
    }

    @Test
    public void startLoadsSavedFilesShowsDefaultScreenAndMenuOpensEachScreen() throws IOException {
        write("favorites", line("fav1", "Dynamite"), line("fav2", "Lovesick Girls"));
        write("history", line("h1", "Next Level"));
        start();

        // Keys come out in file order and are the ids taken from the addresses.
        assertEquals(Arrays.asList("fav1", "fav2"), new ArrayList<>(ThumbnailLoader.playlistFile.entries.keySet()));
        assertEquals(Arrays.asList("h1"), new ArrayList<>(ThumbnailLoader.historyFile.entries.keySet()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DefaultFragment);

        Fragment list = open(R.id.action_list_2020);
        assertTrue(list instanceof KpopListFragment);
        // The 2020 list gets no arguments at all, unlike favorites.
        assertNull(list.getArguments());
        Fragment favorites = open(R.id.action_favorites);
        assertEquals(-1, favorites.getArguments().getInt("year"));
        assertTrue(open(R.id.action_history) instanceof HistoryFragment);
    }

    @Test
    public void bundledListStaysEmptyWhenDecryptionRefusesAndShowsItsBanner() {
        start();
        KpopListFragment list = (KpopListFragment) open(R.id.action_list_2020);

        // Zero rows because decrypting the bundled list throws; the screen still inflates its
        // banner view.
        assertEquals(0, list.recyclerView.getAdapter().getItemCount());
        assertTrue(list.rootView.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void favoritesGridShowsSavedVideosHighlightedInTwoColumns() throws IOException {
        write("favorites", line("fav1", "Dynamite"), line("fav2", "Lovesick Girls"));
        start();
        KpopListFragment favorites = (KpopListFragment) open(R.id.action_favorites);

        // Favorites use a two-column grid; titles are numbered from 1 in file order.
        assertEquals(2, ((GridLayoutManager) favorites.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("1. Dynamite", "2. Lovesick Girls"), titles(favorites.recyclerView));
        View row = favorites.recyclerView.getChildAt(1);
        assertEquals("1000 views", text(row, R.id.viewCount));
        assertEquals("3:45", text(row, R.id.duration));
        assertEquals("Channel fav2", text(row, R.id.channel));
        // A saved favorite's row is painted with the favorite color, not the plain row color.
        assertEquals(ContextCompat.getColor(activity, R.color.favorite), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void tapMovesTheVideoToTheEndOfTheSavedHistoryAndStartsThePlayer() throws IOException {
        write("favorites", line("fav1", "Dynamite"));
        write("history", line("fav1", "Dynamite"), line("h1", "Next Level"));
        start();
        KpopListFragment favorites = (KpopListFragment) open(R.id.action_favorites);
        touch(favorites.recyclerView, 0, false);

        // fav1 was first in history; playing it moves it to the end, and the file is rewritten in
        // the same order.
        assertEquals(Arrays.asList("h1", "fav1"), new ArrayList<>(ThumbnailLoader.historyFile.entries.keySet()));
        assertEquals(Arrays.asList(line("h1", "Next Level"), line("fav1", "Dynamite")), read("history"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyYoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fav1", intent.getStringExtra("youtubeVideoId"));
    }

    @Test
    public void tapDropsTheOldestHistoryEntryPastThreeHundred() throws IOException {
        // 301 lines, h0 through h300, before the tap.
        String[] history = new String[301];
        for (int i = 0; i < history.length; i++)
            history[i] = line("h" + i, "Song " + i);
        write("history", history);
        write("favorites", line("fav1", "Dynamite"));
        start();
        touch(((KpopListFragment) open(R.id.action_favorites)).recyclerView, 0, false);

        List<String> saved = read("history");
        // The tap would make 302 entries; the oldest, h0, is dropped, so the file holds 301 lines
        // with h1 first and fav1 last.
        assertEquals(301, saved.size());
        assertEquals(line("h1", "Song 1"), saved.get(0));
        assertEquals(line("fav1", "Dynamite"), saved.get(300));
    }

    @Test
    public void longPressInFavoritesRemovesTheVideoSavesTheFileAndDropsItsRow() throws IOException {
        write("favorites", line("fav1", "Dynamite"), line("fav2", "Lovesick Girls"));
        start();
        KpopListFragment favorites = (KpopListFragment) open(R.id.action_favorites);
        touch(favorites.recyclerView, 0, true);

        assertFalse(ThumbnailLoader.playlistFile.entries.containsKey("fav1"));
        assertEquals(Arrays.asList(line("fav2", "Lovesick Girls")), read("favorites"));
        // The remaining row still reads "2.", so its number is not recomputed after the removal.
        assertEquals(Arrays.asList("2. Lovesick Girls"), titles(favorites.recyclerView));
        // A long press must not also count as a tap that starts the player.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void historyListsNewestFirstInOneColumnAndTapPlays() throws IOException {
        write("history", line("h1", "Next Level"), line("h2", "Dynamite"));
        start();
        HistoryFragment history = (HistoryFragment) open(R.id.action_history);

        assertTrue(history.recyclerView.getLayoutManager() instanceof LinearLayoutManager);
        assertFalse(history.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // History lists the newest entry (last in the file) first, but each title keeps its file
        // number, so h2 shows as "2.".
        assertEquals(Arrays.asList("2. Dynamite", "1. Next Level"), titles(history.recyclerView));
        touch(history.recyclerView, 0, false);
        // Row 0 is the newest entry, h2.
        assertEquals("h2", shadowOf(activity).getNextStartedActivity().getStringExtra("youtubeVideoId"));
    }

    @Test
    public void submittedSearchKeepsOnlyMatchingTitlesInTheGridAndTheHistory() throws IOException {
        write("favorites", line("fav1", "Dynamite"), line("fav2", "Lovesick Girls"), line("fav3", "Love Dive"));
        write("history", line("h1", "Next Level"), line("h2", "Lovesick Girls"));
        start();
        KpopListFragment favorites = (KpopListFragment) open(R.id.action_favorites);
        search("LOVE");
        // Matching ignores case, and the rows that stay keep their original numbers.
        assertEquals(Arrays.asList("2. Lovesick Girls", "3. Love Dive"), titles(favorites.recyclerView));
        search("nothing like it");
        // A query that matches nothing leaves zero rows.
        assertEquals(0, favorites.recyclerView.getAdapter().getItemCount());

        HistoryFragment history = (HistoryFragment) open(R.id.action_history);
        // The search box is the activity's menu item, so the same one filters the history screen.
        search("level");
        assertEquals(Arrays.asList("1. Next Level"), titles(history.recyclerView));
    }

    @Test
    public void playerLoadsTheEmbeddedPlayerPageOfTheGivenVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyYoutubePlayerActivity.class)
                .putExtra("youtubeVideoId", "abc123");
        MyYoutubePlayerActivity player = Robolectric.buildActivity(MyYoutubePlayerActivity.class, intent).setup().get();

        assertTrue(player.webView.getSettings().getJavaScriptEnabled());
        // The id is appended to the embed address unchanged.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void rowsShowSavedThumbnailsAndFetchSaveAndShowMissingOnes() throws Exception {
        // red and blue have images on the server, and gone has none. blue is also saved already as
        // thumb_blue, so it binds from disk without a fetch.
        write("favorites", line("red", "Red"), line("blue", "Blue"), line("gone", "Gone"));
        Files.copy(new File("stubs/thumbnails/blue.jpg").toPath(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb_blue").toPath());
        HttpServer server = ThumbnailServer.start(new File("stubs/thumbnails"));
        // Only plain-HTTP connections read these properties, so the app's thumbnail requests go to
        // the local server without any change to the address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            start();
            RecyclerView grid = ((KpopListFragment) open(R.id.action_favorites)).recyclerView;
            // blue was bound from its saved file, and the view shows the very Bitmap object that
            // was cached.
            assertSame(ThumbnailLoader.bitmapCache.get("thumb_blue"), thumbnail(grid, 1).getBitmap());

            // Polls for up to about 10 s (200 × 50 ms), idling each time so the posted cache
            // update can run.
            for (int i = 0; i < 200 && !ThumbnailLoader.bitmapCache.containsKey("thumb_red"); i++) {
                Thread.sleep(50);
                idle();
            }
            // The fetched red picture was saved to disk, cached, and shown in row 0.
            assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb_red").isFile());
            assertSame(ThumbnailLoader.bitmapCache.get("thumb_red"), thumbnail(grid, 0).getBitmap());
            // gone got a 404, so its row keeps the placeholder and nothing is cached for it.
            assertEquals(R.drawable.thumbnail_placeholder, shadowOf(((ImageView) grid.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
            assertFalse(ThumbnailLoader.bitmapCache.containsKey("thumb_gone"));
        } finally {
            // Cleared so that later tests in the same JVM don't route HTTP through a stopped
            // server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    private static BitmapDrawable thumbnail(RecyclerView grid, int row) {
        return (BitmapDrawable) ((ImageView) grid.getChildAt(row).findViewById(R.id.thumbnail)).getDrawable();
    }
}
