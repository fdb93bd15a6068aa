/*
 * Shows the comments of one post and lets the user add a new one. onCreate reads the post id from
 * the launching intent, binds the list to the shared comments list and starts the fetch. The send
 * button copies the typed text and that id into one reused request and posts it. Both network
 * calls run on an IO thread and report back on the main thread, where the handlers update views or
 * show a toast. After a successful post the activity starts itself again with the same id so the
 * list is fetched fresh.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Comments;
import co.obleza.livdo.model.requests.AddCommentRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.CommentsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.CommentsAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CommentsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayout loader;
    CommentsAdapter itemsAdapter;
    /**
     * The same list object is handed to the adapter in onCreate, so adding to it and calling
     * notifyDataSetChanged is what updates the screen; it is built in the constructor so it exists
     * before onCreate.
     */
    ArrayList<Comments> comments;
    CompositeSubscription compositeSubscription;

    ImageButton add_comment;
    EditText comment_body_TV;
    String comment_body_text;

    /**
     * Post id taken from the "id" extra, or 0 when the extra is missing; used both to fetch
     * comments and as the post id of a new comment.
     */
    int id;

    /**
     * Overwritten with getIntent() in onCreate before it is read.
     */
    Intent i;
    /**
     * One request object reused for every send; body and post id are set on it just before each
     * addComment call.
     */
    AddCommentRequest addCommentRequest;

    public CommentsActivity() {
        comments = new ArrayList<>();
        i = new Intent();
        addCommentRequest = new AddCommentRequest();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comments);

        loader = (LinearLayout) findViewById(R.id.loader);
        // Stays visible until the comments handler or its error handler hides it.
        loader.setVisibility(View.VISIBLE);
        itemsAdapter = new CommentsAdapter(comments);

        add_comment = (ImageButton) findViewById(R.id.send_message);
        comment_body_TV = (EditText) findViewById(R.id.text);
        recyclerView = (RecyclerView) findViewById(R.id.rview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        i = getIntent();

        comment_body_TV.addTextChangedListener(new GenericTextWatcher(comment_body_TV));

        // Must be read before getComments runs at the end of onCreate, since the request uses it.
        id = i.getIntExtra("id", 0);

        add_comment.setOnClickListener(view -> {
            comment_body_text = comment_body_TV.getText().toString();
            // Only length is checked, so text made only of spaces is still sent.
            if (comment_body_text.length() != 0) {
                addCommentRequest.setBody(comment_body_text);
                addCommentRequest.setPostId(id);
                addComment();
            } else {
                Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            }
        });

        getComments();
    }

    /**
     * Builds a client from the token as a string and asks for this post's comments; the work is
     * subscribed on an IO thread and observed on the main thread so the handlers can touch views.
     */
    protected void getComments() {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" + Constants.token)
                .getComments(Constants.token, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleCommentsResponse, this::handleErrorCommentsResponse));
    }

    /**
     * On success the returned comments are appended to the list without clearing it first; the
     * loader is hidden whatever the outcome.
     */
    protected void handleCommentsResponse(CommentsResponse response) {
        if (response.isSuccess()) {
            comments.addAll(response.getData());
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            Toast.makeText(this, Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorCommentsResponse(Throwable e) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    protected void addComment() {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" + Constants.token)
                .addComments(Constants.token, addCommentRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleAddCommentsResponse, this::handleErrorAddCommentsResponse));
    }

    /**
     * The server's message is shown either way; only on success is the activity relaunched with
     * the same "id" extra and FLAG_ACTIVITY_CLEAR_TOP so the comments load again, including the
     * new one.
     */
    protected void handleAddCommentsResponse(APIResponse response) {
        if (response.isSuccess()) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("id", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void handleErrorAddCommentsResponse(Throwable e) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops the pending request held in the current composite so its handler
        // does not run against a destroyed activity.
        compositeSubscription.unsubscribe();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back; returning true marks the event handled.
        onBackPressed();
        return (true);
    }

    /**
     * Keeps the send icon in step with the input: the coloured icon while there is text, the gray
     * one when the field is empty.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable charSequence) {
            if (charSequence.toString().length() > 0) {
                add_comment.setImageResource(R.drawable.ic_menu_send_color_primary);
            } else {
                add_comment.setImageResource(R.drawable.ic_menu_send_gray);
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

}
