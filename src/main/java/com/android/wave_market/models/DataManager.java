/*
 * Keeps this app's local settings and cached lists through one SharedPrefsHelper, and keeps this
 * device's FCM token listed in the Firestore Users collection. Each local method hands its call to
 * the helper and returns what the helper returns, which is null for objects or lists never saved.
 * The token methods read Users/<id> asynchronously, change the token list inside the success
 * callback, and then write the whole document back with set. User ids are first parsed as a double
 * and truncated, so "42" and "42.0" name the same document.
 */
package com.android.wave_market.models;

import android.util.Log;

import com.android.wave_market.models.responsedata.UserModel;
import com.android.wave_market.models.responsedata.dashboarddata.Catagories;
import com.android.wave_market.models.responsedata.dashboarddata.FilterData;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.android.wave_market.models.responsedata.mycart.MyCartData;
import com.android.wave_market.models.responsedata.payment.SaveCard;
import com.android.wave_market.models.responsedata.payment.stripemodels.createcustomerpackage.CreateCustomer;
import com.android.wave_market.models.responsedata.profiledata.EditPageDataOnPasswordChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

public class DataManager {

    /**
     * Every local value is stored through this helper, so the helper given to the constructor
     * decides which preference files are read and written.
     */
    private SharedPrefsHelper mSharedPrefsHelper;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Holds the token list from the last document that removeToken read. It is reassigned on each
     * successful read, and only removeToken reads or writes it.
     */
    ArrayList<Token> fcmtokens;

    /**
     * Keeps the given helper. A null helper fails only later, at the first local call.
     */
    public DataManager(SharedPrefsHelper sharedPrefsHelper) {
        mSharedPrefsHelper = sharedPrefsHelper;
    }

    /**
     * The helper empties its main, cart, search, edit-page and selected-image stores but leaves
     * saved filter data in place.
     */
    public void clear() {
        mSharedPrefsHelper.clear();
    }

    public void clearCart() {
        mSharedPrefsHelper.clearCart();
    }

    public void saveEmailId(String email) {
        mSharedPrefsHelper.putEmail(email);
    }

    public String getEmailId() {
        return mSharedPrefsHelper.getEmail();
    }

    public void saveToken(String token) {
        mSharedPrefsHelper.putToken(token);
    }

    public String getToken() {
        return mSharedPrefsHelper.getToken();
    }

    public void saveUserData(UserModel userData) {
        mSharedPrefsHelper.setUserDataValue(userData);
    }

    /**
     * Returns the stored user, or null when none was saved, because the helper parses an empty
     * default string.
     */
    public UserModel getuserdata() {
        return (UserModel) mSharedPrefsHelper.getUserDataValue(UserModel.class);
    }

    public void saveFilterData(FilterData filterData) {
        mSharedPrefsHelper.setFilterValue(filterData);
    }

    /**
     * Returns null until saveFilterData has stored a value, because the helper parses an empty
     * default string.
     */
    public FilterData getFilterdata() {
        return (FilterData) mSharedPrefsHelper.getFilterValue(FilterData.class);
    }

    public void setPriceDataFilter(boolean setpriceonly) {
        mSharedPrefsHelper.setPriceData(setpriceonly);
    }

    public boolean getPriceData() {
        return mSharedPrefsHelper.getPriceData();
    }

    public void saveCartItem(ArrayList<MyCartData> cartitemdata) {
        mSharedPrefsHelper.saveCartItemsData(cartitemdata);
    }

    public ArrayList<MyCartData> getMyCartData() {
        return mSharedPrefsHelper.getSavedCartData();
    }

    /**
     * Only ever stores true. Nothing here sets the flag back to false, but clear() removes it,
     * after which getLoggedInMode reports false.
     */
    public void setLoggedIn(){
        mSharedPrefsHelper.setLoggedInMode(true);
    }

    public Boolean getLoggedInMode(){
        return mSharedPrefsHelper.getLoggedInMode();
    }

    public void setEditableMode(boolean state) {
        mSharedPrefsHelper.setEditableMode(state);
    }

    public Boolean getEditableMode() {
        return mSharedPrefsHelper.getEditableMode();
    }

