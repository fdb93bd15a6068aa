/*
 * Shows the signed-in user's profile from the static MainActivity.userDetails and lets the user
 * hide or show their mobile number and email. Each toggle fills the shared updateVisibilityRequest
 * with the flipped value for its own field and the current value of the other field. It then sends
 * the request through Retrofit and RxJava. userDetails and the button change only after the server
 * reports success. Requests are held in compositeSubscription and cancelled in onDestroy. The edit
 * button opens EditUserDetailsActivity.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.UpdateVisibilityRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import com.squareup.picasso.Picasso;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountsActivity extends AppCompatActivity {

    TextView profile_name_TV, company_name_TV, mobile_no_TV, emailId_TV,
            skills_TV, edit_button_TV, linkedin_id_TV, designation_TV,
            entity_name_initial_TV, call_hide_btn, email_hide_btn;
    ImageView profile_pic;
    Intent intent;

    /**
     * Collects every visibility request so onDestroy can cancel any that are still running.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Taken from the launching intent, with 2 when the extra is absent.
     */
    int return_type;

    String linkedin_url;

    /**
     * One request object serves both toggles; each click sets both fields, so nothing is left over
     * from an earlier click.
     */
    UpdateVisibilityRequest updateVisibilityRequest = new UpdateVisibilityRequest();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profile_name_TV = findViewById(R.id.profile_name);
        company_name_TV = findViewById(R.id.company_name);
        mobile_no_TV = findViewById(R.id.mobile_no);
        emailId_TV = findViewById(R.id.email_id);
        skills_TV = findViewById(R.id.skills_data);
        edit_button_TV = findViewById(R.id.edit_button);
        linkedin_id_TV = findViewById(R.id.linkedin_id);
        designation_TV = findViewById(R.id.about);
        entity_name_initial_TV = findViewById(R.id.entity_name_initial);
        profile_pic = findViewById(R.id.profile_pic);
        call_hide_btn = findViewById(R.id.call_hide_btn);
        email_hide_btn = findViewById(R.id.email_hide_btn);

        intent = getIntent();
        return_type = intent.getIntExtra("return_type", 2);

        // matches("") is true only for an empty string; then the first letter of the name is shown
        // instead of a photo.
        if (MainActivity.userDetails.getProfile_pic().matches("")) {

            entity_name_initial_TV.setVisibility(View.VISIBLE);
            entity_name_initial_TV.setText(String.valueOf(MainActivity.userDetails.getName().charAt(0)));

        } else {

            entity_name_initial_TV.setVisibility(View.INVISIBLE);
            // fit() scales the image to the ImageView's size and centerCrop() fills the view,
            // cutting off the overflow.
            Picasso.with(this)
                    .load(MainActivity.userDetails.getProfile_pic())
                    .fit()
                    .centerCrop().into(profile_pic);

        }

        // A name of 30 characters shows its first 24 plus "...", which is 27 characters. Names of
        // 25 or fewer are shown in full.
        if(MainActivity.userDetails.getCompany_name().length() >25) {
            company_name_TV.setText(MainActivity.userDetails.getCompany_name().substring(0,24)+"...");
        }else {
            company_name_TV.setText(MainActivity.userDetails.getCompany_name());
        }

        if(MainActivity.userDetails.getSocialUrls()!=null){
            if(MainActivity.userDetails.getSocialUrls().getLinkedinUrl().matches("")){
                linkedin_id_TV.setText("N.A.");
            }else {
                // The stored value is a path that gets the LinkedIn address prepared in front.
                // Results over 35 characters are cut to their first 34 plus "...".
                linkedin_url = "https://linkedin.com/"+MainActivity.userDetails.getSocialUrls().getLinkedinUrl();

                if(linkedin_url.length() >35){
                    linkedin_id_TV.setText(linkedin_url.substring(0,34)+"...");
                }else {
                    linkedin_id_TV.setText(linkedin_url);
                }
            }
        }else {
            linkedin_id_TV.setText("N.A.");
        }

        // 0 means hidden: the button then offers "Unhide" with primary-colour text on
        // selector_round_btn_5. Any other value shows "Hide" in white on selector_round_btn_4. The
        // response handlers repeat the same styling.
        if(MainActivity.userDetails.getEmailVisible() == 0){
            email_hide_btn.setText("Unhide");
            email_hide_btn.setTextColor(getResources().getColor(R.color.colorPrimary));
            email_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_5));
        }else {
            email_hide_btn.setText("Hide");
            email_hide_btn.setTextColor(getResources().getColor(R.color.white));
            email_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_4));
        }

        if(MainActivity.userDetails.getMobileVisible() == 0){
            call_hide_btn.setText("Unhide");
            call_hide_btn.setTextColor(getResources().getColor(R.color.colorPrimary));
            call_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_5));
        }else {
            call_hide_btn.setText("Hide");
            call_hide_btn.setTextColor(getResources().getColor(R.color.white));
            call_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_4));
        }

        // Example: mobile 0 and email 1 sends mobile 1 and email 1. userDetails stays as it is
        // until the server answers with success.
        call_hide_btn.setOnClickListener(view ->{
            if(MainActivity.userDetails.getMobileVisible() == 0){
                updateVisibilityRequest.setMobile_visibility(1);
                updateVisibilityRequest.setEmail_visibility(MainActivity.userDetails.getEmailVisible());
            }else {
                updateVisibilityRequest.setMobile_visibility(0);
                updateVisibilityRequest.setEmail_visibility(MainActivity.userDetails.getEmailVisible());


            }
            updateMobileVisibility();
        });

        // Mirrors the mobile toggle: email is flipped and the current mobile value is sent
        // unchanged.
        email_hide_btn.setOnClickListener(view ->{
            if(MainActivity.userDetails.getEmailVisible() == 0){
                updateVisibilityRequest.setEmail_visibility(1);
                updateVisibilityRequest.setMobile_visibility(MainActivity.userDetails.getMobileVisible());
            }else {
                updateVisibilityRequest.setEmail_visibility(0);
                updateVisibilityRequest.setMobile_visibility(MainActivity.userDetails.getMobileVisible());
            }
            updateEmailVisibility();
        });


        emailId_TV.setText(MainActivity.userDetails.getEmail());
        // Appending to "" passes a String to setText; a bare int would be read as a string
        // resource id.
        mobile_no_TV.setText(""+MainActivity.userDetails.getMobile_no());
        profile_name_TV.setText(MainActivity.userDetails.getName());

        // An empty skills or designation value is shown as "N.A.".
        if(MainActivity.userDetails.getSkills().matches("")){
            skills_TV.setText("N.A.");
        }else {
            skills_TV.setText(MainActivity.userDetails.getSkills());
        }

        if(MainActivity.userDetails.getDesignation().matches("")){
            designation_TV.setText("N.A.");
        }else {
            designation_TV.setText(MainActivity.userDetails.getDesignation());
        }

        edit_button_TV.setOnClickListener(view ->{

            startActivity(new Intent(this, EditUserDetailsActivity.class));

        });


    }


    /**
     * subscribeOn runs the request on the IO scheduler and observeOn delivers the result on the
     * main thread, so the handlers can change views.
     */
    protected void updateMobileVisibility() {
        compositeSubscription.add(RetrofitRestRepository
                .getRetrofit(Constants.token + "")
                .updateMobileVisibility(Constants.token,Constants.user_id,
                                updateVisibilityRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateMobileVisibilityResponse,
                        this::handleErrorUpdateMobileVisibilityResponse));
    }

    /**
     * Flips the stored mobile value and the button style only on success. The toast shows the
     * server's message in either case, so a rejection is shown too.
     */
    protected void handleUpdateMobileVisibilityResponse(APIResponse response) {
        if (response.isSuccess()) {
            if(MainActivity.userDetails.getMobileVisible() == 0){
                call_hide_btn.setText("Hide");
                MainActivity.userDetails.setMobileVisible(1);
                call_hide_btn.setTextColor(getResources().getColor(R.color.white));
                call_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_4));
            }else {
                call_hide_btn.setText("Unhide");
                MainActivity.userDetails.setMobileVisible(0);
                call_hide_btn.setTextColor(getResources().getColor(R.color.colorPrimary));
                call_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_5));



            }
        }
        Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Network or parsing errors show the generic message and leave userDetails and the button
     * unchanged.
     */
    protected void handleErrorUpdateMobileVisibilityResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }




    /**
     * Same pattern as updateMobileVisibility, on the email visibility endpoint.
     */
    protected void updateEmailVisibility() {
        compositeSubscription.add(RetrofitRestRepository
                .getRetrofit(Constants.token + "")
                .updateEmailVisibility(Constants.token,Constants.user_id,
                        updateVisibilityRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateEmailVisibilityResponse,
                        this::handleErrorUpdateEmailVisibilityResponse));
    }

    /**
     * Mirror of the mobile handler for the email toggle and email_hide_btn.
     */
    protected void handleUpdateEmailVisibilityResponse(APIResponse response) {
        if (response.isSuccess()) {
            if(MainActivity.userDetails.getEmailVisible() == 0){
                email_hide_btn.setText("Hide");
                MainActivity.userDetails.setEmailVisible(1);
                email_hide_btn.setTextColor(getResources().getColor(R.color.white));
                email_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_4));
            }else {
                email_hide_btn.setText("Unhide");
                MainActivity.userDetails.setEmailVisible(0);
                email_hide_btn.setTextColor(getResources().getColor(R.color.colorPrimary));
                email_hide_btn.setBackground(getResources().getDrawable(R.drawable.selector_round_btn_5));
            }
        }
        Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
    }

    protected void handleErrorUpdateEmailVisibilityResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }



    /**
     * Makes the toolbar's up arrow act like the back button; returning true marks the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight so their handlers never touch the views of a destroyed
        // activity. After unsubscribe, the composite also cancels anything added to it later.
        compositeSubscription.unsubscribe();
    }
}
