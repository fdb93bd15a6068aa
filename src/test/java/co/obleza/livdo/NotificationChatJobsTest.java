/*
 * Exercises the notifications screen, Firebase push handling, the chat screens and the local
 * Database store under Robolectric. Notification tests log in as the owner, wait for the seven
 * seeded notifications, and check taps, swipes, undo and refresh against what onServer() reads
 * back through the app's Retrofit repository. Push tests feed a RemoteMessage built by push() to a
 * newly created MyFirebaseMessagingService and check the notifications it posted and the rows it
 * stored. Chat tests open the conversation with recipient 102 through conversationWithVikram(),
 * keep its controller in a field so they can destroy it, and read the static ChatsActivity.chats
 * list.
 */
package co.obleza.livdo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import co.obleza.livdo.model.classmodels.Notifications;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.services.Database;
import co.obleza.livdo.services.MyFirebaseMessagingService;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.BookingExtensionActivity;
import co.obleza.livdo.view.activities.BookingHistoryActivity;
import co.obleza.livdo.view.activities.ChatListActivity;
import co.obleza.livdo.view.activities.ChatsActivity;
import co.obleza.livdo.view.activities.CommunityActivity;
import co.obleza.livdo.view.activities.HelpDeskActivity;
import co.obleza.livdo.view.activities.InvoicesActivity;
import co.obleza.livdo.view.activities.MainActivity;
import co.obleza.livdo.view.activities.NotificationsActivity;
import co.obleza.livdo.view.activities.SplashActivity;
import co.obleza.livdo.view.adapters.NotificationAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, pushes, chat and the local notification store. */
@RunWith(RobolectricTestRunner.class)
public class NotificationChatJobsTest extends TestSupport {

    /**
     * JUnit runs this after every test, failing ones included; 1 is also the value
     * aPageThatNamesNoScreenOpensNothing waits for after a home load.
     */
    @After
    public void forgetPushedPage() {
        MyFirebaseMessagingService.page = 1; // static: a later home load would follow it
    }

