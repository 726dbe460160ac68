/*
 * Common base for the screen view models, giving each a loading flag, an error flag, a themed
 * context and the data repository taken from the application singleton.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.db.DataRepository;

public class BaseViewModel extends AndroidViewModel {

    /**
     * Subclasses post to these two flags; views observe them through the getters.
     */
    protected MutableLiveData<Boolean> mIsLoading;
    protected MutableLiveData<Boolean> mIsError;
    protected final Context mContext;
    protected final DataRepository mDataRepository;

    public BaseViewModel(Application application) {
        super(application);
        mIsLoading = new MutableLiveData<>();
        mIsError = new MutableLiveData<>();
        mContext = BasicApp.getInstance().getThemeContext();
        mDataRepository = BasicApp.getInstance().getRepository();
    }

    public MutableLiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public MutableLiveData<Boolean> getIsError() {
        return mIsError;
    }

}
