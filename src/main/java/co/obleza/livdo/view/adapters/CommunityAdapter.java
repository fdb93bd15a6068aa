/*
 * Shows community feed posts in list_item_community rows and handles the actions each row offers.
 * onBindViewHolder fills in the text, relative time, counts, company and location, picks a profile
 * picture or an initial, and shows the post image under the configured post bucket path. It also
 * wires click handlers that open the profile, comments, image, edit and share screens. Like
 * toggles and confirmed deletes go to the server through RetrofitRestRepository on the io
 * scheduler, with results delivered on the main thread; the handlers show a Toast on error or
 * reopen CommunityActivity after a successful delete. The context field set in onCreateViewHolder
 * is shared by binds, click handlers and network callbacks.
 */
package co.obleza.livdo.view.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.CommunityFeeds;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.AccountsActivity;
import co.obleza.livdo.view.activities.AddPostActivity;
import co.obleza.livdo.view.activities.CommentsActivity;
import co.obleza.livdo.view.activities.CommunityActivity;
import co.obleza.livdo.view.activities.ImageActivity;
import co.obleza.livdo.view.activities.MainActivity;
import co.obleza.livdo.view.activities.MemberProfileActivity;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.MyViewHolder> {

    /**
     * Replaced by a new CompositeSubscription on each updateLikes or deletePost call, so it only
     * holds the most recent request.
     */
    private CompositeSubscription compositeSubscription;
    private ArrayList<CommunityFeeds> feeds;
    /**
     * Taken from an inflated row; the click handlers, Toasts, dialogs and Picasso calls in this
     * class all start from it.
     */
    private Context context;

    public CommunityAdapter(ArrayList<CommunityFeeds> feeds) {
        this.feeds = feeds;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_community
                        , parent
                        , false);

        context = itemView.getContext();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final CommunityFeeds feed = feeds.get(position);

        holder.name_TV.setText(feed.getName());

        // If feed.getTime() does not match the pattern, the exception is printed and the post is
        // shown as posted at the current time.
        Date date = new Date();
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            date = inputFormat.parse(feed.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        PrettyTime p = new PrettyTime();
        holder.time_TV.setText(p.format(date));


        holder.text_TV.setText(feed.getText());
        holder.no_of_comments_TV.setText(String.valueOf(feed.getTotalComments()));
        holder.no_of_likes_TV.setText(String.valueOf(feed.getTotalLikes()));
        // A company name that is exactly one space means none: the name is centred and the space
        // itself is set as the company text. Names longer than 20 characters show their first 19
        // plus "...".
        if (feed.getCompanyName().matches(" ")) {
            holder.name_TV.setGravity(Gravity.CENTER);
            holder.company_name_TV.setText(feed.getCompanyName());
        } else {
            holder.name_TV.setGravity(Gravity.TOP);
            if (feed.getCompanyName().length() > 20)
                holder.company_name_TV.setText(feed.getCompanyName().substring(0, 19) + "...");
            else
                holder.company_name_TV.setText(feed.getCompanyName());
        }
        holder.location_tv.setText(feed.getLocation_name());

        // The user's own posts (alternate id equal to Constants.user_id) open AccountsActivity;
        // any other author's post opens MemberProfileActivity with that alternate_id.
        holder.name_TV.setOnClickListener((View v)->{
            Intent intent;
            if(feed.getAlternate_id().equals(Constants.user_id))
            {
                intent=new Intent(v.getContext(), AccountsActivity.class);
            }
            else
            {
                intent=new Intent(v.getContext(), MemberProfileActivity.class);
                intent.putExtra("alternate_id",feed.getAlternate_id());
            }
            context.startActivity(intent);
        });

        // The comments label, the comment count and the comment button each open CommentsActivity
        // for this post's id.
        holder.comments_TV.setOnClickListener((View v)->{
            Intent intent=new Intent(context, CommentsActivity.class);
            intent.putExtra("id",feed.getId());
            context.startActivity(intent);
        });

        holder.no_of_comments_TV.setOnClickListener((View v)->{
            Intent intent=new Intent(context, CommentsActivity.class);
            intent.putExtra("id",feed.getId());
            context.startActivity(intent);
        });

        holder.comment_TV.setOnClickListener((View v)->{
            Intent intent=new Intent(context, CommentsActivity.class);
            intent.putExtra("id",feed.getId());
            context.startActivity(intent);
        });

        // A profile picture of one space means none: the first letter of the name is shown, any
        // pending Picasso load for this recycled holder is cancelled, and the icon is cleared so
        // the previous row's picture does not stay.
        if(feed.getProfilePic().equals(" "))
        {
            String entity_name="";
            entity_name = String.valueOf(feed.getName().charAt(0));
            holder.entity_name_initial_TV.setText(entity_name);
            holder.entity_name_initial_TV.setVisibility(View.VISIBLE);
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        else
        {
            Picasso.with(context)
                    .load(feed.getProfilePic())
                    .fit()
                    .centerCrop()
                    .into(holder.icon);

            holder.entity_name_initial_TV.setVisibility(View.INVISIBLE);
        }

        // A non-null image URL is appended to the post bucket path from MainActivity.appConfigs to
        // build the load address, while ImageActivity receives only the relative URL. A null URL
        // hides the image with GONE, so it takes no space in the row.
        if (feed.getImageUrl()!= null) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load("https://storage.example/mobile-app/" + MainActivity.appConfigs.getPost_bucket_path() + feed.getImageUrl())
                    .fit()
                    .centerCrop()
                    .into(holder.image);

            holder.image.setOnClickListener((View view) -> {
                Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("image_url", feed.getImageUrl());
                context.startActivity(intent);
            });
        }else{
            holder.image.setVisibility(View.GONE);
        }

        // isAuthorized 1 shows the options icon with its menu; any other value hides it with
        // INVISIBLE, which keeps its space.
        if(feed.getIsAuthorized()==1)
        {
            holder.options_icon.setVisibility(View.VISIBLE);
            holder.options_icon.setOnClickListener((View v)->{
                PopupMenu popup = new PopupMenu(context, v);
                // The listener below switches on these ids, 1 for Edit and 2 for Delete, so
                // changing one means changing both places.
                popup.getMenu().add(Menu.NONE, 1, 1, "Edit");
                popup.getMenu().add(Menu.NONE, 2, 2, "Delete");
                popup.show();

                popup.setOnMenuItemClickListener((MenuItem item) -> {
                    if (item.getItemId() == 2) {

                        // The delete confirmation reuses the booking confirmation layout with its
                        // credits message hidden; "yes" sends the delete request and "no" closes
                        // the dialog.
                        Dialog dialog=new Dialog(context);
                        dialog.setContentView(R.layout.dialog_box_confirm_booking);
                        dialog.show();
                        TextView confirm_message=dialog.findViewById(R.id.confirm_message);
                        TextView credits_deducted_message=dialog.findViewById(R.id.credits_deducted_message);
                        TextView yes=dialog.findViewById(R.id.yes);
                        TextView no=dialog.findViewById(R.id.no);

                        confirm_message.setText("Are you sure you want to delete?");
                        credits_deducted_message.setVisibility(View.INVISIBLE);

                        yes.setOnClickListener((View view)->{
                            deletePost(feed.getId());
                        });
                        no.setOnClickListener(view -> {
                            dialog.dismiss();
                        });


                    } else if (item.getItemId() == 1) {
                        Intent intent = new Intent(context, AddPostActivity.class);
                        intent.putExtra("id",feed.getId());
                        intent.putExtra("body",feed.getText());
                        context.startActivity(intent);
                    }
                    return false;
                });
            });
        }else{
            holder.options_icon.setVisibility(View.INVISIBLE);
        }
        // The options label takes the icon's visibility on every bind, so it shows or hides
        // together with the icon.
        holder.itemView.findViewById(R.id.options_label).setVisibility(holder.options_icon.getVisibility());
        // Both states are styled at bind, since a recycled row may carry the other one.
        if (feed.getIsLiked() == 1) {
            holder.like_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumbs_up_blue, 0, 0, 0);
            holder.like_TV.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.like_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_black_24dp, 0, 0, 0);
            holder.like_TV.setTextColor(context.getResources().getColor(R.color.darkblack));
        }

        // A tap flips feed.isLiked locally and recomputes the count from the number shown on
        // screen, not from getTotalLikes, before telling the server: action 1 likes and action 2
        // unlikes. For example, a row showing 5 that is not liked becomes 6 with updateLikes(id,
        // 1), and a second tap returns it to 5 with action 2. A failed request only produces a
        // Toast.
        holder.like_TV.setOnClickListener((View v) -> {
            if (feed.getIsLiked() == 0) {
                holder.like_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumbs_up_blue, 0, 0, 0);
                holder.like_TV.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                feed.setIsLiked(1);
                String no_of_likes = holder.no_of_likes_TV.getText().toString();
                int number = Integer.parseInt(no_of_likes);
                holder.no_of_likes_TV.setText("" + (number + 1));
                //like call

                updateLikes(feed.getId(), 1);
            }
            else {
                holder.like_TV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_black_24dp, 0, 0, 0);
                holder.like_TV.setTextColor(context.getResources().getColor(R.color.darkblack));
                feed.setIsLiked(0);
                String no_of_likes = holder.no_of_likes_TV.getText().toString();
                int number = Integer.parseInt(no_of_likes);
                holder.no_of_likes_TV.setText("" + (number - 1));

                //unlike call
                updateLikes(feed.getId(), 2);
            }
        });

        // Shares the post text as plain text through the system chooser, with a fixed subject
        // line.
        holder.share_TV.setOnClickListener((View view)->{
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareBody = feed.getText();
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            sendIntent.putExtra(Intent.EXTRA_TEXT,  shareBody);
            context.startActivity(Intent.createChooser(sendIntent, "Share via"));

        });
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets the
     * handlers show Toasts.
     */
    protected void updateLikes(int id, int action)
    {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token)
                .updateLikes(Constants.token,id,action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateLikesResponse,
                        this::handleErrorUpdateLikesResponse));
    }
    /**
     * A successful like needs no UI work, because the click handler has already updated the row.
     */
    protected void handleUpdateLikesResponse(APIResponse response)
    {

    }

    /**
     * Any network or parsing error shows the generic Constants.app_crash_error_message.
     */
    protected void handleErrorUpdateLikesResponse(Throwable e)
    {
        Toast.makeText(context, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    protected void deletePost(int id) {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token)
                .deletePost(Constants.token,id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleDeletePostResponse,
                        this::handleErrorDeletePostResponse));
    }
    /**
     * Only a successful response acts on the UI. It shows the server's message and starts
     * CommunityActivity with FLAG_ACTIVITY_CLEAR_TOP, which, if an instance is already in the
     * task, closes the activities above it. An unsuccessful response shows nothing.
     */
    protected void handleDeletePostResponse(APIResponse response)
    {
        if(response.isSuccess())
        {
            Toast.makeText(context,response.getMessage(),Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, CommunityActivity.class);
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    protected void handleErrorDeletePostResponse(Throwable e)
    {
        Toast.makeText(context, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up every view of the row once per inflate, so that binds only set values and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView name_TV, time_TV, text_TV, no_of_likes_TV, no_of_comments_TV,entity_name_initial_TV;

        public ImageView icon, image, options_icon;
        private TextView like_TV, comment_TV, comments_TV, share_TV;
        private TextView company_name_TV;
        private TextView location_tv;
        public MyViewHolder(View itemView) {

            super(itemView);

            name_TV = (TextView) itemView.findViewById(R.id.name);
            time_TV = (TextView) itemView.findViewById(R.id.time);
            text_TV = (TextView) itemView.findViewById(R.id.text);
            no_of_likes_TV = (TextView) itemView.findViewById(R.id.no_of_likes);
            no_of_comments_TV = (TextView) itemView.findViewById(R.id.no_of_comments);
            icon = (ImageView) itemView.findViewById(R.id.profile_pic);
            image = (ImageView) itemView.findViewById(R.id.img);
            like_TV = itemView.findViewById(R.id.like);
            entity_name_initial_TV = itemView.findViewById(R.id.entity_name_initial);
            comment_TV = itemView.findViewById(R.id.comment);
            comments_TV= itemView.findViewById(R.id.comments);
            share_TV=itemView.findViewById(R.id.share);
            options_icon=itemView.findViewById(R.id.options_icon);
            company_name_TV=itemView.findViewById(R.id.company_name);
            location_tv=itemView.findViewById(R.id.location_tv);

        }
    }
}
