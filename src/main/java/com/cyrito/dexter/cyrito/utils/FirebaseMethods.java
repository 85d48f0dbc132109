/*
 * Keeps a user's profile and the many copies of it in the Firebase Realtime Database in step, and
 * records status likes and friend requests. Each update method shows the progress dialog and
 * queues the direct writes to the profile and the user record in one list. It then passes queries
 * with matching CopyWriters to writeCopies. writeCopies reads each query once, lets its writer add
 * the copy writes to the same list, and once every read has answered waits on the whole list
 * before the dialog closes and a sneaker bar or log reports the outcome. Image updates upload to
 * Storage before any database write. The counters only count the children of nodes in a snapshot
 * already read.
 */
package com.cyrito.dexter.cyrito.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.cyrito.dexter.cyrito.model.Like;
import com.cyrito.dexter.cyrito.model.Users;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import id.zelory.compressor.Compressor;

/**
 * Profile writes that touch several places of the database. A user's name, image and status are
 * copied into notes, friends' lists, comments and likes, so a change is written to each copy, and
 * the progress dialog closes once every write has finished.
 */
public class FirebaseMethods {
    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "FirebaseMethods";

    /**
     * Used for the sneaker bars of updateStatus, sendStatusNotification and sendFriendRequest; the
     * other methods show theirs on the context they are given.
     */
    private Context mContext;
    /**
     * Root reference from which fixed paths such as notifications, SharedNotes and Likes are
     * built.
     */
    private DatabaseReference mRoot;

