/*
 * Collects first name, last name, email and password for a new account and checks each field as it
 * loses focus. Gaining focus clears that field's icon and error. Email gets a local check in
 * LoginForm; if it changed and passes, EmailValidationTask also asks UserApi whether it is free
 * and records the answer in the shared form. Submitting from the toolbar or the keyboard Done key
 * needs all four fields non-empty. It then re-reads and revalidates, and either opens
 * EnterPhoneNumber with the values as extras or shows the form's error in a dialog. An OK result
 * from that screen for request code 7 is passed back and this screen closes.
 */
package com.peltevio.activity;

import android.databinding.DataBindingUtil;
import app.api.ApiException;
import app.api.UserApi;
import app.databinding.ActivitySignupBinding;
import app.helper.LoginForm;
import com.peltevio.R;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SignUp extends AuthActivity implements View.OnFocusChangeListener,
    TextView.OnEditorActionListener {

  /**
   * Holds the values last read from the fields, plus the email-check flags that
   * EmailValidationTask writes; the validators and submitForm all read and write this one
   * instance.
   */
  private LoginForm form;
  /**
   * The launch intent, kept so setupViews can read the prefill extras; it is assigned in onCreate
   * before setupViews runs.
   */
  private Intent intent;
  private ActivitySignupBinding binding;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays, as the
    // screen holds a password.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);

    // Every field below is reached through this binding, so it must be set before setupViews runs.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_signup);

    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.register));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    intent = getIntent();
    // Defaults to false when the extra is absent, leaving the alert view as the layout defines it.
    boolean emailRejected = intent.getBooleanExtra("emailRejected", false);
    TextView emailAlertView = (TextView) findViewById(R.id.email_alert_view);
    if (emailRejected) {
      emailAlertView.setVisibility(View.VISIBLE);
    }

    // The form must exist before setupViews registers focus listeners, because each validator
    // writes into it.
    form = new LoginForm();
    setupViews();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.next_button_menu, menu);
    return true;
  }

  /**
   * Every item returns true. The submit action only logs and submits when all fields are filled;
   * an incomplete form does nothing, with no dialog.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.action_submit: {
        // tracking
        ScreenTracker tracker = new ScreenTracker(SignUp.this);
        tracker.trackEvent(getClass().getSimpleName(), item.getTitle() + " button pressed");
        if(isFormComplete()){
          submitForm();
        }
      }
      break;
    }

    return true;
  }

  /**
   * Only checks for emptiness, so a lone space passes; the real rules are left to LoginForm during
   * submitForm.
   */
  private boolean isFormComplete() {
    return !binding.firstName.getText().toString().isEmpty()
        && !binding.lastName.getText().toString().isEmpty()
        && !binding.email.getText().toString().isEmpty()
        && !binding.password.getText().toString().isEmpty();
  }

  private void setupViews() {
    // The same helper is called again from onRequestPermissionsResult once the permission with
    // request code 234 is granted.
    populateAccountEmails(binding.email, binding.permissionPrimer);

    binding.firstName.setOnFocusChangeListener(this);
    binding.lastName.setOnFocusChangeListener(this);
    binding.email.setOnFocusChangeListener(this);
    binding.password.setOnFocusChangeListener(this);
    binding.password.setOnEditorActionListener(this);

    // Prefill first and last name if passed in as an intent extra
    binding.firstName.setText(intent.getStringExtra("first"));
    binding.lastName.setText(intent.getStringExtra("last"));

    binding.agreeToCake.setTypeface(FontManager.loadRegularTypeface(this));
    binding.andText.setTypeface(FontManager.loadRegularTypeface(this));
    binding.marketingOptIn.setTypeface(FontManager.loadLightTypeface(this));
    binding.agreeToCake.setTypeface(FontManager.loadLightTypeface(this));
    binding.andText.setTypeface(FontManager.loadLightTypeface(this));

    TextView tosTextView = (TextView) findViewById(R.id.tos_button);
    tosTextView.setTypeface(FontManager.loadLightTypeface(this));
    // OR-ing keeps the existing paint flags and adds only the underline.
    tosTextView.setPaintFlags(tosTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    TextView pPolicyTextView = (TextView) findViewById(R.id.pp_button);
    pPolicyTextView.setTypeface(FontManager.loadLightTypeface(this));
    pPolicyTextView.setPaintFlags(pPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
  }

  /**
   * Losing focus runs that field's validator; gaining focus removes the tick or cross and the
   * error so the user edits without a stale marker. Views with other ids are ignored.
   */
  @Override public void onFocusChange(View view, boolean hasFocus) {
    switch (view.getId()) {
      case R.id.first_name:
        if (!hasFocus) {
          validateFirstName();
        } else {
          binding.firstName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          binding.firstNameWrapper.setErrorEnabled(false);
          binding.firstNameWrapper.setError(null);
        }
        break;
      case R.id.last_name:
        if (!hasFocus) {
          validateLastName();
        } else {
          binding.lastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          binding.lastNameWrapper.setErrorEnabled(false);
          binding.lastNameWrapper.setError(null);
        }
        break;
      case R.id.email:
        if (!hasFocus) {
          validateEmail();
        } else {
          binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          binding.emailWrapper.setErrorEnabled(false);
          binding.emailWrapper.setError(null);
        }
        break;
      case R.id.password:
        if (!hasFocus) {
          validatePassword();
        } else {
          binding.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
          binding.passwordWrapper.setErrorEnabled(false);
          binding.passwordWrapper.setError(null);
        }
        break;
    }
  }

  /**
   * The field text is copied into the form before asking it, so the form always holds the last
   * value that left focus.
   */
  private void validateFirstName() {
    form.firstName = binding.firstName.getText().toString();
    if (form.isFirstNameValid()) {
      binding.firstName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_green, 0);
      binding.firstNameWrapper.setErrorEnabled(false);
      binding.firstNameWrapper.setError(null);
    } else {
      binding.firstName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
      binding.firstNameWrapper.setErrorEnabled(true);
      binding.firstNameWrapper.setError(getString(R.string.first_name_error));
    }
  }

  private void validateLastName() {
    form.lastName = binding.lastName.getText().toString();
    if (form.isLastNameValid()) {
      binding.lastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_green, 0);
      binding.lastNameWrapper.setErrorEnabled(false);
      binding.lastNameWrapper.setError(null);
    } else {
      binding.lastName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
      binding.lastNameWrapper.setErrorEnabled(true);
      binding.lastNameWrapper.setError(getString(R.string.last_name_error));
    }
  }

  private void validateEmail() {
    if (form.email == null || !form.email.equals(binding.email.getText().toString())) {
      form.email = binding.email.getText().toString();
      if (form.isEmailValid()) {
        // The remote check is asynchronous; the tick or cross is set later in
        // showValidationResult.
        new EmailValidationTask().execute(form.email);
      } else {
        binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
        binding.emailWrapper.setErrorEnabled(true);
        binding.emailWrapper.setError(getString(R.string.please_enter_a_valid_email_address));
      }
    }
  }

  private void validatePassword() {
    form.password = binding.password.getText().toString();
    if (form.isPasswordValid()) {
      binding.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_green, 0);
      binding.passwordWrapper.setErrorEnabled(false);
      binding.passwordWrapper.setError(null);
    } else {
      binding.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
      binding.passwordWrapper.setErrorEnabled(true);
      binding.passwordWrapper.setError(getString(R.string.please_enter_at_least_5_characters));
    }
  }

  /**
   * Returning false leaves the event unconsumed, so the editor's own Done handling still runs
   * after submitForm.
   */
  @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (isFormComplete()) {
        submitForm();
      }
    }
    return false;
  }

  private void submitForm() {
    // Load latest view data into the form
    form.firstName = binding.firstName.getText().toString();
    form.lastName = binding.lastName.getText().toString();

    // Revalidate all form fields
    validateEmail();
    validatePassword();

    if (form.isFormValid()) {
      openEnterPhoneNumber();
    } else {
      // getErrorResId yields a string resource id, which is resolved to text for the dialog.
      String message = getResources().getString(form.getErrorResId());
      new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setTitle(
          R.string.registration_failed)
          .setMessage(message)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
  }

  private void openEnterPhoneNumber() {
    // This local intent shadows the field, which still holds the launch intent.
    Intent intent = new Intent(this, EnterPhoneNumber.class);
    intent.putExtra("first", form.firstName);
    intent.putExtra("last", form.lastName);
    intent.putExtra("email", form.email);
    intent.putExtra("password", form.password);
    intent.putExtra("accepts_marketing", binding.marketingOptIn.isChecked());
    // Request code 7 must match the check in onActivityResult for the OK result to be passed back.
    startActivityForResult(intent, 7);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * The clicked view is cast to TextView so its label can go into the tracked event name.
   */
  public void termsOfServiceClicked(View view) {
    // tracking
    ScreenTracker tracker = new ScreenTracker(SignUp.this);
    tracker.trackEvent(getClass().getSimpleName(),
        ((TextView) view).getText().toString() + " button pressed");

    openLegalPage(2);
  }

  public void privacyPolicyClicked(View view) {
    // tracking
    ScreenTracker tracker = new ScreenTracker(SignUp.this);
    tracker.trackEvent(getClass().getSimpleName(),
        ((TextView) view).getText().toString() + " button pressed");

    openLegalPage(1);
  }

  private void openLegalPage(int legalPage) {
    openWebView(legalPage);
  }

  /**
   * Only an OK result for request code 7 propagates and closes this screen; a cancel leaves the
   * form open for editing.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 7 && resultCode == RESULT_OK) {
      setResult(resultCode);
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 234: {
        // grantResults can be empty when the request is interrupted, so the length is checked
        // before reading index 0.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          populateAccountEmails(binding.email, binding.permissionPrimer);
          binding.email.requestFocus();
          binding.email.showDropDown();
        } else {
          // When the system still allows a rationale, the primer is set up again so the user can
          // retry; otherwise the permission is refused for good and the primer is hidden.
          if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            setupEmailCheckbox(binding.permissionPrimer);
          } else {
            binding.permissionPrimer.setVisibility(View.GONE);
          }
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Runs UserApi.checkEmailStatus on a background thread, then updates the form flags and the
   * email field on the UI thread.
   */
  private class EmailValidationTask extends AsyncTask<String, String, String> {

    /**
     * Set on the background thread when the API call fails; read in showValidationResult, where it
     * takes priority over the status.
     */
    private ApiException validationError;

    @Override protected void onPreExecute() {
      // Marks a check as running and clears availability, so no earlier result counts while this
      // one is pending.
      form.emailChecking = true;
      form.emailAvailable = false;
      binding.emailSpinner.setVisibility(View.VISIBLE);
    }

    @Override protected String doInBackground(String... params) {
      return validateEmailRemotely(params);
    }

    /**
     * Returns null when UserApi throws, keeping the exception in validationError instead.
     */
    protected String validateEmailRemotely(String... params) {
      String email = params[0];
      String status = null;
      try {
        status = new UserApi(SignUp.this).checkEmailStatus(email);
      } catch (ApiException e) {
        validationError = e;
      }

      return status;
    }

    @Override protected void onPostExecute(String s) {
      showValidationResult(s);
    }

    protected void showValidationResult(String status) {
      form.emailChecking = false;
      binding.emailSpinner.setVisibility(View.GONE);

      // This branch must come first because the status is null whenever the call failed.
      if (validationError != null) {
        showValidationError();
        binding.emailWrapper.setErrorEnabled(true);
        binding.emailWrapper.setError(getString(R.string.unable_to_validate_email));
        binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
        return;
      }

      // Only these three strings change the field. Any other status leaves emailAvailable false,
      // with the spinner hidden and no icon or error set.
      switch (status) {
        case "validnottaken":
          binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick_green, 0);
          form.emailAvailable = true;
          binding.emailWrapper.setErrorEnabled(false);
          binding.emailWrapper.setError(null);
          break;
        case "taken":
          binding.emailWrapper.setErrorEnabled(true);
          binding.emailWrapper.setError(getString(R.string.email_address_has_already_been_taken));
          binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
          break;
        case "notvalid":
          binding.emailWrapper.setErrorEnabled(true);
          binding.emailWrapper.setError(getString(R.string.please_enter_a_valid_email_address));
          binding.email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_red, 0);
          break;
      }
    }

    private void showValidationError() {
      validationError.printStackTrace();

      // The dialog is shown only while isActive is set, but the inline error below is set either
      // way.
      if (isActive) {
        String message = String.format(
            getResources().getString(R.string.email_validation_failed_with_reason),
            validationError.getMessage());
        new AlertDialog.Builder(new ContextThemeWrapper(SignUp.this, R.style.AlertDialogCustom))
            .setTitle(R.string.email_validation_failed)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show();
      }
    }
  }
}
