/*
 * Edits the signed-in user's account. The form is filled from the static MainActivity.userDetails.
 * On submit the fields are copied into a request that is sent with the token and user id from
 * Constants. After a successful update the account is fetched again, the fresh copy replaces
 * MainActivity.userDetails, and AccountsActivity is reopened. A failure at either step only shows
 * a toast. Both calls share one subscription container, which is unsubscribed in onDestroy.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.UserDetails;
import co.obleza.livdo.model.requests.EditDetailsRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.UserDetailsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EditUserDetailsActivity extends AppCompatActivity {

    /**
     * Created with the activity and shared by the update and refetch calls, so onDestroy can
     * cancel whichever is pending.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    EditDetailsRequest.SocialUrls socialUrls;
    EditDetailsRequest userDetailsRequest = new EditDetailsRequest();

    EditText name_editText;
    EditText company_name_editText;
    EditText contact_no_editText;
    EditText skills_editText;
    EditText designation_editText;
    EditText linkedin_id_edittext;
    EditText email_editText;

    Button submit;
    UserDetails userDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_details);

        // Any exception during setup, such as MainActivity.userDetails being null, is logged and
        // shown as a toast. If it happens before the click listener is set, the submit button does
        // nothing.
        try {
            //edittexts
            name_editText = (EditText) findViewById(R.id.facebook_editText);
            company_name_editText = (EditText) findViewById(R.id.company_name_editText);
            contact_no_editText = (EditText) findViewById(R.id.contact_no_editText);
            skills_editText = (EditText) findViewById(R.id.skills_editText);
            designation_editText = (EditText) findViewById(R.id.about_editText);
            linkedin_id_edittext = (EditText) findViewById(R.id.linkedin_editText);
            email_editText = (EditText) findViewById(R.id.email_editText);

            //submit button
            submit = (Button) findViewById(R.id.submit_details);

            userDetails = MainActivity.userDetails;

            name_editText.setText(userDetails.getName());
            company_name_editText.setText(userDetails.getCompany_name());
            // Concatenating with an empty string turns the mobile number into text for setText.
            contact_no_editText.setText("" + userDetails.getMobile_no());
            skills_editText.setText(userDetails.getSkills());
            designation_editText.setText(userDetails.getDesignation());

            // Without social URLs the LinkedIn field is left empty instead of throwing.
            if (userDetails.getSocialUrls() != null){
                linkedin_id_edittext.setText(userDetails.getSocialUrls().getLinkedinUrl());
            }

            email_editText.setText(userDetails.getEmail());

            submit.setOnClickListener(v -> {

                userDetailsRequest.setCompany_name(company_name_editText.getText().toString());
                userDetailsRequest.setDesignation(designation_editText.getText().toString());
                userDetailsRequest.setEmail(email_editText.getText().toString());
                userDetailsRequest.setMobile_no(contact_no_editText.getText().toString());
                userDetailsRequest.setName(name_editText.getText().toString());
                userDetailsRequest.setSkills(skills_editText.getText().toString());
                // Only the LinkedIn field goes into the social URLs; the other profile data is set
                // on the request directly.
                socialUrls = new EditDetailsRequest.SocialUrls(linkedin_id_edittext.getText().toString());
                userDetailsRequest.setSocialUrls(socialUrls);

                updateDetails();

            });
        }catch (Exception e){

            Log.e("asdf ll",String.valueOf(e.getLocalizedMessage()));
            Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();

        }


    }

    protected void updateDetails() {

        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" + Constants.token).updateAccountDetails(Constants.token, Constants.user_id, userDetailsRequest)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateDetailsResponse, this::handleErrorUpdateDetailsResponse));

    }

    protected void handleUpdateDetailsResponse(APIResponse apiResponse) {

        if (apiResponse.isSuccess()) {

            // The toast shows at once, but navigation waits until the refetch returns, so the
            // shared user details are current before AccountsActivity opens.
            getUserDetails();
            Toast.makeText(EditUserDetailsActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();


        } else {

            Toast.makeText(EditUserDetailsActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    protected void handleErrorUpdateDetailsResponse(Throwable th) {

        Toast.makeText(EditUserDetailsActivity.this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();

    }


    protected void getUserDetails() {

        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" + Constants.token).getUserDetails(Constants.token, Constants.user_id)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUserDetailsResponse, this::handleErrorUserDetailsResponse));

    }

    protected void handleUserDetailsResponse(UserDetailsResponse userDetailsResponse) {

        if (userDetailsResponse.isSuccess()) {

            // Replacing the shared static object lets other screens that read
            // MainActivity.userDetails see the edited values.
            MainActivity.userDetails = userDetailsResponse.getData();

            Intent intent = new Intent(this, AccountsActivity.class);

            // With FLAG_ACTIVITY_CLEAR_TOP, if AccountsActivity is already in the back stack, this
            // form is finished rather than kept there.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {

            // At this point the update has already been saved on the server; only the refresh of
            // the local copy failed, so the screen stays open.
            Toast.makeText(getApplicationContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();

        }

    }

    protected void handleErrorUserDetailsResponse(Throwable th) {
        Toast.makeText(EditUserDetailsActivity.this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops any pending callback, so the handlers never run against a destroyed
        // activity.
        compositeSubscription.unsubscribe();
    }
}
