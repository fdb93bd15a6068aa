/*
 * Lets the user file a help-desk issue by choosing a category and a sub-category and typing a
 * description. Categories come from the app config held on MainActivity. Choosing one rebuilds the
 * sub-category spinner from that category's list. The post button copies the chosen ids and the
 * text into one request object, shows a blocking progress dialog and sends the request. On success
 * it returns to the help desk screen.
 */
package co.obleza.livdo.view.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.AppConfigs;
import co.obleza.livdo.model.requests.AddIssueRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NewComplaintActivity extends AppCompatActivity {

    CompositeSubscription compositeSubscription;
    AddIssueRequest addIssueRequest = new AddIssueRequest();
    ProgressDialog progress;
    EditText issue_TV;
    Spinner category_spinner, sub_category_spinner;
    /**
     * categories and category_ids are filled in the same order as category_list, so one spinner
     * position indexes all three.
     */
    ArrayList<String> categories = new ArrayList<>();
    ArrayList<Integer> category_ids = new ArrayList<>();
    ArrayList<AppConfigs.CategoriyData> category_list = new ArrayList<>();
    ArrayList<String> sub_categories = new ArrayList<>();
    ArrayList<Integer> sub_category_ids = new ArrayList<>();
    ArrayList<AppConfigs.CategoriyData.SubCategories> sub_category_list = new ArrayList<>();
    Button post_issue;
    /**
     * Both start at 0 and change only when a spinner reports a selection.
     */
    int selected_category_id, selected_sub_category_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);
        category_list = MainActivity.appConfigs.getCategoriyList();
        category_spinner = (Spinner) findViewById(R.id.category_spinner);
        sub_category_spinner = (Spinner) findViewById(R.id.sub_category_spinner);
        post_issue = (Button) findViewById(R.id.post_issue);
        issue_TV = (EditText) findViewById(R.id.issue);
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // Non-cancelable, so the user cannot dismiss it while the request runs. Both response
        // handlers dismiss it.
        progress.setCancelable(false);
        for(int i = 0; i < category_list.size(); i++) {
            categories.add(category_list.get(i).getName());
            category_ids.add(category_list.get(i).getId());
        }

        ArrayAdapter category_adapter = new ArrayAdapter(getApplicationContext(), R.layout.textview_simple, categories);
        category_spinner.setAdapter(category_adapter);
        category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The name list is cleared and refilled for the chosen category, then given to a
                // new adapter with a new listener. The sub-category spinner therefore follows the
                // current category.
                sub_categories.clear();
                sub_category_list = category_list.get(position).getSubCategories();
                selected_category_id = category_list.get(position).getId();
                for(int i = 0; i < sub_category_list.size(); i++) {
                    sub_categories.add(sub_category_list.get(i).getName());
                    sub_category_ids.add(sub_category_list.get(i).getId());
                }
                ArrayAdapter sub_category_adapter = new ArrayAdapter(getApplicationContext(), R.layout.textview_simple, sub_categories);
                sub_category_spinner.setAdapter(sub_category_adapter);

                sub_category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Reads sub_category_list, which was replaced for the current category, so
                        // the position maps into that category's sub-categories.
                        selected_sub_category_id = sub_category_list.get(position).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        post_issue.setOnClickListener(v-> {
            // The same request object is reused, so each tap overwrites the earlier values before
            // sending.
            addIssueRequest.setCategoryId(selected_category_id);
            addIssueRequest.setSubCategoryId(selected_sub_category_id);
            addIssueRequest.setDescription(issue_TV.getText().toString());
            progress.show();
            addIssue();
        });
    }

    protected void addIssue() {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token+"").addIssue(Constants.token, addIssueRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleAddIssueResponse, this::handleErrorAddIssueResponse));
    }

    protected void handleAddIssueResponse(APIResponse apiResponse) {
        if(apiResponse.isSuccess()) {
            Toast.makeText(this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, HelpDeskActivity.class);
            // If a HelpDeskActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
            // activities above it, this form included, instead of stacking a new help desk screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            // On a failed response the server's message is shown and the form stays open with its
            // input.
            Toast.makeText(this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
        progress.dismiss();
    }

    protected void handleErrorAddIssueResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        progress.dismiss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
