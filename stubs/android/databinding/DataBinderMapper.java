// Stand-in for the data binding runtime's DataBinderMapper, which the data binding compiler
// generates per app: the binding class of each layout the app binds.
package android.databinding;

import android.view.View;

import app.databinding.AboutBinding;
import app.databinding.ActivityPaymentSummaryBinding;
import app.databinding.ActivityRatingBinding;
import app.databinding.ActivityTabBinding;
import app.databinding.ActivitySignInBinding;
import app.databinding.ActivitySignupBinding;
import app.databinding.ActivityTabReceiptBinding;
import app.databinding.AddCreditCardBinding;
import app.databinding.AddTipBinding;
import app.databinding.AvatarOverlayBinding;
import app.databinding.BookingFormBinding;
import app.databinding.EnterCodeBinding;
import app.databinding.EnterPhoneNumberBinding;
import app.databinding.EnterVerificationCodeBinding;
import app.databinding.IntroductionBinding;
import app.databinding.MyProfileBinding;
import app.databinding.OpenSourceBinding;
import app.databinding.PayAmountBinding;
import app.databinding.PaymentOverlayBinding;
import app.databinding.ToolbarBinding;
import app.databinding.VenueProfileContentBinding;
import app.databinding.VenueProfileMainBinding;

import com.peltevio.R;

/**
 * Only the single-root lookup is written here; the mapper the data binding compiler generates also
 * binds merge layouts from an array of root views and maps a layout tag to its id.
 */
class DataBinderMapper {

    private DataBinderMapper() {
    }

    /**
     * Builds the binding for a view inflated from layoutId, or returns null for a layout that has
     * no binding class.
     */
    static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        switch (layoutId) {
            case R.layout.activity_add_credit_card:
                return AddCreditCardBinding.inflate(view, bindingComponent);
            case R.layout.activity_tab:
                return ActivityTabBinding.bind(view, bindingComponent);
            case R.layout.activity_about:
                return AboutBinding.inflate(view, bindingComponent);
            case R.layout.activity_payment_summary:
                return ActivityPaymentSummaryBinding.bind(view, bindingComponent);
            case R.layout.activity_rating:
                return ActivityRatingBinding.bind(view, bindingComponent);
            case R.layout.activity_sign_in:
                return ActivitySignInBinding.bind(view, bindingComponent);
            case R.layout.activity_signup:
                return ActivitySignupBinding.bind(view, bindingComponent);
            case R.layout.activity_tab_receipt:
                return ActivityTabReceiptBinding.bind(view, bindingComponent);
            case R.layout.activity_add_tip:
                return AddTipBinding.inflate(view, bindingComponent);
            case R.layout.avatar_overlay:
                return AvatarOverlayBinding.bind(view, bindingComponent);
            case R.layout.booking_form:
                return BookingFormBinding.bind(view, bindingComponent);
            case R.layout.activity_enter_code:
                return EnterCodeBinding.inflate(view, bindingComponent);
            case R.layout.activity_enter_phone_number:
                return EnterPhoneNumberBinding.inflate(view, bindingComponent);
            case R.layout.activity_enter_verification_code:
                return EnterVerificationCodeBinding.inflate(view, bindingComponent);
            case R.layout.activity_introduction:
                return IntroductionBinding.inflate(view, bindingComponent);
            case R.layout.my_profile:
                return MyProfileBinding.bind(view, bindingComponent);
            case R.layout.activity_open_source:
                return OpenSourceBinding.inflate(view, bindingComponent);
            case R.layout.activity_pay_amount:
                return PayAmountBinding.inflate(view, bindingComponent);
            case R.layout.payment_overlay:
                return PaymentOverlayBinding.bind(view, bindingComponent);
            case R.layout.toolbar:
                return ToolbarBinding.bind(view, bindingComponent);
            case R.layout.venue_profile_content:
                return VenueProfileContentBinding.bind(view, bindingComponent);
            case R.layout.venue_profile_main:
                return VenueProfileMainBinding.bind(view, bindingComponent);
            default:
                return null;
        }
    }
}
