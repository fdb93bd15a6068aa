/*
 * Binds meeting rooms to rows showing name, hourly price, capacity, location and a photo loaded
 * with Picasso. Each bind builds one booking Intent carrying the room's name, resource id and
 * price. The book button starts MeetingRoomBookActivity with that Intent, and the details button
 * starts a copy of it pointed at MeetingRoomDetailsActivity. Tapping the facilities text pops up a
 * menu listing the room's facilities. Tapping elsewhere in the row reports the adapter position to
 * the listener given to setClickListener.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.MeetingRoom;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.activities.MeetingRoomBookActivity;
import co.obleza.livdo.view.activities.MeetingRoomDetailsActivity;
import co.obleza.livdo.view.activities.MeetingRoomListActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MeetingRoomAdapter extends RecyclerView.Adapter<MeetingRoomAdapter.MyViewHolder>{

    private ArrayList<MeetingRoom> mroom;
    private ItemClickListener clickListener;
    Context mcontext;
    /**
     * The last popup built. Each tap on the facilities text replaces it.
     */
    PopupMenu menu;



    /**
     * Takes the list activity itself and stores it as an ItemClickListener. Until this is called,
     * row taps do nothing.
     */
    public void setClickListener(MeetingRoomListActivity clickListener) {
        this.clickListener = clickListener;
    }

    public MeetingRoomAdapter(ArrayList<MeetingRoom> mroom) {
        this.mroom = mroom;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meetingroom, parent, false);
        // Used for Picasso and the intents in onBindViewHolder. It holds the parent's context from
        // the most recently created holder.
        mcontext = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final MeetingRoom meetingRoom = mroom.get(position);
        holder.rname_TV.setText(meetingRoom.getRoomname());
        // For example, price 500 shows "Rs 500/hr", and space 8 shows "8 people".
        holder.price_TV.setText("Rs " + meetingRoom.getPrice()+"/hr");
        holder.space_TV.setText(meetingRoom.getSpace()+" people");
        holder.location_name_TV.setText(meetingRoom.getLocationName());
        // The path joins a fixed base, the bucket path held statically by MeetingRoomListActivity
        // and the room's image name, with no separators added here.
        String url = "https://assets.example/mobile-app/"+MeetingRoomListActivity.image_bucket_path+meetingRoom.getImageUrl();
        // fit and centerCrop scale the image to the ImageView bounds and crop whatever overflows.
        Picasso.with(mcontext)
                .load(url)
                .fit()
                .centerCrop()
                .into(holder.meetingRoomImage);

        // Sending the price to the MeetingRoomBookActivity
        final int price = meetingRoom.getPrice();

        // Booking from this list always starts with zero credits, booking id 0 and no time
        // selected. intent_type 1 marks it as a meeting room booking.
        // The details screen gets the same extras, and its reserve button hands them on.
        final Intent booking = new Intent(mcontext, MeetingRoomBookActivity.class);
        booking.putExtra("meeting_room_name",meetingRoom.getRoomname());
        booking.putExtra("id",meetingRoom.getResourceId());
        booking.putExtra("no_of_credits",0);
        booking.putExtra("booking_id",0);
        booking.putExtra("time_selected",0.00);
        booking.putExtra("intent_type",1); // Intent Type 1 for MeetingRoom
        booking.putExtra("price",price);
        holder.book.setOnClickListener(v -> mcontext.startActivity(booking));

        // new Intent(booking) copies the extras, so changing the target class leaves the book
        // button's intent unchanged.
        holder.details.setOnClickListener(v -> mcontext.startActivity(new Intent(booking).setClass(mcontext, MeetingRoomDetailsActivity.class)));

        holder.facilities_TV.setOnClickListener(v -> {
            // Each facility string becomes one menu item, in array order. The menu has no item
            // click handling, so it only lists them.
            String[] facilities = meetingRoom.getFacilities();
            menu = new PopupMenu(mcontext, v);
            for (int i = 0; i<facilities.length;i++){
                menu.getMenu().add(facilities[i]);
            }
            menu.show();
        });



    }

    @Override
    public int getItemCount() {
        return mroom.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView rname_TV;
        public TextView space_TV;
        public TextView price_TV;
        public ImageView meetingRoomImage;
        public Button book;
        public TextView facilities_TV;
        public TextView location_name_TV;
        public Button details;

        public MyViewHolder(View view) {
            super(view);
            rname_TV = view.findViewById(R.id.roomname);
            space_TV = view.findViewById(R.id.space);
            price_TV = view.findViewById(R.id.price);
            meetingRoomImage = view.findViewById(R.id.roomimage);
            book = view.findViewById(R.id.bookBtn);
            facilities_TV = view.findViewById(R.id.facilities);
            location_name_TV = view.findViewById(R.id.location_name);
            details = view.findViewById(R.id.details);
            // The whole row forwards its adapter position to clickListener. The book, details
            // buttons and facilities text handle their own taps.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows moves in the list. It can be
            // RecyclerView.NO_POSITION while a layout is pending.
            if (clickListener != null)
                clickListener.onClick(v, getAdapterPosition());
        }
    }
}
