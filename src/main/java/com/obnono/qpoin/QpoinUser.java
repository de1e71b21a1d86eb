/*
 * Wraps the signed-in Parse user and its customerData JSON behind typed getters. login and logout
 * toggle a static instance, so getInstance returns null before login and after logout. Every
 * getter reads ParseUser.getCurrentUser afresh rather than caching it. Fields under customerData
 * return null only when that object is absent; a missing key inside it yields optString's default
 * instead.
 */
package com.obnono.qpoin;

import com.parse.ParseUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class QpoinUser {
  /**
   * Volatile so a login or logout on one thread is seen by getInstance on another.
   */
  private static volatile QpoinUser instance = null;

  private QpoinUser() {
  }

  public static void login() {
    instance = new QpoinUser();
  }

  public static void logout() {
    // The Parse session is ended before the instance is cleared.
    ParseUser.logOut();
    instance = null;
  }

  public static QpoinUser getInstance() {
    return instance;
  }

  public ParseUser user() {
    return ParseUser.getCurrentUser();
  }

  public String getCustomerId() {
    return user().getObjectId();
  }

  public String getEmail() {
    return user().getEmail();
  }

  public String getFullname() {
    return user().getString(Key.NAME);
  }

  public Date getJoinedAt() {
    return user().getCreatedAt();
  }

  public Date getUpdatedAt() {
    return user().getUpdatedAt();
  }

  // ============================ //
  // ==== CUSTOMER DATA DTO ==== //
  // ============================ //

  public JSONObject getCustomerData() {
    return user().getJSONObject(Key.CUSTOMER_DATA);
  }

  public String getFirstname() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.FIRST_NAME);
  }

  public String getLastname() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.LAST_NAME);
  }

  public String getFacebookUserId() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.FACEBOOK_ID);
  }

  public String getProfilePicture() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.PROFILE_PICTURE);
  }

  public String getCoverPicture() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.COVER_PICTURE);
  }

  public String getProfileLink() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.PROFILE_LINK);
  }

  public String getBirthdayString() {
    return getCustomerData() == null ? null : getCustomerData().optString(Key.BIRTHDAY);
  }

  /**
   * Expects a month/day/year string. Any value that fails to parse yields null, as does absent
   * customer data.
   */
  public Date getBirthday() {
    Date date = null;
    if (getCustomerData() != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
      try {
        date = sdf.parse(getBirthdayString());
      } catch (ParseException ignored) {
      }
    }
    return date;
  }

  /**
   * Capitalizes only the first letter of values at least two characters long, so male becomes
   * Male. A one-character value is returned as stored.
   */
  public String getGender() {
    String gender;
    if (getCustomerData() == null) {
      gender = null;
    } else {
      gender = getCustomerData().optString(Key.GENDER);
      if (gender.length() >= 2) {
        gender = gender.substring(0, 1).toUpperCase() + gender.substring(1);
      }
    }
    return gender;
  }

  // {"min":21}
  public JSONObject getAgeRange() {
    // optJSONObject gives null when the key is missing or does not hold a JSON object.
    return getCustomerData() == null ? null : getCustomerData().optJSONObject(Key.AGE_RANGE);
  }

  /**
   * Field names used on the Parse user and inside its customerData object; interface fields are
   * implicitly public static final.
   */
  interface Key {
    String CUSTOMER_DATA = "customerData";

    // Join From Parse.User
    String NAME = "name";

    // Join from CustomerData DTO
    String FIRST_NAME = "firstname";
    String LAST_NAME = "lastname";
    String FACEBOOK_ID = "facebookId";
    String PROFILE_PICTURE = "profilePicture";
    String COVER_PICTURE = "coverPicture";
    String PROFILE_LINK = "profileLink";
    String BIRTHDAY = "birthday";
    String AGE_RANGE = "ageRange";
    String GENDER = "gender";
  }
}
