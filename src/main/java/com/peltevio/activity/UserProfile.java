/*
 * Shows the signed-in user's profile for editing and sends the changes to the server.
 * LoadProfileTask reads the stored user in the background and fills the form. It also sets the
 * activity's gender, because the task has no gender field of its own. Date, phone, picture and
 * permission results come back through the picker dialog, onActivityResult and
 * onRequestPermissionsResult, and are kept in activity fields. saveAccountButtonClicked merges
 * those fields with the stored user, validates them and hands seven strings to SaveProfileTask.
 * That task uploads any chosen picture, posts the profile, then finishes the screen after a short
 * "saved" view, or restores the form and shows an error.
 */
package com.peltevio.activity;

import app.api.ApiException;
import app.api.UserApi;

import app.databinding.MyProfileBinding;

import android.databinding.DataBindingUtil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.repository.UserStore;

import com.peltevio.R;
import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;
import com.peltevio.util.ImageUploader;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered as the click listener for the date and phone fields; the other buttons are wired by
 * name through the layout's onClick methods.
 */
public class UserProfile extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Counts how many of four loaded values (birth date, phone, gender, image) are null; any count
     * above zero shows the missing-info banner.
     */
    int missingFieldCount;
    /**
     * Rationale state read just before the storage request, compared after a denial to detect
     * "never ask again".
     */
    boolean shouldShowPermissionRationale;
    boolean rationaleAfterDenial;
    /**
     * phoneNumber and dialCode are set only by the phone-entry result; the task's same-named
     * fields shadow them. Until that result arrives, saving falls back to the stored user's
     * values. dateOfBirth holds "yyyy-MM-dd" text or "" once saving has run.
     */
    private String phoneNumber, dialCode, gender, dateOfBirth;
    /**
     * Set by the image picker; read twice, once for the 80×80 preview and again when
     * SaveProfileTask uploads the picture.
     */
    private Uri imageUri;
    MyProfileBinding binding;

    private static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's contents out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        binding = DataBindingUtil.setContentView(this, R.layout.my_profile);
        setSupportActionBar(binding.toolbar.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_profile));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        
        // The task's onPostExecute runs later on the main thread, so setupViews has always run
        // before the form is filled.
        new LoadProfileTask().execute();
        setupViews();
    }

    private void setupViews() {
        binding.firstNameWrapper.setHintAnimationEnabled(false);
        binding.lastNameWrapper.setHintAnimationEnabled(false);
        binding.emailWrapper.setHintAnimationEnabled(false);

        binding.dateOfBirth.setOnClickListener(this);
        binding.phoneNumber.setOnClickListener(this);
        binding.submitButton.setTypeface(FontManager.loadSemiboldTypeface(this));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action hides the keyboard; returning false lets the system still apply its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppHelper.hideKeyboard(this);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        // Returns true for every item, so no menu item is passed on to the superclass.
        return true;
    }

    /**
     * With a non-empty path, the image library loads it and falls back to the default account icon
     * on error. A VIP user gets the separate VIP border view; anyone else gets a grey 10-pixel
     * border drawn on the circle itself. With no path, only the default icon is shown and neither
     * border changes.
     */
    private void loadProfileImage(String thumbPath, boolean isVip) {
        CircleImageView accountImage = (CircleImageView) findViewById(R.id.select_image_button);
        if (thumbPath != null && !thumbPath.isEmpty()) {
            ImageView vipBorder = (ImageView) findViewById(R.id.vip_border);
            Picasso.with(this).load(thumbPath)
                    .error(R.drawable.accounticon)
                    .placeholder(R.drawable.accounticon)
                    .fit()
                    .into(accountImage);

            if (isVip) {
                vipBorder.setVisibility(View.VISIBLE);
            } else {
                accountImage.setBorderColor(ContextCompat.getColor(this, R.color.light_grey));
                accountImage.setBorderWidth(10);
            }
        } else {
            Picasso.with(this).load(R.drawable.accounticon)
                    .error(R.drawable.accounticon)
                    .placeholder(R.drawable.accounticon)
                    .fit()
                    .into(accountImage);
        }
    }

    /**
     * The two gender buttons mirror each other: the tapped one is drawn purple, the other grey,
     * and gender becomes "M" or "F" for the next save.
     */
    public void maleClicked(View view) {
        binding.male.setTextColor(ContextCompat.getColor(this, R.color.warm_purple));
        binding.male.setBackgroundResource(R.drawable.purple_border);
        binding.female.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
        binding.female.setBackgroundResource(R.drawable.grey_border);
        gender = "M";
    }

    public void femaleClicked(View view) {
        binding.female.setTextColor(ContextCompat.getColor(this, R.color.warm_purple));
        binding.female.setBackgroundResource(R.drawable.purple_border);
        binding.male.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
        binding.male.setBackgroundResource(R.drawable.grey_border);
        gender = "F";
    }

    public void saveAccountButtonClicked(View v) {
        // Read fresh on each tap, so phone and dial code fall back to the latest stored values
        // whenever no new number was entered here.
        User user = new UserStore().findCurrentUser();
        EditText firstName = (EditText) findViewById(R.id.first_name);
        EditText lastName = (EditText) findViewById(R.id.last_name);
        final EditText emailAddress = (EditText) findViewById(R.id.email);
        String firstNameText = firstName.getText().toString();
        String lastNameText = lastName.getText().toString();
        String emailText = emailAddress.getText().toString();
        String phoneNumberText = "";
        String countryCode = "";
        if (this.phoneNumber != null && !phoneNumber.isEmpty()) {
            phoneNumberText = phoneNumber;
        } else if (user.getPhoneNumber() != null) {
            phoneNumberText = user.getPhoneNumber();
        }
        if (this.dialCode != null && !dialCode.isEmpty()) {
            countryCode = dialCode;
        } else if (user.getDialCode() != null) {
            countryCode = user.getDialCode();
        }
        // An unpicked or cleared date becomes "", so SaveProfileTask always gets a non-null string
        // to URL-encode.
        if (this.dateOfBirth != null && !dateOfBirth.isEmpty()) {
            new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Saved with date of birth selected");
        } else {
            dateOfBirth = "";
        }
        // Validation runs after the fallbacks, but gender is only defaulted to "" once the inputs
        // pass.
        if (validateInputs(firstNameText, lastNameText, emailText)) {

            if (gender == null) {
                gender = "";
            } else {
                new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Saved with gender selected");
            }

            // Parameter order is fixed: doInBackground reads index 0 as first name through index 6
            // as gender, so both sides must change together.
            new SaveProfileTask().execute(firstNameText, lastNameText, emailText, countryCode, phoneNumberText, dateOfBirth, gender);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_of_birth:
                showDatePicker();
                break;
            case R.id.phone_number:
                Intent phoneIntent = new Intent(this, EnterPhoneNumber.class);
                phoneIntent.putExtra("journey_type", 9);
                // Request code 145 is matched in onActivityResult, which reads the "phone_number"
                // and "dial_code" extras.
                startActivityForResult(phoneIntent, 145);
                break;
        }
    }

    private void showDatePicker() {
        final Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        // The dialog opens on today's date; the listener receives a zero-based month.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month is made one-based and day and month are zero-padded. For example, 5
                // March 2000 arrives as month 2, and gives dateOfBirth "2000-03-05" for the server
                // and the display text "05-03-2000".
                month = month + 1;
                String monthText = "" + month;
                String dayText = dayOfMonth + "";
                if (month < 10) {
                    monthText = "0" + month;
                }
                if (dayOfMonth < 10) {
                    dayText = "0" + dayOfMonth;
                }
                UserProfile.this.dateOfBirth = year + "-" + monthText + "-" + dayText;
                UserProfile.this.binding.dateOfBirth.setText(dayText + "-" + monthText + "-" + year);
            }
        }, year, month, day);

        DatePickerDialog.OnClickListener listener = new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the neutral "Clear" button resets the date; the positive button's choice
                // arrives through onDateSet instead.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    UserProfile.this.dateOfBirth = "";
                    UserProfile.this.binding.dateOfBirth.setText("");
                }
            }
        };
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", listener);
        // Latest selectable birth date is twelve years ago
        Calendar minCalValue = Calendar.getInstance();
        minCalValue.add(Calendar.YEAR, -12);
        // Setting the twelve-years-ago limit as the max date means every selectable birth date is
        // at least that old.
        datePickerDialog.getDatePicker().setMaxDate(minCalValue.getTimeInMillis());
        datePickerDialog.show();
    }

    public void selectImageButtonPressed(View v) {
        pickImage();
    }

    private void pickImage() {
        // Without storage permission, both branches send the same request with code 14353. What
        // differs is the saved rationale flag, which onRequestPermissionsResult compares after a
        // denial.
        if (ActivityCompat.checkSelfPermission(UserProfile.this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shouldShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[0]);
            if (shouldShowPermissionRationale) {
                ActivityCompat.requestPermissions(UserProfile.this, storagePermissions,
                        14353);
            } else {
                ActivityCompat.requestPermissions(UserProfile.this, storagePermissions,
                        14353);
            }
        } else {
            openImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 14353:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Accept permission pressed");
                    openImagePicker();
                } else {

                    new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Deny permission pressed");
                    rationaleAfterDenial = ActivityCompat.shouldShowRequestPermissionRationale(UserProfile.this, storagePermissions[0]);

                    // The settings dialog appears only when the rationale flag is false both
                    // before and after the denial. That happens when the system refuses without
                    // asking, as after "never ask again". A first-time denial turns the flag true,
                    // so no dialog is shown.
                    if (!rationaleAfterDenial && !shouldShowPermissionRationale) {
                        new ScreenTracker(this).trackEvent(getClass().getSimpleName(), "Never ask again on permission pressed");
                        showStoragePermissionDialog();
                    }
                }
                break;
        }
    }

    private void showStoragePermissionDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.storage_permission_alert_title)
                .setMessage(R.string.storage_permissions_alert_message)
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openAppSettings();
                    }
                })
                .show();
    }

    private void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        // Request code 21431 makes onActivityResult reopen the image picker when the user returns
        // with RESULT_OK.
        startActivityForResult(i, 21431);
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 2 routes the picked image to loadSelectedImage through onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 2);
    }

    private boolean validateInputs(String firstNameText, String lastNameText, String emailText) {
        // Short-circuits: once the first name fails, the last-name and email error labels are left
        // unchanged until that field passes. Only the first-name check also shows an alert dialog.
        return validateFirstName(firstNameText)
                && validateLastName(lastNameText)
                && validateEmail(emailText);
    }

    private boolean validateFirstName(String firstNameText) {
        boolean valid = true;
        if (firstNameText.length() < 2) {
            showMessage(getString(R.string.please_enter_your_first_name));
            binding.firstNameWrapper.setError(getString(R.string.please_enter_your_first_name));
            valid = false;
        } else {
            binding.firstNameWrapper.setError(null);
        }
        return valid;
    }

    private boolean validateLastName(String lastNameText) {
        boolean valid = true;
        if (lastNameText.length() < 2) {
            binding.lastNameWrapper.setError(getString(R.string.please_enter_your_last_name));
            valid = false;
        } else {
            binding.lastNameWrapper.setError(null);
        }
        return valid;
    }

    private boolean validateEmail(String emailText) {
        boolean valid = true;
        // The check only needs four characters, an '@' and a '.', in any order. For example,
        // "a@b." passes and "ab@c" fails.
        if (emailText.length() < 4 || emailText.indexOf('@') == -1 || emailText.indexOf('.') == -1) {
            binding.emailWrapper.setError(getString(R.string.please_enter_your_email_address));
            valid = false;
        } else {
            binding.emailWrapper.setError(null);
        }
        return valid;
    }

    private void showMessage(String msg) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle(R.string.account)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    imageUri = data.getData();
                    loadSelectedImage();
                    break;
                case 145:
                    phoneNumber = data.getExtras().getString("phone_number", "");
                    dialCode = data.getExtras().getString("dial_code", "");
                    // Shown as "(dialCode) number", for example "(+44) 7700900123"; the saved
                    // fields keep the two parts apart.
                    binding.phoneNumber.setText("(" + dialCode + ") " + phoneNumber);
                    break;
                case 21431:
                    openImagePicker();
                    break;
            }
        }
    }

    private void loadSelectedImage() {
        CircleImageView accountImage = (CircleImageView) findViewById(R.id.select_image_button);
        // try-with-resources closes the stream. An IOException is only logged, and the previous
        // image stays on screen.
        try (InputStream imageIs = getContentResolver().openInputStream(imageUri)) {
            accountImage.setImageBitmap(Bitmap.createScaledBitmap(
                    ImageUploader.decodeSquare(imageIs), 80, 80, true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showUpdateFailed() {
        showMessage(getString(R.string.account_update_failed));
        // Re-enables saving after the failure message, since onPreExecute disabled it.
        binding.submitButton.setEnabled(true);
    }

    /**
     * Flips between the form and the loading views based on whether mainLayout is visible at the
     * time of the call. onPreExecute calls it to show loading, and only the failure path calls it
     * again to bring the form back.
     */
    private void toggleLoadingState() {
        Animation animationFadeOutMain = AnimationUtils.loadAnimation(UserProfile.this, R.anim.fade_out);
        if (binding.mainLayout.getVisibility() == View.VISIBLE) {
            binding.mainLayout.startAnimation(animationFadeOutMain);
            binding.submitButton.startAnimation(animationFadeOutMain);
            binding.mainLayout.setVisibility(View.GONE);
            binding.submitButton.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            binding.pdLoadingViews.setVisibility(View.VISIBLE);
        } else {
            binding.pdLoadingViews.startAnimation(animationFadeOutMain);
            binding.pdLoadingViews.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            binding.mainLayout.setVisibility(View.VISIBLE);
            binding.submitButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, the same as the Up button and a successful save.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private class SaveProfileTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button before the views fade out guards against a second save starting
            // while this one runs.
            binding.submitButton.setEnabled(false);
            toggleLoadingState();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String firstName = params[0];
            String lastName = params[1];
            String email = params[2];
            String countryCode = params[3];
            String phoneNumber = params[4];
            String dateOfBirth = params[5];
            String gender = params[6];
            InputStream imageIs = null;
            try {
                // The picture stream is opened here and passed to buildRequestParams, which
                // uploads it before the profile update. The finally block closes it whatever
                // happens.
                if (imageUri != null) {
                    new ScreenTracker(UserProfile.this).trackEvent(getClass().getSimpleName(), "Saved with image uploaded");
                    imageIs = getContentResolver().openInputStream(imageUri);
                }
                HashMap<String, Object> requestParams = buildRequestParams(firstName, lastName, email, imageIs, phoneNumber, countryCode, dateOfBirth, gender);
                new UserApi(UserProfile.this).updateProfile(requestParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imageIs != null) {
                    try {
                        imageIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onSaveResult(success);
        }

        /**
         * Each value is URL-encoded as UTF-8, so "Ann Lee" is sent as "Ann+Lee". Empty date or
         * gender strings are sent as empty values rather than left out. The picture is uploaded
         * first, and the server path it returns goes under "user[image_url]". An encoding error is
         * rethrown as ApiException.
         */
        private HashMap<String, Object> buildRequestParams(String firstName,
                                                           String lastName,
                                                           String email,
                                                           InputStream imageIs,
                                                           String phoneNumber,
                                                           String countryCode,
                                                           String dateOfBirth,
                                                           String gender) throws ApiException {
            HashMap<String, Object> hm = new HashMap<>();
            try {
                hm.put("user[first_name]", URLEncoder.encode(firstName, "UTF-8"));
                hm.put("user[last_name]", URLEncoder.encode(lastName, "UTF-8"));
                hm.put("user[email]", URLEncoder.encode(email, "UTF-8"));
                hm.put("user[mobile]", URLEncoder.encode(phoneNumber, "UTF-8"));
                hm.put("user[mobile_country_code]", URLEncoder.encode(countryCode, "UTF-8"));
                hm.put("user[birth_date]", URLEncoder.encode(dateOfBirth, "UTF-8"));
                hm.put("user[gender]", URLEncoder.encode(gender, "UTF-8"));
                if (imageIs != null) {
                    UserApi userApi = new UserApi(UserProfile.this);
                    String imagePath = userApi.uploadImage(imageIs);
                    hm.put("user[image_url]", URLEncoder.encode(imagePath, "UTF-8"));
                }
                return hm;
            } catch (UnsupportedEncodingException e) {
                throw new ApiException(e);
            }
        }

        protected void onSaveResult(Boolean success) {
            binding.submitButton.setEnabled(true);
            // On success the loading views stay up with the saved message. After 1000 ms the
            // activity returns RESULT_OK and closes.
            if (success) {
                binding.pdLoadingMessage.setText(getString(R.string.profile_saved));
                binding.pdSavedView.setVisibility(View.VISIBLE);
                binding.pdSpinner.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 1000);
            } else {
                toggleLoadingState();
                showUpdateFailed();
            }
        }
    }

    /**
     * The task's own phoneNumber and dialCode fields shadow the activity's, but gender has no
     * field here and so writes the activity's gender.
     */
    private class LoadProfileTask extends AsyncTask<Void, Void, Void> {

        String imageUrl;
        String firstName;
        String lastName;
        String email;
        String dateOfBirthText;
        String phoneNumber;
        String formattedPhoneNumber;
        String dialCode;
        boolean isVip;

        @Override
        protected Void doInBackground(Void... params) {
            // This runs off the main thread; only onPostExecute touches the views.
            User profile = new UserStore().findCurrentUser();
            firstName = profile.getFirstName();
            lastName = profile.getLastName();
            email = profile.getEmail();
            imageUrl = profile.getImageUrl();
            dateOfBirthText = profile.getDateOfBirth();
            gender = profile.getGender();
            formattedPhoneNumber = profile.getFormattedPhoneNumber();
            dialCode = profile.getDialCode();
            phoneNumber = profile.getPhoneNumber();
            isVip = profile.isVip();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            binding.firstName.setText(firstName);
            binding.lastName.setText(lastName);
            binding.email.setText(email);

            missingFieldCount = 0;
            if (dateOfBirthText != null) {
                // The literal text "null" only clears the field and is not counted as missing.
                // Only a Java null increments missingFieldCount.
                if (dateOfBirthText.equals("null")) {
                    binding.dateOfBirth.setText("");
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(dateOfBirthText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The screen shows the birth date in the device's locale format, or the stored
                    // text when it does not parse, while dateOfBirth keeps the stored text for
                    // resending.
                    String modDateText = date != null ? DateFormat.getDateFormat(UserProfile.this).format(date) : dateOfBirthText;
                    binding.dateOfBirth.setText(modDateText);
                    dateOfBirth = dateOfBirthText;
                }
            } else {
                missingFieldCount++;
            }

            if (formattedPhoneNumber != null) {
                // The formatted number is shown only when a dial code exists; otherwise the raw
                // number is shown, if any.
                if (AppHelper.isNotEmpty(dialCode)) {
                    binding.phoneNumber.setText(formattedPhoneNumber);
                } else if (phoneNumber != null) {
                    binding.phoneNumber.setText(phoneNumber);
                }
            } else {
                missingFieldCount++;
            }

            if (gender != null) {
                // Only the stored choice is highlighted purple; any value other than "M" or "F"
                // leaves both buttons as they are.
                if (gender.equals("M")) {
                    binding.male.setTextColor(ContextCompat.getColor(UserProfile.this, R.color.warm_purple));
                    binding.male.setBackgroundResource(R.drawable.purple_border);
                } else if (gender.equals("F")) {
                    binding.female.setTextColor(ContextCompat.getColor(UserProfile.this, R.color.warm_purple));
                    binding.female.setBackgroundResource(R.drawable.purple_border);
                }
            } else {
                missingFieldCount++;
            }

            if (imageUrl == null) {
                missingFieldCount++;
            }

            if (missingFieldCount > 0) {
                binding.missingInfoBanner.setVisibility(View.VISIBLE);
                binding.bannerMessage.setText(getString(R.string.profile_banner_message));
            } else {
                binding.missingInfoBanner.setVisibility(View.GONE);
            }

            loadProfileImage(imageUrl, isVip);
            // Hides the loading views directly rather than through toggleLoadingState, which
            // decides its direction from mainLayout's visibility.
            binding.pdLoadingViews.setVisibility(View.GONE);
            binding.submitButton.setVisibility(View.VISIBLE);
        }
    }
}
