/*
 * Shows one video list in a two-column grid, with a banner ad and a search action. The list is
 * either a bundled encrypted list chosen by fragment arguments or the user's favorites. When the
 * view model emits, the observer builds the list. Favorites come from
 * ThumbnailLoader.playlistFile; other lists are read from a local file or a raw resource,
 * decrypted with PlaylistCrypto, split into lines and cached statically by resource id. Every item
 * is then flagged selected if its video id is among the favorites. A tap records the video in
 * ThumbnailLoader.historyFile and opens the player, a long press toggles the favorite, and each
 * writes its file back at once.
 */
package com.elnora.kpopplayer.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kpop.playlist.KpopAdapter;
import app.kpop.playlist.KpopNotifyTask;
import app.kpop.playlist.PlaylistCrypto;
import app.playlist.PlaylistFile;
import app.playlist.ThumbnailLoader;
import app.playlist.VideoItem;
import app.playlist.viewmodel.KpopListViewModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.elnora.kpopplayer.MainActivity;
import com.elnora.kpopplayer.MyYoutubePlayerActivity;
import com.elnora.kpopplayer.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KpopListFragment extends Fragment
{
    public Context context;
    public View rootView;
    public RecyclerView recyclerView;
    public KpopAdapter adapter;
    /**
     * True when the requested resource id is -1, the value that selects the favorites list instead
     * of a bundled file.
     */
    public boolean showingFavorites;
    public ArrayList<VideoItem> items;
    /**
     * A new list of the favorite items, built on each rebuild. In favorites mode it is also the
     * list shown.
     */
    public ArrayList<VideoItem> savedItems;
    public AdView adView;
    public KpopListViewModel viewModel;
    /**
     * Parsed lists keyed by raw resource id. Being static, a list is decrypted once per process
     * and its VideoItem objects are shared by every later instance of this fragment.
     */
    public static HashMap<Integer, ArrayList<VideoItem>> cache;
    public static String payloadKeyA = "d8GN2owBKm6vX";
    public static String payloadKeyB = "tAbQhJFI";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        viewModel = new ViewModelProvider(this).get(KpopListViewModel.class);

        rootView = inflater.inflate(R.layout.kpoplist_layout, container, false);
        context = rootView.getContext();

        recyclerView = rootView.findViewById(R.id.recyclerView1);
        // Two columns per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Runtime.freeMemory counts free space inside the current heap. Below 5 MB (5,242,880
        // bytes), the shared thumbnail bitmap cache is cleared and replaced by an empty map.
        if(Runtime.getRuntime().freeMemory() < 1024 * 1024 * 5) {
            if(ThumbnailLoader.bitmapCache != null) {
                ThumbnailLoader.bitmapCache.clear();
                ThumbnailLoader.bitmapCache = new LinkedHashMap<>();
            }
        }

        // Created once, lazily; every later fragment instance reuses the same map.
        if(KpopListFragment.cache == null)
            KpopListFragment.cache = new HashMap<>();

        viewModel.data.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

                // With no arguments the default bundled list is shown. With arguments, "year"
                // carries the raw resource id and "fileName" the name used for the local copy.
                int fileResourceId = R.raw.kpop2020_popular_list_enc;
                String fileName = "kpop2020_popular_list_enc";
                if(getArguments() != null) {
                    fileResourceId = getArguments().getInt("year");
                    fileName = getArguments().getString("fileName");
                }
                showingFavorites = (fileResourceId == -1);

                // Bring in previous choices
                savedItems = new ArrayList<>();
                // As with history, the favorites file is read only while its entries are null;
                // after that the in-memory map is used.
                if(ThumbnailLoader.playlistFile.entries == null)
                    ThumbnailLoader.playlistFile.load(context);
                if(ThumbnailLoader.playlistFile.entries != null) {
                    for (String key : ThumbnailLoader.playlistFile.entries.keySet()) {
                        VideoItem entry = ThumbnailLoader.playlistFile.entries.get(key);
                        savedItems.add(entry);
                    }
                }

                // Load saved playlist or cache
                ArrayList<VideoItem> videoItems = null;
                if(showingFavorites) {
                    videoItems = savedItems;
                } else {
                    ArrayList<VideoItem> values;
                    // A cache hit skips both reading and decrypting.
                    if (KpopListFragment.cache.containsKey(fileResourceId)) {
                        values = KpopListFragment.cache.get(fileResourceId);
                    } else {
                        String everything = null;

                        // Test of local file
                        if(MainActivity.useLocalCache)
                            everything = ThumbnailLoader.readFileText(context.getApplicationContext(), fileName);

                        // When no local text was obtained, the bundled raw resource is read
                        // instead.
                        if(everything == null) {
                            try (InputStream inputStream = context.getResources().openRawResource(fileResourceId)) {
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                                StringBuilder contentBuilder = new StringBuilder();
                                String sCurrentLine;
                                // readLine strips line terminators, so the stored lines are joined
                                // with nothing between them before decryption.
                                while ((sCurrentLine = bufferedReader.readLine()) != null) {
                                    contentBuilder.append(sCurrentLine);
                                }
                                everything = contentBuilder.toString();
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // If decryption throws one of the caught exceptions, values stays empty,
                        // and that empty list is still cached under the resource id.
                        values = new ArrayList<>();
                        try {
                            // The key is the aaa string resource followed by a literal suffix.
                            String key = context.getString(R.string.aaa) + "PLAYLIST_KEY_PLACEHOLDER";
                            String decText = PlaylistCrypto.decrypt(everything, key);
                            // The plaintext holds one video per line. Each line becomes a
                            // VideoItem numbered from 1, so a three-line plaintext yields items 1,
                            // 2 and 3.
                            String[] sSplit = decText.split("\n");
                            for (int i = 0; i < sSplit.length; i++) {
                                VideoItem item = new VideoItem(i + 1, context, sSplit[i]);
                                values.add(item);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        KpopListFragment.cache.put(fileResourceId, values);
                    }
                    videoItems = values;
                }
                // In favorites mode items is the savedItems list itself, so the loop below marks
                // every item selected.
                items = videoItems;

                // Check saved items
                for(int j = 0; j < items.size(); j++) {
                    VideoItem item = items.get(j);
                    boolean isSelected = false;
                    String videoID = item.videoId;
                    for (int i = 0; i < savedItems.size(); i++) {
                        String savedVideoID = savedItems.get(i).videoId;
                        if (savedVideoID.equals(videoID)) {
                            // Highlight selection
                            isSelected = true;
                            break;
                        }
                    }
                    item.selected = isSelected;
                }

                // A fresh adapter is built on every emission, replacing the previous one.
                adapter = new KpopAdapter(context, recyclerView, items);
                recyclerView.setAdapter(adapter);

                // Grabs a video on tap
                recyclerView.addOnItemTouchListener(new KpopItemTouchListener(context.getApplicationContext(), recyclerView, new KpopItemClickCallback() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Keep the history bounded by dropping its oldest entry
                        LinkedHashMap<String, VideoItem> history = ThumbnailLoader.historyFile.entries;
                        // The check runs before the new entry is added and removes the first key,
                        // which is the oldest insertion. A map at 301 entries drops to 300, and
                        // the put below brings it back to 301.
                        if (history != null && history.size() > 300) {
                            history.remove(history.keySet().toArray()[0]);
                        }
                        PlaylistFile historyFile = ThumbnailLoader.historyFile;
                        // displayedItems is the adapter's visible list, so positions stay correct
                        // while a search filter is active.
                        VideoItem item = adapter.displayedItems.get(position);
                        if (historyFile.entries == null) {
                            historyFile.entries = new LinkedHashMap<>();
                        }
                        String videoId = item.videoId;
                        // LinkedHashMap keeps a key's original slot when it is put again, so the
                        // id is removed first to move a replayed video to the end, which
                        // HistoryFragment then lists first.
                        if (historyFile.entries.containsKey(videoId)) {
                            historyFile.entries.remove(videoId);
                        }
                        historyFile.entries.put(videoId, item);
                        // Saved on every tap, before the player starts.
                        ThumbnailLoader.historyFile.save(context);

                        Intent intent = new Intent(context, MyYoutubePlayerActivity.class);
                        intent.putExtra("youtubeVideoId", adapter.displayedItems.get(position).videoId);
                        context.startActivity(intent);
                    }

                    // Toggles the pressed video's membership in favorites and saves the favorites
                    // file after either branch.
                    @Override
                    public void onLongItemClick(View v, int position) {
                        VideoItem item = adapter.displayedItems.get(position);
                        LinkedHashMap<String, VideoItem> favorites = ThumbnailLoader.playlistFile.entries;
                        if (favorites != null && favorites.containsKey(item.videoId)) {
                            // Remove from favorites
                            favorites.remove(item.videoId);
                            // In favorites mode, a KpopNotifyTask with the position and the new
                            // favorites count is posted to run on the adapter's RecyclerView. In
                            // other lists only the row's highlight is switched off.
                            if (showingFavorites) {
                                int size = ThumbnailLoader.playlistFile.entries.size();
                                adapter.recyclerView.post(new KpopNotifyTask(adapter, position, size));
                            } else {
                                adapter.setItemSelected(v, position, false);
                            }
                        } else {
                            // Add to favorites
                            adapter.setItemSelected(v, position, true);
                            PlaylistFile playlistFile = ThumbnailLoader.playlistFile;
                            // entries is null only when nothing was loaded into memory, so a fresh
                            // map is created to hold the new favorite.
                            if (playlistFile.entries == null) {
                                playlistFile.entries = new LinkedHashMap<>();
                            }
                            String videoId = item.videoId;
                            if (!playlistFile.entries.containsKey(videoId)) {
                                playlistFile.entries.put(videoId, item);
                            }
                        }
                        ThumbnailLoader.playlistFile.save(context);
                    }
                }));
            }
        });

        // The completion listener does nothing, and the banner request below does not wait for
        // initialization.
        OnInitializationCompleteListener initializationListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        };
        MobileAds.initialize(context, initializationListener);

        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return rootView;
    }

    /**
     * Same search wiring as the history screen, but filtering goes through KpopFilter on the
     * KpopAdapter.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        // Associate searchable configuration with the SearchView
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // listening to search query text change

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Returning true consumes each keystroke without filtering, so the list changes
                // only on submit.
                @Override
                public boolean onQueryTextChange(String query) {
                    return true;

                }

                // Returning true marks the submit as handled, so the SearchView does not launch
                // its default search intent.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // filter recycler view when submitting
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Deferred to the UI thread. Scrolling is stopped and reset to the
                            // top, and the recycled pool is emptied so no old holders are reused
                            // after the data changes.
                            recyclerView.stopScroll();
                            recyclerView.scrollToPosition(0);
                            recyclerView.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();
                            KpopAdapter adapter = (KpopAdapter) recyclerView.getAdapter();
                            assert adapter != null;
                            // The filter result is delivered to the adapter later on the UI
                            // thread.
                            Filter mFilter = new KpopAdapter.KpopFilter(adapter);
                            mFilter.filter(query);
                            KpopListFragment.this.adapter.notifyDataSetChanged();
                        }
                    });
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    /**
     * Both callbacks receive the row view and its adapter position.
     */
    public interface KpopItemClickCallback
    {
        void onItemClick(View v, int position);

        void onLongItemClick(View v, int position);
    }

    /**
     * Works like the history listener, except that a long press also reports the row under the
     * finger through onLongItemClick.
     */
    public static class KpopItemTouchListener implements RecyclerView.OnItemTouchListener {

        public KpopItemClickCallback callback;
        public GestureDetector gestureDetector;

        public KpopItemTouchListener(Context context, final RecyclerView recyclerView, final KpopItemClickCallback callback) {
            this.callback = callback;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                    public void onLongPress(MotionEvent e) {
                        // The press location is mapped back to the row beneath it, and nothing
                        // fires when the press lands between rows.
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && KpopItemTouchListener.this.callback != null) {
                            int position = recyclerView.getChildAdapterPosition(child);
                            callback.onLongItemClick(child, position);
                        }
                    }
                });
            }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {
            // Because of the short-circuit order, events reach the detector only when they land on
            // a child and a callback is set. Returning false leaves scrolling to the RecyclerView.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && this.callback != null && gestureDetector.onTouchEvent(e)) {
                this.callback.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
