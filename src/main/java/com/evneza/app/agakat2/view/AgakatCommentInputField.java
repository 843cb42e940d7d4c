/*
 * Builds a vertical comment bar by inflating a layout that holds a LimitedEditText and a send
 * button, then gives the text field a UsersHashtagsSuggestAdapter and a full-width drop-down
 * anchored to another view of that layout. Both constructors run initViews first; the XML
 * constructor then applies the styled attributes to the views it created. Text set from outside
 * passes through AgakatUtils.stripUrlSpans before it reaches the field.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.view.adapters.UsersHashtagsSuggestAdapter;

public class AgakatCommentInputField extends LinearLayout {
	private LimitedEditText inputField;
	private View sendButton;
	/**
	 * Kept only for the stripUrlSpans call in setText.
	 */
	private Context context;

	public AgakatCommentInputField(Context context) {
		super(context);

		this.context = context;

		initViews();
	}

	public AgakatCommentInputField(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Must run before the attribute reads below, because setSendButtonEnabled and setText use
		// sendButton and inputField, which stay null until the layout is inflated.
		initViews();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AgakatCommentInputField);

		// The send button stays enabled when the attribute is absent.
		setSendButtonEnabled(a.getBoolean(R.styleable.AgakatCommentInputField_copyweSendButtonEnabled, true));

		String initialText = a.getString(R.styleable.AgakatCommentInputField_android_text);
		// An absent attribute gives null; it becomes an empty string so the field always gets a
		// non-null value.
		if (initialText == null) {
			initialText = "";
		}

		inputField.setText(initialText);

		String hint = a.getString(R.styleable.AgakatCommentInputField_android_hint);
		if (hint == null) {
			hint = "";
		}

		inputField.setHint(hint);

		a.recycle();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this layout makes the inflated views its children, so the findViewById
		// calls below can reach them.
		inflater.inflate(R.layout.agakat_comment_input_view, this, true);

		sendButton = findViewById(R.id.copyweSendButton);

		// The cast needs the layout's commentEditText to be a LimitedEditText.
		inputField = (LimitedEditText) findViewById(R.id.commentEditText);
		inputField.setAdapter(new UsersHashtagsSuggestAdapter());
		inputField.setDropDownAnchor(R.id.autocompleteDropDownAnchor);
		inputField.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		inputField.setDropDownBackgroundResource(R.drawable.agakat_autocomplete_dropdown_background);
	}

	public void setSendButtonEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
	}

	public void setText(Editable text) {
		// URL spans are removed before the text is shown.
		text = AgakatUtils.stripUrlSpans(context, text);

		inputField.setText(text);
	}

	public void setText(CharSequence text) {
		// Copying into a SpannableStringBuilder keeps any spans and sends plain text through the
		// same span-stripping path.
		setText(new SpannableStringBuilder(text));
	}

	public Editable getText() {
		return inputField.getText();
	}

	public EditText getInputTextView() {
		return inputField;
	}

	public final void moveCursorToEnd() {
		// Selecting at the text length puts the cursor after the last character, or at 0 when the
		// field is empty.
		inputField.setSelection(inputField.getText().length());
	}

	public void setCommentTextOverflowListener(LimitedEditText.TextOverflowListener listener) {
		inputField.setTextOverflowListener(listener);
	}

	public void setMaxTextLength(int maxTextLength) {
		inputField.setMaxLength(maxTextLength);
	}

	public View getSendButton() {
		return sendButton;
	}
}
