/*
 * Runs the account screens under Robolectric against the server state exposed by state(). Each
 * test starts real activities, sets view text and clicks, then checks the next started intent,
 * toasts, field errors, the SessionManager, and the users and otps JSON the server keeps. The
 * AppTest helpers (start, click, awaitNext, awaitToast, session, signIn and others) do the
 * waiting, and the private helpers below add spinner picks, direct text entry, error reads and
 * intent checks. Reads of that shared JSON lock on state(), as user() requires. The phone tests
 * depend on a code being issued under the full international number before VerificationOtp is
 * opened.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.view.ChangePassword;
import com.bridetix.gbli.view.HomeActivityNew;
import com.bridetix.gbli.view.LoginActivity;
import com.bridetix.gbli.view.MyDeliveryAddressActivity;
import com.bridetix.gbli.view.MyOrderActivity;
import com.bridetix.gbli.view.ProfileNewActivity;
import com.bridetix.gbli.view.SendOTPActivity;
import com.bridetix.gbli.view.SendOTPNormalActivity;
import com.bridetix.gbli.view.SignInWithOtp;
import com.bridetix.gbli.view.UserProfile;
import com.bridetix.gbli.view.VerificationOtp;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Signing in (phone code, e-mail, Google), phone verification, language, profile and password. */
public class AccountTest extends AppTest {

    @Test
    public void signInWithPhoneCode() {
        // The phone passed on is the dial code plus the typed digits: "+1" + "2025550123" =
        // "+12025550123". The dial code also travels on its own, for the masked prompt on the next
        // screen.
        SignInWithOtp signIn = start(SignInWithOtp.class);
        pick(signIn, "United States (+1)"); // Canada shares +1
        type(signIn, R.id.phoneNumber, "2025550123");
        click(signIn, R.id.tv_verify);
        Intent next = awaitNext(signIn);
        assertScreen(VerificationOtp.class, next);
        assertEquals("+12025550123", next.getStringExtra("phoneNo"));
        assertEquals("+1", next.getStringExtra("countryCodeSelection"));

        enterCodeAndReachHome(next);
        // The session now holds what the login-otp reply carried for this phone: user 101, its
        // token and the same full number.
        SessionManager s = session();
        assertTrue(s.isLoggedIn());
        assertEquals("101", s.getUserId());
        assertEquals("token-101", s.getToken());
        assertEquals("+12025550123", s.getUserPhone());
    }

    @Test
    public void signInWithEmailOrGoogle() throws Exception {
        // Aram's account has a verified phone, so the e-mail login goes straight to Home with the
        // back stack cleared.
        LoginActivity login = login("aram@example.com", "secret123");
        assertHomeAsNewTask(awaitNext(login));
        assertTrue(session().isLoggedIn());
        assertEquals("1", session().getUserId());
        assertEquals("token-aram", session().getToken());

        // Lana has no verified phone: the phone step comes instead of Home.
        session().setLogin(false);
        login = login("lana@example.com", "secret456");
        Intent next = awaitNext(login);
        assertScreen(SendOTPNormalActivity.class, next);
        assertEquals("2", next.getStringExtra("userId"));
        // Lana has no phone on file, so the dial code and number are passed as empty strings, and
        // the session stays signed out until a code is checked.
        assertEquals("", next.getStringExtra("countryCode"));
        assertEquals("", next.getStringExtra("phone"));
        assertFalse(session().isLoggedIn());

        login = start(LoginActivity.class);
        click(login, R.id.googleSignIn);
        // The Google button starts an activity whose result is faked next. receiveResult hands
        // LoginActivity the account that zaa builds from the JSON, together with a success status.
        Intent hub = shadowOf(login).getNextStartedActivity();
        Intent data = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g-77\",\"email\":\"new@example.com\","
                        + "\"displayName\":\"New\",\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(login).receiveResult(hub, Activity.RESULT_OK, data);
        next = awaitNext(login);
        // A Google account unknown to the server is created as user 101 and must still verify a
        // phone, so SendOTPActivity follows with the new id and the Google id g-77.
        assertScreen(SendOTPActivity.class, next);
        assertEquals("101", next.getStringExtra("userId"));
        assertEquals("g-77", next.getStringExtra("socialId"));
        synchronized (state()) {
            assertEquals("new@example.com", user("101").get("email").getAsString());
        }

        // Started with LoginActivity's own intent so that userId and socialId pass through to the
        // verification screen.
        SendOTPActivity send = start(SendOTPActivity.class, next);
        pick(send, "United States (+1)");
        type(send, R.id.phoneNumber, "2025550123");
        click(send, R.id.nextPage);
        next = awaitNext(send);
        assertScreen(VerificationOtp.class, next);
        assertEquals("+12025550123", next.getStringExtra("phoneNo"));
        assertEquals("g-77", next.getStringExtra("socialId"));
        assertEquals("", next.getStringExtra("OTP")); // the code comes by SMS, not in the reply
    }

