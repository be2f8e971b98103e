/*
 * Draws each row from its VideoItem's selected flag, using the favorite color when the flag is set
 * and the row color otherwise. Binding repaints every time, so a recycled view never keeps the
 * previous item's color. setItemSelected changes the flag and repaints the touched view at once,
 * without a rebind.
 */
package app.kpop.playlist;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.playlist.VideoItem;

import com.elnora.kpopplayer.R;

import java.util.ArrayList;

/**
 * The grid's adapter: rows as in VideoAdapter, with favorites drawn highlighted.
 */
public class KpopAdapter extends VideoAdapter {

    public KpopAdapter(Context context, RecyclerView recyclerView, ArrayList<VideoItem> items) {
        super(context, recyclerView, items);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        drawSelected(holder.itemView, displayedItems.get(position).selected);
    }

    /**
     * position indexes displayedItems, the rows shown after filtering, not items.
     */
    public void setItemSelected(View v, int position, boolean selected) {
        displayedItems.get(position).selected = selected;
        drawSelected(v, selected);
    }

    public void drawSelected(View v, boolean selected) {
        v.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.favorite : R.color.row));
    }

    public static class KpopFilter extends VideoFilter {

        public KpopFilter(KpopAdapter adapter) {
            super(adapter);
        }
    }
}
