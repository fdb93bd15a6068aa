package co.obleza.livdo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.obleza.livdo.model.requests.AuthoriseUserRequest;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.stubserver.StubServer;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.MainActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: a fresh stub server for each test with the app's base URLs pointed at
 * it, waiting on the main looper for network results, and a logged-in session.
 */
public abstract class TestSupport {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        Constants.API_URL = server.baseUrl() + "api/v1/app/";
        Constants.API_NON_APP_URL = server.baseUrl() + "api/v1/";
        Constants.LOCK_API_URL = server.baseUrl() + "lockapi/v1/";
        Constants.LOCK_CLOUD_URL = server.baseUrl() + "v3/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets replies already on their way arrive, where no shown result can be waited for. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text has been shown. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The row at the position, once the list holds it, with the list laid out in full. */
    public static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        layOut(list, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out 1080 wide at the given height; a short one must bind rows on scrolling. */
    public static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Logs in through the app's own login route and loads the home screen, as after a login. */
    public MainActivity logIn(String email, String password) {
        String userId = RetrofitRestRepository.getRetrofit()
                .getSpaceId(email, Constants.space_id).toBlocking().first().getData().getAlternate_id();
        String token = RetrofitRestRepository.getRetrofit()
                .authoriseUser(new AuthoriseUserRequest(email, password, Constants.space_id))
                .toBlocking().first().getUserToken();
        // Stored as LoginActivity stores them; MainActivity reads them back.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("storage_token", "Bearer " + token)
                .putBoolean("logged", true).commit();
        MainActivity.userDetails = null;
        MainActivity.appConfigs = null;
        MainActivity home = start(MainActivity.class);
        waitFor(() -> MainActivity.userDetails != null && MainActivity.appConfigs != null);
        return home;
    }
}
