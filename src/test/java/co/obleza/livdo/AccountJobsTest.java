/*
 * Drives login, set-password, forgot-password, home, logout, offline and push-token flows through
 * real activities under Robolectric, against the server held in the inherited field server. Most
 * tests go through emailStep and then passwordStep, which type into the login screen, click submit
 * and wait for the toast the response raises. Later checks read that toast, the next started
 * intent and the "login" preferences. Stopping server mid-test makes the next request fail, and
 * the tests then expect the crash toast and a hidden loader.
 */
package co.obleza.livdo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.services.MyFirebaseMessagingService;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, passwords, the home screen, log out, no connection, the push token. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends TestSupport {

    /**
     * The "login" preferences file holds the keys the app writes on login (logged, user_id,
     * storage_token) and reads when it starts.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The login screen after its e-mail step was sent; waits for the server's toast. */
    private static LoginActivity emailStep(String email) {
        LoginActivity login = start(LoginActivity.class);
        // Earlier toasts are cleared first, so the wait below ends only on the toast raised by
        // this submit and not on one left from a previous step.
        ShadowToast.reset();
        type(login.getWindow().getDecorView(), R.id.enter_email, email);
        click(login.getWindow().getDecorView(), R.id.submit_btn_login);
        waitFor(() -> toast() != null);
        return login;
    }

    private static Intent passwordStep(LoginActivity login, String password) {
        View root = login.getWindow().getDecorView();
        type(root, R.id.enter_pass, password);
        // The reset comes after typing and before the click, so the e-mail step's toast cannot end
        // the wait.
        ShadowToast.reset();
        click(root, R.id.submit_btn_login);
        waitFor(() -> toast() != null);
        // Returns null when nothing was started, for example after a refused password, which the
        // refusal tests assert.
        return nextStarted(login);
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        // Compares the class named by the intent's component; a null intent here throws instead of
        // failing the assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void logInWithEmailThenPassword() {
        LoginActivity login = emailStep("owner@example.com");
        assertEquals("E-mail verified, enter your password", toast());
        // A verified e-mail reveals the password field and the forgot-password link on the same
        // screen rather than starting another one.
        assertEquals(View.VISIBLE, login.findViewById(R.id.enter_pass).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_password).getVisibility());
        assertStarts(MainActivity.class, passwordStep(login, "owner123"));
        assertEquals("Logged in successfully", toast());
        assertTrue(prefs().getBoolean("logged", false));
        assertEquals("m101", prefs().getString("user_id", ""));
        // The stored token carries the "Bearer " prefix, the same form AppStartTest seeds for a
        // logged-in start.
        assertTrue(prefs().getString("storage_token", "").startsWith("Bearer "));
    }

    @Test
    public void loginRefusesBadEmailUnknownEmailAndWrongPassword() {
        // "owner@example" has no dot after the @, so it is refused as invalid and the password
        // field stays hidden.
        LoginActivity login = emailStep("owner@example");
        assertEquals("Please enter valid email address", toast());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.enter_pass).getVisibility());

        login = emailStep("nobody@example.com");
        assertTrue(toast().startsWith("This e-mail is not registered with "));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.enter_pass).getVisibility());
        assertNull(nextStarted(login));

        login = emailStep("owner@example.com");
        // "owner12" is one character short of the real password, so no screen opens and logged
        // stays false.
        assertNull(passwordStep(login, "owner12"));
        assertEquals("Incorrect password", toast());
        assertFalse(prefs().getBoolean("logged", false));
    }

    @Test
    public void loginTakesSubdomainsHyphensAndCapitalsAndHidesTheLoaderOnFailure() {
        // Capitals, a hyphen and a subdomain pass the format check: the toast is the server's
        // unregistered answer, not the invalid-address message.
        emailStep("Nobody@Mail.Example-Co.com");
        assertTrue(toast().startsWith("This e-mail is not registered with "));

        LoginActivity login = emailStep("owner@example.com");
        // Stopping the server after the e-mail step makes only the password request fail; the
        // loader must then be GONE so the screen can be used again.
        server.stop();
        assertNull(passwordStep(login, "owner123"));
        assertEquals(Constants.app_crash_error_message, toast());
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());

        // With the server still stopped, the e-mail request itself fails the same way.
        login = emailStep("owner@example.com");
        assertEquals(Constants.app_crash_error_message, toast());
        assertEquals(View.GONE, login.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void memberWithNoPasswordSetsOneThenLogsIn() {
        LoginActivity login = emailStep("newmember@example.com");
        // A member without a password is not shown the password field; instead the app starts
        // SetPasswordActivity, which is created here from that intent.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.enter_pass).getVisibility());
        SetPasswordActivity set = start(SetPasswordActivity.class, waitForStart(login));
        View root = set.getWindow().getDecorView();
        type(root, R.id.new_password, "neha123");
        // The confirmation differs by one digit, which triggers the mismatch toast.
        type(root, R.id.confirm_password, "neha124");
        click(root, R.id.set_password_button);
        assertEquals("Passwords don't match", toast());

        type(root, R.id.confirm_password, "neha123");
        click(root, R.id.set_password_button);
        assertStarts(LoginActivity.class, waitForStart(set));
        assertEquals("Password set successfully\nLogin with new password", toast());
        // A fresh login screen then accepts the newly set password.
        assertStarts(MainActivity.class, passwordStep(emailStep("newmember@example.com"), "neha123"));

        // The set-password screen is still alive with matching fields, so a second click sends a
        // request that now fails.
        server.stop();
        click(root, R.id.set_password_button);
        waitForToast(Constants.app_crash_error_message);
        assertEquals(View.GONE, set.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void forgotPasswordFromLogin() {
        LoginActivity login = emailStep("owner@example.com");
        // The forgot link carries the verified e-mail to ForgotPasswordActivity, which shows it
        // prefilled.
        click(login.getWindow().getDecorView(), R.id.forgot_password);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, waitForStart(login));
        View root = forgot.getWindow().getDecorView();
        assertEquals("owner@example.com", text(root, R.id.email_editText));
        type(root, R.id.email_editText, "");
        click(root, R.id.submit_button);
        // An empty field is answered at once without a wait, unlike the unregistered case below.
        assertEquals("Enter your email", toast());

        type(root, R.id.email_editText, "nobody@example.com");
        click(root, R.id.submit_button);
        waitFor(() -> toast().startsWith("This e-mail is not registered with "));
        assertNull(nextStarted(forgot));

        type(root, R.id.email_editText, "owner@example.com");
        click(root, R.id.submit_button);
        // A registered address returns the user to login with a confirmation that names the
        // address.
        assertStarts(LoginActivity.class, waitForStart(forgot));
        assertEquals("A password reset link has been sent to owner@example.com", toast());

        server.stop();
        click(root, R.id.submit_button);
        waitForToast(Constants.app_crash_error_message);
        assertEquals(View.GONE, forgot.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void homeShowsTheUserAndOpensEveryScreen() {
        MainActivity home = logIn("owner@example.com", "owner123");
        View root = home.getWindow().getDecorView();
        // The test waits for the title, which is filled in from the app configs, before comparing
        // it with MainActivity.appConfigs' space name.
        waitFor(() -> home.getSupportActionBar().getTitle() != null);
        String space = MainActivity.appConfigs.getSpace_name();
        assertEquals(space, home.getSupportActionBar().getTitle().toString());
        assertEquals("Welcome to " + space + "!", text(root, R.id.welcome));
        assertEquals("Asha", text(root, R.id.profile_name));
        // The company name is shown cut short with an ellipsis.
        assertEquals("Brightlabs Pvt...", text(root, R.id.nav_coworking_name));
        assertEquals("10.0", text(root, R.id.no_of_credits));
        // The owner sees the door-access tile and the invoices drawer item; the member login below
        // sees no invoices item.
        assertEquals(View.VISIBLE, home.findViewById(R.id.dooraccess_button).getVisibility());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_invoices).isVisible());

        // tiles and screens are parallel arrays, so tapping tiles[i] must start screens[i]; items
        // and drawerScreens below pair up the same way.
        int[] tiles = {R.id.accounts_button, R.id.meeting_button, R.id.helpdesk_button, R.id.community_button,
                R.id.daypass_button, R.id.dooraccess_button};
        Class<?>[] screens = {OwnerAccountsActivity.class, MeetingRoomListActivity.class, HelpDeskActivity.class,
                CommunityActivity.class, DaypassActivity.class, DoorAccessActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(root, tiles[i]);
            assertStarts(screens[i], nextStarted(home));
        }
        int[] items = {R.id.nav_booking, R.id.nav_directory, R.id.nav_helpdesk, R.id.nav_invoices,
                R.id.nav_notifications, R.id.nav_messages};
        Class<?>[] drawerScreens = {BookingHistoryActivity.class, DirectoryActivity.class, HelpDeskActivity.class,
                InvoicesActivity.class, NotificationsActivity.class, ChatListActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Drawer items are passed straight to onNavigationItemSelected instead of being tapped
            // in an open drawer.
            home.onNavigationItemSelected(menu.findItem(items[i]));
            assertStarts(drawerScreens[i], nextStarted(home));
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        assertStarts(AccountsActivity.class, nextStarted(home));

        MainActivity memberHome = logIn("member@example.com", "member123");
        menu = ((NavigationView) memberHome.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_invoices).isVisible());
        // For a member the accounts tile opens AccountsActivity with return_type 2, while for the
        // owner it opened OwnerAccountsActivity.
        click(memberHome.getWindow().getDecorView(), R.id.accounts_button);
        Intent accounts = nextStarted(memberHome);
        assertStarts(AccountsActivity.class, accounts);
        assertEquals(2, accounts.getIntExtra("return_type", 0));
    }

    @Test
    public void logOutFromTheDrawerAndOnAnUnverifiedSession() {
        MainActivity home = logIn("owner@example.com", "owner123");
        // The token is read before logging out so it can be checked against the server afterwards.
        String token = prefs().getString("storage_token", "");
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_logout));
        assertStarts(LoginActivity.class, waitForStart(home));
        assertFalse(prefs().getBoolean("logged", true));
        // After logout the server reports the old token as not verified.
        assertTrue(RetrofitRestRepository.getRetrofit(token).getAppConfigs(token).toBlocking().first().isNot_verified());

        // Setting logged back to true makes the next home start look like a saved session whose
        // token the server rejects. Home must then send the user to login with a toast and clear
        // the flag.
        prefs().edit().putBoolean("logged", true).commit();
        MainActivity stale = start(MainActivity.class);
        assertStarts(LoginActivity.class, waitForStart(stale));
        assertTrue(ShadowToast.showedToast("Please login again"));
        assertFalse(prefs().getBoolean("logged", true));
    }

    @Test
    public void failedHomeRequestsAndLogoutLeaveTheHomeScreenUsable() {
        logIn("owner@example.com", "owner123");
        server.stop();
        // Clearing the static user details makes the new home screen fetch them again. With the
        // server down that fetch fails, and the progress dialog must still close.
        MainActivity.userDetails = null;
        MainActivity home = start(MainActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(home.getWindow().getDecorView(), R.id.accounts_button);
        // Without user details, the accounts tile starts nothing.
        assertNull(nextStarted(home));

        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_logout));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(home));
        // A logout whose request fails keeps the session: no login screen opens and logged stays
        // true.
        assertTrue(prefs().getBoolean("logged", false));
    }

    @Test
    public void noConnectionShowsNoticeAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection. Home then starts
        // NoInternetActivity without showing its progress dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertStarts(NoInternetActivity.class, nextStarted(start(MainActivity.class)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        NoInternetActivity notice = start(NoInternetActivity.class);
        click(notice.getWindow().getDecorView(), R.id.try_again_tv);
        // Retrying while still offline starts the notice again.
        assertStarts(NoInternetActivity.class, nextStarted(notice));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(notice.getWindow().getDecorView(), R.id.try_again_tv);
        Intent retry = nextStarted(notice);
        assertStarts(MainActivity.class, retry);
        // Once online, retrying starts home with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((retry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void newPushTokenIsSentOnTheNextHomeLoad() {
        // onNewToken sets the static new-token flag. Logging in loads home, which sends the token
        // and clears the flag, so the wait ends once the server has recorded it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        assertTrue(MyFirebaseMessagingService.isIs_new_token());
        logIn("owner@example.com", "owner123");
        waitFor(() -> !MyFirebaseMessagingService.isIs_new_token());
        assertEquals("fcm-token-1", server.deviceIdOf("owner@example.com"));
    }
}