    @Test
    public void verifyPhoneAfterSignIn() {
        // As LoginActivity opens it for Lana, who has no phone yet.
        Intent intent = new Intent().putExtra("userId", "2").putExtra("countryCode", "").putExtra("phone", "");
        // SendOTPNormalActivity reads userId, countryCode and phone; the empty strings match what
        // LoginActivity sends for a user without a phone.
        SendOTPNormalActivity send = start(SendOTPNormalActivity.class, intent);
        assertEquals("Verify Mobile Number", title(send));
        pick(send, "United States (+1)");
        type(send, R.id.phoneNumber, "2025556677");
        click(send, R.id.nextPage);
        Intent next = awaitNext(send);
        assertScreen(VerificationOtp.class, next);
        assertEquals("+12025556677", next.getStringExtra("phoneNo"));
        assertEquals("2", next.getStringExtra("userId"));
        assertEquals("", next.getStringExtra("OTP")); // the code comes by SMS, not in the reply

        // Entering the code both signs Lana in and makes the server store the number as her
        // verified phone.
        enterCodeAndReachHome(next);
        synchronized (state()) {
            assertEquals("+12025556677", user("2").get("phone").getAsString());
            assertEquals("1", user("2").get("phone_verified").getAsString());
        }
        assertTrue(session().isLoggedIn());
        assertEquals("2", session().getUserId());
        assertEquals("token-lana", session().getToken());
    }

    @Test
    public void changeLanguage() {
        // Each language choice saves a code in the session and opens Home, whose search hint shows
        // which resources were loaded.
        SignInWithOtp signIn = start(SignInWithOtp.class);
        click(signIn, R.id.langRelative);
        click(ShadowDialog.getLatestDialog(), R.id.arabicLan);
        assertEquals("ar", session().getLanguageCode());
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertScreen(HomeActivityNew.class, next);
        assertEquals("ابحث عن المنتجات", searchHint(start(HomeActivityNew.class, next)));

        // After signing in, the menu's language row is still in Arabic, so the saved choice
        // outlives the sign-in.
        signIn();
        ProfileNewActivity menu = start(ProfileNewActivity.class);
        assertEquals("اللغة", text(menu, R.id.language));
        click(menu, R.id.language);
        click(ShadowDialog.getLatestDialog(), R.id.englishLan);
        assertEquals("Search products", searchHint(start(HomeActivityNew.class, shadowOf(menu).getNextStartedActivity())));

        menu = start(ProfileNewActivity.class);
        click(menu, R.id.language);
        click(ShadowDialog.getLatestDialog(), R.id.kurdishLan);
        // Kurdish is saved as the tag "ckb-IQ", language ckb with region IQ, which matches the
        // Locale checked below.
        assertEquals("ckb-IQ", session().getLanguageCode());
        assertScreen(HomeActivityNew.class, shadowOf(menu).getNextStartedActivity());

        // Kurdish from the sign-in screen's dialog; Home applies the saved choice again.
        signIn = start(SignInWithOtp.class);
        click(signIn, R.id.langRelative);
        click(ShadowDialog.getLatestDialog(), R.id.kurdishLan);
        // The dialog changes the process-wide default locale, and it must still be ckb-IQ after
        // Home applies the saved code again.
        assertEquals(new Locale("ckb", "IQ"), Locale.getDefault());
        start(HomeActivityNew.class, shadowOf(signIn).getNextStartedActivity());
        assertEquals(new Locale("ckb", "IQ"), Locale.getDefault());
    }

