/*
 * Holds one venue's record as a Realm-persisted object that Gson can also fill from JSON, with
 * snake_case keys mapped onto camelCase fields through @SerializedName. Every public getter and
 * setter goes through a realmGet$/realmSet$ pair instead of touching the field, and those pairs,
 * required by VenueRealmProxyInterface, are where the backing fields are read and written. A few
 * derived helpers build display text from the stored labels, district and distance, and test the
 * distance and status. Most fields are boxed and may be null, but the helpers that return
 * primitives unbox them, so those fields must hold a value before such a helper is called.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import com.peltevio.util.DistanceFormat;

import io.realm.RealmObject;
import io.realm.VenueRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Extending RealmObject makes the fields below the persisted schema, and implementing
 * VenueRealmProxyInterface fixes the accessor pairs every field needs, so a new field requires its
 * own realmGet$/realmSet$ pair as well as its public accessors.
 */
public class Venue extends RealmObject implements VenueRealmProxyInterface {
    public static final String DISTANCE = "distance";
    public static final String NAME = "name";
    public static final String SHORT_NAME = "short_name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String MAX_TAB_DISTANCE = "max_tab_distance";
    public static final String INTEGRATED = "integrated";
    public static final String STATUS = "status";
    public static final String LIST_IMAGE = "list_image";
    public static final String DESCRIPTION = "description";
    public static final String POSTCODE = "postcode";
    public static final String ADDRESS = "address";
    public static final String DISTRICT = "district";
    public static final String PHONE = "phone";
    public static final String VENUE_TYPE = "venue_type";
    public static final String VENUE_TYPE_LABEL = "venue_type_label";
    public static final String CUISINE_TYPE_LABEL = "cuisine_type_label";
    public static final String MIN_GRATUITY = "min_gratuity";
    public static final String COUNTRY_CODE = "country_code";
    public static final String VAT_NUMBER = "vat_number";
    public static final String DEFAULT_OVER_TIP = "default_over_tip";
    public static final String WEBSITE = "website";
    public static final String RATING_WEBSITE = "rating_website";
    public static final String HIDE_ADDITIONAL_TIP = "hide_additional_tip";
    public static final String CATEGORY_TAG_LIST = "category_tag_list";
    public static final String LOCATION_TAG_LIST = "location_tag_list";
    public static final String ACCEPTS_BOOKING = "accepts_booking";
    public static final String LOGO_IMAGE_URL = "logo_image";

    /**
     * isActive compares the stored status with this value, so a status of 1 counts as active and
     * any other non-null status does not.
     */
    public static final int STATUS_ACTIVE = 1;
    private static final int STATUS_COMING_SOON = 2;
    private static final int TYPE_BAR = 3;
    private static final int TYPE_CAFE = 6;
    private static final int TYPE_CLUB = 2;
    private static final int TYPE_MEMBERS_CLUB = 5;
    private static final int TYPE_RESTAURANT = 1;
    private static final int TYPE_RESTAURANT_AND_BAR = 4;


    /**
     * Null means no distance is known, in which case the district-and-distance text is empty;
     * isTooFar unboxes it and needs it non-null.
     */
    private Integer distance;
    private String name;
    @SerializedName(value = SHORT_NAME)
    private String shortName;
    private Double latitude;
    private Double longitude;
    @SerializedName(value = MAX_TAB_DISTANCE)
    private Integer maxTabDistance;
    /**
     * Boxed so it can be absent in JSON, although isIntegrated returns a primitive and needs a
     * value.
     */
    private Boolean integrated;
    private Integer status;
    @SerializedName(value = LIST_IMAGE)
    private String imageUrl;
    @SerializedName(value = MIN_GRATUITY)
    private Double minGratuity;
    private Integer id;
    private String description;
    private String address;
    private String district;
    private String postcode;
    private String phone;
    /**
     * The numeric venue type arrives under "venue_type"; the text shown to users is kept
     * separately in venueTypeLabel.
     */
    @SerializedName(value = VENUE_TYPE)
    private Integer type;
    @SerializedName(value = COUNTRY_CODE)
    private String countryCode;
    @SerializedName(value = VAT_NUMBER)
    private String vatNumber;
    @SerializedName(value = DEFAULT_OVER_TIP)
    private Double defaultOverTip;
    private String website;
    @SerializedName(value = RATING_WEBSITE)
    private String ratingWebsite;
    @SerializedName(value = HIDE_ADDITIONAL_TIP)
    private Boolean hideAdditionalTip;
    @SerializedName(value = CATEGORY_TAG_LIST)
    private String categoryTagList;
    @SerializedName(value = LOCATION_TAG_LIST)
    private String locationTagList;
    /**
     * Arrives under "accepts_booking" and is exposed through isBookable and setBookable rather
     * than a getter named after the field.
     */
    @SerializedName(value = ACCEPTS_BOOKING)
    private Boolean booking;
    @SerializedName(value = VENUE_TYPE_LABEL)
    private String venueTypeLabel;
    @SerializedName(value = CUISINE_TYPE_LABEL)
    private String cuisineTypeLabel;
    @SerializedName(value = LOGO_IMAGE_URL)
    private String logoImageUrl;


