/*
 * Shows a group's display name and opens GroupDetailActivity for that group when tapped. The group
 * is stored by setData and read by the click handler, so a tap before any group is set does
 * nothing.
 */
package com.dalrador.androidnative.events.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.events.R;

public class TaggedGroupView extends FrameLayout {

    private TextView mNameText;

    private Group mGroup;

    public TaggedGroupView(Context context) {
        super(context);
        initView();
    }

    public TaggedGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TaggedGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tagged_group_view, this);

        // Reads mGroup when the tap happens, so the screen opens for the group set most recently.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGroup != null) {
                    getContext().startActivity(GroupDetailActivity.newIntent(getContext(), mGroup));
                }
            }
        });

        mNameText = (TextView) findViewById(R.id.tagged_group_view_text);
    }

    /**
     * A null group is ignored, so the previous group and its name stay in place.
     */
    public void setData(Group group) {
        if (group != null) {
            mGroup = group;

            mNameText.setText(group.displayName);
        }
    }
}
