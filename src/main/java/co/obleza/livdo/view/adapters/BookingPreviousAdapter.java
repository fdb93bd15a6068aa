/*
 * Binds past bookings into RecyclerView rows built from the booking row layout. Each row shows the
 * date, time, credits, status, meeting room name and booking id. The context saved in
 * onCreateViewHolder is read in onBindViewHolder to pick the status colour, so a row must be
 * created before it is bound, which RecyclerView always does. The rows only show data, and no
 * click handling is set up here.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Bookings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists past bookings in the shared booking row layout. The invite button and option icon of that
 * layout are always hidden here, so past rows offer no actions.
 */
public class BookingPreviousAdapter extends RecyclerView.Adapter<BookingPreviousAdapter.MyViewHolder> {

    /**
     * The list is held by reference and not copied: getItemCount and onBindViewHolder read it
     * directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<Bookings> bookings;
    /**
     * Set from the parent's context each time a row is created; onBindViewHolder uses it to
     * resolve the status colours.
     */
    Context mcontext;


    public BookingPreviousAdapter(ArrayList<Bookings> bookings) {
        this.bookings = bookings;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date_TV;
        public TextView no_of_credits_deducted_TV;
        public TextView time_TV;
        public TextView status_TV;
        public TextView invite_members_button_TV;
        public ImageView option_icon;
        public TextView meeting_room_name_TV;
        public TextView booking_id_TV;


        /**
         * Looks up every row view once, so binding doesn't search the layout again; the invite
         * button and option icon are held only so binding can hide them.
         */
        public MyViewHolder(View view) {
            super(view);
            date_TV = (TextView) view.findViewById(R.id.date_booking);
            no_of_credits_deducted_TV = (TextView) view.findViewById(R.id.no_of_credits_deducted);
            time_TV = (TextView) view.findViewById(R.id.time_booking);
            status_TV = (TextView) view.findViewById(R.id.status);
            invite_members_button_TV = (TextView) view.findViewById(R.id.invite_members_btn);
            option_icon = (ImageView) view.findViewById(R.id.option_icon);
            meeting_room_name_TV = (TextView) view.findViewById(R.id.meeting_room_name);
            booking_id_TV = (TextView) view.findViewById(R.id.booking_id);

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

        final Bookings booking = bookings.get(position);
        // If the stored date string doesn't match the parse pattern, the stack trace is printed
        // and this initial value stays, so the row shows the current month and day instead of
        // failing the bind.
        Date date = new Date();
        // The stored date must be an English abbreviated month, day, comma and four-digit year;
        // the display format below keeps only month and day, dropping the year.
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
        holder.invite_members_button_TV.setVisibility(View.INVISIBLE);
        holder.status_TV.setText(booking.getBookingStatus());
        // Status 1 colours the badge green; any other value colours it red.
        if (booking.getStatus() == 1) {
            holder.status_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.green));
        } else {
            holder.status_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.red));
        }
        holder.option_icon.setVisibility(View.INVISIBLE);
        // option_label isn't held by the view holder, so it is found on each bind and hidden
        // together with the icon.
        holder.itemView.findViewById(R.id.option_label).setVisibility(View.INVISIBLE);
        holder.meeting_room_name_TV.setText(booking.getMeetingRoomName());
        holder.booking_id_TV.setText("Booking Id - " + booking.getBookingId());

    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }


}
