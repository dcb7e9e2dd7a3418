/*
 * Defines a sort option by passing setData its localized A-to-Z title and the query key "a-z".
 */
package com.dalrador.androidnative.explore.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class ExploreAZSortFilter extends Filter {
	public ExploreAZSortFilter(Context context) {
		setData(
				context.getResources().getString(R.string.common__sort__alphabetical_AZ_title),
				"a-z"
		);
	}
}
