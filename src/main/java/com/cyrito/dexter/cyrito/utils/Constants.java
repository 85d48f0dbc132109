/*
 * Collects the string keys, names and fixed values the app shares: database and storage location
 * names, map and bundle keys, subscription and tag names, default counts and display text. Every
 * member is a public static final field on a final class with a private constructor, so values are
 * read only as Constants.X. Several fields hold the same string as another, and such a pair names
 * one key, so editing one value alone makes readers and writers disagree. SERVER_TIME is
 * Firebase's server timestamp placeholder, a map the database replaces with its own clock time in
 * milliseconds when written.
 */
package com.cyrito.dexter.cyrito.utils;

import com.google.firebase.database.ServerValue;

import java.util.Map;

/**
 * This class has all the static values
 */

public final class Constants {

    /**
     * Constants used in the app
     */
    public static final String FIREBASE_URL = "https://notes-app.example";
    /**
     * SHOW_PRIVATE and HIDE_PRIVATE are the strings true and false, not booleans, so they match
     * only by text comparison, though Boolean.parseBoolean reads them as true and false.
     */
    public static final String SHOW_PRIVATE = "true";
    public static final String HIDE_PRIVATE = "false";
    /**
     * Equal in text to SHOW_PRIVATE, so an equals check on a stored true cannot tell which of the
     * two constants it came from.
     */
    public static final String USER_IS_ONLINE = "true";
    /**
     * YES and NO are lower case, so equals against Yes or NO fails while equalsIgnoreCase matches.
     */
    public static final String YES = "yes";
    public static final String NO = "no";
    /**
     * Display text rather than a number: Integer.parseInt on it throws NumberFormatException.
     */
    public static final String MAX_COUNTER_VIEW = "99+";
    /**
     * IMAGE_IS_NULL, PHONE_IS_NULL and ALL_NOT_NULL are plain sentences of text; none of them is a
     * null reference.
     */
    public static final String IMAGE_IS_NULL = "image is null";
    public static final String ONLINE = "Online";
    public static final String TYPING = "typing";
    public static final String IN_CHAT = "inChat";
    public static final String STORAGE = "storage";
    /**
     * Each of the four default counts that follow is the int 0.
     */
    public static final int DEFAULT_FRIENDS_COUNT = 0;
    public static final int DEFAULT_REQUEST_COUNT = 0;
    public static final int DEFAULT_PUBLIC_NOTES_COUNT = 0;
    public static final int DEFAULT_PRIVATE_NOTES_COUNT = 0;
    public static final String DEFAULT_STATUS = "Hey there am on D Diary";
    public static final String HELLO_ALL = "Hello All";
    /**
     * The four-letter word null, not a null reference: a field holding it is non-null, so an ==
     * null test misses it and only equals matches.
     */
    public static final String NULL = "null";
    public static final String NEW_USER = "newUser";
    public static final String SHORT_NAME = "Name is too short";
    public final static String PHONE_IS_NULL = "phone is null";
    public final static String ALL_USERS_SUB = "all_users_subscription";
    public static final String ALL_USERS_UID = "all_users_uid";
    public static final String STORED_QUOTE = "StoredQuote";
    public static final String SHARED_PREF_NAME = "fcmSharedPref";
    public static final String ALL_NOT_NULL = "all not null";
    public static final String QUOTE = "Quote";
    public static final String TO_DO = "ToDo";
    public static final String REMINDERS = "RemindersActivity";
    public static final String SOCIAL_SHARE = "SocialShare";
    public static final String USER_TOKEN = "userToken";
    public static final String TOKEN_BROADCAST = "myFcmTokenBroadcast";
    /**
     * Shares the text ownerUid with NOTES_OWNER_ID and differs by one letter from OWNER_ID's
     * ownerId, so these three names point at two distinct keys.
     */
    public static final String OWNER_UID = "ownerUid";
    /**
     * Differs from USER_TOKEN's userToken, so data written under one key is not found under the
     * other.
     */
    public static final String KEY_ACCESS_TOKEN = "token";

