// Stand-in for SuperNova-Emoji's EmojiconTextView (hani.momanii.supernova_emoji_library.Helper): a
// TextView inflated from layouts; emoji are plain Unicode text, which the platform draws itself.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
