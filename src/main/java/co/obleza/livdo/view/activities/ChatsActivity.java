/*
 * Shows one conversation with the recipient named in the starting intent and sends new messages to
 * the server. getChats loads the history into the static chats list, send_message appends the
 * typed text locally before posting it through addChats, and addRealTimeChat lets other code
 * append an incoming message. The list, adapter, recipient_id and context are static, so they are
 * shared across instances and reachable without one; onCreate must run first to set them, and
 * onDestroy resets recipient_id. Server calls run on an IO thread with results handled on the main
 * thread.
 */
package co.obleza.livdo.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Chat;
import co.obleza.livdo.model.requests.AddChatRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.ChatsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.ChatAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatsActivity extends AppCompatActivity{
    EditText text_ET;
    /**
     * Static, so it outlives the activity. onCreate empties it and getChats fills it.
     */
    public static ArrayList<Chat> chats = new ArrayList<>();
    public static ChatAdapter itemsAdapter;
    /**
     * Read from the starting intent and 0 when the extra is missing; onDestroy sets it to -1.
     */
    public static int recipient_id;
    ImageButton send_message;
    public static RecyclerView recyclerView;
    AddChatRequest addChatRequest = new AddChatRequest();
    LinearLayout loader;
    public static CompositeSubscription compositeSubscription;
    /**
     * Holds the activity that ran onCreate most recently; addRealTimeChat casts it to Activity to
     * find the list view.
     */
    public static Context context;
    String name;
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        intent = getIntent();
        recipient_id = intent.getIntExtra("recipient_id", 0);
        name = intent.getStringExtra("name");
        getSupportActionBar().setTitle(name);
        text_ET = (EditText) findViewById(R.id.text);
        //textWatcher is used to show a different colored icon when user inserts text
        text_ET.addTextChangedListener(new GenericTextWatcher(text_ET));
        send_message = (ImageButton) findViewById(R.id.send_message);
        context = this;
        loader = (LinearLayout) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        send_message.setOnClickListener(view -> {
            if(text_ET.getText().length() > 0) {
                String chat_text = text_ET.getText().toString();
                // The message is shown at once with 1 as its second argument, while received
                // messages use 0; neither the send reply nor its error changes the list
                // afterwards.
                chats.add(new Chat(chat_text, 1, System.currentTimeMillis()));
                //Update UI
                itemsAdapter.notifyDataSetChanged();
                // Clearing the field fires afterTextChanged, which switches the send icon back to
                // the gray one.
                text_ET.setText(null);
                recyclerView.smoothScrollToPosition(chats.size() - 1);

                addChatRequest.setMessage(chat_text);
                addChatRequest.setRecipient_id(recipient_id);
                addChatRequest.setTimestamp(System.currentTimeMillis());
                addChats();
            }
        });

        // Empties messages left from a previous conversation before the adapter is built, so old
        // rows are gone while getChats is pending.
        chats.clear();
        itemsAdapter = new ChatAdapter(chats);
        recyclerView = (RecyclerView) findViewById(R.id.rview);
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);
        // Stacking from the end fills rows from the bottom of the list view, so the newest
        // messages sit at the bottom.
        lm.setStackFromEnd(true);
        getChats();
    }

    public void getChats(){
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").getChats(Constants.token, recipient_id)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::handleChatsResponse, this::handleErrorChatsResponse)
        );
    }

    protected void handleChatsResponse(ChatsResponse response) {
        if(response.isSuccess()) {
            // A successful reply with null data keeps whatever is already in chats, such as
            // messages sent before the history arrived; a non-null reply replaces them.
            if(response.getData() != null) {
                chats.clear();
                chats.addAll(response.getData());
                itemsAdapter.notifyDataSetChanged();
            }
        }else
            Toast.makeText(this, Constants.data_not_found_message, Toast.LENGTH_LONG).show();

        // Guarded because on an empty list chats.size() - 1 is -1, which is no valid position.
        if(chats.size() > 0)
            recyclerView.smoothScrollToPosition(chats.size() - 1);

        loader.setVisibility(View.GONE);
    }

    protected void handleErrorChatsResponse(Throwable throwable) {
        loader.setVisibility(View.GONE);
        Log.e("asdf ll ", String.valueOf(throwable.getLocalizedMessage()));
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    protected void addChats(){
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").addChat(Constants.token, addChatRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(this::handleAddChatsResponse, this::handleErrorAddChatsResponse)
        );
    }

    protected void handleAddChatsResponse(APIResponse response) {
        // The reply is only logged; the message already shows from the click handler.
        System.out.println("asdf chat sent");
    }

    protected void handleErrorAddChatsResponse(Throwable err) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    public class GenericTextWatcher implements TextWatcher {

        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after every edit: any text, even one space, picks the colored send icon, and an
         * empty field picks the gray one; the click handler uses the same length test.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.toString().length() > 0)
                send_message.setImageResource(R.drawable.ic_menu_send_color_primary);
            else
                send_message.setImageResource(R.drawable.ic_menu_send_gray);
        }
    }

    @Override
    public boolean onSupportNavigateUp() { onBackPressed(); return true; }

    /**
     * This function is called when a new message arrives, it adds the message to
     * the RecyclerView in real time
     * @param message - text of the received message
     * @param timestamp - time of the received message
     */
    public static void addRealTimeChat(String message, Long timestamp){
        // The add runs on the caller's thread, while the adapter refresh and scroll are posted to
        // the main looper, where view work must run. The view is looked up through context, so it
        // targets the last activity created.
        chats.add(new Chat(message, 0, timestamp));

        new Handler(Looper.getMainLooper()).post(() -> {
            final RecyclerView recyclerView = (RecyclerView) ((Activity)context).findViewById(R.id.rview);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scrollToPosition(chats.size() - 1);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed conversation no longer takes chat pushes in place of a notification.
        recipient_id = -1;
    }
}
