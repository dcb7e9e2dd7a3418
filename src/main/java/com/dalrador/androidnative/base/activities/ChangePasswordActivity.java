/*
 * Runs the change-password screen: three password fields, a save menu item, an overlay loader and
 * error snackbars, with all validation and the server call left to ChangePasswordPresenter. Each
 * text change re-checks the fields and enables the save item only when all three are non-empty.
 * Save hides the keyboard and calls the presenter. The presenter then answers through the
 * ViewInterface callbacks, which mark fields invalid, show errors, toggle the loader, or finish
 * with RESULT_OK. The save item exists only after onCreateOptionsMenu, so text changes made before
 * then leave it alone.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.contracts.ChangePasswordContract;
import com.dalrador.androidnative.base.presenters.ChangePasswordPresenter;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.util.MenuUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.views.FormEditText;
import com.dalrador.androidnative.core.views.OverlayLoader;

/**
 * Change Password Activity.
 */
public class ChangePasswordActivity extends BaseDalradorActivity implements ChangePasswordContract.ViewInterface {

  private FormEditText   mCurrentPasswordTextInput;
  private FormEditText   mNewPasswordTextInput;
  private FormEditText   mRetypePasswordTextInput;

  /**
   * Stays null until onCreateOptionsMenu inflates the menu, which is why saveButtonValidation
   * checks it first.
   */
  private MenuItem       mSaveButton;

  private FrameLayout    mParentLayout;
  private OverlayLoader  mOverlayLoader;

  /**
   * Built in onCreate with this activity as its view, and released in onDestroy.
   */
  private ChangePasswordPresenter mPresenter;


  public static Intent newIntent(Context context) {
    return new Intent(context, ChangePasswordActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar_change_password_activity));

    // The presenter is created before initViews adds the text watchers, so any later save tap
    // finds a presenter ready.
    mPresenter = new ChangePasswordPresenter(this);

