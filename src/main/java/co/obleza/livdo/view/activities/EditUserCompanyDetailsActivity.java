/*
 * Edits the user's company profile. The form is prefilled from string extras on the launching
 * intent, and the company alternate id is read from MainActivity's user details. On submit the
 * fields are copied into one request object, which is sent with the token from Constants. The
 * server message is shown either way, and on success the user is returned to
 * CompanyProfileActivity with the same alternate id.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.EditCompanyDetailsRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EditUserCompanyDetailsActivity extends AppCompatActivity {

    Intent intent;
    /**
     * A single request object reused across submits; each tap overwrites all of its fields before
     * sending.
     */
    EditCompanyDetailsRequest newCompanyDetails = new EditCompanyDetailsRequest();
    String alternate_id;
    CompositeSubscription compositeSubscription;

    EditText company_name_editText;
    EditText about_editText;
    EditText contact_no_editText;
    EditText nature_editText;
    EditText email_editText;
    EditText website_editText;
    EditText linkedin_editText;
    EditText facebook_editText;
    EditCompanyDetailsRequest.SocialUrls socialUrls;
    Button submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_company_details);
        intent = getIntent();
        // Read once at creation; every update and the later return to the profile screen use this
        // value.
        alternate_id = MainActivity.userDetails.getCompanyAlternateId();

        company_name_editText = (EditText) findViewById(R.id.company_name_editText);
        about_editText = (EditText) findViewById(R.id.about_editText);
        contact_no_editText = (EditText) findViewById(R.id.contact_no_editText);
        nature_editText = (EditText) findViewById(R.id.nature_editText);
        email_editText = (EditText) findViewById(R.id.email_editText);
        website_editText = (EditText) findViewById(R.id.website_editText);
        linkedin_editText = (EditText) findViewById(R.id.linkedin_editText);
        facebook_editText = (EditText) findViewById(R.id.facebook_editText);
        submit = (Button) findViewById(R.id.submit_details);

        // A missing extra gives null, which an EditText shows as empty text, so absent fields
        // simply start blank.
        company_name_editText.setText(intent.getStringExtra("company_name"));
        about_editText.setText(intent.getStringExtra("about"));
        contact_no_editText.setText(intent.getStringExtra("contact_no"));
        nature_editText.setText(intent.getStringExtra("nature"));
        email_editText.setText(intent.getStringExtra("email"));
        website_editText.setText(intent.getStringExtra("website"));
        linkedin_editText.setText(intent.getStringExtra("linkedin_url"));
        facebook_editText.setText(intent.getStringExtra("facebook_url"));



        submit.setOnClickListener(view -> {

            newCompanyDetails.setAbout(about_editText.getText().toString());
            newCompanyDetails.setContactNo(contact_no_editText.getText().toString());
            newCompanyDetails.setEmail(email_editText.getText().toString());
            newCompanyDetails.setNature(nature_editText.getText().toString());
            newCompanyDetails.setName(company_name_editText.getText().toString());

            // Built from the facebook and linkedin fields in that order, with null passed as the
            // third argument.
            socialUrls = new EditCompanyDetailsRequest.SocialUrls(facebook_editText.getText().toString(),
                    linkedin_editText.getText().toString(),null);

            newCompanyDetails.setSocialUrls(socialUrls);

            newCompanyDetails.setWebsite(website_editText.getText().toString());

            // Nothing is validated before sending, so blank fields go to the server as empty
            // strings.
            updateCompanyDetails();

        });


    }

    protected void updateCompanyDetails(){

        // A fresh subscription container is created for each submit.
        compositeSubscription = new CompositeSubscription();

        // The token from Constants is used both to build the Retrofit client and as an argument of
        // the update call; the alternate id selects which company is updated.
        compositeSubscription.add(
                RetrofitRestRepository.getRetrofit("" + Constants.token).updateCompanyDetails(Constants.token,alternate_id,newCompanyDetails)

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUpdateCompanyDetailsResponse,this::handleErrorUpdateCompanyDetailsResponse));

    }

    protected void handleUpdateCompanyDetailsResponse(APIResponse apiResponse){

        if(apiResponse.isSuccess()){

            Toast.makeText(EditUserCompanyDetailsActivity.this,apiResponse.getMessage(),Toast.LENGTH_LONG).show();


            // With FLAG_ACTIVITY_CLEAR_TOP, if CompanyProfileActivity is already in the back
            // stack, the activities above it, including this one, are finished, so the user lands
            // on the profile rather than returning to the form.
            Intent intent=new Intent(this,CompanyProfileActivity.class);
            intent.putExtra("alternate_id",alternate_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


        }else {

            // A rejected update leaves the form open with its entered values so the user can
            // correct them and submit again.
            Toast.makeText(EditUserCompanyDetailsActivity.this,apiResponse.getMessage(),Toast.LENGTH_LONG).show();

        }

    }

    protected void handleErrorUpdateCompanyDetailsResponse(Throwable th){

        // Transport errors show a generic message and leave the form unchanged.
        Toast.makeText(EditUserCompanyDetailsActivity.this,Constants.app_crash_error_message,Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }
}
