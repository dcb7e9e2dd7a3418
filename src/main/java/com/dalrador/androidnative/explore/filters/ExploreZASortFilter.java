/*
 * Defines a sort option by passing setData its localized Z-to-A title and the query key "z-a".
 */
package com.dalrador.androidnative.explore.filters;

import android.content.Context;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Filter;

public class ExploreZASortFilter extends Filter {
	public ExploreZASortFilter(Context context) {
		setData(
				context.getResources().getString(R.string.common__sort__alphabetical_ZA_title),
				"z-a"
		);
	}
}
