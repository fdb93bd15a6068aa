/*
 * Lists helpdesk issues with date, body, complaint number and type, and lets the user close one. A
 * tap on a row's close text sets status 2 on a shared request and sends it for that complaint
 * number. On a successful response, a toast shows the server message and HelpDeskActivity is
 * started with FLAG_ACTIVITY_CLEAR_TOP. On an error, a generic toast appears. mcontext comes from
 * onCreateViewHolder and is used for those toasts and the intent.
 */
package co.obleza.livdo.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.HelpdeskIssues;
import co.obleza.livdo.model.requests.UpdateIssueRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.HelpDeskActivity;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OpenIssuesAdapter extends RecyclerView.Adapter<OpenIssuesAdapter.MyViewHolder>{

    Context mcontext;
    private ArrayList<HelpdeskIssues> issues;
    /**
     * Shared by all rows. Each close tap sets its status to 2 before sending.
     */
    UpdateIssueRequest updateIssueRequest = new UpdateIssueRequest();
    CompositeSubscription compositeSubscription;


    public OpenIssuesAdapter(ArrayList<HelpdeskIssues> issues) {
        this.issues = issues;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_helpdesk, parent, false);
        mcontext = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final HelpdeskIssues issue = issues.get(position);
        holder.date_time_TV.setText(issue.getDateTime());
        holder.body_TV.setText(issue.getBody());
        // The closed label is hidden on every row, whatever the issue's state.
        holder.closed_TV.setVisibility(View.INVISIBLE);
        // For example, complaint 42 shows "#Complaint - 42".
        holder.complaint_no_TV.setText("#Complaint - "+issue.getComplaintNo());
        holder.issue_type_TV.setText(issue.getIssueType());

        holder.close_TV.setOnClickListener(view -> {
            updateIssueRequest.setStatus(2);
            updateIssue(issue.getComplaintNo());
        });

    }

    @Override
    public int getItemCount() {
        return issues.size();
    }


    // Interaction with server API
    protected void updateIssue(int complaintNo) {
        // A new subscription is made per call. The request goes out on the io scheduler, and
        // replies come back on the main thread, where the toasts and startActivity run.
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").updateIssue(Constants.token,complaintNo,updateIssueRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateIssueResponse, this::handleErrorUpdateIssueResponse));
    }
    protected void handleUpdateIssueResponse(APIResponse response){
        if (response.isSuccess()){
            Toast.makeText(mcontext, response.getMessage(),Toast.LENGTH_LONG).show();
            Intent i = new Intent(mcontext, HelpDeskActivity.class);
            // With CLEAR_TOP, if HelpDeskActivity is already in the task, the activities above it
            // are finished and it comes to the front.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mcontext.startActivity(i);
        }
    }
    protected void handleErrorUpdateIssueResponse(Throwable error){
        // The error's details are neither shown nor logged.
        Toast.makeText(mcontext,Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder  {

        public TextView date_time_TV;
        public TextView issue_type_TV;
        public TextView closed_TV;
        public TextView body_TV;
        public TextView complaint_no_TV;
        public TextView close_TV;

        public MyViewHolder(View view) {
            super(view);
            date_time_TV = view.findViewById(R.id.date_time);
            issue_type_TV = view.findViewById(R.id.issue_type);
            closed_TV = view.findViewById(R.id.closed);
            body_TV = view.findViewById(R.id.body);
            complaint_no_TV= view.findViewById(R.id.complaint_no);
            close_TV = view.findViewById(R.id.close);
        }

    }
}
