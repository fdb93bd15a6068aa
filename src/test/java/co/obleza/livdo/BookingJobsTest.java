/*
 * Exercises the meeting-room, booking, payment, history, invite, cancel, extension and day-pass
 * screens through real activities. Booking tests go from rooms to bookBoardroom, then through the
 * slot grid and the book button. Results are read three ways: views and dialogs, the next started
 * intent, and blocking calls made straight to the server through RetrofitRestRepository with
 * Constants.token. The assertions assume the owner m101 starts with 10.0 credits and the member
 * m102 with 1.0, the Boardroom (id 301) costs 500 an hour, and booking 401 is tomorrow at 10:00.
 */
package co.obleza.livdo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import co.obleza.livdo.model.classmodels.Bookings;
import co.obleza.livdo.model.requests.MeetingRoomBookingRequest;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Meeting rooms, slots, booking with credits or money, history, invites, cancel, extension, day pass. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest extends TestSupport {

    /**
     * These are the drawables a slot cell is built from. As the assertions read them, gray marks a
     * booked slot, white a free one and accent the slots of the current selection.
     */
    private static final int GRAY = R.drawable.textview_gray, WHITE = R.drawable.textview_white,
            ACCENT = R.drawable.textview_color_accent;

    private static String text(Object root, int id) {
        // Takes either a Dialog or a View, because a Dialog is not a View but has its own
        // findViewById; click works the same way.
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(Object root, int id) {
        (root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id)).performClick();
    }

    private static RecyclerView list(AppCompatActivity a, int tab, int rows) {
        // Takes the fragment at index tab of the activity's fragment list, which assumes that list
        // is in tab order. It then waits until that tab's list has exactly rows rows.
        RecyclerView list = a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rview);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static double credits(String alternateId) {
        // Asks the server directly for a user's current credit balance, without going through the
        // screens.
        return RetrofitRestRepository.getRetrofit(Constants.token).getUserDetails(Constants.token, alternateId)
                .toBlocking().first().getData().getCredits();
    }

    private static int bg(GridView grid, int slot) {
        // Reads which drawable resource the slot cell's background was created from, for
        // comparison with GRAY, WHITE and ACCENT.
        return shadowOf(grid.getChildAt(slot).getBackground()).getCreatedFromResId();
    }

    private static void tap(GridView grid, int slot) {
        // Simulates a grid tap on the cell at slot, passing slot as both the position and the id.
        grid.performItemClick(grid.getChildAt(slot), slot, slot);
    }

    /** Books half an hour of the Boardroom through the server, the given number of days from today. */
    private static void bookBoardroomAt(int day, String start, String end) {
        // id 301 is the Boardroom and the date is ISO yyyy-MM-dd from LocalDate.toString. Callers
        // pass start and end times half an hour apart to match the fixed time_diff of 0.5.
        MeetingRoomBookingRequest more = new MeetingRoomBookingRequest();
        more.setId(301);
        more.setDate(LocalDate.now().plusDays(day).toString());
        more.setStart_time(start);
        more.setEnd_time(end);
        more.setTime_diff(0.5);
        more.setStatus(1);
        assertTrue(RetrofitRestRepository.getRetrofit(Constants.token).bookMeetingRoom(Constants.token, more)
                .toBlocking().first().isSuccess());
    }

    private static RecyclerView rows(Fragment tab) {
        return tab.getView().findViewById(R.id.rview);
    }

    /** Logs in, opens the rooms of the user's location and taps "Book" on the Boardroom. */
    private MeetingRoomListActivity rooms(String email, String password) {
        logIn(email, password);
        MeetingRoomListActivity rooms = start(MeetingRoomListActivity.class);
        RecyclerView list = rooms.findViewById(R.id.rview);
        // Two rows is the loaded room list for the user's location with the accounts used here.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return rooms;
    }

    private MeetingRoomBookActivity bookBoardroom(String email, String password) {
        MeetingRoomListActivity rooms = rooms(email, password);
        // Row 0 is the Boardroom; its Book button starts MeetingRoomBookActivity, which is created
        // here from that intent.
        row(rooms.findViewById(R.id.rview), 0).findViewById(R.id.bookBtn).performClick();
        MeetingRoomBookActivity book = start(MeetingRoomBookActivity.class, waitForStart(rooms));
        GridView grid = book.findViewById(R.id.gridView);
        // The 24 cells are half-hour slots from 08:00 to 20:00, so slot i starts 30·i minutes
        // after 08:00. For example, slot 4 is 10:00 - 10:30.
        waitFor(() -> grid.getChildCount() == 24);
        return book;
    }

    @Test
    public void roomsByLocationFacilitiesAndDetails() {
        MeetingRoomListActivity rooms = rooms("owner@example.com", "owner123");
        ViewGroup chips = rooms.findViewById(R.id.filtersLL);
        assertEquals(Arrays.asList("All", "Indiranagar", "Koramangala"), texts(chips));
        // The second chip, the location currently filtered, is drawn with the orange background.
        assertEquals(R.drawable.rouned_orange, shadowOf(chips.getChildAt(1).getBackground()).getCreatedFromResId());
        RecyclerView list = rooms.findViewById(R.id.rview);
        assertEquals(Arrays.asList("Boardroom", "Indiranagar", "Rs 500/hr", "12 people"),
                texts(row(list, 0)).subList(0, 4));
        assertEquals("Huddle Room", text(row(list, 1), R.id.roomname));

        // Koramangala holds one room and All holds three, so the row count shows which filter has
        // loaded.
        chips.getChildAt(2).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Focus Pod", text(row(list, 0), R.id.roomname));
        chips.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // The facilities button lists the room's facilities in a popup menu, read here through the
        // shadow's latest popup.
        click(row(list, 0), R.id.facilities);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> facilities = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) facilities.add(popup.getMenu().getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Projector", "Whiteboard", "Video conferencing"), facilities);

        click(row(list, 0), R.id.details);
        MeetingRoomDetailsActivity details = start(MeetingRoomDetailsActivity.class, waitForStart(rooms));
        // Reserve on the details screen starts the same booking screen that Book opens, with the
        // same 24 slots.
        click(details.getWindow().getDecorView(), R.id.reservBtn);
        Intent reserve = nextStarted(details);
        assertEquals(MeetingRoomBookActivity.class.getName(), reserve.getComponent().getClassName());
        GridView slots = start(MeetingRoomBookActivity.class, reserve).findViewById(R.id.gridView);
        waitFor(() -> slots.getChildCount() == 24); // the room's slots, as Book shows them

        click(row(list, 0), R.id.bookBtn);
        Intent book = nextStarted(rooms);
        // Book passes the room's name, id and hourly price as extras.
        assertEquals("Boardroom", book.getStringExtra("meeting_room_name"));
        assertEquals(301, book.getIntExtra("id", 0));
        assertEquals(500, book.getIntExtra("price", 0));
    }

    @Test
    public void switchingTabsBeforeTheRoomsArriveShowsOnlyTheLastTab() {
        MeetingRoomListActivity rooms = rooms("owner@example.com", "owner123");
        ViewGroup chips = rooms.findViewById(R.id.filtersLL);
        RecyclerView list = rooms.findViewById(R.id.rview);
        // The list is scrolled while the Koramangala request is still pending, and All is picked
        // before that answer arrives.
        layOut(list, 60);
        chips.getChildAt(2).performClick();
        list.scrollBy(0, 3000); // while Koramangala loads
        chips.getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        // Once everything settles, the list must hold All's three rooms with Focus Pod last; the
        // late Koramangala answer must not replace or add to them.
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Focus Pod", text(row(list, 2), R.id.roomname));
    }

    @Test
    public void roomsWithoutAConnectionHideTheLoader() {
        logIn("owner@example.com", "owner123");
        server.stop();
        MeetingRoomListActivity rooms = start(MeetingRoomListActivity.class);
        // With the server stopped, the rooms request fails: the crash toast appears and the loader
        // is hidden.
        waitForToast(Constants.app_crash_error_message);
        waitFor(() -> rooms.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    @Test
    public void slotsDurationAndPickingAStart() {
        MeetingRoomBookActivity book = bookBoardroom("owner@example.com", "owner123");
        View root = book.getWindow().getDecorView();
        GridView grid = book.findViewById(R.id.gridView);
        // Slot 0 is 08:00 - 08:30 and slot 23 is 19:30 - 20:00. Slots 16 and 17 (16:00 - 17:00)
        // are already booked.
        assertEquals("08:00 - 08:30", text(grid.getChildAt(0), android.R.id.text1));
        assertEquals("19:30 - 20:00", text(grid.getChildAt(23), android.R.id.text1));
        assertEquals(Arrays.asList(WHITE, GRAY, GRAY, WHITE), Arrays.asList(bg(grid, 15), bg(grid, 16),
                bg(grid, 17), bg(grid, 18)));

        // Booking before a start slot is picked is refused with a toast.
        click(root, R.id.book_now_view);
        assertEquals("Select starting slot", toast());
        // Duration starts at 0.5 hour and moves in steps of 0.5. Two increments give 1.5 and one
        // decrement gives 1.0. A decrement at 0.5 is refused and the value stays 0.5.
        click(root, R.id.duration_increment);
        click(root, R.id.duration_increment);
        assertEquals("1.5 hours", text(root, R.id.booking_duration) + " " + text(root, R.id.hour));
        click(root, R.id.duration_decrement);
        assertEquals("1.0 hour", text(root, R.id.booking_duration) + " " + text(root, R.id.hour));
        click(root, R.id.duration_decrement);
        click(root, R.id.duration_decrement);
        assertEquals("Booking Duration cannot be less than 0.5 hour", toast());
        assertEquals("0.5", text(root, R.id.booking_duration));

        // A tap on a booked slot is refused. Then, at 1.0 hour, tapping slot 2 (09:00) marks slots
        // 2 and 3 and costs 1.0 credits, one credit per hour.
        tap(grid, 16);
        assertEquals("Slot is booked", toast());
        click(root, R.id.duration_increment);
        tap(grid, 2);
        assertEquals(Arrays.asList(WHITE, ACCENT, ACCENT, WHITE), Arrays.asList(bg(grid, 1), bg(grid, 2),
                bg(grid, 3), bg(grid, 4)));
        assertEquals("(1.0 credits will be deducted)", text(root, R.id.required_credits));
        // Tapping slot 6 moves the selection: slots 2 and 3 turn white again and slots 6 and 7
        // take the accent.
        tap(grid, 6);
        assertEquals(Arrays.asList(WHITE, WHITE, ACCENT, ACCENT), Arrays.asList(bg(grid, 2), bg(grid, 3),
                bg(grid, 6), bg(grid, 7)));
    }

    @Test
    public void runsOverABookingOrPastTheDayAndSlotsTakenMeanwhileAreRefused() {
        MeetingRoomBookActivity book = bookBoardroom("owner@example.com", "owner123");
        View root = book.getWindow().getDecorView();
        GridView grid = book.findViewById(R.id.gridView);
        click(root, R.id.duration_increment);
        // At one hour, slot 15 (15:30) would run into booked slot 16 and slot 23 (19:30) would run
        // past 20:00. Both taps are refused and neither slot is marked.
        tap(grid, 15);
        assertEquals("Choose another start time", toast());
        tap(grid, 23);
        assertEquals("Slots not available", toast());
        assertEquals(Arrays.asList(WHITE, WHITE), Arrays.asList(bg(grid, 15), bg(grid, 23)));

        tap(grid, 0);
        // Slot 1 (08:30) is booked through the server after slot 0 is picked, so the app's request
        // is refused. The balance of 9.5 is 10.0 minus the 0.5 for that server booking, so nothing
        // was charged for the refused one.
        bookBoardroomAt(0, "08:30", "09:00");
        click(root, R.id.book_now_view);
        waitForToast("Error: The selected slots are already booked");
        assertEquals(9.5, credits("m101"), 0);
    }

    @Test
    public void bookWithCreditsDeductsThemAndShowsTheBooking() {
        MeetingRoomBookActivity book = bookBoardroom("owner@example.com", "owner123");
        View root = book.getWindow().getDecorView();
        GridView grid = book.findViewById(R.id.gridView);
        // One hour from slot 0 is 08:00 - 09:00 and deducts 1 credit, leaving 9.0 of the 10.0.
        click(root, R.id.duration_increment);
        tap(grid, 0);
        click(root, R.id.book_now_view);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.go_to_bookings) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Booking confirmed. 1 credits deducted", "Boardroom", " (08:00 - 09:00)",
                "1.0 credits deducted"), Arrays.asList(text(done, R.id.congratulations_message),
                text(done, R.id.booked_meeting_room_name), text(done, R.id.booked_time),
                text(done, R.id.no_of_credits_deducted)));
        assertEquals(9.0, credits("m101"), 0);
        // The grid refreshes after booking: slots 0 and 1 turn gray and slot 2 stays free.
        waitFor(() -> bg(grid, 0) == GRAY && bg(grid, 1) == GRAY && bg(grid, 2) == WHITE);

        click(done, R.id.go_to_bookings);
        BookingHistoryActivity history = start(BookingHistoryActivity.class, waitForStart(book));
        // The upcoming tab now holds the two seeded bookings plus this one, with today's new
        // booking in row 0.
        View first = row(list(history, 0, 3), 0);
        assertEquals("Boardroom 08:00 - 09:00 Confirmed", text(first, R.id.meeting_room_name) + " "
                + text(first, R.id.time_booking) + " " + text(first, R.id.status));
    }

    @Test
    public void tooFewCreditsOffersToBuyThem() {
        // The member has 1.0 credits, but 1.5 hours from slot 4 (10:00 - 11:30) needs 1.5, so
        // booking offers to buy credits.
        MeetingRoomBookActivity book = bookBoardroom("member@example.com", "member123");
        View root = book.getWindow().getDecorView();
        click(root, R.id.duration_increment);
        click(root, R.id.duration_increment);
        tap(book.findViewById(R.id.gridView), 4);
        click(root, R.id.book_now_view);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buy_credits) != null);
        assertEquals(1.0, credits("m102"), 0);

        click(ShadowDialog.getLatestDialog(), R.id.buy_credits);
        Intent buy = nextStarted(book);
        // The buy intent carries a shortfall of 0.5 credits priced at 250.0, which is 0.5 hour at
        // 500 an hour; the balance is still 1.0.
        assertEquals(250.0, buy.getDoubleExtra("amount", 0), 0);
        assertEquals(0.5, buy.getDoubleExtra("credit_diff", 0), 0);
        assertEquals("10:00-11:30", buy.getStringExtra("start_time") + "-" + buy.getStringExtra("end_time"));
        ConfirmBookingPaymentActivity pay = start(ConfirmBookingPaymentActivity.class, buy);
        // The payment screen adds 18% GST: 250 × 0.18 = 45, so 295.0 in all.
        assertEquals("₹ 295.0 (inclusive 18% GST i.e. ₹ 45.0)", text(pay.getWindow().getDecorView(), R.id.amount_tv));
        click(pay.getWindow().getDecorView(), R.id.continue_btn);
        // Continuing does not complete a payment here, so the error toast appears and the booking
        // stays on the server as Payment pending.
        waitForToast("Payment error please try again");
        Bookings made = RetrofitRestRepository.getRetrofit(Constants.token)
                .getUpcomingBookings(Constants.token, LocalDate.now().toString(), 1).toBlocking().first().getData().get(0);
        assertEquals("Boardroom 10:00 - 11:30 Payment pending", made.getMeetingRoomName() + " " + made.getTime()
                + " " + made.getBookingStatus());
    }

    @Test
    public void payMoneyUnpaidThenAPaidAnswerIsCaptured() {
        MeetingRoomBookActivity book = bookBoardroom("owner@example.com", "owner123");
        View root = book.getWindow().getDecorView();
        // The checkbox switches to paying with money, so one hour from slot 0 costs ₹500 instead
        // of credits.
        click(root, R.id.checkBox);
        click(root, R.id.duration_increment);
        tap(book.findViewById(R.id.gridView), 0);
        assertEquals("(₹500.0 will be charged for this booking)", text(root, R.id.required_credits));
        click(root, R.id.book_now_view);
        Intent next = waitForStart(book);
        // The server's booking id, 407, is passed on to the payment screen.
        assertEquals(407, next.getIntExtra("booking_id", 0));
        ConfirmBookingPaymentActivity pay = start(ConfirmBookingPaymentActivity.class, next);
        View screen = pay.getWindow().getDecorView();
        // 500 plus 18% GST (90) gives 590.
        assertEquals("₹ 590.0 (inclusive 18% GST i.e. ₹ 90.0)", text(screen, R.id.amount_tv));
        assertEquals("for meeting room booking", text(screen, R.id.purpose_tv));

        click(screen, R.id.continue_btn);
        waitForToast("Payment error please try again");
        assertNull(server.capturedAmount("pay_x"));
        // onPaymentSuccess is called directly with a payment id, as the payment callback would be.
        // It must capture the full 590.0 with the server and leave the credits at 10.0.
        pay.onPaymentSuccess("pay_x");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_payment) != null);
        Dialog paid = ShadowDialog.getLatestDialog();
        assertEquals("Payment Successful", text(paid, R.id.message_payment));
        assertEquals("Your payment of ₹590.0 for meeting room booking has been accepted",
                text(paid, R.id.description_message));
        assertEquals(590.0, server.capturedAmount("pay_x"), 0);
        assertEquals(10.0, credits("m101"), 0);
        click(paid, R.id.ok);
        assertEquals(BookingHistoryActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void editingABookingSendsItsSlotsAndAFailedRequestFreesTheScreen() {
        logIn("owner@example.com", "owner123");
        // The date extra uses the English form MMM dd, yyyy, and tomorrow matches booking 401.
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH));
        MeetingRoomBookActivity book = start(MeetingRoomBookActivity.class, new Intent()
                .putExtra("meeting_room_name", "Boardroom").putExtra("id", 301).putExtra("price", 500)
                .putExtra("booking_id", 401).putExtra("date_booking", tomorrow).putExtra("time_selected", 10.0)
                .putExtra("no_of_credits", 1.0));
        View root = book.getWindow().getDecorView();
        GridView grid = book.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 24);
        // The edit opens with time_selected 10.0, so slots 4 and 5 (10:00 - 11:00) are marked.
        assertEquals(Arrays.asList(WHITE, ACCENT, ACCENT, WHITE), Arrays.asList(bg(grid, 3), bg(grid, 4),
                bg(grid, 5), bg(grid, 6)));
        click(root, R.id.book_now_view);
        // The progress dialog shows while the request runs and closes when it succeeds.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());

        server.stop();
        // With the server stopped, the same dialog object shows again and must close once the
        // request fails.
        click(root, R.id.book_now_view);
        assertTrue(progress.isShowing());
        waitForToast(Constants.app_crash_error_message);
        assertFalse(progress.isShowing());
    }

    @Test
    public void historyShowsUpcomingAndPreviousInTabs() {
        logIn("owner@example.com", "owner123");
        BookingHistoryActivity history = start(BookingHistoryActivity.class);
        RecyclerView upcoming = list(history, 0, 2), previous = list(history, 1, 2);
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MMM dd", Locale.US));
        // Row 0 is booking 401, tomorrow 10:00 - 11:00, with access code 4821. Its invite button
        // is visible, while booking 402 in row 1 keeps it INVISIBLE.
        assertEquals(Arrays.asList(tomorrow, "10:00 - 11:00", "Confirmed", "Boardroom", "Booking Id - 401", "4821"),
                Arrays.asList(text(row(upcoming, 0), R.id.date_booking), text(row(upcoming, 0), R.id.time_booking),
                        text(row(upcoming, 0), R.id.status), text(row(upcoming, 0), R.id.meeting_room_name),
                        text(row(upcoming, 0), R.id.booking_id), text(row(upcoming, 0), R.id.access_code)));
        assertEquals("Booking Id - 402", text(row(upcoming, 1), R.id.booking_id));
        assertEquals(View.VISIBLE, row(upcoming, 0).findViewById(R.id.invite_members_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(upcoming, 1).findViewById(R.id.invite_members_btn).getVisibility());
        // Previous bookings keep their status, including Cancelled.
        assertEquals("Booking Id - 403 Confirmed", text(row(previous, 0), R.id.booking_id) + " "
                + text(row(previous, 0), R.id.status));
        assertEquals("Booking Id - 404 Cancelled", text(row(previous, 1), R.id.booking_id) + " "
                + text(row(previous, 1), R.id.status));

        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) history.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void historyFetchesOnceForEachViewAndNotAfterItIsLeft() {
        logIn("owner@example.com", "owner123");
        BookingHistoryActivity history = start(BookingHistoryActivity.class);
        list(history, 0, 2);
        list(history, 1, 2);
        FragmentManager fm = history.getSupportFragmentManager();
        for (Fragment tab : new ArrayList<>(fm.getFragments())) { // as a pager drops and remakes a page
            fm.beginTransaction().detach(tab).commitNow();
            fm.beginTransaction().attach(tab).commitNow();
            // A remade view fetches again and shows exactly two rows, not rows added on top of the
            // earlier ones.
            waitFor(() -> tab.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
            assertEquals(2, rows(tab).getAdapter().getItemCount());

            fm.beginTransaction().detach(tab).commitNow();
            fm.beginTransaction().attach(tab).commitNow();
            // The loader of the remade view is kept before the fragment is detached again. After
            // settling it is still VISIBLE, so an answer arriving after the view was dropped is
            // not applied to it.
            View loader = tab.getView().findViewById(R.id.loader);
            fm.beginTransaction().detach(tab).commitNow(); // dropped before its bookings arrive
            settle();
            assertEquals(View.VISIBLE, loader.getVisibility());
        }
    }

    @Test
    public void historyWithoutAConnectionHidesItsLoaders() {
        logIn("owner@example.com", "owner123");
        server.stop();
        // With the server stopped, both tabs' requests fail and every tab must hide its loader.
        BookingHistoryActivity history = start(BookingHistoryActivity.class);
        waitForToast(Constants.app_crash_error_message);
        for (Fragment tab : history.getSupportFragmentManager().getFragments()) {
            waitFor(() -> tab.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        }
    }

    @Test
    public void recycledUpcomingRowsShowOnlyTheirOwnAccessCode() {
        logIn("owner@example.com", "owner123");
        // Books the Boardroom at 08:00 on days 5 to 8, which with the two seeded bookings makes
        // six upcoming.
        for (int day = 5; day < 9; day++) {
            bookBoardroomAt(day, "08:00", "08:30");
        }
        RecyclerView upcoming = list(start(BookingHistoryActivity.class), 0, 6);
        assertEquals("4821", text(row(upcoming, 0), R.id.access_code));
        layOut(upcoming, 100);
        // Scrolls 40 steps of 50 px. Every shown row other than 401 must keep its access code
        // GONE, even when the row view was reused from 401's, and the list must end up at its
        // bottom.
        for (int step = 0; step < 40; step++) {
            upcoming.scrollBy(0, 50);
            for (int i = 0; i < upcoming.getChildCount(); i++) {
                View shown = upcoming.getChildAt(i);
                if (!text(shown, R.id.booking_id).equals("Booking Id - 401")) {
                    assertEquals(View.GONE, shown.findViewById(R.id.access_code).getVisibility());
                }
            }
        }
        assertFalse(upcoming.canScrollVertically(1));
    }

    @Test
    public void inviteCompanyMembersWithSearch() {
        logIn("owner@example.com", "owner123");
        BookingHistoryActivity history = start(BookingHistoryActivity.class);
        click(row(list(history, 0, 2), 0), R.id.invite_members_btn);
        Intent open = nextStarted(history);
        assertEquals(401, open.getIntExtra("booking_id", 0));
        MeetingInviteActivity invite = start(MeetingInviteActivity.class, open);
        RecyclerView members = invite.findViewById(R.id.rview);
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        // The company's members load as two rows, with Vikram Shah first.
        assertEquals("Vikram Shah", text(row(members, 0), R.id.member_name));

        SearchView search = invite.findViewById(R.id.search_bar);
        // A query with no match raises a toast and leaves two rows, while "neha" filters the list
        // to one.
        search.setQuery("zz", false);
        waitForToast("No member found");
        assertEquals(2, members.getAdapter().getItemCount());
        search.setQuery("neha", false);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        // Tapping the row ticks that member before the comment and invite are sent.
        click(row(members, 0), R.id.constraint);
        ((TextView) invite.findViewById(R.id.comment_et)).setText("Agenda attached");
        click(invite.getWindow().getDecorView(), R.id.send_invite_btn);
        waitForToast("Invitation sent to 1 member");
        assertEquals(BookingHistoryActivity.class.getName(), nextStarted(invite).getComponent().getClassName());
        // The server stores member id 103 and the comment on booking 401, the first upcoming
        // booking.
        Bookings b = RetrofitRestRepository.getRetrofit(Constants.token)
                .getUpcomingBookings(Constants.token, LocalDate.now().toString(), 1).toBlocking().first().getData().get(0);
        assertEquals(Arrays.asList(103), b.getInvited_member_ids());
        assertEquals("Agenda attached", b.getComments());

        // A new booking on day 5 becomes row 2 of three upcoming rows.
        bookBoardroomAt(5, "08:00", "08:30");
        BookingHistoryActivity again = start(BookingHistoryActivity.class);
        click(row(list(again, 0, 3), 2), R.id.invite_members_btn); // another booking: nobody ticked
        Intent another = nextStarted(again);
        assertNotEquals(401, another.getIntExtra("booking_id", 401));
        MeetingInviteActivity other = start(MeetingInviteActivity.class, another);
        RecyclerView others = other.findViewById(R.id.rview);
        // Row 1 of the other booking's invite list is unticked, so the tick made for booking 401
        // does not carry over.
        ImageView neha = row(others, 1).findViewById(R.id.checkBox);
        assertEquals(R.drawable.circle_outline_black, shadowOf(neha.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anInviteeUntickedStaysUntickedWhenTheRowsAreFiltered() {
        logIn("owner@example.com", "owner123");
        MeetingInviteActivity invite = start(MeetingInviteActivity.class, new Intent().putExtra("booking_id", 401)
                .putExtra("invited_member_ids", new ArrayList<>(Arrays.asList(103))).putExtra("comments", ""));
        RecyclerView members = invite.findViewById(R.id.rview);
        View neha = row(members, 1);
        // Member 103 is passed as already invited, so row 1 starts ticked green, and the tap below
        // unticks it.
        assertEquals(R.drawable.circle_green,
                shadowOf(((ImageView) neha.findViewById(R.id.checkBox)).getDrawable()).getCreatedFromResId());
        click(neha, R.id.constraint);

        ((SearchView) invite.findViewById(R.id.search_bar)).setQuery("neha", false);
        // After filtering down to that member, the row still shows the outline, so the untick
        // survives the filter.
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        ImageView tick = row(members, 0).findViewById(R.id.checkBox);
        assertEquals(R.drawable.circle_outline_black, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelAnUpcomingBookingRefundsItsCredits() {
        logIn("owner@example.com", "owner123");
        BookingHistoryActivity history = start(BookingHistoryActivity.class);
        // The option icon's popup has Cancel first, and its listener is invoked directly through
        // the shadow.
        click(row(list(history, 0, 2), 0), R.id.option_icon);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Cancel", popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel?", text(confirm, R.id.confirm_message));
        // Confirming cancels booking 401, refunds its 1 credit (10.0 becomes 11.0) and restarts
        // history.
        click(confirm, R.id.yes);
        waitForToast("Booking cancelled. 1 credits refunded");
        assertEquals(BookingHistoryActivity.class.getName(), nextStarted(history).getComponent().getClassName());
        assertEquals(11.0, credits("m101"), 0);

        // The cancelled booking stays in the upcoming list, marked Cancelled and without its
        // options icon.
        View cancelled = row(list(start(BookingHistoryActivity.class), 0, 2), 0);
        assertEquals("Booking Id - 401 Cancelled", text(cancelled, R.id.booking_id) + " " + text(cancelled, R.id.status));
        assertEquals(View.INVISIBLE, cancelled.findViewById(R.id.option_icon).getVisibility());
    }

    @Test
    public void extensionLinkOpensInAWebView() {
        String link = "https://apis.workspace.example/booking/extend/401";
        BookingExtensionActivity extend = start(BookingExtensionActivity.class,
                new Intent().putExtra("extension_link", link));
        // The URL from extension_link is loaded into the WebView unchanged.
        assertEquals(link, shadowOf((WebView) extend.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void dayPassTakesADateThenATime() {
        DaypassActivity pass = start(DaypassActivity.class);
        View root = pass.getWindow().getDecorView();
        // With no time or date, booking asks for a start time, and the time field opens no picker
        // until a date is chosen.
        click(root, R.id.book_now_btn);
        assertEquals("Select start time", toast());
        click(root, R.id.time_tv);
        assertEquals("Select start date", toast());
        assertNull(ShadowDialog.getLatestDialog());

        click(root, R.id.calendar_icon);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The year is next year's, so the date lies ahead of today. updateDate takes a zero-based
        // month, so 4 is May, and the field shows 09/05/year as day/month/year.
        int year = LocalDate.now().getYear() + 1;
        date.updateDate(year, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's result reach the screen before the field is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("09/05/" + year, text(root, R.id.date_tv));

        click(root, R.id.time_tv);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A time of 9:05 is shown zero-padded as 09:05.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("09:05", text(root, R.id.time_tv));
    }
}
