/*
 * Renders one auction bid as a list row showing the photo, auction name, bid amount, a coloured
 * bid status and, in the full layout, an end date line. Each constructor inflates the layout and
 * prebuilds the status spannables, which setData reuses on every bind. setData asks CheckoutUtils
 * for the bid status and takes one of two paths. Compact rows show a single message, either active
 * auction or the winning bid highlighted in red, and hide the end date; full rows show the status
 * label plus an ended or ends line built by setEndDateSpannable. Image size and paddings then
 * follow the chosen mode.
 */
package com.dalrador.androidnative.checkout.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.repositories.CheckoutRepository;
import com.dalrador.androidnative.checkout.utils.CheckoutUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.BidInformation;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.Locale;

public class BidView extends FrameLayout {

    public static final String TAG = "BidView";

    /**
     * Repository singleton used here only to look up the bid status strings.
     */
    private CheckoutRepository mRepo = CheckoutRepository.getInstance();

    private RelativeLayout mBidViewContainer;
    private RoundedImageView mImageView;
    private TextView mTitleTextView;
    private TextView mBidAmountTextView;
    private TextView mBidStatusTextView;
    private TextView mEndDateTextView;
    private TextView mSeparatorTextView;

    /**
     * Status labels coloured once in setupColoredSpans and then reused on every setData call, so
     * no spans are rebuilt per bind.
     */
    private Spannable mBidActiveSpannable;
    private Spannable mBidWonSpannable;
    private Spannable mBidLostSpannable;
    private Spannable mBidCancelledSpannable;
    /**
     * Shown for ACTIVE bids in compact rows; it carries the same blue span object as
     * mBidActiveSpannable.
     */
    private Spannable mActiveAuctionSpannable;

    public BidView(Context context) {
        super(context);
        initView();
    }

