/*
 * Bean for one friend offered when a new group is built. The empty constructor and paired
 * accessors let stored data be mapped onto it. All five fields are strings and stay null when a
 * record lacks them.
 */
package com.cyrito.dexter.cyrito.model;

/**
 * A friend offered for a new group.
 */
public class GroupFriend {

    private String name;
    private String status;
    private String image;
    private String uid;
    /**
     * Kept as text in whatever form the writer used; nothing here parses it.
     */
    private String dateAdded;

    public GroupFriend() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }
}
