/*
 * Binds a DefaultListSectionHeader's text to a DefaultListSectionHeaderView. Null or wrongly typed
 * data, and any exception while binding, are reported through RavenUtils rather than thrown to the
 * adapter.
 */
package com.dalrador.androidnative.events.temp.viewholders;

import android.view.View;

import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.events.temp.models.DefaultListSectionHeader;
import com.dalrador.androidnative.events.temp.views.DefaultListSectionHeaderView;

import java.util.HashMap;

public class DefaultListSectionHeaderViewHolder extends BaseViewHolder {
    private DefaultListSectionHeaderView mView;

    public DefaultListSectionHeaderViewHolder(View itemView) {
        super(itemView);

        // When itemView is some other view, mView stays null, and setData's call on it throws an
        // exception that the catch below reports.
        if(itemView instanceof DefaultListSectionHeaderView){
            mView = (DefaultListSectionHeaderView) itemView;
        }
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            if (data instanceof DefaultListSectionHeader) {
                mView.setData(((DefaultListSectionHeader) data).getText());
            } else {
                // The report records either that the data was null or its simple class name, to
                // show what was bound instead.
                HashMap<String, String> extra = new HashMap<>();

                if (data == null) {
                    extra.put("data", "was null.");
                } else {
                    extra.put("data_type_simple_name", data.getClass().getSimpleName());
                }

                RavenUtils.reportError(new Exception("Data was not of Type DefaultListSectionHeader."), extra);
            }
        } catch(Exception ex){
            RavenUtils.reportError(ex, null);
        }
    }
}
