/*
 * Shows one shared list whose elements can be section headers, upload WorkInfo entries and
 * scheduled streams; each element's runtime class picks its row kind. Each view holder remembers
 * the item it last bound, so the click listeners set once in its constructor report the item the
 * row currently shows. Every callback is optional, and a click does nothing when its callback is
 * null. The constructor keeps the caller's list itself, so the owner must notify the adapter after
 * each change to it.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.scheduledstreams.views.ScheduledStreamNotificationView;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.util.TimestampUtils;

import java.util.ArrayList;

/**
 * Rows of the scheduled streams list: section headers, the upload in progress (a WorkInfo) and
 * scheduled streams. The dataset is the fragment's own list.
 */
public class ScheduledStreamsRecyclerViewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_WORK_INFO = 2;
    private static final int ITEM_TYPE_STREAM = 3;

    public interface RowOptionsClick {
        void onClick(Stream stream, int position);
    }

    public interface WorkInfoCloseClick {
        void onClick(WorkInfo workInfo);
    }

    public interface WorkInfoRemoveClick {
        void onClick(WorkInfo workInfo);
    }

    public interface WorkInfoRetryClick {
        void onClick(WorkInfo workInfo);
    }

    private final ArrayList<Object> mDataset;
    private final RowOptionsClick mRowOptionsClick;
    private final WorkInfoCloseClick mWorkInfoCloseClick;
    private final WorkInfoRemoveClick mWorkInfoRemoveClick;
    private final WorkInfoRetryClick mWorkInfoRetryClick;

    public ScheduledStreamsRecyclerViewListAdapter(ArrayList<Object> dataset,
                                                   RowOptionsClick rowOptionsClick,
                                                   WorkInfoCloseClick workInfoCloseClick,
                                                   WorkInfoRemoveClick workInfoRemoveClick,
                                                   WorkInfoRetryClick workInfoRetryClick) {
        mDataset = dataset;
        mRowOptionsClick = rowOptionsClick;
        mWorkInfoCloseClick = workInfoCloseClick;
        mWorkInfoRemoveClick = workInfoRemoveClick;
        mWorkInfoRetryClick = workInfoRetryClick;
    }

    /**
     * The dataset must hold only these three kinds. Any element that is neither a header nor a
     * WorkInfo gets the stream type, and onBindViewHolder then casts it to Stream.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mDataset.get(position);
        if (item instanceof RecyclerSectionHeader) {
            return ITEM_TYPE_HEADER;
        } else if (item instanceof WorkInfo) {
            return ITEM_TYPE_WORK_INFO;
        }
        return ITEM_TYPE_STREAM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.scheduled_streams_list_section_header, parent, false));
        } else if (viewType == ITEM_TYPE_WORK_INFO) {
            // This row is built in code rather than inflated from a layout, so it needs explicit
            // RecyclerView layout params. MATCH_PARENT makes it span the list's width.
            ScheduledStreamNotificationView view = new ScheduledStreamNotificationView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new WorkInfoViewHolder(view);
        }
        return new StreamViewHolder(inflater.inflate(R.layout.scheduled_streams_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = mDataset.get(position);
        // Each holder class comes from the view type of the same position, so the cast on item
        // always matches the holder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).mTitleText.setText(((RecyclerSectionHeader) item).getText());
        } else if (holder instanceof WorkInfoViewHolder) {
            ((WorkInfoViewHolder) holder).bind((WorkInfo) item);
        } else if (holder instanceof StreamViewHolder) {
            ((StreamViewHolder) holder).bind((Stream) item);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mTitleText = itemView.findViewById(R.id.scheduled_streams_list_section_header_text);
        }
    }

    class WorkInfoViewHolder extends RecyclerView.ViewHolder {
        private final ScheduledStreamNotificationView mView;
        /**
         * Null until the first bind. The click listeners read this field at click time, so a
         * recycled holder reports its current WorkInfo, not the one it showed when it was created.
         */
        private WorkInfo mWorkInfo;

        WorkInfoViewHolder(ScheduledStreamNotificationView view) {
            super(view);
            mView = view;
            mView.setCloseButtonOnClickListener(v -> {
                if (mWorkInfoCloseClick != null && mWorkInfo != null) {
                    mWorkInfoCloseClick.onClick(mWorkInfo);
                }
            });
            mView.setRetryClickListener(v -> {
                if (mWorkInfoRetryClick != null && mWorkInfo != null) {
                    mWorkInfoRetryClick.onClick(mWorkInfo);
                }
            });
            mView.setRemoveClickListener(v -> {
                if (mWorkInfoRemoveClick != null && mWorkInfo != null) {
                    mWorkInfoRemoveClick.onClick(mWorkInfo);
                }
            });
        }

        void bind(WorkInfo workInfo) {
            mWorkInfo = workInfo;
            mView.setData(workInfo);
        }
    }

    class StreamViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitleText;
        private final TextView mDateText;
        private final TextView mDescriptionText;
        private Stream mStream;

        StreamViewHolder(View itemView) {
            super(itemView);
            mTitleText = itemView.findViewById(R.id.scheduled_streams_list_row_title_text);
            mDateText = itemView.findViewById(R.id.scheduled_streams_list_row_date_text);
            mDescriptionText = itemView.findViewById(R.id.scheduled_streams_list_row_description_text);
            itemView.findViewById(R.id.scheduled_streams_list_row_options_icon).setOnClickListener(v -> {
                if (mRowOptionsClick != null && mStream != null) {
                    // getAdapterPosition is read at click time, so it reflects inserts and
                    // removals since the bind. It can be RecyclerView.NO_POSITION while the row is
                    // being removed.
                    mRowOptionsClick.onClick(mStream, getAdapterPosition());
                }
            });
        }

        void bind(Stream stream) {
            mStream = stream;
            mTitleText.setText(stream.title);
            // Visibility is set on both branches because holders are reused. A null or empty
            // description hides the view so that it takes no space.
            if (stream.description != null && !stream.description.isEmpty()) {
                mDescriptionText.setText(stream.description);
                mDescriptionText.setVisibility(View.VISIBLE);
            } else {
                mDescriptionText.setVisibility(View.GONE);
            }
            // The date needs both the start and the timezone. Otherwise the text is cleared, so a
            // recycled row does not keep an earlier stream's date.
            if (stream.scheduledStart != null && stream.scheduledTimezone != null) {
                mDateText.setText(TimestampUtils.getScheduledMonthDayTimeString(itemView.getContext(), stream.scheduledStart, stream.scheduledTimezone));
            } else {
                mDateText.setText("");
            }
        }
    }
}
