/*
 * Shows the user's chat conversations in a list and opens one when a row is tapped. getChatList
 * asks the server for the list on an IO thread and hands the result to handleChatListResponse or
 * handleErrorChatListResponse on the main thread; both hide the loader and stop the swipe spinner.
 * onCreate, onStart and a pull-to-refresh each trigger that same request. chatLists is the one
 * list shared by the adapter, the response handler and onClick, so it is refilled in place rather
 * than swapped.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.ChatList;
import co.obleza.livdo.model.responses.ChatListResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.adapters.ChatListAdapter;
import co.obleza.livdo.view.custom.SimpleDividerItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatListActivity extends AppCompatActivity implements ItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    TextView not_found_message_TV;
    ArrayList<ChatList> chatLists = new ArrayList<>();
    ChatListAdapter itemsAdapter;
    LinearLayout loader;
    CompositeSubscription compositeSubscription;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView ic_not_found;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        ic_not_found = (ImageView) findViewById(R.id.ic_not_found);
        not_found_message_TV = ((TextView) findViewById(R.id.not_found_message));
        loader = (LinearLayout) findViewById(R.id.loader);
        // Stays visible until a response or an error is handled.
        loader.setVisibility(View.VISIBLE);

        itemsAdapter = new ChatListAdapter(chatLists);
        recyclerView = (RecyclerView) findViewById(R.id.rview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        itemsAdapter.setClickListener(this);
        getChatList();
    }

    @Override
    public void onClick(View view, int position) {
        // The tapped row's name and recipient_id go to ChatsActivity, which reads them from these
        // extras; position is taken as an index into chatLists.
        Intent in = new Intent(view.getContext(), ChatsActivity.class);
        in.putExtra("name", chatLists.get(position).getName());
        in.putExtra("recipient_id", chatLists.get(position).getRecipient_id());
        startActivity(in);
    }

    protected void getChatList() {
        // Each call replaces compositeSubscription with a fresh one, so onDestroy reaches only the
        // request made most recently.
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").getChatLists(Constants.token)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::handleChatListResponse, this::handleErrorChatListResponse)
        );
    }

    protected void handleChatListResponse(ChatListResponse response) {
        if(response.isSuccess()) {
            // Clearing and refilling, rather than assigning a new list, keeps chatLists the same
            // object handed to ChatListAdapter in onCreate, so notifyDataSetChanged below shows
            // the new rows.
            chatLists.clear();
            chatLists.addAll(response.getData());

            // When the list is empty, the not-found views show in place of the rows.
            if (chatLists.size() == 0) {
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No chats found.");
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }else
            Toast.makeText(this, Constants.data_not_found_message, Toast.LENGTH_LONG).show();

        // Reached on success and on a server-reported failure alike, so the spinner and loader
        // come down after either kind of reply.
        swipeRefreshLayout.setRefreshing(false);
        loader.setVisibility(View.GONE);

    }

    protected void handleErrorChatListResponse(Throwable err) {
        Log.e("asdf lljj55", String.valueOf(err.getLocalizedMessage()));
        swipeRefreshLayout.setRefreshing(false);
        loader.setVisibility(View.GONE);

        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again each time the activity comes back to the
        // foreground, so the list is fetched once more on every return. The delayed task clears
        // the spinner after Constants.DELAY_TIME even if no reply has arrived, and the handlers
        // clear it again when one does.
        swipeRefreshLayout.setRefreshing(true);
        getChatList();
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), Constants.DELAY_TIME);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRefresh() {
        // Emptying the rows first leaves the screen blank while the swipe reload runs; the
        // response handler refills it.
        chatLists.clear();
        itemsAdapter.notifyDataSetChanged();
        getChatList();
    }

    @Override
    public boolean onSupportNavigateUp() { onBackPressed(); return true; }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // compositeSubscription is not null here, because onCreate already called getChatList.
        compositeSubscription.unsubscribe();
    }
}
