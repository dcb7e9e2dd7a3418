/*
 * A search input view that inflates a layout, styles it from XML attributes or defaults, and
 * reports typing, clearing and the keyboard search action to listeners the host sets. Each
 * constructor reads attributes through initAttrs, which then calls initViews to find the child
 * views and apply the values. A view model owned by the bar holds the trimmed query and the
 * cancel-related visibilities. Changes to those visibilities reach the views only through
 * observers bound to the enclosing AppCompatActivity. Listener setters may be called at any time,
 * since the callbacks read the listener fields when they fire.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.viewmodels.CustomSearchBarViewModel;

/**
 * Children are looked up by id from the custom_search_bar layout, so that layout must contain
 * every id used in initViews, or the later calls on those fields throw.
 */
public class CustomSearchBar extends FrameLayout {

    public static final String TAG = "CustomSearchBar";

    public static final int DEFAULT_TEXT_COLOR = R.color.black_800;
    public static final int DEFAULT_HINT_TEXT_COLOR = R.color.black_500;
    public static final int DEFAULT_BACKGROUND_FILL_COLOR = R.color.black_50;
    public static final int DEFAULT_BACKGROUND_STROKE_COLOR = R.color.black_100;
    public static final int DEFAULT_BACKGROUND_STROKE_WIDTH = 0;
    public static final int DEFAULT_BACKGROUND_CORNER_RADIUS = 10;
    public static final int DEFAULT_TEXT_SIZE = 17;
    public static final int DEFAULT_HINT_TEXT = R.string.search__title;
    public static final int DEFAULT_CANCEL_TEXT = R.string.cancel;
    public static final boolean DEFAULT_USE_CANCEL_TEXT = false;
    /**
     * Applied only when the view comes from XML; a bar built in code keeps mMinTextLength null and
     * forwards every non-empty query.
     */
    public static final int DEFAULT_MIN_TEXT_SEARCH_LENGTH = 3;

    // Defaults for instances created without attributes
    private Integer mTextColorResId = DEFAULT_TEXT_COLOR;
    private Integer mHintTextColorResId = DEFAULT_HINT_TEXT_COLOR;
    private Integer mBackgroundFillColorResId = DEFAULT_BACKGROUND_FILL_COLOR;
    private Integer mBackgroundStrokeColorResId = DEFAULT_BACKGROUND_STROKE_COLOR;
    private Integer mBackgroundStrokeWidth = DEFAULT_BACKGROUND_STROKE_WIDTH;
    private Integer mBackgroundCornerRadius = 0;
    /**
     * Stays 0 without attributes, and initViews reads 0 as falling back to DEFAULT_TEXT_SIZE.
     */
    private int mTextSize;
    private String mHintText;
    private String mCancelText;
    /**
     * Null for instances built in code; initViews then passes false to the view model.
     */
    private Boolean mUseCancelText;
    private Integer mMinTextLength;

    private CustomFrameLayout mBackgroundFrameLayout;
    private AppCompatImageView mCancelIcon;
    private EditText mEditText;
    private TextView mCancelTextView;
    private FrameLayout mCancelContainer;

    /**
     * Created fresh per bar in initViews rather than obtained from a ViewModelProvider, so it is
     * not kept across configuration changes.
     */
    private CustomSearchBarViewModel mViewModel;

    private SearchBarTextChangedListener mSearchBarTextChangedListener;
    private SearchBarCancelledListener mSearchCancelledListener;
    private SearchBarSearchPressedListener mSearchBarSearchPressedListener;

    /**
     * Receives the trimmed, non-empty query, and only once it reaches mMinTextLength when that
     * limit is set.
     */
    public interface SearchBarTextChangedListener {
        void onTextChanged(String text);
    }

    /**
     * Fired whenever the trimmed text becomes empty, including whitespace-only input and the clear
     * actions.
     */
    public interface SearchBarCancelledListener {
        void onSearchCancelled();
    }

    /**
     * Fired only for the keyboard search action, not on each keystroke.
     */
    public interface SearchBarSearchPressedListener {
        void onSearchPressed();
    }

    public CustomSearchBar(Context context) {
        super(context);
        initAttrs(context, null, 0, 0);
    }

