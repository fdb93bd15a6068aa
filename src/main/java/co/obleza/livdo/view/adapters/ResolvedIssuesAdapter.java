/*
 * Fills rows from the list_item_helpdesk layout with the date and time, body, complaint number and
 * issue type of each HelpdeskIssues entry, and hides the close control on every row. The adapter
 * keeps the list it was given rather than a copy, so getItemCount and onBindViewHolder read
 * whatever the owner has put in it. The owner must call a notify method after changing that list.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.HelpdeskIssues;

import java.util.ArrayList;

public class ResolvedIssuesAdapter extends RecyclerView.Adapter<ResolvedIssuesAdapter.MyViewHolder> {
    private ArrayList<HelpdeskIssues> issues;
    Context mcontext;

    /**
     * Looks up the row's text views once when the row is inflated, so binding only has to set
     * their contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date_time_TV, issue_type_TV, closed_TV, body_TV, complaint_no_TV, close_TV;

        public MyViewHolder(View view) {
            super(view);

            date_time_TV = view.findViewById(R.id.date_time);
            issue_type_TV = view.findViewById(R.id.issue_type);
            closed_TV = view.findViewById(R.id.closed);
            body_TV = view.findViewById(R.id.body);
            complaint_no_TV = view.findViewById(R.id.complaint_no);
            close_TV = view.findViewById(R.id.close);
        }
    }


    public ResolvedIssuesAdapter(ArrayList<HelpdeskIssues> issues) {
        this.issues = issues;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_helpdesk, parent, false);
        // Taken from the parent on each inflation; the field stays null until the first row is
        // created.
        mcontext = parent.getContext();
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HelpdeskIssues issue = issues.get(position);

        holder.date_time_TV.setText(issue.getDateTime());
        holder.body_TV.setText(issue.getBody());
        // A complaint number of 42 shows as "#Complaint - 42".
        holder.complaint_no_TV.setText("#Complaint - " + issue.getComplaintNo());
        holder.issue_type_TV.setText(issue.getIssueType());
        // Set on every bind because rows are recycled; INVISIBLE, unlike GONE, keeps the control's
        // space in the layout.
        holder.close_TV.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }
}
