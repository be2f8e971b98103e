/*
 * Shows the play history as a vertical list, newest first, with a banner ad below it and a search
 * action in the toolbar. When the view model's data emits, the observer reads the history file
 * held statically by ThumbnailLoader. It loads that file from storage only while its entries are
 * still null, then rebuilds the adapter from those entries. KpopListFragment adds to the same map
 * when a video is tapped; this screen only reads it. Tapping a row opens the player activity for
 * that row's video id, and submitting a search filters the adapter through VideoFilter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.PlaylistFile;
import app.playlist.ThumbnailLoader;
import app.kpop.playlist.VideoAdapter;
import app.kpop.playlist.VideoAdapter.VideoFilter;
import app.playlist.VideoItem;
import app.playlist.viewmodel.HistoryViewModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.elnora.kpopplayer.MyYoutubePlayerActivity;
import com.elnora.kpopplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Fields are public and filled in onCreateView. The search listener also uses recyclerView and
 * adapter, so the list has to be built before a query is submitted.
 */
public class HistoryFragment extends Fragment
{
    public Context context;
    public View rootView;
    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    public ArrayList<VideoItem> items;
    public AdView adView;
    public HistoryViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The view model is scoped to this fragment. Its data LiveData only triggers the rebuild
        // below; the emitted string itself is ignored.
        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        rootView = inflater.inflate(R.layout.kpoplist_layout, container, false);
        context = rootView.getContext();

        recyclerView = rootView.findViewById(R.id.recyclerView1);
        // false keeps rows in top-to-bottom order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
        // the callback does not run against a torn-down recyclerView.
        viewModel.data.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Add data to RecyclerView
                items = new ArrayList<>();
                PlaylistFile historyFile = ThumbnailLoader.historyFile;
                // Loading happens only while entries is null. After that, later rebuilds reuse the
                // in-memory map, including changes other screens made, without reading the file
                // again.
                if (historyFile.entries == null) {
                    historyFile.load(context);
                }
                LinkedHashMap<String, VideoItem> entries = historyFile.entries;
                // Entries can still be null after load, and then the list is simply empty.
                if (entries != null) {
                    // A LinkedHashMap iterates in insertion order, and the writer moves a replayed
                    // video to the end. For example, playing A, then B, then A again gives the map
                    // B, A, which the reverse below shows as A, B.
                    for (String key : entries.keySet()) {
                        VideoItem entry = entries.get(key);
                        items.add(entry);
                    }
                }
                // Most recent first
                Collections.reverse(items);
                // A new adapter is created on every emission and replaces the previous one
                // wholesale.
                adapter = new VideoAdapter(context, recyclerView, items);
                recyclerView.setAdapter(adapter);

                // Grabs a video on tap
                recyclerView.addOnItemTouchListener(new HistoryItemTouchListener(context.getApplicationContext(), recyclerView, new HistoryItemClickCallback() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Position indexes displayedItems, the adapter's current and possibly
                        // filtered list, so after a search the tapped row maps to the filtered
                        // entry rather than to items.
                        Intent intent = new Intent(context, MyYoutubePlayerActivity.class);
                        intent.putExtra("youtubeVideoId", adapter.displayedItems.get(position).videoId);
                        context.startActivity(intent);
                    }
                }));
            }
        });

        // The completion listener does nothing, and the ad request below is sent without waiting
        // for initialization to finish.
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
     * Runs only because onCreate enabled the options menu. It inflates the shared main menu and
     * wires up its search item.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        // Associate searchable configuration with the SearchView
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // The collapse-action-view flag makes the search field expand in place when the icon is
        // tapped and collapse back afterwards.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            // Integer.MAX_VALUE lifts the default width cap so the expanded field can span the
            // toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // listening to search query text change

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Typing alone filters nothing. Returning true just consumes the change, so
                // filtering runs only on submit.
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
                            // Runs later on the UI thread. Scrolling is stopped and reset to the
                            // top, and the recycled view pool is emptied so no old holders are
                            // reused across the data change.
                            recyclerView.stopScroll();
                            recyclerView.scrollToPosition(0);
                            recyclerView.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();
                            VideoAdapter adapter = (VideoAdapter) recyclerView.getAdapter();
                            assert adapter != null;
                            // Filter.filter hands the query to VideoFilter, whose results are
                            // published later on the UI thread. The final notify reaches the same
                            // adapter through the field.
                            Filter mFilter = new VideoFilter(adapter);
                            mFilter.filter(query);
                            HistoryFragment.this.adapter.notifyDataSetChanged();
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
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    /**
     * Turns a single tap on a row into a callback with the row view and its adapter position, and
     * leaves scrolling to the RecyclerView.
     */
    public static class HistoryItemTouchListener implements RecyclerView.OnItemTouchListener {

        public HistoryItemClickCallback callback;
        public GestureDetector gestureDetector;

        public HistoryItemTouchListener(Context context, final RecyclerView recyclerView, final HistoryItemClickCallback callback) {
            this.callback = callback;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                    public void onLongPress(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && HistoryItemTouchListener.this.callback != null) {
                            int position = recyclerView.getChildAdapterPosition(child);
                        }
                    }
                });
            }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, MotionEvent e) {
            // Because of the short-circuit order, events reach the detector only when they land on
            // a child and a callback is set. Returning false never takes over the stream, so
            // scrolls and flings still reach the list.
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

    /**
     * Receives the tapped row's view and its adapter position.
     */
    public interface HistoryItemClickCallback
    {
        void onItemClick(View v, int position);
    }

}
