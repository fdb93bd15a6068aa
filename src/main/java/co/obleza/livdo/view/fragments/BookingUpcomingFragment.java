/*
 * Shows the user's upcoming bookings. onCreateView sets up the list with the loader showing, and
 * getUpcomingBookings requests bookings for today's date as yyyy-MM-dd with the argument 1, on the
 * io scheduler, handling the result on the main thread. A successful response replaces the list
 * contents and shows either rows or the not-found icon and message. An unsuccessful response or an
 * error shows a toast and keeps the rows already there. Every handler hides the loader, and
 * onDestroyView cancels the request.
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
import co.obleza.livdo.model.classmodels.Bookings;
import co.obleza.livdo.model.responses.UpcomingBookingsResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.adapters.BookingUpcomingAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BookingUpcomingFragment extends Fragment {

    ImageView ic_not_found;

    /**
     * Shared with the adapter by reference, so the handler clears and refills it rather than
     * assigning a new list.
     */
    ArrayList<Bookings> bookings_upcoming = new ArrayList<>();
    BookingUpcomingAdapter itemsAdapter;
    RecyclerView recyclerView;
    /**
     * Created anew by each getUpcomingBookings call; onDestroyView unsubscribes the latest one.
     */
    CompositeSubscription compositeSubscription;
    LinearLayout loader;
    Calendar calendar;
    SimpleDateFormat sdf1;
    String myFormat1;
    TextView not_found_message_TV;

    public BookingUpcomingFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_booking_upcoming, container, false);

        loader = rootView.findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);

        ic_not_found = rootView.findViewById(R.id.ic_not_found);
        not_found_message_TV = rootView.findViewById(R.id.not_found_message);

        itemsAdapter = new BookingUpcomingAdapter(bookings_upcoming);
        recyclerView = rootView.findViewById(R.id.rview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemsAdapter);

        calendar = Calendar.getInstance();
        myFormat1 = "yyyy-MM-dd";
        // The request sends only the date part of the current moment, formatted with Locale.US so
        // the digits are not localized.
        sdf1 = new SimpleDateFormat(myFormat1, Locale.US);

        // Runs after the adapter and formatter exist, since the request formats the date and the
        // handler updates the adapter.
        getUpcomingBookings();

        return rootView;
    }

    public void getUpcomingBookings() {
        compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" +
                Constants.token).getUpcomingBookings(Constants.token, sdf1.format(calendar.getTime()), 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpcomingBookingsResponse, this::handleErrorUpcomingBookingsResponse));
    }

    protected void handleUpcomingBookingsResponse(UpcomingBookingsResponse upcomingBookingsResponse) {
        if (upcomingBookingsResponse.isSuccess()) {
            // Replaces what the list held from an earlier fetch. A null getData() throws a
            // NullPointerException here.
            bookings_upcoming.clear();
            bookings_upcoming.addAll(upcomingBookingsResponse.getData());
            // Tested after filling, so an empty successful result swaps the list for the not-found
            // icon and message.
            if (bookings_upcoming.size() == 0) {
                ic_not_found.setVisibility(View.VISIBLE);
                not_found_message_TV.setVisibility(View.VISIBLE);
                not_found_message_TV.setText("No upcoming bookings found.");
                // Notified even when empty so rows from an earlier fetch disappear from view.
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                ic_not_found.setVisibility(View.GONE);
                not_found_message_TV.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        } else {
            // The rows and the not-found views keep whatever state they had.
            Toast.makeText(getContext(), Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorUpcomingBookingsResponse(Throwable e) {
        // The Throwable is not logged; only the toast and the hidden loader result.
        Toast.makeText(getContext(), Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending request so its handlers do not reach views that no longer exist.
        compositeSubscription.unsubscribe();
    }
}
