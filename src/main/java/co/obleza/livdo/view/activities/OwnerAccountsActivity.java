/*
 * Shows the current user's account screen: a profile header with photo or initial, and a list of
 * two rows that open other screens. User data comes from the static MainActivity.userDetails, read
 * once when the instance is built. onClick picks the target by the item id given when the list is
 * filled in onCreate, not by row position.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.OwnerAccountsItems;
import co.obleza.livdo.model.classmodels.UserDetails;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.adapters.OwnerAccountsActivityAdapter;
import co.obleza.livdo.view.custom.SimpleDividerItemDecoration;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OwnerAccountsActivity extends AppCompatActivity implements ItemClickListener {

    ArrayList<OwnerAccountsItems> items = new ArrayList<>();

    OwnerAccountsActivityAdapter itemsAdapter;
    RecyclerView recyclerView;
    View profile_view;
    ImageView profile_pic;
    TextView entity_name_initial_TV , name_TV;
    UserDetails userDetails;

    {
        // Runs before onCreate, so MainActivity.userDetails must already be set when this screen
        // is created.
        userDetails = MainActivity.userDetails;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_owner);

        entity_name_initial_TV = (TextView)findViewById(R.id.entity_name_initial);
        profile_pic =(ImageView) findViewById(R.id.profile_pic);

        // An empty photo path shows the first character of the name instead, so the name must then
        // be non-empty; otherwise Picasso loads the photo into the view, fitted and
        // center-cropped.
        if(userDetails.getProfile_pic().matches("")) {
            entity_name_initial_TV.setVisibility(View.VISIBLE);
            entity_name_initial_TV.setText(String.valueOf((userDetails.getName()).charAt(0)));
        }else {
            entity_name_initial_TV.setVisibility(View.INVISIBLE);
            Picasso.with(this).load(userDetails.getProfile_pic()).fit().centerCrop().into(profile_pic);
        }
        profile_view=(View)findViewById(R.id.profile_view);

        name_TV = (TextView)findViewById(R.id.name);
        name_TV.setText(MainActivity.userDetails.getName());

        // The third argument is the id onClick dispatches on: 1 opens invoices, 2 opens the
        // company profile.
        items.add(new OwnerAccountsItems("Invoices",R.drawable.ic_credit_card_orange,1));
        items.add(new OwnerAccountsItems("Company Profile",R.drawable.ic_community_icon,2));

        profile_view.setOnClickListener(v -> {
            Intent intent=new Intent(OwnerAccountsActivity.this,AccountsActivity.class);
            // Tapping the header opens AccountsActivity with return_type 1.
            intent.putExtra("return_type",1);
            startActivity(intent);
        });

        itemsAdapter=new OwnerAccountsActivityAdapter(items);
        recyclerView = (RecyclerView)findViewById(R.id.rview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setAdapter(itemsAdapter);
        // Row taps reach onClick with the tapped position, which is looked up in items.
        itemsAdapter.setClickListener(this);
    }

    @Override
    public void onClick(View view, int position) {
        if(items.get(position).getItem_id()==1) {
            startActivity(new Intent(view.getContext(), InvoicesActivity.class));
        }
        else if(items.get(position).getItem_id()==2) {
            Intent intent = new Intent(view.getContext(), CompanyProfileActivity.class);
            // The company to show is identified by the user's company alternate id.
            intent.putExtra("alternate_id", MainActivity.userDetails.getCompanyAlternateId());
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }
}
