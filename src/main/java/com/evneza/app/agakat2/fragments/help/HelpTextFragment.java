/*
 * Shows one help page: an optional header string and a raw HTML resource rendered in a WebView.
 * newInstance packs the header id, content id and placeholder map into the arguments, onCreate
 * unpacks them, and onCreateView reads the resource, fills placeholders and loads the result once
 * per fragment instance.
 */
package com.evneza.app.agakat2.fragments.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class HelpTextFragment extends AgakatBaseFragment {

    public static HelpTextFragment newInstance(int headerRes, int contentRes, HashMap<String, String> params) {

        HelpTextFragment f = new HelpTextFragment();
        Bundle args = new Bundle();
        args.putInt("header_key", headerRes);
        args.putInt("content_key", contentRes);
        args.putSerializable("params_key", params);
        f.setArguments(args);
        // The floating action button is hidden on help pages.
        f.setFabHidden(true);

        return f;
    }

    private View rootView;

    private int headerRes;
    private int contentRes;
    private HashMap<String, String> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        headerRes = arguments.getInt("header_key");
        contentRes = arguments.getInt("content_key");
        // The map was stored with putSerializable, hence the cast back.
        params = (HashMap<String, String>) arguments.getSerializable("params_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view only the first time; a kept rootView is returned again without reloading
        // content.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_help_text, container, false);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);

            TextView header = (TextView) rootView.findViewById(R.id.header);

            // A header id of 0 means no header, so the title view is hidden.
            if (headerRes == 0) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                header.setText(headerRes);
                header.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
            }

            WebView contentText = (WebView) rootView.findViewById(R.id.content_text_view);
            WebSettings webSettings = contentText.getSettings();
            webSettings.setDefaultFontSize(12);

            String content = loadContent();

            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Each key replaces every marker of the form "{% key %}"; for example key
                    // "version" with value "2.1 (42)" turns "{% version %}" into "2.1 (42)".
                    content = content.replace("{% " + key + " %}", value);
                }
            }

            // The HTML is passed as a string, with the charset given inside the MIME type and null
            // as the encoding.
            contentText.loadData(content, "text/html; charset=utf-8", null);
        }
        return rootView;
    }

    /**
     * Reads the raw resource line by line and joins the lines without separators, because readLine
     * drops line endings: "a\nb" becomes "ab".
     */
    private String loadContent() {

        StringBuilder text = new StringBuilder();

        try {
            InputStream inputStream = getActivity().getResources().openRawResource(contentRes);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream)
            );

            String line = reader.readLine();

            while (line != null) {
                text.append(line);
                line = reader.readLine();
            }

        } catch (IOException ioe) {
            // On a read error the page shows the exception message instead of any partial text.
            text = new StringBuilder(ioe.getMessage());
        }

        return text.toString();
    }
}
