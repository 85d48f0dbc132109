/*
 * Carries the summary of one group as a mutable bean: its name, full and thumbnail icon, key,
 * creation date, creator, and the latest text with its sender. Fields are set through the
 * constructor or setters and read back unchanged. It has the same eight fields and accessor names
 * as GroupItem, but a different constructor order.
 */
package com.cyrito.dexter.cyrito.model;

/*
 * class to hold information about a particular group
 */
public class GroupInfo {

    /*
     * name and icon of the particular group
     */
    private String groupName, groupIcon, groupIconThumb;

    /*
     * unique identifier of this group
     */
    private String groupKey;

    /*
     * date this group was created
     */
    private String dateCreated;

    /*
     * recent text that was sent to this group, the group creator
     * and the text sender
     */
    private String groupText, groupCreatorId, groupTextSender;

    /**
     * Leaves all eight fields null, so every getter returns null until the matching setter runs.
     */
    public GroupInfo() {
    }

    /**
     * The parameter order is name, icon, thumbnail, key, date, text, creator, sender. GroupItem's
     * constructor puts groupText before groupKey and dateCreated, so reusing one argument list for
     * the other class silently stores values in the wrong fields.
     */
    public GroupInfo(String groupName, String groupIcon, String groupIconThumb, String groupKey, String dateCreated, String groupText, String groupCreatorId, String groupTextSender) {
        this.groupName = groupName;
        this.groupIcon = groupIcon;
        this.groupIconThumb = groupIconThumb;
        this.groupKey = groupKey;
        this.dateCreated = dateCreated;
        this.groupText = groupText;
        this.groupCreatorId = groupCreatorId;
        this.groupTextSender = groupTextSender;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupIconThumb() {
        return groupIconThumb;
    }

    public void setGroupIconThumb(String groupIconThumb) {
        this.groupIconThumb = groupIconThumb;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getGroupText() {
        return groupText;
    }

    /**
     * Only the text changes; groupTextSender keeps its old value. The latest text and its sender
     * stay matched only if both setters are called.
     */
    public void setGroupText(String groupText) {
        this.groupText = groupText;
    }

    public String getGroupCreatorId() {
        return groupCreatorId;
    }

    public void setGroupCreatorId(String groupCreatorId) {
        this.groupCreatorId = groupCreatorId;
    }

    public String getGroupTextSender() {
        return groupTextSender;
    }

    public void setGroupTextSender(String groupTextSender) {
        this.groupTextSender = groupTextSender;
    }

    /**
     * Each value sits between single quotes, so a null field prints as 'null' and cannot be told
     * apart from the four-letter text null.
     */
    @Override
    public String toString() {
        return "GroupInfo{" +
                "groupName='" + groupName + '\'' +
                ", groupIcon='" + groupIcon + '\'' +
                ", groupIconThumb='" + groupIconThumb + '\'' +
                ", groupKey='" + groupKey + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", groupText='" + groupText + '\'' +
                ", groupCreatorId='" + groupCreatorId + '\'' +
                ", groupTextSender='" + groupTextSender + '\'' +
                '}';
    }
}
