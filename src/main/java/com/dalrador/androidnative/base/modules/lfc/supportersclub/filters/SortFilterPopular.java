/*
 * Builds a sort option by passing setData a label from the context's string resources and the
 * fixed value "popular".
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class SortFilterPopular extends Filter {

    public SortFilterPopular (Context context) {
        setData (context.getResources().getString(R.string.common__sort__popular_title),
                "popular");
    }

}
