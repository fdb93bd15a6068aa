/*
 * Lets the user pick colleagues to invite to a booking and send the invite with a comment. The
 * booking id, the ids already invited and the comment come from the launching intent. The
 * company's active members, other than the current user, are loaded into a filterable list that
 * narrows as the search text changes. The ticked ids live in the adapter's static memberIds list,
 * which is cleared when the screen opens and read when send is tapped; a successful send returns
 * to booking history.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.CompanyMembers;
import co.obleza.livdo.model.requests.MeetingInviteRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.CompanyMembersResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.MeetingInviteAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MeetingInviteActivity extends AppCompatActivity {

    TextView send_invite_btn;
    SearchView searchView;
    RecyclerView recyclerView;
    MeetingInviteAdapter itemsAdapter;
    ArrayList<CompanyMembers> members = new ArrayList<>();
    /**
     * Ids already invited to this booking; onCreate replaces this list with the one from the
     * launching intent and hands it to the adapter.
     */
    ArrayList<Integer> invited_member_ids = new ArrayList<>();
    int ctr=0;
    // retrofit
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    EditText comment_ET;
    Intent intent;
    int booking_id;
    /**
     * Comment text for the comment box, replaced by the intent extra on open and by the box's text
     * on send.
     */
    String comments = "";
    MeetingInviteRequest meetingInviteRequest = new MeetingInviteRequest();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_invite);
        // Keeps the keyboard hidden when the screen opens, even though the comment box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // An exception anywhere in setup is logged, and the steps after it are skipped.
        try {
            intent = getIntent();
            searchView = (SearchView) findViewById(R.id.search_bar);
            comment_ET = (EditText) findViewById(R.id.comment_et);
            // booking_id is 0 when the extra is absent.
            booking_id = intent.getIntExtra("booking_id", 0);
            invited_member_ids = intent.getIntegerArrayListExtra("invited_member_ids");
            comments = intent.getStringExtra("comments");
            comment_ET.setText(comments);
            send_invite_btn = (TextView) findViewById(R.id.send_invite_btn);
            send_invite_btn.setOnClickListener(view -> {
                // The ids are read from the adapter's static memberIds list at tap time, so the
                // request carries whatever is ticked then, along with the current comment text.
                ArrayList ids = MeetingInviteAdapter.memberIds;
                comments = comment_ET.getText().toString();
                meetingInviteRequest.setBooking_id(booking_id);
                meetingInviteRequest.setInvited_member_ids(ids);
                meetingInviteRequest.setComments(comments);
                System.out.println("asdf kk " + ids);
                sendInvite();

            });
            // search view
            searchView.setOnClickListener(view -> searchView.setIconified(false));
            search(searchView);
            // recycler view; no member is ticked when the screen opens
            MeetingInviteAdapter.memberIds.clear();
            itemsAdapter = new MeetingInviteAdapter(members, this, ctr, invited_member_ids);
            recyclerView = findViewById(R.id.rview);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(itemsAdapter);
            // The list starts empty; members arrive in handleCompanyMembersListResponse and are
            // added to the same list the adapter holds.
            getCompanyMembersList();
        } catch (Exception e) {
            Log.e("asdf e", String.valueOf(e.getLocalizedMessage()));
        }

    }

    protected void getCompanyMembersList() {
        // The company id comes from MainActivity.userDetails, so this screen depends on
        // MainActivity having loaded the user details first.
        compositeSubscription.add(RetrofitRestRepository.getRetrofitNonApp(Constants.token + "")
                .getCompanyMembers(Constants.token, MainActivity.userDetails.getCompanyId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleCompanyMembersListResponse, this::handleErrorCompanyMembersListResponse));
    }

    protected void handleCompanyMembersListResponse(CompanyMembersResponse response) {
        if (response.isSuccess()) {
            ArrayList<CompanyMembers> data = response.getData();
            for (int i = 0; i < data.size(); i++) {
                CompanyMembers member = data.get(i);
                // Only members with status 1 are listed, and the current user is left out by
                // comparing ids.
                if (member.getStatus() == 1 && member.getId()!=MainActivity.userDetails.getId())
                    members.add(data.get(i));
            }
            // Because the adapter holds this same members list, one notifyDataSetChanged shows
            // every added row.
            recyclerView.getAdapter().notifyDataSetChanged();


        } else {
            Toast toast = Toast.makeText(this, Constants.data_not_found_message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    protected void handleErrorCompanyMembersListResponse(Throwable error) {
        Toast toast = Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG);
        toast.show();
    }

    // search functionality in members list
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change of the search text, clearing included, refilters the adapter;
                // submit returns false so the SearchView keeps its default handling.
                itemsAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
    }

    protected void sendInvite() {
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .sendInvite(Constants.token, meetingInviteRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleMeetingInviteResponse, this::handleErrorMeetingInviteResponse));
    }

    /**
     * On success the server's message is shown and booking history opens with CLEAR_TOP, which
     * closes the screens above an existing booking history in the task, this one included. A reply
     * with success false shows nothing.
     */
    protected void handleMeetingInviteResponse(APIResponse response) {
        if (response.isSuccess()) {
            Toast toast = Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            Intent intent = new Intent(MeetingInviteActivity.this, BookingHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * A failed request shows the general error toast and leaves the screen open with the selection
     * intact.
     */
    protected void handleErrorMeetingInviteResponse(Throwable error) {
        Toast toast = Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending member or invite request when the screen is destroyed.
        compositeSubscription.unsubscribe();
    }
}
