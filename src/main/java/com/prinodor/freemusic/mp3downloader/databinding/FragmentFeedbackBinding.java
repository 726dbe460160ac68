/*
 * Declares the binding type for the feedback layout: four public view fields filled once by the
 * constructor, plus static factories that inflate or attach fragment_feedback and return the
 * concrete binding for it. The overloads without a component pass DataBindingUtil's default
 * component to the deprecated ones, which do the work through ViewDataBinding. There is no
 * bindable variable, so callers only read the view fields.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prinodor.freemusic.mp3downloader.R;

/**
 * Holds the views of fragment_feedback. The layout declares no variable.
 */
public abstract class FragmentFeedbackBinding extends ViewDataBinding {
    @NonNull
    public final View btnSend;
    @NonNull
    public final EditText etContact;
    @NonNull
    public final EditText etSuggestion;
    @NonNull
    public final View tvTitle;

    /**
     * Called only by the subclass, which supplies the views it found in the inflated tree;
     * _localFieldCount is how many observables that subclass tracks.
     */
    protected FragmentFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View btnSend, EditText etContact, EditText etSuggestion, View tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSend = btnSend;
        this.etContact = etContact;
        this.etSuggestion = etSuggestion;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the parent is used only to build layout params, as with
        // LayoutInflater.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and returns its binding. The binding type follows
        // from the layout id, so the id must be fragment_feedback for this cast to hold.
        return ViewDataBinding.<FragmentFeedbackBinding>inflateInternal(inflater, R.layout.fragment_feedback, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent and no attach, so the caller has to add the root to a hierarchy itself.
        return ViewDataBinding.<FragmentFeedbackBinding>inflateInternal(inflater, R.layout.fragment_feedback, null, false, component);
    }
    /**
     * The view must be the root of a fragment_feedback layout for the casts in the subclass to hold.
     */
    public static FragmentFeedbackBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
        // Builds the binding over a tree that is already inflated instead of inflating a new one.
        return (FragmentFeedbackBinding)bind(component, view, R.layout.fragment_feedback);
    }
}
