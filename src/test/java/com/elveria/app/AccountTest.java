/*
 * Drives the app through sign-in, sign-out, password reset and profile completion on the publisher
 * and subscriber sides, then checks the screens, the shared preferences and the test server's
 * store. Each test picks a side, either by setting FeatureFlags.isPublisher before launch or
 * through the inherited subscriber(), publisher() and start() steps. It then advances the app with
 * app.run for a fixed time or app.until for a screen or condition, so replies and posted work
 * settle before any assertion. loginWith is the shared step that fills the login form and submits
 * it. VerifiedPhone supplies the result the phone-verification screen would return after a
 * successful check.
 */
package com.elveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import billions.subs.mager.R;

import com.elveria.app.util.FeatureFlags;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.util.SharedPrefs;
import com.facebook.FacebookActivity;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in and out on both sides, the forgotten password, and the subscriber's profile. */
public class AccountTest extends AccountSteps {

    /** What Account Kit's screen returns once the phone number is verified (its servers can't be reached here). */
    static class VerifiedPhone implements AccountKitLoginResult {
        /**
         * Only the authorization code carries a value; the token, error and final state are null,
         * the refresh interval is zero and wasCancelled is false, so the result reads as a
         * successful, uncancelled verification with no token.
         */
        public AccessToken getAccessToken() { return null; }
        public String getAuthorizationCode() { return "13579"; }
        public AccountKitError getError() { return null; }
        public String getFinalAuthorizationState() { return null; }
        public long getTokenRefreshIntervalInSeconds() { return 0; }
        public boolean wasCancelled() { return false; }
        public int describeContents() { return 0; }
        public void writeToParcel(Parcel dest, int flags) { }
    }

    /**
     * Casts whatever is in front to LoginActivity, so it must only be called while the login
     * screen shows. It sets both fields, presses the button labelled "Login" and runs 1000 ms so
     * the request and its reply are handled. It returns the same screen so the caller can read
     * field errors.
     */
    private LoginActivity loginWith(String email, String password) {
        LoginActivity login = (LoginActivity) app.front();
        ((TextView) login.findViewById(R.id.et_username)).setText(email);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        click(login, "Login");
        app.run(1000);
        return login;
    }

