/*
 * Loads helpdesk issues for a second list screen, passing 2 as the request's second argument, and
 * shows them in a RecyclerView with a loader and an empty-state icon and message. onCreateView
 * wires the adapter to the shared list and fires the request; the result or error is handled on
 * the main thread, which refreshes the rows, toggles the empty state and hides the loader. The
 * subscription lives from view creation until onDestroyView releases it.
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
import co.obleza.livdo.view.adapters.ResolvedIssuesAdapter;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ResolvedIssuesFragment extends Fragment {

    RecyclerView recyclerView;

    LinearLayout loader;

    ImageView ic_not_found;

    TextView not_found_message_TV;

    ResolvedIssuesAdapter itemsAdapter;
    /**
     * The adapter is built on this exact list, so results replace its contents here instead of
     * replacing the list. A new list would leave the adapter showing the old one.
     */
    ArrayList<HelpdeskIssues> resolved_issues = new ArrayList<>();
    CompositeSubscription compositeSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resolved_issues, container, false);
        ic_not_found = (ImageView) rootView.findViewById(R.id.ic_not_found);
        not_found_message_TV = (TextView) rootView.findViewById(R.id.not_found_message);

        itemsAdapter = new ResolvedIssuesAdapter(resolved_issues);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rview);
        loader = (LinearLayout) rootView.findViewById(R.id.loader);
        // Visible from view creation until a response or an error comes back.
        loader.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        getResolvedIssues();

        return rootView;
    }

    /**
     * Replaces compositeSubscription on each call, and onDestroyView depends on this having run
     * first. The network call is subscribed on the IO scheduler and observed on the main thread,
     * so the response handlers below can change views directly. The handler names are shared with
     * the other issues screen.
     */
    protected void getResolvedIssues() {

        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token)
                .getOpenIssues(Constants.token, 2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleOpenIssuesResponse, this::handleOpenIssuesResponseError));
    }

    /**
     * Called on the main thread with the parsed response. A successful response clears and refills
     * the list, and the adapter is notified even when the result is empty so stale rows vanish;
     * with zero items the not-found icon and text are shown. An unsuccessful response keeps
     * whatever rows were there and shows a toast. Either way the loader is then hidden.
     */
    protected void handleOpenIssuesResponse(IssuesResponse response) {

        if (response.isSuccess()) {
            resolved_issues.clear();
            resolved_issues.addAll(response.getData());
            if (resolved_issues.size() == 0) {
                recyclerView.getAdapter().notifyDataSetChanged();
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No resolved issues found.");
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
     * The throwable is not inspected; every error shows the same toast and hides the loader,
     * leaving the list as it was.
     */
    protected void handleOpenIssuesResponseError(Throwable e) {
        Toast.makeText(getContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Without this, a response arriving after the view is torn down would still run the
        // handlers against detached views.
        super.onDestroyView();
        compositeSubscription.unsubscribe();
    }

}