    /**
     * Constants used to bundle data and values
     */
    public static final String NOTES = "notes";
    /**
     * NOTES_TITLE and COMMENT_NOTES_TITLE both hold notes_title, making them one key under two
     * names.
     */
    public static final String NOTES_TITLE = "notes_title";
    public static final String NOTES_DESC = "notes_desc";
    public static final String NOTES_DATE = "notes_date"; // date the note was created
    public static final String NOTES_TIME = "notes_time"; // time the note was created
    public static final String NOTES_ID = "notes_id";
    public static final String NOTES_IMAGE = "notes_image";
    public static final String NOTES_IMAGES = "notes_images";
    /**
     * The value reads notes_images_private, plural, while NOTES_IMAGE holds notes_image, so the
     * exact string must be used rather than one built from the name.
     */
    public static final String NOTES_IMAGE_PRIVATE = "notes_images_private";
    public static final String NOTES_IMAGE_THUMB = "notes_image_thumb";
    public static final String FRIEND_REQUEST = "friendRequest";
    public static final String REQUEST_KEY = "requestKey";
    public static final String POST_KEY = "postKey";
    public static final String ACTIVITY = "activity";
    public static final String STATUS_LIKES = "status_likes";
    public static final String STATUS_TIME_POSTED = "statusTimePosted";
    public static final String OWNER_ID = "ownerId";
    public static final String OWNER_IMAGE = "ownerImage";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String TIME = "time";
    public static final String DATE = "date";
    public static final String DATE_POSTED = "datePosted";
    public static final String DATE_STORED = "dateStored";
    public static final String MULTIPLE_IMAGES = "multipleImages";
    public static final String SINGLE_IMAGE = "singleImage";
    public static final String COMMENT_ID_EXTRA = "commentKey";
    public static final String GROUP_KEY = "groupKey";
    public static final String EVENTS_KEY = "eventKey";
    public static final String USER_ID_EXTRA = "userIdExtra";
    public static final String DESC = "desc";
    public static final String BODY = "body";
    public static final String USER = "user";
    public static final String UID = "uid";
    public static final String NAME = "name";
    public static final String USER_NAME = "userName";
    public static final String USER_IMAGE = "userImage";
    public static final String NAME_COLOR = "nameColor";
    public static final String GROUP_CREATOR_ID = "groupCreatorId";
    public static final String THUMB_NAIL = "thumb_nail";
    public static final String RANDOM_COLOR = "randomColor";
    public static final String STATUS = "status";
    public static final String TITLE = "title";
    public static final String ICON = "icon";
    public static final String EVENTS_TITLE = "eventTitle";
    public static final String EVENTS_DATE = "eventDate";
    public static final String EVENTS_TIME = "eventTime";
    public static final String EVENTS_REFERENCE = "eventReference";
    /**
     * Holds user_image, the same text as NOTES_USER_IMAGE two lines down, so both fields name one
     * key.
     */
    public static final String COMMENT_USER_IMAGE = "user_image";
    public static final String NOTES_USER_NAME = "user_name";
    public static final String NOTES_USER_IMAGE = "user_image";
    public static final String COMMENT_NOTES_TITLE = "notes_title";
    public static final String COMMENT_OWNER_ID = "owner_id";
    public static final String COMMENT_OWNER_TOKEN = "owner_token";
    public static final String COMMENT_USER_ID = "user_id";
    public static final String COMMENT_USER_EMAIL = "user_email";
    public static final String COMMENT_OWNER_IMAGE = "owner_image";
    public static final String COMMENT_OWNER_NAME = "owner_name";
    public static final String SENDER_UID = "senderUid";
    public static final String IMAGE_URLS = "imageUrls";
    public static final String TEXT = "text";
    public static final String IMAGE = "image";
    public static final String GROUP_TEXT = "groupText";
    public static final String GROUP_IMAGE = "groupImage";
    public static final String OWNER_NAME = "ownerName";
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String GENDER = "gender";
    public static final String HOBBIES = "hobbies";
    public static final String SHOW_GENDER = "showGender";
    public static final String SHOW_PHONE = "showPhone";
    public static final String SHOW_EMAIL = "showEmail";
    public static final String FINE_LOCATION = "fineLocation";
    public static final String COURSE_LOCATION = "courseLocation";
    public static final String PHONE_CALL = "phoneCall";
    public static final String CAMERA = "camera";
    public static final String PUBLIC_NOTES_KEY = "publicNotesKey";
    public static final String PRIVATE_NOTES_KEY = "privateNotesKey";
    public static final String IS_SHARED = "isShared";
    public static final String NOTIFICATIONS = "notifications";
    public static final String SELECTED_IMAGE = "selectedImage";
    public static final String SELECTED_IMAGE_THUMB = "selectedImageThumb";
    /**
     * Same text, requestReply, as REQUEST_REPLY, so both constants address one key.
     */
    public static final String REPLY_REQUEST = "requestReply";
    /**
     * NOTIFICATION_ID and NOTIFICATION_ID_BIG_IMAGE are 100 and 101; keeping them different stops
     * one id value from standing for both.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;//for large layout images
    public static final String IMAGE_URLS_THUMB  = "imageUrlsThumb";
    public static final String UNREAD_COUNTER  = "unread_counter";
    /**
     * Unlike its neighbours this is a count, 30, read as a number rather than used as a key name.
     */
    public static final int TOTAL_MESSAGES_TO_LOAD = 30;


