/*
 * Holds one user's profile, location, referral, VIP and credit data as a Realm-persisted object
 * that Gson can fill from JSON. The string constants give the JSON keys. Annotated fields read the
 * key named in @SerializedName, while unannotated fields such as id, distance, balance, email and
 * gender read a key equal to the field name. Plain getters and setters expose each field, and four
 * derived getters build display strings for name, phone and age from the stored fields without
 * changing them.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import io.realm.RealmObject;

public class User extends RealmObject {
    /**
     * These type strings are independent of the staff, marketing and vip boolean fields, and no
     * code in this class converts between the two.
     */
    public static final String USER_TYPE_STAFF = "staff";
    public static final String USER_TYPE_MARKETING = "marketing";
    public static final String USER_TYPE_VIP = "vip";

    public static final String COORDINATES_SET_AT = "coordinates_set_at";
    public static final String LATEST_LATITUDE = "latest_latitude";
    public static final String LATEST_LONGITUDE = "latest_longitude";
    public static final String CREATED_AT = "created_at";
    public static final String LAST_PAYMENT_DATE = "last_payment_date";
    public static final String REFERRER_NAME = "referrer_name";
    public static final String REFERRAL_CODE = "referral_code";
    public static final String REFERRALS = "referrals";
    public static final String USER_VIP_DISCOUNT_RATE = "vip_discount_rate";
    public static final String TOTAL_AMOUNT_SAVED = "total_amount_saved";
    public static final String DISTANCE = "distance";
    public static final String BALANCE = "balance";
    public static final String COUNTRY_CODE = "country_code";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birth_date";
    public static final String IS_ME = "is_me";
    public static final String HAS_ACCEPTED_T_AND_C = "has_accepted_terms_and_conditions";
    public static final String IMAGE_URL = "image_url";
    public static final String CREDIT_IN = "credit_in";
    public static final String CREDIT_OUT = "credit_out";
    public static final String TOTAL_DINING_EXPERIANCES = "total_dining_experiences";
    public static final String PHONE = "mobile";
    public static final String DIAL_CODE = "mobile_country_code";

    /**
     * Boxed Long, so a missing key leaves null, unlike the primitive fields below, which default
     * to 0 or false.
     */
    @SerializedName(value = COORDINATES_SET_AT)
    private Long coordinatesSetAt;

    /**
     * With no annotation, Gson maps the JSON key "id" to this field; it stays null when the key is
     * absent.
     */
    private Integer id;

    /**
     * Primitive, so a missing key reads as 0.0, which cannot be told apart from a real zero
     * coordinate.
     */
    @SerializedName(value = LATEST_LATITUDE)
    private double latestLatitude;

    @SerializedName(value = LATEST_LONGITUDE)
    private double latestLongitude;

    @SerializedName(value = CREATED_AT)
    private String createdAt;

    @SerializedName(value = LAST_PAYMENT_DATE)
    private String lastPaymentDate;

    @SerializedName(value = REFERRAL_CODE)
    private String referralCode;

    @SerializedName(value = REFERRER_NAME)
    private String referrerName;

    @SerializedName(value = USER_VIP_DISCOUNT_RATE)
    private double vipDiscountRate;

    @SerializedName(value = TOTAL_AMOUNT_SAVED)
    private double totalAmountSaved;

    private int distance;

    private double balance;

    @SerializedName(value = COUNTRY_CODE)
    private String countryCode;

    private int referrals;

    @SerializedName(value = FIRST_NAME)
    private String firstName;

    @SerializedName(value = LAST_NAME)
    private String lastName;

    private String email;

    @SerializedName(value = HAS_ACCEPTED_T_AND_C)
    private boolean hasAcceptedTerms;

    private String gender;

    /**
     * Kept as text and parsed only in getAge, so it must be a form Joda's LocalDate accepts, such
     * as ISO year-month-day.
     */
    @SerializedName(value = BIRTHDAY)
    private String dateOfBirth;

    @SerializedName(value = IS_ME)
    private boolean isMe;

    private boolean vip;

    @SerializedName(value = CREDIT_IN)
    private double creditIn;

    @SerializedName(value = CREDIT_OUT)
    private double creditOut;

    /**
     * Integer rather than int, so its getter can return null when the key was missing.
     */
    @SerializedName(value = TOTAL_DINING_EXPERIANCES)
    private Integer totalDiningExperiences;

    @SerializedName(value = DIAL_CODE)
    private String dialCode;

    @SerializedName(value = PHONE)
    private String phoneNumber;

    @SerializedName(value = IMAGE_URL)
    private String imageUrl;

    /**
     * Like vip, these carry no annotation, so they map to the JSON keys "staff" and "marketing"
     * and default to false.
     */
    private boolean staff;
    private boolean marketing;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returning long unboxes the Long field, so this throws NullPointerException while no
     * coordinates time has been set.
     */
    public long getCoordinatesSetAt() {
        return coordinatesSetAt;
    }

    public void setCoordinatesSetAt(long coordinatesSetAt) {
        this.coordinatesSetAt = coordinatesSetAt;
    }

    public double getLatestLatitude() {
        return latestLatitude;
    }

    public void setLatestLatitude(double latestLatitude) {
        this.latestLatitude = latestLatitude;
    }

    public double getLatestLongitude() {
        return latestLongitude;
    }

    public void setLatestLongitude(double latestLongitude) {
        this.latestLongitude = latestLongitude;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(String lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public boolean isStaff() {
        return staff;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    public boolean isMarketing() {
        return marketing;
    }

    public void setMarketing(boolean marketing) {
        this.marketing = marketing;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public double getVipDiscountRate() {
        return vipDiscountRate;
    }

    public void setVipDiscountRate(double vipDiscountRate) {
        this.vipDiscountRate = vipDiscountRate;
    }

    public double getTotalAmountSaved() {
        return totalAmountSaved;
    }

    public void setTotalAmountSaved(double totalAmountSaved) {
        this.totalAmountSaved = totalAmountSaved;
    }

    public int getReferrals() {
        return referrals;
    }

    public void setReferrals(int referrals) {
        this.referrals = referrals;
    }

    public String getReferrerName() {
        return referrerName;
    }

    public void setReferrerName(String referrerName) {
        this.referrerName = referrerName;
    }

    public double getCreditIn() {
        return creditIn;
    }

    public void setCreditIn(double creditIn) {
        this.creditIn = creditIn;
    }

    public double getCreditOut() {
        return creditOut;
    }

    public void setCreditOut(double creditOut) {
        this.creditOut = creditOut;
    }

    /**
     * Defaults to false when the JSON key is missing, since the field is a primitive boolean.
     */
    public boolean hasAcceptedTerms() {
        return hasAcceptedTerms;
    }

    public void setHasAcceptedTerms(boolean hasAcceptedTerms) {
        this.hasAcceptedTerms = hasAcceptedTerms;
    }

    public Integer getTotalDiningExperiences() {
        return totalDiningExperiences;
    }

    public void setTotalDiningExperiences(Integer totalDiningExperiences) {
        this.totalDiningExperiences = totalDiningExperiences;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    /**
     * Joins the first name, a space and the last name's first character, so "Ann" and "Lee" give
     * "Ann L". An empty last name throws StringIndexOutOfBoundsException, and a null one throws
     * NullPointerException.
     */
    public String getShortName() {
        return getFirstName() + " " + getLastName().substring(0, 1);
    }

    /**
     * String concatenation turns a null part into the text "null", so first name "Ann" with no
     * last name gives "Ann null".
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    /**
     * Dial code "44" and number "7000" give "(44) 7000"; a null part prints as "null".
     */
    public String getFormattedPhoneNumber() {
        return "(" + dialCode + ") " + phoneNumber;
    }

    // Age in whole years, or null when no birth date is set
    public String getAge() {
        // yearsBetween counts only completed years up to today in the default time zone, so
        // someone one day short of their thirtieth birthday gets "29". The count is returned as a
        // string, and a birth date string LocalDate cannot parse makes its constructor throw
        // IllegalArgumentException.
        return dateOfBirth != null ? String.valueOf(Years.yearsBetween(new LocalDate(dateOfBirth), new LocalDate()).getYears()) : null;
    }
}
