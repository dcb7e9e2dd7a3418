/*
 * Runs the sign-in screen. At start it works through a fixed chain of setup checks: stored tokens,
 * then public or anonymous community access, then open-registration communities. Each check either
 * logs in or calls continueSetup to move to the next one, and the last step reveals the form.
 * Submitting the form validates the fields, cross-fades to the progress view and calls LoginUtils.
 * A successful login stores the default membership and hands off to continueLaunchMainActivity,
 * which opens one follow-up screen at a time for a result before going home. onActivityResult sets
 * completion flags so each later pass skips the screens already finished, and
 * mHandlingLoginRequest blocks duplicate form submissions.
 */
package com.dalrador.androidnative.home.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.test.espresso.IdlingResource;

import com.dalrador.androidnative.base.activities.GroupsActivity;
import com.dalrador.androidnative.base.activities.LoginAcceptTosActivity;
import com.dalrador.androidnative.base.activities.LoginUpdateEmailActivity;
import com.dalrador.androidnative.base.activities.LoginUpdatePasswordActivity;
import com.dalrador.androidnative.base.activities.SubscriptionSelectActivity;
import com.dalrador.androidnative.base.activities.WalkthroughActivity;
import com.dalrador.androidnative.base.models.responses.LoginErrorResponse;
import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.animations.ExpandAnimation;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.LoginAlerts;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fcm.RegistrationIntentService;
import com.dalrador.androidnative.core.interfaces.CheckSecureSharedPreferencesListener;
import com.dalrador.androidnative.core.interfaces.OAuthInterface;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.LoginAlert;
import com.dalrador.androidnative.core.models.LoginResponse;
import com.dalrador.androidnative.core.models.responses.DiscoverableCommunitiesResponse;
import com.dalrador.androidnative.core.models.responses.OAuthLoginResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.testing.MessageDelayer;
import com.dalrador.androidnative.core.testing.SimpleIdlingResource;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.views.CustomButton;
import com.dalrador.androidnative.home.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonParseException;
import com.securepreferences.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * The DelayerCallback hook is onDone, which takes no action here.
 */
public class LoginActivity extends BaseDalradorActivity implements MessageDelayer.DelayerCallback {
   /**
    * Intent extra keys read in onCreate. KEY_LAUNCH_VERIFY_EMAIL is only set by the username and
    * password factory, so prefilled credentials always come with the verify-email detour.
    */
   private static final String KEY_MODAL = "modal";
   private static final String KEY_USERNAME = "key_username";
   private static final String KEY_PASSWORD = "key_password";
   private static final String KEY_LAUNCH_VERIFY_EMAIL = "key_launch_verify_email";

   /**
    * Milliseconds. The slide duration is also the delay before showForm is scheduled, and showForm
    * waits FADE_ANIMATION_DURATION more, so the form starts fading in 350 + 250 = 600 ms after the
    * slide begins.
    */
   private static final int SLIDE_TRANSITION_DURATION = 350;
   private final static int FADE_ANIMATION_DURATION = 250;

   private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 99;
   private static final int RC_SAVE = 1;

   // UI references.
   private EditText mUsernameView;
   private EditText mPasswordView;
   private View mLoginFormView;
   private LinearLayout mFormContainer;
   private FrameLayout mProgressContainer;
   private AppCompatImageView mBackgroundImageView;
   private CustomButton mLoginButton;
   private CustomButton mRegisterButton;
   private CustomButton mRequestAccessButton;
   private TextView mForgotPasswordView;
   private FrameLayout mRootView;
   private View mDummyAnimationView;
   private ImageView mLogoImage;
   private FrameLayout mUsernameContainerView;
   private FrameLayout mPasswordContainerView;
   private FrameLayout mUsernameInnerContainerView;
   private FrameLayout mPasswordInnerContainerView;

   /**
    * Snapshot of the field text taken by validateLoginForm and sent by attemptLogin, so later
    * typing does not change a request already in flight.
    */
   private String mEmail;
   private String mPassword;

   /**
    * Read from secure preferences by CheckSecureSharedPreferencesTask; the token login is tried
    * only when both are non-null.
    */
   private String mAccessToken;
   private String mRefreshToken;

   /**
    * Each flag is set on RESULT_OK in onActivityResult and checked by the matching shouldOpen
    * method, so continueLaunchMainActivity does not reopen a screen that has already finished.
    */
   private boolean mUpdateEmailCompleted = false;
   private boolean mUpdatePasswordCompleted = false;
   private boolean mAcceptTermsOfServiceCompleted = false;
   /**
    * Progress markers for continueSetup. Each is set before its async work starts, so when that
    * work's callback calls continueSetup again, the chain moves to the next step instead of
    * repeating this one.
    */
   private boolean mStoredCredentialsChecked = false;
   private boolean mPublicCommunitySettingsChecked = false;
   private boolean mOpenRegistrationChecked = false;
   /**
    * Modal launches skip the stored-token and anonymous checks and snap the logo into place
    * instead of animating it.
    */
   private boolean mIsModal = false;
   private boolean mWalkthroughCompleted = false;
   private boolean mSubscriptionManagementCompleted = false;
   /**
    * True from submission until a form login fails or returns no membership. handleLoginSuccess
    * also uses it to tell a form login from a stored-token login.
    */
   private boolean mHandlingLoginRequest = false;

   /**
    * Raw JSON of the last successful form or token login. The shouldOpen alert checks re-parse it;
    * it stays null after an anonymous login, so those checks return false.
    */
   private String mLoginResponse;
   /**
    * Filled by toggleRegisterAndRequestAccessButtons or by the bundle-id shortcut in
    * checkAnonymousLoginStatus. openRegistrationActivity reads its size and its first entry.
    */
   private List<Community> mCommunityList;

