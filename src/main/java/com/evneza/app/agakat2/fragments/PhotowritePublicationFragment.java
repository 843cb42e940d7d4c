/*
 * Screen that decides what happens to one photowrite, either an existing server-side Photowrite or
 * a freshly captured NewLocalPhotowrite. onCreate picks the mode from the factory arguments or the
 * saved state. For a local item, onResume processes the content in the background by transcoding
 * video or processing the photo, then calls updateViews and loadPreview, which enable the UI only
 * when isContentReady. The bound buttons call publish, archive and previewPhotowrite; local items
 * go through publish(boolean), which builds a Photowrite and queues it for upload. cameraReady,
 * set by a "camera_released" notification, holds back runTask until the camera is free.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bolts.Task;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.NewLocalPhotowrite;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.PhotowriteDeleter;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.image.PhotowriteImageProcessor;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.videoTranscoder.VideoTranscoder;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class PhotowritePublicationFragment extends AgakatBaseFragment implements NotificationListener {
    /**
     * Normally exactly one of localPhotowrite and photowrite is non-null, and that choice selects
     * the local or the server flow throughout the class.
     */
    NewLocalPhotowrite localPhotowrite;
    Photowrite photowrite;
    /**
     * Saved as an int so it survives recreation; while false, runTask refuses to run.
     */
    private boolean cameraReady;
    ImageView preview;
    View videoIcon;
    View loadingIndicator;

    View publishButton;
    View archiveButton;

    Analytics analytics;

    /**
     * The server-photowrite variant turns the options menu on, which exposes the delete action
     * handled in onOptionsItemSelected.
     */
    public static PhotowritePublicationFragment newInstance(Photowrite photowrite) {
        PhotowritePublicationFragment fragment = new PhotowritePublicationFragment();
        fragment.resetArguments();
        fragment.setFabHidden(true);
        fragment.lockNavigationDrawer();
        fragment.lockToolbar();
        fragment.setTitleStringId(R.string.add_button_location_title);
        fragment.setHasOptionsMenu(true);
        fragment.getArguments().putParcelable("photowrite_key", photowrite);
        return fragment;
    }

    /**
     * The local variant keeps the options menu off, so delete is reachable only for server
     * photowrites.
     */
    public static PhotowritePublicationFragment newInstance(NewLocalPhotowrite localPhotowrite) {
        PhotowritePublicationFragment fragment = new PhotowritePublicationFragment();
        fragment.resetArguments();
        fragment.setFabHidden(true);
        fragment.lockNavigationDrawer();
        fragment.lockToolbar();
        fragment.setTitleStringId(R.string.add_button_location_title);
        fragment.setHasOptionsMenu(false);
        fragment.getArguments().putParcelable("local_photowrite_key", localPhotowrite);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before anything reads analytics, which publish(boolean) uses later.
        AgakatApp.getComponent().inject(this);

        // First creation reads the factory arguments, and the local key is checked first. Only the
        // local path waits for "camera_released", so cameraReady stays false until onNotification
        // sets it.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args.containsKey("local_photowrite_key")) {
                localPhotowrite = args.getParcelable("local_photowrite_key");
                cameraReady = false;
                NotificationCenter.addObserver(this, "camera_released");
            } else if (args.containsKey("photowrite_key")) {
                photowrite = args.getParcelable("photowrite_key");
                cameraReady = true;
            } else {
                UserNotifier.getInstance().notifyUserInfo(R.string.process_add_file_error);
                UiNavigator.showHomeScreen(this);
                return;
            }
        } else {
            // Both keys are read because onSaveInstanceState writes both, with one of them usually
            // null.
            localPhotowrite = savedInstanceState.getParcelable("local_photowrite_key");
            photowrite = savedInstanceState.getParcelable("photowrite_key");

            if (localPhotowrite == null && photowrite == null) {
                UserNotifier.getInstance().notifyUserInfo(R.string.process_add_file_error);
                UiNavigator.showHomeScreen(this);
            }

            // Reads back the 1 or 0 written by onSaveInstanceState.
            cameraReady = savedInstanceState.getInt("camera_ready_key") != 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photowrite_publication, container, false);
        // Binding must happen before updateViews so the view fields exist; the null checks in
        // updateViews cover calls made while no view is bound.
        ButterKnife.bind(this, root);
        FontsManager.INSTANCE.applyRegularFont(root);
        updateViews();
        return root;
    }

    /**
     * A server photowrite counts as ready at once; a local one is ready only after its processing
     * has finished. When photowrite is null, localPhotowrite must be set.
     */
    final boolean isContentReady() {
        return (photowrite != null) || localPhotowrite.isProcessed();
    }

    final boolean hasVideo() {
        return (photowrite != null && photowrite.isVideo()) || (localPhotowrite != null && localPhotowrite.isVideo());
    }

    /**
     * For a server photowrite the LARGE image URL is used; for a local one the processed photo URL
     * is used.
     */
    final String getPreviewUrl() {
        return photowrite != null ? photowrite.getImage().get(ImageVideoUrl.LARGE) : localPhotowrite.getPhotoUrl();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The UI is refreshed on every resume, and processing below starts again on each resume
        // while the content is still not ready.
        updateViews();
        loadPreview();

        if (!isContentReady()) {

            if (localPhotowrite.isVideo()) {
                // Original video file uri
                final String originalVideoUrl = localPhotowrite.getOriginalVideoUrl();

                // Prepare transcoded video file uri
                final String path = AgakatUtils.getTmpVideoUri(new Date()).getPath();

                // Prepare video uri based on video start time
                PhotowriteLocationData locationData = localPhotowrite.getLocationData();
                // Timestamps are in seconds, so they are multiplied by 1000 for Date. For example,
                // 1500 becomes 1,500,000 ms. An empty list falls back to 0, which is the epoch.
                final long video_start_time =  locationData.timestamps.size() > 0 ? locationData.timestamps.get(0) : 0;
                final Date date = new Date(video_start_time * 1000);
                final String path1 = AgakatUtils.getVideoUri(date).getPath();

                // Transcoding runs only on API 18 (JELLY_BEAN_MR2) or newer. Older devices, and an
                // IOException from transcode, both fall through to failAndExit after the block.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    try {
                        VideoTranscoder.transcode(originalVideoUrl, path, new VideoTranscoder.Listener() {
                            @Override
                            public final void onTranscodeSuccess() {
                                // After a successful transcode, the original recording is either
                                // moved into the app's video location or deleted, depending on the
                                // preference checked in saveVideoFile.
                                saveVideoFile(originalVideoUrl, AgakatUtils.getAgakatVideoUri(new Date()).getPath());

                                final String videoPath;

                                // Trying to rename transcoded video after it created
                                if (AgakatUtils.renameFile(path, path1)) {
                                    videoPath = path1;
                                } else {
                                    videoPath = path;
                                }

                                localPhotowrite.setVideoUrl("file://" + videoPath);

                                // The first frame of the transcoded video becomes the thumbnail,
                                // processed with rotation 0 into the photo URI for the same date.
                                // The preview is refreshed only once that processing finishes.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(videoPath);
                                Bitmap thumb_bmp = retriever.getFrameAtTime(0);

                                final Uri uri = AgakatUtils.getPhotoUri(date);

                                new PhotowriteImageProcessor(thumb_bmp, uri, 0) {
                                    @Override
                                    protected final void onPostExecute(Object result) {
                                        super.onPostExecute(result);
                                        localPhotowrite.setPhotoUrl(uri.toString());
                                        updateViews();
                                        loadPreview();
                                    }
                                }.execute();
                            }

                            @Override
                            public final void onTranscodeCancelled() {
                                // Cancellation and failure both leave the screen with an error,
                                // and they still dispose of the original file just as success
                                // does.
                                failAndExit();
                                saveVideoFile(originalVideoUrl, AgakatUtils.getAgakatVideoUri(new Date()).getPath());
                            }

                            @Override
                            public final void onTranscodeFailed(Exception ex) {
                                failAndExit();
                                saveVideoFile(originalVideoUrl, AgakatUtils.getAgakatVideoUri(new Date()).getPath());
                            }

                            private void saveVideoFile(String srcPath, String dstPath) {
                                Context context = getContext();
                                // The preference defaults to true. A null context, meaning the
                                // fragment is detached, counts as not saving, so the original file
                                // is deleted.
                                boolean should_save_video = context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_save_videos", true);
                                if (should_save_video) {
                                    AgakatUtils.renameFile(srcPath, dstPath);
                                } else {
                                    AgakatUtils.deleteFile(srcPath);
                                }
                            }
                        });
                        // Returning here skips the failAndExit below; the result arrives later
                        // through the listener.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                failAndExit();
            } else {
                // The photo path needs at least one location timestamp, because the first one
                // names the output file. The original photo is rotated by the stored rotation
                // while it is processed.
                final List<Long> timestamps = localPhotowrite.getLocationData().timestamps;
                final Date date = new Date(timestamps.get(0) * 1000);
                final String path = AgakatUtils.getPhotoUri(date).getPath();
                final String photo_url = localPhotowrite.getOriginalPhotoUrl();
                final int photo_rotation = localPhotowrite.getPhotoRotation();
                new PhotowriteImageProcessor(photo_url, Uri.parse(path), photo_rotation) {
                    @Override
                    protected final void onPostExecute(Object result) {
                        // Setting the photo URL is what makes localPhotowrite processed, so the
                        // following updateViews and loadPreview show the finished content.
                        localPhotowrite.setPhotoUrl(path);
                        updateViews();
                        loadPreview();
                    }
                }.execute();
            }
        }
    }

    /**
     * Every control follows one flag. Until content is ready, the spinner is visible, the preview
     * is invisible but keeps its space, and the buttons are disabled.
     */
    final void updateViews() {
        boolean content_ready = isContentReady();

        if (loadingIndicator != null) loadingIndicator.setVisibility(content_ready ? View.GONE : View.VISIBLE);
        if (preview != null) {
            preview.setVisibility(content_ready ? View.VISIBLE : View.INVISIBLE);
            preview.setEnabled(content_ready);
        }
        // The video badge appears only when the content is ready and is a video.
        if (videoIcon != null) videoIcon.setVisibility(content_ready && hasVideo() ? View.VISIBLE : View.GONE);
        if (publishButton != null) publishButton.setEnabled(content_ready);
        if (archiveButton != null) archiveButton.setEnabled(content_ready);
    }

    final void loadPreview() {
        // This is reached from background callbacks that may finish after the fragment is
        // detached, and then getContext would not be usable.
        if (!isAdded()) {
            return;
        }

        if (isContentReady() && preview != null) {
            AgakatUtils.loadImage(getContext(), getPreviewUrl(), preview);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_screen_publication, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // The confirmation's positive action depends on the mode. Without a server photowrite it
        // just navigates back; otherwise PhotowriteDeleter receives the button click.
        if (R.id.action_delete == itemId) {
            UserNotifier.getInstance().notifyUserWithButtons(
                    R.string.delete_dialog_delete,
                    R.string.delete_dialog_description,
                    R.string.delete_dialog_cancel,
                    photowrite == null ? new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public final void onButtonClick(DialogInterface dialog, String tag, int id) {
                            UiNavigator.goBack(this);
                        }
                    } : new PhotowriteDeleter(getContext(), photowrite)
            );

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    final void previewPhotowrite() {
        if (isContentReady()) {
            // A video URL is passed only when hasVideo is true, otherwise null. The server
            // photowrite supplies its video entry 2, and the local one supplies its transcoded
            // file URL.
            UiNavigator.showPhotoView(null, getPreviewUrl(), hasVideo() ? photowrite != null ? photowrite.getVideo().get(2) : localPhotowrite.getVideoUrl() : null, PhotowritePublicationFragment.this);
        }
    }

    /**
     * Local items go to publish(true). Server items are published through the web service, and the
     * local state changes only after the server confirms.
     */
    final void publish() {
        if (photowrite == null) {
            publish(true);
        } else {
            WebServiceManager.publishPhotowrite(photowrite, new SimpleResponseHandler() {
                @Override
                public final void onSuccess() {
                    super.onSuccess();

                    photowrite.setPublished(true);

                    // After success the photowrite is stored, taken out of the unpublished feed
                    // and added to the published feed, so both lists match the new state before it
                    // is shown.
                    DataStore.addOrUpdatePhotowrite(photowrite);
                    DataStore.getUnpublishedPhotowritesFeed().remove(photowrite);
                    DataStore.getPublishedPhotowritesFeed().addItem(photowrite);

                    UiNavigator.goBack(this);
                    UiNavigator.showPhotowriteInFeed(photowrite, DataStore.getPublishedPhotowritesFeed(), this);
                    UserNotifier.getInstance().showInfoDialog(getString(R.string.info_dialog_text_your_photowrite_published), null, 0);
                }

                @Override
                public final void onFailure() {
                    super.onFailure();
                    UserNotifier.getInstance().notifyUserInfo(R.string.process_add_file_error);
                }
            });
        }
    }

    /**
     * For a local item, archiving is publish(false), which uploads it privately. A server
     * photowrite stays as it is, and the screen simply closes.
     */
    final void archive() {
        if (photowrite == null) {
            publish(false);
        } else {
            UiNavigator.goBack(this);
        }
    }

    /**
     * Does nothing while the local content is still being processed. Without a current user it
     * exits with an error.
     */
    final void publish(boolean publishOnPlace) {
        if (localPhotowrite.isProcessed()) {
            ExtendedAuthor author = UserProfileManager.getCurrentUser();
            if (author != null) {
                Photowrite photowrite = new Photowrite();
                photowrite.setAuthor(author);
                photowrite.setImage(new ImageVideoUrl(localPhotowrite.getPhotoUrl()));
                if (localPhotowrite.getVideoUrl() != null) photowrite.setVideo(new ImageVideoUrl(localPhotowrite.getVideoUrl()));
                photowrite.setLocationData(localPhotowrite.getLocationData());
                photowrite.setAllowedAccuracy(localPhotowrite.getAllowedAccuracy());

                // Album ids are collected only when publishing publicly: the user's auto-post trek
                // and the album chosen at capture. The set drops a duplicate when both are the
                // same.
                Set<String> albumIds = new ArraySet<>(1);
                if (publishOnPlace) {
                    Phototrek autoPost = author.getSettings().mAutoPostTrek;
                    if (autoPost != null) {
                        albumIds.add(autoPost.getId());
                    }
                    if (localPhotowrite.getAlbumId() != null) {
                        albumIds.add(localPhotowrite.getAlbumId());
                    }
                }

                // The digest is computed from the local file path of the processed LARGE image.
                photowrite.setDigest(Utils.signFile(Uri.parse(photowrite.getImage().get(ImageVideoUrl.LARGE)).getPath()));

                DataStore.addOrUpdatePhotowrite(photowrite);

                // The event label tells whether the photowrite was published for everyone or kept
                // private.
                analytics.logEvent("Фоторайт", "Публикация", !publishOnPlace ? "Для себя" : "Для всех");

                PhotowriteUploader uploader = PhotowriteUploader.getInstance();

                // The album ids are joined with commas, for example "a,b", or "" when none were
                // added. A negative id means queueing failed, and the short-circuit then skips the
                // lookup and enqueue.
                long id = LocalPhotowriteHandler.addToUploadQueue(photowrite, !publishOnPlace, TextUtils.join(",", albumIds));
                boolean enqueued = id >= 0 && uploader.enqueue(LocalPhotowriteHandler.getUploadQueueItemById(id), false);
                if (enqueued) {
                    photowrite.setPublished(true);

                    if (publishOnPlace) {
                         // publishing on place
                        UiNavigator.goBackBy(2, this);
                        UiNavigator.showPhotowrite(photowrite, this);
                        UserNotifier.getInstance().showInfoDialog(getString(R.string.info_dialog_text_your_photowrite_published), null, 0);

                    } else {
                        // publishing for myself
                        UiNavigator.goBackBy(2, this);
                        UserNotifier.getInstance().showInfoDialog(getString(R.string.info_dialog_text_your_photowrite_was_archived), null, 0);
                    }
                } else {
                    // enqueue failed
                    UserNotifier.getInstance().notifyUserInfo(R.string.photowrite_was_not_added);
                }
            } else {
                // Without a logged-in author nothing can be published, so the user is told and the
                // screen closes.
                failAndExit();
            }
        }
    }

    /**
     * Shared error exit used by processing failures and by a missing author.
     */
    final void failAndExit() {
        UserNotifier.getInstance().notifyUserInfo(R.string.process_add_file_error);
        UiNavigator.goBack(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null; onCreate treats both being null as an error.
        outState.putParcelable("local_photowrite_key", localPhotowrite);
        outState.putParcelable("photowrite_key", photowrite);
        outState.putInt("camera_ready_key", cameraReady ? 1 : 0);
    }

    @Override
    public final void onNotification(Notification notification) {
        // The observer was registered only in the local path of onCreate. It is removed on the
        // first notification, so the flag flips once.
        if ("camera_released".equals(notification.name)) {
            cameraReady = true;
            NotificationCenter.removeObserver(this, "camera_released");
        }
    }

    @Override
    public final Task<Boolean> runTask(boolean synchronize, boolean showProgress) {
        // Until the camera is released, the task does not run, the user is asked to wait and a
        // completed false task is returned.
        if (cameraReady) {
            return super.runTask(synchronize, showProgress);
        } else {
            UserNotifier.getInstance().notifyUserInfo(R.string.please_wait);
            return Task.forResult(false);
        }
    }

}
