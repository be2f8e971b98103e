/*
 * Abstract base for list item click callbacks, keeping the KpopAdapter passed at construction for
 * subclasses to use.
 */
package app.playlist.viewmodel;

import app.kpop.playlist.KpopAdapter;
import com.elnora.kpopplayer.ui.KpopListFragment;

public abstract class KpopListListenerAdapter implements KpopListFragment.KpopItemClickCallback {
        public final KpopAdapter kpopListAdapter;

        public KpopListListenerAdapter(KpopAdapter kpopListAdapter) {
            this.kpopListAdapter = kpopListAdapter;
        }

}
