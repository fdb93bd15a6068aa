/*
 * Shows the notifications for the token in Constants in a pull-to-refresh list and lets the user
 * swipe one away with an undo bar. Loading runs through getNotifications, whose result handler
 * refills the shared list and rebinds the adapter. A swipe removes the item only locally, and the
 * server delete in deleteNotification is sent only when the bar is dismissed without undo. Two int
 * flags are shared by the swipe handler, the bar's callbacks and onRefresh, and decide whether a
 * refresh dismisses the bar or fetches again. Network calls run on the io scheduler and deliver
 * results on the main thread, so handlers may touch views directly.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Notifications;
import co.obleza.livdo.model.requests.DeleteNotificationRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.NotificationsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.NotificationAdapter;
import co.obleza.livdo.view.custom.RecyclerItemTouchHelper;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener{

    /**
     * Backing list shared by both adapters; the fetch handler clears and refills it in place, so
     * the adapters keep the same reference.
     */
    ArrayList<Notifications> notificationsArrayList =new ArrayList<>();
    NotificationAdapter notificationAdapter, itemAdapter;
    RecyclerView notificationsRecycler;
    CompositeSubscription compositeSubscription;
    SwipeRefreshLayout swipeRefreshLayout;
    Snackbar snackbar;
    /**
     * dismiss_action_type is 1 when dismissing the undo bar should send the delete and 0 after
     * UNDO is pressed; is_snackbar_visible is 1 from the bar's onShown until UNDO or a
     * delete-dismissal resets it.
     */
    int dismiss_action_type=1,is_snackbar_visible=0;
    /**
     * Reused for every delete; its id is set just before each request is sent.
     */
    DeleteNotificationRequest deleteNotificationRequest=new DeleteNotificationRequest();
    ImageView ic_not_found;
    TextView not_found_message_TV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ic_not_found=(ImageView)findViewById(R.id.ic_not_found);
        not_found_message_TV=(TextView)findViewById(R.id.not_found_message);
        notificationAdapter=new NotificationAdapter(NotificationsActivity.this,notificationsArrayList);
        notificationsRecycler=(RecyclerView)findViewById(R.id.notificationsRecycler);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        notificationsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        notificationsRecycler.setHasFixedSize(true);
        // Sets the empty-state views from the current list size; handleGetNotificationsResponse
        // repeats this after each successful load.
        if(notificationsArrayList.size()==0){
            noNotificationsMessage();
        }else {
            removeNotificationsMessage();
        }
        // Tapping the layout while the undo bar is up closes it, which runs the bar's onDismissed
        // and so applies or skips the pending delete.
        swipeRefreshLayout.setOnClickListener(v -> {
            if(is_snackbar_visible==1)snackbar.dismiss();
        });
        // Registers this activity as the swipe listener with 0 and both horizontal directions, so
        // onSwiped fires for a left or right swipe.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(notificationsRecycler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The spinner is shown at once and cleared either by a fetch handler or by the delayed
        // post after Constants.DELAY_TIME, whichever runs first.
        swipeRefreshLayout.setRefreshing(true);
        getNotifications();
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), Constants.DELAY_TIME);
    }

    @Override
    public void onRefresh() {
        System.out.println("asdf noo");
        // While the undo bar is showing, a refresh only dismisses it; the dismissal callback then
        // calls onRefresh again, and by then the flag is 0 after the delete or UNDO, so the list
        // is re-fetched.
        if(is_snackbar_visible==1)snackbar.dismiss();
        else getNotifications();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this,SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Each swipe starts a new pending delete: 1 means delete on dismissal unless UNDO clears
        // it.
        dismiss_action_type=1; is_snackbar_visible=0;
        if (viewHolder instanceof NotificationAdapter.NotificationsHistoryHolder) {
            final String title = notificationsArrayList.get(viewHolder.getAdapterPosition()).getTitle();
            if(notificationsArrayList.size()==0){
                noNotificationsMessage();
            }else {
                removeNotificationsMessage();
            }
            // The index and id are captured before removal, because afterwards that position holds
            // the next item; the lambdas below use these final copies.
            final  int deleted_index = viewHolder.getAdapterPosition();
            final int deleted_notification_id=notificationsArrayList.get(deleted_index).getNotificationID();
            itemAdapter=new NotificationAdapter(getApplicationContext(),notificationsArrayList);
            // The item leaves only the local list; the server copy stays until the bar is
            // dismissed.
            notificationsArrayList.remove(deleted_index);
            notificationsRecycler.setAdapter(itemAdapter);
            itemAdapter.notifyItemRemoved(deleted_index);
            snackbar = Snackbar.make(swipeRefreshLayout, title +" removed from list!", Snackbar.LENGTH_SHORT);
            // UNDO only flips the flags; the removed item comes back because onDismissed then
            // calls onRefresh, which re-fetches the full list without sending the delete.
            snackbar.setAction("UNDO", view -> {
                is_snackbar_visible=0;
                dismiss_action_type=0;
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Example: swiping the item with id 7 and letting the bar time out sets the
                    // request id to 7 and sends the delete, then onRefresh re-fetches; after UNDO
                    // this branch is skipped.
                    if(dismiss_action_type==1) {
                        deleteNotificationRequest.setId(deleted_notification_id);
                        deleteNotification();
                        is_snackbar_visible=0;
                    }
                    onRefresh();
                }
                @Override
                public void onShown(Snackbar snackbar) {
                    is_snackbar_visible=1;
                }
            });
        }
    }

    protected void noNotificationsMessage(){
        ic_not_found.setVisibility(View.VISIBLE);
        not_found_message_TV.setVisibility(View.VISIBLE);
        not_found_message_TV.setText("No notifications found.");
    }

    protected void removeNotificationsMessage(){
        ic_not_found.setVisibility(View.GONE);
        not_found_message_TV.setVisibility(View.GONE);
    }

    protected void getNotifications(){
        // Each call replaces the field with a new container holding only this request.
        compositeSubscription=new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token).getNotifications(Constants.token).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(this::handleGetNotificationsResponse,this::handleErrorGetNotificationsResponse));
    }

    protected void handleGetNotificationsResponse(NotificationsResponse notificationsResponse){
        // On an unsuccessful response, the list and the adapter are left unchanged.
        if(notificationsResponse.isSuccess()){
            // Clearing and adding keeps the same list object that both adapters hold.
            notificationsArrayList.clear();
            notificationsArrayList.addAll(notificationsResponse.data);
            notificationAdapter.notifyDataSetChanged();
            if(notificationsArrayList.size()==0){
                noNotificationsMessage();
            }else {
                removeNotificationsMessage();
            }
            // Rebinding this adapter replaces the itemAdapter that onSwiped set on the list.
            notificationsRecycler.setAdapter(notificationAdapter);
        }
        // The spinner is stopped whether or not the response reports success.
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void handleErrorGetNotificationsResponse(Throwable throwable){
        Log.e("asdf token error ",String.valueOf(throwable.getLocalizedMessage()));
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(this,Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the id most recently set on deleteNotificationRequest in onDismissed.
     */
    protected void deleteNotification(){
        compositeSubscription=new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token).deleteNotifications(Constants.token,deleteNotificationRequest).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(this::handleDeleteNotificationsResponse,this::handleErrorDeleteNotificationsResponse));
    }

    protected void handleDeleteNotificationsResponse(APIResponse apiResponse){
        if(apiResponse.isSuccess()) {
            System.out.println("asdf notification deleted");
            // Re-fetches after a confirmed delete so the list reflects the server state.
            onRefresh();
        }
    }

    protected void handleErrorDeleteNotificationsResponse(Throwable throwable){
        Log.e("asdf token error ",String.valueOf(throwable.getLocalizedMessage()));
        Toast.makeText(this,Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The Up button behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }
}
