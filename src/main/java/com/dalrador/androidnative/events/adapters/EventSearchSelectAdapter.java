/*
 * Displays a mixed list of events, main events, section headers and footers in a RecyclerView,
 * picking a view for each entry by its runtime class. getItemViewType maps each dataset entry to a
 * SupportedTypes ordinal, onCreateViewHolder turns that ordinal back into a view and holder, and
 * onBindViewHolder hands the entry to the holder's setData. The dataset list is kept by reference,
 * so the owner changes it and then calls a notify method. Clicks on either kind of event row go to
 * the one listener passed in.
 */
package com.dalrador.androidnative.events.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.models.MainEvent;
import com.dalrador.androidnative.events.temp.models.DefaultListSectionFooter;
import com.dalrador.androidnative.events.temp.models.DefaultListSectionHeader;
import com.dalrador.androidnative.events.temp.viewholders.DefaultListSectionFooterViewHolder;
import com.dalrador.androidnative.events.temp.viewholders.DefaultListSectionHeaderViewHolder;
import com.dalrador.androidnative.events.temp.views.DefaultListSectionFooterView;
import com.dalrador.androidnative.events.temp.views.DefaultListSectionHeaderView;
import com.dalrador.androidnative.events.viewholders.EventSelectViewHolder;
import com.dalrador.androidnative.events.viewholders.MainEventViewHolder;
import com.dalrador.androidnative.events.views.EventSelectDetailsView;
import com.dalrador.androidnative.events.views.EventView;

import java.util.HashMap;
import java.util.List;

public class EventSearchSelectAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final String TAG = EventSearchSelectAdapter.class.getSimpleName();

    /**
     * Shared with the owning fragment; entries are expected to be Event, MainEvent,
     * DefaultListSectionHeader or DefaultListSectionFooter, and any other value, including null,
     * is reported from getItemViewType.
     */
    private List<Object> mDataset;
    /**
     * May be null; both click callbacks check it before forwarding, so a click with no listener
     * does nothing.
     */
    private EventSearchSelectAdapter.EventClickListener mClickListener;

    public interface EventClickListener {
        void onClick(Event event);
    }

    /**
     * The ordinal is the view type number passed between getItemViewType and onCreateViewHolder;
     * for example ITEM_TYPE_HEADER is 2, and values()[2] gives it back.
     */
    public static enum SupportedTypes {
        ITEM_TYPE_EVENT, ITEM_TYPE_MAIN_EVENT, ITEM_TYPE_HEADER, ITEM_TYPE_FOOTER, ITEM_TYPE_NO_CONTENT, ITEM_TYPE_UNKNOWN
    }

    public EventSearchSelectAdapter(List<Object> dataset, EventClickListener listener) {
        mClickListener = listener;
        mDataset = dataset;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always an ordinal returned by getItemViewType, so indexing values() recovers
        // the enum constant.
        switch (SupportedTypes.values()[viewType]) {
            case ITEM_TYPE_MAIN_EVENT: {
                EventSelectDetailsView view = new EventSelectDetailsView(parent.getContext());
                return new MainEventViewHolder(view, new MainEventViewHolder.EventClickListener() {
                    @Override
                    public void onClick(Event event) {
                        if (mClickListener != null) {
                            mClickListener.onClick(event);
                        }
                    }
                });
            }
            case ITEM_TYPE_EVENT: {
                EventView view = new EventView(parent.getContext());
                return new EventSelectViewHolder(view, new EventSelectViewHolder.EventClickListener() {
                    @Override
                    public void onClick(Event event) {
                        if (mClickListener != null) {
                            mClickListener.onClick(event);
                        }
                    }
                });
            }
            case ITEM_TYPE_HEADER: {
                DefaultListSectionHeaderView defaultListSectionHeaderView = new DefaultListSectionHeaderView(parent.getContext());
                return new DefaultListSectionHeaderViewHolder(defaultListSectionHeaderView);
            }
            // Footer, no-content and unknown types all land here, so a null or unrecognised entry
            // is shown with a footer view.
            default: {
                //FOOTER
                DefaultListSectionFooterView defaultListSectionFooterView = new DefaultListSectionFooterView(parent.getContext());
                return new DefaultListSectionFooterViewHolder(defaultListSectionFooterView);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The first matching instanceof wins, and getItemViewType tests Event before MainEvent in
        // the same order, so the bound data matches the holder created for it; null and unknown
        // entries get no setData call.
        if (mDataset.get(position) instanceof Event) {
            holder.setData((Event) mDataset.get(position));
        } else if (mDataset.get(position) instanceof MainEvent) {
            holder.setData((MainEvent) mDataset.get(position));
        } else if (mDataset.get(position) instanceof DefaultListSectionHeader) {
            holder.setData((DefaultListSectionHeader) mDataset.get(position));
        } else if (mDataset.get(position) instanceof DefaultListSectionFooter) {
            holder.setData((DefaultListSectionFooter) mDataset.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each branch reads the entry again by position, so the list must not change between these
        // calls.
        if (mDataset.get(position) instanceof Event) {
            return SupportedTypes.ITEM_TYPE_EVENT.ordinal();
        } else if (mDataset.get(position) instanceof MainEvent) {
            return SupportedTypes.ITEM_TYPE_MAIN_EVENT.ordinal();
        } else if (mDataset.get(position) instanceof DefaultListSectionFooter) {
            return SupportedTypes.ITEM_TYPE_FOOTER.ordinal();
        } else if (mDataset.get(position) instanceof DefaultListSectionHeader) {
            return SupportedTypes.ITEM_TYPE_HEADER.ordinal();
        } else if (mDataset.get(position) == null) {
            RavenUtils.reportError(new Exception("Null Type Returned to " + TAG + " for display"),
                    new HashMap<String, String>() {{
                        put("position_value", mDataset.get(position) + "");
                    }});
            return SupportedTypes.ITEM_TYPE_NO_CONTENT.ordinal();
        } else {
            RavenUtils.reportError(new Exception("Unknown Type Returned to " + TAG + " for display"),
                    new HashMap<String, String>() {{
                        put("position_value", mDataset.get(position) + "");
                    }});
            return SupportedTypes.ITEM_TYPE_UNKNOWN.ordinal();
        }
    }
}
