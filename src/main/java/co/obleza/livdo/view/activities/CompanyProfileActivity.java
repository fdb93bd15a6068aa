/*
 * Shows a company profile fetched with the "alternate_id" string extra. onCreate binds the views,
 * shows the loader and requests the details. The handler fills the text fields, shows either the
 * profile picture or the first letter of the name, and wires the web, social, call and email
 * buttons to outside apps. An edit link appears only when the company belongs to the signed-in
 * user and the user type is 1, and it passes the current values to EditUserCompanyDetailsActivity.
 * The loader is hidden after any outcome.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.CompanyDetails;
import co.obleza.livdo.model.responses.CompanyDetailsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import com.squareup.picasso.Picasso;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CompanyProfileActivity extends AppCompatActivity {

    TextView company_name_TV, company_location_TV, about_TV, nature_data_TV, edit_button_TV;
    ImageButton web_button;
    ImageButton linkedin_button;
    ImageButton facebook_button;
    ImageButton call_button;
    ImageButton email_button;

    ImageView profile_pic;
    TextView entity_name_initial_TV;
    /**
     * Null when the extra is missing; passed to the request as it is.
     */
    String alternate_id;

    CompositeSubscription compositeSubscription;

    LinearLayout loader;

    /**
     * Kept as a field because the social button click handlers read it when tapped, after this
     * handler has returned.
     */
    CompanyDetails.SocialUrls social_urls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_profile);

        loader = (LinearLayout) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        company_name_TV = (TextView) findViewById(R.id.company_name);
        company_location_TV = (TextView) findViewById(R.id.company_location);
        entity_name_initial_TV = (TextView) findViewById(R.id.entity_name_initial);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        about_TV = (TextView) findViewById(R.id.about_data);
        nature_data_TV = (TextView) findViewById(R.id.nature_data);

        web_button = (ImageButton) findViewById(R.id.web_button);
        linkedin_button = (ImageButton) findViewById(R.id.linkedin_button);
        facebook_button = (ImageButton) findViewById(R.id.facebook_button);
        call_button = (ImageButton) findViewById(R.id.call_button);
        email_button = (ImageButton) findViewById(R.id.email_button);
        edit_button_TV = (TextView) findViewById(R.id.edit_button);

        Intent i = getIntent();
        alternate_id = i.getStringExtra("alternate_id");

        getCompanyDetails();
    }

    protected void getCompanyDetails() {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" + Constants.token)
                .getCompanyDetails(Constants.token, alternate_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleCompanyDetailsResponse, this::handleErrorCompanyDetailsResponse));
    }

    protected void handleCompanyDetailsResponse(CompanyDetailsResponse response) {
        if (response.isSuccess()) {
            final CompanyDetails data;

            data = response.getData();

            // Edit is offered only for the user's own company with user type 1; otherwise the link
            // is INVISIBLE, so it still takes up its layout space.
            if (response.getData().getCompanyId() == MainActivity.userDetails.getCompanyId() && MainActivity.userDetails.getType() == 1) {
                edit_button_TV.setVisibility(View.VISIBLE);
                edit_button_TV.setOnClickListener(view -> {
                    Intent intent = new Intent(this, EditUserCompanyDetailsActivity.class);
                    intent.putExtra("company_name", data.getName());
                    intent.putExtra("about", data.getAbout());
                    intent.putExtra("contact_no", data.getContactNo());
                    intent.putExtra("email", data.getEmail());
                    intent.putExtra("website", data.getWebsite());
                    intent.putExtra("nature", data.getNature());
                    // With no social URLs both keys are still sent with null values; the (String)
                    // cast picks the putExtra(String, String) overload, since a bare null would
                    // match several overloads.
                    if(data.getSocialUrls()!=null) {
                        intent.putExtra("linkedin_url", data.getSocialUrls().getLinkedinUrl());
                        intent.putExtra("facebook_url", data.getSocialUrls().getFacebookUrl());
                    }
                    else {
                        intent.putExtra("linkedin_url", (String)null);
                        intent.putExtra("facebook_url", (String)null);
                    }
                    startActivity(intent);
                });
            } else {
                edit_button_TV.setVisibility(View.INVISIBLE);
            }

            // matches("") is true only for an empty string, because the pattern must match the
            // whole input; then the first character of the name is shown, so a name starting with
            // K shows "K".
            if (data.getProfile_pic().matches("")) {
                entity_name_initial_TV.setVisibility(View.VISIBLE);
                entity_name_initial_TV.setText(String.valueOf(data.getName().charAt(0)));
            }
            else {
                entity_name_initial_TV.setVisibility(View.INVISIBLE);
                // fit() sizes the image to the view's bounds and centerCrop() trims whatever
                // overflows.
                Picasso.with(this).load(data.getProfile_pic()).fit().centerCrop().into(profile_pic);
            }

            String company_name = data.getName();
            // Names longer than 45 characters are cut to their first 44 plus "...": a 50-character
            // name shows 47 characters, while a 45-character name is shown whole.
            if(company_name.length()>45)
                company_name_TV.setText(company_name.substring(0, 44)+"...");
            else
                company_name_TV.setText(company_name);

            // Location and city are joined with a comma and a space.
            company_location_TV.setText(data.getLocation() + ", " + response.getData().getCity());

            // Empty text is replaced with "N.A."; the same rule applies to nature below.
            if (data.getAbout().matches(""))
                about_TV.setText("N.A.");
            else
                about_TV.setText(data.getAbout());

            if (data.getNature().matches(""))
                nature_data_TV.setText("N.A.");
            else
                nature_data_TV.setText(data.getNature());

            social_urls = data.getSocialUrls();

            // An empty value grays the icon and sets no click handler; otherwise a tap opens the
            // site's host with the stored value appended as the path.
            if (social_urls != null) {
                if (social_urls.getFacebookUrl().matches(""))
                    facebook_button.setImageResource(R.drawable.ic_facebook_icon_gray);
                else
                    facebook_button.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + social_urls.getFacebookUrl()))));


                if (social_urls.getLinkedinUrl().matches(""))
                    linkedin_button.setImageResource(R.drawable.ic_linkedin_gray);
                else
                    linkedin_button.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://linkedin.com/" + social_urls.getLinkedinUrl()))));

            }
            else {
                facebook_button.setImageResource(R.drawable.ic_facebook_icon_gray);
                linkedin_button.setImageResource(R.drawable.ic_linkedin_gray);
            }

            if (data.getWebsite().matches(""))
                web_button.setImageResource(R.drawable.ic_language_gray);
            else
                web_button.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + response.getData().getWebsite()))));

            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
            call_button.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + response.getData().getContactNo()));
                startActivity(intent);
            });

            // The address is URI-encoded into a mailto link and sent through a chooser so the user
            // picks the mail app.
            email_button.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + Uri.encode(response.getData().getEmail())));
                startActivity(Intent.createChooser(intent, "Send mail..."));
            });

        } else {
            Toast.makeText(getApplicationContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
        // Hidden on success or failure, and on a network error below.
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorCompanyDetailsResponse(Throwable e) {
        // A network or parsing error shows the generic message and hides the loader; the fields
        // keep their layout defaults.
        Toast.makeText(getApplicationContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return (true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending details request so its handler cannot run after the activity is
        // destroyed.
        compositeSubscription.unsubscribe();
    }
}
