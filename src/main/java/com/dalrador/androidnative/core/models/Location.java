/*
 * Wraps a place lookup result: a location id plus a google.place.data chain that holds the place
 * name, address parts and coordinates. Getters on Location walk that chain and return null when
 * any level is missing, while setGooglePlaceData creates the missing levels before storing new
 * data. Data also carries two UI flags, one for whether it can be selected and one for whether an
 * options action is running, set through its own setters.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class Location {
    public int id;

    public Google google;

    public class Google {

        public Place place;

        public class Place {

            public Data data;

            public class Data {

                /**
                 * Starts true; setClickable is the only method here that changes it.
                 */
                public boolean canSelect = true;
                public boolean isPerformingContentOptionsAction;

                public void setClickable(boolean clickable){
                    canSelect = clickable;
                }

                /**
                 * isClicked and setClicked read and write isPerformingContentOptionsAction; there
                 * is no separate clicked field.
                 */
                public boolean isClicked(){
                    return isPerformingContentOptionsAction;
                }

                public void setClicked(boolean clicked){
                    isPerformingContentOptionsAction = clicked;
                }

                public String id;
                @SerializedName("place_id")
                public String placeId;
                public String name;
                @SerializedName("formatted_address")
                public String formattedAddress;
                public String vicinity;

                public String getName(){
                    return (name != null && !name.isEmpty())
                            ? name
                            : null;
                }

                // Prefers the formatted address, falls back to the vicinity
                public String getAddress(){
                    // Example: formattedAddress empty and vicinity set gives vicinity; both null
                    // or empty gives null.
                    return (formattedAddress != null && !formattedAddress.isEmpty())
                            ? formattedAddress
                            : (vicinity != null && !vicinity.isEmpty())
                            ? vicinity
                            : null;
                }

                public Geometry geometry;
                public class Geometry {
                    public InnerLocation location;
                    public class InnerLocation {
                        /**
                         * Coordinates are kept as strings, so callers must parse them before any
                         * numeric use.
                         */
                        public String lat;
                        public String lng;
                    }
                }
            }
        }
    }

    public String getLocationName(){
        // Gives the same result as data.getName(), but returns null instead of throwing when any
        // parent level is absent.
        return (google != null
                && google.place != null
                && google.place.data != null
                && google.place.data.name != null
                && !google.place.data.name.isEmpty())
                ? google.place.data.name
                : null;
    }

    public String getLocationAddress(){
        // Delegates to Data.getAddress, so the vicinity fallback and the empty-to-null rule apply
        // here too.
        return (google != null && google.place != null && google.place.data != null)
                ? google.place.data.getAddress()
                : null;
    }

    public String getFormattedAddress(){
        // Returns the raw formattedAddress with no vicinity fallback; an empty string is returned
        // as is rather than becoming null.
        return (google != null && google.place != null && google.place.data != null)
                ? google.place.data.formattedAddress
                : null;
    }

    public void setGooglePlaceData(Google.Place.Data data){
        // Creates missing parents so the assignment below cannot hit a null; existing Google and
        // Place objects are kept as they are.
        if(google == null){
            google = new Google();
        }
        if(google.place == null) {
            // Place is a non-static inner class of Google, so it needs the google instance as its
            // enclosing object, hence google.new Place().
            google.place = google.new Place();
        }
        // Replaces any earlier data; passing null clears it, after which the name and address
        // getters return null.
        google.place.data = data;
    }
}