    /** Enters the code the stand-in sent to the phone, on the screen the phone step opened; Home follows. */
    private static void enterCodeAndReachHome(Intent next) {
        // phoneNo must be the full international number, since issuedCode looks the code up under
        // that exact key.
        VerificationOtp verify = start(VerificationOtp.class, next);
        type(verify, R.id.otpCode, issuedCode(next.getStringExtra("phoneNo")));
        click(verify, R.id.verify);
        // Home arrives only if the server accepted the code.
        assertHomeAsNewTask(awaitNext(verify));
    }

    private static String searchHint(HomeActivityNew home) {
        // The hint is a view whose text changes with the loaded language.
        return ((TextView) home.findViewById(R.id.editSearchList)).getHint().toString();
    }

    @Test
    public void viewAndEditProfile() {
        // The birth date is set on the object signIn() returns, before the profile screen opens.
        signIn().setDOB("1990-05-14");
        UserProfile profile = start(UserProfile.class);
        assertEquals("My Profile", title(profile));
        assertEquals("Aram Karim", text(profile, R.id.userName));
        assertEquals("1990-05-14", text(profile, R.id.userDOB));
        assertEquals("aram@example.com", text(profile, R.id.emailId));
        assertEquals("+9647701234567", text(profile, R.id.userMobile));

        // Each edit waits for its toast and for its dialog to close, so the three saves run one
        // after another and each one opens a fresh dialog.
        edit(profile, R.id.nameEdit, "Aram K");
        edit(profile, R.id.dobEdit, "1991-02-03");
        edit(profile, R.id.emailEdit, "aram.k@example.com");
        // The server, the header and detail views, and the session must all agree after the saves.
        synchronized (state()) {
            JsonObject u = user("1");
            assertEquals("Aram K", u.get("name").getAsString());
            assertEquals("1991-02-03", u.get("dob").getAsString());
            assertEquals("aram.k@example.com", u.get("email").getAsString());
        }
        assertEquals("Aram K", text(profile, R.id.userName));
        assertEquals("Aram K", text(profile, R.id.name));
        assertEquals("1991-02-03", text(profile, R.id.userDOB));
        assertEquals("aram.k@example.com", text(profile, R.id.emailId));
        assertEquals("aram.k@example.com", text(profile, R.id.email));
        assertEquals("Aram K", session().getUserName());
        assertEquals("1991-02-03", session().getDOB());
        assertEquals("aram.k@example.com", session().getUserEmail());
    }

    @Test
    public void changePasswordThenSignInWithIt() {
        // Signs in as Aram, whose password is secret123.
        signIn();
        ChangePassword change = start(ChangePassword.class);
        type(change, R.id.oldPassword, "secret123");
        type(change, R.id.newPassword, "fresh789");
        type(change, R.id.confirmPassword, "fresh789");
        click(change, R.id.submitPassword);
        // Success shows the toast and closes the screen; the new password then works for a fresh
        // e-mail login.
        assertEquals("Password changed", awaitToast());
        assertTrue(change.isFinishing());
        synchronized (state()) {
            assertEquals("fresh789", user("1").get("password").getAsString());
        }
        assertHomeAsNewTask(awaitNext(login("aram@example.com", "fresh789")));
    }

