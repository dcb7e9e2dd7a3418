/*
 * Builds a sort option by passing setData a label from the context's string resources and the
 * fixed value "a-z".
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class SortFilterAZ extends Filter {

    public SortFilterAZ (Context context) {
        setData (context.getResources().getString(R.string.common__sort__alphabetical_AZ_title),
                "a-z");
    }

}
