/*
 * Builds a header view by inflating the around-photowrite layout into this LinearLayout and
 * exposing its icon, title and subtitle views as public fields for callers to fill.
 */
package com.evneza.app.agakat2.fragments.feeds.headers;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneza.app.agakat2.R;

public class AroundPhotowriteHeaderHolder extends LinearLayout {

    public ImageView icon;
    public TextView title;
    public TextView subtitle;

    public AroundPhotowriteHeaderHolder(Context context) {
        super(context);
        inflate(getContext(), R.layout.header_around_photowrite, this);

        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        // The subtitle is the only view given text here: a string resource, lowercased with the
        // default locale.
        subtitle.setText(context.getString(R.string.around_photowrite_subtitle).toLowerCase());
    }

}
