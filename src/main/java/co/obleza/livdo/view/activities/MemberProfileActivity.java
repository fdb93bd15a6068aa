/*
 * Shows another member's profile, fetched by the alternate_id extra the screen is started with.
 * onCreate binds the views and calls getMemberDetails, which runs the request on the io scheduler
 * and handles the result on the main thread. The response handler fills in the name, the photo or
 * an initial, company, skills, designation, contact details and LinkedIn link. It also wires taps
 * on these to dial, send mail, open a browser or open a chat. Phone and email are shown and
 * clickable only when the member's visibility flags are non-zero. The loader stays visible from
 * onCreate until a handler hides it.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.MemberDetails;
import co.obleza.livdo.model.responses.MemberDetailsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import com.squareup.picasso.Picasso;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MemberProfileActivity extends AppCompatActivity {

    CompositeSubscription compositeSubscription;
    /**
     * Hold values from the latest response. linkedin_url is read later by a click listener.
     */
    String member_name, alternate_id, company_name, linkedin_url;
    TextView profile_name_TV, company_name_TV, mobile_no_TV, email_id_TV, entity_name_initial_TV, linkedin_id_TV, skills_data_TV, designation_TV;
    ImageView profile_pic, call_icon, email_icon, linkedin_icon;
    MemberDetails.SocialUrls socialUrls;
    LinearLayout loader;
    FloatingActionButton fab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profile);
        loader = (LinearLayout) findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        profile_name_TV = (TextView) findViewById(R.id.profile_name);
        company_name_TV = (TextView) findViewById(R.id.company_name);
        mobile_no_TV = (TextView) findViewById(R.id.mobile_no);
        email_id_TV = (TextView) findViewById(R.id.email_id);
        entity_name_initial_TV = (TextView) findViewById(R.id.entity_name_initial);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        linkedin_id_TV = (TextView) findViewById(R.id.linkedin_id);
        skills_data_TV = (TextView) findViewById(R.id.skills_data);
        call_icon = (ImageView) findViewById(R.id.call_icon);
        email_icon = (ImageView) findViewById(R.id.email_icon);
        linkedin_icon = (ImageView) findViewById(R.id.linkedin_icon);
        designation_TV = (TextView) findViewById(R.id.about);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Must be read before getMemberDetails, which sends it as the member key.
        alternate_id = getIntent().getStringExtra("alternate_id");
        getMemberDetails();
    }

    protected void getMemberDetails() {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "").getMemberDetails(Constants.token, alternate_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleMemberDetailsResponse, this::handleErrorMemberDetailsResponse));
    }

    protected void handleMemberDetailsResponse(MemberDetailsResponse memberDetailsResponse) {

        if(memberDetailsResponse.isSuccess()) {
            MemberDetails memberDetails = memberDetailsResponse.getData();
            socialUrls = memberDetails.getSocialUrls();
            member_name = memberDetails.getName();

            // matches("") is a regex test that is true only for the empty string. An empty photo
            // URL therefore shows the first character of the name instead of an image, which needs
            // a name of at least one character.
            if(memberDetails.getProfile_pic().matches("")) {
                entity_name_initial_TV.setVisibility(View.VISIBLE);
                entity_name_initial_TV.setText(String.valueOf(member_name.charAt(0)));
            } else {
                entity_name_initial_TV.setVisibility(View.INVISIBLE);
                // Picasso loads the URL asynchronously, scales it to the view's size and crops it
                // from the centre.
                Picasso.with(this)
                        .load(memberDetails.getProfile_pic())
                        .fit()
                        .centerCrop()
                        .into(profile_pic);
            }
            String profile_name = null;
            // Names longer than 26 characters are cut to their first 25 plus "...". For example, a
            // 30-character name becomes 28 characters. The chat screen receives this shortened
            // name.
            if (member_name.length() > 26) {
                profile_name = member_name.substring(0, 25) + "...";
                profile_name_TV.setText(member_name.substring(0, 25) + "...");
            }
            else {
                profile_name_TV.setText(member_name);
                profile_name = member_name;
            }

            // profile_name is assigned in two branches, so it is not effectively final and the
            // lambda needs this final copy.
            String finalProfile_name = profile_name;
            fab.setOnClickListener(v->{
                Intent intent = new Intent(MemberProfileActivity.this, ChatsActivity.class);
                // The chat screen receives the member id and the possibly shortened name.
                intent.putExtra("recipient_id", memberDetails.getId());
                intent.putExtra("name", finalProfile_name);
                startActivity(intent);
            });

            company_name = memberDetails.getCompanyName();
            // Same rule as the name: more than 26 characters keeps the first 25 and adds "...",
            // while exactly 26 characters show in full.
            if (company_name.length() > 26)
                company_name_TV.setText(company_name.substring(0, 25) + "...");
            else
                company_name_TV.setText(company_name);

            if(memberDetails.getSkills().matches(""))
                skills_data_TV.setText("N.A.");
            else
                skills_data_TV.setText(memberDetails.getSkills());
            if(memberDetails.getDesignation().matches(""))
                designation_TV.setText("N.A.");
            else
                designation_TV.setText(memberDetails.getDesignation());

            // A flag of 0 shows "***" in gray and attaches no listeners, so neither the icon nor
            // the text can dial.
            if(memberDetails.getMobileVisible() == 0) {
                mobile_no_TV.setText("***");
                mobile_no_TV.setTextColor(getResources().getColor(R.color.gray_1));
            }
            else {
                mobile_no_TV.setText(memberDetails.getMobile() + "");
                call_icon.setOnClickListener(v->{
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. The icon and the number text open the same intent.
                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + memberDetails.getMobile()));
                    startActivity(intent);
                });
                mobile_no_TV.setOnClickListener(v->{
                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + memberDetails.getMobile()));
                    startActivity(intent);
                });
            }
            if(memberDetails.getEmailVisible() == 0) {
                email_id_TV.setText("***");
                email_id_TV.setTextColor(getResources().getColor(R.color.gray_1));
            }
            else {
                email_id_TV.setText(memberDetails.getEmail());
                email_icon.setOnClickListener(v-> {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // Uri.encode escapes the address before it goes into the mailto URI. The
                    // chooser lets the user pick a mail app.
                    intent.setData(Uri.parse("mailto:" + Uri.encode(memberDetails.getEmail())));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                });
                email_id_TV.setOnClickListener(v->{
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + Uri.encode(memberDetails.getEmail())));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                });
            }
            // A missing socialUrls object and an empty LinkedIn handle both show "N.A." with no
            // link.
            if(socialUrls != null) {
                if (socialUrls.getLinkedinUrl().matches(""))
                    linkedin_id_TV.setText("N.A.");
                else {
                    linkedin_url = "https://linkedin.com/" + socialUrls.getLinkedinUrl();
                    // URLs longer than 35 characters keep the first 34 and add "...", so a
                    // 40-character URL shows as 37 characters. A tap still opens the full address.
                    if (linkedin_url.length() > 35)
                        linkedin_id_TV.setText(linkedin_url.substring(0, 34) + "...");
                    else
                        linkedin_id_TV.setText(linkedin_url);
                    linkedin_icon.setOnClickListener(v->{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkedin_url)));
                    });
                    linkedin_id_TV.setOnClickListener(v->{
                        // Builds the same full address as linkedin_url from the handle, so the
                        // icon and the text open the same page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://linkedin.com/" + socialUrls.getLinkedinUrl())));
                    });
                }
            } else {
                linkedin_id_TV.setText("N.A.");
            }
        } else {
            Toast.makeText(getApplicationContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }

        // Runs on both success and failure, so the loader never stays over the screen after a
        // response.
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorMemberDetailsResponse(Throwable error) {
        Toast.makeText(getApplicationContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
       onBackPressed();
       return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending request so its handler cannot touch the views of a destroyed activity.
        compositeSubscription.unsubscribe();
    }
}