    @Test
    public void publisherSignsInAtTheSplash() {
        // Set before launch so the splash takes the publisher route and ends on the login screen
        // rather than the feed.
        FeatureFlags.isPublisher = true;
        app.launch().until(LoginActivity.class, 5000);

        // With both fields empty, each field carries the required-field error, read back from the
        // returned screen.
        LoginActivity login = loginWith("", "");
        assertEquals("This field is required", ((TextView) login.findViewById(R.id.et_username)).getError().toString());
        assertEquals("This field is required", ((TextView) login.findViewById(R.id.et_password)).getError().toString());

        // A wrong password shows its message in the top window and leaves the login screen in
        // front.
        loginWith("publisher@example.com", "wrong");
        assertTrue(topWindowTexts(), topWindowTexts().contains("Wrong email or password"));
        assertTrue(app.front() instanceof LoginActivity);

        // Ticking remember before the successful login is what puts the email into preferences
        // under "username".
        login.findViewById(R.id.cb_remember).performClick();
        loginWith("publisher@example.com", "publisher123");
        // Remembered: the email, but no password in the preferences.
        assertEquals("publisher@example.com", SharedPrefs.getInstance().getString("username", null));
        assertNull(SharedPrefs.getInstance().getString("password", null));
        // The splash starts over with the session and goes on to the feed, whose admin calls carry the cookie.
        app.until(StoryActivity.class, 10000);
        // The session cookie set persisted under PREF_COOKIE is what the later admin calls rely
        // on.
        assertNotNull(SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", null));
        assertEquals("1", SharedPrefs.getInstance().getString("app_id", null));
        // Settings opens MainSettingActivity for the signed-in publisher.
        menu("Settings");
        assertTrue(app.front() instanceof MainSettingActivity);
    }

    @Test
    public void forgottenPasswordIsReset() {
        FeatureFlags.isPublisher = true;
        LoginActivity login = app.launch().until(LoginActivity.class, 5000);
        click(login, "Forgot password?");
        // The link opened the reset form, whose name and email fields are filled by id.
        type(R.id.et_name, "publisher");
        type(R.id.et_email, "publisher@example.com");
        // The reset button is clicked directly by id rather than found by its label.
        login.findViewById(R.id.btn_reset).performClick();
        app.run(1000);

        assertTrue(topWindowTexts(), topWindowTexts().contains("Check your email"));
        // get(0) throws if no reset was stored, so a missing request fails the test here as well.
        JsonObject reset = server.store().all("password_resets").get(0);
        assertEquals("publisher@example.com", reset.get("email").getAsString());
    }

    @Test
    public void phoneFacebookAndGoogleEndAtTheirSdkScreens() {
        // No side is signed in first, so the feed's menu offers Login.
        start();
        LoginActivity login = (LoginActivity) menu("Login");
        // Google sign-in needs Play services, which this device lacks: its own dialog says so.
        assertTrue(topWindowTexts(), topWindowTexts().contains("won't run without Google Play services"));

        click(login, "Log in with phone number");
        // Backing out of the SDK screen returns no result, and the login screen must come back in
        // front.
        app.until(AccountKitActivity.class, 3000).onBackPressed();
        app.run(500);
        assertTrue(app.front() instanceof LoginActivity);

        click(login, "Log in with Facebook");
        app.until(FacebookActivity.class, 3000).onBackPressed();
        app.run(500);
        // The Facebook cancel is reported by a toast. The phone cancel above is checked only by
        // the login screen returning.
        assertEquals("Facebook login cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(app.front() instanceof LoginActivity);
        // After both cancels, no Subscriber object was saved.
        assertNull(SharedPrefs.getInstance().getObject(Subscriber.class));
    }

    @Test
    public void subscriberCompletesTheProfileAtTheFirstSignIn() {
        start();
        LoginActivity login = (LoginActivity) menu("Login");
        click(login, "Log in with phone number");
        Activity kit = app.until(AccountKitActivity.class, 3000);
        // The result is set before finish so the login screen receives RESULT_OK with
        // VerifiedPhone under RESULT_KEY, the extra the SDK's result is read from.
        kit.setResult(Activity.RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new VerifiedPhone()));
        kit.finish();
        // Runs 2000 ms so the code exchange with the server and the dialog that follows can
        // complete.
        app.run(2000);

        // No email or phone yet: the recovery dialog asks for a phone number.
        assertTrue(topWindowTexts(), topWindowTexts().contains("Your Phone Number"));
        // The typed number starts with 0. The profile shows it with a prefix and without the
        // leading zero, for example "<code> 8123456789", so only the suffix is checked.
        type(R.id.et_account, "08123456789");
        click(login, "Send");
        ProfileActivity profile = app.until(ProfileActivity.class, 5000);
        String phone = ((TextView) profile.findViewById(R.id.et_phone)).getText().toString();
        assertTrue(phone, phone.endsWith(" 8123456789"));

        // No name yet: Save asks for one.
        click(profile, "Save");
        assertEquals("This field is required", ((TextView) profile.findViewById(R.id.et_name)).getError().toString());
        assertTrue(app.front() instanceof ProfileActivity);

        ((TextView) profile.findViewById(R.id.et_name)).setText("Ana Putri");
        ((TextView) profile.findViewById(R.id.et_email)).setText("ana@example.com");
        // With a name and an email filled in, Save leaves the profile and reaches the feed.
        click(profile, "Save");
        app.until(StoryActivity.class, 5000);

        // On the server the name goes to full_name, the email to "emails" and the displayed phone
        // string to phone0. The local Subscriber must carry the name too.
        JsonObject saved = server.store().all("subscribers").get(0);
        assertEquals("Ana Putri", saved.get("full_name").getAsString());
        assertEquals("ana@example.com", saved.get("emails").getAsString());
        assertEquals(phone, saved.get("phone0").getAsString());
        assertEquals("Ana Putri", SharedPrefs.getInstance().getObject(Subscriber.class).full_name);

        // The profile opens once only; the next start shows it from the side menu's photo.
        restart();
        // This preference flag marks the profile as done after the first save.
        assertTrue(SharedPrefs.getInstance().getBoolean("complete_profile", false));
        StoryActivity story = (StoryActivity) app.front();
        // The menu is opened and given 500 ms so its header views are laid out before the photo is
        // clicked.
        story.sideMenu.openMenu();
        app.run(500);
        story.findViewById(R.id.iv_photo).performClick();
        app.run(500);
        assertEquals("Ana Putri", ((TextView) app.until(ProfileActivity.class, 3000).findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void aSubscriberWithoutANameNamesItselfInTheSideMenu() {
        // The subscriber signed in here has no name yet, so the side menu's name view is an
        // editable field.
        subscriber();
        StoryActivity story = start();
        story.sideMenu.openMenu();
        app.run(500);
        EditText name = story.findViewById(R.id.tv_user_name);
        name.performClick();
        name.setText("Ana Putri");
        // The keyboard's done action is what submits the new name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits on the stored Subscriber rather than a fixed delay, because it changes only after
        // the server replies. The server record is checked next.
        app.until(() -> "Ana Putri".equals(SharedPrefs.getInstance().getObject(Subscriber.class).full_name), 5000);
        assertEquals("Ana Putri", server.store().all("subscribers").get(0).get("full_name").getAsString());
    }

    @Test
    public void bothSidesSignOutFromTheSettings() {
        subscriber();
        start();
        // menu returns the settings screen, and click finds its Logout button there.
        click(menu("Settings"), "Logout");
        // Signed out, the splash leads to the feed again, whose menu offers the login.
        app.until(StoryActivity.class, 10000);
        assertNull(SharedPrefs.getInstance().getObject(Subscriber.class));
        // The subscriber's sign-out leaves the feed open to guests, so its menu offers Login
        // again.
        assertTrue(menu("Login") instanceof LoginActivity);

        // Closes the subscriber's task so no leftover screen is in front when the publisher side
        // starts.
        app.front().finishAffinity();
        app.run(300);
        publisher();
        start();
        click(menu("Settings"), "Logout");
        // The session ends on the server and here, and the splash asks for a login again.
        app.until(LoginActivity.class, 10000);
        // The cookie is removed locally, and every session in the store must be flagged
        // is_deleted.
        assertNull(SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", null));
        for (JsonObject session : server.store().all("sessions")) {
            assertTrue(session.toString(), session.get("is_deleted").getAsBoolean());
        }
    }

    @Test
    public void aProfileSaveTheServerRefusesKeepsTheStoredProfile() {
        subscriber();
        StoryActivity story = start();
        story.sideMenu.openMenu();
        app.run(500);
        story.findViewById(R.id.iv_photo).performClick();
        ProfileActivity profile = app.until(ProfileActivity.class, 3000);
        // The session ended on the server meanwhile.
        for (JsonObject session : server.store().all("sessions")) {
            JsonObject ended = new JsonObject();
            ended.addProperty("is_deleted", true);
            server.store().update("sessions", session.get("id").getAsString(), ended);
        }
        ((TextView) profile.findViewById(R.id.et_name)).setText("Someone else");
        // The refused save shows the login prompt but leaves the profile screen open.
        click(profile, "Save");
        app.run(1000);

        assertTrue(topWindowTexts(), topWindowTexts().contains("You need to login"));
        assertTrue(app.front() instanceof ProfileActivity);
        // Both the local copy and the server record keep a null name: the edit is not written
        // locally when the server refuses it.
        assertNull(SharedPrefs.getInstance().getObject(Subscriber.class).full_name);
        assertTrue(server.store().all("subscribers").get(0).get("full_name").isJsonNull());
    }
}
