/*
 * Drives the Login, SignUp and ForgotPassword screens through their views, typing into fields and
 * clicking buttons. Results are checked in three places: the screen opened next, the session held
 * by DataManager, and the backend's user list or Firestore. Refusals are read from the latest
 * dialog's message once the main looper has shown it. Two tests press back before the network
 * answer and then use TestApp.quiet to prove that no dialog shows up late.
 */
package com.android.wave_market.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wave_market.R;
import com.android.wave_market.TestApp;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.message.FcmToken;
import com.android.wave_market.models.responsedata.dashboarddata.message.Token;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Sign up, log in and forgot password, started from the Login screen the app opens with no session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        TestApp.backend();
        FirebaseFirestore.getInstance().clearPersistence(); // ids repeat after a backend reset elsewhere in the suite
    }

    @After
    public void tearDown() {
        TestApp.endTest();
    }

    /**
     * Sets the whole text at once, without key events; the id must belong to an EditText or the
     * cast fails.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The message of the dialog on top, once one is showing. */
    private static String dialogText() {
        // waitUntil idles the main looper between checks, so a dialog posted from a network
        // callback gets shown. It fails with an AssertionError after 15 seconds.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Reads the app's message view inside the dialog; a dialog without atvTextMessage would
        // make this throw a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atvTextMessage)).getText().toString();
    }

    private static List<String> firestoreTokens(String userId) {
        // Takes the task's result straight away, so it holds whatever Firestore has by then;
        // toObject gives null for a missing document.
        FcmToken doc = FirebaseFirestore.getInstance().collection("Users").document(userId).get().getResult().toObject(FcmToken.class);
        List<String> tokens = new ArrayList<>();
        // A user whose device has not registered yet yields an empty list instead of an error, so
        // callers can keep polling.
        if (doc != null) for (Token t : doc.getFcmTokens()) tokens.add(t.getFcmToken());
        return tokens;
    }

    private static JsonObject backendUser(String email) {
        // Scans the backend's user records in order and matches on the "email" field; null means
        // no account was made.
        for (JsonObject u : backend.BackendServer.users()) if (email.equals(u.get("email").getAsString())) return u;
        return null;
    }

    private static Activity loginScreen() {
        // Nothing in this class stores a session, so launch must land on Login; the assert makes a
        // wrong start fail here rather than later.
        Activity login = TestApp.launch();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static Activity signUpScreen() {
        Activity login = loginScreen();
        // The click makes Login start SignUpActivity; next reads that started intent and builds
        // the screen.
        login.findViewById(R.id.atvSignupBT).performClick();
        Activity signUp = TestApp.next(login);
        assertTrue(signUp instanceof SignUpActivity);
        return signUp;
    }

    /** Finishing screen, then the screen it opened. */
    private static Activity after(Activity screen) {
        // The screen finishes only after the network answer; calling next earlier would find no
        // started intent and fail its assertNotNull.
        TestApp.waitUntil(screen::isFinishing);
        return TestApp.next(screen);
    }

    @Test
    public void signUpOpensMainAndRegistersThisDevice() {
        Activity signUp = signUpScreen();
        // nanoTime keeps the email unique across tests that share one backend.
        String email = "new" + System.nanoTime() + "@example.com";
        type(signUp, R.id.aetEmailid, email);
        type(signUp, R.id.aetPassword, "secret12");
        type(signUp, R.id.aetConfirmPassword, "secret12");
        signUp.findViewById(R.id.abtSignupBT).performClick();

        Activity main = after(signUp);
        assertTrue(main instanceof MainActivity);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        JsonObject user = backendUser(email);
        assertNotNull(user);
        String id = user.get("id").getAsString();
        // The locally saved user id must equal the backend record's id, which shows the signup
        // answer became the session.
        assertEquals(id, TestApp.data().getuserdata().getId());
        assertFalse(TestApp.data().getToken().isEmpty());
        assertTrue(TestApp.data().getLoggedInMode());
        // Token registration runs after Main opens, so the Users document is polled until this
        // device's FCM token appears.
        TestApp.waitUntil(() -> firestoreTokens(id).contains(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void signUpRefusesEmptyEmailMismatchAndTakenEmail() throws Exception {
        Activity signUp = signUpScreen();
        // Counted first so the test can show that the local refusals below create no user.
        int usersBefore = backend.BackendServer.users().size();
        // All fields are empty, so the check fails before any call is made.
        signUp.findViewById(R.id.abtSignupBT).performClick();
        assertEquals(signUp.getString(R.string.enter_email), dialogText());
        // Dismissing the dialog matters: otherwise the next dialogText would find the old dialog
        // still showing and return its text.
        ShadowDialog.getLatestDialog().findViewById(R.id.abtOk).performClick();

        type(signUp, R.id.aetEmailid, "other" + System.nanoTime() + "@example.com");
        type(signUp, R.id.aetPassword, "secret12");
        // The confirm field differs by one character, which triggers the mismatch message.
        type(signUp, R.id.aetConfirmPassword, "secret13");
        signUp.findViewById(R.id.abtSignupBT).performClick();
        assertEquals(signUp.getString(R.string.password_not_matched), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.abtOk).performClick();
        assertEquals(usersBefore, backend.BackendServer.users().size());

        // newAccount adds one user itself, which is why the final count is usersBefore + 1 and not
        // more.
        LoginData taken = TestApp.newAccount();
        // This refusal comes back from the backend asynchronously. Waiting for a newer dialog than
        // the one kept here ties the assertion to this attempt.
        Dialog before = ShadowDialog.getLatestDialog();
        type(signUp, R.id.aetEmailid, taken.getUser().getEmail());
        // The password field still holds "secret12" from the previous attempt, so only email and
        // confirm need changing to pass the local checks.
        type(signUp, R.id.aetConfirmPassword, "secret12");
        signUp.findViewById(R.id.abtSignupBT).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("An account with this email already exists.", dialogText());
        // A refused signup keeps the screen open.
        assertFalse(signUp.isFinishing());
        assertEquals(usersBefore + 1, backend.BackendServer.users().size());
    }

    @Test
    public void logInOpensMainAndRegistersThisDevice() throws Exception {
        LoginData account = TestApp.newAccount();
        Activity login = loginScreen();
        type(login, R.id.aetEmailId, account.getUser().getEmail());
        type(login, R.id.aetPassword, "secret12");
        login.findViewById(R.id.abtSignInBt).performClick();

        Activity main = after(login);
        assertTrue(main instanceof MainActivity);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        String id = account.getUser().getId();
        assertEquals(id, TestApp.data().getuserdata().getId());
        assertTrue(TestApp.data().getLoggedInMode());
        assertFalse(TestApp.data().getToken().isEmpty());
        TestApp.waitUntil(() -> firestoreTokens(id).contains(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void logInRefusesInvalidEmailAndWrongPassword() throws Exception {
        LoginData account = TestApp.newAccount();
        Activity login = loginScreen();
        // A string without email form is refused locally with the valid_email message.
        type(login, R.id.aetEmailId, "not-an-email");
        type(login, R.id.aetPassword, "secret12");
        login.findViewById(R.id.abtSignInBt).performClick();
        assertEquals(login.getString(R.string.valid_email), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.abtOk).performClick();

        Dialog before = ShadowDialog.getLatestDialog();
        type(login, R.id.aetEmailId, account.getUser().getEmail());
        // newAccount uses "secret12", so "wrong12" passes the local checks and is refused by the
        // backend.
        type(login, R.id.aetPassword, "wrong12");
        login.findViewById(R.id.abtSignInBt).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Invalid email or password.", dialogText());
        assertFalse(login.isFinishing());
        // A failed login must leave no user saved in DataManager.
        assertTrue(TestApp.data().getuserdata() == null);
    }

    @Test
    public void logInLeftBeforeTheAnswerShowsNoDialog() throws Exception {
        LoginData account = TestApp.newAccount();
        Activity login = loginScreen();
        type(login, R.id.aetEmailId, account.getUser().getEmail());
        type(login, R.id.aetPassword, "wrong12");
        login.findViewById(R.id.abtSignInBt).performClick();
        // Back finishes Login while the login call is still running.
        login.onBackPressed(); // before the answer is in
        // quiet waits until both HTTP clients have no running calls and drains the main looper, so
        // a late callback would already have run before the asserts.
        TestApp.quiet();
        assertTrue(login.isFinishing());
        // Robolectric starts each test with no dialogs, so null proves that none was shown by the
        // late answer.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void forgotPasswordShowsTheMessageAndOkReturnsToLogin() throws Exception {
        LoginData account = TestApp.newAccount();
        Activity login = loginScreen();
        login.findViewById(R.id.atvForgotPassword).performClick();
        Activity forgot = TestApp.next(login);
        assertTrue(forgot instanceof ForgotPassword);
        type(forgot, R.id.aetEmailId, account.getUser().getEmail());
        forgot.findViewById(R.id.abtResetBt).performClick();

        // The backend's message repeats the entered email.
        assertEquals("A password reset link has been sent to " + account.getUser().getEmail() + ".", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.abtOk).performClick();
        // OK finishes ForgotPassword and starts Login again.
        assertTrue(after(forgot) instanceof LoginActivity);
    }

    @Test
    public void forgotPasswordLeftBeforeTheAnswerShowsNoDialog() throws Exception {
        LoginData account = TestApp.newAccount();
        Activity login = loginScreen();
        login.findViewById(R.id.atvForgotPassword).performClick();
        Activity forgot = TestApp.next(login);
        type(forgot, R.id.aetEmailId, account.getUser().getEmail());
        forgot.findViewById(R.id.abtResetBt).performClick();
        forgot.onBackPressed(); // before the answer is in
        // Same check as for login: the reset answer arrives after the screen has finished and must
        // show nothing.
        TestApp.quiet();
        assertTrue(forgot.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmail() {
        Activity login = loginScreen();
        login.findViewById(R.id.atvForgotPassword).performClick();
        Activity forgot = TestApp.next(login);
        // The email was never registered, so the backend refuses it.
        type(forgot, R.id.aetEmailId, "nobody" + System.nanoTime() + "@example.com");
        forgot.findViewById(R.id.abtResetBt).performClick();

        assertEquals("No account is registered with this email.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.abtOk).performClick();
        assertFalse(forgot.isFinishing());
        // On refusal, no next screen is started and ForgotPassword stays open.
        assertTrue(shadowOf(forgot).getNextStartedActivity() == null);
    }
}
