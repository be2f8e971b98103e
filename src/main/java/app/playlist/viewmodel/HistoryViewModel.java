package app.playlist.viewmodel;

import a.o.q;
import a.o.y;

public class HistoryViewModel extends y {
    public q<String> message;

    public HistoryViewModel() {
        message = new q<>();
        // The same fixed text is passed on every construction.
        message.a("This is Histroy fragment");
    }
}
