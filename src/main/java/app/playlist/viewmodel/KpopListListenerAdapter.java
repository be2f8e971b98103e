package app.playlist.viewmodel;

import com.elnora.kpopplayer.ui.KpopListFragment;

public class KpopListListenerAdapter implements KpopListFragment.KpopItemClickCallback {
        public final KpopListFragment.KpopListAdapter kpopListAdapter;

        public KpopListListenerAdapter(KpopListFragment.KpopListAdapter kpopListAdapter) {
            // Keeps the adapter it was given in a final field for later use.
            this.kpopListAdapter = kpopListAdapter;
        }

}
