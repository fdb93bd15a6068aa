/*
 * Renders a chat conversation as bubbles, one message per row of the chat item layout. Each bind
 * compares the message with the one before it in the list, so grouping is right only when the list
 * is in time order. A date header appears at the first message of each calendar day. A bubble gets
 * its pointer triangle, tailed background and wider top gap only when it starts a new run from the
 * same side. Sent and received bubbles share one row layout, and the side not in use is hidden on
 * every bind, so recycled rows don't keep the previous message's side.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Chat;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder>{
    Context mcontext;
    /**
     * Held by reference; positions used in binding, including position - 1, index directly into
     * this list.
     */
    private ArrayList<Chat> chats;

    public ChatAdapter(ArrayList<Chat> chats) {
        this.chats = chats;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView sent_message_TV;
        TextView received_message_TV;
        ImageView right_triangle;
        ImageView left_triangle;
        TextView sender_time;
        TextView receiver_time;
        TextView date_TV;
        ConstraintLayout receiver_constraint;
        ConstraintLayout sender_constraint;



        public MyViewHolder(final View view) {
            super(view);
            sent_message_TV = (TextView) view.findViewById(R.id.sent_message);
            received_message_TV = (TextView) view.findViewById(R.id.received_msg);
            right_triangle = (ImageView)view.findViewById(R.id.right_triangle);
            left_triangle = (ImageView)view.findViewById(R.id.left_triangle);
            sender_time = (TextView) view.findViewById(R.id.sender_time);
            receiver_time = (TextView) view.findViewById(R.id.receiver_time);
            date_TV = (TextView)view.findViewById(R.id.date_tv);
            receiver_constraint = (ConstraintLayout)view.findViewById(R.id.receiver_constraint);
            sender_constraint = (ConstraintLayout)view.findViewById(R.id.sender_constraint);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chat, parent, false);
        mcontext = parent.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Chat chat = chats.get(position);

        // sent_at is taken as epoch milliseconds; both formats use the device's default locale and
        // time zone, the time on a 12-hour clock with an AM/PM marker.
        Timestamp timestamp = new Timestamp(chat.getSent_at());
        Date date = new Date(timestamp.getTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String date_tv = dateFormat.format(date);
        String time_tv = timeFormat.format(date);

        Calendar curr_calendar = Calendar.getInstance();
        // prev_calendar keeps the current time for the first row; it is only read after a previous
        // message's time is loaded into it, because every check on it is skipped when position is
        // 0.
        Calendar prev_calendar = Calendar.getInstance();
        curr_calendar.setTimeInMillis(chat.getSent_at());
        // The first row always shows the date header; later rows show it only when their calendar
        // day differs from the previous message's.
        if (position==0)
        {
            holder.date_TV.setVisibility(TextView.VISIBLE);
            holder.date_TV.setText(""+date_tv);
        }
        else
        {
            prev_calendar.setTimeInMillis(chats.get(position-1).getSent_at());
            if (!isSameDay(curr_calendar, prev_calendar))
            {
                holder.date_TV.setVisibility(TextView.VISIBLE);
                holder.date_TV.setText(""+date_tv);
            }
            else
            {
                holder.date_TV.setVisibility(TextView.GONE);
            }

        }


        // is_sender equal to 1 draws the message on the right as sent; any other value draws it on
        // the left as received.
        if (chat.isIs_sender()==1) {
            holder.left_triangle.setVisibility(ImageView.INVISIBLE);
            holder.received_message_TV.setVisibility(TextView.GONE);
            holder.sent_message_TV.setVisibility(TextView.VISIBLE);
            holder.sent_message_TV.setText(chat.getMsg());
            holder.receiver_time.setVisibility(TextView.GONE);
            holder.sender_time.setVisibility(TextView.VISIBLE);
            holder.sender_time.setText(time_tv);
            // A sent bubble starts a new group when it is first, follows a received message, or
            // begins a new day: then it gets the right triangle, the tailed drawable and 12dp top
            // padding. A sent message after another sent one on the same day gets a fully rounded
            // bubble and 4dp.
            if (position==0||chats.get(position-1).isIs_sender()==0) {
                holder.right_triangle.setVisibility(ImageView.VISIBLE);
                holder.sent_message_TV.setBackgroundResource(R.drawable.chat_right_drawable);
                holder.sender_constraint.setPadding(0,convertDpToPixels(12),0,0);
            }
            else
            {
                // prev_calendar holds the previous message's time here, since this branch is
                // reached only when position isn't 0.
                if (!isSameDay(curr_calendar, prev_calendar))
                {
                    holder.right_triangle.setVisibility(ImageView.VISIBLE);
                    holder.sent_message_TV.setBackgroundResource(R.drawable.chat_right_drawable);
                    holder.sender_constraint.setPadding(0,convertDpToPixels(12),0,0);
                }
                else
                {
                    holder.right_triangle.setVisibility(ImageView.INVISIBLE);
                    holder.sent_message_TV.setBackgroundResource(R.drawable.chat_full_rounded);
                    holder.sender_constraint.setPadding(0,convertDpToPixels(4),0,0);
                }




            }

        } else {
            holder.right_triangle.setVisibility(ImageView.INVISIBLE);
            holder.received_message_TV.setVisibility(TextView.VISIBLE);
            holder.sent_message_TV.setVisibility(TextView.GONE);
            holder.received_message_TV.setText(chat.getMsg());
            holder.receiver_time.setVisibility(TextView.VISIBLE);
            holder.receiver_time.setText(time_tv);
            holder.sender_time.setVisibility(TextView.GONE);
            // Mirrors the sent case on the left: only a received message following another
            // received one on the same day joins its group without a triangle.
            if (position==0||chats.get(position-1).isIs_sender()==1) {
                holder.left_triangle.setVisibility(ImageView.VISIBLE);
                holder.received_message_TV.setBackgroundResource(R.drawable.chat_left_drawable);
                holder.receiver_constraint.setPadding(0,convertDpToPixels(12),0,0);
            }
            else
            {
                if (!isSameDay(curr_calendar, prev_calendar))
                {
                    holder.left_triangle.setVisibility(ImageView.VISIBLE);
                    holder.received_message_TV.setBackgroundResource(R.drawable.chat_left_drawable);
                    holder.receiver_constraint.setPadding(0,convertDpToPixels(12),0,0);
                }
                else
                {
                    holder.left_triangle.setVisibility(ImageView.INVISIBLE);
                    holder.received_message_TV.setBackgroundResource(R.drawable.chat_full_rounded);
                    holder.receiver_constraint.setPadding(0,convertDpToPixels(4),0,0);
                }




            }
        }

    }

    // Compares the full calendar date, not only the day of the month
    private boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Multiplies by the display density and truncates: 12dp at density 2.0 gives 24px, while 4dp
     * at 2.625 gives 10.5, cut to 10. It reads mcontext, so it works only after a row has been
     * created.
     */
    public int convertDpToPixels(int dp){
        Resources r = mcontext.getResources();
        int  px = (int) (dp * r.getDisplayMetrics().density);
        return px;
    }
}
