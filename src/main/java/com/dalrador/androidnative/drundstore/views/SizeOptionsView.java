/*
 * One selectable size chip whose background and text color follow a SizeOptionsViewModel status,
 * and whose label follows the view model's size text. The constructor creates the view model and
 * both observers and registers them against the hosting AppCompatActivity. onAttachedToWindow
 * registers those same observer objects and onDetachedFromWindow removes them. setData,
 * setSelected and setDisabled feed the view model, and the observers then repaint the chip.
 */
package com.dalrador.androidnative.drundstore.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.viewmodels.SizeOptionsViewModel;

public class SizeOptionsView extends FrameLayout {

    private TextView mTextView;
    private SizeOptionsViewModel mViewModel;
    /**
     * Kept in fields so onDetachedFromWindow removes exactly these instances and
     * onAttachedToWindow can add them back.
     */
    private Observer<SizeOptionsViewModel.SizeOptionStatus> mStatusObserver;
    private Observer<String> mSizeTextObserver;

    public SizeOptionsView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.store_size_options_view, this);

        mTextView = findViewById(R.id.store_item_listing_detail_size_option_text);

        mViewModel = new SizeOptionsViewModel();
        mStatusObserver = new Observer<SizeOptionsViewModel.SizeOptionStatus>() {
            @Override
            public void onChanged(SizeOptionsViewModel.SizeOptionStatus sizeOptionStatus) {
                // SELECTED and DISABLED each get their own drawable and text color. Any other
                // status value gets the plain store_listing_size_option drawable with black_800
                // text.
                switch (sizeOptionStatus) {
                    case SELECTED:
                        setBackground(getResources().getDrawable(R.drawable.store_listing_size_option_selected, null));
                        mTextView.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case DISABLED:
                        setBackground(getResources().getDrawable(R.drawable.store_listing_size_option_disabled, null));
                        mTextView.setTextColor(getResources().getColor(R.color.black_250));
                        break;

                    default:
                        setBackground(getResources().getDrawable(R.drawable.store_listing_size_option, null));
                        mTextView.setTextColor(getResources().getColor(R.color.black_800));
                        break;
                }
            }
        };
        mViewModel.getStatus().observe(ContextUtils.findAppCompatActivity(getContext()), mStatusObserver);

        mSizeTextObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mTextView.setText(s);
            }
        };
        mViewModel.getSizeText().observe(ContextUtils.findAppCompatActivity(getContext()), mSizeTextObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewModel.getStatus().observe(ContextUtils.findAppCompatActivity(getContext()), mStatusObserver);
        mViewModel.getSizeText().observe(ContextUtils.findAppCompatActivity(getContext()), mSizeTextObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes only this view's two observers and leaves any other observers of the view model
        // untouched.
        mViewModel.getStatus().removeObserver(mStatusObserver);
        mViewModel.getSizeText().removeObserver(mSizeTextObserver);
        super.onDetachedFromWindow();
    }

    public void setData(String sizeText, SizeOptionsViewModel.SizeOptionStatus sizeOptionStatus) {
        if (mViewModel != null) {
            mViewModel.setData(sizeText, sizeOptionStatus);
        }
    }

    public void setDisabled() {
        mViewModel.setDisabled();
    }

    /**
     * Overrides View.setSelected so the framework's selected state and the view model's status
     * change together; the status observer then repaints the chip.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mViewModel.setSelected(selected);
    }

    /**
     * Reads the current LiveData value directly, so it reflects the last status set even while no
     * observer is registered.
     */
    public SizeOptionsViewModel.SizeOptionStatus getStatus() {
        return mViewModel.getStatus().getValue();
    }
}
