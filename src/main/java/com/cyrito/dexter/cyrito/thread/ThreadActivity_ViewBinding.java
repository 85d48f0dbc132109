/*
 * Wires a ThreadActivity's views to its fields, routes taps on the send button to the activity's
 * onClick, and later undoes that wiring. One constructor looks views up under a given root view;
 * the other uses the activity window's decor view. unbind may be called only once after
 * construction, and it clears every bound field and the button's listener.
 */
package com.cyrito.dexter.cyrito.thread;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyrito.dexter.cyrito.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class ThreadActivity_ViewBinding implements Unbinder {
  private ThreadActivity target;

  private View sendFabView;

  @UiThread
  public ThreadActivity_ViewBinding(ThreadActivity target) {
    // The decor view holds the whole window hierarchy, so the layout must already be set on the
    // activity or the required lookups below find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThreadActivity_ViewBinding(final ThreadActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent under source or the view has another class,
    // so layout ids and these field types must stay in step.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mAudiButton = Utils.findRequiredViewAsType(source, R.id.activity_thread_send_audio, "field 'mAudiButton'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view_chat, "field 'rootView'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.activity_thread_send_fab, "field 'sendFab' and method 'onClick'");
    target.sendFab = Utils.castView(view, R.id.activity_thread_send_fab, "field 'sendFab'", FloatingActionButton.class);
    // The raw view is kept here, apart from the activity field, so unbind can still reach it to
    // detach the listener after sendFab is nulled.
    sendFabView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not call onClick
    // for every tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
    target.inputEditText = Utils.findRequiredViewAsType(source, R.id.activity_thread_input_edit_text, "field 'inputEditText'", EmojiconEditText.class);
    target.emojiButton = Utils.findRequiredViewAsType(source, R.id.emojicon_icon_chat, "field 'emojiButton'", ImageView.class);
    target.editorParent = Utils.findRequiredViewAsType(source, R.id.activity_thread_editor_parent, "field 'editorParent'", RelativeLayout.class);
    target.mRecordLable = Utils.findRequiredViewAsType(source, R.id.recordLable, "field 'mRecordLable'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThreadActivity target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mAudiButton = null;
    target.rootView = null;
    target.sendFab = null;
    target.inputEditText = null;
    target.emojiButton = null;
    target.editorParent = null;
    target.mRecordLable = null;

    // Removing the listener frees the anonymous class's reference to the activity, so the bound
    // view no longer keeps it alive.
    sendFabView.setOnClickListener(null);
    sendFabView = null;
  }
}
