// Stand-in for SuperNova-Emoji's EmojIconActions (hani.momanii.supernova_emoji_library.Actions), made
// with the library's arguments: (Context, root view, edit text, emoji button).
// The library's emoji popup is replaced by the soft keyboard (whose emoji keys type Unicode emoji):
// after ShowEmojIcon() the emoji button focuses the edit text and opens the keyboard, and a second
// tap closes it again.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private final Context context;
    private final View rootView;
    private final ImageView emojiButton;
    private final EmojiconEditText editText;
    private boolean keyboardShown;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.emojiButton = emojiButton;
        this.editText = editText;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboardShown) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    keyboardShown = false;
                } else {
                    editText.requestFocus();
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    keyboardShown = true;
                }
            }
        });
    }
}
