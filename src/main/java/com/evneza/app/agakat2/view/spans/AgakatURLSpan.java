/*
 * Link span that, on tap, waits 200 ms and then asks UiNavigator to handle a deep link built from
 * the parsed url, the deep URI and the fallback URI. Only when that call returns false is the
 * plain url opened with showLink.
 */
package com.evneza.app.agakat2.view.spans;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;

import com.evneza.app.agakat2.utils.UiNavigator;

public class AgakatURLSpan extends TouchableSpan {

    private final Uri uri;
    private final Uri fallbackUri;
    private final String url;

    public AgakatURLSpan(Context context, String url, String deepUriString, String fallbackUriString) {
        super(context, false);
        this.url = url;
        // Both URIs are parsed once here, while url stays a string and is parsed again on each
        // click.
        uri = Uri.parse(deepUriString);
        fallbackUri = Uri.parse(fallbackUriString);
    }

    @Override
    public void onClick(View widget) {
        widget.invalidate();
        new CountDownTimer(200, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                widget.invalidate();
                if (!UiNavigator.handleDeepLink(Uri.parse(url), uri, fallbackUri, this)) {
                    UiNavigator.showLink(url, this);
                }
            }
        }.start();
    }
}
