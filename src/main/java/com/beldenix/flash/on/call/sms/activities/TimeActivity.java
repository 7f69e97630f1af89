/*
 * Shows the stored date/time ranges and builds new ones through a chain of four picker dialogs.
 * The add button creates a fresh newRange and arms fromTooDate; onDateSet fills the start date and
 * opens the end-date picker, then arms fromTooTime; onTimeSet fills the start time and opens the
 * end-time picker, and the last answer writes the range through DBHandler. After each add or
 * delete, refreshList reloads every row and rebuilds the adapter, so the list and the positions
 * that clicks report always come from the same fresh copy.
 */
package com.beldenix.flash.on.call.sms.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beldenix.flash.on.call.sms.R;
import com.beldenix.flash.on.call.sms.adapter.DateTimeListAdapter;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The stored date/time ranges, newest first. Add takes a range through four pickers (date from,
 * date to, time from, time to); clicking a card deletes its range.
 */
public class TimeActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, DateTimeListAdapter.OnItemClickListener {

    /**
     * Opened in onCreate and used for every read, insert and delete of ranges.
     */
    private DBHandler dbHandler;
    private RecyclerView recyclerView;
    /**
     * The rows behind the current adapter; onItemClick indexes into it, so it must be replaced
     * together with the adapter, as refreshList does.
     */
    private ArrayList<DateTimeModel> arrayList;
    /**
     * The range being built, filled across four picker callbacks; a new one replaces it on each
     * add click.
     */
    private DateTimeModel newRange;
    /**
     * While set, the next date or time answer is the start; each flag is cleared after its first
     * use, so the second answer of the pair fills the end.
     */
    private boolean fromTooDate, fromTooTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        dbHandler = new DBHandler(context);
        recyclerView = (RecyclerView) findViewById(R.id.time_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        findViewById(R.id.add_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newRange = new DateTimeModel();
                fromTooDate = true;
                // The flag is set before the dialog opens, so onDateSet treats its first answer as
                // the start date.
                showDatePicker(R.string.date_from);
            }
        });
        // Loads the rows at once, so stored ranges show before any add.
        refreshList();
    }

    private void refreshList() {
        // A copy of the rows in the order DBHandler gives them; a new adapter is built each time
        // instead of notifying the old one.
        arrayList = new ArrayList<>(dbHandler.getAllRows());
        DateTimeListAdapter dateTimeListAdapter = new DateTimeListAdapter(context, arrayList);
        dateTimeListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(dateTimeListAdapter);
    }

    private void showDatePicker(int title) {
        Calendar c = Calendar.getInstance();
        // Each picker opens on today's date.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getString(title));
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    private void showTimePicker(int title) {
        Calendar c = Calendar.getInstance();
        // False asks for a 12-hour dial, matching the AM/PM text stored below.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        timePickerDialog.setTitle(getString(title));
        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Dates are kept as yyyy-MM-dd, the form CallReceiverBroadcast parses.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the plus one: 5 January 2026 arrives as 2026, 0,
        // 5 and becomes "2026-01-05"; Locale.US keeps the digits ASCII.
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        if (fromTooDate) {
            newRange.setDateFrom(date);
            fromTooDate = false;
            showDatePicker(R.string.date_to);
        } else {
            newRange.setDateTo(date);
            // The end date completes the dates, so the time pair is armed next.
            fromTooTime = true;
            showTimePicker(R.string.time_from);
        }
    }

    /**
     * Times are written as MainActivity.onTimeSet writes them: hours above 12 less 12 with PM,
     * 12 unchanged with PM, 0 as 12 with AM, others unchanged with AM. The last picker stores
     * the range.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Worked cases: 13:05 gives "1:05 PM", 0:07 gives "12:07 AM", 12:30 gives "12:30 PM", 9:00
        // gives "9:00 AM"; only minutes are zero-padded and seconds are dropped.
        String time = (hourOfDay > 12 ? hourOfDay - 12 : hourOfDay == 0 ? 12 : hourOfDay) + ":" + (minute < 10 ? "0" : "") + minute + (hourOfDay >= 12 ? " PM" : " AM");
        if (fromTooTime) {
            newRange.setTimeFrom(time);
            fromTooTime = false;
            showTimePicker(R.string.time_to);
        } else {
            newRange.setTimeTo(time);
            // This is the only write, so a chain abandoned before the fourth picker leaves the
            // table unchanged.
            dbHandler.addTimeDate(newRange);
            refreshList();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is valid for arrayList because refreshList built the adapter from that same
        // list.
        dbHandler.deleteSingleRow(arrayList.get(position));
        refreshList();
    }
}