   // Height of the form
   private int mFormHeight = -1;
   // Initial top padding so that the form is centered in the view with the logo showing above it
   private int mInitialTopOffset = -1;
   // Top padding so that the form is just below the logo
   private int mNecessaryTopOffset = -1;
   /**
    * Error flags decide which background a field gets when it loses focus. The text watchers clear
    * them on the next edit.
    */
   private boolean mHasUsernameError = false;
   private boolean mHasPasswordError = false;

   /**
    * Created lazily by getIdlingResource and passed to MessageDelayer at the start and end of the
    * login flow.
    */
   private SimpleIdlingResource mIdlingResource;

   public static Intent newIntent(Context context) {
      return new Intent(context, LoginActivity.class);
   }

   public static Intent newIntent(Context context, boolean isModal) {
      Intent intent = new Intent(context, LoginActivity.class);
      intent.putExtra(KEY_MODAL, isModal);
      return intent;
   }

   /**
    * Used after registration: it prefills both fields and asks onCreate to open email verification
    * first, which then re-submits these credentials.
    */
   public static Intent newIntent(Context context, String username, String password) {
      Intent intent = new Intent(context, LoginActivity.class);
      intent.putExtra(KEY_USERNAME, username);
      intent.putExtra(KEY_PASSWORD, password);
      intent.putExtra(KEY_LAUNCH_VERIFY_EMAIL, true);
      return intent;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // setContentView must run before initViews, because every findViewById there depends on the
      // inflated layout.
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_login);

      // mIsModal must be read before initViews, because the close icon's click handler branches on
      // it.
      if (getIntent().hasExtra(KEY_MODAL)) {
         mIsModal = getIntent().getBooleanExtra(KEY_MODAL, false);
      }

      initViews();
      initViewClickListeners();

      // Populate fields if waiting on verification after registration
      if (getIntent().hasExtra(KEY_USERNAME) && getIntent().hasExtra(KEY_PASSWORD)) {
         mUsernameView.setText(getIntent().getStringExtra(KEY_USERNAME));
         mPasswordView.setText(getIntent().getStringExtra(KEY_PASSWORD));
      }