    /**
     * Returns the list only once its adapter holds exactly count items, so callers read rows after
     * the asynchronous load has finished.
     */
    private static RecyclerView list(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private NotificationsActivity notifications() {
        logIn("owner@example.com", "owner123");
        NotificationsActivity a = start(NotificationsActivity.class);
        // The rows are read only after all seven seeded notifications have loaded.
        list(a, R.id.notificationsRecycler, 7);
        return a;
    }

    /** The owner's notifications as the server holds them now, by id. */
    private static Map<Integer, Notifications> onServer() {
        Map<Integer, Notifications> byId = new HashMap<>();
        // toBlocking().first() fetches synchronously and takes the first emission, so the map
        // reflects the server at the moment of the call; callers poll it inside waitFor until a
        // change lands.
        for (Notifications n : RetrofitRestRepository.getRetrofit(Constants.token).getNotifications(Constants.token)
                .toBlocking().first().data) byId.put(n.getNotificationID(), n);
        return byId;
    }

    private static MyFirebaseMessagingService push(String page, String recipientId, String title, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("page", page);
        // A null recipientId leaves the key out entirely, unlike an empty string; the push test
        // uses this for its non-chat push.
        if (recipientId != null) data.put("recipient_id", recipientId);
        data.put("title", title);
        data.put("description", text);
        data.put("extension_link", "");
        // The service is built and created through its lifecycle before the message is delivered
        // to it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    private static List<Notification> posted(MyFirebaseMessagingService service) {
        // Reads the notifications posted through the system NotificationManager, using its
        // Robolectric shadow.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * Kept so a test can pause, stop and destroy the conversation, after which it no longer counts
     * as the open one.
     */
    private ActivityController<ChatsActivity> conversation;

    private ChatsActivity conversationWithVikram() {
        logIn("owner@example.com", "owner123");
        // The conversation is keyed by the recipient_id and name extras; setup drives it through
        // create, start and resume.
        conversation = Robolectric.buildActivity(ChatsActivity.class,
                new Intent().putExtra("name", "Vikram Shah").putExtra("recipient_id", 102)).setup();
        ChatsActivity chat = conversation.get();
        waitFor(() -> chat.findViewById(R.id.loader).getVisibility() == View.GONE);
        // The third fetched message is Vikram's reply, which confirms that the history filled the
        // static chats list.
        assertEquals("Great, thanks!", ChatsActivity.chats.get(2).getMsg());
        return chat;
    }

    @Test
    public void openingANotificationMarksItSeenAndOpensItsScreen() {
        NotificationsActivity a = notifications();
        View newest = row(a.findViewById(R.id.notificationsRecycler), 0);
        // The newest row is the booking extension notice. Tapping its foreground view opens
        // BookingExtensionActivity with the notification's link, and notification 904 then turns
        // seen on the server.
        assertTrue(texts(newest).contains("Extend your booking"));
        newest.findViewById(R.id.view_foreground).performClick();
        Intent next = nextStarted(a);
        assertEquals(BookingExtensionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://apis.workspace.example/booking/extend/401", next.getStringExtra("extension_link"));
        waitFor(() -> onServer().get(904).getIs_seen() == 1);
    }

    @Test
    public void aNotificationsTypePicksItsScreen() {
        NotificationsActivity a = notifications();
        RecyclerView list = a.findViewById(R.id.notificationsRecycler);
        List<String> opened = new ArrayList<>();
        // Rows 1 to 6 each open the screen for their type, and the expected list follows the
        // seeded order, ending with MainActivity.
        for (int i = 1; i < 7; i++) {
            row(list, i).findViewById(R.id.view_foreground).performClick();
            opened.add(nextStarted(a).getComponent().getClassName());
        }
        assertEquals(names(ChatListActivity.class, BookingHistoryActivity.class, CommunityActivity.class,
                HelpDeskActivity.class, InvoicesActivity.class, MainActivity.class), opened);
    }

    @Test
    public void aPageThatNamesNoScreenOpensNothing() {
        NotificationsActivity a = notifications();
        // A page-4 notification with an empty extension link is built locally and shown through a
        // fresh adapter; tapping it starts nothing.
        Notifications noLink = new Notifications();
        noLink.setDate("2026-12-01 10:00");
        noLink.setTitle("Extend your booking");
        noLink.setDestination_page(4);
        noLink.setExtension_link("");
        RecyclerView list = a.findViewById(R.id.notificationsRecycler);
        list.setAdapter(new NotificationAdapter(a, new ArrayList<>(Arrays.asList(noLink))));
        row(list, 0).findViewById(R.id.view_foreground).performClick();
        assertNull(nextStarted(a));

        // A page-4 push with an empty link is then received; after login the home load resets the
        // page to 1 without starting a screen.
        push("4", "", "Extend your booking", "Your booking ends soon.");
        MainActivity home = logIn("owner@example.com", "owner123");
        waitFor(() -> MyFirebaseMessagingService.page == 1);
        assertNull(nextStarted(home));
    }

    @Test
    public void failedPullToRefreshStopsTheSpinner() {
        NotificationsActivity a = notifications();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        server.stop();
        swipe.setRefreshing(true); // as the pull itself does
        // With the server stopped, the refresh fetch fails, the error toast shows and the spinner
        // must turn off.
        a.onRefresh();
        waitForToast(Constants.app_crash_error_message);
        assertFalse(swipe.isRefreshing());
    }

    /** Swipes the newest notification away, as RecyclerItemTouchHelper reports a swipe. */
    private static RecyclerView swipeNewest(NotificationsActivity a) {
        RecyclerView list = a.findViewById(R.id.notificationsRecycler);
        // Row 0's view holder is found from its view, so the swipe reports its adapter position as
        // the touch helper would.
        RecyclerView.ViewHolder newest = list.findContainingViewHolder(row(list, 0));
        a.onSwiped(newest, ItemTouchHelper.LEFT, newest.getAdapterPosition());
        return list;
    }

    @Test
    public void swipedNotificationIsDeletedOnTheServer() {
        NotificationsActivity a = notifications();
        RecyclerView list = swipeNewest(a);
        // The row leaves the list at once, before the server is told anything.
        assertEquals(6, list.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the snackbar times out without UNDO
        // The deletion reaches the server only after the snackbar times out, polled until 904 is
        // gone; the reloaded list then settles at six.
        waitFor(() -> !onServer().containsKey(904));
        list(a, R.id.notificationsRecycler, 6);
    }

    @Test
    public void undoKeepsTheNotificationOnTheServer() {
        NotificationsActivity a = notifications();
        RecyclerView list = swipeNewest(a);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // UNDO is pressed before the snackbar times out. Once that timeout has passed, the row is
        // back on top and 904 still exists on the server.
        a.findViewById(R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        list(a, R.id.notificationsRecycler, 7);
        assertTrue(texts(row(list, 0)).contains("Extend your booking"));
        assertTrue(onServer().containsKey(904));
    }

    @Test
    public void pushIsNotifiedKeptAndLeadsThroughSplashToItsPageOnce() {
        logIn("owner@example.com", "owner123");
        // A page-3 push posts a system notification and stores its message and page in the local
        // Database.
        MyFirebaseMessagingService service = push("3", "", "Invoice due", "INV-1002 is due in 10 days.");
        Notification shown = posted(service).get(0);
        assertEquals("Invoice due", shown.extras.getString(Notification.EXTRA_TITLE));
        Notifications kept = new Database(RuntimeEnvironment.getApplication()).readNotificationData().get(0);
        assertEquals("INV-1002 is due in 10 days.", kept.getMessage());
        assertEquals(3, kept.getDestination_page());

        // The last of the content intent's saved intents launches SplashActivity, which starts
        // MainActivity after its delay.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        SplashActivity splash = start(SplashActivity.class, tap[tap.length - 1]);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Intent home = nextStarted(splash);
        // appConfigs is cleared so each home start loads its config again. The first home start
        // follows the pushed page to InvoicesActivity, while a second start, once the config is
        // back, starts nothing, so the page is followed once only.
        MainActivity.appConfigs = null;
        MainActivity main = start(MainActivity.class, home);
        assertEquals(InvoicesActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        MainActivity.appConfigs = null;
        MainActivity again = start(MainActivity.class, home);
        waitFor(() -> MainActivity.appConfigs != null);
        assertNull(nextStarted(again));

        // A push of a type other than chat carries no recipient_id.
        service = push("2", null, "Booking confirmed", "Boardroom is booked for tomorrow.");
        // The notification is still posted when recipient_id is absent.
        assertEquals("Booking confirmed", posted(service).get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void chatListShowsOneRowAPartnerAndOpensTheConversation() {
        logIn("owner@example.com", "owner123");
        ChatListActivity a = start(ChatListActivity.class);
        // Each partner gets one row, showing the partner's name and the last message.
        RecyclerView list = list(a, R.id.rview, 2);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("Rahul Menon", "Shall we catch up over coffee?")));
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("Vikram Shah", "Great, thanks!")));
        // Tapping a row starts ChatsActivity with that partner's recipient_id and name.
        row(list, 1).performClick();
        Intent next = nextStarted(a);
        assertEquals(ChatsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("recipient_id", 0));
        assertEquals("Vikram Shah", next.getStringExtra("name"));
    }

    @Test
    public void sentMessageReachesThePartnersListAndConversation() {
        ChatsActivity chat = conversationWithVikram();
        RecyclerView shown = chat.findViewById(R.id.rview);
        assertEquals(3, shown.getChildCount()); // the fetched history is shown: the adapter was told
        assertTrue(texts(row(shown, 0)).contains("Hi Asha, is the boardroom free tomorrow?"));
        ((EditText) chat.findViewById(R.id.text)).setText("See you at 10");
        chat.findViewById(R.id.send_message).performClick();
        // A sent message appears at once as row 3, after the three fetched ones.
        assertTrue(texts(row(shown, 3)).contains("See you at 10"));

        // Logging in as the member switches to the other side. Their chat list holds one row whose
        // last message is the one just sent, and their conversation shows it at row 3 as a
        // received message.
        logIn("member@example.com", "member123");
        ChatListActivity partner = start(ChatListActivity.class);
        RecyclerView list = partner.findViewById(R.id.rview);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && texts(row(list, 0)).contains("See you at 10"));
        row(list, 0).performClick();
        ChatsActivity theirs = start(ChatsActivity.class, nextStarted(partner));
        waitFor(() -> theirs.findViewById(R.id.loader).getVisibility() == View.GONE);
        View last = row(theirs.findViewById(R.id.rview), 3);
        assertEquals(View.VISIBLE, last.findViewById(R.id.received_msg).getVisibility());
        assertTrue(texts(last).contains("See you at 10"));
    }

    @Test
    public void unreachableServerLeavesNoLoaderAndNoOtherConversationsMessages() {
        conversationWithVikram();
        conversation.pause().stop().destroy();
        server.stop();

        ChatListActivity a = start(ChatListActivity.class);
        waitForToast(Constants.app_crash_error_message);
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
        // A failed list fetch must both hide the loader and stop the refresh spinner.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing());

        // Rahul's conversation fails to load, and its adapter must stay empty even though Vikram's
        // messages were fetched into the static chats list earlier in this test.
        ChatsActivity rahul = start(ChatsActivity.class,
                new Intent().putExtra("name", "Rahul Menon").putExtra("recipient_id", 104));
        waitFor(() -> rahul.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) rahul.findViewById(R.id.rview)).getAdapter().getItemCount());
    }

    @Test
    public void chatPushForTheOpenConversationJoinsItWithoutANotification() {
        ChatsActivity chat = conversationWithVikram();
        // A chat push from 102 while that conversation is open is appended to chats, with no
        // notification posted and no row stored.
        MyFirebaseMessagingService service = push("7", "102", "Vikram Shah has sent a message", "Are you free now?");
        waitFor(() -> ChatsActivity.chats.size() == 4);
        assertTrue(texts(row(chat.findViewById(R.id.rview), 3)).contains("Are you free now?"));
        assertTrue(posted(service).isEmpty());
        assertTrue(new Database(service).readNotificationData().isEmpty());

        conversation.pause().stop().destroy(); // back from the conversation: it no longer counts as open
        // After the conversation is destroyed, the same kind of push is posted and stored, and
        // chats stays at four.
        service = push("7", "102", "Vikram Shah has sent a message", "Still there?");
        assertEquals("Vikram Shah has sent a message", posted(service).get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Still there?", new Database(service).readNotificationData().get(0).getMessage());
        assertEquals(4, ChatsActivity.chats.size());
    }

    @Test
    public void chatPushForAnotherPartnerNotifiesInstead() {
        conversationWithVikram();
        // A push from 104 while 102 is open is posted as a notification, and chats keeps only its
        // three fetched messages.
        MyFirebaseMessagingService service = push("7", "104", "Rahul Menon has sent a message", "Coffee at 4?");
        assertEquals("Rahul Menon has sent a message", posted(service).get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, ChatsActivity.chats.size());
    }

    @Test
    public void databaseReadsNewestFirstMarksReadAndDeletes() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Three rows inserted as first, second, third are read back newest first.
        for (String title : new String[] {"first", "second", "third"}) {
            Bundle message = new Bundle();
            message.putString("title", title);
            message.putString("page", "5");
            db.insertNotificationData(message);
        }
        List<Notifications> stored = db.readNotificationData();
        assertEquals(Arrays.asList("third", "second", "first"), titles(stored));
        // A fresh row reads is_seen 1 and keeps the page parsed from the bundle's string, "5"
        // becoming 5. updateNotifications then raises the second row to 2 and deleteNotifications
        // drops the first, while the third stays at 1.
        assertEquals(1, stored.get(1).getIs_seen());
        assertEquals(5, stored.get(1).getDestination_page());
        int second = stored.get(1).getNotificationID(), first = stored.get(2).getNotificationID();
        db.updateNotifications(second);
        db.deleteNotifications(first);
        stored = db.readNotificationData();
        assertEquals(Arrays.asList("third", "second"), titles(stored));
        assertEquals(2, stored.get(1).getIs_seen());
        assertEquals(1, stored.get(0).getIs_seen());
    }

    /**
     * Turns classes into names, so they can be compared with the component class names of started
     * intents.
     */
    private static List<String> names(Class<?>... types) {
        List<String> names = new ArrayList<>();
        for (Class<?> type : types) names.add(type.getName());
        return names;
    }

    /**
     * Collects titles in list order, so the store's ordering can be checked with a single equals.
     */
    private static List<String> titles(List<Notifications> list) {
        List<String> titles = new ArrayList<>();
        for (Notifications n : list) titles.add(n.getTitle());
        return titles;
    }
}
