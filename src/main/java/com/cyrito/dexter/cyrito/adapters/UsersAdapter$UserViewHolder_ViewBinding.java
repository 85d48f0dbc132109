/*
 * Binds the four views of a user list row to the holder's fields by id, and can later release
 * them. The constructor keeps the holder as its target and fills each field. A missing view or a
 * view of the wrong type fails at bind time. unbind nulls the target and every field so the row's
 * views are no longer referenced, and a second unbind call throws.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrito.dexter.cyrito.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class UsersAdapter$UserViewHolder_ViewBinding implements Unbinder {
    private UsersAdapter.UserViewHolder target;

    @UiThread
    public UsersAdapter$UserViewHolder_ViewBinding(UsersAdapter.UserViewHolder target, View source) {
        this.target = target;
        // Looks up the id inside the row view and casts it to the given class; the quoted field
        // description appears in the error raised when the view is absent.
        target.itemUserImageView = Utils.findRequiredViewAsType(source, R.id.cyrito_user_image, "field 'itemUserImageView'", ImageView.class);
        target.itemFriendNameTextView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'itemFriendNameTextView'", TextView.class);
        target.itemFriendEmailTextView = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'itemFriendEmailTextView'", EmojiconTextView.class);
        target.itemUserParent = Utils.findRequiredViewAsType(source, R.id.users_list_item, "field 'itemUserParent'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UsersAdapter.UserViewHolder target = this.target;
        // The target is nulled on the first unbind, so any later call lands here and fails instead
        // of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.itemUserImageView = null;
            target.itemFriendNameTextView = null;
            target.itemFriendEmailTextView = null;
            target.itemUserParent = null;
        }
    }
}
