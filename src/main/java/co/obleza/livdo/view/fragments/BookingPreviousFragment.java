/*
 * Shows the user's past bookings. onCreateView builds the list with the loader visible, then
 * getPreviousBookings requests bookings from the REST repository with the token, today's date as
 * yyyy-MM-dd and the argument 2. The call runs on the io scheduler and the handlers run on the
 * main thread. A successful response refills the list and toggles the not-found views, an
 * unsuccessful one only shows a toast, and an error logs and shows a toast; each of these paths
 * hides the loader. onDestroyView unsubscribes so no handler touches views after they are gone.
 */
package co.obleza.livdo.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.Bookings;
import co.obleza.livdo.model.responses.PreviousBookingsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.BookingPreviousAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Past bookings are loaded once when the view is created. The adapter wraps bookings_previous
 * itself, so results replace its rows in place and the adapter is then notified.
 */
public class BookingPreviousFragment extends Fragment {
    /**
     * The same list object is handed to the adapter, so it must be changed in place, never
     * reassigned, for the adapter to see new rows.
     */
    ArrayList<Bookings> bookings_previous = new ArrayList<>();
    BookingPreviousAdapter itemsAdapter;
    RecyclerView recyclerView;
    /**
     * Replaced by each getPreviousBookings call; onDestroyView unsubscribes only the most recent
     * one.
     */
    CompositeSubscription compositeSubscription;
    LinearLayout loader;
    Calendar calendar;
    SimpleDateFormat sdf1;
    String myFormat1;
    TextView not_found_message_TV;
    ImageView ic_not_found;

    public BookingPreviousFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_booking_previous, container, false);

        ic_not_found = rootView.findViewById(R.id.ic_not_found);
        not_found_message_TV = rootView.findViewById(R.id.not_found_message);

        loader = rootView.findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        itemsAdapter = new BookingPreviousAdapter(bookings_previous);
        recyclerView = rootView.findViewById(R.id.rview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        calendar = Calendar.getInstance();
        myFormat1 = "yyyy-MM-dd";
        // Locale.US keeps the date digits in ASCII whatever the device language; the date comes
        // from the device clock and default time zone.
        sdf1 = new SimpleDateFormat(myFormat1, Locale.US);


        // Called last so the adapter, views and formatter that the request and its handler use are
        // all set.
        getPreviousBookings();

        return rootView;
    }

    protected void getPreviousBookings() {
        compositeSubscription = new CompositeSubscription();

        // Runs the network call on the io scheduler and delivers the result on the main thread,
        // where the handlers may change views.
        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" +
                Constants.token).getPreviousBookings(Constants.token, sdf1.format(calendar.getTime()), 2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handlePreviousBookingsResponse, this::handleErrorPreviousBookingsResponse));
    }

    protected void handlePreviousBookingsResponse(PreviousBookingsResponse previousBookingsResponse) {
        if (previousBookingsResponse.isSuccess()) {
            // Replaces the rows of an earlier fetch, as when the view is created again. A null
            // getData() makes addAll throw a NullPointerException.
            bookings_previous.clear();
            bookings_previous.addAll(previousBookingsResponse.getData());
            // Checked after filling, so an empty success shows the not-found icon and message
            // instead of rows.
            if (bookings_previous.size() == 0) {
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No previous bookings found.");
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            // The list and the not-found views keep their earlier state.
            Toast.makeText(getContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }

        loader.setVisibility(View.GONE);
    }

    protected void handleErrorPreviousBookingsResponse(Throwable e) {
        // String.valueOf turns a null message into the text "null" rather than passing null to the
        // log.
        Log.e("asdf lljj55", String.valueOf(e.getLocalizedMessage()));
        Toast.makeText(getContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription exists here because onCreateView always calls getPreviousBookings
        // before the view can be destroyed.
        compositeSubscription.unsubscribe();
    }

}
