/*
 * Defines a sort option by passing setData its localized upcoming title and the query key
 * "upcoming"; EventsFragment offers it second.
 */
package com.dalrador.androidnative.explore.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class ExploreUpcomingSortFilter extends Filter {
	public ExploreUpcomingSortFilter(Context context) {
		setData(
				context.getResources().getString(R.string.common__sort__upcoming_title),
				"upcoming"
		);
	}
}
