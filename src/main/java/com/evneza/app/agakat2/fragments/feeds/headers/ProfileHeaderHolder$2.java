package com.evneza.app.agakat2.fragments.feeds.headers;

import android.view.View;

import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.UiNavigator;

/**
 * Click listener that opens the profile URL of the social entry it was created with.
 */
final class ProfileHeaderHolder$2 implements View.OnClickListener {

    ProfileHeaderHolder$2(final ProfileHeaderHolder holder, final Author.Social social) {
        $fields = holder;
        this.social = social;
    }

    @Override
    public void onClick(final View view) {
        UiNavigator.showLink(social.getProfileUrl(), this);
    }

    final ProfileHeaderHolder $fields;
    final Author.Social social;
}
