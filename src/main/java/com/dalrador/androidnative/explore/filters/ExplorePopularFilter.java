/*
 * Defines a sort option by passing setData its localized popular title and the query key
 * "popular"; EventsFragment lists it first.
 */
package com.dalrador.androidnative.explore.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class ExplorePopularFilter extends Filter {
	public ExplorePopularFilter(Context context) {
		setData(
				context.getResources().getString(R.string.common__sort__popular_title),
				"popular"
		);
	}
}
