/*
 * Lets the user pick a date, no earlier than today, and a time for a day pass, and shows each as
 * text. The date listener writes myCalendar, selected_date and the date text. selectTime opens
 * only once that text is set, and then stores the TimePicker widget itself in selected_time. Book
 * Now reads both, builds a GregorianCalendar from them and turns it into epoch milliseconds.
 */
package co.obleza.livdo.view.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.obleza.livdo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DaypassActivity extends AppCompatActivity {

    TextView visits_data_TV,select_time_TV,select_date_TV,time_left_TV;
    ImageView calendar_icon,time_icon;
    Button book_now_btn;
    Calendar myCalendar,today;
    String myFormat,hours;
    SimpleDateFormat sdf;
    /**
     * Epoch milliseconds at creation, used as the picker's minimum so that days before today are
     * disabled.
     */
    long min_date;
    /**
     * The picker widget from the last time callback, read later for hour and minute; it is null
     * until a time is chosen, which Book Now checks.
     */
    TimePicker selected_time;
    /**
     * Starts as now; after a date is picked it is the same object as myCalendar.
     */
    Calendar selected_date;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daypass);
        visits_data_TV = (TextView)findViewById(R.id.visits_data_tv);
        select_date_TV = (TextView)findViewById(R.id.date_tv);
        select_time_TV = (TextView)findViewById(R.id.time_tv);
        time_left_TV = (TextView)findViewById(R.id.time_left_tv);
        time_icon = (ImageView)findViewById(R.id.time_icon);
        calendar_icon = (ImageView)findViewById(R.id.calendar_icon);
        book_now_btn = (Button)findViewById(R.id.book_now_btn);
        myCalendar = Calendar.getInstance();
        today = Calendar.getInstance();
        selected_date = Calendar.getInstance();
        min_date = today.getTime().getTime();

        DatePickerDialog.OnDateSetListener date_listner =
                (view, year, month, day) -> {
                // A fresh instance keeps the current hour and minute, and only year, month and day
                // are replaced; month is zero-based, as the picker reports it.
                myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                myFormat = "dd/MM/yyyy";

                sdf = new SimpleDateFormat(myFormat, Locale.US);
                selected_date = myCalendar;
                select_date_TV.setText(sdf.format(selected_date.getTime()));

        };

        // Both the icon and the text open the picker at the last chosen date, or at today before
        // any pick.
        calendar_icon.setOnClickListener(view -> {
            DatePickerDialog dpd = new DatePickerDialog(this, date_listner,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.getDatePicker().setMinDate(min_date);
            dpd.show();
        });
        select_date_TV.setOnClickListener(view -> {
            DatePickerDialog dpd = new DatePickerDialog(this, date_listner,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.getDatePicker().setMinDate(min_date);
            dpd.show();
        });

        select_time_TV.setOnClickListener(view -> {
            selectTime();
        });
        time_icon.setOnClickListener(view -> {
            selectTime();
        });

        book_now_btn.setOnClickListener(view -> {

            if (selected_time == null) {
                Toast.makeText(getApplicationContext(),"Select start time",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Seconds and milliseconds are zero, so time 09:05 gives 09:05:00.000 on the chosen
            // day in the device's default time zone.
            Calendar mom = new GregorianCalendar(selected_date.get(Calendar.YEAR),
                    selected_date.get(Calendar.MONTH), selected_date.get(Calendar.DAY_OF_MONTH),
                    selected_time.getCurrentHour(),selected_time.getCurrentMinute());
            long timeInMillis = mom.getTimeInMillis();
            System.out.println("asdf "+timeInMillis);
        });

    }

    protected void selectTime(){

        // A time can be chosen only while the date text is non-empty, which the date listener
        // ensures after a pick.
        if(select_date_TV.getText().toString().length()>0){

            Calendar mcurrentTime = Calendar.getInstance();
            int Hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            // The dialog opens at the current time in 12-hour mode, but selectedHour arrives as
            // 0–23, so the text always shows the 24-hour form.
            TimePickerDialog mTimePicker=new TimePickerDialog(this,
                    (timePicker, selectedHour, selectedMinute) -> {
                            selected_time= timePicker;
                            // Both parts are zero-padded to two digits: hour 9 and minute 5 show
                            // as "09:05", and hour 14 and minute 30 as "14:30".
                            if(selectedHour<10)
                                hours = "0"+String.valueOf(selectedHour);
                            else
                                hours = String.valueOf(selectedHour);

                            select_time_TV.setText(hours+":"
                                    + (selectedMinute<10 ? "0"+selectedMinute : String.valueOf(selectedMinute)));
                    }, Hour, minute, false);

            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        }
        else{
            Toast.makeText(getApplicationContext(),"Select start date",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