    @Test
    public void expiredSessionSignsOutWithCaptcha() {
        // A token the server does not know makes Home's request fail as an expired session.
        signIn().setToken("token-unknown");
        HomeActivityNew home = start(HomeActivityNew.class);
        assertScreen(SignInWithOtp.class, awaitNext(home));
        SessionManager s = session();
        assertFalse(s.isLoggedIn());
        assertNull(s.getUserId());
        assertNull(s.getToken());
        // Sign-out stores a new captcha of "cap" followed by six digits, such as "cap123456"; the
        // value is also the assertion message, so a failure shows it.
        assertTrue(String.valueOf(s.getCaptcha()), String.valueOf(s.getCaptcha()).matches("cap\\d{6}"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void accountMenuOpensItsScreens() {
        signIn();
        ProfileNewActivity menu = start(ProfileNewActivity.class);
        // Each check takes the intent its own click started, so every row must open exactly one
        // screen.
        click(menu, R.id.profile);
        assertScreen(UserProfile.class, shadowOf(menu).getNextStartedActivity());
        click(menu, R.id.myOrders);
        assertScreen(MyOrderActivity.class, shadowOf(menu).getNextStartedActivity());
        click(menu, R.id.myAddresses);
        assertScreen(MyDeliveryAddressActivity.class, shadowOf(menu).getNextStartedActivity());
        // The language row is followed through in changeLanguage.
    }

    @Test
    public void phoneStepsRejectShortOrTakenNumbersAndOffline() {
        // The same local error covers an empty field and a short number such as the six-digit
        // "770123".
        String error = RuntimeEnvironment.getApplication().getString(R.string.get_otp_error);
        SignInWithOtp signIn = start(SignInWithOtp.class);
        click(signIn, R.id.tv_verify);
        assertEquals(error, errorOf(signIn, R.id.phoneNumber));
        type(signIn, R.id.phoneNumber, "770123");
        click(signIn, R.id.tv_verify);
        assertEquals(error, errorOf(signIn, R.id.phoneNumber));

        type(signIn, R.id.phoneNumber, "7701234567");
        // offline() returns the previous network so that online() can restore it after the check.
        NetworkInfo network = offline();
        click(signIn, R.id.tv_verify);
        assertEquals(signIn.getString(R.string.internet_msg), messageShown());
        // Offline, the message appears and no screen is started.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        online(network);
        // Long enough for the screen; the server refuses the dashes.
        type(signIn, R.id.phoneNumber, "770-123-4567");
        click(signIn, R.id.tv_verify);
        assertEquals("Please enter a valid mobile number", awaitToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // SendOTPActivity applies the same local length rule as the sign-in screen.
        SendOTPActivity send = start(SendOTPActivity.class, new Intent().putExtra("userId", "101").putExtra("socialId", "g-77"));
        assertEquals("Verify Mobile Number", title(send));
        type(send, R.id.phoneNumber, "770123");
        click(send, R.id.nextPage);
        assertEquals(error, errorOf(send, R.id.phoneNumber));

        // Aram's number, asked for by another user: both phone screens show the refusal.
        String taken = "This mobile number is already registered";
        // No country is picked, so the spinner's default dial code is used, and the server finds
        // the number on Aram's account.
        type(send, R.id.phoneNumber, "7701234567");
        click(send, R.id.nextPage);
        assertEquals(taken, awaitToast());
        SendOTPNormalActivity normal = start(SendOTPNormalActivity.class,
                new Intent().putExtra("userId", "2").putExtra("countryCode", "").putExtra("phone", ""));
        type(normal, R.id.phoneNumber, "7701234567");
        click(normal, R.id.nextPage);
        assertEquals(taken, awaitToast());
        // A refusal leaves each phone screen in place.
        assertNull(shadowOf(normal).getNextStartedActivity());
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        String blank = RuntimeEnvironment.getApplication().getString(R.string.user_profile_not_blank);
        // With both fields empty, the e-mail field is the one that carries the blank error.
        LoginActivity login = login("", "");
        assertEquals(blank, errorOf(login, R.id.email));
        login = login("aram@example.com", "");
        assertEquals(blank, errorOf(login, R.id.password));
        // A wrong password reaches the server, and its message comes back as a toast; no screen
        // opens and the session stays signed out.
        login = login("aram@example.com", "wrong");
        assertEquals("Invalid e-mail or password", awaitToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void verificationRejectsEmptyAndWrongCode() {
        // No code was issued for this phone, so any typed code is wrong; "OTP" is empty, as the
        // SendOTP screens pass it.
        Intent intent = new Intent().putExtra("phoneNo", "+9647509876543").putExtra("countryCodeSelection", "+964").putExtra("OTP", "");
        VerificationOtp verify = start(VerificationOtp.class, intent);
        click(verify, R.id.verify);
        assertEquals(verify.getString(R.string.user_profile_not_blank), errorOf(verify, R.id.otpCode));
        type(verify, R.id.otpCode, "0000"); // no code was issued for this phone
        click(verify, R.id.verify);
        assertEquals("The code is not correct", awaitToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void profileDialogRejectsEmptyValueAndBadDate() {
        signIn().setDOB("1990-05-14");
        UserProfile profile = start(UserProfile.class);
        click(profile, R.id.nameEdit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.profileValue)).setText("");
        // An empty value is refused on the device with the message dialog, before any request is
        // made.
        click(dialog, R.id.saveDetail);
        assertEquals(profile.getString(R.string.user_profile_not_blank), messageShown());

        click(profile, R.id.dobEdit);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.profileValue)).setText("14-05-1990");
        // A day-first date is refused: the toast is the screen's own error string, the dialog
        // stays open and the stored date is unchanged.
        click(dialog, R.id.saveDetail);
        assertEquals(profile.getString(R.string.user_profile_error), awaitToast());
        assertTrue(dialog.isShowing());
        synchronized (state()) {
            assertEquals("1990-05-14", user("1").get("dob").getAsString());
        }
    }

    @Test
    public void changePasswordRejectsEmptyMismatchAndWrongOldPassword() {
        signIn();
        ChangePassword change = start(ChangePassword.class);
        // With every field empty, the old password carries the blank error.
        click(change, R.id.submitPassword);
        assertEquals(change.getString(R.string.user_profile_not_blank), errorOf(change, R.id.oldPassword));
        type(change, R.id.oldPassword, "secret123");
        type(change, R.id.newPassword, "fresh789");
        // The confirmation differs from the new password in its last digit, so it is refused
        // locally.
        type(change, R.id.confirmPassword, "fresh780");
        click(change, R.id.submitPassword);
        assertEquals(change.getString(R.string.change_password_mismatch), errorOf(change, R.id.confirmPassword));

        // Only the old password and the confirmation are retyped; newPassword still holds fresh789
        // from the step above.
        type(change, R.id.oldPassword, "nope");
        type(change, R.id.confirmPassword, "fresh789");
        click(change, R.id.submitPassword);
        assertEquals("The old password is not correct", awaitToast());
        // A refused change keeps the screen open and the stored password unchanged.
        assertFalse(change.isFinishing());
        synchronized (state()) {
            assertEquals("secret123", user("1").get("password").getAsString());
        }
    }

    /**
     * Returns right after the click, without waiting; callers wait with awaitNext or awaitToast.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.login);
        return login;
    }

    /** Opens the editor behind an edit icon, saves the value and waits for the reply's toast. */
    private static void edit(UserProfile profile, int icon, String value) {
        click(profile, icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.profileValue)).setText(value);
        click(dialog, R.id.saveDetail);
        assertEquals("Profile updated", awaitToast());
        // Waiting for the dialog to close keeps the next getLatestDialog from returning this one.
        waitUntil(() -> !dialog.isShowing());
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only if a click listener ran; idling the main looper then runs
        // whatever that listener posted.
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the country as a user does; a layout pass hands the pick to the listener before the next tap. */
    private static void pick(Activity screen, String country) {
        Spinner spinner = screen.findViewById(R.id.countryCode);
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(country);
        assertTrue(country, position >= 0);
        spinner.setSelection(position);
        // measure(0, 0) measures with an unspecified size, which gives the spinner real bounds for
        // the layout pass.
        spinner.measure(0, 0);
        spinner.layout(0, 0, spinner.getMeasuredWidth(), spinner.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String errorOf(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        // Gives null when the field shows no error.
        return error == null ? null : error.toString();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // A null intent is compared as null, so a missing navigation fails with the expected and
        // actual names instead of a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    private static void assertHomeAsNewTask(Intent intent) {
        assertScreen(HomeActivityNew.class, intent);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only the two flags are masked, so any other flags on the intent don't matter, but both
        // of these must be set.
        assertEquals(flags, intent.getFlags() & flags);
    }

    /** The code the stand-in issued for the phone. */
    private static String issuedCode(String phone) {
        synchronized (state()) {
            // The otps object is keyed by the full phone number; with no code issued for it,
            // getAsJsonObject gives null and the chained get throws.
            return state().getAsJsonObject("otps").getAsJsonObject(phone).get("otp").getAsString();
        }
    }

    /** The stand-in's user; call inside synchronized (state()). */
    private static JsonObject user(String id) {
        // Scans the users array and compares user_id as a string.
        for (JsonElement u : state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }
}
