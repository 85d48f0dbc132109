/*
 * Binds the four views of a friend-request row into the holder's fields when constructed, and
 * clears them again in unbind. The constructor needs the row's root view, and unbind can succeed
 * only once per binding.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrito.dexter.cyrito.R;

public class FriendRequestsListAdapter$FriendRequestViewHolder_ViewBinding implements Unbinder {
  private FriendRequestsListAdapter.FriendRequestViewHolder target;

  @UiThread
  public FriendRequestsListAdapter$FriendRequestViewHolder_ViewBinding(
      FriendRequestsListAdapter.FriendRequestViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the source view
    // or is a different view type.
    target.mRequestImage = Utils.findRequiredViewAsType(source, R.id.request_user_image, "field 'mRequestImage'", ImageView.class);
    target.mRequestName = Utils.findRequiredViewAsType(source, R.id.request_text, "field 'mRequestName'", TextView.class);
    target.mAcceptFriend = Utils.findRequiredViewAsType(source, R.id.accept_friend, "field 'mAcceptFriend'", Button.class);
    target.mIgnoreFriend = Utils.findRequiredViewAsType(source, R.id.ignore_friend, "field 'mIgnoreFriend'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendRequestsListAdapter.FriendRequestViewHolder target = this.target;
    // A second call finds target already null and throws, so bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRequestImage = null;
    target.mRequestName = null;
    target.mAcceptFriend = null;
    target.mIgnoreFriend = null;
  }
}
