package app.playlist.viewmodel;

import com.elnora.kpopplayer.ui.HistoryFragment;

public class HistoryListenerAdapter implements HistoryFragment.HistoryItemClickCallback {
        public final HistoryFragment.HistoryAdapter historyAdapter;

        /**
         * Keeps the adapter it was given in a final field for later use.
         */
        public HistoryListenerAdapter(HistoryFragment.HistoryAdapter historyAdapter) {
            this.historyAdapter = historyAdapter;
        }

}
