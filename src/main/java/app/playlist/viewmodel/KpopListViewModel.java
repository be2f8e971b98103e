/*
 * Holds one LiveData string for the list screen, set to a fixed placeholder message at
 * construction.
 */
package app.playlist.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class KpopListViewModel extends ViewModel {
    public MutableLiveData<String> data;

    public KpopListViewModel() {
        data = new MutableLiveData<>();
        data.setValue("This is kpoplist fragment");
    }
}
