/*
 * Shows and sends a one-to-one chat. onCreate works out both uids and the shared room, sets the
 * partner's name as the title and binds a live, newest-at-bottom list of the room's messages.
 * onResume and onPause mark whether this user is viewing the chat, and onResume also zeroes their
 * unread count. Sending pushes a message, then bumps the partner's counter in a transaction that
 * skips the bump while the partner is viewing. onDestroy detaches the list's listeners.
 */
package com.cyrito.dexter.cyrito.thread;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.model.Comments;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One-to-one chat with the user in "userIdExtra". Both sides share one room,
 * messages/<lower uid>_<higher uid>, each message a Comments record pushed there.
 * unread_messages/<reader>/<writer> holds the reader's unread_counter and whether the reader has
 * this chat open (inChat).
 */
public class ThreadActivity extends AppCompatActivity {

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.activity_thread_send_audio)
    ImageView mAudiButton;
    @BindView(R.id.root_view_chat)
    RelativeLayout rootView;
    @BindView(R.id.activity_thread_send_fab)
    FloatingActionButton sendFab;
    @BindView(R.id.activity_thread_input_edit_text)
    EmojiconEditText inputEditText;
    @BindView(R.id.emojicon_icon_chat)
    ImageView emojiButton;
    @BindView(R.id.activity_thread_editor_parent)
    RelativeLayout editorParent;
    @BindView(R.id.recordLable)
    TextView mRecordLable;

    /**
     * mUserId is the partner and mCurrentUserId the signed-in user; both are fixed for the
     * activity's life once onCreate sets them.
     */
    private String mUserId, mCurrentUserId;
    private DatabaseReference mMessagesDatabaseReference, mDatabaseUnread;
    private FirebaseRecyclerAdapter<Comments, MessageViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);
        ButterKnife.bind(this);

        // The extra must be present; a null here fails at the compareTo below.
        mUserId = getIntent().getStringExtra("userIdExtra");
        // Assumes a signed-in user, since getUid is called on the result directly.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The same room key from either side: the two uids in sorted order.
        String roomKey = mCurrentUserId.compareTo(mUserId) < 0
                ? mCurrentUserId + "_" + mUserId : mUserId + "_" + mCurrentUserId;
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        mMessagesDatabaseReference = root.child("messages").child(roomKey);
        mDatabaseUnread = root.child("unread_messages");

        new EmojIconActions(this, rootView, inputEditText, emojiButton).ShowEmojIcon();

        // The partner's name is the screen title.
        root.child("Users").child(mUserId).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs once, because the listener is single-value; a later change of name does not
                // retitle the screen.
                setTitle(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Newest first by negatedTimestamp, in a reversed list, so the newest sits at the bottom.
        final RecyclerView messageList = findViewById(R.id.activity_thread_messages);
        // reverseLayout is true, so adapter position 0 is drawn at the bottom of the list.
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        // The query sorts ascending on negatedTimestamp, so the newest message is at position 0.
        // For example, messages at 1000 and 2000 have keys -1000 and -2000, so the one at 2000
        // shows at the bottom with the one at 1000 above it.
        mAdapter = new FirebaseRecyclerAdapter<Comments, MessageViewHolder>(Comments.class,
                R.layout.item_message, MessageViewHolder.class, mMessagesDatabaseReference.orderByChild("negatedTimestamp")) {
            @Override
            protected void populateViewHolder(MessageViewHolder holder, Comments message, int position) {
                // Own messages on the right, the partner's on the left.
                ((LinearLayout) holder.itemView).setGravity(
                        message.getSenderuid().equals(mCurrentUserId) ? Gravity.END : Gravity.START);
                ((TextView) holder.itemView.findViewById(R.id.message_text)).setText(message.getText());
                ((TextView) holder.itemView.findViewById(R.id.message_time)).setText(message.getCurrentTime());
            }

            @Override
            public void onDataChanged() {
                // Called after each batch of changes, not only the first load; hiding an already
                // hidden bar has no effect.
                mProgressBar.setVisibility(View.GONE);
            }
        };
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Position 0 is the newest message and is drawn at the bottom, so any insert,
                // including the initial load, scrolls down to the latest message.
                messageList.scrollToPosition(0);
            }
        });
        messageList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the chat clears this side's unread count.
        mDatabaseUnread.child(mCurrentUserId).child(mUserId).child("inChat").setValue(true);
        mDatabaseUnread.child(mCurrentUserId).child(mUserId).child("unread_counter").setValue(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, the partner's sends increment this user's counter again.
        mDatabaseUnread.child(mCurrentUserId).child(mUserId).child("inChat").setValue(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listeners so they do not outlive the activity.
        mAdapter.cleanup();
    }

    @OnClick(R.id.activity_thread_send_fab)
    void onClick() {
        // Trimmed first, so a message of only spaces counts as empty and nothing is sent.
        String text = inputEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        // push() makes the child key on the device before any write, so the key can be stored
        // inside the message itself.
        DatabaseReference messageReference = mMessagesDatabaseReference.push();

        Comments message = new Comments();
        message.setText(text);
        message.setSenderuid(mCurrentUserId);
        message.setReceiveruid(mUserId);
        // postKey is the room key, the same value for both participants.
        message.setPostKey(mMessagesDatabaseReference.getKey());
        message.setCommentkey(messageReference.getKey());
        message.setTimestamp(timestamp);
        message.setNegatedTimestamp(-timestamp);
        // Uses a 12-hour clock in the device's default locale, giving text like "03:07 PM". It
        // records no date, so timestamp carries the ordering.
        message.setCurrentTime(new SimpleDateFormat("hh:mm aa").format(Calendar.getInstance().getTime()));
        // The write is not awaited; the input clears at once and the list updates when the record
        // arrives.
        messageReference.setValue(message);
        inputEditText.setText("");

        // One more unread message for the partner, unless the partner has this chat open.
        mDatabaseUnread.child(mUserId).child(mCurrentUserId).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Boolean.TRUE.equals is false for a missing value, so an absent inChat counts as
                // not viewing.
                if (!Boolean.TRUE.equals(mutableData.child("inChat").getValue())) {
                    // Database numbers are read as Long, and a missing counter comes back null.
                    // doTransaction may run more than once against fresher data, so it reads and
                    // writes only mutableData.
                    Long count = mutableData.child("unread_counter").getValue(Long.class);
                    mutableData.child("unread_counter").setValue(count == null ? 1 : count + 1);
                }
                // Returns success even when nothing changed, so the transaction simply commits the
                // unchanged node.
                return Transaction.success(mutableData);
            }

            // The outcome is ignored. A failed increment leaves the partner's counter as it was,
            // and the message is still sent.
            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
            }
        });
    }

    /**
     * Public and static with a View constructor, because the adapter builds holders from this
     * class.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
