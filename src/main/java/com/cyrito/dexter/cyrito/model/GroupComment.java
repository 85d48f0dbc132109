/*
 * Holds one message posted to a group as a plain mutable bean: who sent it and how their name and
 * picture look, which group it went to and how that group looks, the text, any image links, and
 * three numeric times plus a text time. Values go in through the full constructor or the setters
 * and come back out through the getters unchanged. No field is computed from another. Keeping
 * timestamp, negatedTimestamp, dayTimestamp and currentTime consistent, and pairing imageUrls with
 * imageUrlsThumb, is left to the code that fills the object. toString writes all twenty-one fields
 * into one string.
 */
package com.cyrito.dexter.cyrito.model;

import java.util.ArrayList;

/*
 * This class is used to define the various attributes of group comments
 */

public class GroupComment {

    /*
     * Comment that has been sent, a text message.
     */
    private String comment;

    /*
     * name of the sender of the message
     */
    private String senderName;

    /*
     * image of the sender
     */
    private String senderImage;

    /*
     * image of the sender's thumb nail
     */
    private String senderImageThumb;

    /*
     * email to uniquely identify this user
     */
    private String senderEmail;

    /*
     * uid to uniquely identify this user
     */
    private String senderUid;

    /*
     * colour for the profile name of this user
     */
    private int senderNameColor;


    /*
     * id of the group
     */
    private String groupKey;

    /*
     * id of the comment
     */
    private String commentKey;

    /*
     * name of the group
     */
    private String groupName;

    /*
     * image thumb of the group
     */
    private String groupImageThumb;

    /*
     * image of the group
     */
    private String groupImage;

    /*
     * time when the message was sent.
     */
    private String currentTime;

    /*
     * type of the message that was sent
     */
    private String messageType;

    /*
     * time the group was created
     */
    private String groupDateCreated;

    /*
     * the Uid of the user who created the group
     */
    private String groupCreatorId;

    /*
     * list of image url's being sent to this group
     */
    private ArrayList<String> imageUrls;

    /*
     * list of thumb image url's being sent in this message
     */
    private ArrayList<String> imageUrlsThumb;

    /*
     * timestamp of the comment
     */
    private long timestamp;

    /*
     * negated timestamp to sort by most recent comments
     */
    private long negatedTimestamp;

    /*
     * timestamp of the comment as a day
     */
    private long dayTimestamp;

    /**
     * Leaves every field at its Java default: null for the Strings and lists, 0 for
     * senderNameColor and the three long times. An instance built this way must be filled through
     * the setters before its getters return anything useful.
     */
    public GroupComment() {
    }

