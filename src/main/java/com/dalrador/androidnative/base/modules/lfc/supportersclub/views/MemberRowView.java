/*
 * Shows one club member as a row with an avatar and a name. Construction inflates the layout,
 * builds a MemberRowViewViewModel over the shared ClubSupportersRepository instance and binds its
 * name LiveData to the text view. The avatar bypasses LiveData: the view model calls
 * setProfileAvatarImage, which loads the URL with Glide at high priority and uses a default avatar
 * as both placeholder and error image. setData hands over the Membership and requests a fetch at
 * once, which runs now if the row is attached or else on the next attach.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.MemberRowViewViewModel;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class MemberRowView extends ConstraintLayout {

    private boolean isInflated = false;
    /**
     * Stays true after the first request, so every reattach to a window fetches again.
     */
    private boolean isDataGettable = false;

    private RoundedImageView mProfileAvatarRoundedImageView;
    private TextView mMemberNameTextView;

    private MemberRowViewViewModel mViewModel;

    public MemberRowView(Context context) {
        super(context);
        initViews();
    }

    public MemberRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MemberRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Views are looked up before the view model and observers are created, because the avatar
     * callback and the name observer write into these fields.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.view_lfc_supporters_club_members_row_view, this);

        mProfileAvatarRoundedImageView = view.findViewById(R.id.supporters_club__members_row_view__profile_avatar_rounded_image_view);
        mMemberNameTextView = view.findViewById(R.id.supporters_club__members_row_view__member_name_text_view);

        initViewModel();
        initObservers();

        // Calls the finish-inflate hook by hand, because a row built in code would not otherwise
        // get it.
        onFinishInflate();
    }

    private void initObservers() {
        // Without an AppCompatActivity in the context chain the name stays unbound; when one is
        // present, observeForever registers the observer regardless of lifecycle state.
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        mViewModel.getMemberNameTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mMemberNameTextView != null) {
                    mMemberNameTextView.setText(text);
                }
            }
        });
    }

    private void initViewModel() {
        ClubSupportersRepository repository = ClubSupportersRepository.getInstance();

        MemberRowViewViewModel.ViewCallback viewCallback = new MemberRowViewViewModel.ViewCallback() {
            @Override
            public void setProfileAvatarImage(String url) {
                // Skips the load when the avatar view was not found in the layout.
                if (mProfileAvatarRoundedImageView != null) {
                    GlideApp.with(getContext()).load(url)
                            .priority(Priority.HIGH)
                            .placeholder(com.dalrador.androidnative.core.R.drawable.default_avatar)
                            .error(com.dalrador.androidnative.core.R.drawable.default_avatar)
                            .into(mProfileAvatarRoundedImageView);
                }
            }
        };

        mViewModel = new MemberRowViewViewModel();
        mViewModel.init(repository, viewCallback);
    }

    /**
     * Unlike LocationRowView, setting data here also requests the fetch, so callers need only this
     * one call.
     */
    public void setData(Membership membership) {
        mViewModel.setData(membership);

        getData();
    }

    public void getData() {
        isDataGettable = true;

        if (isAttachedToWindow()) {
            mViewModel.getData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isDataGettable) {
            getData();
        }
    }
}