    /**
     * Constants for email address dialog fragment
     */
    public static final String ADD_EMAIL_DIALOG = "AddEmailDialog";
    public static final String CONFIRM_PASSWORD_DIALOG = "ConfirmPasswordDialog";
    /**
     * Subscription names mix the plural subscriptions, event_subscriptions and singular
     * _subscription forms, so each must be copied exactly, not rebuilt from a pattern.
     */
    public static final String USER_SUBSCRIPTION = "subscriptions";
    public static final String REQUEST_SUBSCRIPTION = "request_subscription";
    public static final String NOTES_SUBSCRIPTION = "notes_subscription";
    public static final String NOTES_LIKES_SUBSCRIPTION = "notes_likes_subscription";
    public static final String EVENTS_COMMENTS_LIKES = "events_comments_likes";
    public static final String EVENTS_COMMENTS_LIKES_SUBSCRIPTION = "events_comments_likes_subscription";
    public static final String COMMENTS_LIKES_SUBSCRIPTION = "comments_likes_subscription";
    public static final String COMMENTS_LIKES = "comments_likes";
    public static final String NOTES_LIKES = "notes_likes";
    public static final String EVENT_SUBSCRIPTION = "event_subscriptions";
    /**
     * SHARED_EVENTS and SHARED_EVENT_NOTI both hold shared_events, so they are one name however
     * they are used.
     */
    public static final String SHARED_EVENTS = "shared_events";
    public static final String SHARED_EVENT_NOTI = "shared_events";
    public static final String EVENT_COMMENT = "event_comment";
    public static final String LIKES_FRAGMENT = "LikesFragment";
    public static final String LIKES_LOCATION = "Likes";
    /**
     * Lower-case comments differs from COMMENTS_LOCATION's Comments, and string comparison and
     * database keys are case-sensitive, so the two never match.
     */
    public static final String COMMENTS = "comments";
    public static final String COMMENT_COUNT = "commentCount";
    public static final String LIKE_COUNT = "likeCount";
    public static final String EVENTS_COMMENTS_COUNT = "eventCommentCount";
    public static final String FRIEND_REQUESTS_LOCATION = "Requests";
    public static final String USERS_LOCATION = "Users";
    public static final String PROFILE_LOCATION = "Profiles";
    /**
     * Notes here and notes in NOTES differ only by case and are therefore separate strings.
     */
    public static final String PUBLIC_NOTES_LOCATION = "Notes";
    public static final String COMMENTS_LOCATION = "Comments";
    /**
     * Event comments are spelled three ways, EventComments here, eventCommentCount and
     * event_comments, so none of these constants can stand in for another.
     */
    public static final String EVENTS_COMMENTS_LOCATION = "EventComments";
    public static final String PRIVATE_NOTES_LOCATION = "Private";
    public static final String SHARED_NOTES_LOCATION = "SharedNotes";
    public static final String FRIENDS_LOCATION = "Friends";
    public static final String USER_FRIENDS_NOTES = "UserFriendsNotes";
    public static final String EVENTS = "Events";
    public static final String GROUPS_DATA = "groups_data";
    /**
     * The storage names use snake case, profile_cover_image, while PROFILE_COVER_IMAGE holds
     * profileCoverImage, so the two are distinct strings.
     */
    public static final String PROFILE_COVER_STORAGE = "profile_cover_image";
    public static final String PROFILE_IMAGE_STORAGE = "profile_image";
    public static final String PROFILE_COVER_IMAGE = "profileCoverImage";
    public static final String PROFILE_COVER_THUMBNAIL = "profileCoverThumbNail";
    public static final String FRIENDS_COUNT = "friendsCount";
    public static final String PUBLIC_NOTES_COUNT = "publicNotesCount";
    public static final String PRIVATE_NOTES_COUNT = "privateNotesCount";
    public static final String TIME_STAMP_JOINED = "timeStampJoined";
    public static final String REQUEST_COUNT = "requestCount";
    /**
     * Chat_rooms_data merely starts with Chat_rooms; as strings they are separate keys, not a
     * parent and a child path.
     */
    public static final String CHAT_ROOMS_LOCATION = "Chat_rooms";
    public static final String CHAT_ROOMS_DATA_LOCATION = "Chat_rooms_data";
    public static final String CHAT_TYPING_LOCATION = "ChatTypingListener";
    public static final String COMMENT_TYPING_LOCATION = "CommentTypingListener";
    public static final String MESSAGE_LOCATION = "messages";
    public static final String REQUEST_REPLY = "requestReply";
    public static final String FCM_TOKENS = "fcmTokens";
    public static final String EVENTS_COMMENTS_NOTIFICATION = "event_comments";
    //Timestamp update
    public static final Map SERVER_TIME = ServerValue.TIMESTAMP;
    public static final String NEGATED_TIMESTAMP = "negatedTimestamp";
    //Quote list
    public static final String QUOTE_LIST = "FragmentQuotesList";
    //Image storage
    public static final String GROUP_IMAGE_STORAGE = "group_images";
    public static final String GROUP_IMAGE_STORAGE_THUMB = "group_images_thumb";
    public static final String IMAGE_THUMBNAIL = "imageThumbNail";
    //Fragment tags
    public static final String MY_NOTES_FRAGMENT = "MyNotesFragment";
    /**
     * The four fragment tags are all distinct strings, and fragmentMain alone starts in lower
     * case.
     */
    public static final String PRIVATE_NOTES_FRAGMENT = "PrivateNotesFragment";
    public static final String SHARED_NOTES_FRAGMENT = "SharedNotesFragment";
    public static final String FRAGMENT_MAIN = "fragmentMain";
    //JobSchedule
    public static final String JOB_SCHEDULE = "JobSchedule";
    public static final String JOB_PREF = "JobPref";
    public static final String JOB_ID = "jobId";
    //individual chat
    public static final String CHAT_AUDIO = "chat_audio";
    /**
     * chat_audio, chat_image and chat_message begin with CHAT's text chat, yet each is its own
     * full string.
     */
    public static final String CHAT_IMAGE = "chat_image";
    public static final String CHAT_MESSAGE = "chat_message";
    public static final String CHAT = "chat";
    public static final String NOTES_OWNER_ID = "ownerUid";
    //group chat
    public static final String UNREAD_MESSAGES = "unread_messages";
    public static final String IN_CHAT_GROUP_MESSAGES = "in_chat_group_messages";
    public static final String UNREAD_GROUP_MESSAGES = "unread_group_messages";

