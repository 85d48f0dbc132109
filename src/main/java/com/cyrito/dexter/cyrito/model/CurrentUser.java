/*
 * Bean used for several stored shapes: friend cards, request cards and request notifications. Any
 * one record fills only the fields its shape carries. The empty constructor and paired accessors
 * let stored data be mapped onto it. Every field is a String, so anything a record omits stays
 * null rather than taking a default.
 */
package com.cyrito.dexter.cyrito.model;

/**
 * A user card: a friend under Friends/<uid>/<friendUid>, a request under Requests/<to>/<from>
 * and the friend request and request reply notification payloads.
 */
public class CurrentUser {

    private String name;
    private String image;
    private String email;
    private String status;
    /**
     * Does not say on its own whose uid this is; for a notification, the recipient is in
     * receiverUid.
     */
    private String uid;
    // text shown on a friend request row
    private String requestText;
    // uid the notification goes to
    private String receiverUid;
    // key of the notification node
    private String requestKey;
    // yyyy-MM-dd'T'HH:mm:ssZ text
    private String datePosted;
    // "true"/"false" flags, as in Profiles
    private String showEmail;
    private String showGender;
    private String showPhone;

    /**
     * Leaves every field null, so code reading an optional field such as requestText must allow
     * for null.
     */
    public CurrentUser() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRequestText() {
        return requestText;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    public String getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }

    public String getShowEmail() {
        return showEmail;
    }

    public void setShowEmail(String showEmail) {
        this.showEmail = showEmail;
    }

    public String getShowGender() {
        return showGender;
    }

    public void setShowGender(String showGender) {
        this.showGender = showGender;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public void setShowPhone(String showPhone) {
        this.showPhone = showPhone;
    }
}
