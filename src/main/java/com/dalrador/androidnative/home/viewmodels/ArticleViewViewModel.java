/*
 * Every row element has its own LiveData, and setData writes all of them in one pass from a single
 * Article, while the getters hand out read-only views of those same objects so observers see each
 * later setData call. The placeholder texts come from an ArticleViewCallbacks set through
 * setArticleViewCallbacks, which therefore has to be called before setData for the author and date
 * fallbacks to appear. Because values are written with setValue, setData must run on the main
 * thread.
 */
package com.dalrador.androidnative.home.viewmodels;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.Article;
import com.dalrador.androidnative.core.util.TimestampUtils;

/**
 * Turns one Article into the texts, image and visibilities an ArticleView row shows.
 */
public class ArticleViewViewModel extends ViewModel {

    /**
     * Source of the placeholder texts; while it is null, no placeholder is written for a missing
     * author name or date.
     */
    private ArticleViewCallbacks mCallbacks;

    private MutableLiveData<String> mTitleText = new MutableLiveData<>();
    private MutableLiveData<Spanned> mBodyText = new MutableLiveData<>();
    private MutableLiveData<String> mAuthorText = new MutableLiveData<>();
    private MutableLiveData<String> mTimestampText = new MutableLiveData<>();
    private MutableLiveData<String> mImageUrl = new MutableLiveData<>();
    /**
     * Holds View.VISIBLE or View.GONE, ready to be passed straight to setVisibility.
     */
    private MutableLiveData<Integer> mAuthorVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mImageVisibility = new MutableLiveData<>();

    /**
     * Supplies the texts shown when the article lacks an author name or a created time, so the
     * view model needs no Context of its own.
     */
    public interface ArticleViewCallbacks {
        String getAuthorPlaceholder();

        String getPostedDatePlaceholder();
    }

    public void setArticleViewCallbacks(ArticleViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public LiveData<String> getTitleText() { return mTitleText; }
    public LiveData<Spanned> getBodyText() { return mBodyText; }
    public LiveData<String> getAuthorText() { return mAuthorText; }
    public LiveData<String> getTimestampText() { return mTimestampText; }
    public LiveData<String> getImageUrl() { return mImageUrl; }
    public LiveData<Integer> getAuthorVisibility() { return mAuthorVisibility; }
    public LiveData<Integer> getImageVisibility() { return mImageVisibility; }

    public void setData(Article article) {
        mTitleText.setValue(article.title != null ? article.title : "");
        // A null body becomes an empty string before parsing, so the body text is an empty Spanned
        // rather than null.
        mBodyText.setValue(Html.fromHtml(article.body != null ? article.body : ""));

        // Without an author the line is hidden; an author without a name shows the placeholder.
        if (article.author != null) {
            if (article.author.displayName != null && !article.author.displayName.isEmpty()) {
                mAuthorText.setValue(article.author.displayName);
            } else if (mCallbacks != null) {
                mAuthorText.setValue(mCallbacks.getAuthorPlaceholder());
            }
            mAuthorVisibility.setValue(View.VISIBLE);
        } else {
            mAuthorVisibility.setValue(View.GONE);
        }

        // A created time is formatted by TimestampUtils; without one, the date placeholder from
        // the callbacks is used.
        if (article.created != null) {
            mTimestampText.setValue(TimestampUtils.getArticlePostedTime(article.created));
        } else if (mCallbacks != null) {
            mTimestampText.setValue(mCallbacks.getPostedDatePlaceholder());
        }

        // The medium thumbnail is preferred and large is used only when medium is null. For
        // example, medium null and large set shows the large URL with the image visible.
        String imageUrl = null;
        if (article.thumbnails != null) {
            imageUrl = article.thumbnails.medium != null ? article.thumbnails.medium : article.thumbnails.large;
        }
        // An absent or empty URL hides the image; mImageUrl is not written in that case and keeps
        // its previous value behind GONE.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            mImageUrl.setValue(imageUrl);
            mImageVisibility.setValue(View.VISIBLE);
        } else {
            mImageVisibility.setValue(View.GONE);
        }
    }
}
