/*
 * Single callback that passes a SearchAggregateBlockTypes value to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.base.enums.SearchAggregateBlockTypes;

public interface SearchSeeAllContentListener {

    void onSeeAllContentSelected(SearchAggregateBlockTypes what);

}