    public FirebaseMethods(Context context) {
        mContext = context;
        mRoot = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Finds, in one snapshot, the copies to change and starts their writes.
     */
    private interface CopyWriter {
        /**
         * Only appends the started setValue tasks to writes and returns at once; the caller waits
         * for them, so a writer must not block or await anything.
         */
        void write(DataSnapshot snapshot, List<Task<Void>> writes);
    }

    /**
     * Reads each query once and lets its writer start the writes of the copies found there. When
     * every query has answered, the listener gets the outcome of all the writes together.
     */
    private void writeCopies(final Query[] queries, final CopyWriter[] writers, final List<Task<Void>> writes,
                             final OnCompleteListener<Void> listener) {
        // A one-element array because the anonymous listeners can only capture effectively final
        // locals but must all raise one shared counter.
        final int[] answered = {0};
        // queries[i] is paired with writers[i], so writers needs at least as many entries as
        // queries or this loop throws out of range. If queries is empty, no listener is added and
        // the listener is never called.
        for (int i = 0; i < queries.length; i++) {
            // Copied into a final local so each listener keeps the writer of its own query.
            final CopyWriter writer = writers[i];
            queries[i].addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Adds to the list shared by every query, so the final list holds the direct
                    // writes and the copy writes of all queries.
                    writer.write(dataSnapshot, writes);
                    done();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read adds no writes but still counts as answered, so the update
                    // can still report success with the copies of that query left unchanged.
                    Log.d(TAG, "onCancelled: " + databaseError);
                    // Without this the counter would never reach queries.length and the dialog
                    // would stay open.
                    done();
                }

                private void done() {
                    // Each listener is single-value, so each query raises the counter once.
                    answered[0]++;
                    // For example, updateUserName passes seven queries: the seventh answer, in
                    // whatever order they come, starts the wait. By then every writer has run, so
                    // no write is added after whenAll takes the list.
                    if (answered[0] == queries.length) {
                        // whenAll succeeds once every write succeeds, and fails if any one fails.
                        // It also succeeds on an empty list, so a user with no copies still gets
                        // the success message.
                        Tasks.whenAll(writes).addOnCompleteListener(listener);
                    }
                }
            });
        }
    }

    /**
     * Every child of the read node gets the value under key, e.g. each note of Private/<uid>.
     */
    private CopyWriter childrenWriter(final String key, final Object value) {
        return new CopyWriter() {
            @Override
            public void write(DataSnapshot snapshot, List<Task<Void>> writes) {
                // Sets the key on every child without any check, so the read node must hold only
                // items that belong to the user. A missing node has no children and gives no
                // writes.
                for (DataSnapshot child : snapshot.getChildren()) {
                    writes.add(child.getRef().child(key).setValue(value));
                }
            }
        };
    }

    /**
     * Over the whole Friends node: the card of uid kept by each of its friends, Friends/<friend>/<uid>.
     */
    private CopyWriter friendsWriter(final String uid, final String key, final Object value) {
        return new CopyWriter() {
            @Override
            public void write(DataSnapshot snapshot, List<Task<Void>> writes) {
                // The children of Friends/<uid> give the keys of uid's friends. Then each friend's
                // own list is read from the same whole-node snapshot, so one read covers every
                // friend.
                for (DataSnapshot friend : snapshot.child(uid).getChildren()) {
                    // For example, if uid A has friends B and C and only Friends/B holds a card
                    // for A, only Friends/B/A/<key> is written. C gets nothing, because of the
                    // exists check below.
                    DataSnapshot card = snapshot.child(friend.getKey()).child(uid);
                    if (card.exists()) {
                        // Only the given key of the card is replaced, and the rest of the card
                        // stays as it was.
                        writes.add(card.getRef().child(key).setValue(value));
                    }
                }
            }
        };
    }

    /**
     * Over Comments or EventComments (<item>/<commentKey>): the comments whose sender key is uid.
     */
    private CopyWriter commentsWriter(final String senderKey, final String uid, final String key, final Object value) {
        return new CopyWriter() {
            @Override
            public void write(DataSnapshot snapshot, List<Task<Void>> writes) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    for (DataSnapshot comment : item.getChildren()) {
                        // Comparing through uid.equals means a comment with no sender key yields
                        // null and is skipped rather than throwing.
                        if (uid.equals(comment.child(senderKey).getValue())) {
                            writes.add(comment.getRef().child(key).setValue(value));
                        }
                    }
                }
            }
        };
    }

    /**
     * Over Likes (<noteKey>/<uid>): the likes given by uid.
     */
    private CopyWriter likesWriter(final String uid, final String key, final Object value) {
        return new CopyWriter() {
            @Override
            public void write(DataSnapshot snapshot, List<Task<Void>> writes) {
                for (DataSnapshot note : snapshot.getChildren()) {
                    // A like is stored under the liker's uid, so hasChild finds this user's like
                    // on each note in one pass over every note.
                    if (note.hasChild(uid)) {
                        writes.add(note.child(uid).getRef().child(key).setValue(value));
                    }
                }
            }
        };
    }

    /**
     * Sets the status in the profile (with the time it was posted), the user record, the cards
     * friends keep and the likes the user gave, and leaves a status notification for the friends.
     */
    public void updateStatus(String status, String uid, final ProgressDialog progress, DatabaseReference profileRef,
                             DatabaseReference usersRef, DatabaseReference friendsRef, String userName, String imageThumb) {
        // The dialog is shown before any write and closed only in the completion listener below,
        // so it stays up until every copy has been written.
        progress.setMessage("Updating status...");
        progress.show();

        List<Task<Void>> writes = new ArrayList<>();
        writes.add(profileRef.child("status").setValue(status));
        // The server fills in its own time in milliseconds here. The notification below instead
        // carries the device time formatted by getTimeStamp.
        writes.add(profileRef.child("statusTimePosted").setValue(ServerValue.TIMESTAMP));
        writes.add(usersRef.child(uid).child("status").setValue(status));

        CurrentUser notification = new CurrentUser();
        notification.setName(userName);
        notification.setImage(imageThumb);
        notification.setStatus(status);
        notification.setUid(uid);
        notification.setDatePosted(getTimeStamp());
        // push() gives each update a new key, so every status change adds a notification rather
        // than replacing the last one.
        writes.add(mRoot.child("notifications").child("status").push().setValue(notification));

        // Only friends' cards and likes are searched here: notes and comments do not get the
        // status.
        writeCopies(new Query[]{friendsRef, mRoot.child("Likes")},
                new CopyWriter[]{friendsWriter(uid, "status", status), likesWriter(uid, "status", status)},
                writes, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Closed whether the writes succeeded or failed; a failure is only logged.
                        progress.dismiss();
                        if (task.isSuccessful()) {
                            ShowSneakerBar.updateStatus(mContext);
                        } else {
                            Log.d(TAG, "updateStatus: failed " + task.getException());
                        }
                    }
                });
    }

    /**
     * Sets the name in the profile, the user record and every copy: the user's notes (public,
     * shared and private), the cards friends keep, and the user's comments, event comments and likes.
     */
    public void updateUserName(String name, String uid, DatabaseReference profileRef, DatabaseReference usersRef,
                               final ProgressDialog progress, Query myNotesQuery, DatabaseReference privateRef,
                               DatabaseReference friendsRef, final Context context, Query commentsRef,
                               Query eventCommentsRef, Query likesRef) {
        progress.setMessage("Updating name...");
        progress.show();

        // The two direct writes start at once, so they run while the copy queries are still being
        // read.
        List<Task<Void>> writes = new ArrayList<>();
        writes.add(profileRef.child("name").setValue(name));
        writes.add(usersRef.child(uid).child("name").setValue(name));

        // The three notes queries all get userName. Comments match the sender by senderuid and
        // event comments by uid, and each of those stores the name as name.
        writeCopies(new Query[]{myNotesQuery, mRoot.child("SharedNotes").child(uid), privateRef.child(uid),
                        friendsRef, commentsRef, eventCommentsRef, likesRef},
                new CopyWriter[]{childrenWriter("userName", name), childrenWriter("userName", name),
                        childrenWriter("userName", name), friendsWriter(uid, "name", name),
                        commentsWriter("senderuid", uid, "name", name), commentsWriter("uid", uid, "name", name),
                        likesWriter(uid, "name", name)},
                writes, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progress.dismiss();
                        if (task.isSuccessful()) {
                            ShowSneakerBar.updateUserName(context);
                        } else {
                            Log.d(TAG, "updateUserName: failed " + task.getException());
                        }
                    }
                });
    }

    /**
     * Sets the phone number in the user record and the profile.
     */
    public void updatePhoneNumber(String number, final ProgressDialog progress, DatabaseReference usersRef,
                                  DatabaseReference profileRef, String uid, final Context context) {
        progress.setMessage("Updating phone number...");
        progress.show();

        // No copies are made of the phone number, so it only waits on the two direct writes and
        // skips writeCopies.
        List<Task<Void>> writes = new ArrayList<>();
        writes.add(usersRef.child(uid).child("phoneNumber").setValue(number));
        writes.add(profileRef.child("phoneNumber").setValue(number));
        Tasks.whenAll(writes).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progress.dismiss();
                if (task.isSuccessful()) {
                    ShowSneakerBar.updatePhoneNumber(context);
                } else {
                    Log.d(TAG, "updatePhoneNumber: failed " + task.getException());
                }
            }
        });
    }

    /**
     * Sets the hobbies in the profile.
     */
    public void updateHobbies(String hobbies, final ProgressDialog progress, DatabaseReference profileRef,
                              final Context context) {
        progress.setMessage("Updating hobbies...");
        progress.show();

        // A single write with no copies. Unlike the other updates, a failure here is shown to the
        // user instead of only logged.
        profileRef.child("hobbies").setValue(hobbies).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progress.dismiss();
                if (task.isSuccessful()) {
                    ShowSneakerBar.addHobbies(context);
                } else {
                    ShowSneakerBar.addHobbiesError(context);
                }
            }
        });
    }

    /**
     * Uploads the cover image to <uid>/profile_cover_image/<uid>.jpg and stores its URL as the
     * profile's profileCoverImage.
     */
    public void updateCoverImage(String uid, final ProgressDialog progress, StorageReference storageRoot,
                                 final DatabaseReference profileRef, Uri image, final Context context) {
        progress.setMessage("Updating cover image...");
        progress.show();

        // The upload goes to a fixed name per user, so each new cover replaces the previous file
        // instead of adding one.
        storageRoot.child(uid).child("profile_cover_image").child(uid + ".jpg").putFile(image)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The URL is taken from the finished upload, so it is written only after
                        // the file exists in Storage. A failed database write closes the dialog
                        // and is only logged.
                        profileRef.child("profileCoverImage").setValue(taskSnapshot.getDownloadUrl().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        progress.dismiss();
                                        if (task.isSuccessful()) {
                                            ShowSneakerBar.updateCoverImage(context);
                                        } else {
                                            Log.d(TAG, "updateCoverImage: failed " + task.getException());
                                        }
                                    }
                                });
                    }
                }).addOnFailureListener(uploadFailure(progress));
    }

    /**
     * Uploads the image and a 200x200 thumbnail in the places SetupActivity uses
     * (<uid>/profile_image/<uid>.jpg and <uid>/profile_image/thumb_nail/<uid>.jpg), then stores
     * the URLs: image and imageThumbNail in the profile and the user record, the image in friends'
     * cards and in likes, the thumbnail as userImage of the notes and as image of the comments.
     */
    public void updateUserImage(final Uri image, final String uid, final ProgressDialog progress,
                                final ImageView imageView, StorageReference storageRoot,
                                final DatabaseReference usersRef, final DatabaseReference profileRef,
                                final Query myNotesQuery, final DatabaseReference privateRef,
                                final DatabaseReference friendsRef, final Context context, final Query commentsRef,
                                final Query eventCommentsRef, final Query likesRef) {
        // The thumbnail is made before the dialog is shown, so a failure to read the image returns
        // with no dialog to close and no upload started.
        final byte[] thumbBytes;
        try {
            // The Uri's path is read as a file path, so the Uri has to point at a readable file.
            // The compressor scales it to fit within 200x200 at quality 75.
            Bitmap thumb = new Compressor(context)
                    .setMaxWidth(200)
                    .setMaxHeight(200)
                    .setQuality(75)
                    .compressToBitmap(new File(image.getPath()));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoded as JPEG at full quality, so the bytes uploaded are the already reduced
            // bitmap.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            thumbBytes = baos.toByteArray();
        } catch (IOException e) {
            Log.d(TAG, "updateUserImage: IOException " + e.getMessage());
            return;
        }

        progress.setMessage("Updating profile picture...");
        progress.show();

        final StorageReference thumbRef = storageRoot.child(uid).child("profile_image").child("thumb_nail").child(uid + ".jpg");
        // One listener serves both uploads, so a failure of either the full image or the thumbnail
        // closes the dialog and stops the chain.
        final OnFailureListener failure = uploadFailure(progress);
        // The full image is uploaded first and the thumbnail only after it succeeds, so both URLs
        // are known before any database write starts.
        storageRoot.child(uid).child("profile_image").child(uid + ".jpg").putFile(image)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Kept final so the thumbnail callback below can still use the full image
                        // URL.
                        final String imageUrl = taskSnapshot.getDownloadUrl().toString();
                        thumbRef.putBytes(thumbBytes).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                String thumbUrl = taskSnapshot.getDownloadUrl().toString();

                                List<Task<Void>> writes = new ArrayList<>();
                                // The profile and user record get both URLs. The copies get one or
                                // the other, as set in the writers below.
                                writes.add(profileRef.child("image").setValue(imageUrl));
                                writes.add(profileRef.child("imageThumbNail").setValue(thumbUrl));
                                writes.add(usersRef.child(uid).child("image").setValue(imageUrl));
                                writes.add(usersRef.child(uid).child("imageThumbNail").setValue(thumbUrl));

                                writeCopies(new Query[]{myNotesQuery, mRoot.child("SharedNotes").child(uid),
                                                privateRef.child(uid), friendsRef, commentsRef, eventCommentsRef, likesRef},
                                        new CopyWriter[]{childrenWriter("userImage", thumbUrl),
                                                childrenWriter("userImage", thumbUrl), childrenWriter("userImage", thumbUrl),
                                                friendsWriter(uid, "image", imageUrl),
                                                commentsWriter("senderuid", uid, "image", thumbUrl),
                                                commentsWriter("uid", uid, "image", thumbUrl),
                                                likesWriter(uid, "image", imageUrl)},
                                        writes, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                progress.dismiss();
                                                if (task.isSuccessful()) {
                                                    // The view shows the local Uri without loading
                                                    // anything from the network, and only once every
                                                    // write has succeeded.
                                                    imageView.setImageURI(image);
                                                    ShowSneakerBar.updateProfilePicture(context);
                                                } else {
                                                    Log.d(TAG, "updateUserImage: failed " + task.getException());
                                                }
                                            }
                                        });
                            }
                        }).addOnFailureListener(failure);
                    }
                }).addOnFailureListener(failure);
    }

    /**
     * Shared failure handler for the Storage uploads: it closes the dialog and logs the message,
     * and the user is shown nothing.
     */
    private OnFailureListener uploadFailure(final ProgressDialog progress) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progress.dismiss();
                Log.d(TAG, "onFailure: upload failed " + e.getMessage());
            }
        };
    }

    /**
     * Likes the owner's status: the like is kept at status_likes/<owner>/<statusKey>/<my uid>,
     * where the profile screens count it, and copied to the status like notifications.
     */
    public void sendStatusNotification(final String ownerUid, final DatabaseReference notificationRef,
                                       final String statusKey, final DatabaseReference myUserRef,
                                       final DatabaseReference statusLikesRef) {
        // Reads the liker's own user record once to copy its name, image and status into the like.
        myUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Users user = dataSnapshot.getValue(Users.class);
                final Like like = new Like();
                like.setName(user.getName());
                like.setImage(user.getImage());
                like.setStatus(user.getStatus());
                like.setPostKey(statusKey);
                like.setOwnerId(ownerUid);
                // The liker's uid is the key of myUserRef, so that reference must point at
                // Users/<my uid>.
                like.setUid(myUserRef.getKey());

                // The path ends in the liker's uid, so liking again replaces the earlier like and
                // the count stays at one per user. Each success still pushes another notification.
                statusLikesRef.child(ownerUid).child(statusKey).child(myUserRef.getKey()).setValue(like)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // The notification is written only after the like is stored,
                                    // and its own result is not checked.
                                    notificationRef.push().setValue(like);
                                } else {
                                    // Only a failure to store the like is shown. A cancelled read
                                    // above is only logged.
                                    ShowSneakerBar.postLikeError(mContext);
                                }
                            }
                        });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: " + databaseError);
            }
        });
    }

    /**
     * Sends my request to otherUid: my card at Requests/<other>/<me> (what the requests list and
     * the profile screens read), a friend request notification, my subscription to the other's
     * reply at request_subscription/<other>/<me>, and one more in Profiles/<other>/requestCount.
     */
    public void sendFriendRequest(final DatabaseReference requestsRef, final String otherUid,
                                  final DatabaseReference notificationRef, final DatabaseReference rootRef,
                                  final DatabaseReference myUserRef, final DatabaseReference subscriptionRef) {
        myUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Users user = dataSnapshot.getValue(Users.class);
                // The sender's uid is the key of myUserRef, used both in the request path and
                // inside the request.
                final String myUid = myUserRef.getKey();
                final CurrentUser request = new CurrentUser();
                request.setName(user.getName());
                request.setImage(user.getImage());
                request.setEmail(user.getEmail());
                request.setStatus(user.getStatus());
                request.setUid(myUid);
                // The request text is built from a string resource filled in with the sender's
                // name.
                request.setRequestText(mContext.getString(R.string.friend_request_text, user.getName()));
                request.setDatePosted(getTimeStamp());

                // The card is written at Requests/<other>/<me>, so sending again to the same user
                // replaces the earlier card instead of adding one.
                requestsRef.child(otherUid).child(myUid).setValue(request).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // push() makes the key on the device, so it can be stored inside the
                            // request before the value is written.
                            DatabaseReference notification = notificationRef.push();
                            // Receiver and request key are set only after the Requests write has
                            // started, so only the notification copy carries them.
                            request.setReceiverUid(otherUid);
                            request.setRequestKey(notification.getKey());
                            notification.setValue(request);
                            subscriptionRef.child(otherUid).child(myUid).setValue(true);
                            // A transaction rather than a plain read and write, so requests sent
                            // at the same time each add one. Firebase runs doTransaction again if
                            // the value changed meanwhile.
                            rootRef.child("Profiles").child(otherUid).child("requestCount").runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    Integer count = mutableData.getValue(Integer.class);
                                    // A missing count starts at 1, and otherwise it goes up by
                                    // one, for example 4 becomes 5.
                                    mutableData.setValue(count == null ? 1 : count + 1);
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    // The result of the count is only logged, whether it succeeded
                                    // or not.
                                    Log.d(TAG, "onComplete: requestCount " + dataSnapshot);
                                }
                            });
                            // Shown as soon as the card is stored, without waiting for the
                            // notification, subscription or count writes.
                            ShowSneakerBar.friendRequestSent(mContext);
                        } else {
                            ShowSneakerBar.friendRequestSendError(mContext);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read of the sender's record gives the same message as a failed write.
                ShowSneakerBar.friendRequestSendError(mContext);
            }
        });
    }

    /**
     * The counters the profile screens show, counted from a snapshot of the database root.
     */
    public int getPublicNotesCount(DataSnapshot root, String uid) {
        // Counts the entries under SharedNotes/<uid>, so the snapshot passed in must be of the
        // database root.
        return count(root.child("SharedNotes").child(uid));
    }

    public int getPrivateNotesCount(DataSnapshot root, String uid) {
        return count(root.child("Private").child(uid));
    }

    public int getFriendsCount(DataSnapshot root, String uid) {
        return count(root.child("Friends").child(uid));
    }

    public int getStatusLikesCount(DataSnapshot root, String uid, String statusKey) {
        // One level deeper than the others: the likes of a single status of the user.
        return count(root.child("status_likes").child(uid).child(statusKey));
    }

    /**
     * Counts direct children only. A missing node has none and gives 0.
     */
    private int count(DataSnapshot snapshot) {
        int count = 0;
        for (DataSnapshot ignored : snapshot.getChildren()) {
            count++;
        }
        return count;
    }

    private String getTimeStamp() {
        // Uses the device clock and time zone, with the offset written in digits such as -0500.
        // The fixed locale keeps the digits and symbols the same on every device.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA).format(new Date());
    }
}
