/*
 * Feeds VideoItem rows to a RecyclerView from displayedItems, a copy of items that VideoFilter
 * swaps for the matches of a query while items keeps every video. A row's thumbnail comes from
 * ThumbnailLoader's saved copy when one exists. Otherwise the row shows a placeholder while a
 * worker thread fetches the picture, saves it and posts it back through the RecyclerView's
 * handler. Each holder remembers the item it last bound, and that is how a late download tells
 * whether its row has since been recycled.
 */
package app.kpop.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.ThumbnailLoader;
import app.playlist.VideoItem;

import com.elnora.kpopplayer.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows videos as rows of thumbnail, title, view count, duration and channel; displayedItems are
 * the rows now shown, items all of them.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    public Context context;
    public RecyclerView recyclerView;
    public ArrayList<VideoItem> items;
    public ArrayList<VideoItem> displayedItems;

    public VideoAdapter(Context context, RecyclerView recyclerView, ArrayList<VideoItem> items) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = items;
        // A separate list, so filtering and removing shown rows never reorders items; both lists
        // hold the same VideoItem objects.
        displayedItems = new ArrayList<>(items);
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoItem item = displayedItems.get(position);
        // Recorded before any fetch starts, so the posted callback can see when this view has been
        // rebound to another item.
        holder.item = item;
        holder.title.setText(item.listTitle);
        holder.viewCount.setText(item.viewCountText);
        holder.duration.setText(item.duration);
        holder.channel.setText(item.channel);

        Bitmap bitmap = ThumbnailLoader.loadCachedThumbnail(context, item);
        if (bitmap != null) {
            ThumbnailLoader.bitmapCache.put(item.thumbnailFileName(), bitmap);
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setImageResource(R.drawable.thumbnail_placeholder);
            fetchThumbnail(holder, item);
        }
    }

    /**
     * Fetches the picture off the main thread, saves it under thumbnailFileName(), then caches it
     * and shows it if the row still shows the item.
     */
    public void fetchThumbnail(final VideoHolder holder, final VideoItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; a null result ends the thread and leaves the
                // placeholder in place.
                final Bitmap bitmap = ThumbnailLoader.fetchThumbnail(item);
                if (bitmap == null)
                    return;
                try {
                    // MODE_PRIVATE replaces any earlier file of that name; if saving throws, the
                    // picture is still cached and shown below.
                    FileOutputStream out = context.openFileOutput(item.thumbnailFileName(), Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                }
                // The cache update and the view change are handed to the main thread, since views
                // may only be touched there.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ThumbnailLoader.bitmapCache.put(item.thumbnailFileName(), bitmap);
                        // The comparison is by identity: if the holder was rebound while
                        // downloading, the bitmap goes only into the cache and the newer item's
                        // image stays.
                        if (holder.item == item)
                            holder.thumbnail.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so a query that matches nothing gives zero rows.
        return displayedItems.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {

        public VideoItem item;
        public ImageView thumbnail;
        public TextView title;
        public TextView viewCount;
        public TextView duration;
        public TextView channel;

        public VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            viewCount = view.findViewById(R.id.viewCount);
            duration = view.findViewById(R.id.duration);
            channel = view.findViewById(R.id.channel);
        }
    }

    /**
     * Shows only the items whose title holds the query, ignoring case.
     */
    public static class VideoFilter extends Filter {

        public VideoAdapter adapter;

        public VideoFilter(VideoAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lower-cased, so "LOVE" matches "Lovesick Girls" and "Love Dive"; an
            // empty query matches every title. Filter calls this on a worker thread.
            String query = constraint.toString().toLowerCase();
            ArrayList<VideoItem> matches = new ArrayList<>();
            // Always scans items rather than displayedItems, so each query starts from the full
            // list and does not narrow the previous result.
            for (VideoItem item : adapter.items) {
                if (item.listTitle.toLowerCase().contains(query))
                    matches.add(item);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread; the list object is replaced rather than
            // edited, so items stays whole.
            adapter.displayedItems = (ArrayList<VideoItem>) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
