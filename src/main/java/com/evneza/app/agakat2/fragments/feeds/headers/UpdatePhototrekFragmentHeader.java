/*
 * Shows a 32 dp, centred info strip with a lower-cased notice of how long ago the phototrek was
 * updated. The text is computed once in the constructor and again on every notification, which
 * re-reads the phototrek from its single-phototrek feed whatever the notification's name or
 * sender.
 */
package com.evneza.app.agakat2.fragments.feeds.headers;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class UpdatePhototrekFragmentHeader extends TextView implements NotificationListener {

    private Phototrek phototrek;

    public UpdatePhototrekFragmentHeader(Context context, Phototrek phototrek) {
        super(context);

        this.phototrek = phototrek;

        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(32.0F)));
        setBackgroundResource(R.color.info_background);
        setTextColor(context.getResources().getColor(android.R.color.black));
        setTextSize(12f);

        updateText();

        setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
    }

    private void updateText() {
        // With a null phototrek no text is ever set, and onNotification also stays inert.
        if (phototrek != null) {
            // The whole formatted sentence, relative date included, is lower-cased.
            setText(getContext().getString(R.string.notice_phototrek_updated,
                    AgakatUtils.formatRelativeDate(phototrek.getTimeUpdate(), true)).toLowerCase());
        }
    }

    @Override
    public void onNotification(Notification notification) {
        if (phototrek != null) {
            // Replaces the held phototrek with the feed's current copy before the text is rebuilt.
            phototrek = DataStore.getSinglePhototrekFeed(phototrek.getId()).phototrek;
            updateText();
        }
    }

}
