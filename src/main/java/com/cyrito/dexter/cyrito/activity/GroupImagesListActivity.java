/*
 * Reads the message's image and thumbnail URL lists, the sender uid, the group name and the keys
 * from the intent extras, and shows the images through ImagesListAdapter in a three-column grid.
 * The adapter calls onItemLongClicked. After the user confirms, the message in the database is
 * updated first. Only when that write succeeds are the in-memory lists shortened, the Storage
 * files deleted and the grid refreshed or the screen closed. The two lists must stay
 * index-aligned, since one position removes an entry from each.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.ImagesListAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The images of one multi-image group message (extras from GroupCommentsAdapter) in a grid; the
 * sender can delete one with a long press.
 */
public class GroupImagesListActivity extends AppCompatActivity {

    /**
     * Parallel lists: entry i of mImageUrlsThumb is the thumbnail for entry i of mImageUrls.
     */
    private ArrayList<String> mImageUrls, mImageUrlsThumb;
    private ImagesListAdapter mAdapter;
    private DatabaseReference mGroupComment;
    private String mSenderUid;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_images_list);
        Bundle extras = getIntent().getExtras();
        Toolbar toolbar = findViewById(R.id.group_images_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(extras.getString("groupName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImageUrls = extras.getStringArrayList("groupImagesArray");
        mImageUrlsThumb = extras.getStringArrayList("groupImagesThumbArray");
        mSenderUid = extras.getString("senderUid");
        // groupComments/<groupKey>/<groupCommentKey> is the single message whose image lists this
        // screen edits.
        mGroupComment = FirebaseDatabase.getInstance().getReference().child("groupComments")
                .child(extras.getString("groupKey")).child(extras.getString("groupCommentKey"));
        mProgress = new ProgressDialog(this);

        RecyclerView imagesList = findViewById(R.id.group_images_list);
        // Three images per row.
        imagesList.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ImagesListAdapter(this, mImageUrls, mImageUrlsThumb);
        imagesList.setAdapter(mAdapter);
    }

    /**
     * Called by ImagesListAdapter. The sender may delete the image: the message keeps the other
     * images (its lists are written back without it), the Storage files go, and a message left
     * without images is removed.
     */
    public void onItemLongClicked(final String imageUrl, final String imageThumb, final List<String> imageUrls,
                                  final int position) {
        // Only the sender gets the dialog; a long press by anyone else does nothing.
        // getCurrentUser() must be non-null here.
        if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(mSenderUid)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.group_images_delete_title)
                .setPositiveButton(R.string.group_images_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgress.setMessage(getString(R.string.group_images_deleting));
                        mProgress.setCancelable(false);
                        mProgress.show();
                        // Copies are edited and written first, and the live lists change only
                        // after the database accepts, so a failed write leaves the grid as it was.
                        // For example, removing position 1 of [a, b, c] writes [a, c].
                        List<String> urls = new ArrayList<>(imageUrls);
                        List<String> thumbs = new ArrayList<>(mImageUrlsThumb);
                        urls.remove(position);
                        thumbs.remove(position);
                        Task<Void> write;
                        // When the last image goes, the whole message node is removed rather than
                        // kept with empty lists.
                        if (urls.isEmpty()) {
                            write = mGroupComment.removeValue();
                        } else {
                            Map<String, Object> lists = new HashMap<>();
                            lists.put("imageUrls", urls);
                            lists.put("imageUrlsThumb", thumbs);
                            // updateChildren replaces only imageUrls and imageUrlsThumb and leaves
                            // the message's other fields alone. Each list node is replaced whole,
                            // so the remaining entries are renumbered from 0.
                            write = mGroupComment.updateChildren(lists);
                        }
                        write.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Dismissed before checking the outcome, so the dialog closes on
                                // success and on failure.
                                mProgress.dismiss();
                                if (!task.isSuccessful()) {
                                    Toast.makeText(GroupImagesListActivity.this, R.string.group_images_delete_error,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The same position is removed from the live lists the copies were
                                // made from, keeping them in step with what was written.
                                imageUrls.remove(position);
                                mImageUrlsThumb.remove(position);
                                // Both Storage deletions are started without waiting for or
                                // checking their result; by now the database no longer lists these
                                // files.
                                FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl).delete();
                                FirebaseStorage.getInstance().getReferenceFromUrl(imageThumb).delete();
                                Toast.makeText(GroupImagesListActivity.this, R.string.group_images_deleted,
                                        Toast.LENGTH_SHORT).show();
                                // An empty list means the message node itself was removed, so
                                // there is nothing left to show and the screen closes.
                                if (imageUrls.isEmpty()) {
                                    finish();
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }
}
