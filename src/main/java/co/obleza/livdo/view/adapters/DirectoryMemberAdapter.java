/*
 * Shows members in a RecyclerView and narrows them by a name search. The constructor points both
 * the full list and the displayed list at the same list. getFilter returns a Filter whose
 * background step picks members whose names contain the query, ignoring case, and whose publish
 * step swaps in the displayed list and redraws. Binding and item count read only the displayed
 * list, so the position passed to the click listener indexes into that list. The context saved in
 * onCreateViewHolder is what Picasso and the no-match toast use.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Member;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.fragments.DirectoryMemberFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DirectoryMemberAdapter extends RecyclerView.Adapter<DirectoryMemberAdapter.MyViewHolder> implements Filterable {

    private ArrayList<Member> members;
    Context mcontext;

    /**
     * Static, so every instance of this adapter reads and writes the same displayed list; it
     * starts as the very list given to the constructor.
     */
    public static ArrayList<Member> memberArrayListFiltered;
    private ItemClickListener clickListener;

    /**
     * The fragment is stored as an ItemClickListener; row taps are forwarded to it with the row's
     * adapter position.
     */
    public void setClickListener(DirectoryMemberFragment itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public DirectoryMemberAdapter(ArrayList<Member> members) {
        this.members = members;
        this.memberArrayListFiltered = members;
    }

    @Override
    public DirectoryMemberAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_directory, parent, false);
        // Saved because Picasso and the filter's toast need a context and have no view at hand.
        mcontext=parent.getContext();
        return new DirectoryMemberAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DirectoryMemberAdapter.MyViewHolder holder, int position) {
        Member member = memberArrayListFiltered.get(position);
        String name = member.getMembername();
        // Names longer than 30 characters are cut to their first 30 with "..." added, so a
        // 42-character name shows as 33 characters.
        if (name.length() > 30) {
            holder.name_TV.setText(name.substring(0, 30) + "...");
        } else {
            holder.name_TV.setText(name);
        }
        // matches("") is true only for an empty designation; the subtitle is then hidden but keeps
        // its space (INVISIBLE, not GONE).
        if (member.getDesignation().matches("")) {
            holder.subtext_TV.setVisibility(View.INVISIBLE);
        } else {
            holder.subtext_TV.setVisibility(View.VISIBLE);
            holder.subtext_TV.setText(member.getDesignation());
        }
        // A single space as the URL means there is no picture, so the name's first letter is
        // shown. Cancelling any pending Picasso load and clearing the drawable stop a recycled row
        // from showing the previous member's photo.
        if (member.getProfilePicUrl().equals(" ")){
            String initial = String.valueOf(member.getMembername().charAt(0));
            holder.entity_name_initial_TV.setText(initial);
            Picasso.with(mcontext).cancelRequest(holder.memberProfileImage);
            holder.memberProfileImage.setImageDrawable(null);

        } else {
            // Clears any initial left from a recycled row before the photo is loaded, scaled to
            // fill the image view and cropped.
            holder.entity_name_initial_TV.setText("");
            Picasso.with(mcontext)
                    .load(member.getProfilePicUrl())
                    .fit()
                    .centerCrop()
                    .into(holder.memberProfileImage);
        }

    }


    @Override
    public int getItemCount() {
        return memberArrayListFiltered.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                ArrayList<Member> filteredList;

                // An empty query restores the full list.
                if (charString.isEmpty()) {

                    filteredList = members;
                } else {

                    filteredList = new ArrayList<>();

                    boolean flag = false;
                    for (Member member : members) {

                        if (member.getMembername().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(member);
                            flag = true;
                        }
                    }

                    // When no name matches, the toast is shown and the full list is kept instead
                    // of an empty one, so a query that matches nobody still shows all members.
                    if (flag==false) {
                        Toast.makeText(mcontext, "No member found", Toast.LENGTH_LONG ).show();
                        filteredList = members;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Runs on the main thread; replacing the shared list and calling
                // notifyDataSetChanged redraws every row.
                memberArrayListFiltered = (ArrayList<Member>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name_TV, subtext_TV, entity_name_initial_TV;

        public ImageView memberProfileImage;


        public MyViewHolder(View view) {
            super(view);
            name_TV = view.findViewById(R.id.name);
            subtext_TV = view.findViewById(R.id.last_message);
            memberProfileImage = view.findViewById(R.id.profile_pic);
            entity_name_initial_TV = view.findViewById(R.id.entity_name_initial);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before setClickListener is called are ignored.
            if (clickListener != null) {
                clickListener.onClick(v, getAdapterPosition());
            }
        }
    }

}