    public CustomSearchBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    public CustomSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr, 0);
    }

    /**
     * defStyleRes reaches only obtainStyledAttributes; the superclass receives the three-argument
     * form.
     */
    public CustomSearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Values missing from the attributes fall back to the DEFAULT_ constants, except corner radius
     * and text size, which read 0 here and are resolved in initViews.
     */
    private void initAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            // Obtained from getContext(), which is the same context passed to the superclass
            // constructor.
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.CustomSearchBar, defStyleAttr, defStyleRes);
            if (typedArray != null) {
                try {
                    mTextColorResId = typedArray.getResourceId(R.styleable.CustomSearchBar_textColor, DEFAULT_TEXT_COLOR);
                    mHintTextColorResId = typedArray.getResourceId(R.styleable.CustomSearchBar_hintTextColor, DEFAULT_HINT_TEXT_COLOR);
                    mBackgroundFillColorResId = typedArray.getResourceId(R.styleable.CustomSearchBar_backgroundFillColor, DEFAULT_BACKGROUND_FILL_COLOR);
                    mBackgroundStrokeColorResId = typedArray.getResourceId(R.styleable.CustomSearchBar_backgroundStrokeColor, DEFAULT_BACKGROUND_STROKE_COLOR);
                    mBackgroundStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.CustomSearchBar_backgroundStrokeWidth, DEFAULT_BACKGROUND_STROKE_WIDTH);
                    mBackgroundCornerRadius = typedArray.getDimensionPixelSize(R.styleable.CustomSearchBar_backgroundCornerRadius, 0);
                    mTextSize = typedArray.getDimensionPixelSize(R.styleable.CustomSearchBar_textSize, 0);
                    mUseCancelText = typedArray.getBoolean(R.styleable.CustomSearchBar_useCancelText, DEFAULT_USE_CANCEL_TEXT);
                    mMinTextLength = typedArray.getInteger(R.styleable.CustomSearchBar_minTextLength, DEFAULT_MIN_TEXT_SEARCH_LENGTH);

                    // getString returns null when the attribute is absent, so the resource default
                    // fills the gap; without any attributes both strings stay null.
                    mHintText = typedArray.getString(R.styleable.CustomSearchBar_hintText);
                    if (mHintText == null) {
                        mHintText = context.getResources().getString(DEFAULT_HINT_TEXT);
                    }

                    mCancelText = typedArray.getString(R.styleable.CustomSearchBar_searchBarCancelText);
                    if (mCancelText == null) {
                        mCancelText = context.getResources().getString(DEFAULT_CANCEL_TEXT);
                    }
                } finally {
                    // Recycled in finally so the typed array is returned even if a lookup throws.
                    typedArray.recycle();
                }
            }
        }

        // Views are built after the attribute fields are set because initViews reads them straight
        // away.
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Attaches the layout's views under this FrameLayout, so findViewById below searches that
        // inflated tree.
        inflate(getContext(), R.layout.custom_search_bar, this);

        mBackgroundFrameLayout = findViewById(R.id.custom_search_bar_background_frame_layout);
        mCancelIcon = findViewById(R.id.custom_search_bar_cancel_icon);
        mEditText = findViewById(R.id.custom_search_bar_edit_text);
        mCancelTextView = findViewById(R.id.custom_search_bar_cancel_text);
        mCancelContainer = findViewById(R.id.custom_search_bar_cancel_container);
        mViewModel = new CustomSearchBarViewModel();

        mEditText.setTextColor(getResources().getColor(mTextColorResId));
        mEditText.setHintTextColor(getResources().getColor(mHintTextColorResId));
        mEditText.setHint(mHintText);
        // A read size is in pixels; the fallback uses setTextSize(float), which treats 17 as
        // scaled pixels.
        if (mTextSize != 0) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        } else {
            mEditText.setTextSize(DEFAULT_TEXT_SIZE);
        }
        mCancelTextView.setText(mCancelText);

        mBackgroundFrameLayout.setBackgroundColorResId(mBackgroundFillColorResId);
        mBackgroundFrameLayout.setStrokeColorResId(mBackgroundStrokeColorResId);

        if (mBackgroundStrokeWidth != 0) {
            mBackgroundFrameLayout.setStrokeWidth(mBackgroundStrokeWidth);
        } else {
            mBackgroundFrameLayout.setStrokeWidth(0);
        }

        // A radius of 0, whether read or absent, is replaced by 10, so a square corner cannot come
        // from this attribute.
        if (mBackgroundCornerRadius != 0) {
            mBackgroundFrameLayout.setCornerRadius(mBackgroundCornerRadius);
        } else {
            mBackgroundFrameLayout.setCornerRadius(DEFAULT_BACKGROUND_CORNER_RADIUS);
        }

        if (mUseCancelText != null) {
            mViewModel.setUseCancelText(mUseCancelText);
        } else {
            mViewModel.setUseCancelText(false);
        }

        // Without an AppCompatActivity in the context chain no observers are registered, and the
        // cancel icon, text and container keep the visibility from the layout.
        AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
        if (appCompatActivity != null) {
            mViewModel.getCancelIconVisibility().observe(appCompatActivity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mCancelIcon.setVisibility(visibility);
                }
            });

            mViewModel.getCancelTextVisibility().observe(appCompatActivity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mCancelTextView.setVisibility(visibility);
                }
            });

            mViewModel.getCancelContainerVisibility().observe(appCompatActivity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mCancelContainer.setVisibility(visibility);
                }
            });
        }

        // Clearing the text runs afterTextChanged with an empty string, which is how both clear
        // actions reach the cancelled listener.
        mCancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
            }
        });

        mCancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
            }
        });

        // Each edit, whether typed or set through setText, passes through here.
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming means "  ab " becomes "ab", length 2, which is below the default limit
                // of 3 and is not forwarded, while "abc" is.
                String text = s.toString().trim();
                mViewModel.setData(text);
                if (text.isEmpty()) {
                    if (mSearchCancelledListener != null) {
                        mSearchCancelledListener.onSearchCancelled();
                    }
                } else {
                    if (mSearchBarTextChangedListener != null) {
                        // Null only for bars built in code; then any non-empty query is reported.
                        if (mMinTextLength != null) {
                            if (mMinTextLength <= text.length()) {
                                mSearchBarTextChangedListener.onTextChanged(text);
                            }
                        } else {
                            mSearchBarTextChangedListener.onTextChanged(text);
                        }
                    }
                }
            }
        });

        // Only IME_ACTION_SEARCH is handled, so the EditText must request that action (for example
        // through imeOptions) for the listener to fire.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSearchBarSearchPressedListener != null) {
                        mSearchBarSearchPressedListener.onSearchPressed();
                    }
                    // Returning true consumes the action so the editor's default handling does not
                    // run; other actions return false and keep it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs the same text watcher, so a non-empty value can notify the text listener and an empty
     * one notifies the cancelled listener.
     */
    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * Passing null stops notifications because each callback checks for null before calling.
     */
    public void setSearchBarTextChangedListener(SearchBarTextChangedListener searchBarTextChangedListener) {
        mSearchBarTextChangedListener = searchBarTextChangedListener;
    }

    public void setSearchCancelledListener(SearchBarCancelledListener searchCancelledListener) {
        mSearchCancelledListener = searchCancelledListener;
    }

    public void setSearchBarSearchPressedListener(SearchBarSearchPressedListener searchBarSearchPressedListener) {
        mSearchBarSearchPressedListener = searchBarSearchPressedListener;
    }

    public Integer getTextColorResId() {
        return mTextColorResId;
    }

    public Integer getHintTextColorResId() {
        return mHintTextColorResId;
    }

    public Integer getBackgroundFillColorResId() {
        return mBackgroundFillColorResId;
    }

    public Integer getBackgroundStrokeColorResId() {
        return mBackgroundStrokeColorResId;
    }

    public Integer getBackgroundCornerRadius() {
        return mBackgroundCornerRadius;
    }

    public Integer getBackgroundStrokeWidth() {
        return mBackgroundStrokeWidth;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public String getHintText() {
        return mHintText;
    }

    /**
     * Changes only the visible hint; getHintText still returns the value resolved in initAttrs.
     */
    public void setHintText(String hintText) {
        mEditText.setHint(hintText);
    }

    public String getCancelText() {
        return mCancelText;
    }

    public Boolean getUseCancelText() {
        return mUseCancelText;
    }

    /**
     * Updates the view model, whose visibilities then reach the views through the observers;
     * getUseCancelText still returns the value from initAttrs.
     */
    public void setUseCancelText(boolean useCancelText) {
        mViewModel.setUseCancelText(useCancelText);
    }

    public Integer getMinTextLength() {
        return mMinTextLength;
    }

    /**
     * Without focus the field cannot be typed into, while staying enabled keeps it clickable, so a
     * tap is passed to this bar's performClick and its own click listener.
     */
    public void disableEditText() {
        mEditText.setFocusable(false);
        mEditText.setEnabled(true);
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }
}
