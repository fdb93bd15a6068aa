/*
 * Lists companies and lets the user narrow them by typing into a SearchView and open one.
 * onCreateView shows the loader, wires the search listener and sets up the list with dividers and
 * this fragment as click listener. getCompanyList then fetches companies on the io scheduler and
 * handles the result on the main thread. Loaded companies go into the adapter's list and also into
 * the static DirectoryCompanyAdapter.companyArrayListFiltered. onClick reads that static list to
 * find the tapped company and starts CompanyProfileActivity with its alternate id. Every query
 * change is passed to the adapter's filter.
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
import co.obleza.livdo.model.classmodels.Company;
import co.obleza.livdo.model.responses.CompanyListResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.Interfaces.ItemClickListener;
import co.obleza.livdo.view.activities.CompanyProfileActivity;
import co.obleza.livdo.view.adapters.DirectoryCompanyAdapter;
import co.obleza.livdo.view.custom.SimpleDividerItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DirectoryCompanyFragment extends Fragment implements ItemClickListener {
    ArrayList<Company> companies = new ArrayList<>();
    DirectoryCompanyAdapter itemsAdapter;
    RecyclerView recyclerView;
    SearchView searchView;
    CompositeSubscription compositeSubscription;
    LinearLayout loader;


    public DirectoryCompanyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_directory_company, container, false);

        loader = rootView.findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        searchView = rootView.findViewById(R.id.searchbar);

        // A tap anywhere on the search view expands it for typing, not only a tap on its icon.
        searchView.setOnClickListener(view -> searchView.setIconified(false));
        // The listener refers to itemsAdapter, which is assigned just below; no query text can
        // arrive before onCreateView returns, so it is set by then.
        search(searchView);

        itemsAdapter = new DirectoryCompanyAdapter(companies);
        recyclerView = rootView.findViewById(R.id.rview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        // Routes row taps to onClick below.
        itemsAdapter.setClickListener(this);

        getCompanyList();

        return rootView;
    }

    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(view.getContext(), CompanyProfileActivity.class);
        // The position indexes the static filtered list, not companies, and the company's id is
        // sent as the "alternate_id" extra.
        intent.putExtra("alternate_id", DirectoryCompanyAdapter.companyArrayListFiltered.get(position).getAlternateId());
        startActivity(intent);

    }

    protected void getCompanyList() {
        compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" +
                Constants.token).getCompanies(Constants.token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleCompanyListResponse, this::handleErrorCompanyListResponse));
    }

    protected void handleCompanyListResponse(CompanyListResponse companyListResponse) {
        if (companyListResponse.isSuccess()) {

            // Refills the list the adapter was built with; a repeated call replaces the earlier
            // entries.
            companies.clear();
            companies.addAll(companyListResponse.getData());
            // Points the static filtered list at the same object as companies, so right after
            // loading both refer to one list; being static, the field is shared by every adapter
            // instance.
            DirectoryCompanyAdapter.companyArrayListFiltered = companies;
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }

        // Hidden on success and failure alike; the error handler does the same.
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorCompanyListResponse(Throwable e) {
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
                // Returning false leaves submit to SearchView's default handling; filtering has
                // already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every change, including clearing the text, which passes an empty
                // query.
                itemsAdapter.getFilter().filter(query);
                return true;
            }
        });
    }
}
