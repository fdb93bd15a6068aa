/*
 * Shows a filterable list of company members, each with a tick circle, so the user can pick whom
 * to invite. Each bind decides the tick from two id sources: invited_member_ids, passed to the
 * constructor, and the static memberIds shared by all instances. A tap flips the member's
 * is_checked flag, swaps the drawable, moves ctr up or down and adds or removes the id. getFilter
 * swaps membersArrayListFiltered, the list that binding and getItemCount read, between the full
 * members list and a subset matched by name. mcontext, which the filter's toast uses, is set only
 * once a row holder has been created.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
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
import co.obleza.livdo.model.classmodels.CompanyMembers;

import java.util.ArrayList;

public class MeetingInviteAdapter extends RecyclerView.Adapter<MeetingInviteAdapter.MyViewHolder> implements Filterable{

    private ArrayList<CompanyMembers> members;
    /**
     * Count of ticked members. It starts from the constructor value, goes up by one on each tick
     * and down by one on each untick.
     */
    private int ctr;
    Context send_invite_context;
    Context mcontext;
    /**
     * The list actually shown. It starts as the same list object as members and is replaced by
     * publishResults.
     */
    private ArrayList<CompanyMembers> membersArrayListFiltered;
    /**
     * Static, so every instance of this adapter shares one list of selected ids. MeetingInviteActivity
     * clears it when it opens. Each tap that checks a member adds that member's id here.
     */
    public static ArrayList<Integer> memberIds = new ArrayList<Integer>();
    /**
     * Ids already invited, supplied by the caller, and possibly null. The adapter keeps the
     * caller's list object, so removals on untick reach that list.
     */
    public ArrayList<Integer> invited_member_ids;

    public MeetingInviteAdapter(ArrayList<CompanyMembers> members, Context send_invite_context,int ctr, ArrayList<Integer> invited_member_ids) {
        this.members = members;
        this.membersArrayListFiltered = members;
        this.send_invite_context = send_invite_context;
        this.ctr = ctr;
        this.invited_member_ids = invited_member_ids;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meeting_invite, parent, false);
        mcontext = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Position indexes the filtered list, not members, so after filtering, row n shows the nth
        // match.
        final CompanyMembers mMember = membersArrayListFiltered.get(position);
        holder.member_name_tv.setText(mMember.getName());
        final int id = mMember.getId();
        // Neither source holds any id, so each row shows unticked and is_checked is reset. This
        // also clears a flag left on the same member object by an earlier bind.
        if (this.invited_member_ids == null && memberIds.isEmpty()){
            holder.checkbox.setImageResource(R.drawable.circle_outline_black);
        mMember.setIs_checked(false);
        }else {
            // For example, with invited_member_ids [4] and memberIds [7], members 4 and 7 show
            // green and every other member shows the outline.
            if ((this.invited_member_ids != null && this.invited_member_ids.contains(id)) || memberIds.contains(id)) {
                holder.checkbox.setImageResource(R.drawable.circle_green);
                mMember.setIs_checked(true);
            }
            else {
                holder.checkbox.setImageResource(R.drawable.circle_outline_black);
                mMember.setIs_checked(false);
            }
        }
        // The listener is set again on each bind, so it acts on the member now bound to this
        // holder. It decides between tick and untick from is_checked, not from the id lists.
        holder.constraintLayout.setOnClickListener(view -> {
            if(mMember.isIs_checked()) {
                    mMember.setIs_checked(false);
                    holder.checkbox.setImageResource(R.drawable.circle_outline_black);
                    ctr--;
                // Removes entries matching this member's id from the shared list, so a later bind
                // in any instance of the adapter shows the member unticked.
                for(int i=0; i<memberIds.size();i++)
                {   if(memberIds.get(i)==mMember.getId()){
                         memberIds.remove(i);
                }
                }
                // An id passed in as already invited is dropped too, so a rebind does not tick
                // the member again.
                if (invited_member_ids != null) {
                    invited_member_ids.remove(Integer.valueOf(mMember.getId()));
                }
                }
                else {
                mMember.setIs_checked(true);
                    holder.checkbox.setImageResource(R.drawable.circle_green);
                    ctr++;
                    // A tick adds the id only to the shared static list, not to
                    // invited_member_ids.
                    memberIds.add(mMember.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return membersArrayListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // charSequence is dereferenced directly. An empty query restores the full members
                // list.
                String charString = charSequence.toString();
                // Runs on a worker thread, so the shown list is left alone until publishResults.
                ArrayList<CompanyMembers> filteredList;
                if (charString.isEmpty()) {
                    filteredList = members;
                } else {
                    filteredList = new ArrayList<>();
                    boolean present = false;
                    for (CompanyMembers row : members) {
                        // case-insensitive match on the member name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                            present = true;
                        }
                    }
                    // When nothing matches, a toast is shown and the full list is kept, so
                    // filtering never empties the view. For example, a query that no name contains
                    // shows every member.
                    if (!present) {
                        Toast.makeText(mcontext, "No member found", Toast.LENGTH_LONG).show();
                        filteredList = members;
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws all rows. Tick state is recomputed from the
                // id lists as each row is rebound.
                membersArrayListFiltered = (ArrayList<CompanyMembers>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the name text, the tick image and the row layout that takes the tap.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView member_name_tv;
        ImageView checkbox;
        ConstraintLayout constraintLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.member_name_tv = itemView.findViewById(R.id.member_name);
            this.checkbox = itemView.findViewById(R.id.checkBox);
            this.constraintLayout = itemView.findViewById(R.id.constraint);
        }
    }
}
