/*
 * Span that opens the hashtag feed for its own text, which is passed whole, including any leading
 * character, to UiNavigator.showHashtagFeed.
 */
package com.evneza.app.agakat2.view.spans;

import android.content.Context;

import com.evneza.app.agakat2.utils.UiNavigator;

public class HashtagSpan extends AgakatSpecialSpan {

    public HashtagSpan(Context context) {
        super(context, new OnClickListener() {
            @Override
            public void onTextClick(CharSequence text) {
                UiNavigator.showHashtagFeed(text.toString(), this);
            }
        });
    }
}
