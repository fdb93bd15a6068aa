/*
 * Shows meeting rooms for one location at a time, under a row of location tabs built from a list
 * the server returns. onCreate sets up the room list and its adapter, then calls getLocationsList.
 * Its handler puts an "All" entry first and finds the user's own location, and setTextViews builds
 * one tab per location and selects that tab. Selecting a tab clears the rooms and calls
 * getMeetingRoomList, whose handler fills meeting_rooms and hides the loader. Tapping a room opens
 * the booking screen. getLocationsList must run before any tab is selected, because it creates the
 * compositeSubscription that getMeetingRoomList unsubscribes.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Locations;
import co.obleza.livdo.model.classmodels.MeetingRoom;
import co.obleza.livdo.model.responses.LocationsListResponse;
import co.obleza.livdo.model.responses.MeetingRoomListResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.adapters.MeetingRoomAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MeetingRoomListActivity extends AppCompatActivity implements ItemClickListener {

    CompositeSubscription compositeSubscription;
    RecyclerView recyclerView;
    /**
     * Holds the rooms of the selected tab. The adapter is built on it, so every change here is
     * followed by notifyDataSetChanged.
     */
    ArrayList<MeetingRoom> meeting_rooms = new ArrayList<>();
    MeetingRoomAdapter itemsAdapter;
    LinearLayout linearLayout,loader;
    int user_location_id;
    public static String image_bucket_path;
    /**
     * Index i of this list matches the tab whose view id is i, which lets selectLocationTab find
     * each tab with findViewById.
     */
    ArrayList<Locations> locations = new ArrayList<>();
    /**
     * Tab index of the user's own location. It stays 0, the "All" tab, when no location id
     * matches.
     */
    int position = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_list);

        loader = (LinearLayout) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        linearLayout = (LinearLayout) findViewById(R.id.filtersLL);
        linearLayout.setPadding(convertDpToPixels(15), convertDpToPixels(15), 0, 0);
        itemsAdapter = new MeetingRoomAdapter(meeting_rooms);
        recyclerView = (RecyclerView) findViewById(R.id.rview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);
        itemsAdapter.setClickListener(this);

        // Reads a static field on MainActivity, so this screen expects the user details to be
        // loaded there already.
        user_location_id = MainActivity.userDetails.getLocationId();
        getLocationsList();
    }

    @Override
    public void onClick(View view, int position) {
        // Builds the booking intent from the room at the clicked index. Zero credits, booking id
        // and time, intent_type 1 and the room price go to MeetingRoomBookActivity. finish() then
        // closes this list, so it does not sit below the booking screen.
        Intent intent = new Intent(view.getContext(), MeetingRoomBookActivity.class);
        intent.putExtra("meeting_room_name", meeting_rooms.get(position).getRoomname());
        intent.putExtra("id", meeting_rooms.get(position).getResourceId());
        intent.putExtra("no_of_credits", 0.0);
        intent.putExtra("booking_id", 0);
        intent.putExtra("time_selected", 0.0);
        intent.putExtra("intent_type",1);
        intent.putExtra("price",meeting_rooms.get(position).getPrice());
        startActivity(intent);
        finish();
    }

    /**
     * Multiplies dp by the display density and truncates toward zero. 15 dp at density 2.0 gives
     * 30 px, and at density 1.5 gives 22 px (22.5 cut down).
     */
    public int convertDpToPixels(int dp) {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) (dp * (metrics.density));
        return px;
    }

    protected void getMeetingRoomList(int location_id) {
        // Each call cancels the earlier request, whose rooms belong to another tab, and replaces
        // the field with a new CompositeSubscription. The request runs on the io scheduler and
        // its result is handled on the main thread.
        compositeSubscription.unsubscribe();
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").getMeetingRoomList(Constants.token, location_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleMeetingRoomListResponse, this::handleErrorMeetingRoomListResponse));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void handleMeetingRoomListResponse(MeetingRoomListResponse meetingRoomListResponse) {
        // Appends to the list. selectLocationTab empties it before each request, so rooms from an
        // earlier tab do not remain.
        meeting_rooms.addAll(meetingRoomListResponse.getData().getList());
        // Overwrites a public static field on every response, so any class reading it gets the
        // bucket path of the latest room list.
        image_bucket_path = meetingRoomListResponse.getData().getBucket_path();
        recyclerView.getAdapter().notifyDataSetChanged();
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorMeetingRoomListResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }


    protected void getLocationsList() {
        // Creates the subscription container that getMeetingRoomList and onDestroy later
        // unsubscribe.
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").getLocationsList(Constants.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleLocationsListResponse, this::handleErrorLocationsListResponse));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void handleLocationsListResponse(LocationsListResponse locationsListResponse) {
        if(locationsListResponse.isSuccess()) {
            ArrayList<Locations> list = locationsListResponse.getData();
            // Index 0 becomes the "All" entry with id 0, which shifts every server location up one
            // place. Example: server ids 3 and 7 with a user location id of 7 give [All(0), 3, 7]
            // and position 2. If several entries share the id, the last match wins.
            list.add(0, new Locations("All", 0));
            for(int i = 0; i < list.size(); i++) {
                this.locations.add(list.get(i));
                if(user_location_id == list.get(i).getId()) {
                    position = i;
                }
            }
            // Tabs are built only when the response reports success. Otherwise a toast is shown
            // and no tabs or rooms load.
            setTextViews();
        } else {
            Toast.makeText(getApplicationContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
    }

    protected void handleErrorLocationsListResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void setTextViews() {

        for(int i = 0; i < locations.size(); i++) {
            final Locations location_obj = locations.get(i);
            // Each tab gets the loop index as its view id, the value selectLocationTab later looks
            // up.
            TextView textView = new TextView(linearLayout.getContext());
            textView.setText(location_obj.getName());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setId(i);
            textView.setLayoutDirection(convertDpToPixels(15));
            textView.setPadding(convertDpToPixels(5), 0, convertDpToPixels(5), 0);
            // Copies i into j, an effectively final local, because the lambda cannot capture the
            // loop variable i.
            int j = i;
            textView.setOnClickListener(v -> {
                selectLocationTab(j, location_obj.getId());
                loader.setVisibility(View.VISIBLE);
            });
            linearLayout.addView(textView);
        }

        // The first selection passes the user's own location id, not the id of the tab at
        // position.
        selectLocationTab(position, user_location_id);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void selectLocationTab(int position, int location_id) {
        // Empties the list and refreshes the view before the request, so the old tab's rooms
        // disappear while the new ones load.
        meeting_rooms.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        // Walks every tab by view id. The chosen tab gets the orange background and white text and
        // starts the room request. The others get the outlined style. One request starts per call
        // when position is in range.
        for(int j = 0; j < locations.size(); j++) {
            TextView textView = (TextView) findViewById(j);
            if(j==position) {
                textView.setBackground(getDrawable(R.drawable.rouned_orange));
                textView.setTextColor(getResources().getColor(R.color.white));
                getMeetingRoomList(location_id);
            }
            else {
                textView.setBackground(getDrawable(R.drawable.rouned_holo_button));
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request, for locations or rooms, so its handler does not run on a
        // destroyed activity.
        compositeSubscription.unsubscribe();
    }
}
