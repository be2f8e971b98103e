/*
 * Holds one LiveData string for the history screen, set to a fixed placeholder message at
 * construction.
 */
package app.playlist.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HistoryViewModel extends ViewModel {
    public MutableLiveData<String> data;

    public HistoryViewModel() {
        data = new MutableLiveData<>();
        data.setValue("This is Histroy fragment");
    }
}
