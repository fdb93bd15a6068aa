/*
 * Dashboard shown after login. It restores the session token and user id, wires the navigation
 * drawer and the shortcut buttons, and, when a connection exists, starts up to three server
 * requests side by side. The configs reply sets the title, the welcome text, the header image and
 * door access visibility, and opens any screen a push message asked for. The user details reply
 * fills the drawer header and decides whether invoices appear. Both replies are kept in static
 * fields that other screens read. Every request goes into one CompositeSubscription that is
 * cancelled in onDestroy, and a ProgressDialog covers the configs load and the logout call.
 */
package co.obleza.livdo.view.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.AppConfigs;
import co.obleza.livdo.model.classmodels.UserDetails;
import co.obleza.livdo.model.requests.UpdateDeviceIdRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.AppConfigsResponse;
import co.obleza.livdo.model.responses.UserDetailsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.services.ConnectivityReceiver;
import co.obleza.livdo.services.MyFirebaseMessagingService;
import co.obleza.livdo.utils.Constants;

import com.squareup.picasso.Picasso;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    View parent_layout;
    // retrofit
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Set by a successful user details reply and read by other screens, such as
     * MeetingInviteActivity for the company and user ids. It stays null until that reply arrives,
     * which is why the accounts button checks it.
     */
    public static UserDetails userDetails;
    /**
     * Set by a successful configs reply; it supplies the space name, the space ids and the door
     * access flag used here.
     */
    public static AppConfigs appConfigs;
    // buttons
    ImageButton accountsbutton, helpdeskbutton, meetingbutton, communitybutton, daypassbutton, dooraccessbutton;
    /**
     * Header image address, built from the first space id in handleAppConfigResponse and loaded by
     * setImage.
     */
    String src;
    // nav header
    TextView profile_name_TV, company_name_TV, location_TV, no_of_credits_TV, welcome_TV, entity_name_initial_TV;
    ImageView profile_pic;
    NavigationView navigationView;
    Intent mainIntent;
    /**
     * Filled with the new messaging device id just before updateDeviceId sends it.
     */
    UpdateDeviceIdRequest updateDeviceIdRequest = new UpdateDeviceIdRequest();
    SharedPreferences sp;
    Intent intent;
    String ext_link;
    /**
     * Read from the launching intent; a value of 0, which is also the default when the extra is
     * absent, makes onCreate reload the token and user id from storage.
     */
    int intent_crash;
    ProgressDialog progress;
    LinearLayout loader;
    /**
     * Screen code from the messaging service, read when the configs arrive; 1 means stay on this
     * screen.
     */
    int page;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        parent_layout = findViewById(android.R.id.content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shown at start and dismissed when the configs request ends, whether or not it succeeds,
        // or at once without a connection.
        progress=new ProgressDialog(this);
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();
        sp = getSharedPreferences("login", MODE_PRIVATE);
        intent = getIntent();
        intent_crash = intent.getIntExtra("intent_crash",0);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The token and user id are reloaded from the "login" preferences only when intent_crash
        // is 0, and a missing key gives an empty string. Otherwise the values already in Constants
        // are used.
        if(intent_crash == 0) {
            Constants.token = sp.getString("storage_token","");
            Constants.user_id = sp.getString("user_id", "");
        }
        welcome_TV = findViewById(R.id.welcome);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setBackgroundColor(getResources().getColor(R.color.white));
        navigationView.setNavigationItemSelectedListener(this);
        // The header is inflated here, so its child views are looked up on hView and not on the
        // activity; a tap anywhere on the header opens AccountsActivity.
        View hView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        // nav header views
        hView.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, AccountsActivity.class)));
        profile_name_TV = hView.findViewById(R.id.profile_name);
        company_name_TV = hView.findViewById(R.id.nav_coworking_name);
        location_TV = hView.findViewById(R.id.nav_location_name);
        profile_pic = hView.findViewById(R.id.profile_pic);
        entity_name_initial_TV = hView.findViewById(R.id.entityNameInitial);
        no_of_credits_TV = hView.findViewById(R.id.no_of_credits);
        imageView = (ImageView) findViewById(R.id.space_image);
        accountsbutton = findViewById(R.id.accounts_button);
        meetingbutton = findViewById(R.id.meeting_button);
        helpdeskbutton = findViewById(R.id.helpdesk_button);
        communitybutton = findViewById(R.id.community_button);
        daypassbutton = findViewById(R.id.daypass_button);
        dooraccessbutton = findViewById(R.id.dooraccess_button);
        meetingbutton.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, MeetingRoomListActivity.class)));
        accountsbutton.setOnClickListener(view-> {
            // Type 1 users with a company alternate id go to the owner accounts screen. Everyone
            // else goes to AccountsActivity with return_type 2. Before the user details have
            // loaded, a tap does nothing.
            if(userDetails == null) {
                return;
            }
            if(userDetails.getType()==1 && userDetails.getCompanyAlternateId()!=null)
            {
                startActivity(new Intent(MainActivity.this, OwnerAccountsActivity.class));

            }
            else
            {
                Intent accounts = new Intent(MainActivity.this, AccountsActivity.class);
                accounts.putExtra("return_type",2);
                startActivity(accounts);
            }
        });
        helpdeskbutton.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, HelpDeskActivity.class)));
        communitybutton.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, CommunityActivity.class)));
        daypassbutton.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, DaypassActivity.class)));
        dooraccessbutton.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, DoorAccessActivity.class)));

        // make the request only if there is some internet connection
        if (ConnectivityReceiver.isConnected(MainActivity.this)) {
            // check if there is a new token set by firebase, if yes then update the same in server
            if (MyFirebaseMessagingService.isIs_new_token()) {
                // The device id is sent only when the messaging service has flagged a new token,
                // so an ordinary start skips this request.
                updateDeviceIdRequest.setDevice_id(MyFirebaseMessagingService.getDevice_id());
                updateDeviceId();
            }
            // get app configs for the header and dashboard
            getAppConfig();
            // api to get user details
            getUserDetails();
        } else {
            // Without a connection no request is made, so the dialog is dismissed here before
            // NoInternetActivity opens; this screen stays beneath it with no configs or user
            // details.
            progress.dismiss();
            startActivity(new Intent(MainActivity.this, NoInternetActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise finishAffinity finishes this activity and
        // the ones below it in the same task, leaving the app instead of returning to earlier
        // screens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finishAffinity();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.nav_booking) {
            startActivity(new Intent(MainActivity.this, BookingHistoryActivity.class));

        } else if (id == R.id.nav_directory) {
            startActivity(new Intent(MainActivity.this, DirectoryActivity.class));

        } else if (id == R.id.nav_helpdesk) {
            startActivity(new Intent(MainActivity.this, HelpDeskActivity.class));

        } else if (id == R.id.nav_invoices) {
            // Invoices opens with return_type 1, while the accounts button opens AccountsActivity
            // with return_type 2.
            intent = new Intent(MainActivity.this, InvoicesActivity.class);
            intent.putExtra("return_type", 1);
            startActivity(intent);

        } else if (id == R.id.nav_notifications) {
            startActivity(new Intent(MainActivity.this, NotificationsActivity.class));

        } else if (id == R.id.nav_messages) {
            startActivity(new Intent(MainActivity.this, ChatListActivity.class));

        } else if (id == R.id.nav_logout) {
            // The dialog is dismissed when the logout request ends, whether or not it succeeds.
            progress.show();
            logout();
        }
        // The drawer is closed after every item, logout included; returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    protected void logout() {
        // One subscription holds every request of this screen, and is released at destroy. The
        // requests started in onCreate run side by side.
        // Appending "" makes a null token travel as the text "null". observeOn puts the handlers
        // on the main thread so they can touch views; subscribeOn runs the call on the io
        // scheduler.
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .logout(Constants.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleLogoutResponse, this::handleErrorLogoutResponse));
    }

    /**
     * Only a successful reply clears the "logged" flag and opens LoginActivity. A reply with
     * success false leaves the user signed in and only dismisses the dialog.
     */
    protected void handleLogoutResponse(APIResponse response) {
        if (response.isSuccess()) {
            sp.edit().putBoolean("logged", false).apply();
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
        progress.dismiss();
    }

    /**
     * A failed logout call dismisses the dialog and shows the general error toast; the stored
     * login flag is kept.
     */
    protected void handleErrorLogoutResponse(Throwable error) {
        progress.dismiss();
        Toast toast=Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Requests the profile of Constants.user_id, which onCreate loaded from storage when
     * intent_crash is 0.
     */
    protected void getUserDetails() {
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .getUserDetails(Constants.token, Constants.user_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUserDetailsResponse, this::handleErrorUserDetailsResponse));
    }

    protected void handleUserDetailsResponse(UserDetailsResponse response) {

        if (response.isSuccess()) {
            userDetails = response.getData();
            String fname;
            // The invoices menu item is shown only to users of type 1; every other type hides it.
            if(userDetails.getType()!=1)
            {
                navigationView.getMenu().findItem(R.id.nav_invoices).setVisible(false);
            }
            else{
                navigationView.getMenu().findItem(R.id.nav_invoices).setVisible(true);
            }

            fname = userDetails.getName();
            // An empty picture path shows the first letter of the name instead. Otherwise the
            // initial view is hidden and Picasso loads the picture, scaled to fill the view and
            // center-cropped.
            if(userDetails.getProfile_pic().matches(""))
            {
                entity_name_initial_TV.setText(String.valueOf(userDetails.getName().charAt(0)));
            }
            else{
                entity_name_initial_TV.setVisibility(View.INVISIBLE);
                Picasso.with(getApplicationContext())
                        .load(userDetails.getProfile_pic())
                        .fit()
                        .centerCrop()
                        .into(profile_pic);
            }
            // Only the first word of the name is shown, so "Alex Kim Ray" becomes "Alex"; a name
            // without a space is shown whole.
            if(fname.contains(" ")){
                fname = fname.substring(0, fname.indexOf(' '));
                profile_name_TV.setText(fname);
            }
            else {
                profile_name_TV.setText(fname);
            }

            // Names longer than 15 characters are cut to their first 14 plus "...". A 20-character
            // name therefore shows as 17 characters, while a name of exactly 15 is shown whole.
            if(userDetails.getCompany_name().length()>15) {
                company_name_TV.setText(userDetails.getCompany_name().substring(0, 14) + "...");
            }
            else
            {
                company_name_TV.setText(userDetails.getCompany_name());
            }
            location_TV.setText(userDetails.getLocation());

            // Appending "" turns the credits value into a String before it is set on the view.
            no_of_credits_TV.setText(userDetails.getCredits() + "");
        } else {
            // A reply with success false keeps the previous userDetails and header texts.
            Toast toast=Toast.makeText(getApplicationContext(), Constants.data_not_found_message, Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * If the details never loaded, userDetails stays null and the accounts button keeps ignoring
     * taps.
     */
    protected void handleErrorUserDetailsResponse(Throwable error) {
        Toast toast=Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void getAppConfig() {
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").
                getAppConfigs(Constants.token).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(this::handleAppConfigResponse, this::handleErrorAppConfigResponse));
    }

    protected void handleAppConfigResponse(AppConfigsResponse response) {
        if (response.isSuccess()) {
            appConfigs = response.getData();
            getSupportActionBar().setTitle(appConfigs.getSpace_name());
            welcome_TV.setText("Welcome to " + appConfigs.getSpace_name() + "!");
            // The header address uses the first entry of the space ids; setImage loads it only
            // after the page routing below.
            src = "https://cdn.example/mobile-app/header_first/" + appConfigs.getSpaceIds()[0] + "/1.jpg";
            // The door access views are made visible only here, when the flag is 1; no branch
            // hides them again, so any other value leaves their layout visibility as it was.
            if(appConfigs.getIs_door_access_enabled()==1){
                findViewById(R.id.dooraccess_view).setVisibility(View.VISIBLE);
                dooraccessbutton.setVisibility(View.VISIBLE);
                findViewById(R.id.dooraccess).setVisibility(View.VISIBLE);
            }
            try {
                // The routing target comes from static fields of the messaging service. If reading
                // them throws, the screen stays here with page 1 and an empty link.
                page = MyFirebaseMessagingService.page;
                ext_link = MyFirebaseMessagingService.extension_link;
            } catch (Exception e) {
                page = 1;
                ext_link = "";
            }

            // Page codes: 2 booking history, 3 invoices, 4 booking extension (needs a non-empty
            // link), 5 helpdesk, 6 community, 7 chat. They are opened after the configs load, so
            // this screen sits beneath them. Any other code opens nothing.
            if (page != 1) {
                mainIntent = null;
                if (page == 2) {
                    mainIntent = new Intent(this, BookingHistoryActivity.class);
                } else if (page == 3) {
                    mainIntent = new Intent(this, InvoicesActivity.class);
                } else if (page == 4 && ext_link.length()>0) {
                    mainIntent = new Intent(this, BookingExtensionActivity.class);
                    mainIntent.putExtra("extension_link",ext_link);
                } else if (page == 5) {
                    mainIntent = new Intent(this, HelpDeskActivity.class);
                } else if (page == 6) {
                    mainIntent = new Intent(this, CommunityActivity.class);
                }
                else if(page==7)
                {
                    mainIntent = new Intent(this, ChatsActivity.class);
                    // The chat name is the notification title with " has sent a message" removed,
                    // so "Sam has sent a message" becomes "Sam".
                    mainIntent.putExtra("name", MyFirebaseMessagingService.title.replaceAll(" has sent a message",""));
                    mainIntent.putExtra("recipient_id",MyFirebaseMessagingService.recipient_id);
                }
                if (mainIntent != null) {
                    startActivity(mainIntent);
                }
                // The pushed page is followed once; later loads of this screen stay here.
                MyFirebaseMessagingService.page = 1;

            }

            setImage();
        }
        else if(response.isNot_verified())
        {
            // When the server reports the session as not verified, logout is called and the user
            // is asked to sign in again. A reply that is neither successful nor not verified only
            // dismisses the dialog.
            logout();
            Toast toast=Toast.makeText(this, "Please login again", Toast.LENGTH_LONG);
            toast.show();
        }
        progress.dismiss();
    }

    /**
     * A failed configs request dismisses the dialog and shows the general error toast. The title,
     * header image and push routing are skipped, so any pending page stays set for the next load.
     */
    protected void handleErrorAppConfigResponse(Throwable error) {
        progress.dismiss();
        Toast toast=Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void updateDeviceId() {
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .updateDeviceId(Constants.token,updateDeviceIdRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateDeviceIdResponse, this::handleErrorUpdateDeviceIdResponse));
    }

    protected void handleUpdateDeviceIdResponse(APIResponse response) {
        if (response.isSuccess()) {
            // disable is new token
            MyFirebaseMessagingService.setIs_new_token(false);
        }
    }

    /**
     * A failure only logs and toasts; the new token flag stays set, so the next start of this
     * screen with a connection sends the id again.
     */
    protected void handleErrorUpdateDeviceIdResponse(Throwable error) {
        Log.e("asdf token error ",String.valueOf(error.getLocalizedMessage()));
        Toast toast=Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Loads src into the space image, scaled to fill and center-cropped; it is called only after a
     * successful configs reply, once src is set.
     */
    public void setImage() {
        Picasso.with(getApplicationContext())
                .load(src)
                .fit()
                .centerCrop()
                .into(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing cancels pending requests, so no handler runs against this destroyed
        // screen's views or dialog.
        compositeSubscription.unsubscribe();
    }
}
