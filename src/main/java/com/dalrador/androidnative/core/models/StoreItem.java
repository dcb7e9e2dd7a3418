/*
 * Store item model, filled from JSON by Gson using the SerializedName keys. The type string covers
 * listings, auctions, donations and points bundles. Helpers read nested nullable data step by
 * step: media entries become large thumbnail URLs, photos become thumbnails or originals, the type
 * and purchase type become booleans, and the start and end strings are parsed as UTC Dates and
 * compared with the current time. Nested classes describe photos, auction bids with shipping
 * details, bid state, image thumbnails and variants.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StoreItem {
    public int id;
    public String name;
    public String title;
    public ArrayList<String> sizes;
    public ArrayList<String> tags;
    public String description;
    /**
     * One of two image sources. Media leads to Image.images.thumbnails.large, while photos lead to
     * Photo.thumbnails or Photo.original.
     */
    public Image[] media;
    public List<Photo> photos;
    public String type;
    @SerializedName("purchase_type")
    public String purchaseType;
    @SerializedName("content_type")
    public String contentType;
    public Group group;
    public long timestamp;
    public String total;
    public String price;
    public String tax;
    public String thumbnail;
    @SerializedName("minimum_points")
    public Integer minimumPoints;
    @SerializedName("total_points")
    public Integer totalPoints;
    @SerializedName("shipping_price")
    public String shippingPrice;
    @SerializedName("minimum_price")
    public String minimumPrice;

    @SerializedName("posted_by_community")
    public boolean postedByCommunity;

    @SerializedName("allow_custom_value")
    public Boolean allowCustomValue;

    @SerializedName("winner")
    public Membership winner;

    @SerializedName("winning_bid")
    public AuctionBid winningBid;

    @SerializedName("has_auction_ended")
    public Boolean hasAuctionEnded;

    @SerializedName("is_always_available")
    public Boolean isAlwaysAvailable;

    @SerializedName("is_time_limited")
    public Boolean isTimeLimited;

    @SerializedName("is_blind_auction")
    public Boolean isBlindAuction;

    @SerializedName("is_shippable")
    public Boolean isShippable;

    @SerializedName("is_canceled")
    public Boolean isCanceled;

    public Datetime datetime;

    @SerializedName("community")
    public Community community;

    @SerializedName("points_quantity")
    public int pointsQuantity;

    public long start;

    public Integer quantity;

    @SerializedName("has_varieties")
    public boolean hasVariants;

    @SerializedName("bids")
    public Bids bids;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("price_points")
    public int pricePoints;

    public Membership author;

    @SerializedName("cause")
    public DonationCause donationCause;

    @SerializedName("event")
    Event event;

    @SerializedName("plans")
    List<SubscriptionPlan.Stripe.Plan> stripePaymentPlans;

    @SerializedName("varieties")
    public List<Variant> variants;
    public Variant selectedVariant;
    public int selectedQuantity;

    public float bidCash;

    public int bidPoints;

    public boolean hasMedia() {
        // Looks only at the first element, so media [null, x] gives false.
        return !(media == null || media.length <= 0 || media[0] == null);
    }

    /**
     * Returns null at the first missing link: the array, the element, images or thumbnails. A
     * position past the end also returns null.
     */
    public String getMedia(int position) {
        if ((media == null) || media.length < position + 1) {
            return null;
        }
        if (media[position] == null) {
            return null;
        }
        if (media[position].images == null) {
            return null;
        }
        if (media[position].images.thumbnails == null) {
            return null;
        }

        return media[position].images.thumbnails.large;
    }

    /**
     * Returns null only for a missing or empty array. Otherwise it returns a list, which can be
     * empty. Skipped entries shift the positions, so media [null, x] gives a one-item list with
     * x's URL at index 0.
     */
    public ArrayList<String> getMediaList() {
        if ((media == null) || media.length < 1) {
            return null;
        }

        ArrayList<String> mediaList = new ArrayList<>();

        for (int i = 0; i < media.length; i++) {
            if (media[i] == null) {
                continue;
            }

            if (media[i].images == null) {
                continue;
            }

            if (media[i].images.thumbnails == null) {
                continue;
            }
            mediaList.add(media[i].images.thumbnails.large);
        }

        return mediaList;
    }

    public boolean hasPhotos() {
        return photos != null && photos.size() > 0;
    }

    public Photo getPhoto(int position) {
        // A position equal to or above the size returns null. For example, size 2 with position 2
        // gives null.
        if (photos == null || photos.size() <= position) {
            return null;
        }

        return photos.get(position);
    }

    public String getLargeThumbnail(int position) {
        if (photos == null) {
            return null;
        }

        Photo photo = getPhoto(position);

        if (photo == null || photo.thumbnails == null) {
            return null;
        }

        // A photo whose thumbnails are missing also gives null.
        return photo.thumbnails.large;
    }

    public String getFullResImage(int position) {
        if (photos == null) {
            return null;
        }

        Photo photo = getPhoto(position);

        if (photo == null) {
            return null;
        }

        // Returns the original image string. No thumbnails are needed for this.
        return photo.original;
    }

    public boolean isListing() {
        // A null type counts as a listing, so an item with no type gives isListing true and false
        // for every other type check.
        return (type == null || type.equals("listing"));
    }

    public boolean isAuction() {
        return (type != null && type.equals("auction"));
    }

    public boolean isDonation() {
        return (type != null && type.equals("donation"));
    }

    public boolean isPointsBundle() {
        // Exact, case-sensitive match against "points bundle", space included.
        return (type != null && type.equals("points bundle"));
    }

    public boolean isPurchasableByCash() {
        // Purchase type "c" means cash and "p" means points. Any other value or null makes both
        // checks false.
        return (purchaseType != null && purchaseType.equals("c"));
    }

    public boolean isPurchasableByPoints() {
        return (purchaseType != null && purchaseType.equals("p"));
    }

    public String getEndDateUtcString() {
        // The end time counts only when it has a non-empty utcFormatted string; otherwise the
        // result is null.
        if (this.datetime == null || this.datetime.end == null || this.datetime.end.utcFormatted.isEmpty()) {
            return null;
        }

        return this.datetime.end.utcFormatted;
    }

    public Date getStartDatetime() {
        // The Z is quoted, so it is matched as a literal and no zone is read from the string.
        // setTimeZone then makes the text be read as UTC rather than in the device's default zone.
        // A new formatter is made on every call, so no instance is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date startDate = null;
        String startDateUtcString = getStartDateUtcString();
        if (startDateUtcString == null) {
            return null;
        }
        try {
            startDate = simpleDateFormat.parse(startDateUtcString);
        } catch (ParseException e) {
            // The parse failure is only printed, and the method returns null just as it does for a
            // missing string.
            e.printStackTrace();
        }
        return startDate;
    }

    public Date getEndDatetime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date endDate = null;
        String endDateUtcString = getEndDateUtcString();
        if (endDateUtcString == null) {
            return null;
        }
        try {
            endDate = simpleDateFormat.parse(endDateUtcString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    public boolean isEndDateInPast() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        // The current time, used as the reference point.
        Date startDate = cal.getTime();
        Date endDate = getEndDatetime();
        // True only when now is strictly after the end. A missing or unparsable end gives false.
        return endDate != null && startDate.compareTo(endDate) > 0;
    }

    public boolean isEndDateMoreThanWeekAway() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        // Moves the reference point forward by 7 calendar days.
        cal.add(Calendar.DATE, 7);
        Date startDate = cal.getTime();
        Date endDate = getEndDatetime();
        // True when the end is later than one week from now. A missing or unparsable end gives
        // false.
        return endDate != null && startDate.compareTo(endDate) < 0;
    }

    public boolean isStartDateMoreThanWeekAway() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(Calendar.getInstance().getTime());
        cal.add(Calendar.DATE, 7);
        Date startDate = cal.getTime();
        // True when the start is later than one week from now.
        return startDate.compareTo(getStartDatetime()) < 0;
    }

    public String getStartDateUtcString() {
        if (this.datetime == null || this.datetime.start == null || this.datetime.start.utcFormatted.isEmpty()) {
            return null;
        }

        return this.datetime.start.utcFormatted;
    }

    public boolean isSoldOut() {
        // Sold out only when isAlwaysAvailable is explicitly false and quantity is explicitly 0.
        // For example, isAlwaysAvailable null with quantity 0 gives false.
        if (isAlwaysAvailable != null &&
                !isAlwaysAvailable &&
                quantity != null &&
                quantity == 0) {
            return true;
        }

        return false;
    }

    /**
     * Inner photo shape with an original URL and three thumbnail sizes. It is read by getPhoto,
     * getLargeThumbnail and getFullResImage.
     */
    public class Photo {
        public String original;

        public class Thumbnails {
            public String large;
            public String medium;
            public String small;
        }

        public Thumbnails thumbnails;
    }

    /**
     * Static nested, so it can be created without a StoreItem instance. Bid amounts are kept as
     * strings.
     */
    public static class AuctionBid {
        public static class Shipping {
            @SerializedName("first_name")
            public String firstName;
            @SerializedName("last_name")
            public String lastName;
            public String address;
            public String city;
            public String state;
            public String zip;
        }

        public long id;
        @SerializedName("transaction")
        public Transaction transaction;
        @SerializedName("shipping")
        public Shipping shipping;
        public Datetime datetime;
        public Membership author;
        @SerializedName("is_shipped")
        public boolean isShipped;
        @SerializedName("bid")
        public String bid;
        @SerializedName("bid_points")
        public String bidPoints;
        @SerializedName("bid_with_points")
        public boolean bidWithPoints;
    }

    /**
     * Holds whether the current membership has bid and, under membership_bid, that bid.
     */
    public static class Bids {
        @SerializedName("membership_has_bid")
        public boolean membershipHasBid;

        @SerializedName("membership_bid")
        public AuctionBid membershipBid;
    }

    /**
     * Mirrors the JSON nesting images.thumbnails, which getMedia and getMediaList walk to reach
     * the large URL.
     */
    public class Image {
        public class Images {
            public class Thumbnails {
                public String large;
                public String small;
                public String strict;
            }

            public Thumbnails thumbnails;

            @Override
            public String toString() {
                return "Images{" +
                        "thumbnails=" + thumbnails +
                        '}';
            }
        }

        public Images images;

        @Override
        public String toString() {
            return "Image{" +
                    "images=" + images +
                    '}';
        }
    }

    /**
     * quantity, pricePoints and isAlwaysAvailable are primitives, so values absent from the JSON
     * stay 0 or false rather than null.
     */
    public class Variant {
        public int id;
        public String size;
        public String color;
        public String other;
        public String price;

        @SerializedName("price_points")
        public int pricePoints;

        public int quantity;

        @SerializedName("is_always_available")
        public boolean isAlwaysAvailable;

        public Photo photo;

        /**
         * Variant-level photo with only size URLs. Unlike StoreItem.Photo, it has no original
         * field.
         */
        public class Photo {
            public String large;
            public String medium;
            public String small;
        }
    }
}
