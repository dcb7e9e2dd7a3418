/*
 * Shown after sign-in when the user must choose a new password, reusing the change-password layout
 * under a different title. The activity acts as the view for ChangePasswordPresenter. It hands the
 * presenter the three field values on request and shows the outcomes the presenter calls back
 * with: field validity flags, error snackbars, the loader, and success. Success returns RESULT_OK
 * and closes the screen. The presenter is created in onCreate and released in onDestroy.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.contracts.ChangePasswordContract;
import com.dalrador.androidnative.base.presenters.ChangePasswordPresenter;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;

/**
 * Asks the user, right after signing in, to choose a new password. Uses the change-password form
 * and presenter; once the server accepts the change RESULT_OK is returned so sign-in continues.
 */
public class LoginUpdatePasswordActivity extends BaseDalradorActivity implements ChangePasswordContract.ViewInterface {

    private FormEditText mCurrentPasswordTextInput;
    private FormEditText mNewPasswordTextInput;
    private FormEditText mRetypePasswordTextInput;
    private FrameLayout mParentLayout;
    private OverlayLoader mOverlayLoader;
    private ChangePasswordPresenter mPresenter;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginUpdatePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_change_password_activity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_update_password_title);
        }

        // Created before the fields are looked up; nothing calls back into the view until the save
        // menu item runs submit.
        mPresenter = new ChangePasswordPresenter(this);

        mParentLayout = findViewById(R.id.change_password_parent_layout);
        mOverlayLoader = findViewById(R.id.change_password_overlay_loader);
        mCurrentPasswordTextInput = findViewById(R.id.change_password_current_password_layout);
        mNewPasswordTextInput = findViewById(R.id.change_password_new_password_layout);
        mRetypePasswordTextInput = findViewById(R.id.change_password_retype_new_password_layout);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity is torn down.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public String getCurrentPassword() {
        return mCurrentPasswordTextInput.getText();
    }

    @Override
    public String getNewPassword() {
        return mNewPasswordTextInput.getText();
    }

    @Override
    public String getRetypePassword() {
        return mRetypePasswordTextInput.getText();
    }

    /**
     * Only the field's valid flag changes; the error text itself is not shown here, and null means
     * valid.
     */
    @Override
    public void setCurrentPasswordError(String error) {
        mCurrentPasswordTextInput.setValid(error == null);
    }

    @Override
    public void setNewPasswordError(String error) {
        mNewPasswordTextInput.setValid(error == null);
    }

    @Override
    public void setRetypePasswordError(String error) {
        mRetypePasswordTextInput.setValid(error == null);
    }

    /**
     * Every error this screen shows goes through one snackbar anchored to the parent layout.
     */
    private void showError(int message) {
        new CustomSnackbarBuilder(this, mParentLayout)
                .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                .setMessage(getString(message))
                .create()
                .show();
    }

    @Override
    public void onCurrentPasswordBlankError() {
        showError(R.string.error_change_password_current_password_empty);
    }

    @Override
    public void onCurrentPasswordIncorrectError() {
        showError(R.string.error_change_password_old_password_incorrect);
        // The wrong current password is cleared so the user must type it again.
        mCurrentPasswordTextInput.getEditText().getText().clear();
    }

    @Override
    public void onNewPasswordsMismatchError() {
        showError(R.string.error_change_password_passwords_mismatched);
        // Both new-password fields are cleared on a mismatch, since either one may hold the typo.
        mNewPasswordTextInput.getEditText().getText().clear();
        mRetypePasswordTextInput.getEditText().getText().clear();
    }

    @Override
    public void onNewPasswordBlankError() {
        showError(R.string.error_change_password_new_password_empty);
    }

    @Override
    public void onRetypePasswordBlankError() {
        showError(R.string.error_change_password_retype_password_empty);
    }

    @Override
    public void onGenericError() {
        showError(R.string.update_password_error);
    }

    @Override
    public void onPasswordChangeSuccess() {
        // RESULT_OK tells the caller's sign-in flow that the password was changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showLoader() {
        mOverlayLoader.show();
    }

    @Override
    public void hideLoader() {
        mOverlayLoader.hide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_save_menu_item) {
            // Passes the current password with the call; the presenter reads the other fields
            // through the getters above.
            mPresenter.submit(getCurrentPassword());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
