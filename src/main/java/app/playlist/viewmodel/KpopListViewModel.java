package app.playlist.viewmodel;

import a.o.q;
import a.o.y;

public class KpopListViewModel extends y {
    public q<String> message;

    public KpopListViewModel() {
        message = new q<>();
        // The same fixed text is passed on every construction.
        message.a("This is kpoplist fragment");
    }
}
