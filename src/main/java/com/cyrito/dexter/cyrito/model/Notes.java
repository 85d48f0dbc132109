/*
 * Holds one note's text, image and author fields, its like and comment counts, and the keys that
 * locate it. The public and private keys are separate fields, so the same object can describe a
 * note in either place. The empty constructor serves mapping from stored data, and the full
 * constructor builds a new note in one call.
 */
package com.cyrito.dexter.cyrito.model;

/**
 * One note as stored under Notes/<key>, SharedNotes/<uid>/<key> and Private/<uid>/<key>. The
 * property names are the database keys. userName is also a public field, read directly by the
 * list adapters; the field and its getter stand for the one key userName.
 */
public class Notes {

    private String date;
    private String time;
    private String title;
    private String desc;
    private String image;
    /**
     * Code may set this field directly or through setUserName; both change the same value.
     */
    public String userName;
    private String userImage;
    /**
     * Holds a stored number, not a live count, so it changes only when a writer updates it.
     */
    private int likeCount;
    private int commentCount;
    private String uid;
    // key of the note under Notes and SharedNotes/<uid>
    private String publicNotesKey;
    // key of the note under Private/<uid>
    private String privateNotesKey;
    private String imageThumbNail;
    // time posted as text; lists sort on it as a string, newest first
    private String datePosted;

    /**
     * Leaves the counts at 0 and every string null until fields are mapped in.
     */
    public Notes() {
    }

    /**
     * Copies all fourteen arguments in order. The counts start at whatever the caller passes, and
     * the two keys may be null for a note that exists in only one place.
     */
    public Notes(String date, String time, String title, String desc, String image, String userName, String userImage, int likeCount, int commentCount, String uid, String publicNotesKey, String privateNotesKey, String imageThumbNail, String datePosted) {
        this.date = date;
        this.time = time;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.userName = userName;
        this.userImage = userImage;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.uid = uid;
        this.publicNotesKey = publicNotesKey;
        this.privateNotesKey = privateNotesKey;
        this.imageThumbNail = imageThumbNail;
        this.datePosted = datePosted;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPublicNotesKey() {
        return publicNotesKey;
    }

    public void setPublicNotesKey(String publicNotesKey) {
        this.publicNotesKey = publicNotesKey;
    }

    public String getPrivateNotesKey() {
        return privateNotesKey;
    }

    public void setPrivateNotesKey(String privateNotesKey) {
        this.privateNotesKey = privateNotesKey;
    }

    public String getImageThumbNail() {
        return imageThumbNail;
    }

    public void setImageThumbNail(String imageThumbNail) {
        this.imageThumbNail = imageThumbNail;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }
}