    /**Group stuff
     * All the things related to groups
     */
    public static final String GROUP_NAME = "groupName";
    /**
     * ownerToken here differs from COMMENT_OWNER_TOKEN's owner_token.
     */
    public static final String OWNER_TOKEN = "ownerToken";
    public static final String GROUP_MEMBERS = "group_members";
    public static final String GROUP_MEMBERS_ARRAY = "groupMembersArray";
    public static final String GROUP_IMAGES_ARRAY = "groupImagesArray";
    public static final String GROUP_IMAGES_THUMB_ARRAY = "groupImagesThumbArray";
    public static final String GROUP_INFO = "group_info";
    /**
     * group_members, group_info and group_admin use snake case while groupDateCreated and the
     * other group fields use camel case, so spelling must follow each constant.
     */
    public static final String GROUP_ADMIN= "group_admin";
    public static final String GROUP_DATE_CREATED= "groupDateCreated";
    public static final String GROUP_ICON= "groupIcon";
    public static final String GROUP_IMAGES= "groupImages";
    public static final String GROUP_ICON_THUMB= "groupIconThumb";
    public static final String GROUP_IMAGE_THUMB= "groupImageThumb";
    public static final String GROUP_IMAGES_THUMB= "groupImagesThumb";
    public static final String GROUP_TEXT_SENDER= "groupTextSender";
    /**
     * GROUP_COMMENTS_LOCATION and GROUP_COMMENTS are both groupComments, so the two names cannot
     * point at different places.
     */
    public static final String GROUP_COMMENTS_LOCATION= "groupComments";
    public static final String GROUP_COMMENTS  = "groupComments";
    public static final String GROUP_COMMENTS_TYPING  = "groupCommentsTyping";
    public static final String GROUP_COMMENTS_LIKES  = "groupCommentsLikes";
    /**
     * groupCommentKey is distinct from COMMENT_ID_EXTRA's commentKey.
     */
    public static final String GROUP_COMMENT_KEY = "groupCommentKey";

    /**
     * Ads stuff
     */
    public static final String REMOVE_ADS = "remove_ads";

    /**
     * constructor
     */
    private Constants() {

    }
}
