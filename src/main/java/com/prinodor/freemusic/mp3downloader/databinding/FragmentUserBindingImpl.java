/*
 * Keeps the views of a user screen in step with a UserViewModel that exposes five LiveData values:
 * history count, downloaded count, favorite count, and the favorite and history thumbnail lists.
 * Each change sets a bit in the shared mDirtyFlags word under a lock on this object, then requests
 * a rebind. executeBindings takes a copy of those bits and clears them. It then recomputes only
 * the groups whose bits are set, re-registers the LiveData observers, and writes the count texts
 * and up to three thumbnails per list. The constructor must finish mapping views before
 * invalidateAll schedules the first full bind.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;

public class FragmentUserBindingImpl extends FragmentUserBinding {

    /**
     * No included layouts exist, so mapBindings gets null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the 25-entry bindings array, filling slots 11 to 24; slots
     * 0 to 10 are the bound views the constructor reads directly.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btn_remove_ad_link, 11);
        sViewsWithIds.put(R.id.btn_download_count_link, 12);
        sViewsWithIds.put(R.id.btn_import_link, 13);
        sViewsWithIds.put(R.id.btn_settings_link, 14);
        sViewsWithIds.put(R.id.btn_about_link, 15);
        sViewsWithIds.put(R.id.btn_no_ad_link, 16);
        sViewsWithIds.put(R.id.btn_feedback_link, 17);
        sViewsWithIds.put(R.id.btn_login_link, 18);
        sViewsWithIds.put(R.id.user_imagePhoto, 19);
        sViewsWithIds.put(R.id.user_textPhoto, 20);
        sViewsWithIds.put(R.id.tv_userName, 21);
        sViewsWithIds.put(R.id.btn_favorite_link, 22);
        sViewsWithIds.put(R.id.btn_history_link, 23);
        sViewsWithIds.put(R.id.btn_download_link, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slots 0 and 1 are kept only to clear their tags; executeBindings never writes to them.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    /**
     * Finds every view under root once and hands the resulting slot array to the private
     * constructor.
     */
    public FragmentUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is one past the highest slot index used, 24 for the download link.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    /**
     * Passes the mapped views to the superclass in its field order; 5 is the number of LiveData
     * observer slots, matching localFieldId 0 to 4 in onFieldChange.
     */
    private FragmentUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[12]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[22]
            , (android.view.View) bindings[17]
            , (android.widget.LinearLayout) bindings[23]
            , (android.view.View) bindings[13]
            , (android.widget.LinearLayout) bindings[18]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (com.prinodor.freemusic.mp3downloader.views.MediumBoldTextView) bindings[21]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[20]
            );
        // Resets to null the tags on every view this class writes to, once mapping no longer needs
        // them.
        this.downloadTrackNum.setTag(null);
        this.favoriteIcon1.setTag(null);
        this.favoriteIcon2.setTag(null);
        this.favoriteIcon3.setTag(null);
        this.favoriteTrackNum.setTag(null);
        this.historyIcon1.setTag(null);
        this.historyIcon2.setTag(null);
        this.historyIcon3.setTag(null);
        this.historyTrackNum.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Runs last, so every view field is assigned before the first bind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x40 rather than OR-ing it in. 0x40 sits inside every group mask (0x61,
                // 0x62, 0x64, 0x68, 0x70), so the next executeBindings recomputes and rewrites all
                // five groups.
                mDirtyFlags = 0x40l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit remains that executeBindings has not yet consumed; there are no child
        // bindings to check.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 1 is accepted, and its value is cast to UserViewModel, so a value of
     * another type throws ClassCastException. Any other id leaves the binding untouched and
     * returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the binding id of the viewModel variable
        if (1 == variableId) {
            setViewModel((com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel ViewModel) {
        // Bit 0x20 is in every group mask, so swapping the view model re-reads all five LiveData
        // values and moves every observer registration to the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20l;
        }
        // Tells property listeners that variable id 1 changed, before the rebind is queued.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot number given to updateLiveDataRegistration in executeBindings: 0
     * history count, 1 downloaded count, 2 favorite thumbnails, 3 favorite count, 4 history
     * thumbnails. A true result tells the base class a rebind is needed; unknown slots return
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHistoryCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelDownloadedCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelFavoriteThumbnails((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>>) object, fieldId);
            case 3 :
                return onChangeViewModelFavoriteCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelHistoryThumbnails((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the LiveData value itself changed. Bit 0x1 appears only in mask 0x61, so
     * only the history count text is recomputed.
     */
    private boolean onChangeViewModelHistoryCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelHistoryCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 appears only in mask 0x62, so only the downloaded count text is recomputed.
     */
    private boolean onChangeViewModelDownloadedCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelDownloadedCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 appears only in mask 0x64, so only the three favorite thumbnails are reloaded.
     */
    private boolean onChangeViewModelFavoriteThumbnails(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> ViewModelFavoriteThumbnails, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 appears only in mask 0x68, so only the favorite count text is recomputed.
     */
    private boolean onChangeViewModelFavoriteCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelFavoriteCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8l;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 appears only in mask 0x70, so only the three history thumbnails are reloaded.
     */
    private boolean onChangeViewModelHistoryThumbnails(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> ViewModelHistoryThumbnails, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10l;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases. The first computes every value whose group bit is set, and the second
     * writes those values to the views under the same masks. A view is touched only when its own
     * group is dirty.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the bits inside one lock means a change that arrives during binding
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the whole pass uses one view model. When it is null, every LiveData, value
        // and thumbnail stays null and every size stays 0.
        com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelHistoryCount = null;
        java.lang.Integer viewModelHistoryCountValue = null;
        java.lang.String viewModelHistoryCountSongNum = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelDownloadedCount = null;
        java.lang.Integer viewModelDownloadedCountValue = null;
        boolean viewModelDownloadedCountValueNotNull = false;
        java.lang.String viewModelDownloadedCountSongNum = null;
        androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> viewModelFavoriteThumbnails = null;
        java.util.List<java.lang.String> viewModelFavoriteThumbnailsValue = null;
        int viewModelFavoriteThumbnailsSize = 0;
        boolean viewModelFavoriteThumbnailsSizeAbove2 = false;
        boolean viewModelFavoriteThumbnailsSizeAbove1 = false;
        boolean viewModelFavoriteThumbnailsSizeAbove0 = false;
        java.lang.String viewModelFavoriteThumbnail0 = null;
        java.lang.String viewModelFavoriteThumbnail1 = null;
        java.lang.String viewModelFavoriteThumbnail2 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelFavoriteCount = null;
        java.lang.Integer viewModelFavoriteCountValue = null;
        java.lang.String viewModelFavoriteCountSongNum = null;
        androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> viewModelHistoryThumbnails = null;
        java.util.List<java.lang.String> viewModelHistoryThumbnailsValue = null;
        int viewModelHistoryThumbnailsSize = 0;
        boolean viewModelHistoryThumbnailsSizeAbove2 = false;
        boolean viewModelHistoryThumbnailsSizeAbove1 = false;
        boolean viewModelHistoryThumbnailsSizeAbove0 = false;
        java.lang.String viewModelHistoryThumbnail0 = null;
        java.lang.String viewModelHistoryThumbnail1 = null;
        java.lang.String viewModelHistoryThumbnail2 = null;

        // 0x7f covers flags 0 to 6, every bit that onFieldChange, setViewModel or invalidateAll
        // can set.
        if ((dirtyFlags & 0x7fl) != 0) {


            // 0x61 combines the history count bit, the view model bit and the full-invalidate bit.
            if ((dirtyFlags & 0x61l) != 0) {

                    if (viewModel != null) {
                        // read viewModel.historyCount
                        viewModelHistoryCount = viewModel.getHistoryCount();
                    }
                    // Points observer slot 0 at whatever LiveData the current view model returns,
                    // so later changes to it arrive as localFieldId 0.
                    updateLiveDataRegistration(0, viewModelHistoryCount);


                    // A null LiveData or null value is passed to getString unchanged; unlike the
                    // downloaded count, no fallback to 0 is applied here.
                    if (viewModelHistoryCount != null) {
                        // read viewModel.historyCount.getValue()
                        viewModelHistoryCountValue = viewModelHistoryCount.getValue();
                    }
                // read @string/playlist_songNum(viewModel.historyCount.getValue())
                viewModelHistoryCountSongNum = this.historyTrackNum.getResources().getString(R.string.playlist_songNum, viewModelHistoryCountValue);
            }


            // 0x62 combines the downloaded count bit with the view model and full-invalidate bits.
            if ((dirtyFlags & 0x62l) != 0) {

                    if (viewModel != null) {
                        // read viewModel.downloadedCount
                        viewModelDownloadedCount = viewModel.getDownloadedCount();
                    }
                    updateLiveDataRegistration(1, viewModelDownloadedCount);


                    // When the LiveData or its value is null, the text is formatted with 0
                    // instead. For example, an empty downloadedCount gives the same string as a
                    // count of 0.
                    if (viewModelDownloadedCount != null) {
                        // read viewModel.downloadedCount.getValue()
                        viewModelDownloadedCountValue = viewModelDownloadedCount.getValue();
                    }


                    // read viewModel.downloadedCount.getValue() != null
                    viewModelDownloadedCountValueNotNull = viewModelDownloadedCountValue != null;
                // Records in the local copy which branch the null check took, matching flags 9 and
                // 10 in the flag mapping; mDirtyFlags is not changed.
                if ((dirtyFlags & 0x62l) != 0) {
                    if (viewModelDownloadedCountValueNotNull) {
                            dirtyFlags |= 0x400l;
                    }
                    else {
                            dirtyFlags |= 0x200l;
                    }
                }


                    // read @string/playlist_songNum(viewModel.downloadedCount.getValue() ?? 0)
                    viewModelDownloadedCountSongNum = this.downloadTrackNum.getResources().getString(R.string.playlist_songNum, viewModelDownloadedCountValueNotNull ? viewModelDownloadedCountValue : java.lang.Integer.valueOf(0));
            }


            // 0x64 combines the favorite thumbnails bit with the view model and full-invalidate
            // bits.
            if ((dirtyFlags & 0x64l) != 0) {

                    if (viewModel != null) {
                        // read viewModel.favoriteThumbnails
                        viewModelFavoriteThumbnails = viewModel.getFavoriteThumbnails();
                    }
                    // Keeps observer slot 2 on the current favorite thumbnails LiveData.
                    updateLiveDataRegistration(2, viewModelFavoriteThumbnails);


                    if (viewModelFavoriteThumbnails != null) {
                        // read viewModel.favoriteThumbnails.getValue()
                        viewModelFavoriteThumbnailsValue = viewModelFavoriteThumbnails.getValue();
                    }


                    // read viewModel.favoriteThumbnails.getValue().size()
                    if (viewModelFavoriteThumbnailsValue != null) {
                        // The size stays 0 for a null LiveData or list, which makes all three
                        // checks false and all three thumbnails null.
                        viewModelFavoriteThumbnailsSize = viewModelFavoriteThumbnailsValue.size();
                    }


                    // read viewModel.favoriteThumbnails.getValue().size() > 2
                    viewModelFavoriteThumbnailsSizeAbove2 = (viewModelFavoriteThumbnailsSize) > (2);
                    // read viewModel.favoriteThumbnails.getValue().size() > 1
                    viewModelFavoriteThumbnailsSizeAbove1 = (viewModelFavoriteThumbnailsSize) > (1);
                    // read viewModel.favoriteThumbnails.getValue().size() > 0
                    viewModelFavoriteThumbnailsSizeAbove0 = (viewModelFavoriteThumbnailsSize) > (0);
                // With a list of two URLs, size 2 gives above0 and above1 true and above2 false.
                // Thumbnail 0 and 1 take get(0) and get(1), and thumbnail 2 is null. Entries past
                // index 2 are never read.
                if ((dirtyFlags & 0x64l) != 0) {
                    if (viewModelFavoriteThumbnailsSizeAbove2) {
                            dirtyFlags |= 0x40000l;
                    }
                    else {
                            dirtyFlags |= 0x20000l;
                    }
                }
                // Sets flag 12 or 11 in the local copy for the size-above-1 result.
                if ((dirtyFlags & 0x64l) != 0) {
                    if (viewModelFavoriteThumbnailsSizeAbove1) {
                            dirtyFlags |= 0x1000l;
                    }
                    else {
                            dirtyFlags |= 0x800l;
                    }
                }
                // Sets flag 8 or 7 in the local copy for the size-above-0 result.
                if ((dirtyFlags & 0x64l) != 0) {
                    if (viewModelFavoriteThumbnailsSizeAbove0) {
                            dirtyFlags |= 0x100l;
                    }
                    else {
                            dirtyFlags |= 0x80l;
                    }
                }


                    // read (viewModel.favoriteThumbnails.getValue().size() > 2) ? (viewModel.favoriteThumbnails.getValue().get(2)) : (null)
                    viewModelFavoriteThumbnail2 = ((viewModelFavoriteThumbnailsSizeAbove2) ? (viewModelFavoriteThumbnailsValue.get(2)) : (null));
                    // read (viewModel.favoriteThumbnails.getValue().size() > 1) ? (viewModel.favoriteThumbnails.getValue().get(1)) : (null)
                    viewModelFavoriteThumbnail1 = ((viewModelFavoriteThumbnailsSizeAbove1) ? (viewModelFavoriteThumbnailsValue.get(1)) : (null));
                    // read (viewModel.favoriteThumbnails.getValue().size() > 0) ? (viewModel.favoriteThumbnails.getValue().get(0)) : (null)
                    viewModelFavoriteThumbnail0 = ((viewModelFavoriteThumbnailsSizeAbove0) ? (viewModelFavoriteThumbnailsValue.get(0)) : (null));
            }


            // 0x68 combines the favorite count bit with the view model and full-invalidate bits.
            if ((dirtyFlags & 0x68l) != 0) {

                    if (viewModel != null) {
                        // read viewModel.favoriteCount
                        viewModelFavoriteCount = viewModel.getFavoriteCount();
                    }
                    // Keeps observer slot 3 on the current favorite count LiveData.
                    updateLiveDataRegistration(3, viewModelFavoriteCount);


                    // As with the history count, a null value is passed to getString without a 0
                    // fallback.
                    if (viewModelFavoriteCount != null) {
                        // read viewModel.favoriteCount.getValue()
                        viewModelFavoriteCountValue = viewModelFavoriteCount.getValue();
                    }
                // read @string/playlist_songNum(viewModel.favoriteCount.getValue())
                viewModelFavoriteCountSongNum = this.favoriteTrackNum.getResources().getString(R.string.playlist_songNum, viewModelFavoriteCountValue);
            }


            // 0x70 combines the history thumbnails bit with the view model and full-invalidate
            // bits.
            if ((dirtyFlags & 0x70l) != 0) {

                    if (viewModel != null) {
                        // read viewModel.historyThumbnails
                        viewModelHistoryThumbnails = viewModel.getHistoryThumbnails();
                    }
                    // Keeps observer slot 4 on the current history thumbnails LiveData.
                    updateLiveDataRegistration(4, viewModelHistoryThumbnails);


                    if (viewModelHistoryThumbnails != null) {
                        // read viewModel.historyThumbnails.getValue()
                        viewModelHistoryThumbnailsValue = viewModelHistoryThumbnails.getValue();
                    }


                    // read viewModel.historyThumbnails.getValue().size()
                    if (viewModelHistoryThumbnailsValue != null) {
                        // A null LiveData or list leaves the size at 0, so every history thumbnail
                        // ends up null.
                        viewModelHistoryThumbnailsSize = viewModelHistoryThumbnailsValue.size();
                    }


                    // read viewModel.historyThumbnails.getValue().size() > 2
                    viewModelHistoryThumbnailsSizeAbove2 = (viewModelHistoryThumbnailsSize) > (2);
                    // read viewModel.historyThumbnails.getValue().size() > 1
                    viewModelHistoryThumbnailsSizeAbove1 = (viewModelHistoryThumbnailsSize) > (1);
                    // read viewModel.historyThumbnails.getValue().size() > 0
                    viewModelHistoryThumbnailsSizeAbove0 = (viewModelHistoryThumbnailsSize) > (0);
                // With five history entries, all three checks are true and entries 0, 1 and 2 fill
                // the three icons. Entries 3 and 4 are ignored.
                if ((dirtyFlags & 0x70l) != 0) {
                    if (viewModelHistoryThumbnailsSizeAbove2) {
                            dirtyFlags |= 0x100000l;
                    }
                    else {
                            dirtyFlags |= 0x80000l;
                    }
                }
                // Sets flag 16 or 15 in the local copy for the size-above-1 result.
                if ((dirtyFlags & 0x70l) != 0) {
                    if (viewModelHistoryThumbnailsSizeAbove1) {
                            dirtyFlags |= 0x10000l;
                    }
                    else {
                            dirtyFlags |= 0x8000l;
                    }
                }
                // Sets flag 14 or 13 in the local copy for the size-above-0 result.
                if ((dirtyFlags & 0x70l) != 0) {
                    if (viewModelHistoryThumbnailsSizeAbove0) {
                            dirtyFlags |= 0x4000l;
                    }
                    else {
                            dirtyFlags |= 0x2000l;
                    }
                }


                    // read (viewModel.historyThumbnails.getValue().size() > 2) ? (viewModel.historyThumbnails.getValue().get(2)) : (null)
                    viewModelHistoryThumbnail2 = ((viewModelHistoryThumbnailsSizeAbove2) ? (viewModelHistoryThumbnailsValue.get(2)) : (null));
                    // read (viewModel.historyThumbnails.getValue().size() > 1) ? (viewModel.historyThumbnails.getValue().get(1)) : (null)
                    viewModelHistoryThumbnail1 = ((viewModelHistoryThumbnailsSizeAbove1) ? (viewModelHistoryThumbnailsValue.get(1)) : (null));
                    // read (viewModel.historyThumbnails.getValue().size() > 0) ? (viewModel.historyThumbnails.getValue().get(0)) : (null)
                    viewModelHistoryThumbnail0 = ((viewModelHistoryThumbnailsSizeAbove0) ? (viewModelHistoryThumbnailsValue.get(0)) : (null));
            }
        }

        // Writes only after every value is computed. Each write uses the same mask as its
        // computation, so a variable is never written before it was assigned.
        if ((dirtyFlags & 0x62l) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.downloadTrackNum, viewModelDownloadedCountSongNum);
        }
        if ((dirtyFlags & 0x64l) != 0) {

            // Each icon gets its URL, or null when the list is too short. The other two arguments
            // are transparent drawables built from android.R.color.transparent.
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.favoriteIcon1, viewModelFavoriteThumbnail0, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.favoriteIcon1, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.favoriteIcon1, android.R.color.transparent)));
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.favoriteIcon2, viewModelFavoriteThumbnail1, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.favoriteIcon2, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.favoriteIcon2, android.R.color.transparent)));
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.favoriteIcon3, viewModelFavoriteThumbnail2, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.favoriteIcon3, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.favoriteIcon3, android.R.color.transparent)));
        }
        // Updated only when the favorite count, view model or full-invalidate bit was set.
        if ((dirtyFlags & 0x68l) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.favoriteTrackNum, viewModelFavoriteCountSongNum);
        }
        // Reloads all three history icons together, even if only one position's URL changed.
        if ((dirtyFlags & 0x70l) != 0) {

            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.historyIcon1, viewModelHistoryThumbnail0, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.historyIcon1, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.historyIcon1, android.R.color.transparent)));
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.historyIcon2, viewModelHistoryThumbnail1, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.historyIcon2, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.historyIcon2, android.R.color.transparent)));
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.historyIcon3, viewModelHistoryThumbnail2, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.historyIcon3, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.historyIcon3, android.R.color.transparent)));
        }
        // Updated only when the history count, view model or full-invalidate bit was set.
        if ((dirtyFlags & 0x61l) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.historyTrackNum, viewModelHistoryCountSongNum);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffl;
    /* flag mapping
        flag 0 (0x1l): viewModel.historyCount
        flag 1 (0x2l): viewModel.downloadedCount
        flag 2 (0x4l): viewModel.favoriteThumbnails
        flag 3 (0x8l): viewModel.favoriteCount
        flag 4 (0x10l): viewModel.historyThumbnails
        flag 5 (0x20l): viewModel
        flag 6 (0x40l): null
        flag 7 (0x80l): viewModel.favoriteThumbnails.getValue().size() > 0 is false
        flag 8 (0x100l): viewModel.favoriteThumbnails.getValue().size() > 0 is true
        flag 9 (0x200l): viewModel.downloadedCount.getValue() is null
        flag 10 (0x400l): viewModel.downloadedCount.getValue() is not null
        flag 11 (0x800l): viewModel.favoriteThumbnails.getValue().size() > 1 is false
        flag 12 (0x1000l): viewModel.favoriteThumbnails.getValue().size() > 1 is true
        flag 13 (0x2000l): viewModel.historyThumbnails.getValue().size() > 0 is false
        flag 14 (0x4000l): viewModel.historyThumbnails.getValue().size() > 0 is true
        flag 15 (0x8000l): viewModel.historyThumbnails.getValue().size() > 1 is false
        flag 16 (0x10000l): viewModel.historyThumbnails.getValue().size() > 1 is true
        flag 17 (0x20000l): viewModel.favoriteThumbnails.getValue().size() > 2 is false
        flag 18 (0x40000l): viewModel.favoriteThumbnails.getValue().size() > 2 is true
        flag 19 (0x80000l): viewModel.historyThumbnails.getValue().size() > 2 is false
        flag 20 (0x100000l): viewModel.historyThumbnails.getValue().size() > 2 is true
    flag mapping end*/
}
