/*
 * Wires each view in a comment row to the matching field of a CommentsAdapter.CommentsViewHolder,
 * and later clears those fields. The constructor looks up every view by id in the inflated row and
 * assigns it with its expected type. unbind drops the holder reference and nulls the same fields,
 * so it can succeed only once per binding.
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

public class CommentsAdapter$CommentsViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only from construction until unbind; a null value marks the binding as already cleared.
   */
  private CommentsAdapter.CommentsViewHolder target;

  @UiThread
  public CommentsAdapter$CommentsViewHolder_ViewBinding(CommentsAdapter.CommentsViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails when the id is absent from the row, and the quoted description names the
    // field in that error, so every listed view must exist in every row layout the adapter
    // inflates.
    target.comment_image_user = Utils.findRequiredViewAsType(source, R.id.comment_image_user, "field 'comment_image_user'", ImageView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.timeTextViewIn = Utils.findRequiredViewAsType(source, R.id.timeTextViewIn, "field 'timeTextViewIn'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.item_comment_parent = Utils.findRequiredViewAsType(source, R.id.item_comment_parent, "field 'item_comment_parent'", RelativeLayout.class);
    target.mCommentLikes = Utils.findRequiredViewAsType(source, R.id.comments_likes, "field 'mCommentLikes'", TextView.class);
    target.mCommentLikeWhite = Utils.findRequiredViewAsType(source, R.id.comment_like_white, "field 'mCommentLikeWhite'", ImageView.class);
    target.mCommentLikePurple = Utils.findRequiredViewAsType(source, R.id.comment_like_purple, "field 'mCommentLikePurple'", ImageView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", EmojiconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsAdapter.CommentsViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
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
    target.messageTextView = null;
  }
}
