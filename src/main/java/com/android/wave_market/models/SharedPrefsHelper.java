/*
 * Stores the app's local state in six private SharedPreferences files. Strings and booleans are
 * saved directly, while objects and lists are saved as Gson JSON strings under one key each. Each
 * save commits asynchronously with apply, and each read parses the stored string again, so an
 * object comes back as a new instance rather than the one passed in. Keys never written fall back
 * to defaults: null for strings, false for most flags, true for the explore toggle, and null for
 * objects and lists, because Gson parses the empty default string as null. Keeping the data in
 * separate files lets the cart, search, edit-page and selected-image data be cleared one at a
 * time.
 */
package com.android.wave_market.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.models.responsedata.payment.SaveCard;
import com.android.wave_market.models.responsedata.payment.stripemodels.createcustomerpackage.CreateCustomer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefsHelper {

    /**
     * Key of the selected-image list inside the SELECTED_ITEM_Images_PREFS file.
     */
    public static final String SELECTEDIMAGES = "SELECTEDIMAGES";
    /**
     * File names. MY_PREFS holds most single values plus the cards, customers and home categories.
     */
    public static final String MY_PREFS = "MY_PREFS";
    public static final String CART_PREFS = "CART_PREFS";
    public static final String SEARCH_PREFS = "SEARCH_PREFS";
    public static final String FILTERDATA_PREFS = "FILTERDATA_PREFS";
    public static final String EDITPAGEDATA_PREFS = "EDITPAGEDATA_PREFS";
    public static final String SELECTED_ITEM_Images_PREFS = "SELECTED_ITEM_Images_PREFS";
    /**
     * Keys inside those files, each used by one save/get pair below. The login and editable flags
     * use literal keys instead.
     */
    public static final String EMAIL = "EMAIL";
    public static final String TOKEN = "TOKEN";
    public static final String USER_DATA = "USER_DATA";
    public static final String FILTER_DATA = "FILTER_DATA";
    public static final String setPriceonly = "setPriceonly";
    public static final String CARTLIST = "CARTLIST";
    public static final String SAVECARD = "SAVECARD";
    public static final String SAVECUSTOMERLIST = "SAVECUSTOMERLIST";
    public static final String HOMECATEGORIES = "HOMECATEGORIES";
    public static final String SEARCHKEYWORDS = "SEARCHKEYWORDS";
    public static final String EXPLORETOGGLE = "EXPLORETOGGLE";
    public static final String EDITPAGEDATATEMP = "EDITPAGEDATATEMP";


    /**
     * One handle per file, all opened in the constructor with MODE_PRIVATE.
     */
    SharedPreferences mSharedPreferences;
    SharedPreferences mCartPrefrences;
    SharedPreferences mSearchPrefrences;
    SharedPreferences mFilterPrefrences;
    SharedPreferences mEditPagePrefrences;
    SharedPreferences mSelectedItmesImages;

    public SharedPrefsHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        mCartPrefrences = context.getSharedPreferences(CART_PREFS, Context.MODE_PRIVATE);
        mSearchPrefrences = context.getSharedPreferences(SEARCH_PREFS, Context.MODE_PRIVATE);
        mFilterPrefrences = context.getSharedPreferences(FILTERDATA_PREFS, Context.MODE_PRIVATE);
        mEditPagePrefrences = context.getSharedPreferences(EDITPAGEDATA_PREFS, Context.MODE_PRIVATE);
        mSelectedItmesImages = context.getSharedPreferences(SELECTED_ITEM_Images_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Empties five of the six files. mFilterPrefrences is not cleared, so saved filter data
     * survives this call. apply returns before the disk writes finish.
     */
    public void clear() {
        mSharedPreferences.edit().clear().apply();
        mCartPrefrences.edit().clear().apply();
        mSearchPrefrences.edit().clear().apply();
        mEditPagePrefrences.edit().clear().apply();
        mSelectedItmesImages.edit().clear().apply();
    }

    // email
    public void putEmail(String email) {
        mSharedPreferences.edit().putString(EMAIL, email).apply();
    }

    public String getEmail() {
        return mSharedPreferences.getString(EMAIL, null);
    }

    public void putToken(String token) {
        mSharedPreferences.edit().putString(TOKEN, token).apply();
    }

    public String getToken() {
        return mSharedPreferences.getString(TOKEN, null);
    }


    /**
     * Serialises any object to JSON under USER_DATA. Only the object's fields are kept, so reading
     * it back needs a class with matching fields.
     */
    public void setUserDataValue(Object object) {

        String jsonString = new Gson().toJson(object);
        mSharedPreferences.edit().putString(USER_DATA, jsonString).apply();
    }

    /**
     * Parses USER_DATA into the given class. If nothing was saved, the empty default makes Gson
     * return null, and the caller casts the result.
     */
    public Object getUserDataValue(Class classOfT) {
        String dataValueString = mSharedPreferences.getString(USER_DATA, "");
        return mGson().fromJson(dataValueString, classOfT);

    }

    /**
     * Written to the filter file, which clear() leaves untouched, so this value persists across
     * clear().
     */
    public void setFilterValue(Object object) {

        String jsonString = new Gson().toJson(object);
        mFilterPrefrences.edit().putString(FILTER_DATA, jsonString).apply();

    }

    /**
     * Returns null until setFilterValue has stored something.
     */
    public Object getFilterValue(Class classOfT) {
        String jsonString = mFilterPrefrences.getString(FILTER_DATA, "");
        return mGson().fromJson(jsonString, classOfT);
    }

    public void setPriceData(boolean setPrice) {
        mSharedPreferences.edit().putBoolean(setPriceonly, setPrice).apply();
    }

    /**
     * Reads false until setPriceData stores a value.
     */
    public boolean getPriceData() {
        return mSharedPreferences.getBoolean(setPriceonly, false);
    }

    /**
     * Login flag under a literal key. After clear() removes it, this returns false.
     */
    public boolean getLoggedInMode() {
        return mSharedPreferences.getBoolean("IS_LOGGED_IN", false);
    }

    public void setLoggedInMode(boolean loggedIn) {
        mSharedPreferences.edit().putBoolean("IS_LOGGED_IN", loggedIn).apply();
    }

    public boolean getEditableMode() {
        return mSharedPreferences.getBoolean("IS_EDITABLE", false);
    }

    public void setEditableMode(boolean editable) {
        mSharedPreferences.edit().putBoolean("IS_EDITABLE", editable).apply();
    }

    /**
     * Stores the whole cart as one JSON array and replaces any earlier cart. A null list is stored
     * as the JSON text null, which reads back as null.
     */
    public void saveCartItemsData(ArrayList<MyCartData> cartitemdata) {
        String jsonString = mGson().toJson(cartitemdata);
        mCartPrefrences.edit().putString(CARTLIST, jsonString).apply();
    }

    /**
     * The List<MyCartData> TypeToken makes Gson build MyCartData elements instead of generic maps,
     * and Gson creates an ArrayList for a List type. With no saved cart the result is null, not an
     * empty list.
     */
    public ArrayList<MyCartData> getSavedCartData() {
        String jsonString = mCartPrefrences.getString(CARTLIST, "");
        Type type = new TypeToken<List<MyCartData>>() {
        }.getType();
        return mGson().fromJson(jsonString, type);
    }

    /**
     * Empties only the cart file, so all other data is kept.
     */
    public void clearCart() {
        mCartPrefrences.edit().clear().apply();
    }

    /**
     * Cards are kept in the main file, so clear() removes them while clearCart() does not.
     */
    public void saveCard(ArrayList<SaveCard> saveCardArrayList) {
        String jsonString = mGson().toJson(saveCardArrayList);
        mSharedPreferences.edit().putString(SAVECARD, jsonString).apply();
    }

    public ArrayList<SaveCard> getSavedCard() {
        String jsonString = mSharedPreferences.getString(SAVECARD, "");
        Type type = new TypeToken<List<SaveCard>>() {
        }.getType();
        return mGson().fromJson(jsonString, type);
    }

    public void saveCustomerList(ArrayList<CreateCustomer> customers) {
        String jsonString = mGson().toJson(customers);
        mSharedPreferences.edit().putString(SAVECUSTOMERLIST, jsonString).apply();
    }

    /**
     * Returns null when no customer list was saved.
     */
    public ArrayList<CreateCustomer> getCustomerList() {
        String jsonString = mSharedPreferences.getString(SAVECUSTOMERLIST, "");
        Type type = new TypeToken<List<CreateCustomer>>() {
        }.getType();
        return mGson().fromJson(jsonString, type);
    }

    /**
     * Image paths live in their own file so clearSelectedImage can drop them without touching any
     * other data.
     */
    public void saveSellItemImagesList(ArrayList<String> selectedImages) {
        String jsonString = mGson().toJson(selectedImages);
        mSelectedItmesImages.edit().putString(SELECTEDIMAGES, jsonString).apply();

    }

    public ArrayList<String> getSellItemImagesList() {
        String jsonString = mSelectedItmesImages.getString(SELECTEDIMAGES, "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return mGson().fromJson(jsonString, type);
    }

    public void clearSelectedImage(){
        mSelectedItmesImages.edit().clear().apply();
    }

    public void saveHomeCategoryList(ArrayList<Catagories> catagoriesArrayList) {
        String jsonString = mGson().toJson(catagoriesArrayList);
        mSharedPreferences.edit().putString(HOMECATEGORIES, jsonString).apply();
    }

    public ArrayList<Catagories> getHomeCategoryList() {
        String jsonString = mSharedPreferences.getString(HOMECATEGORIES, "");
        Type type = new TypeToken<List<Catagories>>() {
        }.getType();
        return mGson().fromJson(jsonString, type);
    }

    /**
     * Replaces the whole stored history with the given list. Callers add a keyword by saving the
     * full list again.
     */
    public void saveSearchHistory(ArrayList<String> searchwordslist) {
        String jsonString = mGson().toJson(searchwordslist);
        mSearchPrefrences.edit().putString(SEARCHKEYWORDS, jsonString).apply();
    }

    public ArrayList<String> getSearchHistory() {
        String jsonString = mSearchPrefrences.getString(SEARCHKEYWORDS, "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return mGson().fromJson(jsonString, type);
    }

    public void clearSearchHistory() {
        mSearchPrefrences.edit().clear().apply();
    }

    /**
     * Takes a Boolean, so a null argument throws when it is unboxed for putBoolean.
     */
    public void setExploreToggle(Boolean yesOrNo) {
        mSharedPreferences.edit().putBoolean(EXPLORETOGGLE, yesOrNo).apply();
    }

    public boolean getExploreToggle() {
        // Defaults to true, unlike the other flags, so the toggle reads as on before it is first
        // set.
        return mSharedPreferences.getBoolean(EXPLORETOGGLE, true);
    }

    /**
     * Saved in the edit-page file so clearEditPagePrefrences can discard it without touching the
     * user data.
     */
    public void setEditPageData(Object object) {

        String jsonString = new Gson().toJson(object);
        mEditPagePrefrences.edit().putString(EDITPAGEDATATEMP, jsonString).apply();
    }

    public Object getEditPageData(Class classOfT) {
        String dataValueString = mEditPagePrefrences.getString(EDITPAGEDATATEMP, "");
        return mGson().fromJson(dataValueString, classOfT);

    }

    public void clearEditPagePrefrences() {
        mEditPagePrefrences.edit().clear().apply();
    }

    /**
     * Creates a new default Gson on each call. The set methods for user, filter and edit-page data
     * build their own in the same way.
     */
    private Gson mGson() {
        return new Gson();
    }
}
