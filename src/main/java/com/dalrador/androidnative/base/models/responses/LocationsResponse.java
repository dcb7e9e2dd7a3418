/*
 * Paginated place response: an array of Google place data entries plus a paginator that carries a
 * single token string.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Location;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class LocationsResponse extends BasePaginatedResponse {

    public Location.Google.Place.Data[] data;
    public Paginator paginator;

    public class Paginator {
        public String token;
    }

}
