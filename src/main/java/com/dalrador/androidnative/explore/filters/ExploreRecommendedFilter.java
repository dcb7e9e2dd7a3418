/*
 * Defines a sort option by passing setData its localized recommended title and the query key
 * "recommended".
 */
package com.dalrador.androidnative.explore.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class ExploreRecommendedFilter extends Filter {
	public ExploreRecommendedFilter(Context context) {
		setData(
				context.getResources().getString(R.string.common__sort__recommended_title),
				"recommended"
		);
	}
}
