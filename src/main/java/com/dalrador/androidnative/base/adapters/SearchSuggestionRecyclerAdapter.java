/*
 * Shows search suggestions from a List<Object> in which each item's class picks one of three row
 * kinds, all built from the same inflated row layout. onBindViewHolder gives each holder the text
 * to hand back on tap, the text to display, and whether a tap counts. Suggestion rows bold their
 * matching part using mCurrentSearch, so setCurrentSearch has to be called before rows are bound
 * or rebound for the bolding to match the query.
 */
package com.dalrador.androidnative.base.adapters;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.SearchSuggestionSelectedListener;
import com.dalrador.androidnative.core.models.SearchSuggestion;
import com.dalrador.androidnative.core.models.SearchSuggestionSeeAllModel;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the suggestion list: the "see all results" row, one row per suggestion with the typed
 * text in bold, and a row saying there are no suggestions. Tapping the first two kinds hands
 * their text to the listener.
 */
public class SearchSuggestionRecyclerAdapter extends RecyclerView.Adapter<SearchSuggestionRecyclerAdapter.ViewHolder> {

    private static final int ITEM_TYPE_NO_CONTENT = 0;
    private static final int ITEM_TYPE_SEE_ALL = 1;
    private static final int ITEM_TYPE_SUGGESTION = 2;

    private List<Object> mDataset;
    private SearchSuggestionSelectedListener mListener;
    /**
     * The query the current suggestions belong to, used to bold the matching part.
     */
    private String mCurrentSearch = "";

    public SearchSuggestionRecyclerAdapter(List<Object> myDataset, SearchSuggestionSelectedListener listener) {
        mDataset = myDataset;
        mListener = listener;
    }

    public void setCurrentSearch(String currentSearch) {
        // Null becomes an empty string so highlightSearch can call isEmpty and length without a
        // null check.
        mCurrentSearch = currentSearch != null ? currentSearch : "";
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mDataset.get(position);
        if (item instanceof SearchSuggestionSeeAllModel) {
            return ITEM_TYPE_SEE_ALL;
        } else if (item instanceof SearchSuggestion) {
            return ITEM_TYPE_SUGGESTION;
        }
        // Anything else, null included, becomes the no-suggestions row.
        return ITEM_TYPE_NO_CONTENT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all three kinds; only the bound text and clickability differ.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_suggestion_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = mDataset.get(position);

        switch (getItemViewType(position)) {
            case ITEM_TYPE_SEE_ALL:
                // The holder keeps the raw query for the listener while the row shows it inside
                // the "see all results" string.
                String seeAllText = ((SearchSuggestionSeeAllModel) item).text;
                holder.setData(seeAllText,
                        holder.itemView.getContext().getString(R.string.search__see_all_results_for, seeAllText),
                        true);
                break;
            case ITEM_TYPE_SUGGESTION:
                String text = ((SearchSuggestion) item).text;
                holder.setData(text, highlightSearch(text), true);
                break;
            default:
                // Null search text and false make this row do nothing on tap.
                holder.setData(null,
                        holder.itemView.getContext().getString(R.string.search__no_suggestions),
                        false);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Bolds the first case-insensitive occurrence of the current search in the text.
     */
    private CharSequence highlightSearch(String text) {
        if (text == null) {
            return "";
        }

        SpannableString spannable = new SpannableString(text);
        // With an empty search nothing is bolded, and the plain text comes back as a
        // SpannableString.
        if (!mCurrentSearch.isEmpty()) {
            int start = -1;
            // Scans left to right and stops at the first match; the bound keeps the compared
            // region inside the text, so a search longer than the text never matches. For example,
            // text "Android apps" with search "and" matches at 0, so "And" is bolded from 0 to 3.
            for (int i = 0; start < 0 && i + mCurrentSearch.length() <= text.length(); i++) {
                if (text.regionMatches(true, i, mCurrentSearch, 0, mCurrentSearch.length())) {
                    start = i;
                }
            }
            if (start >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + mCurrentSearch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Non-static so onClick can reach the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mText;
        private String mSearchText;
        private boolean mIsSelectable;

        public ViewHolder(View v) {
            super(v);
            mText = v.findViewById(R.id.search_suggestion_row_text);
            v.setOnClickListener(this);
        }

        /**
         * setClickable follows isSelectable, and onClick checks that flag again together with a
         * non-null text and listener.
         */
        void setData(String searchText, CharSequence displayText, boolean isSelectable) {
            mSearchText = searchText;
            mIsSelectable = isSelectable;
            mText.setText(displayText);
            itemView.setClickable(isSelectable);
        }

        @Override
        public void onClick(View view) {
            if (mIsSelectable && mSearchText != null && mListener != null) {
                mListener.onSearchSuggestionSelected(mSearchText);
            }
        }
    }
}
