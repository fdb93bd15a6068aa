/*
 * Lets the user pick a date, a duration in half-hour steps and a run of time slots for one meeting
 * room, then submits that as a booking. onCreate reads the room id, price and any existing booking
 * from the launching intent, getSlotsList fetches the day's slots, handleBookingRoomResponse fills
 * slotLists and bookingRoomSlotData, and showGridView binds the grid and the duration, checkbox,
 * slot and confirm listeners. The selection lives in shared fields (booked_slot_indexes,
 * no_of_slots, status, confirm_button_toggle_flag), which the confirm button reads to build the
 * request that addMeetingRoomBooking sends. The booking reply leads to a success dialog, to the
 * payment screen, or to a credit-shortfall dialog from enablePayment.
 */
package co.obleza.livdo.view.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.BookingRoom;
import co.obleza.livdo.model.requests.MeetingRoomBookingRequest;
import co.obleza.livdo.model.requests.UpdateBookingRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.BookingRoomResponse;
import co.obleza.livdo.model.responses.MeetingRoomBookingResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MeetingRoomBookActivity extends AppCompatActivity {
    /**
     * myFormat is the pattern for the visible date label, myFormat1 the pattern for requests, and
     * date1 the selected date in yyyy-MM-dd form that getSlotsList sends to the server.
     */
    String myFormat,date1,myFormat1;
    TextView dateSelected_TV,booking_duration_TV,hour_TV,required_credits_TV,book_now_view_TV;
    Button duration_increment, duration_decrement;
    GridView gridView;
    LinearLayout book_now,loader;
    /**
     * time_selected is the start time of the booking being edited and is compared with each slot's
     * start time; no_of_credits_booking is that booking's length in hours, doubled to get its slot
     * count.
     */
    Double time_selected,no_of_credits_booking;
    /**
     * price is multiplied by the duration in hours to give the cash amount; date_change_check is 0
     * while an edited booking stays on its original date and 1 once another date is picked.
     */
    int price,date_change_check=0;
    /**
     * Number of half-hour slots in the current selection; it stays null until a slot is tapped or
     * an edited booking is preselected, which the checkbox listener checks before using it.
     */
    Integer no_of_slots;
    /**
     * Slot data from the server; its positions match slotLists and the grid's item positions, so
     * one index addresses all three.
     */
    ArrayList<BookingRoom> bookingRoomSlotData;
    ArrayList<String> slotLists=new ArrayList<>();
    CheckBox checkBox;
    SimpleDateFormat sdf,sdf1;
    /**
     * True only while a selection can be submitted; when false the confirm button shows a toast
     * instead of sending.
     */
    Boolean confirm_button_toggle_flag=false;
    /**
     * Grid positions of the current selection in ascending order; entry 0 gives the start time and
     * entry no_of_slots-1 gives the end time.
     */
    ArrayList<Integer> booked_slot_indexes=new ArrayList<>();
    UpdateBookingRequest updateBookingRequest=new UpdateBookingRequest();
    Intent intent;
    Date date_booked;

    CompositeSubscription compositeSubscription;

    //Creating an object for the class ProgressDialog
    //And declaring a dialog
    ProgressDialog progress;
    Dialog dialog;

    /**
     * myCalendar holds the selected date, today is fixed at creation time, and calendar keeps an
     * edited booking's original date so the date listener can compare against it.
     */
    Calendar myCalendar, today,calendar;
    /**
     * status goes into the booking request and is read by dialog_box: 1 after a slot range is
     * chosen, 2 after any reset or for cash payment, 0 while the shortfall dialog is open. A
     * nonzero booking_id means an existing booking is being edited, and intent_type 1 changes back
     * navigation.
     */
    int current_day,current_month,current_year,status=2,booking_id,id,intent_type;
    String date_booking,meeting_room_name,start_time,end_time;
    /**
     * no_of_credits is the user's balance read at creation; credit_diff is the number of hours to
     * pay in cash, set from the duration when the checkbox is unchecked or from the server reply
     * on a shortfall.
     */
    Double no_of_credits,credit_diff;
    ImageView calender_icon;

    /**
     * Multiplies dp by the screen density and truncates, e.g. 40 dp at density 2.75 gives 110
     * pixels.
     */
    public int convertDpToPixels(int dp) {
        return (int) (dp * this.getApplicationContext().getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_room_booking);

        //Setting all the xml elements into java object and initializing them
        loader=(LinearLayout)findViewById(R.id.loader);
        // The loader stays visible until one of the two slot-list handlers hides it.
        loader.setVisibility(View.VISIBLE);
        calender_icon=(ImageView)findViewById(R.id.calender_icon);
        dateSelected_TV =(TextView)findViewById(R.id.date);
        duration_increment =(Button)findViewById(R.id.duration_increment);
        duration_decrement =(Button)findViewById(R.id.duration_decrement);
        book_now=(LinearLayout)findViewById(R.id.book_now);
        book_now_view_TV=(TextView)findViewById(R.id.book_now_view);
        booking_duration_TV=(TextView)findViewById(R.id.booking_duration);
        hour_TV=(TextView)findViewById(R.id.hour);
        required_credits_TV=(TextView)findViewById(R.id.required_credits);
        required_credits_TV.setVisibility(View.INVISIBLE);
        // Reads the balance from MainActivity's static userDetails, so that must already be set
        // when this screen opens.
        no_of_credits= MainActivity.userDetails.getCredits();
        gridView=(GridView) findViewById(R.id.gridView);
        checkBox=(CheckBox)findViewById(R.id.checkBox);

        //Initialization of the progress dialog and dialog
        progress = new ProgressDialog(MeetingRoomBookActivity.this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        dialog = new Dialog(MeetingRoomBookActivity.this);

        // date picker activity
        myCalendar =  Calendar.getInstance();
        today =  Calendar.getInstance();
        calendar =  Calendar.getInstance();
        current_day=myCalendar.get(Calendar.DAY_OF_MONTH);
        current_month=myCalendar.get(Calendar.MONTH);
        current_year=myCalendar.get(Calendar.YEAR);
        // Creation time in milliseconds, used as the picker's minimum date so earlier days cannot
        // be chosen.
        long now = today.getTime().getTime();

        // The checkbox starts checked, so by default a booking is paid with credits rather than
        // charged in cash.
        checkBox.setChecked(true);

        //Getting the intents from the previous activity and storing the data into the java object
        intent=getIntent();
        meeting_room_name=intent.getStringExtra("meeting_room_name");
        // Missing extras fall back to id 1, price 1, booking_id 0 (a new booking) and intent_type
        // 0.
        id=intent.getIntExtra("id",1);
        time_selected=intent.getDoubleExtra("time_selected",0);
        booking_id=intent.getIntExtra("booking_id",0);
        no_of_credits_booking=intent.getDoubleExtra("no_of_credits",0);
        date_booking=intent.getStringExtra("date_booking");
        intent_type=intent.getIntExtra("intent_type",0);
        price=intent.getIntExtra("price",1);

        // For an edited booking the duration label shows its hours, the confirm area is
        // highlighted, and both calendars move to the booking's date.
        if(booking_id!=0){
            booking_duration_TV.setText(no_of_credits_booking+"");
            book_now.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            date_booked=new Date();
            // date_booking is parsed with an English month abbreviation, day and year; if parsing
            // fails the exception is printed and date_booked keeps the current time from new
            // Date().
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            try {
                date_booked = sdf2.parse(date_booking);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            myFormat1 = "yyyy-MM-dd";
            sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
            date1= sdf1.format(date_booked);
            // Setting both myCalendar and calendar to the booked date lets the date listener
            // detect when the user returns to the original day.
            myCalendar.setTime(date_booked);
            calendar.setTime(date_booked);
            myFormat = "dd MMM yy";
            sdf = new SimpleDateFormat(myFormat, Locale.US);
            // Day, month and year are compared one by one because the calendars also carry
            // time-of-day fields that would make a direct comparison fail.
            if((current_day == myCalendar.get(Calendar.DAY_OF_MONTH)) && (current_month == myCalendar.get(Calendar.MONTH))&& (current_year == myCalendar.get(Calendar.YEAR)))
            {
                dateSelected_TV.setText("Today");
            }
            else{
                dateSelected_TV.setText(sdf.format(myCalendar.getTime()));
            }
        }

        //Called when a date is picked in the calendar dialog
        final DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            myFormat = "dd MMM yy";
            sdf = new SimpleDateFormat(myFormat, Locale.US);
            // When editing, returning to the original date sets date_change_check to 0 so the
            // refetch preselects the booking's slots again; any other date sets 1 so nothing is
            // preselected.
            if(booking_id!= 0){
                if(calendar.get(Calendar.YEAR)== year && calendar.get(Calendar.MONTH)==monthOfYear && calendar.get(Calendar.DAY_OF_MONTH)==dayOfMonth){
                    date_change_check = 0;
                    confirm_button_toggle_flag=true;
                    book_now.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
                else{
                    date_change_check = 1;
                    confirm_button_toggle_flag=false;
                    book_now.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
            // Today's date shows the word "Today"; any other date is shown in dd MMM yy form.
            if((current_day == dayOfMonth) && (current_month == monthOfYear)&& (current_year == year))
            {
                dateSelected_TV.setText("Today");

                // Any date change resets the duration, so a previously chosen range never carries
                // over to the new day.
                booking_duration_TV.setText("0.5");
                book_now.setBackgroundColor(getResources().getColor(R.color.gray));
                book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));

                // slotLists must be emptied first because handleBookingRoomResponse appends to it;
                // without this the grid would list both days' slots.
                slotLists.clear();
                required_credits_TV.setVisibility(View.INVISIBLE);
                book_now_view_TV.setGravity(Gravity.CENTER);
                book_now_view_TV.setPadding(0,0,0,0);
                confirm_button_toggle_flag=false;
                // status 2 marks that no slot range is chosen yet.
                status=2;

                myFormat1 = "yyyy-MM-dd";
                sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
                // date1 is rebuilt from myCalendar before getSlotsList because the request reads
                // date1.
                date1= sdf1.format(myCalendar.getTime());
                getSlotsList();
            }
            else
            {
                dateSelected_TV.setText(sdf.format(myCalendar.getTime()));

                booking_duration_TV.setText("0.5");
                book_now.setBackgroundColor(getResources().getColor(R.color.gray));
                book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));

                slotLists.clear();
                required_credits_TV.setVisibility(View.INVISIBLE);
                book_now_view_TV.setGravity(Gravity.CENTER);
                book_now_view_TV.setPadding(0,0,0,0);
                confirm_button_toggle_flag=false;
                status=2;
                // Unlike the today branch, this branch also empties booked_slot_indexes before the
                // refetch.
                booked_slot_indexes.clear();

                myFormat1 = "yyyy-MM-dd";
                sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
                date1= sdf1.format(myCalendar.getTime());
                getSlotsList();
            }
        };

        //Opening up a calendar dialog box on clicking the imageview/icon
        calender_icon.setOnClickListener(v -> {
            // The picker opens on the currently selected date rather than on today.
            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), listener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            // Dates before the moment this screen was created are disabled in the picker.
            datePickerDialog.getDatePicker().setMinDate(now);
            datePickerDialog.show();
        });

        //Opening up a calendar dialog box on clicking the textview such as "Today"
        dateSelected_TV.setOnClickListener(v -> {
            // The date label opens the same picker with the same listener and minimum date as the
            // calendar icon.
            DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), listener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(now);
            datePickerDialog.show();
        });

        //Setting up the initial date to current date on loading and calling getSlotsList
        myFormat1 = "yyyy-MM-dd";
        sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
        date1= sdf1.format(myCalendar.getTime());

        getSlotsList();
    }

    //A function that fetches the slot list from the server for a particular meeting room
    //on the selected date
    protected void getSlotsList() {
        // Each call replaces compositeSubscription with a new instance holding only this request.
        compositeSubscription = new CompositeSubscription();

        // The token is used both to build the client and as a request argument; the slot range
        // comes from MainActivity.appConfigs' open and close times, so those configs must be
        // loaded.
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token)
                .getSlots(Constants.token,date1,id,MainActivity.appConfigs.getOpenTime(),MainActivity.appConfigs.getCloseTime())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                //This is a success response so we get a list of BookingRoom Class
                .subscribe(this::handleBookingRoomResponse, this::handleErrorBookingRoomResponse));
    }

    //handle response after fetching the list of slots pupulated for the room on a particular date
    protected void handleBookingRoomResponse(BookingRoomResponse bookingRoomResponse) {
        // On an unsuccessful reply only a toast appears and the grid keeps its previous adapter.
        if (bookingRoomResponse.isSuccess()) {
            // The data list is kept as-is so that grid position i refers to data entry i.
            bookingRoomSlotData = bookingRoomResponse.getData();
            for(int i=0;i<bookingRoomResponse.getData().size();i++){
                //getting list of slot timings and storing it in a java array object called slotLists
                slotLists.add(bookingRoomResponse.getData().get(i).getSlotName());

                //when an existing booking is being edited on its original date,
                //its slots are preselected starting from the booked start time
                if(booking_id != 0 && date_change_check==0 && time_selected.equals(bookingRoomResponse.getData().get(i).getStartTime())){
                    // Example: an edited 1.5-hour booking whose start matches slot 4 gives
                    // no_of_slots 3 and marks slots 4, 5 and 6 selected and not booked, recording
                    // them in booked_slot_indexes so they draw as the user's selection.
                    no_of_slots = (int) (no_of_credits_booking * 2);
                    for(int j=i;j<i+(no_of_credits_booking*2);j++){
                        bookingRoomResponse.getData().get(j).setIsSelected(true);
                        bookingRoomResponse.getData().get(j).setIsBooked(false);
                        confirm_button_toggle_flag=true;
                        booked_slot_indexes.add(j);
                    }
                }
            }
            showGridView(slotLists);
        } else {
            Toast.makeText(this, Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
        // The loader is hidden after both successful and unsuccessful replies.
        loader.setVisibility(View.INVISIBLE);
    }

    //if any error throws out while calling the APi it goes in this block
    protected void handleErrorBookingRoomResponse(Throwable error) {
        // Any network or parsing error reaches this handler and only shows a toast.
        Toast.makeText(this, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        loader.setVisibility(View.INVISIBLE);
    }

    //creating a gridview with all the slots and their available timings
    //this is the main function of the page component booking a slot
    protected void showGridView(ArrayList<String> slotList){
        // The adapter and all listeners below capture this list reference, so they work on the
        // slot data current when showGridView ran.
        ArrayList<BookingRoom> bookingRoomArrayList = bookingRoomSlotData;

        // Each cell is sized to the grid's column width, and its height and text shrink as the
        // number of slots grows.
        ArrayAdapter<String> slotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, slotList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the current item from ListView
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = gridView.getColumnWidth();
                // Example: 24 or fewer slots get 40 dp cells with 12 dp text, 25 to 36 slots get
                // 30 dp cells with 10 dp text, and more get 22 dp cells with 10 dp text.
                if (slotList.size() <= 24) {
                    params.height = convertDpToPixels(40);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                } else if ((slotList.size() <= 36) && (slotList.size() > 24)) {
                    params.height = convertDpToPixels(30);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else {
                    params.height = convertDpToPixels(22);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                }
                view.setLayoutParams(params);
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                view.setText(slotList.get(position));
                // Booked is checked first, so a booked slot always draws gray even if it is also
                // marked selected; selected slots use the accent color and free ones white.
                if(bookingRoomArrayList.get(position).isBooked()) {
                    view.setTextColor(getResources().getColor(R.color.white));
                    view.setBackgroundResource(R.drawable.textview_gray);
                }else if(!bookingRoomArrayList.get(position).isSelected()) {
                    view.setTextColor(getResources().getColor(R.color.darkblack));
                    view.setBackgroundResource(R.drawable.textview_white);
                }else {
                    view.setTextColor(getResources().getColor(R.color.white));
                    view.setBackgroundResource(R.drawable.textview_color_accent);
                }
                return view;
            }
        };

        // Setting the adapter causes the grid to lay out its cells and call getView for each one.
        gridView.setAdapter(slotAdapter);

        //plus button for increasing the booking duration
        duration_increment.setOnClickListener(v -> {
            // The duration exists only as the label's text and is parsed on every use; e.g. "1.0"
            // becomes "1.5".
            String s = ""+(Double.valueOf(String.valueOf(booking_duration_TV.getText())) + 0.5);
            booking_duration_TV.setText(s);
            book_now.setBackgroundColor(getResources().getColor(R.color.gray));
            book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));
            required_credits_TV.setVisibility(View.INVISIBLE);
            book_now_view_TV.setGravity(Gravity.CENTER);
            book_now_view_TV.setPadding(0, 0, 0, 0);
            status=2;
            confirm_button_toggle_flag = false;

            //if the value inside the textview box gets bigger, the previously selected slots
            // on the grid view will be made to its initial state
            //i.e : the bg colour will be changed to normal on the gridview.
            for(int i=0;i<bookingRoomArrayList.size();i++){
                TextView text = (TextView) gridView.getChildAt(i);
                if(bookingRoomArrayList.get(i).isBooked()) {
                    text.setTextColor(getResources().getColor(R.color.white));
                    text.setBackgroundResource(R.drawable.textview_gray);
                }else{
                    // Only unbooked slots lose their selected flag; booked slots are redrawn gray.
                    bookingRoomArrayList.get(i).setIsSelected(false);
                    text.setTextColor(getResources().getColor(R.color.darkblack));
                    text.setBackgroundResource(R.drawable.textview_white);
                }
            }

            //makes a decision whether the text be displayed as
            //0.5 hour or 0.5 hours depending on the value inside
            if(Double.valueOf(String.valueOf(booking_duration_TV.getText())) > 1){
                hour_TV.setText("hours");
            }else {
                hour_TV.setText("hour");
            }
        });

        //minus button for decreasing the booking duration
        duration_decrement.setOnClickListener(v -> {
            // The duration cannot go below 0.5; at 0.5 a toast appears and the label is left
            // unchanged.
            if(Double.valueOf(String.valueOf(booking_duration_TV.getText())) > 0.5) {
                String s = ""+(Double.valueOf(String.valueOf(booking_duration_TV.getText())) - 0.5);
                booking_duration_TV.setText(s);
                book_now.setBackgroundColor(getResources().getColor(R.color.gray));
                book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));
                required_credits_TV.setVisibility(View.INVISIBLE);
                book_now_view_TV.setGravity(Gravity.CENTER);
                book_now_view_TV.setPadding(0,0,0,0);
                status=2;
                confirm_button_toggle_flag=false;

                //if the value inside the textview box gets smaller, the previously selected slots
                // on the grid view will be made to its initial state
                //i.e : the bg colour will be changed to normal on the gridview.
                for(int i=0;i<bookingRoomArrayList.size();i++){
                    TextView text = (TextView) gridView.getChildAt(i);
                    if(bookingRoomArrayList.get(i).isBooked()) {
                        text.setTextColor(getResources().getColor(R.color.white));
                        text.setBackgroundResource(R.drawable.textview_gray);
                    }else{
                        bookingRoomArrayList.get(i).setIsSelected(false);
                        text.setTextColor(getResources().getColor(R.color.darkblack));
                        text.setBackgroundResource(R.drawable.textview_white);
                    }
                }
                
            }else {
                Toast.makeText(getApplicationContext(),"Booking Duration cannot be less than 0.5 hour", Toast.LENGTH_LONG).show();
            }

            //makes a decision whether the text be displayed as
            //0.5 hour or 0.5 hours depending on the value inside
            if(Double.valueOf(String.valueOf(booking_duration_TV.getText())) > 1){
                hour_TV.setText("hours");
            }else {
                hour_TV.setText("hour");
            }
        });

        //updates the text above the confirm button once slots are selected:
        //if the checkbox is checked the booking is paid with credits,
        //if not then the amount is charged
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The payment line is only updated while a selection exists, i.e. no_of_slots is
                // set and positive.
                if(no_of_slots!=null) {
                    if (no_of_slots > 0) {
                        Double time_diff = Double.valueOf(String.valueOf(booking_duration_TV.getText()));
                        // Example: duration 2.0 at price 150 shows "(2.0 credits will be
                        // deducted)" when checked and an amount of 300.0 when unchecked.
                        Double amount = time_diff * price;
                        if (isChecked) {
                            required_credits_TV.setVisibility(View.VISIBLE);
                            required_credits_TV.setText("(" + Double.valueOf(booking_duration_TV.getText().toString()) + " credits will be deducted)");
                            // While the payment line is visible the confirm text sits at the top
                            // with 5 px top padding; every reset puts it back to centered with no
                            // padding.
                            book_now_view_TV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            book_now_view_TV.setPadding(0, 5, 0, 0);
                        } else {
                            required_credits_TV.setVisibility(View.VISIBLE);
                            required_credits_TV.setText("(₹" + (amount) + " will be charged for this booking)");
                            book_now_view_TV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            book_now_view_TV.setPadding(0, 5, 0, 0);
                        }
                    }
                }
            }
        });

        //Every button on the gridview has a listener on it, if a click event occurs on any button
        //then the below statements will be executed.
        gridView.setOnItemClickListener((parent, view, position, row_id) -> {
            //number of half-hour slots covered by the chosen duration
            no_of_slots = (int) (Double.valueOf(String.valueOf(booking_duration_TV.getText())) * 2);
            // The tap must pass three checks in order: the tapped slot is free, the range fits
            // inside the list, and no slot in the range is booked.
            if (!bookingRoomArrayList.get(position).isBooked()) {
                // Example: with 10 slots, tapping position 8 for 3 slots needs index 10, which is
                // past the end, so "Slots not available" is shown.
                if ((position+no_of_slots -1) < bookingRoomArrayList.size()) {
                    if (validate_slot_range(position, no_of_slots, bookingRoomArrayList)) {
                        // Tapping a start slot that is already selected changes nothing.
                        if (!bookingRoomArrayList.get(position).isSelected()) {
                            confirm_button_toggle_flag = true;
                            book_now.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            // The previous selection is cleared before the new range is marked, so
                            // only one range is selected at a time.
                            if (booked_slot_indexes.size() > 0) {
                                for (int i = 0; i < booked_slot_indexes.size(); i++) {
                                    TextView text = (TextView) gridView.getChildAt(booked_slot_indexes.get(i));
                                    bookingRoomArrayList.get(booked_slot_indexes.get(i)).setIsSelected(false);
                                    text.setBackgroundResource(R.drawable.textview_white);
                                    text.setTextColor(getResources().getColor(R.color.darkblack));
                                }
                                booked_slot_indexes.clear();
                            }

                            //making the slot valid
                            for (int i = position; i < position + no_of_slots; i++) {
                                // status becomes 1 once a valid range is chosen; the payment line
                                // is rewritten on every pass with the same text.
                                status = 1;
                                Double amount = Double.valueOf(String.valueOf(booking_duration_TV.getText())) * price;

                                //checked: paid with credits, otherwise the amount is charged
                                if (checkBox.isChecked()) {
                                    required_credits_TV.setVisibility(View.VISIBLE);
                                    required_credits_TV.setText("(" + Double.valueOf(booking_duration_TV.getText().toString()) + " credits will be deducted)");
                                    book_now_view_TV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                    book_now_view_TV.setPadding(0, 5, 0, 0);
                                } else {
                                    required_credits_TV.setVisibility(View.VISIBLE);
                                    required_credits_TV.setText("(₹" + (amount) + " will be charged for this booking)");
                                    book_now_view_TV.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                    book_now_view_TV.setPadding(0, 5, 0, 0);
                                }

                                // Positions are added in ascending order, so entry 0 is the start
                                // slot and the last entry the end slot.
                                booked_slot_indexes.add(i);
                                TextView text1 = (TextView) gridView.getChildAt(i);
                                bookingRoomArrayList.get(i).setIsSelected(true);
                                text1.setBackgroundResource(R.drawable.textview_color_accent);
                                text1.setTextColor(getResources().getColor(R.color.white));
                            }

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Choose another start time", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Slots not available", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Slot is booked", Toast.LENGTH_LONG).show();
            }
        });

        //this has the Confirm button logic in it
        book_now_view_TV.setOnClickListener(view -> {
            // Without a selected range the request is not built and a toast asks for a start slot.
            if(!confirm_button_toggle_flag){
                Toast.makeText(getApplicationContext(), "Select starting slot", Toast.LENGTH_LONG).show();
            }else {
                progress.show();
                MeetingRoomBookingRequest meetingRoomBookingRequest = new MeetingRoomBookingRequest();
                meetingRoomBookingRequest.setId(id);
                meetingRoomBookingRequest.setTime_diff(Double.valueOf(String.valueOf(booking_duration_TV.getText())));
                // Start time is the first selected slot's name up to its first space and end time
                // is the last slot's name after its last space; e.g. "10:00 - 10:30" gives "10:00"
                // as start or "10:30" as end.
                start_time = bookingRoomArrayList.get(booked_slot_indexes.get(0)).getSlotName().substring(0, bookingRoomArrayList.get(booked_slot_indexes.get(0)).getSlotName().indexOf(' '));
                meetingRoomBookingRequest.setStart_time(start_time);
                // Reads entry no_of_slots-1, so booked_slot_indexes must hold at least as many
                // entries as no_of_slots.
                end_time = bookingRoomArrayList.get(booked_slot_indexes.get(no_of_slots-1)).getSlotName().substring((bookingRoomArrayList.get(booked_slot_indexes.get(no_of_slots-1)).getSlotName().lastIndexOf(' ')) + 1);
                meetingRoomBookingRequest.setEnd_time(end_time);
                meetingRoomBookingRequest.setStatus(status);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The request date comes from myCalendar in yyyy-MM-dd form.
                meetingRoomBookingRequest.setDate(sdf.format(myCalendar.getTime()));

                // Paying by credits keeps status 1; paying in cash sends status 2 and sets
                // credit_diff to the full duration so the whole booking is charged.
                if (checkBox.isChecked()) {
                    meetingRoomBookingRequest.setStatus(status);
                }else{
                    credit_diff = Double.valueOf(String.valueOf(booking_duration_TV.getText()));
                    meetingRoomBookingRequest.setStatus(2);
                }

                addMeetingRoomBooking(meetingRoomBookingRequest);
            }
        });
    }

    //this loop checks if there are any available slots or not based on the slot value of the gridview.
    //if any slot in the range is booked it returns false
    protected boolean validate_slot_range(int position, int slots, ArrayList<BookingRoom> bookingRoomArrayList){
        // Returns false at the first booked slot in position to position+slots-1; callers must
        // check the range fits the list first.
        for(int i=position;i<position+slots;i++){
            if(bookingRoomArrayList.get(i).isBooked()){
                return false;
            }
        }
        return true;
    }

    //Shown when the booking needs more credits: the dialog offers to cancel
    //or to buy credits and continue to payment
    protected void enablePayment(){
        ArrayList<BookingRoom> bookingRoomArrayList = bookingRoomSlotData;

        dialog.setContentView(R.layout.dialog_box_failed_booking);
        dialog.show();

        // status 0 marks the shortfall state while this dialog is open.
        status=0;

        ImageView close_button = (ImageView) dialog.findViewById(R.id.close_button);
        close_button.setOnClickListener(view1 -> dialog.dismiss());

        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        // Cancel resets the duration, selection state and confirm area, then refetches the slot
        // list for the same date.
        cancel.setOnClickListener(view2 -> {
            dialog.dismiss();
            booking_duration_TV.setText("0.5");
            book_now.setBackgroundColor(getResources().getColor(R.color.gray));
            book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));

            slotLists.clear();
            required_credits_TV.setVisibility(View.INVISIBLE);
            book_now_view_TV.setGravity(Gravity.CENTER);
            book_now_view_TV.setPadding(0,0,0,0);
            confirm_button_toggle_flag=false;
            getSlotsList();
        });

        Button buy_credits = (Button) dialog.findViewById(R.id.buy_credits);

        // The amount is fixed when the dialog opens, e.g. a shortfall of 1.0 at price 200 gives
        // 200.0.
        Double amount = credit_diff * price;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        // Start and end times are recomputed from the selection in the same way as in the confirm
        // button.
        start_time = bookingRoomArrayList.get(booked_slot_indexes.get(0)).getSlotName().substring(0,bookingRoomArrayList.get(booked_slot_indexes.get(0)).getSlotName().indexOf(' '));
        end_time = bookingRoomArrayList.get(booked_slot_indexes.get(no_of_slots-1)).getSlotName().substring((bookingRoomArrayList.get(booked_slot_indexes.get(no_of_slots-1)).getSlotName().lastIndexOf(' ')) + 1);

        // Passes the room, date, times, duration, amount and shortfall to the payment screen with
        // intent_id 2 and type 2, then closes this screen.
        buy_credits.setOnClickListener(view3 -> {
            Intent credits = new Intent(MeetingRoomBookActivity.this,ConfirmBookingPaymentActivity.class);

            System.out.println("asdf 1 " + price + "amount: " + amount + ", start: " + start_time + ", end: " + end_time + ", timedi: " + Double.valueOf(booking_duration_TV.getText().toString()) + ", date: " + sdf.format(myCalendar.getTime()) + "credit_diff" + credit_diff);

            credits.putExtra("intent_id",2);
            credits.putExtra("amount",amount);
            credits.putExtra("type",2);
            credits.putExtra("id",id);
            credits.putExtra("date",sdf.format(myCalendar.getTime()));
            credits.putExtra("start_time",start_time);
            credits.putExtra("end_time",end_time);
            credits.putExtra("msg","this booking");
            credits.putExtra("time_diff",Double.valueOf(booking_duration_TV.getText().toString()));
            credits.putExtra("credit_diff",credit_diff);
            startActivity(credits);
            finish();
        });

    }

    //sends the booking details such as id, timediff, start time, end time, status, date
    //to the server
    protected void addMeetingRoomBooking(MeetingRoomBookingRequest meetingRoomBookingRequest) {
        // Each booking request replaces compositeSubscription with a new instance holding only
        // this call.
        compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token)
                .bookMeetingRoom(Constants.token,meetingRoomBookingRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleAddMeetingRoomBookingResponse, this::handleErrorAddMeetingRoomBookingResponse));
    }

    protected void handleAddMeetingRoomBookingResponse(MeetingRoomBookingResponse meetingRoomBookingResponse) {
        // On success a cash booking goes to the payment screen with the new booking id, while a
        // credit booking shows the success dialog.
        if (meetingRoomBookingResponse.isSuccess()) {
            if(!checkBox.isChecked()){
                // credit_diff was set to the full duration on confirm, so e.g. 1.5 hours at price
                // 200 gives 300.0.
                Double amount = credit_diff * price;
                Intent credits_intent = new Intent(MeetingRoomBookActivity.this,ConfirmBookingPaymentActivity.class);
                credits_intent.putExtra("booking_id",meetingRoomBookingResponse.getData().getBooking_id());
                credits_intent.putExtra("intent_id",2);
                credits_intent.putExtra("amount",amount);
                credits_intent.putExtra("type",2);
                credits_intent.putExtra("credit_diff",credit_diff);
                credits_intent.putExtra("msg","meeting room booking");
                startActivity(credits_intent);
                finish();
            }else{
                dialog_box(meetingRoomBookingResponse.getMessage());
            }
        }
        else{
            //calling a pop up for payment as the credit diff is positive
            if(meetingRoomBookingResponse.getCreditDiff() > 0){
                credit_diff = meetingRoomBookingResponse.getCreditDiff();
                enablePayment();
            }
            else{
                Toast.makeText(getApplicationContext(),"Error: " + meetingRoomBookingResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The progress dialog opened by the confirm button is dismissed in every branch.
        progress.dismiss();
    }
    protected void handleErrorAddMeetingRoomBookingResponse(Throwable error) {
        // Network or parsing errors show a generic toast and dismiss the progress dialog.
        Toast.makeText(getApplicationContext(),Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        progress.dismiss();
    }

    //on updating the booking time from user bookings, the updated time will be reflected to the server
    protected void updateBooking(int booking_id) {
        // Sends updateBookingRequest for the given booking; the reply shows the success dialog or
        // the server's error message.
        compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token)
                .updateBookings(Constants.token,booking_id,updateBookingRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateBookingsResponse, this::handleErrorUpdateBookingsResponse));
    }

    protected void handleUpdateBookingsResponse(APIResponse apiResponse) {
        if(apiResponse.isSuccess()){
            // A successful update shows the same success dialog as a new booking.
            dialog_box(apiResponse.getMessage());
        }else{
            Toast.makeText(getApplicationContext(),"Error: " + apiResponse.getMessage(), Toast.LENGTH_LONG).show();
        }
        progress.dismiss();
    }

    protected void handleErrorUpdateBookingsResponse(Throwable error) {
        // Network or parsing errors show a generic toast and dismiss the progress dialog.
        Toast.makeText(getApplicationContext(),Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
        progress.dismiss();
    }

    //on successfull completion of the booking this dialog box is called
    protected void dialog_box(String message){
        // Fills the success dialog from start_time, end_time, myCalendar and status as they were
        // set while confirming.
        dialog.setContentView(R.layout.dialog_box_successful_booking);

        TextView congratulations_message_TV = (TextView) dialog.findViewById(R.id.congratulations_message);
        TextView booked_meeting_room_name_TV = (TextView) dialog.findViewById(R.id.booked_meeting_room_name);
        TextView booked_date_TV = (TextView) dialog.findViewById(R.id.booked_date);
        TextView booked_time_TV = (TextView) dialog.findViewById(R.id.booked_time);
        Button go_to_bookings = (Button) dialog.findViewById(R.id.go_to_bookings);
        TextView no_of_credits_deducted = (TextView) dialog.findViewById(R.id.no_of_credits_deducted);

        // Touches outside do not cancel the dialog, but the back key still cancels it and triggers
        // the listener below.
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling goes to BookingHistoryActivity with CLEAR_TOP; the button below does the same
        // but also passes intent_id 1.
        dialog.setOnCancelListener(dialog -> {
            Intent booking_his = new Intent(MeetingRoomBookActivity.this,BookingHistoryActivity.class);
            booking_his.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(booking_his);
            finish();
        });

        go_to_bookings.setOnClickListener(view -> {
            Intent booking_his = new Intent(MeetingRoomBookActivity.this,BookingHistoryActivity.class);
            booking_his.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            booking_his.putExtra("intent_id",1);
            startActivity(booking_his);
            finish();
        });

        congratulations_message_TV.setText(message);
        booked_time_TV.setText(" ("+start_time+" - "+end_time+")");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);

        booked_date_TV.setText(sdf.format(myCalendar.getTime()));
        booked_meeting_room_name_TV.setText(meeting_room_name);

        // The credits line is shown only when status is 1, i.e. the booking was paid with credits.
        if(status == 1) {
            no_of_credits_deducted.setText(Double.valueOf(booking_duration_TV.getText().toString())+" credits deducted");
        }else{
            no_of_credits_deducted.setVisibility(View.INVISIBLE);
        }

        dialog.show();

        // After the dialog is shown, the screen's selection state is reset and the slots are
        // refetched, so the grid behind it shows the new booking as booked.
        booking_duration_TV.setText("0.5");
        book_now.setBackgroundColor(getResources().getColor(R.color.gray));
        book_now_view_TV.setBackgroundColor(getResources().getColor(R.color.gray));

        slotLists.clear();
        required_credits_TV.setVisibility(View.INVISIBLE);
        book_now_view_TV.setGravity(Gravity.CENTER);
        book_now_view_TV.setPadding(0,0,0,0);
        confirm_button_toggle_flag=false;
        status=2;

        getSlotsList();
    }

    @Override
    public void onBackPressed() {
        // When intent_type is 1, the room list is started with CLEAR_TOP before the default back
        // handling finishes this screen.
        if(intent_type==1) {
            Intent back = new Intent(MeetingRoomBookActivity.this, MeetingRoomListActivity.class);
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
        }
        super.onBackPressed();
    }

    //handling back button click that is on the top left
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same path as the back key.
        onBackPressed();
        return true;
    }
}
