/*
 * Holds the same eight group values as GroupInfo as a mutable bean: the name, both icons, the key,
 * the date, the latest text, the creator and that text's sender. The full constructor fills all of
 * them at once, the empty constructor leaves them null, and each getter returns whatever its
 * setter or the constructor stored last.
 */
package com.cyrito.dexter.cyrito.model;

public class GroupItem {
    private String groupName;
    //this will hold the large image
    private String groupIcon;
    //this will hold the thumb nail image
    private String groupIconThumb;
    private String groupKey;
    private String dateCreated;
    private String groupText;
    private String groupCreatorId;
    private String groupTextSender;

    public GroupItem() {
    }

    /**
     * groupText comes fourth here, before groupKey and dateCreated, unlike GroupInfo. All
     * parameters are Strings, so a wrong order compiles and only shows up as misplaced data.
     */
    public GroupItem(String groupName, String groupIcon, String groupIconThumb, String groupText, String groupKey, String dateCreated, String groupCreatorId, String groupTextSender) {
        this.groupName = groupName;
        this.groupIcon = groupIcon;
        this.groupIconThumb = groupIconThumb;
        this.groupText = groupText;
        this.groupKey = groupKey;
        this.dateCreated = dateCreated;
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

    public String getGroupText() {
        return groupText;
    }

    /**
     * Changes only the text; groupTextSender keeps its previous value unless its own setter is
     * also called.
     */
    public void setGroupText(String groupText) {
        this.groupText = groupText;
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
     * Fields appear in constructor order, not declaration order, with groupText right after
     * groupIconThumb. A null value prints as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "GroupItem{" +
                "groupName='" + groupName + '\'' +
                ", groupIcon='" + groupIcon + '\'' +
                ", groupIconThumb='" + groupIconThumb + '\'' +
                ", groupText='" + groupText + '\'' +
                ", groupKey='" + groupKey + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", groupCreatorId='" + groupCreatorId + '\'' +
                ", groupTextSender='" + groupTextSender + '\'' +
                '}';
    }
}
