/*
 * Starting point of the app. On create it loads two PlaylistFile lists, "favorites" and "history",
 * into ThumbnailLoader's static fields, where the screens read them, and on a fresh start it shows
 * DefaultFragment. The options menu swaps the content fragment for the list screen with no
 * arguments, for the same fragment class with year -1 for favorites, or for the history screen.
 */
package com.elnora.kpopplayer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.playlist.PlaylistFile;
import app.playlist.ThumbnailLoader;

import com.elnora.kpopplayer.ui.DefaultFragment;
import com.elnora.kpopplayer.ui.HistoryFragment;
import com.elnora.kpopplayer.ui.KpopListFragment;

/**
 * The launcher: loads the saved favorites and history, then shows the screen chosen in the menu.
 */
public class MainActivity extends AppCompatActivity {

    // A list saved in the app's files under the list's name is read before the bundled resource.
    public static boolean useLocalCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every create, including after a configuration change, so both lists are
        // read again from disk each time.
        ThumbnailLoader.playlistFile = new PlaylistFile("favorites");
        ThumbnailLoader.playlistFile.load(this);
        ThumbnailLoader.historyFile = new PlaylistFile("history");
        ThumbnailLoader.historyFile.load(this);

        // After a restore the fragment manager brings back the shown fragment by itself; replacing
        // it here would send the user back to the default screen.
        if (savedInstanceState == null)
            showFragment(new DefaultFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screens, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_list_2020) {
            showFragment(new KpopListFragment());
        } else if (id == R.id.action_favorites) {
            Bundle arguments = new Bundle();
            // Favorites reuse KpopListFragment, marked only by year -1; the 2020 list passes no
            // Bundle at all.
            arguments.putInt("year", -1);
            KpopListFragment fragment = new KpopListFragment();
            fragment.setArguments(arguments);
            showFragment(fragment);
        } else if (id == R.id.action_history) {
            showFragment(new HistoryFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void showFragment(Fragment fragment) {
        // Replacing the fragment in android.R.id.content drops the previous screen, and with no
        // back stack entry, Back leaves the activity. The commit runs later, on the main looper.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
