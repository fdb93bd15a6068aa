/*
 * Drives the invoice and helpdesk screens end to end under Robolectric, logging in as the owner
 * and reaching each screen as a user would: from the home drawer or tile, then starting the
 * activity from the intent the home screen fired. Invoice tests find rows by their seeded position
 * in INVOICES and check status badges, the PDF download, payment, when payment buttons show, and
 * marking an invoice as paid. Helpdesk tests read the two tab fragments through issues() and raise
 * or close issues. Several tests stop the shared server partway through to reach failure paths.
 * One test changes the static MainActivity.appConfigs flags, so every InvoicesActivity started
 * after that in the same test sees the new values.
 */
package co.obleza.livdo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.ConfirmPaymentActivity;
import co.obleza.livdo.view.activities.HelpDeskActivity;
import co.obleza.livdo.view.activities.InvoicesActivity;
import co.obleza.livdo.view.activities.MainActivity;
import co.obleza.livdo.view.activities.NewComplaintActivity;
import co.obleza.livdo.view.activities.PaymentWebView;
import co.obleza.livdo.view.fragments.OpenIssuesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invoices (list, PDF, pay, mark as paid) and the helpdesk (tabs, raise, close). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceHelpdeskJobsTest extends TestSupport {

    /** Seeded for company c201, newest issue date first. */
    private static final List<String> INVOICES = Arrays.asList("INV-1002", "INV-1003", "INV-1001", "INV-1004");

    /** The owner opens Invoices from the home drawer. */
    private InvoicesActivity invoices() {
        // Every invoice test therefore begins from the logged-in owner's session and the intent
        // the drawer selection produced.
        return start(InvoicesActivity.class, invoicesIntent());
    }

    /**
     * Kept apart from invoices() so a test can start InvoicesActivity more than once from the same
     * intent, as the failure test does after stopping the server.
     */
    private Intent invoicesIntent() {
        MainActivity home = logIn("owner@example.com", "owner123");
        // Selecting the drawer item directly, without opening the drawer, is enough to make home
        // start the next screen, whose intent waitForStart returns.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_invoices));
        return waitForStart(home);
    }

    /** The owner opens the helpdesk from its home tile. */
    private HelpDeskActivity helpDesk() {
        MainActivity home = logIn("owner@example.com", "owner123");
        home.findViewById(R.id.helpdesk_button).performClick();
        // The intent fired by the tile click is replayed into a fresh HelpDeskActivity.
        return start(HelpDeskActivity.class, waitForStart(home));
    }

    /**
     * Maps an invoice number to its adapter position through the seeded order. For example,
     * INV-1003 gives index 1 and INV-1004 gives index 3; a number not in the list gives -1.
     */
    private static View invoiceRow(Activity activity, String sNo) {
        return row(activity.findViewById(R.id.rview), INVOICES.indexOf(sNo));
    }

    private static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * The cast holds only while the badge background is a ColorDrawable; the color int it yields
     * is compared with resource colors resolved by color().
     */
    private static int badgeColor(View row) {
        return ((ColorDrawable) row.findViewById(R.id.invoice_type).getBackground()).getColor();
    }

    /**
     * Resolves a color resource to its int value through the application's resources, so it can be
     * compared with a badge's drawable color.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Issue rows of the tab's fragment (0 open, 1 resolved), once it has loaded. */
    private static RecyclerView issues(AppCompatActivity host, int tab) {
        // get(tab) relies on the fragment manager listing the open-issues page first and the
        // resolved page second, which the next assertion checks.
        waitFor(() -> host.getSupportFragmentManager().getFragments().size() == 2);
        Fragment page = host.getSupportFragmentManager().getFragments().get(tab);
        assertEquals(tab == 0, page instanceof OpenIssuesFragment);
        // The loader hiding marks the end of the tab's fetch, whether it succeeded or failed, so
        // the returned list can be read without racing the load.
        waitFor(() -> page.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        return page.getView().findViewById(R.id.rview);
    }

    @Test
    public void invoicesListShowsStatusBadges() {
        InvoicesActivity activity = invoices();
        // Rows are looked up by seeded position, so the number-text assertion below also confirms
        // that the list keeps the seeded order.
        View paid = invoiceRow(activity, "INV-1001"), unpaid = invoiceRow(activity, "INV-1002");
        View overdue = invoiceRow(activity, "INV-1003"), cancelled = invoiceRow(activity, "INV-1004");
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rview)).getAdapter().getItemCount());
        assertEquals("INV-1001", text(paid, R.id.invoice_number).getText().toString());
        // The amount shows the rupee sign followed by a double's text form, hence the trailing .0.
        assertEquals("\u20b9 11800.0", text(paid, R.id.amount_data).getText().toString());
        assertEquals("Paid", text(paid, R.id.invoice_type).getText().toString());
        assertEquals(color(R.color.green_text), badgeColor(paid));
        assertEquals("Unpaid", text(unpaid, R.id.invoice_type).getText().toString());
        assertEquals(color(R.color.red), badgeColor(unpaid));
        assertEquals("Overdue", text(overdue, R.id.invoice_type).getText().toString());
        assertEquals(color(R.color.colorAccent), badgeColor(overdue));
        assertEquals("Cancelled", text(cancelled, R.id.invoice_type).getText().toString());
        // Unpaid and Cancelled share the red badge; only the text tells them apart.
        assertEquals(color(R.color.red), badgeColor(cancelled));
    }

    @Test
    public void invoiceNumberDownloadsPdfAndOffersToOpenIt() throws Exception {
        InvoicesActivity activity = invoices();
        text(invoiceRow(activity, "INV-1001"), R.id.invoice_number).performClick();
        // The tap ends in a chooser whose wrapped intent opens the saved PDF through the app's
        // content provider authority, not through a file path.
        Intent chooser = waitForStart(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", open.getType());
        Uri uri = open.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("co.obleza.livdo.provider", uri.getAuthority());
        File file = new File(activity.getExternalFilesDir(null), "INV-1001.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be read as a string and
        // checked for its %PDF header.
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // Querying the shared uri checks that the provider reports the same display name and byte
        // size as the file on disk.
        try (Cursor shared = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("INV-1001.pdf", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("File Downloaded", toast());
    }

    @Test
    public void invoiceFailuresAreShownAndEndTheLoading() {
        Intent intent = invoicesIntent();
        InvoicesActivity activity = start(InvoicesActivity.class, intent);
        // the PDF cannot be saved where it goes: no file is offered as downloaded
        new File(activity.getExternalFilesDir(null), "INV-1003.pdf").mkdirs();
        text(invoiceRow(activity, "INV-1003"), R.id.invoice_number).performClick();
        waitForToast(Constants.app_crash_error_message);
        assertFalse(ShadowToast.showedToast("File Downloaded"));
        // No chooser is started when the save fails.
        assertNull(nextStarted(activity));
        // the list cannot be fetched: the loader goes
        server.stop();
        // Toasts are reset so that waitForToast matches the failure of this new start and not the
        // earlier one.
        ShadowToast.reset();
        InvoicesActivity failed = start(InvoicesActivity.class, intent);
        waitForToast(Constants.app_crash_error_message);
        // The loader must be hidden on a failed fetch too, or the screen would spin forever.
        assertEquals(View.GONE, failed.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void payInvoiceInAppOrOnItsHostedPage() throws Exception {
        InvoicesActivity activity = invoices();
        // INV-1003 is paid in the app: Pay now opens ConfirmPaymentActivity, whose purpose text
        // names the invoice.
        text(invoiceRow(activity, "INV-1003"), R.id.pay_now).performClick();
        ConfirmPaymentActivity confirm = start(ConfirmPaymentActivity.class, waitForStart(activity));
        assertEquals("for INV-1003", ((TextView) confirm.findViewById(R.id.purpose_tv)).getText().toString());
        // The latest dialog is captured first, so the test can tell afterwards whether a result
        // dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.continue_btn).performClick();
        // Continuing ends in the payment error toast with no new dialog; success is then reported
        // directly through onPaymentSuccess with a payment id.
        waitForToast("Payment error please try again");
        assertSame(before, ShadowDialog.getLatestDialog());
        confirm.onPaymentSuccess("pay_x");
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Payment Successful",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_payment)).getText().toString());
        // The server records 2360 as the amount captured under the payment id passed to
        // onPaymentSuccess.
        assertEquals(Double.valueOf(2360), server.capturedAmount("pay_x"));
        Dialog result = ShadowDialog.getLatestDialog();
        // OK dismisses the result dialog and starts a fresh InvoicesActivity.
        result.findViewById(R.id.ok).performClick();
        assertFalse(result.isShowing());
        assertEquals(InvoicesActivity.class.getName(), waitForStart(confirm).getComponent().getClassName());

        // INV-1002 has a hosted page instead: Pay now passes its URL, built on the server base
        // URL, in the payment_url extra, and PaymentWebView loads exactly that URL.
        text(invoiceRow(activity, "INV-1002"), R.id.pay_now).performClick();
        Intent hosted = waitForStart(activity);
        String url = hosted.getStringExtra("payment_url");
        assertEquals(server.baseUrl() + "pay/502", url);
        WebView webView = start(PaymentWebView.class, hosted).findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void whichInvoicesMayBePaid() {
        InvoicesActivity activity = invoices();
        // whitelabelled: every unpaid invoice; paid ones never
        assertEquals(View.VISIBLE, invoiceRow(activity, "INV-1003").findViewById(R.id.pay_now).getVisibility());
        assertEquals(View.VISIBLE, invoiceRow(activity, "INV-1002").findViewById(R.id.mark_as_paid).getVisibility());
        assertEquals(View.GONE, invoiceRow(activity, "INV-1001").findViewById(R.id.pay_now).getVisibility());
        assertEquals(View.GONE, invoiceRow(activity, "INV-1001").findViewById(R.id.mark_as_paid).getVisibility());
        // not whitelabelled: only an unpaid invoice with a hosted page
        MainActivity.appConfigs.setIsAppWhitelabled(0);
        InvoicesActivity plain = start(InvoicesActivity.class);
        assertEquals(View.VISIBLE, invoiceRow(plain, "INV-1002").findViewById(R.id.pay_now).getVisibility());
        // Without whitelabelling, INV-1003 has no hosted page, so its Pay now stays hidden even
        // though it is unpaid.
        assertEquals(View.GONE, invoiceRow(plain, "INV-1003").findViewById(R.id.pay_now).getVisibility());
        // invoice payment turned off: none
        MainActivity.appConfigs.setIsAppWhitelabled(1);
        // Whitelabelling is switched back on so that only the payment switch differs, isolating
        // its effect.
        MainActivity.appConfigs.setInvoicePaymentEnabled(0);
        InvoicesActivity off = start(InvoicesActivity.class);
        assertEquals(View.GONE, invoiceRow(off, "INV-1002").findViewById(R.id.pay_now).getVisibility());
        assertEquals(View.GONE, invoiceRow(off, "INV-1003").findViewById(R.id.mark_as_paid).getVisibility());
    }

    @Test
    public void markInvoiceAsPaid() {
        InvoicesActivity activity = invoices();
        // Mark as paid first asks for confirmation in a dialog; Yes restarts InvoicesActivity,
        // which is started from the fired intent to read the refreshed row.
        text(invoiceRow(activity, "INV-1003"), R.id.mark_as_paid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to mark this invoice as paid?",
                ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        Intent again = waitForStart(activity);
        assertEquals(InvoicesActivity.class.getName(), again.getComponent().getClassName());
        View row = invoiceRow(start(InvoicesActivity.class, again), "INV-1003");
        assertEquals("Marked as paid", text(row, R.id.invoice_type).getText().toString());
        // Marked as paid gets its own light green badge, distinct from the green of Paid, and the
        // row loses its pay button.
        assertEquals(color(R.color.light_green), badgeColor(row));
        assertEquals(View.GONE, row.findViewById(R.id.pay_now).getVisibility());
    }

    @Test
    public void helpDeskShowsOpenAndResolvedIssuesInTabs() {
        HelpDeskActivity activity = helpDesk();
        // The seeded data holds one open and one resolved issue.
        RecyclerView open = issues(activity, 0), resolved = issues(activity, 1);
        assertEquals(1, open.getAdapter().getItemCount());
        View issue = row(open, 0);
        // The issue type joins category and sub-category with a dash, and the number is prefixed
        // with #Complaint -.
        assertEquals("Facilities - Air conditioning", text(issue, R.id.issue_type).getText().toString());
        assertEquals("The AC in cabin 4 is not cooling.", text(issue, R.id.body).getText().toString());
        assertEquals("#Complaint - 601", text(issue, R.id.complaint_no).getText().toString());
        assertEquals(1, resolved.getAdapter().getItemCount());
        assertEquals("#Complaint - 602", text(row(resolved, 0), R.id.complaint_no).getText().toString());
        assertEquals("IT - Internet", text(row(resolved, 0), R.id.issue_type).getText().toString());
    }

    @Test
    public void helpDeskTabsWhenTheFetchFails() {
        MainActivity home = logIn("owner@example.com", "owner123");
        home.findViewById(R.id.helpdesk_button).performClick();
        Intent intent = waitForStart(home);
        // The intent is captured while the server still runs; stopping it then makes both tab
        // fetches fail when the helpdesk starts.
        server.stop();
        HelpDeskActivity activity = start(HelpDeskActivity.class, intent);
        waitForToast(Constants.app_crash_error_message);
        // These calls pass only once the loaders are gone, so a failed fetch must still hide the
        // loader on each tab.
        issues(activity, 0); // each tab's loader goes
        issues(activity, 1);
        // leaving before the answer comes: the tabs get no answer once gone
        ActivityController<HelpDeskActivity> again = Robolectric.buildActivity(HelpDeskActivity.class, intent).setup();
        ShadowToast.reset();
        again.pause().stop().destroy();
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void raiseIssueWithCategoryAndSubCategory() {
        HelpDeskActivity activity = helpDesk();
        activity.findViewById(R.id.fab).performClick();
        NewComplaintActivity form = start(NewComplaintActivity.class, waitForStart(activity));
        Spinner category = form.findViewById(R.id.category_spinner), sub = form.findViewById(R.id.sub_category_spinner);
        // The category spinner has three entries with Facilities at position 1. Choosing it loads
        // its sub-categories asynchronously, hence the wait until the sub spinner also holds
        // three.
        assertEquals(3, category.getCount());
        assertEquals("Facilities", category.getItemAtPosition(1));
        category.setSelection(1);
        waitFor(() -> sub.getCount() == 3);
        assertEquals("Cleaning", sub.getItemAtPosition(1));
        sub.setSelection(1);
        // Waiting for the selection to register makes sure the post carries Cleaning as the
        // sub-category.
        waitFor(() -> sub.getSelectedItemPosition() == 1);
        // no description: the server refuses and the app shows its message
        form.findViewById(R.id.post_issue).performClick();
        waitForToast("Please describe the issue");
        assertNull(nextStarted(form));
        ((EditText) form.findViewById(R.id.issue)).setText("Bins on floor 3 not emptied.");
        form.findViewById(R.id.post_issue).performClick();
        // A successful post toasts the new issue number and starts HelpDeskActivity; its open tab
        // now lists the new issue first, ahead of 601.
        waitForToast("Issue #604 raised");
        HelpDeskActivity back = start(HelpDeskActivity.class, waitForStart(form));
        RecyclerView open = issues(back, 0);
        assertEquals(2, open.getAdapter().getItemCount());
        assertEquals("Facilities - Cleaning", text(row(open, 0), R.id.issue_type).getText().toString());
        assertEquals("Bins on floor 3 not emptied.", text(row(open, 0), R.id.body).getText().toString());
    }

    @Test
    public void closeOpenIssueMovesItToResolved() {
        HelpDeskActivity activity = helpDesk();
        // Closing the only open issue empties the open tab, which then shows its not-found message
        // in the list's parent view, and the resolved tab lists 601 first.
        text(row(issues(activity, 0), 0), R.id.close).performClick();
        waitForToast("Issue #601 closed");
        HelpDeskActivity back = start(HelpDeskActivity.class, waitForStart(activity));
        RecyclerView open = issues(back, 0), resolved = issues(back, 1);
        assertEquals(0, open.getAdapter().getItemCount());
        assertEquals("No open issues found.", text((View) open.getParent(), R.id.not_found_message).getText().toString());
        assertEquals(2, resolved.getAdapter().getItemCount());
        assertEquals("#Complaint - 601", text(row(resolved, 0), R.id.complaint_no).getText().toString());
    }
}
