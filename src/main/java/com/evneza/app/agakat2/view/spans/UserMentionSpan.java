/*
 * Span that opens a user profile by its text minus the first character, e.g. "@name" becomes
 * "name", so the span's text must have at least one character.
 */
package com.evneza.app.agakat2.view.spans;

import android.content.Context;

import com.evneza.app.agakat2.utils.UiNavigator;

public class UserMentionSpan extends AgakatSpecialSpan {
    public UserMentionSpan(Context context) {
        super(context, new OnClickListener() {
            @Override
            public void onTextClick(CharSequence text) {
                UiNavigator.showUserProfileByName(text.subSequence(1, text.length()).toString(), context);
            }
        });
    }
}
