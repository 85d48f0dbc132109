package com.cyrito.dexter.cyrito.model;

/**
 * One saved quote of the day, a row of the local quotes table.
 */
public class Quote {

    /**
     * The fields are filled one by one through the setters after the empty constructor has run.
     */
    private String quote;
    private String date;
    private String datePosted;

    public Quote() {
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }
}
