/*
 * Shows one article in full. The caller passes the article as Gson JSON in an intent extra, so the
 * screen can fill in straight away. It then loads the article again by id from the server and
 * redraws with the newer copy. showArticle is the only place that writes to the views, and both
 * the local copy and the fetched copy go through it. If the extra cannot be read as an article,
 * the activity closes.
 */
package com.dalrador.androidnative.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Article;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.home.R;

import okhttp3.Headers;

/**
 * One article in full: the article handed over is shown at once and then refreshed from the
 * article endpoint.
 */
public class DalradorPressArticleDetailActivity extends BaseDalradorActivity {

    /**
     * Intent extra key. Its value is the whole article serialized to JSON, not just its id.
     */
    private static final String KEY_ARTICLE = "article";

    private TextView mTitleText;
    private TextView mAuthorText;
    private TextView mDateText;
    private TextView mBodyText;
    private TextView mCaptionText;
    private ImageView mImageView;
    private ProgressBar mProgressBar;

    /**
     * Builds the intent that opens this screen. The article is converted to a Gson JSON string so
     * it can travel as a plain String extra; onCreate reads it back with the same Gson instance.
     */
    public static Intent newIntent(Context context, Article article) {
        Intent intent = new Intent(context, DalradorPressArticleDetailActivity.class);
        intent.putExtra(KEY_ARTICLE, Dalrador.mGson.toJson(article));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dalrador_press_article_detail);

        Toolbar toolbar = findViewById(R.id.article_detail_toolbar);
        setSupportActionBar(toolbar);

        mTitleText = findViewById(R.id.article_detail_title_text);
        mAuthorText = findViewById(R.id.article_detail_author_text);
        mDateText = findViewById(R.id.article_detail_date_text);
        mBodyText = findViewById(R.id.article_detail_body_text);
        mCaptionText = findViewById(R.id.article_detail_image_caption_text);
        mImageView = findViewById(R.id.article_detail_image);
        mProgressBar = findViewById(R.id.article_detail_progress_bar);
        // Lets the user tap links inside the HTML body that showArticle sets.
        mBodyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Gson returns null when given a null string, so a missing extra ends up in the finish()
        // branch instead of causing a crash.
        Article article = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ARTICLE), Article.class);
        if (article != null) {
            showArticle(article);
            // The passed-in copy is already on screen, so the user sees content while the fetch
            // runs; a successful fetch overwrites the same views.
            getArticle(article.id);
        } else {
            finish();
        }
    }

    /**
     * Fetches the article by id. If the fetch fails, the copy from the intent stays on screen and
     * only a toast is shown.
     */
    private void getArticle(int articleId) {
        mProgressBar.setVisibility(View.VISIBLE);
        Request.get(this, Endpoints.getArticle(articleId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mProgressBar.setVisibility(View.GONE);
                Article article = Dalrador.mGson.fromJson(response, Article.class);
                // If the response body parses to null, the copy already shown is left as it is.
                if (article != null) {
                    showArticle(article);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailureCompletion() {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(DalradorPressArticleDetailActivity.this, R.string.article_detail_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills every view from one article. Each optional part is hidden when it is missing, so a
     * second call with fewer fields also hides views that an earlier call had shown.
     */
    private void showArticle(Article article) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(article.title);
        }
        mTitleText.setText(article.title);

        // The author line is shown only when both the author object and its display name are
        // present.
        if (article.author != null && article.author.displayName != null) {
            mAuthorText.setText(article.author.displayName);
            mAuthorText.setVisibility(View.VISIBLE);
        } else {
            mAuthorText.setVisibility(View.GONE);
        }

        // A missing creation time clears the date text, so an old value does not stay on screen
        // after a refresh.
        mDateText.setText(article.created != null ? TimestampUtils.getArticlePostedTime(article.created) : "");
        mBodyText.setText(Html.fromHtml(article.body != null ? article.body : ""));

        // Only the large thumbnail is used. It must be non-null and non-empty before the image
        // view is shown and Glide loads it; a placeholder colour shows while it loads and if it
        // fails.
        String imageUrl = article.thumbnails != null ? article.thumbnails.large : null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            mImageView.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(imageUrl)
                    .placeholder(R.color.black_50)
                    .error(R.color.black_50)
                    .into(mImageView);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        if (article.imageCaption != null && !article.imageCaption.isEmpty()) {
            mCaptionText.setText(article.imageCaption);
            mCaptionText.setVisibility(View.VISIBLE);
        } else {
            mCaptionText.setVisibility(View.GONE);
        }
    }
}
