/*
 * Checks under Robolectric how DataManager keeps this device's push token in the Firestore Users
 * documents. Each test seeds a document or leaves it absent, then calls getFirebaseTokens or
 * removeToken. It then idles the main looper so the queued Firestore callbacks run, and reads the
 * document back through the user and tokens helpers. DataManager and Firestore come from app-wide
 * singletons, so setUp clears persisted Firestore data before every test.
 */
package com.android.wave_market.models;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.wave_market.application.MvpApp;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** This device's push token in Firestore Users/{id}: registered on sign-in, once only, taken out on logout. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTokensTest {

    private DataManager dataManager;
    private String myToken;

    @Before
    public void setUp() {
        // Clears Firestore's persisted local data so a document written by an earlier test cannot
        // satisfy this test's assertions.
        FirebaseFirestore.getInstance().clearPersistence();
        dataManager = ((MvpApp) RuntimeEnvironment.getApplication()).getDataManager();
        // The token DataManager should write, read the same way the tests expect the app to read
        // it, so assertions compare against it rather than a fixed string.
        myToken = FirebaseInstanceId.getInstance().getToken();
    }

    private static DocumentSnapshot user(String id) {
        // Calls getResult right after get(), so it relies on the task already being complete when
        // the helper runs.
        return FirebaseFirestore.getInstance().collection("Users").document(id).get().getResult();
    }

    /**
     * Flattens the stored token list to plain strings in stored order, so tests can compare order
     * and duplicates directly; use it only on documents that have an fcmTokens list.
     */
    private List<String> tokens(String id) {
        List<String> result = new ArrayList<>();
        for (Token token : user(id).toObject(FcmToken.class).getFcmTokens()) {
            result.add(token.getFcmToken());
        }
        return result;
    }

    @Test
    public void createsTheUserDocumentWithThisDevicesToken() {
        // The id is passed as "42.0" but the document read back is "42", so the decimal id string
        // must end up as a whole-number document id.
        dataManager.getFirebaseTokens("42.0", "Ann", "Lee", "http://127.0.0.1/ann.png");
        // Runs the callbacks queued on the main looper so the asynchronous Firestore write lands
        // before the reads below.
        shadowOf(getMainLooper()).idle();

        DocumentSnapshot doc = user("42");
        assertTrue(doc.exists());
        FcmToken stored = doc.toObject(FcmToken.class);
        assertEquals("Ann Lee", stored.getUserName());
        assertEquals("http://127.0.0.1/ann.png", stored.getProfileUrl());
        assertEquals(1, stored.getFcmTokens().size());
        assertEquals(myToken, stored.getFcmTokens().get(0).getFcmToken());
        // A freshly registered token is expected to carry status 1.
        assertEquals(1, stored.getFcmTokens().get(0).getStatus());
    }

    @Test
    public void addsThisDevicesTokenOnceAndRemoveTokenTakesItOut() {
        // Users/43 already lists the token of the user's other phone
        Map<String, Object> otherPhone = new HashMap<>();
        otherPhone.put("fcmToken", "other-phone-token");
        otherPhone.put("status", 1);
        otherPhone.put("createdAt", 1000L);
        List<Object> list = new ArrayList<>();
        list.add(otherPhone);
        Map<String, Object> doc = new HashMap<>();
        doc.put("fcmTokens", list);
        doc.put("userName", "Bob Stone");
        doc.put("profileUrl", "");
        // Seeds the document with raw maps whose keys match the FcmToken and Token fields, as
        // another device would have left it.
        FirebaseFirestore.getInstance().collection("Users").document("43").set(doc);

        dataManager.getFirebaseTokens("43", "Robert", "Stone", "x");
        shadowOf(getMainLooper()).idle();
        List<String> afterFirst = tokens("43");
        // The other phone's token stays first and this device's token is appended after it.
        assertEquals(2, afterFirst.size());
        assertEquals("other-phone-token", afterFirst.get(0));
        assertEquals(myToken, afterFirst.get(1));
        // The existing name "Bob Stone" survives, so registering on an existing document must not
        // overwrite it with "Robert Stone".
        assertEquals("Bob Stone", user("43").toObject(FcmToken.class).getUserName());

        dataManager.getFirebaseTokens("43", "Robert", "Stone", "x");
        shadowOf(getMainLooper()).idle();
        // A second registration with the same token must leave the list exactly as after the
        // first, with no duplicate entry.
        assertEquals(afterFirst, tokens("43"));

        // removeToken takes the user id as an int, unlike getFirebaseTokens, which takes a string.
        dataManager.removeToken(43);
        shadowOf(getMainLooper()).idle();
        List<String> afterRemove = tokens("43");
        assertEquals(1, afterRemove.size());
        assertEquals("other-phone-token", afterRemove.get(0));
        // Removing the token must only change the list, leaving the rest of the document in place.
        assertNotNull(user("43").toObject(FcmToken.class).getUserName());
    }

    @Test
    public void removeTokenLeavesADocumentWithoutTokensAsItIs() {
        // Users/44 has a name but no token list yet
        Map<String, Object> doc = new HashMap<>();
        doc.put("userName", "Cy Park");
        doc.put("profileUrl", "");
        FirebaseFirestore.getInstance().collection("Users").document("44").set(doc);

        dataManager.removeToken(44);
        shadowOf(getMainLooper()).idle();
        assertEquals("Cy Park", user("44").toObject(FcmToken.class).getUserName());
        // A document with no fcmTokens field must not gain one, not even an empty list, when
        // removeToken runs.
        assertNull(user("44").toObject(FcmToken.class).getFcmTokens());
    }
}
