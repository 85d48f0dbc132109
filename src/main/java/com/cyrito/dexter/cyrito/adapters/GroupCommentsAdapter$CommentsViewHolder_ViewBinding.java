/*
 * Binds the eleven view fields of a group comment row holder to the views with matching ids in an
 * inflated row, and later clears them. The constructor looks up each view in the given source view
 * and stores it on the target holder. unbind nulls the same fields. It works once per binding and
 * throws on a second call.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrito.dexter.cyrito.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class GroupCommentsAdapter$CommentsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder being bound so that unbind can clear its fields; null after unbind, which
   * marks the binding as cleared.
   */
  private GroupCommentsAdapter.CommentsViewHolder target;

  /**
   * Runs on the UI thread; source must be the row view that contains every id below, or the first
   * missing one aborts binding.
   */
  @UiThread
  public GroupCommentsAdapter$CommentsViewHolder_ViewBinding(GroupCommentsAdapter.CommentsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field description in its message if the id is
    // absent from source or the view is not of the given class.
    target.comment_image_user = Utils.findRequiredViewAsType(source, R.id.comment_image_user, "field 'comment_image_user'", ImageView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.timeTextViewIn = Utils.findRequiredViewAsType(source, R.id.timeTextViewIn, "field 'timeTextViewIn'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.item_comment_parent = Utils.findRequiredViewAsType(source, R.id.item_comment_parent, "field 'item_comment_parent'", RelativeLayout.class);
    // Layout ids and field names differ on several lines here, so renaming an id in a row layout
    // means changing both the id argument and the holder's matching annotation.
    target.mCommentLikes = Utils.findRequiredViewAsType(source, R.id.comments_likes, "field 'mCommentLikes'", TextView.class);
    target.mCommentLikeWhite = Utils.findRequiredViewAsType(source, R.id.comment_like_white, "field 'mCommentLikeWhite'", ImageView.class);
    target.mCommentLikePurple = Utils.findRequiredViewAsType(source, R.id.comment_like_purple, "field 'mCommentLikePurple'", ImageView.class);
    target.mSingleImageView = Utils.findRequiredViewAsType(source, R.id.group_image_view, "field 'mSingleImageView'", ImageView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", EmojiconTextView.class);
  }

  /**
   * Subclasses that override unbind must call this version so the fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and then nulling the field makes a second call fail with
    // IllegalStateException instead of clearing fields twice.
    GroupCommentsAdapter.CommentsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.comment_image_user = null;
    target.timeTextView = null;
    target.timeTextViewIn = null;
    target.nameTextView = null;
    target.item_comment_parent = null;
    target.mCommentLikes = null;
    target.mCommentLikeWhite = null;
    target.mCommentLikePurple = null;
    target.mSingleImageView = null;
    target.gridView = null;
    target.messageTextView = null;
  }
}
