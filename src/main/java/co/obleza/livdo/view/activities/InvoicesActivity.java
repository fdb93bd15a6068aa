/*
 * Fetches the signed-in user's invoices and lists them in a RecyclerView. onCreate wires the list,
 * adapter and loader, then calls getInvoices, which sends the request with the token kept in
 * Constants. The request runs on an IO thread, and its result or error reaches one of the two
 * handlers on the main thread. Those handlers fill the list or show a message, and both hide the
 * loader. onDestroy unsubscribes so that no handler runs on a destroyed activity.
 */
package co.obleza.livdo.view.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Invoices;
import co.obleza.livdo.model.responses.InvoicesResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.InvoicesAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InvoicesActivity extends AppCompatActivity {

    CompositeSubscription compositeSubscription;
    RecyclerView recyclerView;
    /**
     * The adapter is built over this list, and responses are appended to it before the adapter is
     * notified.
     */
    ArrayList<Invoices> invoices = new ArrayList<>();
    InvoicesAdapter itemsAdapter;
    TextView not_found_message_TV;
    ImageView ic_not_found;
    LinearLayout loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);

        ic_not_found = findViewById(R.id.ic_not_found);
        not_found_message_TV = findViewById(R.id.not_found_message);
        itemsAdapter = new InvoicesAdapter(invoices, this);

        recyclerView = findViewById(R.id.rview);

        loader = findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        getInvoices();
    }

    protected void getInvoices() {
        // A new CompositeSubscription is made on each call. onDestroy expects it to exist, which
        // holds because onCreate always calls this method.
        compositeSubscription = new CompositeSubscription();
        // subscribeOn moves the network call to the IO pool, while observeOn delivers both
        // callbacks on the main thread, where views may be touched.
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .getInvoices(Constants.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleInvoicesResponse, this::handleErrorInvoicesResponse));
    }

    protected void handleInvoicesResponse(InvoicesResponse response) {
        if (response.isSuccess()) {
            invoices.addAll(response.getData());

            // A successful response with zero invoices shows the not-found icon and text. Any
            // other count hides them and refreshes the list.
            if (invoices.size() == 0) {
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No invoices found.");
            } else {
                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            Toast.makeText(getApplicationContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }

        // This runs after both branches, so the spinner is cleared whether the server reported
        // success or not.
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorInvoicesResponse(Throwable error) {
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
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
        compositeSubscription.unsubscribe();
    }
}
