/*
 * Lists members, filterable through a SearchView, and opens the tapped member. onCreateView shows
 * the loader, wires search and sets up the list with dividers and this fragment as click listener.
 * getMembersList then fetches members on the io scheduler, with results handled on the main
 * thread. The handler refills members and points the static
 * DirectoryMemberAdapter.memberArrayListFiltered at that same list, which onClick reads by
 * position. Tapping the entry whose alternate id equals Constants.user_id opens AccountsActivity;
 * any other entry opens MemberProfileActivity with the id as the "alternate_id" extra.
 */
package co.obleza.livdo.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Member;
import co.obleza.livdo.model.responses.MemberListResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.activities.AccountsActivity;
import co.obleza.livdo.view.activities.MemberProfileActivity;
import co.obleza.livdo.view.adapters.DirectoryMemberAdapter;
import co.obleza.livdo.view.custom.SimpleDividerItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DirectoryMemberFragment extends Fragment implements ItemClickListener {
    /**
     * The adapter holds this exact list, so it is refilled in place.
     */
    ArrayList<Member> members = new ArrayList<>();
    DirectoryMemberAdapter itemsAdapter;
    RecyclerView recyclerView;
    SearchView searchView;
    /**
     * Created in getMembersList and unsubscribed in onDestroyView, which ends a request still in
     * flight.
     */
    CompositeSubscription compositeSubscription;
    LinearLayout loader;
    String src = "https://s3.ap-south-1.amazonaws.com/sample-mobile-app/header_first/1/1.jpg";


    public DirectoryMemberFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_directory_member, container, false);

        searchView = rootView.findViewById(R.id.search_bar);

        loader = rootView.findViewById(R.id.loader);
        // Hidden again by the response and error handlers.
        loader.setVisibility(View.VISIBLE);

        // Tapping anywhere on the search view opens it for input.
        searchView.setOnClickListener(view -> searchView.setIconified(false));
        search(searchView);

        itemsAdapter = new DirectoryMemberAdapter(members);
        recyclerView = rootView.findViewById(R.id.rview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Makes onClick receive the taps on rows.
        itemsAdapter.setClickListener(this);

        getMembersList();

        return rootView;
    }

    @Override
    public void onClick(View view, int position) {
        Intent intent;

        // equals is called on the member's own id, so a member with a null alternate id throws
        // NullPointerException here.
        if (DirectoryMemberAdapter.memberArrayListFiltered.get(position).getAlternateId().
                equals(Constants.user_id)) {
            // No extra is put for the user's own entry; AccountsActivity is started without an id.
            intent = new Intent(view.getContext(), AccountsActivity.class);
        } else {
            intent = new Intent(view.getContext(), MemberProfileActivity.class);
            intent.putExtra("alternate_id", DirectoryMemberAdapter.memberArrayListFiltered.get(position).getAlternateId());
        }

        startActivity(intent);
    }

    protected void getMembersList() {
        compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" +
                Constants.token).getMembers(Constants.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleMemberListResponse, this::handleErrorMemberListResponse));
    }

    protected void handleMemberListResponse(MemberListResponse memberListResponse) {
        if (memberListResponse.isSuccess()) {

            // Refills the list, so calling this again replaces the members already present.
            members.clear();
            members.addAll(memberListResponse.getData());
            // Shares one list object between the fragment and the static field right after
            // loading; the static field is common to every adapter instance, and the position in
            // onClick indexes it.
            DirectoryMemberAdapter.memberArrayListFiltered = members;
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            // Earlier rows stay as they were.
            Toast.makeText(getContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }

        loader.setVisibility(View.GONE);
    }

    protected void handleErrorMemberListResponse(Throwable e) {
        // The error is not logged; only the toast and the hidden loader result.
        Toast.makeText(getContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeSubscription.unsubscribe();
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // False hands submission to SearchView's default behavior.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs the adapter's filter on each keystroke, including an empty query after the
                // text is cleared.
                itemsAdapter.getFilter().filter(query);
                return true;
            }
        });
    }


}
