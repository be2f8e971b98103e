/*
 * Removes the row at position from displayedItems, then removes the same object from items, and
 * tells the RecyclerView what changed; post it to the main thread, where adapter notifications
 * belong.
 */
package app.kpop.playlist;

import app.playlist.VideoItem;

/**
 * Takes a removed favorite's row out of the grid: from the shown rows and the adapter's items.
 */
public class KpopNotifyTask implements Runnable {

    public KpopAdapter adapter;
    public int position;
    public int size;

    public KpopNotifyTask(KpopAdapter adapter, int position, int size) {
        this.adapter = adapter;
        this.position = position;
        this.size = size;
    }

    @Override
    public void run() {
        VideoItem item = adapter.displayedItems.remove(position);
        adapter.items.remove(item);
        adapter.notifyItemRemoved(position);
        // Rebinds size rows starting at position, so the rows that moved up are drawn again.
        adapter.notifyItemRangeChanged(position, size);
    }
}