    public void saveCard(ArrayList<SaveCard> saveCardArrayList) {
        mSharedPrefsHelper.saveCard(saveCardArrayList);
    }

    public ArrayList<SaveCard> getSavedCard() {
        return mSharedPrefsHelper.getSavedCard();
    }

    public void saveCustomer(ArrayList<CreateCustomer> customerlist) {
        mSharedPrefsHelper.saveCustomerList(customerlist);
    }

    public ArrayList<CreateCustomer> getCustomerlist() {
        return mSharedPrefsHelper.getCustomerList();
    }

    public void saveSellItemImagesList(ArrayList<String> selectedImagesList) {
        mSharedPrefsHelper.saveSellItemImagesList(selectedImagesList);
    }

    public ArrayList<String> getSellItemImagesList() {
        return mSharedPrefsHelper.getSellItemImagesList();
    }

    public void clearSelectedImage() {
        mSharedPrefsHelper.clearSelectedImage();
    }

    public void saveHomeCategories(ArrayList<Catagories> catagoriesArrayList) {
        mSharedPrefsHelper.saveHomeCategoryList(catagoriesArrayList);
    }

    public ArrayList<Catagories> getHomeCategories() {
        return mSharedPrefsHelper.getHomeCategoryList();
    }

    public void saveSearchKeyword(ArrayList<String> searchwordslist) {
        mSharedPrefsHelper.saveSearchHistory(searchwordslist);
    }

    public ArrayList<String> getSearchHistory() {
        return mSharedPrefsHelper.getSearchHistory();
    }

    public void clearSearchHistory() {
        mSharedPrefsHelper.clearSearchHistory();
    }

    public void setExploreToggle(boolean toggle) {
        mSharedPrefsHelper.setExploreToggle(toggle);
    }

    public boolean getExploreToggle() {
        return mSharedPrefsHelper.getExploreToggle();
    }

    /**
     * Saves the whole object as JSON in the helper's edit-page store. removeEditPageData or
     * clear() discards it.
     */
    public void saveEditedPicPath(EditPageDataOnPasswordChange editPageDataOnPasswordChange) {
        mSharedPrefsHelper.setEditPageData(editPageDataOnPasswordChange);
    }

    public EditPageDataOnPasswordChange getEditedPicPath() {
        return (EditPageDataOnPasswordChange) mSharedPrefsHelper.getEditPageData(EditPageDataOnPasswordChange.class);
    }

    public void removeEditPageData() {
        mSharedPrefsHelper.clearEditPagePrefrences();
    }

