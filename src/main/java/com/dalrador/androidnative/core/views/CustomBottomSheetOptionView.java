/*
 * Shows one bottom-sheet option as a row with an icon, a title and a selected-state icon, all
 * driven by the row's own CustomBottomSheetOptionViewModel. The constructors inflate the row,
 * forward clicks to the view model, and subscribe to its six LiveData values, each of which
 * updates one property of a child view. Callers supply the option, data and fragment through
 * chained setters that pass them straight to the view model. Observers use the hosting
 * AppCompatActivity as their lifecycle owner and are removed on detach and re-added on attach. If
 * no such activity is found from the context, no observers are registered and the row never
 * updates.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.fragments.CustomBottomSheetFragment;
import com.dalrador.androidnative.core.models.CustomBottomSheetOption;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.viewmodels.CustomBottomSheetOptionViewModel;

public class CustomBottomSheetOptionView extends LinearLayout {

    private TextView mTitleTextView;
    private AppCompatImageView mIconView, mSelectedIconView;
    /**
     * Created with new, so every view has its own model rather than one obtained from a
     * ViewModelProvider.
     */
    private CustomBottomSheetOptionViewModel mViewModel;

    public CustomBottomSheetOptionView(Context context) {
        super(context);
        initView();
    }

    public CustomBottomSheetOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomBottomSheetOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Runs from every constructor. The click listener is set on the whole row, so a tap anywhere
     * on it reaches handleClickEvent.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_bottom_sheet_option , this);

        mTitleTextView = findViewById(R.id.custom_bottom_sheet_option_text);
        mIconView = findViewById(R.id.custom_bottom_sheet_option_icon);
        mSelectedIconView = findViewById(R.id.custom_bottom_sheet_option_selected_icon);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewModel.handleClickEvent();
            }
        });

        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new CustomBottomSheetOptionViewModel();

        observeViewModel();
    }

    private void observeViewModel() {
        // Without an AppCompatActivity there is no lifecycle owner, so the view stays unbound.
        AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
        if (appCompatActivity == null)
            return;

        // Observers are bound to the activity's lifecycle, not this view's. They are removed
        // when this view is detached and added again when it is reattached.
        mViewModel.getTitle().observe(appCompatActivity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mTitleTextView.setText(s);
            }
        });

        mViewModel.getIcon().observe(appCompatActivity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mIconView.setImageResource(integer);
            }
        });

        mViewModel.getTextColor().observe(appCompatActivity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // This LiveData holds a colour resource ID, which is resolved here to a colour.
                // The icon colour below works the same way and is applied as an SRC_IN tint.
                mTitleTextView.setTextColor(getResources().getColor(integer));
            }
        });


        mViewModel.getIconColor().observe(appCompatActivity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mIconView.setColorFilter(getContext().getResources().getColor(integer), PorterDuff.Mode.SRC_IN);
            }
        });

        // Values are View visibility constants, passed straight to setVisibility.
        mViewModel.getIconVisibility().observe(appCompatActivity, new Observer<Integer>() {
            @Override
            public void onChanged(final Integer visibility) {
                mIconView.setVisibility(visibility);
            }
        });

        mViewModel.getSelectedIconVisibility().observe(appCompatActivity, new Observer<Integer>() {
            @Override
            public void onChanged(final Integer visibility) {
                mSelectedIconView.setVisibility(visibility);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title observers stand in for all six. observeViewModel registers them together in
        // the constructor, so the first attach finds them present and does not register a second
        // set.
        if (!mViewModel.getTitle().hasObservers())
            observeViewModel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Uses the same activity lookup as observeViewModel, so removeObservers matches the owner
        // the observers were added with.
        AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
        if (appCompatActivity == null)
            return;

        mViewModel.getTitle().removeObservers(appCompatActivity);
        mViewModel.getIcon().removeObservers(appCompatActivity);
        mViewModel.getTextColor().removeObservers(appCompatActivity);
        mViewModel.getIconColor().removeObservers(appCompatActivity);
        mViewModel.getIconVisibility().removeObservers(appCompatActivity);
        mViewModel.getSelectedIconVisibility().removeObservers(appCompatActivity);
    }

    /**
     * The setters return this so calls can be chained.
     */
    public CustomBottomSheetOptionView setCustomBottomSheetOption(CustomBottomSheetOption option) {
        mViewModel.setCustomBottomSheetOption(option);

        return this;
    }

    public CustomBottomSheetOptionView setData(Object obj) {
        mViewModel.setData(obj);

        return this;
    }

    public CustomBottomSheetOptionView setBottomSheetFragment(CustomBottomSheetFragment bottomSheetFragment) {
        mViewModel.setBottomSheetFragment(bottomSheetFragment);

        return this;
    }
}
