/*
 * Robolectric tests that drive the community screens through their views against the test server,
 * then check both the screen and the server's own copy of the feed. Most tests log in as the owner
 * and call openFeed, which keeps the feed's controller in a field so later steps can run lifecycle
 * changes and read the intents the feed started. Photo tests write a small PNG with photo(),
 * register a content provider that answers the picked image's query, and go through pick() to
 * deliver the gallery result and a permission answer. serverFeed and serverPost read the feed
 * straight from the server with a blocking call, so assertions about stored state never rely on
 * what the adapter shows.
 */
package co.obleza.livdo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import co.obleza.livdo.model.classmodels.CommunityFeeds;
import co.obleza.livdo.model.requests.AuthoriseUserRequest;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.AccountsActivity;
import co.obleza.livdo.view.activities.AddPostActivity;
import co.obleza.livdo.view.activities.CommentsActivity;
import co.obleza.livdo.view.activities.CommunityActivity;
import co.obleza.livdo.view.activities.ImageActivity;
import co.obleza.livdo.view.activities.MainActivity;
import co.obleza.livdo.view.activities.MemberProfileActivity;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community feed, likes, comments, posts with and without a photo, edit and delete, share. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest extends TestSupport {

    /**
     * Text of post 702, the owner's own post at the top of the feed; both the first-row check and
     * the edit test compare against it.
     */
    private static final String PIZZA = "Pizza Friday at 5 pm in the lounge. Everyone is welcome!";
    /**
     * Text of post 701, the third row, which the share intent must carry unchanged.
     */
    private static final String WELCOME = "Welcome to everyone who joined this month! Say hi in the lounge.";

    /**
     * Set only by openFeed; tests that open screens another way leave it null and must not use it.
     */
    private ActivityController<CommunityActivity> feed;

    /** Logs in as the owner and opens the feed from its home tile; rows: 702 (mine), 703, 701 (with image). */
    private RecyclerView openFeed() {
        MainActivity home = logIn("owner@example.com", "owner123");
        home.findViewById(R.id.community_button).performClick();
        // The intent the home tile started is passed in so the feed gets the extras home sent;
        // setup runs create, start and resume.
        feed = Robolectric.buildActivity(CommunityActivity.class, waitForStart(home)).setup();
        RecyclerView list = feed.get().findViewById(R.id.rview);
        // The feed loads asynchronously, so waiting for a non-zero count keeps row() from reading
        // an empty list.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a color resource to its int so it can be compared with a TextView's current text
     * color.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static List<CommunityFeeds> serverFeed() {
        // Uses the token and space ids held after logIn; toBlocking().first() waits for the single
        // response, so the list reflects what the server stored at that moment.
        return RetrofitRestRepository.getRetrofit(Constants.token).getCommunityFeeds(Constants.token,
                MainActivity.appConfigs.getSpaceIds()).toBlocking().first().getData();
    }

    private static CommunityFeeds serverPost(int id) {
        // Returns null when no post has the id, which is how the delete test proves 702 is gone.
        return serverFeed().stream().filter(p -> p.getId() == id).findFirst().orElse(null);
    }

    /** The gallery's answer to a query of a picked photo: its path in MediaStore's DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; query reads it at call
         * time, so photo() must set it before any pick.
         */
        static File photo;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection and always returns one row holding the file's
         * path in the DATA column.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }
        /**
         * Matches the PNG that photo() writes.
         */
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A gallery that gives no file path for its photos, only their names. */
    public static class PathlessGallery extends Gallery {
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only DISPLAY_NAME is present, so a reader asking for DATA finds no such column; the
            // test using it checks the preview still appears.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{photo.getName()});
            return cursor;
        }
    }

    /** A PNG outside the app's cache folder, offered by the gallery. */
    private static File photo() throws Exception {
        // Written under the files folder, not the cache folder, so the post test can tell the
        // screen's cached copy apart from the source file.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_0001.png");
        // An 8 by 8 black RGB image, enough for a real PNG that image decoders can read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        Gallery.photo = photo;
        // Registers Gallery under "media.test", the authority of the URI in pick; each call of
        // photo() registers it again.
        Robolectric.setupContentProvider(Gallery.class, "media.test");
        return photo;
    }

    /** Picks the photo from the gallery before the permission is held; the request is answered. */
    private static void pick(AddPostActivity add, int answer) throws Exception {
        // The "media.test" authority routes resolver queries to Gallery; the "images/1" part is
        // never looked at by Gallery.
        Uri uri = Uri.parse("content://media.test/images/1");
        // Opening the image bytes goes through this registered stream, separate from the path
        // lookup Gallery answers.
        shadowOf(add.getContentResolver()).registerInputStream(uri, new FileInputStream(Gallery.photo));
        add.findViewById(R.id.add_image_tv).performClick();
        // Answers the picker the screen started with RESULT_OK and the photo's URI, as a gallery
        // app would.
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(uri));
        // The preview's cancel button shows as soon as a photo is picked, before any permission
        // answer.
        assertEquals(View.VISIBLE, add.findViewById(R.id.cancel_image).getVisibility());
        PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Only a grant changes the app's permissions; on denial they stay unset, so a later
        // permission check still reports denied.
        if (answer == PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        // Delivered by hand because no permission dialog runs under Robolectric.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
    }

    @Test
    public void feedRefreshesAndShowsEachPostOnceOnReturn() {
        RecyclerView list = openFeed();
        // Three seeded posts; the first row is 702 with two likes and two comments.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(PIZZA, text(first, R.id.text));
        assertEquals("2", text(first, R.id.no_of_likes));
        assertEquals("2", text(first, R.id.no_of_comments));
        // A second member logs in and posts straight through the API, outside the screens, so the
        // feed can only learn of the post by reloading.
        String rahul = "Bearer " + RetrofitRestRepository.getRetrofit().authoriseUser(new AuthoriseUserRequest(
                "rahul@example.com", "rahul123", Constants.space_id)).toBlocking().first().getUserToken();
        RetrofitRestRepository.getRetrofit(rahul).addPost(rahul, null,
                RequestBody.create(MediaType.parse("text/plain"), "Coffee is on me")).toBlocking().first();
        // Calls the swipe-to-refresh callback directly; the count then goes from 3 to 4 with the
        // new post on top.
        feed.get().onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Coffee is on me", text(row(list, 0), R.id.text));
        assertEquals("Rahul Menon", text(row(list, 0), R.id.name));
        // The row that showed the liked 701 now shows 703, which is not liked; 701 moved down.
        assertEquals(color(R.color.darkblack), ((TextView) row(list, 2).findViewById(R.id.like)).getCurrentTextColor());
        // Post 701 keeps its liked color at its new position, so like state follows the post
        // rather than the reused row view.
        assertEquals(color(R.color.colorPrimary), ((TextView) row(list, 3).findViewById(R.id.like)).getCurrentTextColor());
        // Leaving and returning reloads the feed; once the spinner stops, the count is still 4, so
        // the reload replaces rows instead of appending them.
        feed.pause().stop().restart().start().resume();
        SwipeRefreshLayout swipe = feed.get().findViewById(R.id.swipeRefresh);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void likeAndUnlikeAPost() {
        // Row 1 is post 703, which starts with no likes.
        View hdmi = row(openFeed(), 1);
        hdmi.findViewById(R.id.like).performClick();
        // The count changes on screen right after the tap, before the server answers; the wait
        // then polls the server until it also has 1.
        assertEquals("1", text(hdmi, R.id.no_of_likes));
        waitFor(() -> serverPost(703).getTotalLikes() == 1);
        assertEquals(1, serverPost(703).getIsLiked());
        // A second tap on the same row unlikes, taking the count from 1 back to 0 on screen and on
        // the server.
        hdmi.findViewById(R.id.like).performClick();
        assertEquals("0", text(hdmi, R.id.no_of_likes));
        waitFor(() -> serverPost(703).getTotalLikes() == 0);
    }

    @Test
    public void readAndAddComments() {
        row(openFeed(), 0).findViewById(R.id.comments).performClick();
        // Tapping comments starts the comments screen with the post's id in the "id" extra.
        Intent open = waitForStart(feed.get());
        assertEquals(702, open.getIntExtra("id", 0));
        CommentsActivity comments = start(CommentsActivity.class, open);
        RecyclerView rows = comments.findViewById(R.id.rview);
        // Post 702 has two seeded comments, matching the "2" its row showed.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rows, 0)).contains("Count me in."));
        ((EditText) comments.findViewById(R.id.text)).setText("I will bring drinks.");
        comments.findViewById(R.id.send_message).performClick();
        waitForToast("Comment added");
        // After adding, the screen starts a fresh comments screen; three rows with the new text at
        // index 2 show the comment was stored and listed last.
        CommentsActivity again = start(CommentsActivity.class, waitForStart(comments));
        RecyclerView reloaded = again.findViewById(R.id.rview);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(reloaded, 2)).contains("I will bring drinks."));
    }

    @Test
    public void emptyCommentsAreRefused() {
        logIn("owner@example.com", "owner123");
        // The "id" extra alone is enough to open comments for 703 without passing through the
        // feed.
        CommentsActivity comments = start(CommentsActivity.class, new Intent().putExtra("id", 703));
        comments.findViewById(R.id.send_message).performClick();
        // An empty field is refused at once, before any request.
        assertEquals("Please enter some text", toast());
        // Spaces pass the screen's check; the server refuses them.
        ((EditText) comments.findViewById(R.id.text)).setText("   ");
        comments.findViewById(R.id.send_message).performClick();
        // This refusal arrives after the server replies, so the test waits for the second toast
        // before reading its text.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Please enter some text", toast());
        assertNull(nextStarted(comments));
        // Post 703 still has its one seeded comment, so nothing was stored.
        assertEquals(1, serverPost(703).getTotalComments());
    }

    @Test
    public void postWithAPhotoPickedBeforeTheFirstPermissionGrant() throws Exception {
        openFeed();
        feed.get().findViewById(R.id.fab).performClick();
        AddPostActivity add = start(AddPostActivity.class, waitForStart(feed.get()));
        File photo = photo();
        // Read before the pick so the check after posting can show the source file was left
        // unchanged.
        byte[] original = Files.readAllBytes(photo.toPath());
        pick(add, PERMISSION_GRANTED);
        ((EditText) add.findViewById(R.id.post_body)).setText("Our new terrace");
        add.findViewById(R.id.add_post).performClick();
        waitForToast("Post added successfully");
        // On success the screen starts the feed again.
        assertEquals(CommunityActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        CommunityFeeds posted = serverFeed().get(0);
        assertEquals("Our new terrace", posted.getText());
        assertNotNull(posted.getImageUrl());
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        // The picked image is copied into the cache folder under the same name before upload.
        assertTrue(new File(add.getCacheDir(), photo.getName()).length() > 0);
    }

    @Test
    public void emptyPostsAreRefusedAndADeniedPhotoIsLeftOut() throws Exception {
        logIn("owner@example.com", "owner123");
        // Started without an "id" extra, so the screen creates a new post rather than editing one.
        AddPostActivity add = start(AddPostActivity.class);
        add.findViewById(R.id.add_post).performClick();
        assertEquals("Empty post not allowed.", toast());
        EditText body = add.findViewById(R.id.post_body);
        // Text of only spaces is refused as well; that message is waited for rather than read at
        // once.
        body.setText("   ");
        add.findViewById(R.id.add_post).performClick();
        waitForToast("Empty post not allowed");
        photo();
        // The preview still appears on denial, but the post below is sent without the image.
        pick(add, PERMISSION_DENIED);
        body.setText("No photo today");
        add.findViewById(R.id.add_post).performClick();
        waitForToast("Post added successfully");
        // Three seeded posts plus this one, so neither refused attempt was stored.
        assertEquals(4, serverFeed().size());
        assertEquals("No photo today", serverFeed().get(0).getText());
        assertNull(serverFeed().get(0).getImageUrl());
    }

    @Test
    public void aPhotoFromAGalleryWithNoFilePathIsShown() throws Exception {
        logIn("owner@example.com", "owner123");
        // Granted up front, so the pick triggers no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        AddPostActivity add = start(AddPostActivity.class);
        photo();
        // The pick URI below uses "documents.test", so only PathlessGallery is queried, even
        // though photo() also registered Gallery.
        Robolectric.setupContentProvider(PathlessGallery.class, "documents.test");
        Uri uri = Uri.parse("content://documents.test/images/1");
        shadowOf(add.getContentResolver()).registerInputStream(uri, new FileInputStream(Gallery.photo));
        add.findViewById(R.id.add_image_tv).performClick();
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, add.findViewById(R.id.cancel_image).getVisibility());
    }

    @Test
    public void leavingTheNewPostScreenBeforeTheReplyDropsTheReply() {
        logIn("owner@example.com", "owner123");
        // Built with a controller instead of start() so the test can destroy the screen while its
        // request is pending.
        ActivityController<AddPostActivity> add = Robolectric.buildActivity(AddPostActivity.class).setup();
        ((EditText) add.get().findViewById(R.id.post_body)).setText("Back in five");
        add.get().findViewById(R.id.add_post).performClick();
        // The screen is destroyed before the reply; settle lets pending work finish, and no toast
        // or started screen shows the reply was dropped.
        add.pause().stop().destroy();
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(nextStarted(add.get()));
    }

    @Test
    public void feedAndCommentsHideTheLoaderWhenTheServerCannotBeReached() {
        logIn("owner@example.com", "owner123");
        // Stopping the test server makes every request fail.
        server.stop();
        CommunityActivity offline = start(CommunityActivity.class);
        waitFor(() -> offline.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(Constants.app_crash_error_message, toast());
        // The failure must also stop the swipe spinner, not only hide the loader.
        assertFalse(((SwipeRefreshLayout) offline.findViewById(R.id.swipeRefresh)).isRefreshing());
        CommentsActivity comments = start(CommentsActivity.class, new Intent().putExtra("id", 702));
        waitFor(() -> comments.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    /**
     * Clicks every item of the newest popup menu whose title matches, by calling its click
     * listener directly; a title matching no item clicks nothing.
     */
    private static void choose(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    @Test
    public void editAndDeleteMyOwnPost() {
        View mine = row(openFeed(), 0);
        mine.findViewById(R.id.options_icon).performClick();
        choose("Edit");
        // Edit starts the post screen with the post's id, and that screen fills the body with the
        // current text.
        Intent edit = waitForStart(feed.get());
        assertEquals(702, edit.getIntExtra("id", 0));
        AddPostActivity add = start(AddPostActivity.class, edit);
        EditText body = add.findViewById(R.id.post_body);
        assertEquals(PIZZA, body.getText().toString());
        body.setText("Pizza Friday moves to 6 pm.");
        add.findViewById(R.id.add_post).performClick();
        waitForToast("Post updated successfully");
        assertEquals("Pizza Friday moves to 6 pm.", serverPost(702).getText());
        // The same row view is reused after the edit; delete asks for confirmation in a dialog
        // whose yes button is pressed next.
        mine.findViewById(R.id.options_icon).performClick();
        choose("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitForToast("Post deleted successfully");
        assertNull(serverPost(702));
        // After deleting, the feed starts itself again.
        assertEquals(CommunityActivity.class.getName(), nextStarted(feed.get()).getComponent().getClassName());
    }

    @Test
    public void onlyTheAuthorEditsOrDeletes() {
        RecyclerView list = openFeed();
        // Only row 0, the owner's post 702, shows the options icon; others are INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.options_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.options_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.options_icon).getVisibility());
    }

    @Test
    public void shareOpenTheImageZoomableAndOpenProfiles() {
        RecyclerView list = openFeed();
        View welcome = row(list, 2);
        // Share wraps an ACTION_SEND intent carrying the post text inside an ACTION_CHOOSER
        // intent.
        welcome.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(feed.get());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(WELCOME, send.getStringExtra(Intent.EXTRA_TEXT));
        // Row 0 has no image, so its image view is GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img).getVisibility());
        welcome.findViewById(R.id.img).performClick();
        Intent image = nextStarted(feed.get());
        // The image screen receives the post's image value exactly as the server stores it.
        assertEquals("post-701-welcome.jpg", image.getStringExtra("image_url"));
        ImageView zoomable = start(ImageActivity.class, image).findViewById(R.id.feed_image);
        // The MATRIX scale type together with a touch listener is what lets the image be zoomed.
        assertEquals(ImageView.ScaleType.MATRIX, zoomable.getScaleType());
        assertNotNull(shadowOf(zoomable).getOnTouchListener());
        welcome.findViewById(R.id.name).performClick();
        Intent other = nextStarted(feed.get());
        // Another author's name opens their member profile by alternate id; the owner's own name
        // on row 0 opens the accounts screen instead.
        assertEquals("m104", other.getStringExtra("alternate_id"));
        MemberProfileActivity profile = start(MemberProfileActivity.class, other);
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Rahul Menon"));
        row(list, 0).findViewById(R.id.name).performClick();
        assertEquals(AccountsActivity.class.getName(), nextStarted(feed.get()).getComponent().getClassName());
    }
}
