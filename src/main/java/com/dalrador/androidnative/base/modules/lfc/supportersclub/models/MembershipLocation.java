/*
 * Gson model of one location tied to a membership, with its points, Location, image data and two
 * flags. The snake_case keys is_primary and is_reward_available map to camel-case fields through
 * @SerializedName; the other fields match their JSON keys by name.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.models;

import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Location;
import com.google.gson.annotations.SerializedName;

public class MembershipLocation {

    public int id;
    public String name;
    public int points;
    public Location location;
    @SerializedName("is_primary")
    public boolean isPrimary;
    /**
     * Its type is the nested Image class, whose own field is Event.Image.Images rather than the
     * Images class declared below.
     */
    public Image images;
    @SerializedName("is_reward_available")
    public boolean isRewardAvailable;

    @Override
    public String toString() {
        return "MembershipLocation{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", points=" + points +
                ", location=" + location +
                ", isPrimary=" + isPrimary +
                ", images=" + images +
                ", isRewardAvailable=" + isRewardAvailable +
                '}';
    }

    /**
     * Package-private, so code outside this package can hold the images field but cannot name its
     * type.
     */
    static class Image {
        public Event.Image.Images images;

        @Override
        public String toString() {
            return "Image{" +
                    "images=" + images +
                    '}';
        }

        public static class Images {
            public Thumbnails thumbnails;

            @Override
            public String toString() {
                return "Images{" +
                        "thumbnails=" + thumbnails +
                        '}';
            }

            /**
             * Four string variants of one image; a missing key stays null and prints as null in
             * toString.
             */
            public static class Thumbnails {
                public String mobile;
                public String web;
                public String universal;
                public String thumbnail;

                @Override
                public String toString() {
                    return "Thumbnails{" +
                            "mobile='" + mobile + '\'' +
                            ", web='" + web + '\'' +
                            ", universal='" + universal + '\'' +
                            ", thumbnail='" + thumbnail + '\'' +
                            '}';
                }
            }
        }
    }
}
