/*
 * Drives the app's profile, company, settings and directory screens in Robolectric against the
 * stub server that TestSupport starts fresh for each test. Each test signs in with logIn first,
 * then opens screens with start and follows their navigation by taking the next started intent.
 * Where a screen changes data, the test reads the stored state back through the same Retrofit
 * routes, so the displayed result and the server's record are checked together. mine() and api()
 * read Constants.token and Constants.user_id, so they must run after logIn and follow the latest
 * one.
 */
package co.obleza.livdo;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.obleza.livdo.model.classmodels.UserDetails;
import co.obleza.livdo.model.requests.EditDetailsRequest;
import co.obleza.livdo.network.RetrofitInterface;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.*;
import co.obleza.livdo.view.fragments.DirectoryCompanyFragment;
import co.obleza.livdo.view.fragments.DirectoryMemberFragment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My profile, its edit, the owner hub, company and member profiles, settings, directory. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends TestSupport {

    /**
     * Builds the Retrofit interface anew on each call from whatever Constants.token holds at that
     * moment, so after a second logIn it follows the newer session.
     */
    private static RetrofitInterface api() {
        return RetrofitRestRepository.getRetrofit(Constants.token);
    }

    /** What the server holds for the signed-in member, read back through its own details route. */
    private static UserDetails mine() {
        // Blocks on the first emission so the read runs inline in the test. Each call is a
        // separate request, so two calls in a row fetch the record twice.
        return api().getUserDetails(Constants.token, Constants.user_id).toBlocking().first().getData();
    }

    /**
     * The view must be a TextView present in the current layout; otherwise the cast or the getText
     * call throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each call consumes one started intent from the shadow, so calls must follow the order in
     * which activities were started. If nothing was started, getComponent throws rather than the
     * assertion failing.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent intent = nextStarted(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hideAndUnhideMyMobileAndEmail() {
        logIn("member@example.com", "member123");
        AccountsActivity profile = start(AccountsActivity.class);
        TextView email = profile.findViewById(R.id.email_hide_btn), mobile = profile.findViewById(R.id.call_hide_btn);
        assertEquals("Unhide", email.getText().toString());
        assertEquals("Unhide", mobile.getText().toString());

        email.performClick();
        // The label flips only once the update's reply reaches the main looper, so waiting on it
        // orders the toast and server checks after the request.
        waitFor(() -> "Hide".equals(email.getText().toString()));
        assertEquals("Profile updated successfully", toast());
        assertEquals(1, mine().getEmailVisible());
        assertEquals(0, mine().getMobileVisible());

        mobile.performClick();
        waitFor(() -> "Hide".equals(mobile.getText().toString()));
        email.performClick();
        waitFor(() -> "Unhide".equals(email.getText().toString()));
        assertEquals(0, mine().getEmailVisible());
        assertEquals(1, mine().getMobileVisible());
    }

    @Test
    public void editMyProfileChangesOnlyWhatItSends() {
        logIn("member@example.com", "member123");
        AccountsActivity profile = start(AccountsActivity.class);
        click(profile, R.id.edit_button);
        EditUserDetailsActivity edit = start(EditUserDetailsActivity.class, next(profile, EditUserDetailsActivity.class));
        // The field with this id is prefilled with the member's display name, and the name shown
        // later follows what is typed here.
        assertEquals("Vikram Shah", text(edit, R.id.facebook_editText));
        ((EditText) edit.findViewById(R.id.facebook_editText)).setText("Vikram S Shah");
        ((EditText) edit.findViewById(R.id.skills_editText)).setText("Java, Go");
        ((EditText) edit.findViewById(R.id.company_name_editText)).setText("Other Co");
        // A company name other than the member's own is refused with this toast and nothing is
        // started. The current name is then typed back so the second submit passes.
        click(edit, R.id.submit_details);
        waitForToast("Only the company's owner can change the company name");
        ((EditText) edit.findViewById(R.id.company_name_editText)).setText("Brightlabs Pvt Ltd");
        click(edit, R.id.submit_details);
        // Succeeds only after the update answered and the edit screen moved on, so the profile
        // opened next shows the new values.
        Intent back = waitForStart(edit);
        assertEquals(AccountsActivity.class.getName(), back.getComponent().getClassName());

        AccountsActivity shown = start(AccountsActivity.class, back);
        assertEquals("Vikram S Shah", text(shown, R.id.profile_name));
        assertEquals("Java, Go", text(shown, R.id.skills_data));
        // The about text was not edited and must come back unchanged, as must both visibility
        // labels below. Together these show that unsent fields keep their stored values.
        assertEquals("Android Developer", text(shown, R.id.about));
        assertEquals("Brightlabs Pvt Ltd", text(shown, R.id.company_name));
        assertEquals("Unhide", text(shown, R.id.email_hide_btn));
        assertEquals("Unhide", text(shown, R.id.call_hide_btn));

        logIn("owner@example.com", "owner123"); // the company's owner may rename it
        EditUserDetailsActivity owners = start(EditUserDetailsActivity.class);
        ((EditText) owners.findViewById(R.id.company_name_editText)).setText("Brightlabs Labs");
        click(owners, R.id.submit_details);
        // The owner's screen opens with an empty intent, and the renamed company name appears on
        // the profile it returns to.
        assertEquals("Brightlabs Labs", text(start(AccountsActivity.class, waitForStart(owners)), R.id.company_name));
    }

    @Test
    public void ownerHubOpensInvoicesAndCompanyProfile() {
        MainActivity home = logIn("owner@example.com", "owner123");
        click(home, R.id.accounts_button);
        OwnerAccountsActivity hub = start(OwnerAccountsActivity.class, next(home, OwnerAccountsActivity.class));
        assertEquals("Asha Rao", text(hub, R.id.name));
        RecyclerView rows = hub.findViewById(R.id.rview);
        // Row 0 holds exactly one text, since the list's string form is "[Invoices]".
        assertEquals("[Invoices]", texts(row(rows, 0)).toString());
        row(rows, 0).performClick();
        next(hub, InvoicesActivity.class);
        assertEquals("[Company Profile]", texts(row(rows, 1)).toString());
        row(rows, 1).performClick();
        assertEquals("c201", next(hub, CompanyProfileActivity.class).getStringExtra("alternate_id"));
        click(hub, R.id.profile_view);
        // The profile opened from the hub carries return_type 1; a missing extra would read as the
        // default 0 and fail.
        assertEquals(1, next(hub, AccountsActivity.class).getIntExtra("return_type", 0));
    }

    /**
     * Opens the company profile for the id and waits until the loader is GONE. The loader hides
     * after a failed load as well, so this helper also serves when the server is down.
     */
    private static CompanyProfileActivity company(String alternateId) {
        CompanyProfileActivity company = start(CompanyProfileActivity.class,
                new Intent().putExtra("alternate_id", alternateId));
        waitFor(() -> company.findViewById(R.id.loader).getVisibility() == View.GONE);
        return company;
    }

    @Test
    public void companyProfileContactsAndEditByItsOwnerOnly() {
        logIn("owner@example.com", "owner123");
        CompanyProfileActivity company = company("c201");
        assertEquals("Brightlabs Pvt Ltd", text(company, R.id.company_name));
        assertEquals("Indiranagar, Bengaluru", text(company, R.id.company_location));
        String[] urls = {"https://brightlabs.com", "https://linkedin.com/company/brightlabs",
                "https://facebook.com/brightlabs"};
        int[] buttons = {R.id.web_button, R.id.linkedin_button, R.id.facebook_button};
        // buttons[i] and urls[i] are matched by index, so both arrays must keep the same order.
        for (int i = 0; i < buttons.length; i++) {
            click(company, buttons[i]);
            Intent view = nextStarted(company);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        click(company, R.id.call_button);
        Intent dial = nextStarted(company);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08041230001", dial.getDataString());
        click(company, R.id.email_button);
        Intent chooser = nextStarted(company);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email button wraps its mailto intent in a chooser. The address is percent-encoded,
        // so "@" appears as "%40" in the data string.
        assertEquals("mailto:contact%40brightlabs.com",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        assertEquals(View.VISIBLE, company.findViewById(R.id.edit_button).getVisibility());
        click(company, R.id.edit_button);
        EditUserCompanyDetailsActivity edit = start(EditUserCompanyDetailsActivity.class,
                next(company, EditUserCompanyDetailsActivity.class));
        assertEquals("brightlabs", text(edit, R.id.facebook_editText));
        ((EditText) edit.findViewById(R.id.about_editText)).setText("Apps for retail and travel.");
        click(edit, R.id.submit_details);
        // After saving, the edit screen starts the company profile again with the same
        // alternate_id, and the success toast has been shown by then.
        assertEquals("c201", waitForStart(edit).getStringExtra("alternate_id"));
        assertEquals("Company details updated successfully", toast());
        // A freshly started screen refetches, so the new about text comes from the server rather
        // than from the old view. The unchanged nature field shows that unsent fields survive.
        company = company("c201");
        assertEquals("Apps for retail and travel.", text(company, R.id.about_data));
        assertEquals("Software", text(company, R.id.nature_data));

        logIn("member@example.com", "member123");
        // For a member who does not own the company, the edit button is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, company("c201").findViewById(R.id.edit_button).getVisibility());
    }

    /** The name a member profile shows after the signed-in member renames itself through the route. */
    private static String shownName(String name) {
        // The rename goes through the API rather than the edit screen, so only the profile
        // screen's display of the name is under test.
        EditDetailsRequest rename = new EditDetailsRequest();
        rename.setName(name);
        assertTrue(api().updateAccountDetails(Constants.token, Constants.user_id, rename).toBlocking().first().isSuccess());
        MemberProfileActivity self = start(MemberProfileActivity.class,
                new Intent().putExtra("alternate_id", Constants.user_id));
        waitFor(() -> self.findViewById(R.id.loader).getVisibility() == View.GONE);
        return text(self, R.id.profile_name);
    }

    @Test
    public void memberProfileHidesHiddenContactsAndStartsAChat() {
        logIn("owner@example.com", "owner123");
        MemberProfileActivity other = start(MemberProfileActivity.class, new Intent().putExtra("alternate_id", "m102"));
        waitFor(() -> other.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("Vikram Shah", text(other, R.id.profile_name));
        // The stored flags of this member hide both contacts, so the screen masks them with "***".
        assertEquals("***", text(other, R.id.mobile_no));
        assertEquals("***", text(other, R.id.email_id));

        click(other, R.id.fab);
        Intent chat = next(other, ChatsActivity.class);
        // The chat intent carries the numeric id 102, while the profile was opened with the string
        // alternate_id "m102".
        assertEquals(102, chat.getIntExtra("recipient_id", 0));
        assertEquals("Vikram Shah", chat.getStringExtra("name"));

        // The first name is 26 characters and is shown whole. The second is 27 characters and is
        // cut to its first 25 characters plus "...".
        assertEquals("Asha Rao Krishnamurthy Iye", shownName("Asha Rao Krishnamurthy Iye"));
        assertEquals("Asha Rao Krishnamurthy Iy...", shownName("Asha Rao Krishnamurthy Iyer"));
    }

    @Test
    public void profilesHideTheLoaderWhenTheServerCannotBeReached() {
        logIn("owner@example.com", "owner123");
        // The server is stopped before either screen opens. The test passes only if both loaders
        // still reach GONE; otherwise waitFor fails after ten seconds.
        server.stop();
        company("c201");
        MemberProfileActivity member = start(MemberProfileActivity.class, new Intent().putExtra("alternate_id", "m102"));
        waitFor(() -> member.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    @Test
    public void settingsFromNotificationsMenuUpdateTheServer() {
        logIn("owner@example.com", "owner123");
        NotificationsActivity notifications = start(NotificationsActivity.class);
        // Clicking the menu item through the shadow starts SettingsActivity without an
        // options-menu view.
        shadowOf(notifications).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = start(SettingsActivity.class, next(notifications, SettingsActivity.class));
        Switch chat = settings.findViewById(R.id.chat_notifications_switch);
        Switch community = settings.findViewById(R.id.community_notifications_switch);
        assertTrue(chat.isChecked() && community.isChecked());

        // The reset clears older toasts, so waitForToast cannot match a "Notification updated"
        // shown earlier.
        ShadowToast.reset();
        chat.performClick();
        waitForToast("Notification updated");
        // Clicking the chat switch sends only the chat flag; the community flag stays 1.
        assertEquals(0, mine().getIs_chat_notification_enabled());
        assertEquals(1, mine().getIs_community_notification_enabled());

        settings = start(SettingsActivity.class); // opened again before the home screen reloads
        Switch chatAgain = settings.findViewById(R.id.chat_notifications_switch);
        Switch communityAgain = settings.findViewById(R.id.community_notifications_switch);
        // The reopened screen shows chat as off, so it reads the updated setting rather than the
        // value from when the session began.
        assertFalse(chatAgain.isChecked());
        ShadowToast.reset();
        communityAgain.performClick();
        waitForToast("Notification updated");
        assertEquals(0, mine().getIs_chat_notification_enabled());
        ShadowToast.reset();
        chatAgain.performClick();
        waitForToast("Notification updated");
        assertEquals(1, mine().getIs_chat_notification_enabled());
        // After both toggles, chat is back on and community is off, so each switch changed only
        // its own flag.
        assertEquals(0, mine().getIs_community_notification_enabled());
    }

    /** Types the query and waits until the list shows the count. */
    private static void search(View tab, String query, int count) {
        // The two directory tabs name their search view differently, so the lookup falls back to
        // searchbar when search_bar is absent.
        View bar = tab.findViewById(R.id.search_bar);
        ((SearchView) (bar != null ? bar : tab.findViewById(R.id.searchbar))).setQuery(query, false);
        RecyclerView list = tab.findViewById(R.id.rview);
        // setQuery with submit false filters on text change. The wait ends only when the adapter
        // holds exactly count rows and otherwise fails after ten seconds.
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void directoryTabsSearchAndOpenProfiles() {
        logIn("owner@example.com", "owner123");
        DirectoryActivity directory = start(DirectoryActivity.class);
        TabLayout tabs = directory.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        View members = null, companies = null;
        // Only tabs already attached are in the manager's list, and they are matched by fragment
        // type.
        for (android.support.v4.app.Fragment f : directory.getSupportFragmentManager().getFragments()) {
            if (f instanceof DirectoryMemberFragment) members = f.getView();
            if (f instanceof DirectoryCompanyFragment) companies = f.getView();
        }
        RecyclerView memberList = members.findViewById(R.id.rview), companyList = companies.findViewById(R.id.rview);
        // Waiting for more than one row in each list ensures both fetches have landed before the
        // full totals are recorded.
        waitFor(() -> memberList.getAdapter().getItemCount() > 1 && companyList.getAdapter().getItemCount() > 1);
        int allMembers = memberList.getAdapter().getItemCount(), allCompanies = companyList.getAdapter().getItemCount();

        search(members, "rahul", 1);
        assertTrue(texts(row(memberList, 0)).contains("Rahul Menon"));
        row(memberList, 0).performClick();
        assertEquals("m104", next(directory, MemberProfileActivity.class).getStringExtra("alternate_id"));
        // A query with no match restores the full list, its size checked against the saved total,
        // and shows the toast.
        search(members, "zzz", allMembers);
        assertEquals("No member found", toast());
        search(members, "asha", 1);
        row(memberList, 0).performClick();
        // Choosing the signed-in owner's own row opens AccountsActivity instead of a member
        // profile.
        next(directory, AccountsActivity.class);

        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) directory.findViewById(R.id.pager)).getCurrentItem());
        search(companies, "north", 1);
        row(companyList, 0).performClick();
        assertEquals("c202", next(directory, CompanyProfileActivity.class).getStringExtra("alternate_id"));
        search(companies, "zzz", allCompanies);
        assertEquals("No company found", toast());
    }

    private static int rows(Fragment tab) {
        return ((RecyclerView) tab.getView().findViewById(R.id.rview)).getAdapter().getItemCount();
    }

    /**
     * True only when every tab's loader is GONE, whether its fetch succeeded or failed.
     */
    private static boolean loaded(List<Fragment> tabs) {
        return tabs.stream().allMatch(f -> f.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    /** Destroys and makes again each tab's view, as on a return from the back stack; each fetches anew. */
    private static void newViews(FragmentManager fm, List<Fragment> tabs) {
        for (Fragment f : tabs) {
            // commitNow runs each transaction at once. Detach destroys the view and attach
            // re-creates it, which starts a new fetch.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
    }

    @Test
    public void directoryListsRefetchOnceHideTheLoaderOnFailureAndStopWhenLeft() {
        logIn("owner@example.com", "owner123");
        FragmentManager fm = Robolectric.buildActivity(DirectoryActivity.class).setup().get().getSupportFragmentManager();
        // The fragments are copied into a new list before the detach and attach calls below.
        List<Fragment> tabs = new ArrayList<>(fm.getFragments());
        assertEquals(2, tabs.size());
        waitFor(() -> loaded(tabs));
        int members = rows(tabs.get(0)), companies = rows(tabs.get(1));
        newViews(fm, tabs);
        waitFor(() -> loaded(tabs));
        // Equal counts after the refetch show that the new results replace the old rows instead of
        // being appended to them.
        assertEquals(members, rows(tabs.get(0)));
        assertEquals(companies, rows(tabs.get(1)));

        server.stop();
        ShadowToast.reset();
        newViews(fm, tabs);
        waitFor(() -> loaded(tabs));
        // With the server stopped, the refetch fails, the loaders still hide, and the app's
        // general error message is the toast shown.
        assertEquals(Constants.app_crash_error_message, toast());

        ShadowToast.reset();
        newViews(fm, tabs);
        for (Fragment f : tabs) {
            fm.beginTransaction().detach(f).commitNow(); // left before the (failed) answer came
        }
        settle();
        // The tabs were detached before their failed replies came back. After settle lets those
        // replies arrive, no toast may appear.
        assertNull(toast());
    }
}
