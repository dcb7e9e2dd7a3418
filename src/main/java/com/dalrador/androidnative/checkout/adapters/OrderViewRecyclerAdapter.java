/*
 * Feeds a RecyclerView a mixed list of orders, bids, section headers and footers. getItemViewType
 * turns each item's class into a SupportedTypes ordinal, and onCreateViewHolder turns that ordinal
 * back into a constant to build either a BidView holder or an OrderView holder. Row taps go to the
 * optional order or bid click callbacks passed to the constructor.
 */
package com.dalrador.androidnative.checkout.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.checkout.models.OrderInformation;
import com.dalrador.androidnative.checkout.viewholders.BidViewHolder;
import com.dalrador.androidnative.checkout.viewholders.OrderViewHolder;
import com.dalrador.androidnative.checkout.views.BidView;
import com.dalrador.androidnative.checkout.views.OrderView;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.models.RecyclerFooter;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderViewRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final String TAG = OrderViewRecyclerAdapter.class.getSimpleName();

    /**
     * Holds the caller's list itself rather than a copy, so the caller must notify the adapter
     * after changing it.
     */
    private List<Object> mDataset;
    private BidClickInterface mBidClickInterface;
    private OrderClickInterface mOrderClickInterface;

    /**
     * The ordinals serve as view types and are mapped back with values()[viewType], so reordering
     * the constants changes which holder each item gets.
     */
    public enum SupportedTypes {
        ITEM_TYPE_ORDER, // 0
        ITEM_TYPE_BID, // 1
        ITEM_TYPE_HEADER, // 2
        ITEM_TYPE_FOOTER, // 3
        ITEM_TYPE_NO_CONTENT, // 4
        ITEM_TYPE_UNKNOWN // 5
    }

    public OrderViewRecyclerAdapter(ArrayList<Object> myDataset, OrderClickInterface orderClickInterface, BidClickInterface bidClickInterface) {
        mDataset = myDataset;
        mBidClickInterface = bidClickInterface;
        mOrderClickInterface = orderClickInterface;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {

        // Orders and bids first get a typed setData call.
        if (!(mDataset.get(position) instanceof RecyclerSectionHeader) && !(mDataset.get(position) instanceof RecyclerFooter)) {
            if (mDataset.get(position) instanceof OrderInformation) {
                baseViewHolder.setData((OrderInformation) mDataset.get(position));
            } else if (mDataset.get(position) instanceof BidInformation) {
                baseViewHolder.setData((BidInformation) mDataset.get(position));
            }
        }

        // This runs for every position, including orders and bids right after their typed call,
        // passing the item as Object.
        baseViewHolder.setData(mDataset.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every type except ITEM_TYPE_BID falls through to an OrderView holder, including headers,
        // footers and unknown items.
        switch (SupportedTypes.values()[viewType]) {
            case ITEM_TYPE_HEADER:
            case ITEM_TYPE_NO_CONTENT:
            case ITEM_TYPE_FOOTER:
            case ITEM_TYPE_UNKNOWN:
            case ITEM_TYPE_ORDER:
                OrderView orderView = new OrderView(parent.getContext());
                return new OrderViewHolder(orderView, new OrderViewHolder.RowClickInterface() {
                    @Override
                    public void clicked(OrderInformation information) {
                        // Either click callback may be null; taps are then ignored.
                        if (mOrderClickInterface != null) {
                            mOrderClickInterface.clicked(information);
                        }
                    }
                });
            case ITEM_TYPE_BID:
                BidView bidView = new BidView(parent.getContext());
                return new BidViewHolder(bidView, new BidViewHolder.RowClickInterface() {
                    @Override
                    public void clickedRowBidInformation(BidInformation information) {
                        if (mBidClickInterface != null) {
                            mBidClickInterface.clicked(information);
                        }
                    }
                });
        }

        // Each constant returns above, but Java still requires a return after the switch.
        return null;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) instanceof OrderInformation)
            return SupportedTypes.ITEM_TYPE_ORDER.ordinal();

        if (mDataset.get(position) instanceof BidInformation) {
            return SupportedTypes.ITEM_TYPE_BID.ordinal();
        }

        if (mDataset.get(position) instanceof RecyclerFooter) {
            return SupportedTypes.ITEM_TYPE_FOOTER.ordinal();
        }

        if (mDataset.get(position) instanceof RecyclerSectionHeader) {
            return SupportedTypes.ITEM_TYPE_HEADER.ordinal();
        }

        // An item of any other class is reported with its string form as context. It is then shown
        // with the fallback type, so the list still renders. ITEM_TYPE_NO_CONTENT is never
        // returned here.
        Exception e = new Exception("Unknown Type Returned to " + TAG + " for display");
        HashMap<String, String> context = new HashMap<>();
        context.put("position_value", "" + mDataset.get(position));

        RavenUtils.reportError(e, context);

        return SupportedTypes.ITEM_TYPE_UNKNOWN.ordinal();
    }

    public interface BidClickInterface {
        void clicked(BidInformation information);
    }

    public interface OrderClickInterface {
        void clicked(OrderInformation information);
    }
}
