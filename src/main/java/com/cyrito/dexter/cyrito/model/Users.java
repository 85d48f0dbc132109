/*
 * Holds one user's profile as a mutable bean. It covers name, email, uid, token and phone; the
 * main and cover images, each with a thumbnail link; gender, hobbies and status; counts of public
 * notes, private notes, friends and friend requests; the join time; and three show values for
 * email, phone and gender. The full constructor sets all twenty fields, and the empty one leaves
 * them at defaults. Each setter replaces one value with no checks or derived updates, so counts
 * and their related data stay in step only through the code that changes them.
 */
package com.cyrito.dexter.cyrito.model;

public class Users {

    /*
        holds the user's name
        holds the user's image
    */
    private String name, image;

    /*
        holds the user's email
        holds the user's uid
    */
    private String email, uid;

    /*
       holds the user's token
      */
    private String userToken;


    /*
        holds the number of public notes the user has posted
        and the number the user has posted as private notes
     */
    private int publicNotesCount, privateNotesCount;

    /*
        holds the number of friends the user has
     */
    private int friendsCount;

    /*
        holds the time user joined
     */
    private String timeStampJoined;

    /*
       holds the phone number of this account
  * */
    private String phoneNumber;

    /*
       holds the number of friend requests
  * */
    private int requestCount;

    /*
     * user profile cover image
     */
    private String profileCoverImage;

    /*
     * user's gender
     */
    private String gender;

    /*
     * user's hobbies
     */
    private String hobbies;

    /*
     * this will hold the link of the thumb nail image
     */
    private String imageThumbNail;

    /*
     * this will hold the link of the profile cover thumb nail image
     */
    private String profileCoverThumbNail;

    /*
     * this will hold the status of the user
     */
    private String status;

    /*
     * holds whether the other users can see this person's email
     */
    private String showEmail;

    /*
     * holds whether the other users can see this person's phone
     */
    private String showPhone;

    /*
     * holds whether the other users can see this person's gender
     */
    private String showGender;

    /**
     * Strings start as null and the four int counts start at 0, so a freshly built user reads as
     * having no notes, friends or requests until they are set.
     */
    public Users() {
    }

    /**
     * Takes twenty positional arguments. The ints sit in two runs: publicNotesCount,
     * privateNotesCount and friendsCount, then requestCount after phoneNumber. Neighbouring
     * Strings such as image and email, or showEmail and showPhone, can be swapped without a
     * compile error.
     */
    public Users(String name, String image, String email, String uid,
                 String userToken, int publicNotesCount, int privateNotesCount,
                 int friendsCount, String timeStampJoined, String phoneNumber,
                 int requestCount, String profileCoverImage, String gender,
                 String hobbies, String imageThumbNail, String profileCoverThumbNail,
                 String status, String showEmail, String showPhone, String showGender) {
        this.name = name;
        this.image = image;
        this.email = email;
        this.uid = uid;
        this.userToken = userToken;
        // Counts are stored as given, with no range check, so a negative or stale number passes
        // through unchanged.
        this.publicNotesCount = publicNotesCount;
        this.privateNotesCount = privateNotesCount;
        this.friendsCount = friendsCount;
        // timeStampJoined is kept as text, not a number; this class never parses it, so ordering
        // users by join time depends on how the caller formats it.
        this.timeStampJoined = timeStampJoined;
        this.phoneNumber = phoneNumber;
        this.requestCount = requestCount;
        this.profileCoverImage = profileCoverImage;
        this.gender = gender;
        this.hobbies = hobbies;
        this.imageThumbNail = imageThumbNail;
        this.profileCoverThumbNail = profileCoverThumbNail;
        this.status = status;
        // The three show values are Strings rather than booleans, and this class gives their text
        // no meaning. It never hides anything itself: getEmail returns the email whatever
        // showEmail holds.
        this.showEmail = showEmail;
        this.showPhone = showPhone;
        this.showGender = showGender;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getPublicNotesCount() {
        return publicNotesCount;
    }

    /**
     * Stores any int as given, negative included. Changing a count by one means reading it with
     * the getter and writing the new total back here.
     */
    public void setPublicNotesCount(int publicNotesCount) {
        this.publicNotesCount = publicNotesCount;
    }

    public int getPrivateNotesCount() {
        return privateNotesCount;
    }

    public void setPrivateNotesCount(int privateNotesCount) {
        this.privateNotesCount = privateNotesCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getTimeStampJoined() {
        return timeStampJoined;
    }

    public void setTimeStampJoined(String timeStampJoined) {
        this.timeStampJoined = timeStampJoined;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public String getProfileCoverImage() {
        return profileCoverImage;
    }

    public void setProfileCoverImage(String profileCoverImage) {
        this.profileCoverImage = profileCoverImage;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public String getImageThumbNail() {
        return imageThumbNail;
    }

    public void setImageThumbNail(String imageThumbNail) {
        this.imageThumbNail = imageThumbNail;
    }

    public String getProfileCoverThumbNail() {
        return profileCoverThumbNail;
    }

    public void setProfileCoverThumbNail(String profileCoverThumbNail) {
        this.profileCoverThumbNail = profileCoverThumbNail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShowEmail() {
        return showEmail;
    }

    public void setShowEmail(String showEmail) {
        this.showEmail = showEmail;
    }

    public String getShowPhone() {
        return showPhone;
    }

    public void setShowPhone(String showPhone) {
        this.showPhone = showPhone;
    }

    public String getShowGender() {
        return showGender;
    }

    public void setShowGender(String showGender) {
        this.showGender = showGender;
    }

    /**
     * Builds one string from all twenty fields in constructor order. String values appear in
     * single quotes, so a null prints as 'null', while the four counts print as bare numbers.
     */
    @Override
    public String toString() {
        return "Users{" +
                "name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", email='" + email + '\'' +
                ", uid='" + uid + '\'' +
                ", userToken='" + userToken + '\'' +
                ", publicNotesCount=" + publicNotesCount +
                ", privateNotesCount=" + privateNotesCount +
                ", friendsCount=" + friendsCount +
                ", timeStampJoined='" + timeStampJoined + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", requestCount=" + requestCount +
                ", profileCoverImage='" + profileCoverImage + '\'' +
                ", gender='" + gender + '\'' +
                ", hobbies='" + hobbies + '\'' +
                ", imageThumbNail='" + imageThumbNail + '\'' +
                ", profileCoverThumbNail='" + profileCoverThumbNail + '\'' +
                ", status='" + status + '\'' +
                ", showEmail='" + showEmail + '\'' +
                ", showPhone='" + showPhone + '\'' +
                ", showGender='" + showGender + '\'' +
                '}';
    }
}
