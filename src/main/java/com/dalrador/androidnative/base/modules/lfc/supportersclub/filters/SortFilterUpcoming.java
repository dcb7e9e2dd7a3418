/*
 * Builds a sort option by passing setData a label from the context's string resources and the
 * fixed value "upcoming".
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class SortFilterUpcoming extends Filter {

    public SortFilterUpcoming (Context context) {
        setData (context.getResources().getString(R.string.common__sort__upcoming_title),
                "upcoming");
    }

}
