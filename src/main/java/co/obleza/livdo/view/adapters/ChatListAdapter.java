/*
 * Shows the list of conversations. Each row has a name, the last message, a profile picture or the
 * name's first letter, and a relative time from the row's timestamp. Row taps are forwarded, with
 * the tapped row's adapter position, to the ItemClickListener given to setClickListener, so the
 * caller decides what opens. Pictures are loaded with Picasso.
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
import co.obleza.livdo.model.classmodels.ChatList;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.activities.ChatListActivity;

import com.squareup.picasso.Picasso;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MyViewHolder> {

    Context mcontext;
    private ArrayList<ChatList> chatLists;

    /**
     * Stays null until setClickListener is called; taps before then are ignored.
     */
    private ItemClickListener clickListener;


    /**
     * Takes the activity itself, which must implement ItemClickListener for this assignment to
     * compile.
     */
    public void setClickListener(ChatListActivity clickListener) {
        this.clickListener = clickListener;
    }

    public ChatListAdapter(ArrayList<ChatList> chatLists) {
        this.chatLists = chatLists;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name_TV;
        public TextView last_message_TV;
        public ImageView memberProfileImage;
        public TextView entity_name_initial_TV;
        public TextView time_TV;


        public MyViewHolder(final View view) {
            super(view);
            name_TV = (TextView) view.findViewById(R.id.name);
            last_message_TV = (TextView) view.findViewById(R.id.last_message);
            memberProfileImage = (ImageView) view.findViewById(R.id.profile_pic);
            entity_name_initial_TV = (TextView) view.findViewById(R.id.entity_name_initial);
            time_TV = (TextView) view.findViewById(R.id.time);
            // The whole row is clickable and routes to onClick below.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it reflects inserts or removals since binding;
            // during layout changes it can be RecyclerView.NO_POSITION.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chat_list, parent, false);
        mcontext = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ChatList chatlist = chatLists.get(position);

        String user_name = chatlist.getName();
        // Names over 20 characters are cut to their first 20 and followed by three dots, so a
        // 25-character name shows 20 characters then the dots.
        if(user_name.length() > 20){
            holder.name_TV.setText(user_name.substring(0, 20)+"...");
        }else {
            holder.name_TV.setText(user_name);
        }

        // Concatenating with an empty string turns a null last message into the text null instead
        // of throwing.
        holder.last_message_TV.setText(""+chatlist.getLast_message());
        // Without a picture URL the row shows the name's first character. Any Picasso load still
        // pending for this recycled image view is cancelled and the image cleared, so another
        // chat's picture doesn't appear.
        if (chatlist.getProfile_pic_url()==null){
            String initial = String.valueOf(chatlist.getName().charAt(0));
            holder.entity_name_initial_TV.setText(initial);
            Picasso.with(mcontext).cancelRequest(holder.memberProfileImage);
            holder.memberProfileImage.setImageDrawable(null);
        }else {
            // With a URL the initial is blanked and Picasso scales the image to the view's bounds,
            // cropping around the centre.
            holder.entity_name_initial_TV.setText("");
            Picasso.with(mcontext)
                    .load(chatlist.getProfile_pic_url())
                    .fit().centerCrop()
                    .into(holder.memberProfileImage);
        }

        // PrettyTime turns the timestamp, read as epoch milliseconds, into a phrase relative to
        // now, such as some minutes or days ago.
        PrettyTime p = new PrettyTime();
        Timestamp timestamp = new Timestamp(chatlist.getTimestamp().longValue());
        Date date = new Date(timestamp.getTime());

        String time = p.format(date);

        holder.time_TV.setText(time);

    }

    @Override
    public int getItemCount() {
        return chatLists.size();
    }


}
