/*
 * Each row element has its own LiveData, and setData fills all of them from one Stream, while
 * getData returns the stream itself so click handlers can read it from the row. Text values fall
 * back to empty strings rather than null, and the description visibility is derived from that same
 * text. Because values are written with setValue, setData must run on the main thread.
 */
package com.dalrador.androidnative.home.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.util.TimestampUtils;

/**
 * Turns one Stream into the thumbnail, texts and visibility a DrundpressStreamView row shows. The
 * stream itself is kept so the row can open the viewer or the author's profile.
 */
public class DrundpressStreamViewModel extends ViewModel {

    /**
     * The last stream passed to setData; it stays unchanged when setData receives null.
     */
    private MutableLiveData<Stream> mData = new MutableLiveData<>();
    private MutableLiveData<String> mVideoThumbnail = new MutableLiveData<>();
    private MutableLiveData<String> mVideoLengthText = new MutableLiveData<>();
    private MutableLiveData<String> mTitleText = new MutableLiveData<>();
    private MutableLiveData<String> mDescriptionText = new MutableLiveData<>();
    private MutableLiveData<String> mAuthorText = new MutableLiveData<>();
    private MutableLiveData<String> mDateText = new MutableLiveData<>();
    private MutableLiveData<Integer> mDescriptionTextVisibility = new MutableLiveData<>();

    public LiveData<Stream> getData() { return mData; }
    public LiveData<String> getVideoThumbnail() { return mVideoThumbnail; }
    public LiveData<String> getVideoLengthText() { return mVideoLengthText; }
    public LiveData<String> getTitleText() { return mTitleText; }
    public LiveData<String> getDescriptionText() { return mDescriptionText; }
    public LiveData<String> getAuthorText() { return mAuthorText; }
    public LiveData<String> getDateText() { return mDateText; }
    public LiveData<Integer> getDescriptionTextVisibility() { return mDescriptionTextVisibility; }

    public void setData(Stream stream) {
        // A null stream leaves the row as it was.
        if (stream == null) {
            return;
        }

        mData.setValue(stream);

        // An absent thumbnail is written as null explicitly, so a reused row does not keep the
        // previous stream's image URL.
        if (stream.getLargeCroppedThumbnail() != null) {
            mVideoThumbnail.setValue(stream.getLargeCroppedThumbnail());
        } else {
            mVideoThumbnail.setValue(null);
        }
        // stream.duration is handed over unchanged, and the formatting of the length text is left
        // entirely to TimestampUtils.
        mVideoLengthText.setValue(TimestampUtils.formatVideoLengthFromSeconds(stream.duration));
        mTitleText.setValue(stream.title != null ? stream.title : "");

        // Example: a null description becomes "", so the text is empty and its view GONE; a
        // non-empty description is shown with VISIBLE.
        String description = stream.description != null ? stream.description : "";
        mDescriptionText.setValue(description);
        mDescriptionTextVisibility.setValue(description.isEmpty() ? View.GONE : View.VISIBLE);

        mAuthorText.setValue(stream.getAuthorDisplayName() != null ? stream.getAuthorDisplayName() : "");
        // Without a timestamp the date text is empty; no placeholder is used here, unlike in the
        // article row.
        mDateText.setValue(stream.getTimestamp() != null ? TimestampUtils.getDrundpressStreamVideoDate(stream.getTimestamp()) : "");
    }
}
