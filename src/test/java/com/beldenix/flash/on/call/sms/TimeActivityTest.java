/*
 * Adds two date and time ranges to TimeActivity through its chained pickers. Checks them both in
 * the database, through DBHandler, and in the RecyclerView. Then deletes one by clicking its card,
 * and checks that a reopened activity shows only the range that is left. The pickers are found as
 * fragments by tag, so every step idles the main looper to let the next dialog appear before it is
 * looked up.
 */
package com.beldenix.flash.on.call.sms;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.beldenix.flash.on.call.sms.activities.TimeActivity;
import com.beldenix.flash.on.call.sms.database.DBHandler;
import com.beldenix.flash.on.call.sms.model.DateTimeModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeActivityTest {

    /**
     * The OK button id in the picker library's layouts, used for the date and the time dialogs
     * alike.
     */
    private static final int OK = com.wdullaer.materialdatetimepicker.R.id.ok;

    @Before
    public void setUp() {
        // The returned application is not needed here.
        Device.setUp();
    }

    private static TimeActivity open() {
        TimeActivity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Picks a date as though its day were tapped, then presses OK. Months count from zero, so
     * month 11 is December: (2026, 11, 20) is stored as 2026-12-20.
     */
    private static void pickDate(TimeActivity activity, int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(OK).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Turns the dial to an hour from 0 to 23 and the given minute, then presses OK; the list shows
     * the result on a 12-hour clock.
     */
    private static void pickTime(TimeActivity activity, int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(hour, minute));
        picker.getDialog().findViewById(OK).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The add button leads through four dialogs in a fixed order: start date, end date on the next
     * day, start time at five past and end time at half past. Each lookup takes whichever dialog
     * holds the tag, so the calls must keep that order. For example, (1, 15, 7) gives 2026-12-01
     * to 2026-12-02, 3:05 PM to 7:30 AM.
     */
    private static void addRange(TimeActivity activity, int day, int hourFrom, int hourTo) {
        activity.findViewById(R.id.add_time).performClick();
        ShadowLooper.idleMainLooper();
        pickDate(activity, 2026, 11, day);
        pickDate(activity, 2026, 11, day + 1);
        pickTime(activity, hourFrom, 5);
        pickTime(activity, hourTo, 30);
    }

    /**
     * Reads a text view in the row at a visible position; fixed positions work while both rows fit
     * on the screen.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void addsListsAndDeletesRanges() {
        TimeActivity activity = open();
        // The end time 7:30 AM is earlier than the 3:05 PM start, and the range is stored as given
        // with no check against the start.
        addRange(activity, 1, 15, 7);
        addRange(activity, 20, 12, 22);

        // The range added second, which also has the later date, comes first both in the rows and
        // in the list.
        List<DateTimeModel> rows = new DBHandler(activity).getAllRows();
        assertEquals(2, rows.size());
        assertEquals("2026-12-20", rows.get(0).getDateFrom());
        assertEquals("10:30 PM", rows.get(0).getTimeTo());
        RecyclerView list = activity.findViewById(R.id.time_list);
        assertEquals(2, list.getChildCount());
        // The start fields carry the Date: and Time: prefixes, while the end fields show the bare
        // value.
        assertEquals("Date: 2026-12-20", text(list, 0, R.id.date_from));
        assertEquals("2026-12-21", text(list, 0, R.id.date_to));
        assertEquals("Time: 12:05 PM", text(list, 0, R.id.time_from));
        assertEquals("Time: 3:05 PM", text(list, 1, R.id.time_from));
        assertEquals("7:30 AM", text(list, 1, R.id.time_to));

        // Clicking a card deletes its range from the database, leaving only the day 1 range.
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        ShadowLooper.idleMainLooper();
        rows = new DBHandler(activity).getAllRows();
        assertEquals(1, rows.size());
        assertEquals("2026-12-01", rows.get(0).getDateFrom());

        // A fresh activity shows only that range, so the deletion was stored and not only removed
        // from the list.
        RecyclerView reopened = open().findViewById(R.id.time_list);
        assertEquals(1, reopened.getChildCount());
        assertEquals("Date: 2026-12-01", text(reopened, 0, R.id.date_from));
    }
}
