/*
 * Fills the five view fields of a GroupListAdapter.GroupViewHolder from an inflated row and later
 * clears them again. The constructor looks up each view by id inside the given source view, and
 * unbind drops the holder reference and nulls the same five fields, so one instance binds once and
 * can be unbound at most once.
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

public class GroupListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private GroupListAdapter.GroupViewHolder target;

  @UiThread
  public GroupListAdapter$GroupViewHolder_ViewBinding(GroupListAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires the id to exist under source with the named type; the quoted text names
    // the field in the error raised when it does not.
    target.itemUserImageView = Utils.findRequiredViewAsType(source, R.id.item_user_image_view, "field 'itemUserImageView'", ImageView.class);
    target.itemFriendNameTextView = Utils.findRequiredViewAsType(source, R.id.item_friend_name_text_view, "field 'itemFriendNameTextView'", TextView.class);
    target.itemFriendEmailTextView = Utils.findRequiredViewAsType(source, R.id.item_friend_email_text_view, "field 'itemFriendEmailTextView'", EmojiconTextView.class);
    target.textSender = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'textSender'", TextView.class);
    target.itemUserParent = Utils.findRequiredViewAsType(source, R.id.item_user_parent, "field 'itemUserParent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupListAdapter.GroupViewHolder target = this.target;
    // The reference is cleared before the fields are nulled, so a repeated unbind throws
    // IllegalStateException instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemUserImageView = null;
    target.itemFriendNameTextView = null;
    target.itemFriendEmailTextView = null;
    target.textSender = null;
    target.itemUserParent = null;
  }
}