    /**
     * Takes all twenty-one values by position in this order: the comment text, the sender fields,
     * the keys and group fields, currentTime and messageType, the group's creation date and
     * creator, the two lists, then the three longs. Many neighbouring parameters are Strings, so
     * passing groupName where commentKey belongs still compiles and only shows up as wrong data.
     */
    public GroupComment(String comment, String senderName, String senderImage, String senderImageThumb, String senderEmail, String senderUid, int senderNameColor, String groupKey, String commentKey, String groupName, String groupImageThumb, String groupImage, String currentTime, String messageType, String groupDateCreated, String groupCreatorId, ArrayList<String> imageUrls, ArrayList<String> imageUrlsThumb, long timestamp, long negatedTimestamp, long dayTimestamp) {
        this.comment = comment;
        this.senderName = senderName;
        this.senderImage = senderImage;
        this.senderImageThumb = senderImageThumb;
        this.senderEmail = senderEmail;
        this.senderUid = senderUid;
        this.senderNameColor = senderNameColor;
        this.groupKey = groupKey;
        this.commentKey = commentKey;
        this.groupName = groupName;
        this.groupImageThumb = groupImageThumb;
        this.groupImage = groupImage;
        this.currentTime = currentTime;
        this.messageType = messageType;
        this.groupDateCreated = groupDateCreated;
        this.groupCreatorId = groupCreatorId;
        // The lists are stored as the very objects passed in, not copies. A caller that keeps its
        // list and changes it later changes what this comment reports, and a null argument stays
        // null.
        this.imageUrls = imageUrls;
        this.imageUrlsThumb = imageUrlsThumb;
        // The three longs are stored exactly as given; nothing checks that negatedTimestamp is
        // minus timestamp or that dayTimestamp matches the same day.
        this.timestamp = timestamp;
        this.negatedTimestamp = negatedTimestamp;
        this.dayTimestamp = dayTimestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public String getSenderImageThumb() {
        return senderImageThumb;
    }

    public void setSenderImageThumb(String senderImageThumb) {
        this.senderImageThumb = senderImageThumb;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public int getSenderNameColor() {
        return senderNameColor;
    }

    public void setSenderNameColor(int senderNameColor) {
        this.senderNameColor = senderNameColor;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getCommentKey() {
        return commentKey;
    }

    public void setCommentKey(String commentKey) {
        this.commentKey = commentKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImageThumb() {
        return groupImageThumb;
    }

    public void setGroupImageThumb(String groupImageThumb) {
        this.groupImageThumb = groupImageThumb;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    /**
     * currentTime is text kept apart from the numeric timestamp, so updating one through its
     * setter leaves the other as it was.
     */
    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * messageType may be any String; this class defines no allowed values and never checks it
     * against comment or imageUrls.
     */
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getGroupDateCreated() {
        return groupDateCreated;
    }

    public void setGroupDateCreated(String groupDateCreated) {
        this.groupDateCreated = groupDateCreated;
    }

    public String getGroupCreatorId() {
        return groupCreatorId;
    }

    public void setGroupCreatorId(String groupCreatorId) {
        this.groupCreatorId = groupCreatorId;
    }

    /**
     * Returns the stored list itself, so adding or removing through the result changes this
     * object. It is null when neither the constructor nor setImageUrls supplied a list.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<String> getImageUrlsThumb() {
        return imageUrlsThumb;
    }

    /**
     * Replaces only the thumbnail list and leaves imageUrls untouched. A caller changing the
     * images must call both setters to keep the two lists in step.
     */
    public void setImageUrlsThumb(ArrayList<String> imageUrlsThumb) {
        this.imageUrlsThumb = imageUrlsThumb;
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
     * Nothing here derives this from timestamp; whoever fills the object must set it. For
     * timestamps 1000 and 2000, storing -1000 and -2000 means an ascending sort on this field puts
     * the 2000 comment first.
     */
    public void setNegatedTimestamp(long negatedTimestamp) {
        this.negatedTimestamp = negatedTimestamp;
    }

    public long getDayTimestamp() {
        return dayTimestamp;
    }

    public void setDayTimestamp(long dayTimestamp) {
        this.dayTimestamp = dayTimestamp;
    }

    /**
     * Builds the text by plain concatenation. String fields are wrapped in single quotes, so a
     * null one prints as 'null'. The lists print through ArrayList.toString, for example
     * imageUrls=[a, b], and numbers appear bare.
     */
    @Override
    public String toString() {
        return "GroupComment{" +
                "comment='" + comment + '\'' +
                ", senderName='" + senderName + '\'' +
                ", senderImage='" + senderImage + '\'' +
                ", senderImageThumb='" + senderImageThumb + '\'' +
                ", senderEmail='" + senderEmail + '\'' +
                ", senderUid='" + senderUid + '\'' +
                ", senderNameColor=" + senderNameColor +
                ", groupKey='" + groupKey + '\'' +
                ", commentKey='" + commentKey + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupImageThumb='" + groupImageThumb + '\'' +
                ", groupImage='" + groupImage + '\'' +
                ", currentTime='" + currentTime + '\'' +
                ", messageType='" + messageType + '\'' +
                ", groupDateCreated='" + groupDateCreated + '\'' +
                ", groupCreatorId='" + groupCreatorId + '\'' +
                ", imageUrls=" + imageUrls +
                ", imageUrlsThumb=" + imageUrlsThumb +
                ", timestamp=" + timestamp +
                ", negatedTimestamp=" + negatedTimestamp +
                ", dayTimestamp=" + dayTimestamp +
                '}';
    }
}
