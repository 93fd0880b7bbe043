/*
 * Holds the form fields as public state that the screens set directly, and checks them in a fixed
 * order so that getErrorResId yields the one message to show.
 */
package app.helper;

import android.util.Patterns;

import com.peltevio.R;

/**
 * The fields of the sign-in and sign-up forms and their rules. SignIn fills only email and
 * password; SignUp also the names and the outcome of the remote email check.
 */
public class LoginForm {
    public String email, password, firstName, lastName;
    public boolean emailChecking, emailAvailable;

    public boolean isEmailValid() {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isPasswordValid() {
        // Counts characters only: abcd fails, abcde passes.
        return password != null && password.length() >= 5;
    }

    public boolean isFirstNameValid() {
        // Whitespace alone counts as empty after trim.
        return firstName != null && !firstName.trim().isEmpty();
    }

    public boolean isLastNameValid() {
        return lastName != null && !lastName.trim().isEmpty();
    }

    /**
     * The email must also have passed the remote check, which must have finished.
     */
    public boolean isFormValid() {
        return getErrorResId() == 0;
    }

    /**
     * The message for the first rule the form breaks, or 0 when it breaks none.
     */
    public int getErrorResId() {
        // The checks run names, email format, remote email check, then password, so only the first
        // broken rule is reported.
        if (!isFirstNameValid()) {
            return R.string.first_name_error;
        } else if (!isLastNameValid()) {
            return R.string.last_name_error;
        } else if (!isEmailValid()) {
            return R.string.please_enter_a_valid_email_address;
        } else if (emailChecking || !emailAvailable) {
            return R.string.unable_to_validate_email;
        } else if (!isPasswordValid()) {
            return R.string.please_enter_at_least_5_characters;
        }
        return 0;
    }
}
