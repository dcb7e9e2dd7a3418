/*
 * Bottom sheet that confirms a points purchase of one store item and then places the order. It
 * shows the item name with its quantity, a shipping address read from the shared CheckoutInfo
 * singleton, and the total points price. Completing the slider sends the order through
 * StoreRepository for mStoreItem's id, with shipping fields and quantity also taken from
 * CheckoutInfo and use_points added. The result goes to the Callback: parsed order data on
 * success, or a generic error message on failure, which is also reported along with the server
 * body. Results that arrive while no callback is set are dropped.
 */
package com.dalrador.androidnative.drundstore.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.checkout.models.CheckoutInfo;
import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.checkout.models.OrderInformationResponse;
import com.dalrador.androidnative.checkout.models.ShippingInformation;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.StoreItem;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.SubmitSliderView;
import com.dalrador.androidnative.drundstore.R;
import com.dalrador.androidnative.drundstore.repositories.StoreRepository;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.NumberFormat;
import java.util.HashMap;

import okhttp3.Headers;

public class BuyNowBottomSheet extends BottomSheetDialogFragment  {
    private static final String TAG = "BuyNowBottomSheet";

    /**
     * The singleton is fetched once when the sheet is constructed; its fields are read at the
     * moment the view is built and again when the request is sent.
     */
    private CheckoutInfo mData = CheckoutInfo.getInstance();
    private StoreItem mStoreItem;
    private LinearLayout mShipToContainer;
    private TextView mNameText;
    private Callback mCallback;
    private TextView mAddressText;
    private TextView mPriceText;
    private SubmitSliderView mSubmitSlider;


    public interface Callback {
        void handleSuccessfulOrderCreate(OrderInformation orderInformation);
        void handleErrorNotification(String message);
        void handleInfoNotification(String message);
    }

    /**
     * Used by the system to recreate the sheet after a configuration change or process restore.
     * The item and callback are then gone, so the recreated sheet closes itself in onCreate.
     */
    public BuyNowBottomSheet() {
    }

    /**
     * The only path that supplies an item; onCreateView reads mStoreItem without a null check and
     * relies on onCreate having dismissed itemless sheets.
     */
    public BuyNowBottomSheet(StoreItem storeItem) {
        mStoreItem = storeItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mStoreItem == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout = inflater.inflate(R.layout.buy_now_bottom_sheet, container);
        mNameText = layout.findViewById(R.id.store_buy_now_name);
        String quantityString = "";
        // A quantity prefix is added only above 1. For quantity 3 the prefix resource is formatted
        // with 3 plus a trailing space and placed before the name; quantity 1 gives an empty
        // prefix.
        if (mStoreItem.selectedQuantity > 1) {
            quantityString = String.format(getResources().getString(R.string.store__listing__buy_now__name_quantity_prefix), mStoreItem.selectedQuantity)
                    + " ";
        }
        String nameText = String.format(getResources().getString(R.string.store__listing__buy_now__name_quantity_prefix_placeholder), quantityString, mStoreItem.name);
        mNameText.setText(nameText);

        mShipToContainer = layout.findViewById(R.id.store_buy_now_ship_to_container);
        mAddressText = layout.findViewById(R.id.store_buy_now_address);
        // Requires shippingInfo and its fullName to be non-null here, because they are
        // dereferenced directly; getRequestParams checks shippingInfo for null but this code does
        // not.
        ShippingInformation shippingInfo = CheckoutInfo.getInstance().shippingInfo;
        SpannableStringBuilder ssb = new SpannableStringBuilder()
                .append(shippingInfo.fullName)
                .append(", ")
                .append(shippingInfo.addressLine1);
        // A null second address line is left out entirely, so no extra space is added.
        if (shippingInfo.addressLine2 != null) {
            ssb.append(" ");
            ssb.append(shippingInfo.addressLine2);
        }
        ssb.append(", ")
                .append(shippingInfo.city)
                .append(" ")
                .append(shippingInfo.state)
                .append(", ")
                .append(shippingInfo.zip)
                .append(" ")
                .append(shippingInfo.country);
        // The span runs from 0 to fullName length plus one, covering the name and the comma after
        // it; a 4-character name makes the span 0 to 5.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, shippingInfo.fullName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_800)), 0, shippingInfo.fullName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAddressText.setText(ssb);

        mPriceText = layout.findViewById(R.id.store_buy_now_price);
        NumberFormat nf = NumberFormat.getIntegerInstance();
        // Total is quantity times unit price, so quantity 3 at 1500 points becomes 4500, shown as
        // "4,500" in a US locale before the suffix.
        String priceText = nf.format((mStoreItem.selectedQuantity * mStoreItem.pricePoints));
        priceText = getString(R.string.common__pts_suffix, priceText);
        mPriceText.setText(priceText);

        mSubmitSlider = layout.findViewById(R.id.store_buy_now_slider);
        mSubmitSlider.setOnSubmitListener(new SubmitSliderView.SubmitSliderViewListener() {
            @Override
            public void onSlideComplete() {
                DLog.i("onSubmit for BuyNowBottomSheet, proceed with payment when ready.");
                createPointsOrder();
            }

            @Override
            public void onSlideProgress(float progress) {
                DLog.i("onProgress: " + progress);
            }
        });

        // A null isShippable counts as false and hides the ship-to row.
        boolean isShippable = (mStoreItem.isShippable != null && mStoreItem.isShippable);
        if (isShippable) {
            mShipToContainer.setVisibility(View.VISIBLE);
        } else {
            mShipToContainer.setVisibility(View.GONE);
        }
        return layout;
    }

