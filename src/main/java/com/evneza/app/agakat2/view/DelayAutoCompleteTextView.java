/*
 * A multi-token autocomplete field whose filtering is delayed. Each performFiltering call replaces
 * any pending request with one posted 500 ms later, so only text left unchanged for that long gets
 * filtered. Tokens are the runs of text between spaces and newlines, and a completed token gets a
 * trailing space with its spans kept.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;

public class DelayAutoCompleteTextView extends MultiAutoCompleteTextView {
	private final Handler handler= new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Calls the superclass method directly, so the delayed request runs the real filter
			// instead of posting itself again. obtainMessage(what, obj) leaves arg1 at 0, so the
			// keyCode passed is 0.
			DelayAutoCompleteTextView.super.performFiltering((CharSequence) message.obj, message.arg1);
		}
	};

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTokenizer(new SpaceTokenizer());
		setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setDropDownVerticalOffset(0);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		int delay = 500;

		// Message code 100 marks a pending request. Removing it first means typing "a", "ab" and
		// "abc" within 500 ms filters only "abc".
		handler.removeMessages(100);
		handler.sendMessageDelayed(handler.obtainMessage(100, text), delay);
	}

	private class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		@Override
		public int findTokenStart(CharSequence s, int cursor) {
			// Walks back to just after the previous space or newline, then skips separators up to
			// the cursor. In "hi @bo" with the cursor at 6, the token starts at 3 and is "@bo".
			int i = cursor;

			while (i > 0 && s.charAt(i - 1) != ' ' && s.charAt(i - 1) != '\n') {
				i--;
			}
			while (i < cursor && (s.charAt(i) == ' ' || s.charAt(i) == '\n')) {
				i++;
			}

			return i;
		}

		@Override
		public int findTokenEnd(CharSequence s, int cursor) {
			// The token ends at the next space or newline, or at the end of the text.
			int i = cursor;
			int len = s.length();

			while (i < len) {
				if (s.charAt(i) == ' ' || s.charAt(i) == '\n') {
					return i;
				} else {
					i++;
				}
			}

			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();

			while (i > 0 && (text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\n')) {
				i--;
			}

			if (i > 0 && (text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\n')) {
				return text;
			} else {
				// The spans of the original text are copied to the same positions in the new
				// string, so styling on the completed token survives the added space.
				if (text instanceof Spanned) {
					SpannableString sp = new SpannableString(text + " ");

					TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
							Object.class, sp, 0);

					return sp;
				} else {
					return text + " ";
				}
			}
		}
	}
}
