/*
 * Builds a cart row whose widgets are driven entirely by LiveData on a private CartItemViewModel.
 * The constructor inflates the layout, wires the stepper buttons to the view model, installs a
 * string callback and tries to register observers against the hosting AppCompatActivity. setData,
 * setReceiptModeEnabled, showDivider and setCartItemViewCallbacks hand their values to the view
 * model, and the view model's LiveData push the results back through those observers. The
 * mObserving flag keeps attach and detach in step: detaching removes the observers for the
 * activity, and attaching registers them again only when none are registered.
 */
package com.dalrador.androidnative.checkout.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.viewmodels.CartItemViewModel;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Row for one cart item: thumbnail, name, chosen option, price and quantity. Its content comes
 * from a CartItemViewModel observed against the hosting activity. Outside receipt mode the
 * quantity can be stepped up and down, and the callbacks hear each change.
 */
public class CartItemView extends FrameLayout {

    /**
     * One view model per row, created in the constructor, so it is never null once the view
     * exists.
     */
    private CartItemViewModel mViewModel;
    /**
     * True while the fifteen observers below are registered; it stops onAttachedToWindow from
     * registering a second set on top of the first.
     */
    private boolean mObserving;

    private RoundedImageView mThumbnail;
    private TextView mNameText;
    private TextView mOptionsText;
    private TextView mHeaderQuantityText;
    private TextView mPriceText;
    private TextView mPointsPriceText;
    private LinearLayout mQuantityContainer;
    private TextView mQuantityText;
    private TextView mQuantityDecreaseButton;
    private TextView mQuantityIncreaseButton;
    private View mDivider;

