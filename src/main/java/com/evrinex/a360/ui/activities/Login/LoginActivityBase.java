/*
 * An abstract activity that shows a sign-in form and a sign-up form in one layout and swaps
 * between them, submitting whichever is used. A submitted form becomes a login or registration
 * intent for AccountService, sent through IntentAccessor while a progress dialog is shown.
 * Failures go through showAuthError, and success finishes the activity with a result, answering
 * the AccountAuthenticatorResponse from the launching intent if there is one. The signInInProgress
 * and signUpInProgress flags block double submission until restoreButtons clears them. Screen and
 * progress state is saved in onSaveInstanceState and read back in onCreate.
 */
package com.evrinex.a360.ui.activities.Login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.a360.ui.base.A360BaseActivity;
import com.evrinex.a360.utils.ProductType;
import com.evrinex.a360.utils.StringResources;
import com.evrinex.helpers.model.interfaces.ConnectionStatusInterface;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.helpers.analytics.Analytics;
import com.evrinex.helpers.util.analytics.AnalyticsValues;
import com.evrinex.helpers.analytics.TrackingMode;
import com.evrinex.helpers.intentaccessor.IntentAccessor;
import com.evrinex.helpers.util.intentaccessor.IntentResources;
import com.evrinex.sdk.controller.authenticator.AccountHelper;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.controller.service.form.FormErrors;
import com.evrinex.sdk.controller.service.form.LoginForm;
import com.evrinex.sdk.controller.service.form.RegistrationForm;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.errors.ErrorEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class LoginActivityBase extends A360BaseActivity implements ConnectionStatusInterface {
	
	private final String logTag = this.getClass().getName();
    /**
     * True while the sign-up container is the visible one; set only by switchScreen, saved across
     * recreation, and read by onBackPressed to decide between returning to sign-in or leaving.
     */
    private boolean signUpVisible = false;
	/**
	 * Created by signIn and signUp, dismissed by their error callbacks or by onDestroy; onSuccess
	 * finishes the activity, so the dialog is closed in onDestroy.
	 */
	MaterialDialog signInProgressDialog;
	MaterialDialog signUpProgressDialog;
	/**
	 * Email from the last submit, untrimmed from signIn and trimmed from signUp; the "already
	 * registered" dialog copies it into the sign-in field.
	 */
	protected String email;
	protected AutoCompleteTextView emailField;
	protected EditText passwordField;
	AutoCompleteTextView signUpEmailField;
	EditText signUpPasswordField;
    EditText emailAliasField;
	/**
	 * Set by markInProgress just before a request is sent and cleared only by restoreButtons, so
	 * while true a second signIn call returns at once.
	 */
	private boolean signInInProgress;
	boolean signUpInProgress;
	/**
	 * switchScreen logs a screen-view event only while this is false; onBackPressed resets it
	 * before switching back to sign-in.
	 */
	boolean screenTracked;
	/**
	 * Non-null only when the launching intent carried an AccountManager response; each path that
	 * answers it sets it back to null so it is answered once.
	 */
	private AccountAuthenticatorResponse authenticatorResponse = null;
	private final int resultCode = RESULT_OK;
	private boolean credentialsShowing;
	private View signInButton;
	/**
	 * Created and registered in onResume and unregistered in onPause, so a new receiver exists for
	 * each resumed period.
	 */
	private BroadcastReceiver registrationReceiver;



	/**
	 * is the given string a valid email address without spaces
	 */
	private boolean isValidEmail(String email) {
		// A space anywhere fails before the pattern runs, so "ann @x.com" is rejected; the
		// argument must be non-null, which getText().toString() in signUp guarantees.
		return !email.contains(" ") && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Sign-up password rules: 8 to 12 characters without spaces, at least three
	 * distinct characters, at least one digit and at least one letter.
	 */
	private boolean isValidPassword(String password) {
		// Checks run cheapest first and each failure returns false, so only the first broken rule
		// matters.
		if (TextUtils.isEmpty(password)) {
			return false;
		}
		// The bounds are inclusive: 8 and 12 characters pass, 7 and 13 fail.
		if (password.length() < 8 || password.length() > 12) {
			return false;
		}
		if (password.contains(" ")) {
			return false;
		}
		// Counting distinct characters rejects repetitive input: "aaaaaaa1" has 8 characters but
		// only the set {a, 1}, so it fails here.
		Set<Character> distinctChars = new HashSet<Character>();
		for (char c : password.toCharArray()) {
			distinctChars.add(c);
		}
		if (distinctChars.size() < 3) {
			return false;
		}
		// "abcdefgh" passes the length and distinct checks but has no digit, so it fails here.
		if (!Pattern.compile("[0-9]").matcher(password).find()) {
			return false;
		}
		// Only ASCII letters count, so "12345678" fails here while "abcdefg1" passes every rule.
		return Pattern.compile("[a-zA-Z]").matcher(password).find();
	}

	@Override
	protected final int getToolbarTitleRes() {
		return 0;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.activity_login;
	}
    /**
     * Only ever cleared in onBackPressed when back returns from sign-up to sign-in.
     */
    boolean signUpFocusLocked;
    EditText lastNameField;
    EditText firstNameField;
    /**
     * Taken from the intent extra, or from saved state on recreation; when true, back leaves the
     * activity instead of returning to sign-in.
     */
    private boolean startAsSignUp;

	@Override
	public void onBackPressed() {
		// Back from a sign-up screen the user reached by tapping "create account" goes to sign-in
		// with animation. In every other case the activity closes as canceled, and a pending
		// authenticator request is reported canceled first.
		if (signUpVisible && !startAsSignUp) {
            signUpFocusLocked = false;
            screenTracked = false;
            switchScreen(false, true);
        } else {
            if (authenticatorResponse != null) {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                authenticatorResponse = null;
            }
            setResult(RESULT_CANCELED, null);
            super.onBackPressed();
        }
	}

	@Override
	public void onConnectionOK() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order here matters: the early-finish and authenticator checks come before any view
		// lookup, and the view listeners are attached before saved state is applied.
		super.onCreate(savedInstanceState);

        // When this extra is true, an existing account does not close the screen, and most
        // credential views are hidden below.
        boolean showTryMeWithoutLogin = getIntent().getBooleanExtra("INTENT_EXTRA_SHOW_TRY_ME_WITHOUT_LOGIN", false);

        if ((getIntent() != null) && getIntent().hasExtra("INTENT_EXTRA_START_AS_SIGNUP")) {
            startAsSignUp = getIntent().getBooleanExtra("INTENT_EXTRA_START_AS_SIGNUP", false);
        }
        else startAsSignUp = false;
        new StringBuilder("Starting login activity with ").append(startAsSignUp ? "Signup" : "Login").append(" screen");

        // With an account already present the activity finishes as OK. finish() only schedules the
        // close, so the rest of onCreate still runs.
        if(!showTryMeWithoutLogin) {
            Account account = AccountHelper.getAccount(this.getApplicationContext(), session);
            if (account != null) {
                setResult(RESULT_OK);
                finish();
            }
        }
        
        // onRequestContinued tells AccountManager that this UI is now handling the request, which
        // is answered later by finishWithResult, signIn's success path or onBackPressed.
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
			authenticatorResponse.onRequestContinued();
		}

		application = (A360Application) this.getApplicationContext();
		registerConnectionListener(this);

		if(showTryMeWithoutLogin){
			//Part of login screen should be hidden
			findViewById(R.id.sign_in_credentials).setVisibility(View.INVISIBLE);
			findViewById(R.id.sign_up_wrapper).setVisibility(View.INVISIBLE);
			findViewById(R.id.createAccountLable).setVisibility(View.INVISIBLE);
			findViewById(R.id.createAccountBtn).setVisibility(View.INVISIBLE);
			findViewById(R.id.login_forgot_password).setVisibility(View.INVISIBLE);

			// Null name parts become "" so the format never prints "null"; for first name "Ann"
			// and last name null, the welcome text uses "Ann" and "".
			UserInfoEntity userInfoEntity = session.getAccountInfo().userInfo;
			if(userInfoEntity != null)
			{
				String firstName = userInfoEntity.firstName;
				String lastName = userInfoEntity.lastName;
				firstName = firstName == null ? "" : firstName;
				lastName = lastName == null ? "" : lastName;

				// Show 'welcome [user]' only if user info is not empty
				if(!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)){
					 TextView welcomeTextView = (TextView)findViewById(R.id.welcomeLoggedInUser);
					 welcomeTextView.setVisibility(View.VISIBLE);
					 welcomeTextView.setText(String.format(getString(R.string.welcome_logged_in_user), firstName, lastName));
				}
			}
		}else{
			boolean needFullLogin = getIntent().getBooleanExtra("INTENT_EXTRA_SHOW_TRY_ME_WITH_LOGIN", false);
		}

		email = "";
		emailField = (AutoCompleteTextView) findViewById(R.id.email);
		emailField.setText(email);

		// Suggestions come from every device account whose name is an email address. The HashSet
		// drops duplicate names, so the dropdown order is not fixed.
		Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
		Set<String> emailSet = new HashSet<String>();
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emailSet.add(account.name);
			}
		}
		String[] emailArray = emailSet.toArray(new String[emailSet.size()]);
		// The same adapter is given to the sign-up email field below, so both fields offer the
		// same suggestions.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, emailArray);
		emailField.setAdapter(adapter);

		// A click opens the dropdown even before anything is typed, since the filter would
		// otherwise wait for input.
		emailField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailField.showDropDown();
			}
		});
		ViewGroup signInWrapper = (ViewGroup) findViewById(R.id.sign_in_credentials);
		ViewGroup signUpWrapper = (ViewGroup) findViewById(R.id.signUpContainer);
		// Sign-in watchers enable or disable the sign-in button, and sign-up watchers recolor the
		// sign-up button, on every keystroke.
		attachTextWatchers(signInWrapper, true);
		attachTextWatchers(signUpWrapper, false);
		passwordField = (EditText) findViewById(R.id.password);
		passwordField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
						// IME_NULL is the action id for the Enter key, so Enter on the password
						// field submits just like the login IME action.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							signIn();
							return true;
						}
						return false;
					}
				});

		signUpEmailField = (AutoCompleteTextView) findViewById(R.id.sign_up_email);
		signUpEmailField.setAdapter(adapter);
		signUpEmailField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpEmailField.showDropDown();
			}
		});

		signUpPasswordField = (EditText) findViewById(R.id.password_sign_up);

		signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signIn();
			}
		});
		firstNameField = (EditText) findViewById(R.id.sign_up_name);
		lastNameField = (EditText) findViewById(R.id.sign_up_sur_name);
        // This looks up R.id.sign_up_email, the same view as signUpEmailField, so the alias and
        // the email come from one field.
        emailAliasField = (EditText) findViewById(R.id.sign_up_email);

		signUpPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					signUp();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				signUp();
			}
		});
		findViewById(R.id.createAccountBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Animated switch to the sign-up form; the screen-view event is logged there too
				// if screenTracked is still false.
				switchScreen(true, true);
			}
		});
		findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivityBase.this, ForgotPasswordActivity.class);
				startActivity(intent);

			}
		});
		credentialsShowing = false;
		// On recreation the saved flags replace the intent values. The screen is switched without
		// animation, and startAsSignUp is read after that switch.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("INTENT_EXTRA_IS_CREDENTIALS_SHOWING")) {
				credentialsShowing = savedInstanceState.getBoolean("INTENT_EXTRA_IS_CREDENTIALS_SHOWING");
				if (credentialsShowing) {
					findViewById(R.id.login_credentials).setVisibility(View.VISIBLE);
				}
			}
            if (savedInstanceState.containsKey("INTENT_EXTRA_IS_SIGN_UP_SHOWING")) {
                signUpVisible = savedInstanceState.getBoolean("INTENT_EXTRA_IS_SIGN_UP_SHOWING");
                // Restores the visible form, which also logs a screen event because screenTracked
                // starts false.
                switchScreen(signUpVisible, false);
            }
            if (savedInstanceState.containsKey("INTENT_EXTRA_START_WITH_SIGN_UP_SCREEN")) {
                startAsSignUp = savedInstanceState.getBoolean("INTENT_EXTRA_START_WITH_SIGN_UP_SCREEN");
            }

            if (savedInstanceState.containsKey("SAVED_INSTANCE_LOGIN_IN_PROGRESS")) {
				signInInProgress = savedInstanceState.getBoolean("SAVED_INSTANCE_LOGIN_IN_PROGRESS");
			}
			if (savedInstanceState.containsKey("SAVED_INSTANCE_SIGN_UP_IN_PROGRESS")) {
				signUpInProgress = savedInstanceState.getBoolean("SAVED_INSTANCE_SIGN_UP_IN_PROGRESS");
			}
		}

		TextView terms = (TextView) findViewById(R.id.terms_link);
		Resources res = getResources();
		int[] termsParams = {R.string.app_name_param};
		// The terms string is HTML formatted with the app name and rendered with Html.fromHtml, so
		// markup in the resource becomes styled text.
		if (terms != null) {
			terms.setText(Html.fromHtml(StringResources.formatString(res, R.string.sign_up_terms, termsParams)));
		}
		// A click logs the terms-of-service event and opens the link resource in whatever app
		// handles ACTION_VIEW.
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Analytics.logEvent(LoginActivityBase.this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_terms_of_service_screen));
				String url = LoginActivityBase.this.getString(R.string.sign_up_terms_link);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		// Only a fresh start reaches this block, because a restored true value skips it; it opens
		// the sign-up form at once if requested and shows the credentials container.
		if (!credentialsShowing) {
			credentialsShowing = true;
            if (startAsSignUp) switchScreen(true, false);

            View loginCreds = findViewById(R.id.login_credentials);
			if (loginCreds != null) {
				loginCreds.setVisibility(View.VISIBLE);
			}
		}



        //disable One-Touch keyboard autocomplete when creating a new account and signing-in.
        emailField.setInputType(emailField.getInputType()| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // OR-ing the flag keeps each field's existing input class and flags and only adds the
        // no-suggestions flag.
        firstNameField.setInputType(firstNameField.getInputType()| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        lastNameField.setInputType(lastNameField.getInputType()| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailAliasField.setInputType(emailAliasField.getInputType()| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// Starting as sign-up skips this sign-in screen event, because switchScreen above already
		// logged the sign-up one.
		if(!startAsSignUp) {
			ArrayMap<String, String> extraData = new ArrayMap<String, String> ();
			extraData.put(getString(R.string.analytics_key_source), getString(R.string.analytics_value_source_welcome));
			Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_screen_sign_in), extraData);
		}

		// A resource flag can hide the sign-up entry points and the forgot-password link; the
		// forms themselves stay in the layout.
		if(getResources().getBoolean(R.bool.app_hide_sign_up)) {
			findViewById(R.id.createAccountBtn).setVisibility(View.INVISIBLE);
			findViewById(R.id.createAccountLable).setVisibility(View.INVISIBLE);
			findViewById(R.id.login_forgot_password).setVisibility(View.INVISIBLE);
		}
	}

	private void attachTextWatchers(ViewGroup container, boolean signIn) {
		// Walks the view tree depth-first, so EditTexts at any nesting depth get a watcher.
		// Watchers are only added, never removed, so each call on the same container adds one more
		// per field.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof EditText) {
				EditText editText = ((EditText) container.getChildAt(i));
				editText.addTextChangedListener(new TextViewWatcher(signIn));
			} else if (container.getChildAt(i) instanceof ViewGroup) {
				attachTextWatchers((ViewGroup) container.getChildAt(i), signIn);
			}
		}
	}

	private void switchScreen(boolean signUp, boolean animate) {

        // Logs which screen is being entered, sign-up or sign-in, unless the view was already
        // counted.
        if (!screenTracked) {
            if (signUp) {
                Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_screen_sign_up));
            } else {
                Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_screen_sign_in));
            }
        }
        signUpVisible = signUp;
		Animation slideInBottom = AnimationUtils.loadAnimation(this, R.anim.fast_slide_in_bottom);
		Animation slideInTop = AnimationUtils.loadAnimation(this, R.anim.fast_slide_in_top);
		View signInContainer = findViewById(R.id.signInContainer);
		View signUpContainer = findViewById(R.id.sign_up_wrapper);
        // Visibility is set whether or not animate is true; the animation only changes how the
        // swap looks.
        signUpContainer.setVisibility(signUp ? View.VISIBLE : View.GONE);
        signInContainer.setVisibility(signUp ? View.GONE : View.VISIBLE);
		if (animate) {
            // Going to sign-up, the sign-up form slides in from the bottom and sign-in from the
            // top; going back, the two animations trade places.
            signUpContainer.setAnimation(signUp ? slideInBottom : slideInTop);
            signInContainer.setAnimation(signUp ? slideInTop : slideInBottom);
		}
        // Runs on every switch, so the sign-up fields gain an extra watcher each time.
        attachTextWatchers((ViewGroup) signUpContainer, false);
	}

    
	/**
	 * Routes each text change to the matching button update, chosen by the flag fixed when the
	 * watcher is built.
	 */
	private class TextViewWatcher implements TextWatcher {
		private boolean signIn;

		public TextViewWatcher(boolean signIn) {
			this.signIn = signIn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (signIn) {
				updateSignInButtonState();
			} else {
				updateSignUpButtonState();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Enables the sign in button once both email and password are entered.
	 */
	private void updateSignInButtonState() {
		// Values are not trimmed, so a single space counts as entered text and enables the button.
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		findViewById(R.id.sign_in_button).setEnabled(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password));
	}

	/**
	 * Colors the sign up button depending on whether all sign up fields are filled.
	 */
	private void updateSignUpButtonState() {
		// Only the background color changes and the button stays clickable, so signUp does its own
		// checks. Because the alias field is the email field, this condition tests four distinct
		// inputs.
		String email = signUpEmailField.getText().toString().trim();
		String password = signUpPasswordField.getText().toString();
		String firstName = firstNameField.getText().toString().trim();
		String lastName = lastNameField.getText().toString().trim();
		String emailAlias = emailAliasField.getText().toString().trim();
		TextView signUpButton = (TextView) findViewById(R.id.sign_up_button);
		if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(firstName)
				&& !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(emailAlias)) {
			signUpButton.setBackgroundColor(getResources().getColor(R.color.login_button_enabled_color));
		} else {
			signUpButton.setBackgroundColor(getResources().getColor(R.color.login_button_disabled_color));
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs still showing are dismissed and dropped when the activity is destroyed; this is
		// also how the progress dialog closes after a successful finish.
		super.onDestroy();

		if (signInProgressDialog != null && signInProgressDialog.isShowing()) {
			signInProgressDialog.dismiss();
			signInProgressDialog = null;
		}
		if (signUpProgressDialog != null && signUpProgressDialog.isShowing()) {
			signUpProgressDialog.dismiss();
			signUpProgressDialog = null;
		}
	}

	@Override
	public void onNoConnection() {
		// The message depends on which form is visible when the connection listener reports no
		// connection.
		if (findViewById(R.id.sign_up_wrapper).getVisibility() == View.VISIBLE) {
			Toast.makeText(this, R.string.error_no_internet_sign_up, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.error_no_internet_sign_in, Toast.LENGTH_LONG).show();

		}
	}

	@Override
	protected void onPause() {
		// Undoes what onResume set up: the registration receiver and the focus listeners.
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);

		emailField.setOnFocusChangeListener(null);
		signUpEmailField.setOnFocusChangeListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Below API 26 the email fields trim surrounding whitespace when they lose focus; on later
		// versions they keep the typed text, and signUp trims its email itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						emailField.setText(emailField.getText().toString().trim());
					}
				}
			});
			signUpEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						signUpEmailField.setText(signUpEmailField.getText().toString().trim());
					}
				}
			});
		}

		// A registration-success broadcast shows a toast and clears the in-progress flags through
		// restoreButtons.
		registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(LoginActivityBase.this, R.string.registration_succesfull, Toast.LENGTH_LONG).show();
                restoreButtons();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
        		new IntentFilter("com.evrinex.sdk.controller.service.account.AccountService.BROADCAST_REGISTRATION_SUCCESSFUL"));

		// If an account appeared while the screen was away, for example added elsewhere, the
		// screen closes as OK on return.
		Account acc = AccountHelper.getAccount(getApplicationContext(), session);
		if (session.getAccountInfo() != null && acc != null) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys match the ones read in onCreate; changing a name here without changing it
		// there loses that state on rotation.
		outState.putBoolean("INTENT_EXTRA_IS_CREDENTIALS_SHOWING", credentialsShowing);
        outState.putBoolean("INTENT_EXTRA_IS_SIGN_UP_SHOWING", signUpVisible);
        outState.putBoolean("INTENT_EXTRA_START_WITH_SIGN_UP_SCREEN", startAsSignUp);
        outState.putBoolean("SAVED_INSTANCE_LOGIN_IN_PROGRESS", signInInProgress);
		outState.putBoolean("SAVED_INSTANCE_SIGN_UP_IN_PROGRESS", signUpInProgress);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSlowConnection() {
	}
	
	protected final void restoreButtons() {
		// signInButton and R.id.sign_in_button are the same view, so the second lookup sets the
		// same visibility again.
		if (signInButton != null) {
			signInButton.setVisibility(View.VISIBLE);
			if (findViewById(R.id.sign_in_button) != null) {
				findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			}
			signInButton.clearAnimation();
		}
		View signUpButton = findViewById(R.id.sign_up_button);
		if (signUpButton != null) {
			signUpButton.setVisibility(View.VISIBLE);
			signUpButton.clearAnimation();
		}
		// Clearing both flags is what lets the next signIn or signUp call go through.
		this.signInInProgress = false;
		this.signUpInProgress = false;
	}

	protected final void finishWithResult() {
		
		// Records that the user has logged in, and adds a first-sign-up timestamp, in
		// Date.toString() form, only while the preference flag is unset; setting the flag keeps it
		// to once per preference store.
		Analytics.setUserProperty(LoginActivityBase.this, getString(R.string.analytics_key_user_property_ever_logged_in), getString(R.string.analytics_value_yes));
		if(!session.preferences.getBoolean(R.string.pref_first_signup_reported, false)) {
			Date currentDate = new Date();
			Analytics.setUserProperty(LoginActivityBase.this, getString(R.string.analytics_key_user_property_first_sign_up_timestamp), currentDate.toString());
			session.preferences.putBoolean(R.string.pref_first_signup_reported, true);
		}
		
		// The signed-in account's name and type are the reply to the authenticator. With no
		// account the request is reported as canceled. The response is cleared so it is answered at most once.
		Account account = AccountHelper.getAccount(getApplicationContext(), session);
		Bundle bundle = null;
		if (account != null) {
			bundle = new Bundle();
			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		}
		if (authenticatorResponse != null) {
			if (bundle != null) {
				authenticatorResponse.onResult(bundle);
			} else {
				authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
						"canceled");
			}
			authenticatorResponse = null;
		}
		setResult(resultCode, null);
		finish();
	}

    /**
     * errorTypeResId is a string resource id, and only positive ids add an error-type entry, so -1
     * logs a click with no error.
     */
    final void trackSignUpClick(int errorTypeResId) {
        // Slide number and last-slide default to 0 and false when the intent has no extras. For
        // example, trackSignUpClick(R.string.analytics_value_email) adds an error-type entry,
        // while -1 sends only the slide data.
        int slideNumber = 0;
        boolean lastSlide = false;
        if (getIntent().getExtras() != null) {
            slideNumber = getIntent().getExtras().getInt("INTENT_EXTRA_SLIDE_NUMBER", 0);
            lastSlide = getIntent().getExtras().getBoolean("INTENT_EXTRA_IS_LAST_SLIDE", false);
        }
        HashMap<String, String> extraData = new HashMap<String, String> ();
        if (errorTypeResId > 0 ) {
            extraData.put(getString(R.string.analytics_key_error_type), getString(errorTypeResId));
        }
        extraData.put(getString(R.string.analytics_key_slide), String.valueOf(slideNumber));
        extraData.put(getString(R.string.analytics_key_got_to_last_slide),
                lastSlide ? getString(R.string.analytics_value_yes): getString(R.string.analytics_value_no));

        Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_sign_up_button_clicked), extraData);
        
    }

    /**
     * Only sets a flag; restoreButtons is the single place that clears it.
     */
    private void markInProgress(boolean signIn) {
		if (signIn) {
			signInInProgress = true;
		} else {
			signUpInProgress = true;
		}
	}

	/**
	 * Displays an appropriate error toast or dialog based on the error code and message.
	 * 
	 * @param errorCode (Integer)
	 *            Error code.
	 * @param message (String)
	 *            ErrorCode corresponding message.
	 */
	public final void showAuthError(int errorCode, String message) {
        // focusPassword starts true, so the MissingCredentials, WrongCredentials and
        // InvalidFirstLastName cases end by focusing the sign-in password field. The
        // registration-failed, already-registered and unknown cases turn it off.
        boolean focusPassword = true;
        // A code with no matching ErrorEnum, including the 0 read when the error extra is missing,
        // gets the generic message in the else branch.
        ErrorEnum err = ErrorEnum.findByCode(errorCode);
      
        if (err != null) {
            switch (err) {
                case MissingCredentials:
                	Toast.makeText(this, R.string.error_field_required, Toast.LENGTH_LONG).show();
                    break;
                case WrongCredentials:
                	Toast.makeText(this, R.string.error_incorrect_password, Toast.LENGTH_LONG).show();
                    break;
                // This case focuses the sign-up password instead and returns early, so
                // restoreButtons has to run here.
                case InvalidPassword:
                	Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_LONG).show();
                    signUpPasswordField.requestFocus();
                    restoreButtons();
                    return;

                case RegistrationFailed: {

                    Toast.makeText(this, R.string.error_registration_failed, Toast.LENGTH_LONG).show();
                    focusPassword = false;
                    break;
                }

                // Both codes open a yes/no dialog. The method goes on to restoreButtons without
                // waiting for an answer.
                case UnavailableAutodeskId:
                case EmailAlreadyRegistered: {
                    new android.support.v7.app.AlertDialog.Builder(this).setMessage(R.string.error_email_already_registered).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

                            // Yes moves to the sign-in form and prefills it with the email just
                            // used for sign-up; No only closes the dialog.
                            switchScreen(false, true);
                            restoreButtons();
                            emailField.setText(email);

                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    focusPassword = false;
                    break;
                }

                case InvalidFirstLastName:
                	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    restoreButtons();
                    break;

                default:
                    Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                    focusPassword = false;
                	break;
            }
        } else {
        	Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
            focusPassword = false;
        }
        if(focusPassword) {
            passwordField.requestFocus();
        }
        // Every path except the early return reaches this, so an error always re-enables
        // submission.
        restoreButtons();
	}

	/**
	 * An empty password makes this return without a message or request; the email is sent
	 * untrimmed and is checked only by LoginForm.
	 */
	public final void signIn() {
        if (signInInProgress) return;
		// Used for the timed event; the elapsed milliseconds are divided by 1000 with integer
		// division, so 2750 ms is logged as 2 seconds.
		final long start = System.currentTimeMillis();
        email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		
		if (!password.isEmpty()) {
			markInProgress(true);
			// When the intent asks to add a new account, the success path below hands the
			// service's result bundle straight to the authenticator response.
			final boolean isAddingNewAccount = getIntent().getBooleanExtra(
					"ARG_IS_ADDING_NEW_ACCOUNT", false);
			FormErrors formErrors = new FormErrors();
			final LoginForm form = new LoginForm(getResources(), email,
					password, emailField, passwordField, formErrors);
			AppUtils.hideKeyboard(this);

            //analytics
            int slideNumber = 0;
            boolean lastSlide = false;
            if (getIntent().getExtras() != null) {
                slideNumber = getIntent().getExtras().getInt("INTENT_EXTRA_SLIDE_NUMBER", 0);
                lastSlide = getIntent().getExtras().getBoolean("INTENT_EXTRA_IS_LAST_SLIDE", false);
            }
            HashMap<String, String> extraData = new HashMap<String, String>();
            extraData.put(getString(R.string.analytics_key_slide), String.valueOf(slideNumber));
            extraData.put(getString(R.string.analytics_key_got_to_last_slide),
                    lastSlide ? getString(R.string.analytics_value_yes): getString(R.string.analytics_value_no));

            Analytics.logEvent(this, TrackingMode.MODE_ONE, getString(R.string.analytics_event_name_sign_in_button_clicked), extraData);

			String message = StringResources.formatWithAppName(getResources(), R.string.login_to_your_account);
			signInProgressDialog = new MaterialDialog.Builder(LoginActivityBase.this).content(message).progress(true, 0)
					.cancelable(false).show();

            // Read from the application preferences and passed to the login request; false when
            // the key is unset.
            boolean createFirstProject = application.getPreferences().getBoolean(R.string.should_create_first_project, false);

            // The callbacks come from IntentAccessor. Success finishes the activity and error goes
            // through showAuthError, while the slow and no-connection callbacks do nothing here.
            IntentAccessor.send(
					this,
					AccountService.createLoginIntentWithOptions(
							this,
							form,
							isAddingNewAccount,
							ProductType.Fusion.name().equals("A360"),
							createFirstProject
					),
					new IntentAccessor.IntentAccessorCallBack() {
						@Override
						public void onSuccess(Bundle data) {
                            long end = System.currentTimeMillis();
                            long timePassed = (end - start)/ 1000;
                            Analytics.logTimedEvent(LoginActivityBase.this,
                                    AnalyticsValues.sign_in_timed_event_key,
                                    timePassed, null);

                            boolean isAddingNewAccount = getIntent().getBooleanExtra(
									"ARG_IS_ADDING_NEW_ACCOUNT", false);

                            if(isAddingNewAccount)
                            {
								if (authenticatorResponse != null) {
                                    authenticatorResponse.onResult(data);
                                    authenticatorResponse = null;
                                }
								setResult(resultCode, null);
                                finish();
							}
							else
							{
                                setResult(RESULT_OK);
                                finish();
							}
						}
						@Override
						public void onError(Intent intent) {
							// A missing code extra reads as 0 and takes the unknown-error path in
							// showAuthError.
							showAuthError(intent.getIntExtra(IntentResources.RESULT_ERROR_CODE, 0),
									intent.getStringExtra(IntentResources.RESULT_ERROR_HINT));
							if (signInProgressDialog != null && signInProgressDialog.isShowing()) {
								signInProgressDialog.dismiss();
							}
						}
						@Override
						public void onSlowConnection() {
						}

						@Override
						public void onNoConnection() {
						}

					});
		}
	}

    private void signUp() {
        // The checks run in order: first name, last name, email, password. The first failure shows
        // its toast, logs the click with that error type, and stops.
        if (signUpInProgress) return;
        final long start = System.currentTimeMillis();

        email = signUpEmailField.getText().toString().trim();
        String password = signUpPasswordField.getText().toString();
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String emailAlias = emailAliasField.getText().toString().replace('+', '_').trim();

        if (firstName.isEmpty()) {
            Toast.makeText(this, R.string.error_invalid_first_name, Toast.LENGTH_LONG).show();
            trackSignUpClick(R.string.analytics_value_name);
        } else if (lastName.isEmpty()) {
            Toast.makeText(this, R.string.error_invalid_last_name, Toast.LENGTH_LONG).show();
            trackSignUpClick(R.string.analytics_value_name);
        } else if (!isValidEmail(email)) {
            Toast.makeText(this, R.string.error_invalid_email, Toast.LENGTH_LONG).show();
            trackSignUpClick(R.string.analytics_value_email);
        } else if (!isValidPassword(password)) {
            Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_LONG).show();
            trackSignUpClick(R.string.analytics_value_password);
        } else {
            // -1 logs the click with no error type because every local check passed.
            trackSignUpClick(-1);
            RegistrationForm registrationForm = new RegistrationForm(getResources(), firstName, firstNameField,
                    lastName, lastNameField, email, signUpEmailField, password, signUpPasswordField,
                    emailAlias, emailAliasField);
            // Both the form's own check and the connection check must pass before anything is
            // marked in progress; otherwise this method does nothing more.
            if (registrationForm.isFilled() && registrationForm.checkConnection(this)) {
                markInProgress(false);

                String message = StringResources.formatWithAppName(getResources(), R.string.register_creating_your_account);
                signUpProgressDialog = new MaterialDialog.Builder(LoginActivityBase.this).content(message).progress(true, 0).cancelable(false).show();
                AppUtils.hideKeyboard(this);

                IntentAccessor.send(
                        this,
                        AccountService.createRegisterIntent(
                                this,
                                registrationForm,
                                application.getPreferences().getBoolean(R.string.should_create_first_project, false),
                                getResources().getBoolean(R.bool.app_display_a360_drive)
                        ),
                        new IntentAccessor.IntentAccessorCallBack() {
                            @Override
                            public void onSuccess(Bundle data) {
                                // Elapsed seconds use integer division, the same as in signIn.
                                long timePassed = (System.currentTimeMillis() - start) / 1000;
                                Analytics.logTimedEvent(LoginActivityBase.this,
                                        AnalyticsValues.sign_up_timed_event_key,
                                        timePassed, null);
                                // On success, finishWithResult records analytics, answers any
                                // authenticator request, and closes as OK.
                                finishWithResult();
                            }

                            @Override
                            public void onError(Intent intent) {
                                showAuthError(intent.getIntExtra(IntentResources.RESULT_ERROR_CODE, 0),
                                        intent.getStringExtra(IntentResources.RESULT_ERROR_HINT));
                                if (signUpProgressDialog != null && signUpProgressDialog.isShowing()) {
                                    signUpProgressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSlowConnection() {
                            }

                            @Override
                            public void onNoConnection() {
                            }
                        });
            }
        }
    }
}
