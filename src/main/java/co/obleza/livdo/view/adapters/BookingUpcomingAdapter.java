/*
 * Binds upcoming bookings into rows of the shared booking layout and lets the user act on them. A
 * booking with status 1 and is_invited 0 shows an invite button and an option icon. The invite
 * button opens MeetingInviteActivity with the booking's id, invited member ids and comments. The
 * option icon's Cancel item fills the shared updateBookingRequest and opens a confirmation dialog,
 * and confirming sends that request through updateBooking on an IO thread. The response handlers
 * run on the main thread and reopen BookingHistoryActivity on success. The context stored in
 * onCreateViewHolder is used by binding, the click handlers and the response handlers.
 */
package co.obleza.livdo.view.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Bookings;
import co.obleza.livdo.model.requests.UpdateBookingRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.BookingHistoryActivity;
import co.obleza.livdo.view.activities.MeetingInviteActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BookingUpcomingAdapter extends RecyclerView.Adapter<BookingUpcomingAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; the caller must notify the adapter after changing this list.
     */
    private ArrayList<Bookings> bookings_upcoming;
    Context mcontext;

    /**
     * Replaced by a new instance on every updateBooking call, holding the subscription of the
     * latest cancellation request.
     */
    CompositeSubscription compositeSubscription;
    /**
     * One request object shared by all rows: the Cancel menu item writes the status and time
     * difference into it, and updateBooking sends whatever it holds when Yes is pressed, so the
     * values sent are those of the most recent Cancel choice.
     */
    UpdateBookingRequest updateBookingRequest = new UpdateBookingRequest();
    Double time;

    public BookingUpcomingAdapter(ArrayList<Bookings> bookings_upcoming) {
        this.bookings_upcoming = bookings_upcoming;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date_TV;
        public TextView no_of_credits_deducted_TV;
        public TextView time_TV;
        public TextView invite_members_button_TV;
        public ImageView option_icon;
        public TextView meeting_room_name_TV;
        public TextView booking_id_TV;
        public TextView booking_status_TV;
        public TextView credits_deducted_message_TV;
        public ImageView access_code_icon;
        public TextView access_code_label;
        public TextView access_code_TV;

        /**
         * Finds all row views once; the access-code icon, label and value are shown or removed
         * together during binding.
         */
        public MyViewHolder(View view) {
            super(view);
            date_TV = (TextView) view.findViewById(R.id.date_booking);
            no_of_credits_deducted_TV = (TextView) view.findViewById(R.id.no_of_credits_deducted);
            time_TV = (TextView) view.findViewById(R.id.time_booking);
            invite_members_button_TV = (TextView) view.findViewById(R.id.invite_members_btn);
            option_icon = (ImageView) view.findViewById(R.id.option_icon);
            meeting_room_name_TV = (TextView) view.findViewById(R.id.meeting_room_name);
            booking_id_TV = (TextView) view.findViewById(R.id.booking_id);
            booking_status_TV = (TextView) view.findViewById(R.id.status);
            credits_deducted_message_TV = (TextView) view.findViewById(R.id.credits_deducted);
            access_code_icon = (ImageView) view.findViewById(R.id.access_code_icon);
            access_code_label = (TextView)view.findViewById(R.id.access_code_lable);
            access_code_TV = (TextView)view.findViewById(R.id.access_code);





        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_booking, parent, false);
        mcontext = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Bookings booking = bookings_upcoming.get(position);
        // If the date string doesn't match the parse pattern, the stack trace is printed and the
        // row shows the current month and day from this initial value.
        Date date = new Date();
        DateFormat parseFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        try {
            date = parseFormat.parse(booking.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
        holder.date_TV.setText(dateFormat.format(date));
        holder.time_TV.setText(booking.getTime());
        holder.no_of_credits_deducted_TV.setText(String.valueOf(booking.getNoOfCreditsDeducted()));
        holder.booking_status_TV.setText(booking.getBookingStatus());
        holder.booking_id_TV.setText("Booking Id - " + booking.getBookingId());

        holder.meeting_room_name_TV.setText(booking.getMeetingRoomName());

        // A null or zero access code removes the icon, label and value with GONE so they take no
        // space; any other value is shown as its decimal text.
        Integer access_code = booking.getAccessCode();
        if (access_code!=null && access_code!=0) {
            holder.access_code_TV.setVisibility(View.VISIBLE);
            holder.access_code_TV.setText("" + access_code.toString());
            holder.access_code_label.setVisibility(View.VISIBLE);
            holder.access_code_icon.setVisibility(View.VISIBLE);
        } else {
            holder.access_code_TV.setVisibility(View.GONE);
            holder.access_code_label.setVisibility(View.GONE);
            holder.access_code_icon.setVisibility(View.GONE);
        }


        // Status 1 gets a green badge and possibly the invite and cancel actions. Any other status
        // gets a red badge, both actions hidden, and the server's status text replaced with
        // Cancelled.
        if (booking.getStatus() == 1) {
            holder.booking_status_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.green));

            holder.credits_deducted_message_TV.setText("Credits deducted - ");
            // Only is_invited equal to 0 gives the row its actions; any other value hides the
            // option icon and invite button.
            if (booking.isIs_invited() == 0) {
                holder.option_icon.setVisibility(View.VISIBLE);
                holder.invite_members_button_TV.setVisibility(View.VISIBLE);
                // Listeners are set again on every bind, so a recycled row acts on the booking it
                // now shows, captured through the final local booking.
                holder.invite_members_button_TV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mcontext, MeetingInviteActivity.class);
                        i.putExtra("booking_id", booking.getBookingId());
                        i.putExtra("invited_member_ids", booking.getInvited_member_ids());
                        i.putExtra("comments", booking.getComments());
                        mcontext.startActivity(i);

                    }
                });

                holder.option_icon.setOnClickListener(v -> {
                    PopupMenu popup = new PopupMenu(mcontext, v);
                    popup.getMenu().add(Menu.NONE, 1, 1, "Cancel");
                    popup.show();

                    popup.setOnMenuItemClickListener(menuItem -> {
                        if (menuItem.getItemId() == 1) {
                            // Status 0 is sent for the cancellation, and the booking's credits
                            // deducted go into the time difference as a double.
                            updateBookingRequest.setStatus(0);
                            updateBookingRequest.setTimeDiff(booking.getNoOfCreditsDeducted().doubleValue());
                            // A new dialog is built for each Cancel choice; its close button and
                            // No both dismiss it without sending anything.
                            Dialog dialog = new Dialog(mcontext);
                            dialog.setContentView(R.layout.dialog_box_confirm_booking);
                            dialog.show();
                            ImageView close_dialog = (ImageView) dialog.findViewById(R.id.close_button);
                            close_dialog.setOnClickListener(view -> dialog.dismiss());

                            TextView confirm_message = (TextView) dialog.findViewById(R.id.confirm_message);
                            TextView credits_deducted_message = (TextView) dialog.findViewById(R.id.credits_deducted_message);
                            TextView yes = (TextView) dialog.findViewById(R.id.yes);
                            TextView no = (TextView) dialog.findViewById(R.id.no);
                            confirm_message.setText("Are you sure you want to cancel?");
                            credits_deducted_message.setVisibility(View.INVISIBLE);
                            // Yes dismisses the dialog and then sends the cancellation for this
                            // row's booking id, using the values just written into the shared
                            // request.
                            yes.setOnClickListener(view ->
                            {
                                dialog.dismiss();
                                updateBooking(booking.getBookingId());
                            });
                            no.setOnClickListener(view -> dialog.dismiss());

                        }
                        return false;
                    });
                });


            } else {
                holder.option_icon.setVisibility(View.INVISIBLE);
                holder.invite_members_button_TV.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.booking_status_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.red));
            holder.invite_members_button_TV.setVisibility(View.INVISIBLE);
            holder.booking_status_TV.setText("Cancelled");
            holder.option_icon.setVisibility(View.INVISIBLE);
        }
        // option_label isn't in the view holder; it is found on each bind and copies the icon's
        // visibility from whichever branch above set it.
        holder.itemView.findViewById(R.id.option_label).setVisibility(holder.option_icon.getVisibility());


    }

    /**
     * Builds the client with Constants.token and passes the token, booking id and shared request.
     * The call runs on the IO scheduler, and the result or error is delivered on the main thread,
     * where the handlers may show toasts and start activities.
     */
    protected void updateBooking(int booking_id) {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository
                .getRetrofit("" + Constants.token)
                .updateBookings(Constants.token, booking_id, updateBookingRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateBookingsResponse, this::handleErrorUpdateBookingsResponse));
    }

    /**
     * On success the server's message is toasted and BookingHistoryActivity is started with
     * FLAG_ACTIVITY_CLEAR_TOP, so if an instance is already in the task the activities above it
     * are finished. A response without success shows nothing.
     */
    protected void handleUpdateBookingsResponse(APIResponse apiResponse) {


        if (apiResponse.isSuccess()) {

            Toast.makeText(mcontext, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(mcontext, BookingHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mcontext.startActivity(intent);


        }
    }

    /**
     * Any error, network or otherwise, shows the generic message from Constants rather than the
     * throwable's text.
     */
    protected void handleErrorUpdateBookingsResponse(Throwable error) {
        Toast.makeText(mcontext, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }


    @Override
    public int getItemCount() {
        return bookings_upcoming.size();
    }


}
