/*
 * Fetches helpdesk issues from the REST service and shows them in a RecyclerView, with a loading
 * panel and an empty-state icon and message. onCreateView inflates the layout, binds the adapter
 * to the shared list and starts the request. The request runs on the IO scheduler, and its result
 * or error comes back on the main thread, where the handlers update the list, the empty state and
 * the loader. Each view gets its own subscription, which onDestroyView releases.
 */
package co.obleza.livdo.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.HelpdeskIssues;
import co.obleza.livdo.model.responses.IssuesResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.OpenIssuesAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OpenIssuesFragment extends Fragment {

    RecyclerView recyclerView;

    LinearLayout loader;

    ImageView ic_not_found;

    TextView not_found_message_TV;

    OpenIssuesAdapter itemsAdapter;
    /**
     * The adapter holds this same list instance, so each response replaces its rows in place and
     * is then announced with notifyDataSetChanged.
     */
    ArrayList<HelpdeskIssues> open_issues = new ArrayList<>();
    CompositeSubscription compositeSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_open_issues, container, false);
        ic_not_found = (ImageView) rootView.findViewById(R.id.ic_not_found);
        not_found_message_TV = (TextView) rootView.findViewById(R.id.not_found_message);

        itemsAdapter = new OpenIssuesAdapter(open_issues);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rview);
        loader = (LinearLayout) rootView.findViewById(R.id.loader);
        // Shown until a response or an error comes back.
        loader.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        getOpenIssues();

        return rootView;
    }

    /**
     * Creates a new CompositeSubscription on every call, so this must run before onDestroyView
     * reads the field. The token goes both to the client factory and to the request, with 1 as the
     * second argument. subscribeOn moves the network work onto the IO scheduler, and observeOn
     * delivers both handlers on the main thread, where touching views is allowed.
     */
    protected void getOpenIssues() {

        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token)
                .getOpenIssues(Constants.token, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleOpenIssuesResponse, this::handleOpenIssuesResponseError));
    }

    /**
     * On success the list is refilled from the response data, and both branches notify the adapter
     * so rows from an earlier result are removed; zero items shows the icon and message instead of
     * rows. On a non-success response the list and empty state keep their previous state and only
     * a toast appears. The loader is hidden on every path.
     */
    protected void handleOpenIssuesResponse(IssuesResponse response) {

        if (response.isSuccess()) {
            open_issues.clear();
            open_issues.addAll(response.getData());
            if (open_issues.size() == 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No open issues found.");
            } else {
                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            Toast.makeText(getContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
        loader.setVisibility(View.GONE);
    }

    /**
     * Leaves the list untouched but still hides the loader, so a failed request does not leave the
     * spinner showing.
     */
    protected void handleOpenIssuesResponseError(Throwable e) {
        Toast.makeText(getContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a late response from reaching handlers that would touch views of the
        // destroyed hierarchy.
        super.onDestroyView();
        compositeSubscription.unsubscribe();
    }
}