    public BidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor. It inflates bid_view into this frame, sets the row selector
     * background, caches the child views and prebuilds the spans; setData relies on all of these
     * references being set.
     */
    private void initView() {
        inflate(getContext(), R.layout.bid_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        mBidViewContainer = findViewById(R.id.bid_view_container);
        mImageView = findViewById(R.id.bid_view_rounded_image_view);
        mTitleTextView = findViewById(R.id.bid_title_text_view);
        mBidAmountTextView = findViewById(R.id.bid_bid_text_view);
        mBidStatusTextView = findViewById(R.id.bid_status_text_view);
        mEndDateTextView = findViewById(R.id.bid_end_date_text_view);
        mSeparatorTextView = findViewById(R.id.bid_separator_text_view);

        setupColoredSpans();
    }

    /**
     * Builds the coloured status spannables once per view so each bind reuses them. Lost uses
     * black_500 and cancelled black_800.
     */
    private void setupColoredSpans() {
        int blue = getResources().getColor(R.color.blue_500);
        int green = getResources().getColor(R.color.green_500);
        int black500 = getResources().getColor(R.color.black_500);
        int cancelledColor = getResources().getColor(R.color.black_800);

        String bidActiveString = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_active);
        String bidWonString = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_won);
        String bidLostString = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_lost);
        String bidCancelledString = mRepo.getString(R.string.checkout__confirmation__auction_your_bid_status_part_cancelled);
        String activeAuctionString = getResources().getString(R.string.checkout__confirmation__auction_active_auction);

        ForegroundColorSpan blueSpan = new ForegroundColorSpan(blue);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
        ForegroundColorSpan black500Span = new ForegroundColorSpan(black500);
        ForegroundColorSpan cancelledSpan = new ForegroundColorSpan(cancelledColor);

        mBidActiveSpannable = new SpannableString(bidActiveString);
        // Setting the span from 0 to the string length colours the entire label.
        mBidActiveSpannable.setSpan(blueSpan, 0, bidActiveString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mBidWonSpannable = new SpannableString(bidWonString);
        mBidWonSpannable.setSpan(greenSpan, 0, bidWonString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mBidLostSpannable = new SpannableString(bidLostString);
        mBidLostSpannable.setSpan(black500Span, 0, bidLostString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mBidCancelledSpannable = new SpannableString(bidCancelledString);
        mBidCancelledSpannable.setSpan(cancelledSpan, 0, bidCancelledString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mActiveAuctionSpannable = new SpannableString(activeAuctionString);
        mActiveAuctionSpannable.setSpan(blueSpan, 0, activeAuctionString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Binds one bid. isCompact selects the small layout with a single status message; otherwise a
     * status label and an end date line are shown. Text, visibility, typeface and padding are set
     * in both modes, so a view bound earlier in the other mode shows no leftover styling.
     */
    public void setData(BidInformation data, boolean isCompact) {
        // The view is left unchanged, including any earlier content, when any link from data down
        // to auction.datetime.end.utc is null.
        if (data == null ||
                data.auction == null ||
                data.auction.datetime == null ||
                data.auction.datetime.end == null ||
                data.auction.datetime.end.utc == null) {
            // Skip binding if required data is missing
            return;
        }


        // image
        if (data.auction.photos != null &&
                data.auction.photos.size() > 0 &&
                data.auction.photos.get(0) != null &&
                data.auction.photos.get(0).original != null) {

            // Loads the first photo at high priority, scaled to fit, and shows placeholder grey
            // while loading or on error.
            GlideApp.with(getContext())
                    .load(data.auction.photos.get(0).original)
                    .priority(Priority.HIGH)
                    .fitCenter()
                    .placeholder(R.color.placeholder_grey)
                    .error(R.color.placeholder_grey)
                    .into(mImageView);

        }


        // title
        if (data.auction.name != null) {
            mTitleTextView.setText(data.auction.name);
        } else {
            // Clears the title so a rebound view does not keep the previous auction name.
            mTitleTextView.setText("");
        }


        // bid amount
        if (data.bidWithPoints != null && data.bidWithPoints) {
            // Points use the default-locale number format inside the points label; for example,
            // bidPoints 12500 shows as 12,500 under a US locale.
            NumberFormat numberFormat = NumberFormat.getInstance();
            mBidAmountTextView.setText(
                    String.format(
                            getResources().getString(R.string.store__listing__auction_points_label),
                            numberFormat.format(data.bidPoints))
            );
        } else if (data.bid != null) {
            // Cash bids are strings parsed by Float.valueOf and shown as US dollars, so "25.5"
            // becomes $25.50. A non-numeric bid throws NumberFormatException.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
            mBidAmountTextView.setText(numberFormat.format(Float.valueOf(data.bid)));
        } else {
            mBidAmountTextView.setText("");
        }
        if (isCompact) {
            mBidAmountTextView.setTypeface(mBidAmountTextView.getTypeface(), Typeface.BOLD);
        } else {
            // Deriving a NORMAL typeface from the current one undoes the bold applied by an
            // earlier compact bind of the same view.
            mBidAmountTextView.setTypeface(Typeface.create(mBidAmountTextView.getTypeface(), Typeface.NORMAL));
        }


        // The formatted end time string; TimestampUtils reformats it for both the ended and ends
        // lines.
        String endDateUtc = data.auction.datetime.end.utcFormatted;
        if (isCompact) {
            // Compact rows show one message and always hide the separator and end date, whatever
            // the status.
            CheckoutUtils.BidStatus bidStatus = CheckoutUtils.getAuctionBidStatus(data);
            switch (bidStatus) {
                case ACTIVE: {
                    mBidStatusTextView.setText(mActiveAuctionSpannable);
                    mSeparatorTextView.setVisibility(GONE);
                    mEndDateTextView.setVisibility(GONE);
                    break;
                }
                case CANCELED:
                case WON:
                case LOST: {
                    // Stays empty when the auction has no winning bid, so the message is shown
                    // with an empty value.
                    String winningBidString = "";
                    if (data.auction != null && data.auction.winningBid != null) {
                        if (data.auction.winningBid.bidWithPoints && data.auction.winningBid.bidPoints != null) {
                            // Winning points are inserted with String.valueOf, so 12500 appears as
                            // 12500 without grouping, unlike the row's own points.
                            winningBidString = String.format(
                                    getResources().getString(R.string.store__listing__auction_points_label),
                                    String.valueOf(data.auction.winningBid.bidPoints));
                        } else if (data.auction.winningBid.bid != null) {
                            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
                            winningBidString = numberFormat.format(Float.valueOf(data.auction.winningBid.bid));
                        }
                    }
                    String messagePlaceholder = String.format(getResources()
                                    .getString(R.string.checkout__confirmation__auction_winning_bid_placeholder),
                            winningBidString);
                    Spannable messageSpannable = new SpannableString(messagePlaceholder);
                    // Locates the winning value inside the formatted message so it can be made
                    // bold and red. With an empty value indexOf returns 0, so start and end are
                    // both 0 and the spans cover no characters.
                    int start = messagePlaceholder.indexOf(winningBidString);
                    int end = start + winningBidString.length();
                    messageSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    messageSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_700)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mBidStatusTextView.setText(messageSpannable, TextView.BufferType.SPANNABLE);
                    mSeparatorTextView.setVisibility(GONE);
                    mEndDateTextView.setVisibility(GONE);
                    break;
                }
            }
        } else {
            // Reset to visible because a cancelled or compact bind of the same view may have
            // hidden it.
            mSeparatorTextView.setVisibility(VISIBLE);
            CheckoutUtils.BidStatus bidStatus = CheckoutUtils.getAuctionBidStatus(data);
            switch (bidStatus) {
                case WON:
                    mBidStatusTextView.setText(mBidWonSpannable);
                    setEndDateSpannable(
                            TimestampUtils.getFormattedString(endDateUtc, "MM/dd/yy", Locale.getDefault()),
                            R.color.black_500,
                            R.string.store__listing__auction_ended);
                    break;
                case LOST:
                    mBidStatusTextView.setText(mBidLostSpannable);
                    setEndDateSpannable(
                            TimestampUtils.getFormattedString(endDateUtc, "MM/dd/yy", Locale.getDefault()),
                            R.color.black_500,
                            R.string.store__listing__auction_ended);
                    break;
                case ACTIVE:
                    mBidStatusTextView.setText(mBidActiveSpannable);
                    String endDateString;
                    // Within a week the weekday and time are shown, for example Fri, 03:00 PM,
                    // otherwise the date as MM/dd/yy; either way the line is red under the ends
                    // label.
                    if (data.auction.isEndDateMoreThanWeekAway()) {
                        endDateString = TimestampUtils.getFormattedString(endDateUtc, "MM/dd/yy", Locale.getDefault());
                    } else {
                        endDateString = TimestampUtils.getFormattedString(endDateUtc, "EEE, hh:mm a", Locale.getDefault());
                    }
                    setEndDateSpannable(endDateString, R.color.red_700, R.string.store__listing__auction_ends);
                    break;
                case CANCELED:
                    mBidStatusTextView.setText(mBidCancelledSpannable);
                    // Cancelled rows show only the status; setEndDateSpannable is not called, so
                    // the end date stays hidden.
                    mSeparatorTextView.setVisibility(GONE);
                    mEndDateTextView.setVisibility(GONE);
                    break;
            }
        }


        // layout params for dimension depends on compact mode or not
        if (isCompact) {
            // layout params
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            // The image size in dp is converted to pixels with the screen density and truncated.
            // At density 2.0 the compact image is 112 by 144 px and the full image 168 by 216 px.
            layoutParams.height = (int) (Dalrador.mDensity * 72);
            layoutParams.width = (int) (Dalrador.mDensity * 56);
            mImageView.setLayoutParams(layoutParams);
        } else {
            // layout params
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            layoutParams.height = (int) (Dalrador.mDensity * 108);
            layoutParams.width = (int) (Dalrador.mDensity * 84);
            mImageView.setLayoutParams(layoutParams);
        }

        // 16 dp in pixels, for example 48 at density 3.0.
        int paddingDp = (int) (Dalrador.mDensity * 16);

        // padding for margin depends on compact mode or not
        if (isCompact) {
            // Compact rows drop the container's side padding and the gap under the amount; full
            // rows pad 16 dp on every side and below the amount.
            mBidAmountTextView.setPadding(0, 0, 0, 0);
            mBidViewContainer.setPadding(0, paddingDp, 0, paddingDp);
        } else {
            mBidAmountTextView.setPadding(0, 0, 0, paddingDp);
            mBidViewContainer.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        }

    }

    /**
     * Formats textResId around date, colours the whole string with colorResId and makes the end
     * date view visible. The full-mode paths rely on this to undo a GONE set by an earlier
     * cancelled or compact bind.
     */
    public void setEndDateSpannable(String date, int colorResId, int textResId) {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(colorResId));
        String endDateString = String.format(getResources().getString(textResId), date);
        Spannable spannable = new SpannableString(endDateString);
        spannable.setSpan(foregroundColorSpan, 0, endDateString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mEndDateTextView.setText(spannable);
        mEndDateTextView.setVisibility(VISIBLE);
    }

}
