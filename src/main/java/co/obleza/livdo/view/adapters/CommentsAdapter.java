/*
 * Binds a list of Comments into rows of list_item_comments for a RecyclerView. onCreateViewHolder
 * inflates a row and records the parent's context, and onBindViewHolder later hands that context
 * to Picasso. Each bind turns the comment's date string into a relative time, lays out the company
 * line, and shows either the profile picture or the first letter of the name. The list is held by
 * reference, so changes to it appear only after the caller notifies the adapter.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Comments;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {

    private ArrayList<Comments> comments;

    /**
     * Context of the RecyclerView, set on every inflate; onBindViewHolder relies on it already
     * being set when it calls Picasso.
     */
    Context mcontext;

    public CommentsAdapter(ArrayList<Comments> comments) {
        this.comments = comments;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_comments
                        , parent
                        , false);

        mcontext=parent.getContext();

        return new  MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Comments c = comments.get(position);
        // Starts as the current time, so a date string that fails to parse is shown as just posted
        // instead of stopping the bind.
        Date date = new Date();
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            date = inputFormat.parse(c.getCommentDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        PrettyTime p = new PrettyTime();
        // matches(" ") is true only for a string that is exactly one space, which is treated here
        // as "no company". Such rows centre the name; other rows top-align it. Company names over
        // 20 characters are cut to their first 19 plus "...", so a 25-character name shows as 22
        // characters.
        if (c.getCompanyName().matches(" ")) {
            holder.name_TV.setGravity(Gravity.CENTER);
            holder.company_name_TV.setText(c.getCompanyName());
        } else {
            holder.name_TV.setGravity(Gravity.TOP);
            if (c.getCompanyName().length() > 20)
                holder.company_name_TV.setText(c.getCompanyName().substring(0, 19) + "...");
            else
                holder.company_name_TV.setText(c.getCompanyName());
        }

        if(c.getProfilePic().equals(" "))
        {
            String entity_name="";
            entity_name = String.valueOf(c.getName().charAt(0));
            holder.entity_name_initial_TV.setText(entity_name);
            holder.entity_name_initial_TV.setVisibility(View.VISIBLE);
            // Cancelling first stops a load still pending from the row this recycled holder showed
            // before from landing on this row.
            Picasso.with(mcontext).cancelRequest(holder.profile_pic);
            holder.profile_pic.setImageDrawable(null);
        }
        else
        {
            Picasso.with(mcontext)
                    .load(c.getProfilePic())
                    .fit()
                    .centerCrop()
                    .into(holder.profile_pic);

            holder.entity_name_initial_TV.setVisibility(View.INVISIBLE);

        }
        holder.time_TV.setText(p.format(date));
        holder.body_TV.setText(c.getBody());
        holder.name_TV.setText(c.getName());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView time_TV,name_TV,body_TV,company_name_TV,entity_name_initial_TV;
        ImageView profile_pic;

        public MyViewHolder(final View itemView) {

            super(itemView);

            time_TV = (TextView) itemView.findViewById(R.id.time);
            name_TV = (TextView) itemView.findViewById(R.id.name);
            body_TV = (TextView) itemView.findViewById(R.id.comment);
            company_name_TV = (TextView) itemView.findViewById(R.id.company_name);
            profile_pic = (ImageView) itemView.findViewById(R.id.profile_pic);
            entity_name_initial_TV=itemView.findViewById(R.id.entity_name_initial);
        }
    }

}