    private void createPointsOrder() {
        // The message is resolved while the fragment is attached, so the response handler can use
        // it later without touching resources.
        final String genericErrorMessage = getString(R.string.common__generic_error);
        CustomHttpResponseHandler httpResponseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Nothing is delivered when the callback is unset or the body parses to null, as
                // Gson does for a null body.
                OrderInformationResponse orderInformationResponse = Dalrador.mGson.fromJson(response, OrderInformationResponse.class);

                if (mCallback != null && orderInformationResponse != null) {
                    mCallback.handleSuccessfulOrderCreate(orderInformationResponse.data);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponseBody) {
                if (mCallback != null) {
                    mCallback.handleErrorNotification(genericErrorMessage);
                }

                // The failure is reported even when no callback is set.
                logError(errorResponseBody);
            }

            @Override
            protected void onFailureCompletion() {
            }

            private void logError(String errorResponseBody) {
                HashMap<String, String> ravenData = new HashMap<>();
                ravenData.put("server_error", errorResponseBody);
                RavenUtils.reportError(new Exception("There was an error create the order"), ravenData);
            }
        };
        HashMap<String, Object> params = getRequestParams();

        // Added after the shipping and quantity params, so this flag is always present in the
        // request.
        params.put("use_points", true);

        StoreRepository.getInstance().createCommunityPointsStoreOrder(
                mStoreItem.id,
                params,
                httpResponseHandler
        );
    }

    /**
     * Shipping fields are sent only when shippingInfo exists, and the second line only when it is
     * non-empty. The quantity comes from the first item in CheckoutInfo.storeItems, not from
     * mStoreItem, and is left out when that list is null, empty or starts with null.
     */
    private HashMap<String, Object> getRequestParams() {
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        if (mData.shippingInfo != null) {
            requestParams.put("shipping_full_name", mData.shippingInfo.fullName);
            requestParams.put("shipping_address", mData.shippingInfo.addressLine1);
            if (mData.shippingInfo.addressLine2 != null && !mData.shippingInfo.addressLine2.isEmpty()) {
                requestParams.put("shipping_address_2", mData.shippingInfo.addressLine2);
            }
            requestParams.put("shipping_city", mData.shippingInfo.city);
            requestParams.put("shipping_state", mData.shippingInfo.state);
            requestParams.put("shipping_zip", mData.shippingInfo.zip);
            requestParams.put("shipping_country", mData.shippingInfo.country);
        }

        if (mData.storeItems != null && mData.storeItems.size() > 0 && mData.storeItems.get(0) != null) {
            StoreItem item = mData.storeItems.get(0);
            requestParams.put("quantity", item.selectedQuantity);
        }

        return requestParams;
    }

    /**
     * Results arriving before this is called are not delivered.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
