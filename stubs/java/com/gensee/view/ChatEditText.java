// Stand-in for the Gensee live SDK's ChatEditText (not served): an EditText whose emoji are their text tokens, so chat text and rich text are the same.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {
    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getChatText() {
        return getText().toString();
    }

    public String getRichText() {
        return getText().toString();
    }

    /** Inserts the emoji's token at the cursor. */
    public void insertAvatar(String name, int index) {
        getText().insert(getSelectionStart(), name);
    }
}