    /**
     * Registers this device's current FCM token in Users/<id>. It creates the document when it
     * does not exist and appends the token only when it is not already listed. The work runs
     * asynchronously, and only a successful read with a token already generated leads to a write.
     */
    public void getFirebaseTokens(String authorid, String firstname, String lastname, String profileImageUrl) {
        // Turns the id into the document key by parsing it as a double and truncating, so "42.0"
        // becomes 42 and then "42". A non-numeric id throws NumberFormatException before any
        // Firestore call is made.
        final String userId = String.valueOf(Double.valueOf(authorid).intValue()) ;

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("Users").document(userId);
        // Only a successful read is handled. A failed read leads to no write and no log.
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                // toObject gives null when Users/<id> does not exist, which selects the create
                // branch below.
                FcmToken fcmToken = documentSnapshot.toObject(FcmToken.class);
                String fcmTokennew = FirebaseInstanceId.getInstance().getToken();
                // The device token can still be null if it has not been generated yet. In that
                // case nothing is written, and a later call has to register it.
                if (fcmTokennew == null) return;

                //create the fcm token object for user
                if (fcmToken == null) {

                    Token ftoken = new Token();
                    ftoken.setFcmToken(fcmTokennew);
                    ftoken.setStatus(1);
                    ftoken.setCreatedAt(System.currentTimeMillis());
                    ArrayList<Token> tokens = new ArrayList<>();
                    tokens.add(ftoken);
                    FcmToken fcmToken1 = new FcmToken();
                    fcmToken1.setFcmTokens(tokens);
                    fcmToken1.setUserName(firstname + " " + lastname);
                    fcmToken1.setProfileUrl(profileImageUrl);
                    createFirebaseToken(authorid, fcmToken1);

                } else {

                    // The document exists and its list is non-empty, so the token is added only
                    // when no stored entry already holds it.
                    if (fcmToken.getFcmTokens() != null && fcmToken.getFcmTokens().size() > 0) {

                        boolean doesTokenExist = false;

                        for (int i = 0; i < fcmToken.getFcmTokens().size(); i++) {

                            // Matching uses contains, so a stored string that includes the new
                            // token as a substring also counts as present.
                            if (fcmToken.getFcmTokens().get(i).getFcmToken().contains(fcmTokennew)) {
                                doesTokenExist = true;
                                break;
                            }
                        }

                        // The document is rewritten only in this case. When the token is already
                        // listed, nothing is written.
                        if (!doesTokenExist) {

                            Token ftoken = new Token();
                            ftoken.setStatus(1);
                            ftoken.setCreatedAt(System.currentTimeMillis());
                            ftoken.setFcmToken(fcmTokennew);
                            fcmToken.getFcmTokens().add(ftoken);
                            // Passes the normalised userId where the other branches pass authorid.
                            // createFirebaseToken normalises again, and normalising "42" gives
                            // "42", so all branches reach the same document.
                            createFirebaseToken(userId, fcmToken);
                        }

                    } else {
                        // The document exists but has no list or an empty one. Starts a new list
                        // with this token and also refreshes the name and profile URL, which the
                        // branch above leaves as read.
                        Token ftoken = new Token();
                        ftoken.setFcmToken(fcmTokennew);
                        ftoken.setStatus(1);
                        ftoken.setCreatedAt(System.currentTimeMillis());
                        ArrayList<Token> tokens = new ArrayList<>();
                        tokens.add(ftoken);
                        fcmToken.setFcmTokens(tokens);
                        fcmToken.setUserName(firstname + " " + lastname);
                        fcmToken.setProfileUrl(profileImageUrl);
                        createFirebaseToken(authorid, fcmToken);
                    }

                }

            }
        });
    }

    /**
     * Removes entries matching this device's current FCM token from Users/<id>, then writes the
     * whole document back. A missing document or token list leads to no write.
     */
    public void removeToken(int id) {

        // id is already an int, so going through Double returns the same value, and 7 becomes "7".
        final String authorid = String.valueOf(Double.valueOf(id).intValue()) ;

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("Users").document(authorid);
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                FcmToken fcmTokenold = documentSnapshot.toObject(FcmToken.class);

                // A missing document or a missing token list means there is nothing to remove, and
                // no write is made.
                if (fcmTokenold != null && fcmTokenold.getFcmTokens() != null) {

                    fcmtokens = fcmTokenold.getFcmTokens();

                    for (int i = 0; i < fcmtokens.size(); i++) {

                        // Compares case-insensitively against the device token, fetched again on
                        // each pass. If that token is null, equalsIgnoreCase returns false and no
                        // entry is removed.
                        if (fcmtokens.get(i).getFcmToken().equalsIgnoreCase(FirebaseInstanceId.getInstance().getToken())) {

                            fcmtokens.remove(i);

                        }
                    }

                    fcmTokenold.setFcmTokens(fcmtokens);
                    // set replaces the stored document with the filtered list and the other fields
                    // read earlier. No listener is attached, so the outcome is not reported.
                    db.collection("Users").document(authorid).set(fcmTokenold);

                }
            }
        });
    }

    /**
     * Writes fcmToken as the full content of Users/<id>, creating or replacing the document, and
     * only logs the result.
     */
    private void createFirebaseToken(String authorid, FcmToken fcmToken) {

        // Normalises again so callers may pass either a raw id such as "42.0" or one already
        // normalised, such as "42".
        final String userId = String.valueOf(Double.valueOf(authorid).intValue()) ;

        FirebaseFirestore.getInstance().collection("Users").document(userId).set(fcmToken).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                // Logs with an empty tag. A successful write changes no state here.
                Log.d("", "DocumentSnapshot successfully written!");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                Log.w("", "Error writing document", e);
            }
        });

    }
}
