/*
 * Shows notifications as cards with a title, a message, a reformatted timestamp and a labelled,
 * coloured badge chosen by destination_page values 1 to 7. Tapping a card first marks an unseen
 * notification as seen on the server through updateNotification, then opens the screen that
 * matches destination_page. Unseen cards use the view background colour and seen ones use white.
 * All binding runs inside a try block, so when a date fails to parse or any other exception
 * occurs, it is logged and the rest of that row's binding is skipped, leaving the holder with
 * whatever it showed before.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Notifications;
import co.obleza.livdo.model.requests.UpdateNotificationRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.BookingExtensionActivity;
import co.obleza.livdo.view.activities.BookingHistoryActivity;
import co.obleza.livdo.view.activities.ChatListActivity;
import co.obleza.livdo.view.activities.CommunityActivity;
import co.obleza.livdo.view.activities.HelpDeskActivity;
import co.obleza.livdo.view.activities.InvoicesActivity;
import co.obleza.livdo.view.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationsHistoryHolder> {
    ArrayList<Notifications> notifications;
    Context context;
    /**
     * Replaced by a new CompositeSubscription on each updateNotification call.
     */
    CompositeSubscription compositeSubscription;
    /**
     * One request object shared by every tap. Only is_seen is set here, always to 1.
     */
    UpdateNotificationRequest updateNotificationRequest = new UpdateNotificationRequest();
    /**
     * Reused on each tap and reset to null before a screen is chosen.
     */
    Intent mainIntent;

    public NotificationAdapter(Context applicationContext, ArrayList<Notifications> items) {
        notifications = items;
        context = applicationContext;
    }

    @Override
    public NotificationsHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notifications, parent, false);

        return new NotificationsHistoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationsHistoryHolder holder, int position) {
        try {
            String date = notifications.get(position).getDate();
            // The input must match yyyy-MM-dd HH:mm, or parse throws and the catch below handles
            // it. The output puts the time first, then the day, the short month name and the year,
            // using the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date yourDate = sdf.parse(date);
            String stringDate2 = new SimpleDateFormat("HH:mm dd MMM, yyyy").format(yourDate);
            // A value outside 1 to 7 matches no branch, so the badge views keep what the recycled
            // holder last showed.
            int destination_page = notifications.get(position).getDestination_page();
            holder.title_TV.setText(notifications.get(position).getTitle());
            holder.description_TV.setText(notifications.get(position).getMessage());
            holder.date_TV.setText(stringDate2);
            if (destination_page == 1) {
                holder.page_TV.setText("GENERAL");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_general_color));
                holder.destination_page_symbol.setText("G");
                holder.destination_page_circle.setImageResource(R.drawable.circle_general);
            } else if (destination_page == 2) {
                holder.page_TV.setText("BOOKINGS");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_bookings_color));
                holder.destination_page_symbol.setText("B");
                holder.destination_page_circle.setImageResource(R.drawable.circle_bookings);
            } else if (destination_page == 3) {
                holder.page_TV.setText("INVOICES");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_invoices_color));
                holder.destination_page_symbol.setText("I");
                holder.destination_page_circle.setImageResource(R.drawable.circle_invoices);
            } else if (destination_page == 4) {
                holder.page_TV.setText("EXTEND BOOKING");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_extend_booking_color));
                holder.destination_page_symbol.setText("E");
                holder.destination_page_circle.setImageResource(R.drawable.circle_extend_booking);
            } else if (destination_page == 5) {
                holder.page_TV.setText("HELP DESK");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_helpdesk_color));
                holder.destination_page_symbol.setText("H");
                holder.destination_page_circle.setImageResource(R.drawable.circle_helpdesk);
            } else if (destination_page == 6) {
                holder.page_TV.setText("COMMUNITY");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_community_color));
                holder.destination_page_symbol.setText("C");
                holder.destination_page_circle.setImageResource(R.drawable.circle_community);
            } else if (destination_page == 7) {
                // Page 7 reuses the community colour and circle, with its own label and letter.
                holder.page_TV.setText("MESSAGE");
                holder.page_TV.setTextColor(context.getResources().getColor(R.color.notification_community_color));
                holder.destination_page_symbol.setText("M");
                holder.destination_page_circle.setImageResource(R.drawable.circle_community);
            }


            // The lambda captures the position at bind time, so on tap it reads the list at that
            // index, not at the holder's current position.
            holder.viewForeground.setOnClickListener(v -> {

                // Only an unseen notification triggers the server call. The local item is not
                // modified here, so the card colour stays until the row is rebound with new data.
                if (notifications.get(position).getIs_seen() == 0) {
                    updateNotificationRequest.setIs_seen(1);
                    int notificationId = notifications.get(position).getNotificationID();
                    updateNotification(notificationId);
                }

                int destination_page1 = notifications.get(position).getDestination_page();
                String extension_link = notifications.get(position).getExtension_link();

                // Page 4 opens the extension screen only when extension_link is non-empty. When no
                // branch matches, no screen is opened.
                mainIntent = null;
                if (destination_page1 == 1) {
                    mainIntent = new Intent(v.getContext(), MainActivity.class);
                    // Only page 1 adds the extra intent_crash, set to 1.
                    mainIntent.putExtra("intent_crash", 1);
                } else if (destination_page1 == 2) {
                    mainIntent = new Intent(v.getContext(), BookingHistoryActivity.class);
                } else if (destination_page1 == 3) {
                    mainIntent = new Intent(v.getContext(), InvoicesActivity.class);
                } else if (destination_page1 == 4 && extension_link.length() > 0) {
                    mainIntent = new Intent(v.getContext(), BookingExtensionActivity.class);
                    mainIntent.putExtra("extension_link", extension_link);
                } else if (destination_page1 == 5) {
                    mainIntent = new Intent(v.getContext(), HelpDeskActivity.class);
                } else if (destination_page1 == 6) {
                    mainIntent = new Intent(v.getContext(), CommunityActivity.class);
                } else if (destination_page1 == 7) {
                    mainIntent = new Intent(v.getContext(), ChatListActivity.class);
                }
                // The screen is started from the tapped view's context, not the stored context.
                if (mainIntent != null) {
                    v.getContext().startActivity(mainIntent);
                }
            });


            // Any non-zero is_seen counts as seen.
            if (notifications.get(position).getIs_seen() != 0) {
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.view_background_color));
            }


        } catch (Exception e) {
            Log.e("asdf noy", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Sends the request on the io scheduler and handles the response on the main thread. The token
     * string is also used to build the Retrofit client.
     */
    protected void updateNotification(int notificationID) {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").updateNotifications(Constants.token, notificationID, updateNotificationRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateNotificationsResponse, this::handleErrorUpdateNotificationsResponse));
    }

    /**
     * Success only prints to standard output. A response that is not a success is ignored.
     */
    protected void handleUpdateNotificationsResponse(APIResponse response) {
        if (response.isSuccess()) {
            System.out.println("asdf notification updated");
        }

    }

    /**
     * Errors are only logged, and the user sees nothing.
     */
    protected void handleErrorUpdateNotificationsResponse(Throwable error) {
        Log.e("asdf token error ", String.valueOf(error.getLocalizedMessage()));

    }


    public class NotificationsHistoryHolder extends RecyclerView.ViewHolder {

        TextView title_TV;
        TextView description_TV;
        TextView date_TV;
        TextView page_TV;
        TextView destination_page_symbol;
        ImageView destination_page_circle;
        CardView cardView;
        /**
         * viewForeground is the layout that takes the card tap.
         */
        public RelativeLayout viewBackground, viewForeground;

        public NotificationsHistoryHolder(View view) {
            super(view);
            date_TV = view.findViewById(R.id.date);
            title_TV = view.findViewById(R.id.title);
            description_TV = view.findViewById(R.id.description_tv);
            page_TV = view.findViewById(R.id.page_tv);
            destination_page_circle = view.findViewById(R.id.destination_page_circle);
            destination_page_symbol = view.findViewById(R.id.destination_page_symbol);
            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            cardView=view.findViewById(R.id.card_view);
        }
    }
}
