package com.cyrito.dexter.cyrito.model;

/**
 * One like, stored under the liker's uid (Likes/<noteKey>/<uid>, status_likes/<owner>/<status>/<uid>,
 * and the Likes child of a comment); the same object is the like notification's payload.
 */
public class Like {

    // liker's name and image
    private String name;
    private String image;
    // key of the liked note, comment's note or status
    private String postKey;
    /**
     * Name and image of the owner of the liked item, alongside ownerId.
     */
    private String ownerName;
    private String ownerImage;
    // uid of the owner of the liked item
    private String ownerId;
    // uid of the liker
    private String uid;
    private String status;

    /**
     * uid should match the key the like is stored under, since each like node is keyed by the
     * liker's uid.
     */
    public Like() {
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

    public String getPostKey() {
        return postKey;
    }

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
