/*
 * Abstract base for history item click callbacks, keeping the VideoAdapter passed at construction
 * for subclasses to use.
 */
package app.playlist.viewmodel;

import app.kpop.playlist.VideoAdapter;
import com.elnora.kpopplayer.ui.HistoryFragment;

public abstract class HistoryListenerAdapter implements HistoryFragment.HistoryItemClickCallback {
        public final VideoAdapter historyAdapter;

        public HistoryListenerAdapter(VideoAdapter historyAdapter) {
            this.historyAdapter = historyAdapter;
        }

}
