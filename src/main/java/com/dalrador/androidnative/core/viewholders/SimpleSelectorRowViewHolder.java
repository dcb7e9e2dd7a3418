/*
 * Shows a SelectorItem in the wrapped SimpleSelectorRow; the constructor's cast requires the item
 * view to be that row type.
 */
package com.dalrador.androidnative.core.viewholders;

import android.view.View;

import com.dalrador.androidnative.core.models.SelectorItem;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.SimpleSelectorRow;

public class SimpleSelectorRowViewHolder extends BaseViewHolder {

    private SimpleSelectorRow mSimpleSelectorRow;

    public SimpleSelectorRowViewHolder(View v) {
        super(v);
        mSimpleSelectorRow = (SimpleSelectorRow) v;
    }

    @Override
    public void setData(Object object) throws ClassCastException {
        try {
            // Null or any other object type is skipped here, leaving the row's previous content in
            // place with nothing reported.
            if (object instanceof SelectorItem) {
                mSimpleSelectorRow.setData((SelectorItem) object);
            }
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