      // Setup is posted to the root view rather than run inline. initializeForm uses
      // mInitialTopOffset and mNecessaryTopOffset, which stay -1 until the logo's pre-draw
      // listener has run.
      mRootView.post(new Runnable() {
         @Override
         public void run() {
            // If launching for email verification, don't do any of the normal stuff
            if (getIntent().getBooleanExtra(KEY_LAUNCH_VERIFY_EMAIL, false)) {
               // The verify-email path skips every setup check and reveals the form right away.
               // When verification returns RESULT_OK, the VERIFY_EMAIL case submits the prefilled
               // credentials.
               startActivityForResult(VerifyEmailActivity.newIntent(LoginActivity.this, getIntent().getStringExtra(KEY_USERNAME)), RequestCodes.VERIFY_EMAIL.getCode());
               initializeForm();
            } else {
               continueSetup();
            }
         }
      });
   }

   private void initViews() {
      mRootView = (FrameLayout) findViewById(R.id.login_root_view);
      // The keyboard listener stays registered for the activity's lifetime and runs on every
      // layout pass.
      mRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
      mDummyAnimationView = findViewById(R.id.login_dummy_animation_view);
      mLogoImage = (ImageView) findViewById(R.id.login_logo_image);

      // Set up the login form.
      mUsernameView = (EditText) findViewById(R.id.login_form_username_edit_text);
      mPasswordView = (EditText) findViewById(R.id.login_form_password_edit_text);
      mUsernameContainerView = (FrameLayout) findViewById(R.id.login_form_username_container);
      mPasswordContainerView = (FrameLayout) findViewById(R.id.login_form_password_container);
      mUsernameInnerContainerView = (FrameLayout) findViewById(R.id.login_form_username_inner_container);
      mPasswordInnerContainerView = (FrameLayout) findViewById(R.id.login_form_password_inner_container);
      mForgotPasswordView = (TextView) findViewById(R.id.login_forgot_password);
      mLoginButton = (CustomButton) findViewById(R.id.email_sign_in_button);
      mRegisterButton = (CustomButton) findViewById(R.id.register_button);
      mRequestAccessButton = (CustomButton) findViewById(R.id.request_access_button);
      mLoginFormView = findViewById(R.id.login_form);
      mFormContainer = (LinearLayout) findViewById(R.id.login_form_container);
      mProgressContainer = (FrameLayout) findViewById(R.id.login_progress_container);
      mBackgroundImageView = (AppCompatImageView) findViewById(R.id.login_background_image_view);

      final AppCompatImageView closeIcon = (AppCompatImageView) findViewById(R.id.login_close_icon);
      // The close icon is only offered when the community is public.
      if (Dalrador.isCommunityPublic()) {
         closeIcon.setVisibility(View.VISIBLE);
      } else {
         closeIcon.setVisibility(View.GONE);
      }
      closeIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Disable the button
            closeIcon.setOnClickListener(null);
            if (mIsModal) {
               finish();
            } else {
               Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
               // NEW_TASK together with CLEAR_TASK replaces the whole task with HomeActivity,
               // which removes this activity without calling finish.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(intent);
            }
         }
      });

      TextView needHelpText = (TextView) findViewById(R.id.login_need_help_text);
      needHelpText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openSupportDialog(false);
         }
      });

      // Tapping anywhere in a field's outer container moves focus to its EditText, so the padding
      // around the text acts as part of the field.
      mUsernameContainerView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mUsernameView.requestFocus();
         }
      });

      mPasswordContainerView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mPasswordView.requestFocus();
         }
      });

      // A focused field always shows the active background. On blur it shows the error background
      // while mHasUsernameError is set, otherwise the inactive one.
      mUsernameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
               mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
            } else {
               if (mHasUsernameError) {
                  mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
               } else {
                  mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
               }
            }
         }
      });

      mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
               mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
            } else {
               if (mHasPasswordError) {
                  mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
               } else {
                  mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_inactive_background);
               }
            }
         }
      });

      // Computes the logo offsets once from measured sizes. For example, with a root height of
      // 1600 and a logo height of 200: anchorYTop = 400, anchorYMiddle = 800, logoMiddleOffset =
      // 100, so mInitialTopOffset = 700 and mNecessaryTopOffset = 300. The spacer is first set to
      // 700 to centre the logo. It is removed at once so it runs only once, and returns true so
      // the current frame still draws.
      mLogoImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            // Remove myself
            ViewTreeObserver observer = mLogoImage.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);

            final int anchorYTop = mRootView.getHeight() / 4;
            final int anchorYMiddle = (int) (mRootView.getHeight() * .5);
            final double logoMiddleOffset = mLogoImage.getHeight() * .5;

            mInitialTopOffset = (int) (anchorYMiddle - logoMiddleOffset);
            mNecessaryTopOffset = (int) (anchorYTop - logoMiddleOffset);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDummyAnimationView.getLayoutParams();
            params.height = mInitialTopOffset;
            mDummyAnimationView.setLayoutParams(params);
            mDummyAnimationView.requestLayout();

            return true;
         }
      });

      // The form is measured while still visible, then hidden. mFormHeight keeps the measured
      // height, and the progress container gets that height so the two views can cross-fade in the
      // same space.
      mFormContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            // Remove myself
            ViewTreeObserver observer = mFormContainer.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);

            mFormHeight = mFormContainer.getHeight();

            // Size the progress container to match the form so the two can cross fade later
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mFormHeight);
            mProgressContainer.setLayoutParams(progressParams);

            mFormContainer.setVisibility(View.GONE);

            return true;
         }
      });
   }

   /**
    * Enter on the password field submits the form, as does the layout's IME action id or IME_NULL
    * from a hardware key. Any other action returns false so the system handles it.
    */
   private void initViewClickListeners() {
      mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            if (id == getResources().getInteger(R.integer.login_ime_action_id) || id == EditorInfo.IME_NULL) {
               validateLoginFormAndLogin();
               return true;
            }
            return false;
         }
      });

      mForgotPasswordView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Opens the forgot-password address from string resources in whatever app handles
            // ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(
                  R.string.forgot_password_url)));
            startActivity(intent);
         }
      });

      mLoginButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The keyboard is hidden before validation; attemptLogin hides it again, which covers
            // submission from the IME action.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
               inputMethodManager.hideSoftInputFromWindow(mLoginButton.getWindowToken(), 0);
            }
            validateLoginFormAndLogin();
         }
      });

      mRegisterButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            openRegistrationActivity();
         }
      });

      mRequestAccessButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            openSupportDialog(true);
         }
      });

      // The first edit after an error clears the flag, restores the active background and makes
      // the inner container transparent. Later edits skip the repaint because the flag is already
      // false.
      mUsernameView.addTextChangedListener(new SimpleTextWatcher(){
         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (mHasUsernameError) {
               mHasUsernameError = false;
               mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
               mUsernameInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
         }
      });

      mPasswordView.addTextChangedListener(new SimpleTextWatcher(){
         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (mHasPasswordError) {
               mHasPasswordError = false;
               mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_active_background);
               mPasswordInnerContainerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
         }
      });
   }

   /**
    * Reveals the form once setup is finished. A modal launch sets the spacer straight to
    * mNecessaryTopOffset and shows the form at full alpha. Otherwise the spacer is animated from
    * the initial to the necessary offset, sliding the logo up, and the form fades in afterwards.
    */
   private void initializeForm() {
      if (mIsModal) {
         // snap into position
         LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDummyAnimationView.getLayoutParams();
         params.height = mNecessaryTopOffset;
         mDummyAnimationView.setLayoutParams(params);
         mFormContainer.setVisibility(View.VISIBLE);
         mFormContainer.setAlpha(1);
      } else {
         // Slide the logo up
         final ExpandAnimation mAnimation = new ExpandAnimation(mDummyAnimationView, mInitialTopOffset, mNecessaryTopOffset);
         mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
         mAnimation.setDuration(SLIDE_TRANSITION_DURATION);
         mDummyAnimationView.startAnimation(mAnimation);

         // Then fade in the form using a delay to ensure that it happens after the animation
         Handler mFadeHandler = new Handler();
         mFadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               showForm();
            }
         }, SLIDE_TRANSITION_DURATION);
      }
   }

   /**
    * Runs the setup chain: stored credentials, then anonymous or public community access, then
    * open registration, then the form. Each step runs at most once because its flag is set first.
    * For example, on a non-modal launch with no stored tokens: first call reads preferences and
    * finds no tokens; second call finds a membership already set and skips ahead; third call
    * fetches communities; fourth call runs initializeForm. A modal launch goes straight to the
    * open-registration step.
    */
   private void continueSetup() {
      if (!mIsModal && !mStoredCredentialsChecked) {
         mStoredCredentialsChecked = true;
         checkSecurePreferences();
      } else if (!mIsModal && !mPublicCommunitySettingsChecked) {
         mPublicCommunitySettingsChecked = true;
         checkAnonymousLoginStatus();
      } else if (!mOpenRegistrationChecked)  {
         mOpenRegistrationChecked = true;
         getCommunitiesWithOpenRegistration();
      } else {
         initializeForm();
      }
   }

   /**
    * Cross-fades in 150 ms from form to progress. The progress view starts at 0.1 alpha and rises
    * to 1, while the form falls to 0.1 and becomes GONE when its animation ends.
    */
   private void showLoading() {
      mProgressContainer.setAlpha(0.1f);
      mProgressContainer.setVisibility(View.VISIBLE);
      mProgressContainer.animate().alpha(1f)
            .setDuration(150)
            .setListener(null);
      mFormContainer.animate().alpha(.1f)
            .setDuration(150)
            .setListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  mFormContainer.setAlpha(.1f);
                  mFormContainer.setVisibility(View.GONE);
               }
            });
   }

   /**
    * Reverse cross-fade, delayed by FADE_ANIMATION_DURATION. The form is made visible at 0.1 alpha
    * and faded to 1, and the progress view is faded out and set to GONE at the end. Each call
    * creates its own Handler, so repeated calls queue separate fades.
    */
   private void showForm() {
      Handler mFadeHandler = new Handler();
      mFadeHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            mFormContainer.setAlpha(.1f);
            mFormContainer.setVisibility(View.VISIBLE);
            mFormContainer.animate().alpha(1f)
                  .setDuration(FADE_ANIMATION_DURATION)
                  .setListener(null);
            mProgressContainer.animate().alpha(.1f)
                  .setDuration(FADE_ANIMATION_DURATION)
                  .setListener(new AnimatorListenerAdapter() {
                     @Override
                     public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mProgressContainer.setAlpha(.1f);
                        mProgressContainer.setVisibility(View.GONE);
                     }
                  });
         }
      }, FADE_ANIMATION_DURATION);
   }

   /**
    * isRequestAccess is true from the request-access button and false from the need-help link.
    */
   private void openSupportDialog(boolean isRequestAccess) {
      startActivity(SupportActivity.newIntent(this, isRequestAccess));
   }

   /**
    * multipleCommunities is true when more than one community is listed; for example, a list of 3
    * gives true and a list of 1 gives false. The recaptcha setting always comes from the first
    * community. A null list only reports a warning, and no screen opens.
    */
   private void openRegistrationActivity() {
      if (mCommunityList != null) {
         boolean multipleCommunities = mCommunityList.size() > 1;
         startActivityForResult(RegistrationActivity.newIntent(this, multipleCommunities, mCommunityList.get(0).useRecaptcha), RequestCodes.COMPLETE_REGISTRATION.getCode());
      } else {
         // TODO How should we handle this failure state?
         RavenUtils.reportWarning(new Exception("openRegistrationActivity invoked but a null community object was found."), null);
      }
   }
   /**
    * Runs a username and password login. On failure the response is mapped to a message, the form
    * is shown again and the submission guard is cleared.
    */
   private void attemptLogin() {
      // Hide the keyboard
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
         inputMethodManager.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
      }

      // Create the OAuth callback
      OAuthInterface loginInterface = new OAuthInterface() {
         @Override
         public void onOAuthLoginSuccess(String loginResponse) {
            handleLoginSuccess(loginResponse);
         }

         @Override
         public void onOAuthLoginFailure(String errorResponse, int statusCode) {
            // A 503 status gets its own message and skips JSON parsing of the error body.
            if (statusCode == 503) {
               Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_login_failed_server_temporarily_unavailable), Toast.LENGTH_SHORT).show();
            } else {
               // Only the first error's code is read. If the error list is empty or null, no toast
               // appears, but the form is still shown again.
               try {
                  LoginErrorResponse errorResponseObject = Dalrador.mGson.fromJson(errorResponse, LoginErrorResponse.class);
                  if (errorResponseObject != null) {
                     if (errorResponseObject.errors != null && errorResponseObject.errors.size() > 0 && errorResponseObject.errors.get(0) != null) {
                        if (errorResponseObject.errors.get(0).code.equals("inactive_account")) {
                           // An inactive account goes to email verification with the typed
                           // username. RESULT_OK from that screen re-submits the form through the
                           // VERIFY_EMAIL case.
                           startActivityForResult(VerifyEmailActivity.newIntent(LoginActivity.this, mUsernameView.getText().toString()), RequestCodes.VERIFY_EMAIL.getCode());
                        } else if (errorResponseObject.errors.get(0).code.equals("invalid_credentials")) {
                           Toast.makeText(LoginActivity.this, R.string.error_login_failed_invalid_credentials, Toast.LENGTH_LONG).show();
                        } else if (errorResponseObject.errors.get(0).code.equals("no_membership")) {
                           Toast.makeText(LoginActivity.this, R.string.error_login_failed_no_memberships, Toast.LENGTH_LONG).show();
                        } else {
                           Toast.makeText(LoginActivity.this, errorResponseObject.errors.get(0).detail, Toast.LENGTH_LONG).show();
                        }
                     }
                  }
               } catch (IllegalStateException | JsonParseException e) {
                  // Catch an error where if we receive an invalid response we get an exception
                  Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_login_failed_generic_error), Toast.LENGTH_SHORT).show();
               }
            }
            // Runs on every failure path, including 503 and parse errors, so the user can always
            // retry.
            showForm();
            mHandlingLoginRequest = false;
         }
      };

      // Attempt the network request
      LoginUtils.attemptLogin(LoginActivity.this, getResources().getString(R.string.login_oauth), mEmail, mPassword, getPendingCommunityId(), loginInterface, new SecurePreferences(LoginActivity.this));
   }

   /**
    * Logs in with the stored refresh token. On failure it shows the invalid-credentials toast and
    * calls continueSetup, so the chain moves on and the form appears later in the chain.
    */
   private void attemptOAuthLogin() {
      // Hide the keyboard
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
         inputMethodManager.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
      }

      // Create the OAuth callback
      OAuthInterface loginInterface = new OAuthInterface() {
         @Override
         public void onOAuthLoginSuccess(String loginResponse) {
            handleLoginSuccess(loginResponse);
         }

         @Override
         public void onOAuthLoginFailure(String errorResponse, int statusCode) {
            Toast.makeText(LoginActivity.this, R.string.error_login_failed_invalid_credentials, Toast.LENGTH_LONG).show();
            continueSetup();
         }
      };

      LoginUtils.attemptOAuthLogin(LoginActivity.this, getResources().getString(R.string.login_oauth), mRefreshToken, getPendingCommunityId(), loginInterface, new SecurePreferences(LoginActivity.this));
   }

   private void handleLoginSuccess(String loginResponse) {
      // The raw response is kept because the shouldOpen checks parse its alerts later. Without a
      // default membership, a form login shows the form again and a stored-token login moves on
      // with setup.
      mLoginResponse = loginResponse;
      DalradorMembership defaultMembership = LoginUtils.getDefaultMembership(loginResponse);

      if (defaultMembership != null) {
         Dalrador.setMembership(defaultMembership);
         continueLogin();
      } else if (mHandlingLoginRequest) {
         Toast.makeText(LoginActivity.this, R.string.error_login_failed_no_memberships, Toast.LENGTH_LONG).show();
         showForm();
         mHandlingLoginRequest = false;
      } else {
         continueSetup();
      }
   }

   /**
    * Runs after checkAnonymousLoginStatus has set a membership that holds only the community.
    * Failure calls continueSetup, so the open-registration step still runs.
    */
   private void attemptAnonymousLogin() {
      // Create the OAuth callback
      OAuthInterface loginInterface = new OAuthInterface() {
         @Override
         public void onOAuthLoginSuccess(String loginResponse) {
            // Only the first membership's permissions are copied onto the current membership; its
            // community is kept. If the response has no memberships, the current one stays
            // unchanged and the login still continues.
            LoginResponse parsedResponse = Dalrador.mGson.fromJson(loginResponse, LoginResponse.class);
            DalradorMembership[] memberships = parsedResponse.memberships;
            if (memberships != null && memberships.length > 0) {
               DalradorMembership anonymousMembership = memberships[0];
               DalradorMembership currentMembership = Dalrador.getMembership();
               if (currentMembership != null) {
                  currentMembership.permissions = anonymousMembership.permissions;
                  Dalrador.setMembership(currentMembership);
               }
            }
            continueLogin();
         }

         @Override
         public void onOAuthLoginFailure(String errorResponse, int statusCode) {
            continueSetup();
         }
      };

      LoginUtils.attemptAnonymousLogin(LoginActivity.this, getResources().getString(R.string.login), loginInterface, new SecurePreferences(LoginActivity.this));
   }

   /**
    * Attempts to log the user in by first validating the form, then trying to log in if it is valid with a failsafe
    * to make sure it doesn't get re-submitted
    */
   private void validateLoginFormAndLogin() {
      // Prevent multiple requests from attempting login
      if (!mHandlingLoginRequest) {
         // The flag is set before validation so a second tap during validation is ignored. It is
         // reset only when validation fails. A valid submission keeps it set until a login
         // callback clears it.
         mHandlingLoginRequest = true;
         if (validateLoginForm()) {
            showLoading();
            attemptLogin();
         } else {
            mHandlingLoginRequest = false;
         }
      }
   }

   /**
    * Runs only when no membership exists yet. It fetches the community tied to this app's bundle
    * id. A public community, or one whose brand home is visible with the BRAND_PROFILE feature
    * enabled, gets a community-only membership and an anonymous login. Otherwise, or when the
    * request fails, setup moves on.
    */
   private void checkAnonymousLoginStatus() {
      if (Dalrador.getMembership() == null) {
         DLog.i("Endpoint: " + Endpoints.getCommunityByAssociatedBundleId(this));
         Request.get(this, Endpoints.getCommunityByAssociatedBundleId(this), null, false, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
               DLog.i("in Success of getCommunityByAssociatedBundleId with response:");
               DLog.logLongResponse(responseString);
               Community community = Dalrador.mGson.fromJson(responseString, Community.class);
               // For example, a community that is not public but has a visible brand home and the
               // feature enabled still takes the anonymous path.
               if (community.isPublic || (community.isBrandHomeVisible && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.BRAND_PROFILE, community))) {
                  DalradorMembership membership = new DalradorMembership();
                  membership.community = community;
                  Dalrador.setMembership(membership);
                  attemptAnonymousLogin();
               } else {
                  // For one hard-coded package name, the community becomes the single registration
                  // target and the register button is shown. initializeForm is then called
                  // directly instead of continueSetup, so the open-registration step does not run
                  // from here.
                  if (getPackageName().equals("com.dalrador.buckeye.scoop")) {
                     DalradorMembership mem = new DalradorMembership();
                     mem.community = community;
                     Dalrador.setMembership(mem);
                     mCommunityList = new ArrayList<>();
                     mCommunityList.add(community);
                     showRegisterButton();

                     initializeForm();
                  } else {
                     continueSetup();
                  }
               }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
               DLog.e(responseString);
               continueSetup();
            }

            @Override
            protected void onFailureCompletion() {

            }
         });
      } else {
         continueSetup();
      }
   }

   /**
    * Checks the fields within the form to determine if the user input is valid
    *
    * @return true if valid, false otherwise
    */
   public boolean validateLoginForm() {
      boolean cancel = false;
      View focusView = null;

      // Store values at the time of the login attempt.
      mEmail = mUsernameView.getText().toString();
      mPassword = mPasswordView.getText().toString();

      final Resources resources = getResources();
      // Password is checked before username, and focusView is reassigned by whichever failing
      // check runs last. With both fields empty, both are marked red, focus goes to the username
      // field, and the method returns false.
      if (TextUtils.isEmpty(mPassword)) {
         mHasPasswordError = true;
         mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
         mPasswordInnerContainerView.setBackgroundColor(resources.getColor(R.color.error_red));
         focusView = mPasswordView;
         cancel = true;
      } else if (!isPasswordValid(mPassword)) {
         mHasPasswordError = true;
         mPasswordContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
         mPasswordInnerContainerView.setBackgroundColor(resources.getColor(R.color.error_red));
         focusView = mPasswordView;
         cancel = true;
      }

      if (TextUtils.isEmpty(mEmail)) {
         mHasUsernameError = true;
         mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
         mUsernameInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));
         focusView = mUsernameView;
         cancel = true;
      } else if (!isEmailValid(mEmail)) {
         mHasUsernameError = true;
         mUsernameContainerView.setBackgroundResource(R.drawable.login_form_field_error_background);
         mUsernameInnerContainerView.setBackgroundColor(getResources().getColor(R.color.error_red));
         focusView = mUsernameView;
         cancel = true;
      }

      if (cancel) {
         // focusView is never null here, because every branch that sets cancel also sets
         // focusView.
         focusView.requestFocus();
      }
      return !cancel;
   }

   /**
    * Reports "Finished" to MessageDelayer after the launch work, pairing with the "Starting"
    * message sent in checkSecurePreferences.
    */
   private void launchMainActivity() {
      // Do work
      continueLaunchMainActivity();

      // Demark the work as done in idling resource
      MessageDelayer.processMessage("Finished", this, mIdlingResource);
   }

   /**
    * Opens at most one follow-up screen per call, in priority order: terms of service, email,
    * password, subscription, walkthrough. Each result returns through onActivityResult, which sets
    * the matching flag and calls this again. For example, a response with EMAIL and PASSWORD
    * alerts opens the email screen first, then the password screen, and on the third call goes
    * home.
    */
   private void continueLaunchMainActivity() {
      if (shouldOpenAcceptTermsOfServiceActivity()) {
         startActivityForResult(LoginAcceptTosActivity.newIntent(LoginActivity.this), RequestCodes.COMPLETE_LOGIN_ACCEPT_TOS.getCode());
      } else if (shouldOpenUpdateEmailActivity()) {
         startActivityForResult(LoginUpdateEmailActivity.newIntent(LoginActivity.this), RequestCodes.COMPLETE_LOGIN_EMAIL.getCode());
      } else if (shouldOpenUpdatePasswordActivity()) {
         startActivityForResult(LoginUpdatePasswordActivity.newIntent(LoginActivity.this), RequestCodes.COMPLETE_LOGIN_PASSWORD.getCode());
      } else if (shouldOpenSubscriptionActivity()){
         startActivityForResult(SubscriptionSelectActivity.newIntent(LoginActivity.this), RequestCodes.COMPLETE_SUBSCRIPTION.getCode());
      } else if (shouldOpenWalkthroughActivity()) {
         startActivityForResult(WalkthroughActivity.newIntent(this, getWalkthroughId()), RequestCodes.COMPLETE_WALKTHROUGH.getCode());
      } else {
         // The registration service is started only when Play services report success; the home
         // launch happens either way.
         if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
         }

         Intent startActivityIntent = new Intent(this, HomeActivity.class);
         startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

         // Start the home activity and finish this login activity
         startActivity(startActivityIntent);

         DalradorMembership currentMembership = Dalrador.getMembership();

         // Check if we were waiting to perform another action pushed onto the stack
         if (getIntent().hasExtra("pending_intent")) {
            Intent pendingIntent = getIntent().getParcelableExtra("pending_intent");
            if (pendingIntent.resolveActivity(getPackageManager()).getPackageName().equals(getPackageName())) {
               startActivity(pendingIntent);
            }
         } else if (currentMembership != null &&
               currentMembership.community != null &&
               currentMembership.community.redirectTo != null &&
               currentMembership.community.redirectTo.type != null &&
               !currentMembership.community.redirectTo.type.isEmpty() &&
               currentMembership.community.redirectTo.type.equals("last_joined_group")) {
            if (currentMembership.community.redirectTo.id != null) {
               startActivity(GroupDetailActivity.newIntent(this, currentMembership.community.redirectTo.id.intValue()));
            } else {
               startActivity(GroupsActivity.newIntent(this));
            }
         }

         finish();
      }
   }

   /**
    * Each call re-parses mLoginResponse. The result is true when any alert's type maps to EMAIL
    * and the email step is not yet completed. Unknown alert types map to null and are skipped.
    */
   private boolean shouldOpenUpdateEmailActivity() {
      if (!mUpdateEmailCompleted && mLoginResponse != null) {
         OAuthLoginResponse response = Dalrador.mGson.fromJson(mLoginResponse, OAuthLoginResponse.class);
         if (response.alerts != null && response.alerts.size() > 0) {
            ArrayList<LoginAlert> alerts = response.alerts;
            for (int i = 0, loginAlertCount = alerts.size(); i < loginAlertCount; i++) {
               LoginAlert alert = alerts.get(i);
               LoginAlerts alertType = LoginAlerts.fromString(alert.type);
               if (alertType != null && alertType.equals(LoginAlerts.EMAIL)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Same scan as the email check, matching PASSWORD and guarded by mUpdatePasswordCompleted.
    */
   private boolean shouldOpenUpdatePasswordActivity() {
      if (!mUpdatePasswordCompleted && mLoginResponse != null) {
         OAuthLoginResponse response = Dalrador.mGson.fromJson(mLoginResponse, OAuthLoginResponse.class);
         if (response.alerts != null && response.alerts.size() > 0) {
            ArrayList<LoginAlert> alerts = response.alerts;
            for (int i = 0, loginAlertCount = alerts.size(); i < loginAlertCount; i++) {
               LoginAlert alert = alerts.get(i);
               LoginAlerts alertType = LoginAlerts.fromString(alert.type);
               if (alertType != null && alertType.equals(LoginAlerts.PASSWORD)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Same scan, matching ACCEPT_TERMS_OF_SERVICE. It runs first in continueLaunchMainActivity, so
    * terms come before every other follow-up screen.
    */
   private boolean shouldOpenAcceptTermsOfServiceActivity() {
      if (!mAcceptTermsOfServiceCompleted && mLoginResponse != null) {
         OAuthLoginResponse response = Dalrador.mGson.fromJson(mLoginResponse, OAuthLoginResponse.class);
         if (response.alerts != null && response.alerts.size() > 0) {
            ArrayList<LoginAlert> alerts = response.alerts;
            for (int i = 0, loginAlertCount = alerts.size(); i < loginAlertCount; i++) {
               LoginAlert alert = alerts.get(i);
               LoginAlerts alertType = LoginAlerts.fromString(alert.type);
               if (alertType != null && alertType.equals(LoginAlerts.ACCEPT_TERMS_OF_SERVICE)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Based on the stored membership rather than on login alerts. A cancelled subscription screen
    * logs the user out in onActivityResult.
    */
   private boolean shouldOpenSubscriptionActivity() {
      if (mSubscriptionManagementCompleted) {
         return false;
      }

      DalradorMembership currentMembership = Dalrador.getMembership();
      return currentMembership != null &&
            currentMembership.membership != null &&
            currentMembership.membership.isPaymentRequired;
   }

   /**
    * True only when the initial walkthrough exists and is not yet completed. Each link in the
    * chain is null-checked, so a membership without walkthrough data goes straight home.
    */
   private boolean shouldOpenWalkthroughActivity() {
      if (mWalkthroughCompleted) {
         return false;
      }

      DalradorMembership currentMembership = Dalrador.getMembership();
      return currentMembership != null &&
            currentMembership.membership != null &&
            currentMembership.walkthroughs != null &&
            currentMembership.walkthroughs.initialWalkthrough != null &&
            !currentMembership.walkthroughs.initialWalkthrough.isCompleted;
   }

   /**
    * Returns -1 when any part of the chain is missing. It is only called after
    * shouldOpenWalkthroughActivity returned true, when the id is present.
    */
   private int getWalkthroughId() {
      DalradorMembership currentMembership = Dalrador.getMembership();
      if (currentMembership != null &&
            currentMembership.membership != null &&
            currentMembership.walkthroughs != null &&
            currentMembership.walkthroughs.initialWalkthrough != null) {
         return currentMembership.walkthroughs.initialWalkthrough.id;
      }
      return -1;
   }

   /**
    * Accepts any string of length one or more, so only the empty case fails, and validateLoginForm
    * rejects that case before calling this.
    */
   public boolean isEmailValid(String email) {
      //TODO: Replace this with your own logic
      return email.length() > 0;
   }

   public boolean isPasswordValid(String password) {
      //TODO: Replace this with your own logic
      return password.length() > 0;
   }

   /**
    * The shared hand-off for form, stored-token and anonymous logins.
    */
   private void continueLogin() {
      launchMainActivity();
   }

   /**
    * Tokens are read off the main thread by the AsyncTask. The listener then runs the token login
    * when both tokens exist and otherwise calls continueSetup.
    */
   private void checkSecurePreferences() {
      MessageDelayer.processMessage("Starting", this, mIdlingResource);
      SecurePreferences securePreferences = new SecurePreferences(this);

      CheckSecureSharedPreferencesListener listener = new CheckSecureSharedPreferencesListener() {
         @Override
         public void onComplete(String accessToken, String refreshToken) {
            mRefreshToken = refreshToken;
            mAccessToken = accessToken;

            if (mRefreshToken != null && mAccessToken != null) {
               attemptOAuthLogin();
            } else {
               continueSetup();
            }
         }
      };

      CheckSecureSharedPreferencesTask task = new CheckSecureSharedPreferencesTask(listener, securePreferences);
      task.execute();
   }

   /**
    * Returns true only on SUCCESS. For an error that is not user-resolvable it calls
    * makeGooglePlayServicesAvailable; a resolvable error just returns false.
    */
   private boolean checkPlayServices() {
      GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
      int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
      if (resultCode != ConnectionResult.SUCCESS) {
         if (!apiAvailability.isUserResolvableError(resultCode)) {
            DLog.i("Google Play Services are not available on this device, attempting to make them available.");
            apiAvailability.makeGooglePlayServicesAvailable(this);
         }
         return false;
      }
      return true;
   }

   /**
    * Asks for discoverable communities for this package name. Success updates the buttons and
    * advances setup. On failure, continueSetup is called from onFailureCompletion rather than from
    * onFailure.
    */
   private void getCommunitiesWithOpenRegistration() {
      Map<String, Object> params = new HashMap<>();
      params.put("app_id", this.getPackageName());
      String url = "https://mobileapi.app-backend.example/v3.1.0/discover/communities/";
      Request.get(this, url, params, new CustomHttpResponseHandler() {
         @Override
         public void onSuccess(int statusCode, Headers headers, String responseString) {
            DiscoverableCommunitiesResponse discoverableCommunitiesResponse = Dalrador.mGson.fromJson(responseString, DiscoverableCommunitiesResponse.class);
            toggleRegisterAndRequestAccessButtons(discoverableCommunitiesResponse);
            continueSetup();
         }

         @Override
         public void onFailure(int statusCode, Headers headers, String responseString) {
         }

         @Override
         protected void onFailureCompletion() {
            continueSetup();
         }
      });
   }

   /**
    * Returns -1 when there is no pending intent or the pending intent has no community_id extra.
    */
   private int getPendingCommunityId() {
      // Check if we were waiting to perform another action pushed onto the stack
      int communityId = -1;
      if (getIntent().hasExtra("pending_intent")) {
         Intent pendingIntent = getIntent().getParcelableExtra("pending_intent");
         if (pendingIntent.hasExtra("community_id")) {
            communityId = pendingIntent.getIntExtra("community_id", -1);
         }
      }
      return communityId;
   }

   /**
    * A non-empty list is kept for registration, and the first community is made the membership's
    * community when there is no membership or it has none; an existing community is left alone. A
    * null or empty list shows request access instead.
    */
   public void toggleRegisterAndRequestAccessButtons(DiscoverableCommunitiesResponse discoverableCommunitiesResponse) {
      if (discoverableCommunitiesResponse.data != null && discoverableCommunitiesResponse.data.size() != 0) {
         mCommunityList = discoverableCommunitiesResponse.data;

         // If there is no current membership set, set the membership to the first community in the list.
         if (Dalrador.getMembership() == null) {
            DalradorMembership discoverMembership = new DalradorMembership();
            // set the community within the membership because this is what we use to identify community settings
            discoverMembership.community = mCommunityList.get(0);
            Dalrador.setMembership(discoverMembership);
         } else if (Dalrador.getMembership().community == null){
            DalradorMembership discoverMembership = Dalrador.getMembership();
            discoverMembership.community = mCommunityList.get(0);
            Dalrador.setMembership(discoverMembership);
         }

         showRegisterButton();
      } else {
         showRequestAccessButton();
      }
   }

   /**
    * Register and request access are mutually exclusive; each method shows one button and hides
    * the other.
    */
   public void showRegisterButton() {
      mRegisterButton.setVisibility(View.VISIBLE);
      mRequestAccessButton.setVisibility(View.GONE);
   }

   public void showRequestAccessButton() {
      mRequestAccessButton.setVisibility(View.VISIBLE);
      mRegisterButton.setVisibility(View.GONE);
   }

   /**
    * mWindowHeight belongs to this listener instance and only grows.
    */
   private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      private int mWindowHeight = 0;

      @Override
      public void onGlobalLayout() {
         // Determine what the base lined window height is
         Rect r = new Rect();
         Window window = getWindow();
         View decorView = window.getDecorView();
         decorView.getWindowVisibleDisplayFrame(r);

         // For example, a visible frame of 1800 sets mWindowHeight to 1800. When the keyboard
         // shrinks the frame to 1000, the value stays at 1800.
         if (r.height() > mWindowHeight) {
            mWindowHeight = r.height();
         }

         if (mBackgroundImageView != null) {
            // Pin the background image to the largest window height seen so far, so it keeps
            // its size when the keyboard appears.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBackgroundImageView.getLayoutParams();
            layoutParams.height = mWindowHeight;
            mBackgroundImageView.setLayoutParams(layoutParams);
         }
      }
   };

   /**
    * Created on first request, so the same instance is passed to MessageDelayer for the rest of
    * the flow.
    */
   public IdlingResource getIdlingResource() {
      if (mIdlingResource == null) {
         mIdlingResource = new SimpleIdlingResource();
      }
      return mIdlingResource;
   }

   @Override
   public void onDone(String msg) {

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Only RESULT_OK and RESULT_CANCELED are handled, and codes that RequestCodes.fromInt does
      // not recognise are ignored.
      if (resultCode == RESULT_OK) {
         RequestCodes rc = RequestCodes.fromInt(requestCode);
         if (rc != null) {
            switch (rc) {
               case COMPLETE_WALKTHROUGH:
                  mWalkthroughCompleted = true;
                  continueLaunchMainActivity();
                  break;
               case COMPLETE_REGISTRATION:
                  // After signing up, verify the user's account using the newly filled username and password fields
                  mUsernameView.setText(data.getStringExtra("username"));
                  mPasswordView.setText(data.getStringExtra("password"));
                  startActivityForResult(VerifyEmailActivity.newIntent(LoginActivity.this, mUsernameView.getText().toString()), RequestCodes.VERIFY_EMAIL.getCode());
                  break;
               case COMPLETE_SUBSCRIPTION:
                  mSubscriptionManagementCompleted = true;
                  continueLaunchMainActivity();
                  break;
               case COMPLETE_LOGIN_EMAIL:
                  mUpdateEmailCompleted = true;
                  continueLaunchMainActivity();
                  break;
               case COMPLETE_LOGIN_PASSWORD:
                  mUpdatePasswordCompleted = true;
                  continueLaunchMainActivity();
                  break;
               case VERIFY_EMAIL:
                  validateLoginFormAndLogin();
                  break;
               case COMPLETE_LOGIN_ACCEPT_TOS:
                  mAcceptTermsOfServiceCompleted = true;
                  continueLaunchMainActivity();
                  break;
               default:
                  break;
            }
         }
      } else if (resultCode == RESULT_CANCELED) {
         RequestCodes rc = RequestCodes.fromInt(requestCode);
         if (rc != null) {
            switch (rc) {
               case COMPLETE_SUBSCRIPTION:
                  // Only cancelling the subscription screen has an effect. Cancelling any other
                  // follow-up screen leaves this activity as it is.
                  logout();
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * An AsyncTask that reads the stored access and refresh tokens from the secure shared
    * preferences off the main thread and hands them to the listener.
    */
   private static class CheckSecureSharedPreferencesTask extends AsyncTask<Void, Integer, Long> {
      private CheckSecureSharedPreferencesListener mListener;
      private SecurePreferences mSharedPrefs;
      private String mNewAccessToken;
      private String mNewRefreshToken;

      CheckSecureSharedPreferencesTask(CheckSecureSharedPreferencesListener listener, SecurePreferences sharedPrefs) {
         mListener = listener;
         mSharedPrefs = sharedPrefs;
      }

      /**
       * The returned Long is always null. The tokens travel in fields to onPostExecute, which
       * AsyncTask runs on the main thread.
       */
      @Override
      protected Long doInBackground(Void... voids) {
         mNewAccessToken = mSharedPrefs.getString("access_token", null);
         mNewRefreshToken = mSharedPrefs.getString("refresh_token", null);
         return null;
      }

      @Override
      protected void onProgressUpdate(Integer... progress) {
         // Don't need to do anything here
      }

      @Override
      protected void onPostExecute(Long result) {
         // The listener is null-checked so a task built without a listener completes without a
         // callback.
         if (mListener != null) {
            mListener.onComplete(mNewAccessToken, mNewRefreshToken);
         }
      }
   }
}
