package com.cyrito.dexter.cyrito.model;

/**
 * Plain data holder for one comment on a post. Every field is reachable through a getter and
 * setter pair, and the class keeps no rule tying the fields to one another, so values such as
 * negatedTimestamp are only as consistent as whoever builds the object makes them.
 */
public class Comments {

    /*
     * comment is of type string
     */
    private String text;

    /*
     * name of the person that sent the comment
     */
    private String name;

    /*
     * timestamp of the comment in milliseconds from epoch
     */
    private long timestamp;

    /*
     * negated timestamp to sort by most recent comments
     */
    private long negatedTimestamp;

    /*
     * timestamp of the comment in milliseconds from epoch as a day
     */
    private long dayTimestamp;

    /*
     * user profile image
     */
    private String image;

    /*
     * email that identifies the sender
     */
    private String sennderemail;

    /*
     * The postKey (unique identifier) of the post this comment belongs to
     */
    private String postKey;

    /*
     * uid of the user who sent this comment
     */
    private String senderuid;

    /*
     * uid of the user who receives this comment
     */
    private String receiveruid;

    /*
     * unique identifier for the comment
     */
    private String commentkey;

    /*
     * name of the owner of this note/comment
     */
    private String ownerName;

    /*
     * time of the comment as text
     */
    private String currentTime;

    /*
     * image of the owner of this note/ comment
     */
    private String ownerImage;

    /*
     * a colour code for the owner's name
     */
    private int nameColor;

    /**
     * The empty constructor leaves every String null and every number zero. Code that maps stored
     * records onto this class by reflection needs it, so it should stay public and take no
     * arguments.
     */
    public Comments() {
    }

    /**
     * Parameters are copied one to one, but not in the order they are declared, so callers must
     * match by position with care. Several neighbouring arguments share type String, and a swap
     * between them compiles without any warning.
     */
    public Comments(String text, String name, long timestamp, long negatedTimestamp, long dayTimestamp, String image, String sennderemail, String postKey, String senderuid, String receiveruid, String commentkey, String ownerName, String currentTime, String ownerImage, int nameColor) {
        this.text = text;
        this.name = name;
        this.timestamp = timestamp;
        // Nothing here checks that negatedTimestamp equals -timestamp; the caller must pass it.
        // For example, a timestamp of 1000 should come with -1000, so that sorting ascending puts
        // the newest comment first.
        this.negatedTimestamp = negatedTimestamp;
        this.dayTimestamp = dayTimestamp;
        this.image = image;
        this.senderuid = senderuid;
        this.receiveruid = receiveruid;
        this.sennderemail = sennderemail;
        this.postKey = postKey;
        this.commentkey = commentkey;
        this.ownerName = ownerName;
        this.currentTime = currentTime;
        this.ownerImage = ownerImage;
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

    public void setNegatedTimestamp(long negatedTimestamp) {
        this.negatedTimestamp = negatedTimestamp;
    }

    public long getDayTimestamp() {
        return dayTimestamp;
    }

    public void setDayTimestamp(long dayTimestamp) {
        this.dayTimestamp = dayTimestamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The getter and setter keep the misspelled field name sennderemail. Renaming it would change
     * the property name that bean-style mappers see, so stored data under the old name would stop
     * matching.
     */
    public String getSennderemail() {
        return sennderemail;
    }

    public void setSennderemail(String sennderemail) {
        this.sennderemail = sennderemail;
    }

    public String getPostKey() {
        return postKey;
    }

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public String getSenderuid() {
        return senderuid;
    }

    public void setSenderuid(String senderuid) {
        this.senderuid = senderuid;
    }

    public String getCommentkey() {
        return commentkey;
    }

    public void setCommentkey(String commentkey) {
        this.commentkey = commentkey;
    }

    public String getReceiveruid() {
        return receiveruid;
    }

    public void setReceiveruid(String receiveruid) {
        this.receiveruid = receiveruid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    @Override
    public String toString() {
        // Every field is printed, email and uid included, so avoid logging this output where
        // personal data must not appear. Null fields print as the text null.
        return "Comments{" +
                "text='" + text + '\'' +
                ", name='" + name + '\'' +
                ", timestamp=" + timestamp +
                ", negatedTimestamp=" + negatedTimestamp +
                ", dayTimestamp=" + dayTimestamp +
                ", image='" + image + '\'' +
                ", sennderemail='" + sennderemail + '\'' +
                ", postKey='" + postKey + '\'' +
                ", senderuid='" + senderuid + '\'' +
                ", receiveruid='" + receiveruid + '\'' +
                ", commentkey='" + commentkey + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", currentTime='" + currentTime + '\'' +
                ", ownerImage='" + ownerImage + '\'' +
                ", nameColor=" + nameColor +
                '}';
    }
}