    public CartItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children to this FrameLayout, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.cart_item_view, this);

        mThumbnail = findViewById(R.id.cart_item_thumbnail);
        mNameText = findViewById(R.id.cart_item_name_text);
        mOptionsText = findViewById(R.id.cart_item_options_text);
        mHeaderQuantityText = findViewById(R.id.cart_item_header_quantity_text);
        mPriceText = findViewById(R.id.cart_item_price_text);
        mPointsPriceText = findViewById(R.id.cart_item_points_price_text);
        mQuantityContainer = findViewById(R.id.cart_item_quantity_container);
        mQuantityText = findViewById(R.id.cart_item_quantity_text);
        mQuantityDecreaseButton = findViewById(R.id.cart_item_quantity_decrease_button);
        mQuantityIncreaseButton = findViewById(R.id.cart_item_quantity_increase_button);
        mDivider = findViewById(R.id.cart_item_divider);

        mQuantityDecreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stepping is left to the view model; the buttons themselves change no widget,
                // and the row shows only what the LiveData emit afterwards.
                mViewModel.decreaseQuantity();
            }
        });

        mQuantityIncreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.increaseQuantity();
            }
        });

        // Runs after every widget is found, because observers registered here may be called at
        // once with a current value and then touch those widgets.
        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new CartItemViewModel();
        // Set before any setData, because the points label is built through this callback.
        mViewModel.setCallback(new CartItemViewModel.Callback() {
            @Override
            public String getString(int stringRes, Object... args) {
                // Resolves against this view's resources, so the view model's labels follow the
                // context's locale and configuration.
                return getResources().getString(stringRes, args);
            }
        });

        // Called from the constructor, so a row created inside an activity is bound before it is
        // attached; onAttachedToWindow then sees mObserving set and skips a second registration.
        observeViewModel();
    }

    private void observeViewModel() {

        // Without an AppCompatActivity no observer is registered and the row keeps its inflated
        // content.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // With no activity, mObserving stays false, so the next attach tries again.
        if (activity != null) {
            mViewModel.getThumbnailImage().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // Glide.with(getContext()) ties the request to the context's lifecycle; a load
                    // that fails leaves the grey placeholder colour in the thumbnail.
                    GlideApp.with(getContext())
                            .load(url)
                            .priority(Priority.LOW)
                            .placeholder(R.color.placeholder_grey)
                            .error(R.color.placeholder_grey)
                            .into(mThumbnail);
                }
            });
            mViewModel.getThumbnailImageVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mThumbnail.setVisibility(visibility);
                }
            });
            mViewModel.getItemNameText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mNameText.setText(text);
                }
            });
            mViewModel.getItemOptionsText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mOptionsText.setText(text);
                }
            });
            mViewModel.getItemOptionsTextVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mOptionsText.setVisibility(visibility);
                }
            });
            mViewModel.getItemPriceText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mPriceText.setText(text);
                }
            });
            mViewModel.getItemPriceVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mPriceText.setVisibility(visibility);
                }
            });
            mViewModel.getItemPointsPriceText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mPointsPriceText.setText(text);
                }
            });
            mViewModel.getItemPointsPriceVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mPointsPriceText.setVisibility(visibility);
                }
            });
            // The same quantity fills the stepper and the read-only receipt label.
            mViewModel.getQuantityText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mQuantityText.setText(text);
                    // The header label wraps the same text in a string resource, so a quantity
                    // text of 2 is formatted into the quantity placeholder string.
                    mHeaderQuantityText.setText(getResources().getString(R.string.checkout__cart__quantity_placeholder, text));
                }
            });
            // Tints are color resource ids.
            mViewModel.getQuantityDecreaseIconTint().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer colorRes) {
                    // The emitted value is a color resource id, so it is resolved here before it
                    // is applied.
                    mQuantityDecreaseButton.setTextColor(getResources().getColor(colorRes));
                }
            });
            mViewModel.getQuantityIncreaseIconTint().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer colorRes) {
                    mQuantityIncreaseButton.setTextColor(getResources().getColor(colorRes));
                }
            });
            mViewModel.getHeaderQuantityTextVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mHeaderQuantityText.setVisibility(visibility);
                }
            });
            // The view model decides whether the stepper container or the header label shows; the
            // view only applies the visibilities it receives.
            mViewModel.getQuantityOptionsViewVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mQuantityContainer.setVisibility(visibility);
                }
            });
            mViewModel.getDividerViewVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mDivider.setVisibility(visibility);
                }
            });
            // Reached only when an activity was found and every observer above is registered.
            mObserving = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Needed after a detach, which removed the observers, for example when a list recycles
        // this row and attaches it again.
        if (!mObserving) {
            observeViewModel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The activity is looked up again because none is kept; the flag is cleared below even
        // when this lookup finds nothing, so the next attach tries to register again.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getThumbnailImage().removeObservers(activity);
            mViewModel.getThumbnailImageVisibility().removeObservers(activity);
            mViewModel.getItemNameText().removeObservers(activity);
            mViewModel.getItemOptionsText().removeObservers(activity);
            mViewModel.getItemOptionsTextVisibility().removeObservers(activity);
            mViewModel.getItemPriceText().removeObservers(activity);
            mViewModel.getItemPriceVisibility().removeObservers(activity);
            mViewModel.getItemPointsPriceText().removeObservers(activity);
            mViewModel.getItemPointsPriceVisibility().removeObservers(activity);
            mViewModel.getQuantityText().removeObservers(activity);
            mViewModel.getQuantityDecreaseIconTint().removeObservers(activity);
            mViewModel.getQuantityIncreaseIconTint().removeObservers(activity);
            mViewModel.getHeaderQuantityTextVisibility().removeObservers(activity);
            mViewModel.getQuantityOptionsViewVisibility().removeObservers(activity);
            mViewModel.getDividerViewVisibility().removeObservers(activity);
        }
        mObserving = false;
    }

    public void setData(StoreItem storeItem) {
        // A null item is ignored, and the row keeps whatever it showed before.
        if (storeItem != null) {
            mViewModel.setData(storeItem);
        }
    }

    public void setReceiptModeEnabled(boolean enableReceiptMode) {
        // Receipt mode is stored in the view model; which quantity widgets show then reaches the
        // row through the visibility observers.
        mViewModel.setReceiptModeEnabled(enableReceiptMode);
    }

    public void showDivider(boolean showDivider) {
        mViewModel.showDivider(showDivider);
    }

    public void setCartItemViewCallbacks(CartItemViewCallbacks callbacks) {
        // The view model holds the listener, not this view, and it is the view model that calls it
        // after a step.
        mViewModel.setListener(callbacks);
    }

    /**
     * Told after the quantity of the shown item has been stepped; the item passed is the same,
     * now changed, object.
     */
    public interface CartItemViewCallbacks {
        void onQuantityChanged(StoreItem storeItem);
    }
}
