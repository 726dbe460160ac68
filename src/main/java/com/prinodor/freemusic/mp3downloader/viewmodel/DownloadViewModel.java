/*
 * Keeps the list of unfinished Aria downloads for the UI and exposes finished downloads from the
 * local database. The constructor registers this object with Aria so its annotated methods receive
 * task events, and onCleared unregisters it. updateDownloadingTask fills mDownloadingTasks from
 * Aria. After that, the event callbacks and the bulk actions edit those entries in place and post
 * the same list to mDownloadingLiveData after each change. Entries are matched to events by task
 * key.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadViewModel extends BaseViewModel {

    /**
     * Always carries the mDownloadingTasks instance itself, so observers see a list that later
     * callbacks keep mutating.
     */
    private MediatorLiveData<List<DownloadEntity>> mDownloadingLiveData = new MediatorLiveData<>();
    private List<DownloadEntity> mDownloadingTasks = new ArrayList<>();

    public DownloadViewModel(@NonNull Application application) {
        super(application);
        // Without this registration none of the @Download callbacks below are invoked.
        Aria.download(this).register();
    }


    public MediatorLiveData<List<DownloadEntity>> getDownloadingLiveData() {
        return mDownloadingLiveData;
    }

    public LiveData<List<DownloadedEntity>> getDownloadedLiveData() {
        // Each call returns the DAO's LiveData rather than a cached one.
        return DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx();
    }

    public void allCancel() {
        if (mDownloadingTasks == null) {
            return;
        }
        for (int i = 0; i < mDownloadingTasks.size(); i++) {
            // Cancels by the entity's id, then removes its file at the recorded path.
            Aria.download(this).load(mDownloadingTasks.get(i).getId()).cancel();
            DownloadUtils.deleteLocalFile(mDownloadingTasks.get(i).getFilePath());
        }
        mDownloadingTasks.clear();
        // Posts the now-empty list, which clears the downloading view.
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    public void allStart() {
        for (DownloadEntity entity : mDownloadingTasks) {
            // States are set locally before resumeAllTask, so the list shows running at once,
            // before any running event arrives.
            entity.setState(DownloadEntity.STATE_RUNNING);
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
        Aria.download(this).resumeAllTask();
    }

    public void allStop() {
        for (DownloadEntity entity : mDownloadingTasks) {
            entity.setState(DownloadEntity.STATE_STOP);
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
        Aria.download(this).stopAllTask();
    }

    //---------------------------- downloading callbacks start ----------------------------
    @Download.onWait
    void onWait(DownloadTask task) {
        System.out.println("---- onWait");

    }

    @Download.onTaskStart
    void taskStart(DownloadTask task) {
        System.out.println("---- taskStart");
    }

    @Download.onTaskStop
    void taskStop(DownloadTask task) {
        System.out.println("---- taskStop");
        // Only the first entry with the task's key is updated; an unknown key changes nothing, but
        // the list is still reposted.
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                entity.setState(DownloadEntity.STATE_STOP);
                break;
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    @Download.onTaskRunning
    void running(DownloadTask task) {
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                // Copies the task's percent into the entity, so the posted list carries current
                // progress.
                entity.setPercent(task.getPercent());
                entity.setState(DownloadEntity.STATE_RUNNING);
                break;
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {
        System.out.println("---- taskCancel");
        // Guards against a null task or key, which would otherwise throw in equals below.
        if (task == null || task.getKey() == null) {
            return;
        }
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                // Removing inside the for-each is only safe because the loop breaks right after;
                // another iteration would throw ConcurrentModificationException.
                mDownloadingTasks.remove(entity);
                break;
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    @Download.onTaskFail
    void taskFail(DownloadTask task) {
        System.out.println("---- taskFail");
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                entity.setState(DownloadEntity.STATE_FAIL);
                break;
            }
        }

        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (task == null || task.getKey() == null) {
            return;
        }
        for (DownloadEntity entity : mDownloadingTasks) {
            if (task.getKey().equals(entity.getKey())) {
                // A completed task is dropped from the downloading list, using the same
                // break-after-remove pattern as taskCancel.
                mDownloadingTasks.remove(entity);
                break;
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    //---------------------------- downloading callbacks end ----------------------------


    public void updateDownloadingTask() {
        List<DownloadEntity> list = Aria.download(this).getAllNotCompleteTask();
        // Clears first, so a null result from Aria leaves an empty list rather than stale entries.
        mDownloadingTasks.clear();
        if (list != null) {
            mDownloadingTasks.addAll(list);
        }
        Iterator<DownloadEntity> it = mDownloadingTasks.iterator();
        while (it.hasNext()) {
            DownloadEntity entity = it.next();
            // Entries Aria reports as complete are removed through the iterator, the only way to
            // delete while iterating here.
            if (entity.isComplete()) {
                it.remove();
            }
        }
        mDownloadingLiveData.postValue(mDownloadingTasks);
    }

    public void deleteTask(DownloadEntity model) {

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pairs with the register call in the constructor.
        Aria.download(this).unRegister();
    }
}
