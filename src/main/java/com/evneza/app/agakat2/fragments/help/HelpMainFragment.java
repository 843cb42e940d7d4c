/*
 * Presents the help menu and routes each of its six entries: two open web pages built from the
 * runtime config, three open bundled help pages, and one starts a mail compose screen. The config
 * manager is injected in onCreate, before any click can read it. For the legal page a map holding
 * the app's version string is passed along so that page can show it.
 */
package com.evneza.app.agakat2.fragments.help;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

public class HelpMainFragment extends AgakatBaseFragment implements View.OnClickListener {

    @Inject
    RuntimeConfigManager configManager;

    /**
     * Arguments start empty; the fragment needs no parameters.
     */
    public static HelpMainFragment newInstance() {

        HelpMainFragment fragment = new HelpMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private View contentView;

    public HelpMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills configManager; onClick relies on it for the guides and about links.
        AgakatApp.getComponent().inject(this);

        // Marks which navigation entry belongs to this screen.
        navigationButtonId = R.id.nav_help;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only when contentView is null and removeFromParent
        // returns false; otherwise the kept view is returned, so listeners and fonts are set up
        // once per fragment instance.
        if (!AgakatUtils.removeFromParent(contentView) && contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_help_main, container, false);

            contentView.findViewById(R.id.help_guides).setOnClickListener(this);
            contentView.findViewById(R.id.help_online).setOnClickListener(this);
            contentView.findViewById(R.id.help_faq).setOnClickListener(this);
            contentView.findViewById(R.id.help_contact_us).setOnClickListener(this);
            contentView.findViewById(R.id.help_about).setOnClickListener(this);
            contentView.findViewById(R.id.help_legal).setOnClickListener(this);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), contentView);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_guides:
                // The guides page lives under the mobile base URL from the runtime config.
                UiNavigator.showLink(configManager.config.mobileAgakatUrlBase + "help/mobile/android", this);
                break;

            case R.id.help_online:
                UiNavigator.showHelpContentNoParams(R.string.help_online, R.string.help_online_desc, R.raw.help_online, this);
                break;

            case R.id.help_faq:
                UiNavigator.showHelpContentNoParams(R.string.help_faq, R.string.help_faq, R.raw.help_faq, this);
                break;

            case R.id.help_contact_us:
                // ACTION_SENDTO with a mailto URI opens a mail app's compose screen addressed to
                // support.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
                startActivity(intent);
                break;

            case R.id.help_about:
                UiNavigator.showLink(configManager.config.agakatUrlBase, this);
                break;

            case R.id.help_legal:
                // Values in this map are keyed like the params map that
                // HelpTextFragment.newInstance accepts.
                HashMap<String, String> itemsMap = new HashMap<>();

                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    // For example versionName "2.1" with versionCode 42 gives "2.1 (42)".
                    itemsMap.put("version", String.format(
                            Locale.getDefault(), "%s (%d)", packageInfo.versionName, packageInfo.versionCode));
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // Fallback text used when the package lookup fails.
                    itemsMap.put("version", "The Best!");
                }

                // A header of 0 goes to the help page together with the version map.
                UiNavigator.showHelpContent(R.string.help_legal, 0, R.raw.help_legal, itemsMap, this);
                break;
        }
    }
}
