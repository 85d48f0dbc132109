/*
 * Bean for one comment on a shared event; the same object also serves as the payload of a comment
 * notification. Besides the text and the sender's name, image and uid, it carries copies of the
 * event's key, owner, date, time, title and reference. A comment or notification can therefore
 * show its event without a second read. The three time fields are stored separately and nothing
 * here derives one from another, so writers must keep them consistent.
 */
package com.cyrito.dexter.cyrito.model;

/**
 * One comment on a shared event, stored under EventComments/<eventKey>/<commentKey>; also
 * the payload of the event comment and event comment like notifications.
 */
public class EventComment {

    private String text;
    private String name;
    private long timestamp;
    // -timestamp: ordering on it puts the newest comment first
    private long negatedTimestamp;
    // local midnight of timestamp
    private long dayTimestamp;
    private String image;
    private String email;
    private String eventKey;
    // uid of the sender
    private String uid;
    private String commentKey;
    // "hh:mm aa" time of sending
    private String currentTime;
    /**
     * These event fields are copies taken when the comment is written. A later edit to the event
     * does not reach comments already stored.
     */
    private String eventOwnerUid;
    private String eventTime;
    private String eventDate;
    private String eventTitle;
    private String eventReference;
    private int nameColor;

    /**
     * Leaves the strings null and the longs and nameColor at 0, values a mapper then overwrites
     * with whatever the record holds.
     */
    public EventComment() {
    }

    /**
     * Assigns each argument straight to its field in declaration order and derives nothing. The
     * caller must pass negatedTimestamp as -timestamp and dayTimestamp as that day's midnight, or
     * ordering and day grouping go wrong. Swapping two adjacent String arguments compiles without
     * error, so argument order matters.
     */
    public EventComment(String text, String name, long timestamp, long negatedTimestamp, long dayTimestamp, String image, String email, String eventKey, String uid, String commentKey, String currentTime, String eventOwnerUid, String eventTime, String eventDate, String eventTitle, String eventReference, int nameColor) {
        this.text = text;
        this.name = name;
        this.timestamp = timestamp;
        this.negatedTimestamp = negatedTimestamp;
        this.dayTimestamp = dayTimestamp;
        this.image = image;
        this.email = email;
        this.eventKey = eventKey;
        this.uid = uid;
        this.commentKey = commentKey;
        this.currentTime = currentTime;
        this.eventOwnerUid = eventOwnerUid;
        this.eventTime = eventTime;
        this.eventDate = eventDate;
        this.eventTitle = eventTitle;
        this.eventReference = eventReference;
        this.nameColor = nameColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getNegatedTimestamp() {
        return negatedTimestamp;
    }

    /**
     * Not checked against timestamp; changing either one without the other breaks newest-first
     * ordering.
     */
    public void setNegatedTimestamp(long negatedTimestamp) {
        this.negatedTimestamp = negatedTimestamp;
    }

    public long getDayTimestamp() {
        return dayTimestamp;
    }

    /**
     * Stored as given; the value is not recomputed from timestamp.
     */
    public void setDayTimestamp(long dayTimestamp) {
        this.dayTimestamp = dayTimestamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCommentKey() {
        return commentKey;
    }

    public void setCommentKey(String commentKey) {
        this.commentKey = commentKey;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getEventOwnerUid() {
        return eventOwnerUid;
    }

    public void setEventOwnerUid(String eventOwnerUid) {
        this.eventOwnerUid = eventOwnerUid;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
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

    public String getEventReference() {
        return eventReference;
    }

    public void setEventReference(String eventReference) {
        this.eventReference = eventReference;
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }
}