    /**
     * Plain instances created with new are not RealmObjectProxy, so the injection step below is
     * skipped for them and they behave as ordinary objects.
     */
    public Venue() {
        super();
        // Managed Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The public accessors call realmGet$/realmSet$ rather than the field so that Java's virtual
     * dispatch sends every access through any subclass that overrides those pairs.
     */
    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getShortName() {
        return realmGet$shortName();
    }

    public void setShortName(String shortName) {
        realmSet$shortName(shortName);
    }

    public Double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(Double latitude) {
        realmSet$latitude(latitude);
    }

    public Double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(Double longitude) {
        realmSet$longitude(longitude);
    }

    public Integer getMaxTabDistance() {
        return realmGet$maxTabDistance();
    }

    public void setMaxTabDistance(Integer maxTabDistance) {
        realmSet$maxTabDistance(maxTabDistance);
    }

    public String getDistrict() {
        return realmGet$district();
    }

    public void setDistrict(String district) {
        realmSet$district(district);
    }

    public String getPostcode() {
        return realmGet$postcode();
    }

    public void setPostcode(String postcode) {
        realmSet$postcode(postcode);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public Integer getType() {
        return realmGet$type();
    }

    public void setType(Integer type) {
        realmSet$type(type);
    }

    public Integer getDistance() {
        return realmGet$distance();
    }

    public void setDistance(Integer distance) {
        realmSet$distance(distance);
    }

    public Integer getStatus() {
        return realmGet$status();
    }

    public void setStatus(Integer status) {
        realmSet$status(status);
    }

    public Double getMinGratuity() {
        return realmGet$minGratuity();
    }

    public void setMinGratuity(Double minGratuity) {
        realmSet$minGratuity(minGratuity);
    }

    public String getCountryCode() {
        return realmGet$countryCode();
    }

    public void setCountryCode(String countryCode) {
        realmSet$countryCode(countryCode);
    }

    public String getVatNumber() {
        return realmGet$vatNumber();
    }

    public void setVatNumber(String vatNumber) {
        realmSet$vatNumber(vatNumber);
    }

    public Double getDefaultOverTip() {
        return realmGet$defaultOverTip();
    }

    public void setDefaultOverTip(Double defaultOverTip) {
        realmSet$defaultOverTip(defaultOverTip);
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public void setWebsite(String website) {
        realmSet$website(website);
    }

    public String getRatingWebsite() {
        return realmGet$ratingWebsite();
    }

    public void setRatingWebsite(String ratingWebsite) {
        realmSet$ratingWebsite(ratingWebsite);
    }

    /**
     * Returns the stored Boolean unchanged, so callers get null when the JSON had no
     * hide_additional_tip key and must handle that case.
     */
    public Boolean shouldHideAdditionalTip() {
        return realmGet$hideAdditionalTip();
    }

    public void setHideAdditionalTip(Boolean hideAdditionalTip) {
        realmSet$hideAdditionalTip(hideAdditionalTip);
    }

    /**
     * The Boolean from realmGet$integrated is unboxed on return, so a null field throws
     * NullPointerException here instead of reading as false.
     */
    public boolean isIntegrated() {
        return realmGet$integrated();
    }

    public void setIntegrated(boolean integrated) {
        realmSet$integrated(integrated);
    }

    public String getCategoryTagList() {
        return realmGet$categoryTagList();
    }

    public void setCategoryTagList(String categoryTagList) {
        realmSet$categoryTagList(categoryTagList);
    }

    public String getLocationTagList() {
        return realmGet$locationTagList();
    }

    public void setLocationTagList(String locationTagList) {
        realmSet$locationTagList(locationTagList);
    }

    /**
     * Same unboxing as isIntegrated: a venue whose booking field was never set throws
     * NullPointerException rather than returning false.
     */
    public boolean isBookable() {
        return realmGet$booking();
    }

    /**
     * Autoboxes the primitive, so this setter always stores true or false and never null.
     */
    public void setBookable(boolean bookable) {
        realmSet$booking(bookable);
    }

    public String getVenueTypeLabel() {
        return realmGet$venueTypeLabel();
    }

    public void setVenueTypeLabel(String venueType) {
        realmSet$venueTypeLabel(venueType);
    }

    public String getCuisineTypeLabel() {
        return realmGet$cuisineTypeLabel();
    }

    public void setCuisineTypeLabel(String cuisineType) {
        realmSet$cuisineTypeLabel(cuisineType);
    }

    public String getLogoImageUrl() {
        return realmGet$logoImageUrl();
    }

    public void setLogoImageUrl(String logoImageUrl) {
        realmSet$logoImageUrl(logoImageUrl);
    }

    /**
     * Joins the cuisine label and the venue label with a middle dot, or returns the venue label
     * alone when there is no cuisine label; for example "Italian" and "Restaurant" give "Italian ·
     * Restaurant". The venue label is not checked, so a null one with a cuisine of "Italian"
     * yields "Italian · null", and a null one without a cuisine yields null.
     */
    public String getFormattedTypeName() {
        return getCuisineTypeLabel() == null ?
                getVenueTypeLabel() : getCuisineTypeLabel() + " \u00b7 " + getVenueTypeLabel();
    }

    /**
     * Builds an optional "district · " prefix and then a distance phrase. A null distance returns
     * "" at once, even when a district is set. A null or empty district drops the prefix.
     * Distances above 100 are formatted by DistanceFormat.formatDistance and followed by " away";
     * 100 or less, including zero and negatives, give "Nearby". Example: district "Soho" with
     * distance 40 gives "Soho · Nearby", and distance 250 with no district gives the formatted 250
     * plus " away".
     */
    public String getdDistrictAndFormattedDistance() {
        return getDistance() == null ? "" :
                (getDistrict() == null ? "" :
                        getDistrict().isEmpty() ? "" : getDistrict() + " \u00b7 ")
                        + (getDistance() > 100 ? DistanceFormat.formatDistance(getDistance()) + " away" : "Nearby");
    }

    /**
     * The comparison is strict, so a distance equal to maxDistance is not too far: 500 against 500
     * returns false and 501 returns true. The stored Integer is unboxed, so a null distance throws
     * NullPointerException.
     */
    public boolean isTooFar(int maxDistance) {
        return realmGet$distance() > maxDistance;
    }

    /**
     * The Integer is unboxed to compare with the int constant, so a null status throws
     * NullPointerException rather than returning false.
     */
    public boolean isActive() {
        return realmGet$status() == STATUS_ACTIVE;
    }

    /**
     * These overrides implement VenueRealmProxyInterface and are the only code that touches the
     * backing fields. Keep each pair in step with its field's name and type.
     */
    @Override
    public Integer realmGet$distance() {
        // Reads the field directly; the public getDistance reaches this method through dispatch,
        // which is what lets an overriding subclass stand in for every read.
        return this.distance;
    }

    @Override
    public void realmSet$distance(Integer distance) {
        this.distance = distance;

    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;

    }

    @Override
    public String realmGet$shortName() {
        return this.shortName;
    }

    @Override
    public void realmSet$shortName(String shortName) {
        this.shortName = shortName;

    }

    @Override
    public Double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public void realmSet$latitude(Double latitude) {
        this.latitude = latitude;

    }

    @Override
    public Double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public void realmSet$longitude(Double longitude) {
        this.longitude = longitude;

    }

    @Override
    public Integer realmGet$maxTabDistance() {
        return this.maxTabDistance;
    }

    @Override
    public void realmSet$maxTabDistance(Integer maxTabDistance) {
        this.maxTabDistance = maxTabDistance;

    }

    /**
     * The Boolean type matches the interface signature, so null passes through here and only
     * becomes an error when isIntegrated unboxes it.
     */
    @Override
    public Boolean realmGet$integrated() {
        return this.integrated;
    }

    @Override
    public void realmSet$integrated(Boolean integrated) {
        this.integrated = integrated;

    }

    /**
     * Both isActive and getStatus read this value, so it is the one place a status change has to
     * reach for both.
     */
    @Override
    public Integer realmGet$status() {
        return this.status;
    }

    @Override
    public void realmSet$status(Integer status) {
        this.status = status;

    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

    }

    @Override
    public Double realmGet$minGratuity() {
        return this.minGratuity;
    }

    @Override
    public void realmSet$minGratuity(Double minGratuity) {
        this.minGratuity = minGratuity;

    }

    /**
     * The id is stored like any other field; nothing in this class uses it for equality, lookup or
     * ordering.
     */
    @Override
    public Integer realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;

    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;

    }

    @Override
    public String realmGet$address() {
        return this.address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;

    }

    @Override
    public String realmGet$district() {
        return this.district;
    }

    @Override
    public void realmSet$district(String district) {
        this.district = district;

    }

    @Override
    public String realmGet$postcode() {
        return this.postcode;
    }

    @Override
    public void realmSet$postcode(String postcode) {
        this.postcode = postcode;

    }

    @Override
    public String realmGet$phone() {
        return this.phone;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;

    }

    @Override
    public Integer realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$type(Integer type) {
        this.type = type;

    }

    @Override
    public String realmGet$countryCode() {
        return this.countryCode;
    }

    @Override
    public void realmSet$countryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String realmGet$vatNumber() {
        return this.vatNumber;
    }

    @Override
    public void realmSet$vatNumber(String vatNumber) {
        this.vatNumber = vatNumber;

    }

    @Override
    public Double realmGet$defaultOverTip() {
        return this.defaultOverTip;
    }

    @Override
    public void realmSet$defaultOverTip(Double defaultOverTip) {
        this.defaultOverTip = defaultOverTip;
    }

    @Override
    public String realmGet$website() {
        return this.website;
    }

    @Override
    public void realmSet$website(String website) {
        this.website = website;
    }

    @Override
    public String realmGet$ratingWebsite() {
        return this.ratingWebsite;
    }

    @Override
    public void realmSet$ratingWebsite(String ratingWebsite) {
        this.ratingWebsite = ratingWebsite;
    }

    /**
     * Backs shouldHideAdditionalTip, which passes this Boolean through as is, null included.
     */
    @Override
    public Boolean realmGet$hideAdditionalTip() {
        return this.hideAdditionalTip;
    }

    /**
     * Stores the value under hideAdditionalTip whatever the parameter is called, and accepts null,
     * unlike nothing else on this path.
     */
    @Override
    public void realmSet$hideAdditionalTip(Boolean ignoreGratuity) {
        this.hideAdditionalTip = ignoreGratuity;
    }

    @Override
    public String realmGet$categoryTagList() {
        return this.categoryTagList;
    }

    @Override
    public void realmSet$categoryTagList(String categoryTagList) {
        this.categoryTagList = categoryTagList;
    }

    @Override
    public String realmGet$locationTagList() {
        return this.locationTagList;
    }

    @Override
    public void realmSet$locationTagList(String locationTagList) {
        this.locationTagList = locationTagList;
    }

    /**
     * Backs isBookable, which unboxes this value, so a null stored here surfaces as an exception
     * there.
     */
    @Override
    public Boolean realmGet$booking() {
        return this.booking;
    }

    /**
     * Accepts null, which setBookable never passes since it boxes a primitive; a null can still
     * arrive through this method or through Gson.
     */
    @Override
    public void realmSet$booking(Boolean booking) {
        this.booking = booking;
    }

    /**
     * Used by getFormattedTypeName both on its own and after the cuisine label, so its value
     * appears in every formatted type name.
     */
    @Override
    public String realmGet$venueTypeLabel() {
        return this.venueTypeLabel;
    }

    @Override
    public void realmSet$venueTypeLabel(String venueType) {
        this.venueTypeLabel = venueType;
    }

    /**
     * getFormattedTypeName uses null here, and not an empty string, to decide whether to print the
     * cuisine part.
     */
    @Override
    public String realmGet$cuisineTypeLabel() {
        return this.cuisineTypeLabel;
    }

    @Override
    public void realmSet$cuisineTypeLabel(String cuisineType) {
        this.cuisineTypeLabel = cuisineType;
    }

    @Override
    public String realmGet$logoImageUrl() {
        return this.logoImageUrl;
    }

    /**
     * Like every setter in this group, writes the field with no checks, so any validation of the
     * URL has to happen before this call.
     */
    @Override
    public void realmSet$logoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

}
