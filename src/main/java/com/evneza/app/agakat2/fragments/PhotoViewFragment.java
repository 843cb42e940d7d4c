/*
 * Shows one photo or one video in a frameless dialog that fills the screen, using URLs passed as
 * arguments. newInstance stores the arguments, and onCreate reads them and injects the proxy
 * server. onCreateView inflates the layout once and wires the back button, and it sets up either
 * tap-to-play or the save menu. onResume then either plays the video or loads the photo bitmap
 * through Glide. The bitmap is cached in photoBitmap and shared with the save path, which loads it
 * if needed and writes it to disk once storage permission is granted.
 */
package com.evneza.app.agakat2.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.PermissionsManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.NotificationCenter;

public class PhotoViewFragment extends DialogFragment {

    /**
     * Optional callback, run after the dialog's own dismiss handling; a null value is skipped.
     */
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Set by the injector during onCreate and used in onResume to rewrite remote video URLs.
     */
    HttpProxyCacheServer proxyServer;

    View backButton;
    View menuButton;
    ImageView photoView;
    VideoView videoView;
    View videoContainer;
    View playIcon;
    View videoLoader;
    View videoTouchContainer;

    private View rootView;

    String photowriteId;
    String photoUrl;
    String videoUrl;
    /**
     * Holds the last bitmap Glide delivered. It lets a resume or a save reuse it instead of
     * loading the photo again.
     */
    Bitmap photoBitmap;

    /**
     * Any argument may be null. A non-null videoUrl selects video mode, and photowriteId is later
     * used to build the save path.
     */
    public static PhotoViewFragment newInstance(String photowriteId, String photoUrl, String videoUrl) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle(3);
        args.putString("photowrite_id", photowriteId);
        args.putString("photo_url", photoUrl);
        args.putString("video_url", videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onResume, which dereferences proxyServer for remote videos.
        AgakatApp.getComponent().inject(this);

        Bundle args = getArguments();
        // Without arguments there is nothing to show, so creation fails with an exception rather
        // than showing an empty dialog.
        if (args == null) {
            Log.error("AgakatApp", "[PhotoViewFragment] Failed to fetch arguments!");
            throw new UnsupportedOperationException("Failed to create PhotoViewFragment!");
        }

        photowriteId = args.getString("photowrite_id");
        photoUrl = args.getString("photo_url");
        videoUrl = args.getString("video_url");

        // Removes the dialog frame; onStart then stretches the window to full screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PhotoViewTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused afterwards
        if (AgakatUtils.removeFromParent(rootView) || rootView != null)
            return rootView;

        // Only reached on the first call, when rootView is still null. Later calls return the same
        // view with its bound fields and listeners intact.
        rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
        // Fills the view fields through the generated binder; the listener setup below
        // dereferences them.
        ButterKnife.bind(this, rootView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoViewFragment.this.dismiss();
            }
        });

        // Hides the menu for videos, and for photos whose id is null or empty, because saving
        // builds its path from that id. For example, with videoUrl set, only tap-to-play is wired
        // and the menu button is gone.
        if (videoUrl != null || photowriteId == null || "".equals(photowriteId)) {
            menuButton.setVisibility(View.GONE);

            videoTouchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the play icon while playing; the completion listener set in onResume
                    // shows it again.
                    playIcon.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        } else {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wraps the context so the popup uses PopupMenuTheme.
                    PopupMenu menu = new PopupMenu(new ContextThemeWrapper(getContext(), R.style.PopupMenuTheme), menuButton);
                    menu.getMenuInflater().inflate(R.menu.menu_photo_view, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.menu_save) {
                                // If onResume's load has not delivered the bitmap yet, a fresh
                                // load saves when it arrives; otherwise it saves at once.
                                if (photoBitmap == null) {
                                    loadPhoto(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            photoBitmap = resource;
                                            savePhoto();
                                        }
                                    });
                                } else {
                                    savePhoto();
                                }
                            }
                            // Returns true for every item, so the click is always treated as
                            // handled.
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window is available after super.onStart; setting MATCH_PARENT on both axes
        // makes it fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the fragment sets the path again and restarts the
        // video.
        if (videoUrl != null) {
            photoView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoLoader.setVisibility(View.VISIBLE);
            // The black background covers the view while the video prepares; it becomes
            // transparent 250 ms after prepare.
            videoView.setBackgroundResource(android.R.color.black);

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playIcon.setVisibility(View.VISIBLE);
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setBackgroundResource(android.R.color.transparent);
                        }
                    }, 250);
                    // The loader shows from the start of the video branch and is hidden once the
                    // player has prepared.
                    videoLoader.setVisibility(View.GONE);
                }
            });

            // Local videos are played directly, remote ones through the caching proxy
            String finalUrl = AgakatUtils.isFileUri(videoUrl) ? videoUrl : proxyServer.getProxyUrl(videoUrl);
            videoView.setVideoPath(finalUrl);
            videoView.start();
        } else {
            // The photo branch uses the cached bitmap when present, so a resume does not trigger a
            // new Glide load.
            if (photoBitmap == null) {
                loadPhoto(new SimpleTarget<Bitmap>() {
                    @Override
                    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        photoBitmap = resource;
                        photoView.setImageBitmap(photoBitmap);
                    }
                });
            } else {
                photoView.setImageBitmap(photoBitmap);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Forwards the same dialog to the external listener after the fragment's own dismiss
        // handling.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    /**
     * Without a bitmap there is nothing to write, so it returns silently.
     */
    final void savePhoto() {
        if (photoBitmap == null)
            return;

        PermissionsManager.requestPermissions(new PermissionsManager.PermissionRequest(
                new PermissionsManager.PermissionRequest.Permission(R.string.permission_storage_photos,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            @Override
            public final void onGranted() {
                // Checks the permission again inside onGranted. If it is still missing, it posts
                // "ntf_permission_denied" with this fragment as the third argument and stops.
                if (!PermissionsManager.hasPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    NotificationCenter.postNotification("ntf_permission_denied", null, PhotoViewFragment.this);
                    return;
                }

                String path = AgakatUtils.getPicturePath(photowriteId);
                // A null path or a bitmap that has been cleared gives the "not saved" toast
                // instead of a write.
                if (path == null || photoBitmap == null) {
                    Toast.makeText(PhotoViewFragment.this.getActivity(), R.string.photo_not_saved, Toast.LENGTH_SHORT).show();
                } else {
                    AgakatUtils.saveBitmap(photoBitmap, path);
                    // Asks the media scanner to index the new file, so it shows up in media
                    // listings.
                    MediaScannerConnection.scanFile(PhotoViewFragment.this.getActivity(), new String[] {path},
                            null, null);
                    Toast.makeText(PhotoViewFragment.this.getActivity(), R.string.photo_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    final void loadPhoto(SimpleTarget<Bitmap> target) {
        // The request is tied to this fragment's lifecycle and decodes the image to a Bitmap.
        // SOURCE caches the original download on disk for later loads.
        Glide.with(PhotoViewFragment.this)
                .load(photoUrl).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
    }
}
