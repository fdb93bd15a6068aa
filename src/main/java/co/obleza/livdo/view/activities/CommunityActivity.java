/*
 * Lists community feed posts for the space ids in MainActivity.appConfigs, with pull-to-refresh
 * and a button that opens AddPostActivity. Loading starts in onStart rather than onCreate, so the
 * list is fetched again each time the screen becomes visible, for example on return from adding a
 * post. The response handler fills the shared list, switches the empty-state views and stops both
 * progress indicators. A pull-to-refresh empties the list at once and then runs the same fetch.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.CommunityFeeds;
import co.obleza.livdo.model.responses.CommunityFeedsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.CommunityAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CommunityActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    LinearLayout loader;
    SwipeRefreshLayout swipeRefreshLayout;
    CommunityAdapter itemsAdapter;
    ArrayList<CommunityFeeds> community_feeds;
    CompositeSubscription compositeSubscription;
    TextView not_found_message_TV;
    ImageView ic_not_found;
    /**
     * Read once in onCreate and sent with every feed request, so changes to the app configs after
     * this screen opens are not picked up.
     */
    Integer[] spaceIds;


    public CommunityActivity() {
        community_feeds = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        loader = (LinearLayout) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        ic_not_found = (ImageView) findViewById(R.id.ic_not_found);
        not_found_message_TV = (TextView) findViewById(R.id.not_found_message);
        // MainActivity.appConfigs must already be set when this screen opens, since getSpaceIds is
        // called on it directly.
        spaceIds = MainActivity.appConfigs.getSpaceIds();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(view -> startActivity(new Intent(this, AddPostActivity.class)));

        itemsAdapter = new CommunityAdapter(community_feeds);
        recyclerView = (RecyclerView) findViewById(R.id.rview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);
    }

    /**
     * Sends the token and space ids; the request runs on an IO thread and both handlers run on the
     * main thread.
     */
    protected void getCommunityFeedslist() {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token)
                .getCommunityFeeds(Constants.token, spaceIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleCommunityFeedsResponse, this::handleCommunityFeedsResponseError));
    }

    protected void handleCommunityFeedsResponse(CommunityFeedsResponse response) {
        if (response.isSuccess()) {
            // The reply replaces the list, so a reload from onStart shows each post once.
            community_feeds.clear();
            community_feeds.addAll(response.getData());
            // An empty success reply shows the not-found icon and "No posts found." instead of a
            // blank list; a non-empty one hides them again after an earlier empty load.
            if (community_feeds.size() == 0) {
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No posts found.");
            } else {
                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(this, Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
        // Runs on failure too, where the list keeps whatever it held before the request.
        itemsAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        // Re-enabled here after each successful-or-failed reply; the error path leaves it as it
        // was.
        recyclerView.setNestedScrollingEnabled(true);
        loader.setVisibility(View.GONE);
    }

    protected void handleCommunityFeedsResponseError(Throwable e) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        swipeRefreshLayout.setRefreshing(false);
        loader.setVisibility(View.GONE);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The refresh spinner is shown while loading; it stops when a reply or error arrives, or
        // after Constants.DELAY_TIME milliseconds, whichever comes first.
        swipeRefreshLayout.setRefreshing(true);
        getCommunityFeedslist();
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), Constants.DELAY_TIME);
    }

    /**
     * Clearing and notifying before the fetch empties the list on screen while the new data loads.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRefresh() {
        community_feeds.clear();
        itemsAdapter.notifyDataSetChanged();
        getCommunityFeedslist();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the composite from the latest fetch so no handler runs after the activity
        // is gone.
        compositeSubscription.unsubscribe();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return (true);
    }
}
