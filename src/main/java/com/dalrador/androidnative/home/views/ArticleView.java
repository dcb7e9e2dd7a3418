/*
 * Binds one Article into a list row: the row inflates its own layout, creates a private
 * ArticleViewViewModel and pipes each of that view model's LiveData outputs into a matching child
 * view through observers. Callers push data with setData, which stores the article for the click
 * handler and hands it to the view model; the view model then publishes text, image URL and
 * visibility values that the observers apply. Tapping the row opens the detail activity for the
 * stored article.
 */
package com.dalrador.androidnative.home.views;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.models.Article;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.activities.DalradorPressArticleDetailActivity;
import com.dalrador.androidnative.home.viewmodels.ArticleViewViewModel;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Row view for one Article, with its own view model. The view model is referenced only by this
 * view, so the observers are collected together with the view, not held until the activity ends.
 */
public class ArticleView extends FrameLayout {
    private ArticleViewViewModel mViewModel;
    private AppCompatTextView mTitleText;
    private AppCompatTextView mAuthorText;
    private AppCompatTextView mBodyText;
    private AppCompatTextView mTimestampText;
    private RoundedImageView mImageView;
    /**
     * Last non-null article passed to setData; stays null until then, so the click handler has
     * nothing to open.
     */
    private Article mArticle;

    public ArticleView(@NonNull Context context) {
        super(context);

        initView();
    }

    public ArticleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ArticleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Order matters: the layout must be inflated before the findViewById lookups, and the view
     * model is wired last so its observers refer to child views that are already bound.
     */
    private void initView() {
        inflate(getContext(), R.layout.article_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), com.dalrador.androidnative.base.R.drawable.list_view_white_row_background_selector, null));

        mTitleText = findViewById(R.id.article_view_title);
        mAuthorText = findViewById(R.id.article_view_author);
        mBodyText = findViewById(R.id.article_view_body_preview);
        mTimestampText = findViewById(R.id.article_view_posted_date);
        mImageView = findViewById(R.id.article_view_image);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before any article has been set is ignored.
                if (mArticle != null) {
                    getContext().startActivity(DalradorPressArticleDetailActivity.newIntent(getContext(), mArticle));
                }
            }
        });

        initViewModel();
    }

    private void initViewModel() {
        // Each row builds its own view model instance directly rather than obtaining a shared one,
        // so two rows never share state.
        mViewModel = new ArticleViewViewModel();
        // Lets the view model fetch the author and posted-date placeholder strings from this
        // view's resources without holding a Context itself.
        mViewModel.setArticleViewCallbacks(new ArticleViewViewModel.ArticleViewCallbacks() {
            @Override
            public String getAuthorPlaceholder() {
                return getResources().getString(R.string.articles__article_view__author_placeholder);
            }

            @Override
            public String getPostedDatePlaceholder() {
                return getResources().getString(R.string.articles__article_view__posted_date_placeholder);
            }
        });

        // Observers are registered only when the context resolves to an AppCompatActivity; the
        // activity is used just for this check. Without one, setData still updates the view model
        // but nothing reaches the child views.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getTitleText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mTitleText.setText(s);
                }
            });

            mViewModel.getBodyText().observeForever(new Observer<Spanned>() {
                @Override
                public void onChanged(Spanned spanned) {
                    // Calling toString on the Spanned keeps only its characters, so any span
                    // styling is dropped and the preview shows plain text.
                    mBodyText.setText(spanned.toString());
                }
            });

            mViewModel.getAuthorText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mAuthorText.setText(s);
                }
            });

            mViewModel.getTimestampText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mTimestampText.setText(s);
                }
            });

            mViewModel.getImageUrl().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // Glide loads the URL into the rounded image, showing the black_50 colour
                    // while loading and also when the load fails.
                    GlideApp.with(getContext())
                            .load(s)
                            .placeholder(R.color.black_50)
                            .error(R.color.black_50)
                            .into(mImageView);
                }
            });

            // The Integer is a View visibility constant and is applied to the author text
            // unchanged; the image observer below does the same for the picture.
            mViewModel.getAuthorVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    mAuthorText.setVisibility(integer);
                }
            });

            mViewModel.getImageVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    mImageView.setVisibility(integer);
                }
            });
        }
    }

    /**
     * A null article is ignored, so the row keeps both its previous article and its current
     * display.
     */
    public void setData(Article article) {
        if (article != null) {
            mArticle = article;
            mViewModel.setData(article);
        }
    }
}
