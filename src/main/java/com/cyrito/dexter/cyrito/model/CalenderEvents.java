/*
 * Plain bean for one shared calendar event. It has an empty constructor and a getter and setter
 * for each field, so stored data can be mapped onto it and written back by property name. Absent
 * text fields stay null and an absent count stays 0.
 */
package com.cyrito.dexter.cyrito.model;

/**
 * One shared calendar event, stored under shared_events/<uid>/<eventKey>.
 */
public class CalenderEvents {

    private String eventDate;
    private String eventTitle;
    private String eventTime;
    // uid of the event's owner
    private String userId;
    /**
     * Same value as the <eventKey> segment of the event's stored path, kept on the object so a
     * list item can address its own node.
     */
    private String eventKey;
    private String eventReference;
    // kept by transactions on new and deleted comments
    private int eventCommentCount;

    /**
     * Sets nothing, which leaves every String null and eventCommentCount at 0 until the fields are
     * filled.
     */
    public CalenderEvents() {
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getEventReference() {
        return eventReference;
    }

    public void setEventReference(String eventReference) {
        this.eventReference = eventReference;
    }

    public int getEventCommentCount() {
        return eventCommentCount;
    }

    /**
     * Overwrites the count outright, with no check that it matches the comments actually stored.
     */
    public void setEventCommentCount(int eventCommentCount) {
        this.eventCommentCount = eventCommentCount;
    }
}
