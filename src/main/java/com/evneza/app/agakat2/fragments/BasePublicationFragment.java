/*
 * Shared base for publication screens. It sets up the description field with a suggestion
 * drop-down and wires a required publish button and an optional discard button to the abstract
 * hooks that subclasses supply. updateButtons re-reads validate, canPublish and isDraft to pick
 * the publish button's colour and both labels.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.LimitedEditText;
import com.evneza.app.agakat2.view.adapters.UsersHashtagsSuggestAdapter;
import com.evneza.app.dsglib.Utils;

public abstract class BasePublicationFragment extends AgakatBaseFragment
{
    protected LimitedEditText editText;
    private TextView primaryButton;
    private TextView secondaryButton;

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        editText = (LimitedEditText) view.findViewById(R.id.description);
        editText.setAdapter(new UsersHashtagsSuggestAdapter());
        editText.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setDropDownAnchor(R.id.description);
        // Shifts the drop-down 4.67 dp left, converted to pixels.
        editText.setDropDownHorizontalOffset(-Utils.dpToPx(4.67f));
        editText.setDropDownBackgroundResource(R.drawable.ic_white_box);

        primaryButton = (TextView) view.findViewById(R.id.publish);
        primaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Passes true for checkCategories; publish runs only when validation passes.
                if (validate(true)) {
                    publish();
                }
            }
        });

        secondaryButton = (TextView) view.findViewById(R.id.discard);
        // Layouts may lack R.id.discard, so every use of secondaryButton is null-checked.
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // saveDraft's boolean is ignored; discard runs regardless.
                    saveDraft();
                    discard();
                }
            });
        }

        // The base class's onViewCreated runs last, after editText and both buttons are assigned.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getDefaultPageLimit() {
        return 16;
    }

    protected final void updateButtons()
    {
        // getResources needs the fragment attached, so calls made before attach or after detach do
        // nothing.
        if (!isAdded()) {
            return;
        }

        // validate(false) skips the category check; the text is white when valid and red
        // otherwise.
        primaryButton.setTextColor(getResources().getColor(validate(false)? android.R.color.white: R.color.d_red));

        if (canPublish()) {
            primaryButton.setText(R.string.publish);
            if (secondaryButton != null) {
                secondaryButton.setText(R.string.save);
            }
        } else if (isDraft()) {
            primaryButton.setText(R.string.save_changes);
            if (secondaryButton != null) {
                secondaryButton.setText(android.R.string.cancel);
                // Replaces the save-and-discard listener with plain back navigation; later
                // branches change only text, so this listener stays until onViewCreated runs
                // again.
                secondaryButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        UiNavigator.goBack(BasePublicationFragment.this);
                    }
                });
            }
        } else {
            primaryButton.setText(R.string.publish);
            if (secondaryButton != null) {
                secondaryButton.setText(R.string.save);
            }
        }
    }

    protected abstract boolean canPublish();
    protected abstract boolean validate(boolean checkCategories);
    protected abstract boolean isDraft();
    protected abstract boolean saveDraft();
    protected abstract void publish();
    protected abstract void discard();
}