    initViews();
  }

  private void initViews() {
    mParentLayout                   = (FrameLayout) findViewById(R.id.change_password_parent_layout);
    mOverlayLoader                  = (OverlayLoader) findViewById(R.id.change_password_overlay_loader);
    mCurrentPasswordTextInput       = (FormEditText) findViewById(R.id.change_password_current_password_layout);
    mNewPasswordTextInput           = (FormEditText) findViewById(R.id.change_password_new_password_layout);
    mRetypePasswordTextInput        = (FormEditText) findViewById(R.id.change_password_retype_new_password_layout);

    // If the fields are empty, disable the save button
    mCurrentPasswordTextInput.getEditText().addTextChangedListener(new SimpleTextWatcher(){
      @Override
      public void afterTextChanged(Editable s) {
        saveButtonValidation();
      super.afterTextChanged(s);
      }
    });

    // If the fields are empty, disable the save button
    mNewPasswordTextInput.getEditText().addTextChangedListener(new SimpleTextWatcher(){
      @Override
      public void afterTextChanged(Editable s) {
        saveButtonValidation();
      super.afterTextChanged(s);
      }
    });

    // If the fields are empty, disable the save button
    mRetypePasswordTextInput.getEditText().addTextChangedListener(new SimpleTextWatcher(){
      @Override
      public void afterTextChanged(Editable s) {
        saveButtonValidation();
      super.afterTextChanged(s);
      }
    });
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

  @Override
  public void setNewPasswordError(String value) {
    // A non-null message only marks the field invalid, and null marks it valid again. The message
    // text itself is never shown here; the snackbar callbacks carry the wording.
    if (value != null) {
      mNewPasswordTextInput.setValid(false);
    } else {
      mNewPasswordTextInput.setValid(true);
    }
  }

  @Override
  public void setRetypePasswordError(String value) {
    if (value != null) {
      mRetypePasswordTextInput.setValid(false);
    } else {
      mRetypePasswordTextInput.setValid(true);
    }
  }

  @Override
  public void setCurrentPasswordError(String value) {
    // Unlike the other two setters, null does not reset the field to valid, so an earlier invalid
    // mark stays until another call changes it.
    if (value != null) {
      mCurrentPasswordTextInput.setValid(false);
    }
  }

  @Override
  public void onPasswordChangeSuccess() {
    // RESULT_OK lets the activity that started this one tell a successful change from a back
    // press.
    setResult(Activity.RESULT_OK);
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
  public void onCurrentPasswordBlankError() {
    CustomSnackbarBuilder builder = new CustomSnackbarBuilder(this, mParentLayout);
    builder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
            .setMessage(getString(R.string.error_change_password_current_password_empty))
            .create()
            .show();
  }

  @Override
  public void onCurrentPasswordIncorrectError() {
    CustomSnackbarBuilder builder = new CustomSnackbarBuilder(this, mParentLayout);
    builder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
            .setMessage(getString(R.string.error_change_password_old_password_incorrect))
            .create()
            .show();

    // Clearing the wrong current password fires its text watcher, which disables the save item
    // until the user types again.
    mCurrentPasswordTextInput.getEditText().getText().clear();
  }

  @Override
  public void onNewPasswordBlankError() {
    CustomSnackbarBuilder builder = new CustomSnackbarBuilder(this, mParentLayout);
    builder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
            .setMessage(getString(R.string.error_change_password_new_password_empty))
            .create()
            .show();
  }

  @Override
  public void onRetypePasswordBlankError() {
    CustomSnackbarBuilder builder = new CustomSnackbarBuilder(this, mParentLayout);
    builder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
            .setMessage(getString(R.string.error_change_password_retype_password_empty))
            .create()
            .show();
  }

  @Override
  public void onNewPasswordsMismatchError() {
    CustomSnackbarBuilder builder = new CustomSnackbarBuilder(this, mParentLayout);
    builder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
            .setMessage(getString(R.string.error_change_password_passwords_mismatched))
            .create()
            .show();

    // Clearing both new-password fields fires their watchers, so save stays disabled until both
    // are typed again.
    mNewPasswordTextInput.getEditText().getText().clear();
    mRetypePasswordTextInput.getEditText().getText().clear();
  }

  @Override
  public void onGenericError() {
    CustomSnackbarBuilder builder = new CustomSnackbarBuilder(this, mParentLayout);
    builder.setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
            .setMessage(getString(R.string.update_password_error))
            .create()
            .show();
  }

  @Override
  protected void onDestroy() {
    // Releases the presenter before the activity is torn down.
    mPresenter.onDestroy();
    super.onDestroy();
  }

  private void saveButtonValidation() {
    // Disable/Enable Save button
    if (mSaveButton == null) {
      return;
    }
    // Only emptiness is checked here; rules such as matching passwords are left to the presenter.
    // For example, "abc", "" and "x" give length 0 for the second field, so save is disabled and
    // greyed.
    if ((mCurrentPasswordTextInput.getText().length() > 0) &&
        (mNewPasswordTextInput.getText().length() > 0) &&
        (mRetypePasswordTextInput.getText().length() > 0)) {
      mSaveButton.setEnabled(true);
      MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.blue_500));
    } else {
      mSaveButton.setEnabled(false);
      MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.black_250));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_save_button, menu);

    mSaveButton = menu.findItem(R.id.menu_save_menu_item);
    // Starts grey to match empty fields. The enabled state stays as the menu resource defines it
    // until the first text change calls saveButtonValidation.
    MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.black_250));

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item != null) {
      if (item.getItemId() == R.id.menu_save_menu_item) {
        // Hide UI Keyboard
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
          // Any view's window token identifies this activity's window, so the current-password
          // field serves to dismiss the keyboard whichever field has focus.
          inputManager.hideSoftInputFromWindow(mCurrentPasswordTextInput.getWindowToken(), 0);
        }

        // Validate and submit password change
        mPresenter.submit(getCurrentPassword());
        // Returning true marks the save click as handled, so the base class never sees it.
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }
}
