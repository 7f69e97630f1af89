/*
 * Plain holder for one range: TimeActivity fills the four strings, and DBHandler sets the id when
 * it reads a row back, as LibraryTest's row ids show.
 */
package com.beldenix.flash.on.call.sms.model;

/**
 * One stored date/time range: dates as yyyy-MM-dd, times as h:mm AM/PM.
 */
public class DateTimeModel {

    /**
     * Stays 0 on a model built in code until it comes back from the table.
     */
    private int id;
    private String timeFrom;
    private String timeTo;
    private String dateFrom;
    private String dateTo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }
}
