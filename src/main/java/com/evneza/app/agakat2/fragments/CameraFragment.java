/*
 * Runs the in-app camera screen: it opens an android.hardware.Camera on a TextureView preview,
 * lets the user focus by tapping, zoom by pinch or volume keys, switch flash and set a self-timer,
 * then takes a photo or records a video. Photos are cropped using the preview and picture aspect
 * ratios and given one location point. They are then published through
 * PhotowriteMakingFlowController, or in profile mode passed to AvatarImageProcessor. Videos gather
 * a location track while recording and are published the same way. Small integer states
 * (captureState, focusState, zoomState), shared by UI handlers and camera callbacks, decide what
 * each tap, key or callback may do. The camera opens when the preview surface becomes available
 * and is released on pause or when switching cameras.
 */
package com.evneza.app.agakat2.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.NewLocalPhotowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.CameraUtils;
import com.evneza.app.agakat2.utils.FileManager;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.PermissionsManager;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.utils.PhotowriteLocationUtil;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.SimpleDialogFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.image.AvatarImageProcessor;
import com.evneza.app.agakat2.view.CameraPreview;
import com.evneza.app.agakat2.view.CameraProgressView;
import com.evneza.app.agakat2.view.CameraViewport;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Listens to the preview's SurfaceTexture and, from onResume, to NotificationCenter location
 * events. CameraFragment$$ViewBinder fills the view fields below during onCreateView.
 */
public class CameraFragment extends AgakatBaseFragment implements TextureView.SurfaceTextureListener, NotificationListener {

    private static final String TAG = "AgakatApp";
    /**
     * Smallest width and height, in pixels, that chooseSizes accepts for a video size.
     */
    private static final int MIN_SIZE = 800;
    /**
     * Milliseconds before a tap or capture autofocus is given up through focusTimeoutRunner; also
     * how long a successful focus ring stays before clearFocus.
     */
    private static final int AUTO_FOCUS_TIMEOUT_DELAY = 3000;

    // capture modes
    private static final int MODE_PHOTOWRITE = 0;
    /**
     * Profile mode starts on the front camera, hides the mode switch, accuracy bar and hint, and
     * skips the location observers in onResume.
     */
    private static final int MODE_PHOTO_PROFILE = 1;
    /**
     * Picked from the radio group, which updateControlsState hides below API 18; captureRunnable
     * also records only on API 18 and above.
     */
    private static final int MODE_VIDEO = 2;

    /**
     * Created in onCreate on the main thread. It carries the focus timeout and the focus-radius
     * update, and onPause drops all its pending callbacks.
     */
    Handler handler;
    /**
     * Set by chooseSizes. Its aspect ratio drives the photo crop in pictureCallback, and its
     * longer side sets focusRadius.
     */
    private Camera.Size previewSize;

    /**
     * Side of the tap focus square in preview pixels: one eighth of the preview's longer side,
     * scaled to view pixels for the viewport ring.
     */
    float focusRadius;

    /**
     * 0 ready, 1 taking a photo or recording video, 2 picture data received, 3 result processed.
     * Only 0 lets a new capture start, and openCamera resets it to 0.
     */
    int captureState = 0;

    // ui common
    View backButton;

    View optionsButton;

    /**
     * Display only: onCreateView swallows its touches, and updateAccuracyHint sets its progress
     * from 1 to 7.
     */
    SeekBar accuracyBar;

    TextView cameraHint;

    // ui camera
    View previewContainer;
    CameraPreview cameraPreview;

    /**
     * Overlay that reports taps and pinch scale and draws the focus ring. Its coordinates are the
     * space that the focus matrices convert to and from camera areas.
     */
    CameraViewport viewPort;

    View switchCameraButton;

    View shutterButton;

    /**
     * Shows the self-timer countdown and, with a blue background, the 30 second video limit.
     */
    CameraProgressView timerProgressView;

    ImageButton flashButton;

    RadioGroup cameraModeRadioGroup;

    TextView photoModeButton;

    TextView videoModeButton;

    /**
     * Injected in onCreate; every capture path logs an event through it.
     */
    @Inject
    Analytics analytics;

    // 1 - Auto focus following touch
    // 2 - Focusing
    // 3 - Focused
    // 4 - Focus failed
    int focusState = 0;

    /**
     * Set by configureCameraParameters from the supported focus modes. autoFocusSupported gates
     * tap to focus, and continuousPictureSupported decides whether a photo waits for autofocus.
     */
    boolean autoFocusSupported = false;
    boolean continuousPictureSupported = false;
    boolean continuousVideoSupported = false;

    // 0 - stopped
    // 1 - zooming
    // 2 - stopping
    int zoomState = 0;

    /**
     * When false, applyZoom writes the zoom index directly instead of driving startSmoothZoom
     * through ZoomListener.
     */
    private boolean smoothZoomSupported = false;
    /**
     * Current zoom as a ratio where 1 means no zoom, kept within 1 to maxZoomScale and turned into
     * a zoom index through zoomRatios.
     */
    private float zoomScale = 1f;
    private float maxZoomScale = 1f;

    /**
     * currentZoom follows the index the camera reports. targetZoom is where a smooth zoom should
     * end, and ZoomListener restarts zooming when a stop lands elsewhere.
     */
    int currentZoom;
    int targetZoom;
    private int maxZoom;

    // zoom ratios in percent
    private List<Integer> zoomRatios;

    /**
     * True only between a completed openCamera and releaseCamera. Capture, zoom, focus, flash and
     * camera switching all do nothing while it is false.
     */
    boolean cameraReady = false;

    /**
     * Index passed to Camera.open; onSaveInstanceState keeps it across recreation.
     */
    int cameraId;
    Camera camera;
    /**
     * Filled in openCamera and replaced in takePhoto; setShutterSound reads canDisableShutterSound
     * from it.
     */
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Last known device rotation, rounded to a right angle by CameraOrientationListener. It feeds
     * the photo rotation and the video orientation hint.
     */
    int deviceOrientation;

    /**
     * Photo flash mode, read from the flash_mode preference in onCreate and saved back in onStop.
     * videoFlashMode is reset to off each time video mode is applied.
     */
    private String flashMode;
    private String videoFlashMode;

    int captureMode;
    /**
     * 0 leaves the volume keys alone, 1 makes them press the shutter, 2 makes them zoom. It is
     * also the index into the camera_pref_volume_buttons strings.
     */
    int volumeButtonsMode;

    /**
     * Cropped photo decoded in pictureCallback; releaseCamera recycles it.
     */
    private Bitmap photoBitmap;
    /**
     * Rotation in degrees taken from the JPEG's EXIF orientation.
     */
    private int photoRotation;
    private boolean hasCoordinates;
    ExifInterface exifInterface;

    /**
     * Location points for the capture being finished: one point for a photo, the recorded track
     * for a video.
     */
    private PhotowriteLocationData locationData;
    /**
     * Gathers sensor readings and location points. Its handler, task and data are replaced for
     * each recording and reset in onPause.
     */
    private PhotowriteLocationUtil locationUtil = new PhotowriteLocationUtil();

    // video stuff
    private MediaRecorder mediaRecorder;
    private CameraOrientationListener orientationListener;
    private String videoPath;

    /**
     * Chosen in chooseSizes: pictureSize is the largest supported picture, and videoSize is the
     * smallest size at least MIN_SIZE on both sides.
     */
    private Camera.Size videoSize;
    private Camera.Size pictureSize;

    /**
     * deviceToViewportMatrix maps camera focus coordinates onto the viewport. Its inverse,
     * viewportToDeviceMatrix, turns viewport rectangles into camera areas. openCamera sets both
     * each time it runs.
     */
    private Matrix deviceToViewportMatrix = new Matrix();
    private final Matrix viewportToDeviceMatrix = new Matrix();

    /**
     * Non-null while a self-timer or the video length countdown runs. Several controls treat a
     * non-null timer as busy and ignore input.
     */
    CountDownTimer timer;

    final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private final ZoomListener zoomListener = new ZoomListener();
    /**
     * Handles the finished JPEG. It stops the preview, may save the full image to the gallery,
     * reads the EXIF rotation and decodes a centered crop. Then it either passes the crop to the
     * avatar processor (profile mode) or saves it and publishes a photowrite.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // doInBackground runs on a worker thread, so the viewport change is sent back to the
            // UI thread, and skipped when the fragment is no longer added.
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    CameraFragment.this.camera.stopPreview();
                    if (CameraFragment.this.isAdded()) {
                        CameraFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CameraFragment.this.viewPort != null) {
                                    CameraFragment.this.viewPort.cancelFocus();
                                }
                            }
                        });
                    }
                    return null;
                }
            };
            asyncTask.execute();
            // Marks the JPEG as received; the state moves to 3 once the crop is decoded.
            CameraFragment.this.captureState = 2;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Gallery saving is on unless pref_save_photos is turned off, and a failure is only
            // logged. The first location timestamp is multiplied by 1000 for Date, so it is held
            // in seconds.
            if (preferences.getBoolean("pref_save_photos", true)) {
                try {
                    CameraUtils.saveToPictures(CameraFragment.this.getActivity(),
                            AgakatUtils.buildPhotoFileName(new Date(locationData.timestamps.get(0) * 1000L)),
                            data);
                } catch (IOException e) {
                    Log.errorWithStack(TAG, "[CameraFragment] Failed to save photo to pictures", e);
                }
            }
            exifInterface = new ExifInterface();
            try {
                // A read failure is only logged; processing goes on with whatever tags were read.
                exifInterface.readExif(new ByteArrayInputStream(data), ExifInterface.Options.OPTION_ALL);
            } catch (IOException e) {
                Log.warn(TAG, "[CameraFragment] Failed to extract EXIF from image data");
            }

            BitmapRegionDecoder rgnDecoder = null;
            try {
                // If no decoder can be built, processing ends here and captureState stays at 2.
                rgnDecoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
            } catch (IOException e) {
                Log.warnWithStack(TAG, "[CameraFragment] Failed to initialize BitmapRegionDecoder", e);
                return;
            }

            // read the orientation tag from the EXIF data
            int rotation = 0;
            // A missing orientation tag leaves rotation at 0.
            Integer orientation = exifInterface.getTagIntValue(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                rotation = ExifInterface.getRotationForOrientationValue(orientation.shortValue());
            }
            photoRotation = rotation;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inTempStorage = new byte[20 * 1000];

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);

            // Insets are the fraction of each side to cut away. With a 4:3 preview and a 4:3
            // picture, both ratios are 1.333: cropY = (1 - 1/1.333) / 2 = 0.125, while cropX = (1
            // - 1.333) / 2 is negative and clamps to 0.
            float previewAspectRatio = (float) previewSize.width / previewSize.height;
            float pictureAspectRatio = (float) pictureSize.width / pictureSize.height;
            float cropY = CameraUtils.clamp(pictureAspectRatio > previewAspectRatio
                    ? (1f - previewAspectRatio / pictureAspectRatio) / 2f
                    : (1f - 1f / previewAspectRatio) / 2f, 0f, 1f);
            float cropX = CameraUtils.clamp(pictureAspectRatio >= previewAspectRatio
                    ? (1f - previewAspectRatio) / 2f
                    : (1f - pictureAspectRatio / previewAspectRatio) / 2f, 0f, 1f);

            // Continuing the 4:3 example: when the decoded width equals the picture width, the
            // insets swap to cropX 0.125 and cropY 0.
            if (pictureSize.width == rgnDecoder.getWidth()) {
                // decoded image keeps the picture size orientation, swap crop insets
                float temp = cropX;
                cropX = cropY;
                cropY = temp;
            }

            // The fractional rectangle is scaled by the decoded size. For example, insets of 0.125
            // and 0 on a 4000x3000 image give left 500, top 0, right 3500, bottom 3000.
            RectF rect = new RectF(cropX, cropY, 1f - cropX, 1f - cropY);
            Rect decodeRect = new Rect(Math.round(rect.left * rgnDecoder.getWidth()),
                    Math.round(rect.top * rgnDecoder.getHeight()),
                    Math.round(rect.right * rgnDecoder.getWidth()),
                    Math.round(rect.bottom * rgnDecoder.getHeight()));
            options.inDensity = decodeRect.width();
            options.inTargetDensity = 800;
            options.inSampleSize = 1;
            options.inDither = true;
            Bitmap bitmap = rgnDecoder.decodeRegion(decodeRect, options);
            // Density 0 is Bitmap.DENSITY_NONE, so the result is not rescaled for screen density
            // when drawn.
            bitmap.setDensity(0);
            photoBitmap = bitmap;

            captureState = 3;
            // Profile mode: the crop and its EXIF rotation go to AvatarImageProcessor, which posts
            // camera_processing_finished with the mode and output URI when it finishes. The
            // fragment navigates back at once without waiting for it.
            if (captureMode == MODE_PHOTO_PROFILE) {
                final Uri uri = AgakatUtils.getPhotoUri(new Date(locationData.timestamps.get(0) * 1000L));
                FileManager.getInstance().retain(uri.getPath());

                new AvatarImageProcessor(photoBitmap, uri, photoRotation) {
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        Bundle args = new Bundle(2);
                        args.putInt("capture_mode", captureMode);
                        args.putParcelable("output_uri", uri);
                        NotificationCenter.postNotification("camera_processing_finished", args, this);
                    }
                }.execute();
                UiNavigator.goBack(CameraFragment.this);
                return;
            }

            // Photowrite mode: the crop is saved under a name with the original_ prefix, built
            // from the first location timestamp. It is then published with the location data, the
            // pref_accuracy_threshold value (100 by default) and the EXIF rotation.
            NewLocalPhotowrite localPhotowrite = new NewLocalPhotowrite();
            localPhotowrite.setLocationData(locationData);
            int accuracyThreshold = PreferenceManager
                    .getDefaultSharedPreferences(getActivity())
                    .getInt("pref_accuracy_threshold", 100);
            localPhotowrite.setAllowedAccuracy(accuracyThreshold);
            String photoFileName = "original_";
            String photoFilePath = AgakatUtils.getPhotoUri(
                    photoFileName,
                    new Date(locationData.timestamps.get(0) * 1000L)
            ).getPath();
            AgakatUtils.saveBitmap(photoBitmap, photoFilePath);
            localPhotowrite.setOriginalPhotoUrl(photoFilePath);
            localPhotowrite.setPhotoRotation(rotation);

            PhotowriteMakingFlowController.publishPhotowrite(localPhotowrite);
        }
    };

    /**
     * Posted after each focus start and after a successful focus; running it puts focus back to
     * the default mode and whole-viewport areas.
     */
    final Runnable focusTimeoutRunner = new Runnable() {
        @Override
        public void run() {
            clearFocus();
        }
    };

    /**
     * These three callbacks only log. They are passed to takePicture together with
     * pictureCallback.
     */
    private final ShutterCallback shutterCallback = new ShutterCallback();
    private final RawPictureCallback rawPictureCallback = new RawPictureCallback();
    private final PostViewPictureCallback postViewPictureCallback = new PostViewPictureCallback();

    /**
     * The mode is stored in the arguments Bundle, so onCreate reads it again after recreation. The
     * FAB, drawer and toolbar are hidden and locked for the camera screen.
     */
    public static CameraFragment newInstance(int captureMode) {
        CameraFragment fragment = new CameraFragment();
        fragment.resetArguments();
        fragment.getArguments().putInt("capture_mode", captureMode);
        fragment.setFabHidden(true);
        fragment.lockNavigationDrawer();
        fragment.setToolbarHidden(true);
        fragment.lockToolbar();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before any capture calls analytics.logEvent.
        AgakatApp.getComponent().inject(this);
        handler = new Handler();

        Bundle arguments = getArguments();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        captureMode = arguments.getInt("capture_mode", MODE_PHOTOWRITE);
        // in general, it is taking pictures from the back camera
        cameraId = 0;

        // Profile pictures start on the first front-facing camera; if there is none, cameraId
        // stays 0. A saved id still overrides this below.
        if (captureMode == MODE_PHOTO_PROFILE) {
            selectFrontCamera();
        }

        // Created here but enabled only between onStart and onStop.
        orientationListener = new CameraOrientationListener(getActivity());
        // Get saved camera Id
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt("camera_id", cameraId);
        }

        // Photo flash uses the saved preference, or auto if none was saved; video flash always
        // starts off.
        flashMode = sp.getString("flash_mode", Camera.Parameters.FLASH_MODE_AUTO);
        videoFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        volumeButtonsMode = sp.getInt("camera_pref_volume_buttons", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // Binding must come first, because every listener below uses the bound view fields.
        ButterKnife.bind(this, view);

        // setup back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.goBack(CameraFragment.this);
            }
        });

        // Swallowing every touch keeps the bar read-only.
        accuracyBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        updateAccuracyHint();

        // setup options button
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Ignored while a countdown runs, so settings cannot change in the middle of a
                // timer.
                if (timer != null) {
                    return;
                }

                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CameraFragment.this.getContext());
                final Resources resources = CameraFragment.this.getResources();

                final SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance();
                dialogFragment.viewCreatedListener = new SimpleDialogFragment.OnDialogViewCreatedListener() {

                    @Override
                    public void onDialogViewCreated(View view) {
                        // Centers the 224 dp wide options dialog over the preview once its view
                        // has a height.
                        view.addOnLayoutChangeListener(new CenterDialogViewLayoutChangeListener(dialogFragment.getDialog().getWindow(), 224));

                        final TextView timeText = (TextView) view.findViewById(R.id.camera_dialog_timer_text);
                        int timer = sp.getInt("camera_pref_timer", 0);
                        timeText.setText(timer == 0 ? getString(R.string.camera_timer_off) : getString(R.string.camera_timer_sec, timer));
                        view.findViewById(R.id.camera_settings_item_timer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The stored delay is read again on each click, so the preselected
                                // row reflects a choice made earlier in the same dialog.
                                int timer = sp.getInt("camera_pref_timer", 0);

                                final int[] timerValues = resources.getIntArray(R.array.camera_timer_values);
                                final String[] timerStrings = new String[timerValues.length];
                                // If the stored value is not in camera_timer_values, the first row
                                // is preselected. For example, values 0, 3 and 10 with 10 stored
                                // select row 2.
                                int defaultSelection = 0;
                                for (int i = 0; i < timerValues.length; i++) {
                                    timerStrings[i] = timerValues[i] == 0 ? getString(R.string.camera_timer_off) :
                                            getString(R.string.camera_timer_sec, timerValues[i]);
                                    if (timerValues[i] == timer) {
                                        defaultSelection = i;
                                    }
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                final ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(CameraFragment.this.getContext(),
                                        R.layout.dialog_item_simple, R.id.item_title,
                                        timerStrings) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), v);
                                        return v;
                                    }
                                };
                                final DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The delay is saved, and the progress view is shown only
                                        // for a delay above 0, just as openCamera does after the
                                        // preview starts.
                                        int selectedValue = timerValues[which];

                                        timeText.setText(timerStrings[which]);
                                        sp.edit().putInt("camera_pref_timer", selectedValue).apply();

                                        timerProgressView.setVisibility(selectedValue > 0 ? View.VISIBLE : View.INVISIBLE);
                                        dialog.dismiss();
                                    }
                                };
                                builder.setSingleChoiceItems(choiceAdapter, defaultSelection, choiceListener);
                                AlertDialog dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                ListView listView = dialog.getListView();
                                listView.addOnLayoutChangeListener(new CenterDialogViewLayoutChangeListener(dialog.getWindow(), 160));
                                listView.setDividerHeight(Utils.dpToPx(1f));
                                listView.setDivider(getResources().getDrawable(R.drawable.line_dashed));
                                listView.setHeaderDividersEnabled(false);
                                listView.setFooterDividersEnabled(false);
                                dialog.show();
                            }
                        });

                        final TextView volumeText = (TextView) view.findViewById(R.id.camera_dialog_volume_text);
                        final String[] items = resources.getStringArray(R.array.camera_pref_volume_buttons);
                        // The stored mode is used directly as an index, so it must stay within the
                        // camera_pref_volume_buttons array.
                        volumeText.setText(items[volumeButtonsMode]);
                        view.findViewById(R.id.camera_settings_item_volume).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                final ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(CameraFragment.this.getContext(),
                                        R.layout.dialog_item_simple, R.id.item_title,
                                        items) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), v);
                                        return v;
                                    }
                                };
                                final DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The row position becomes volumeButtonsMode, which the
                                        // key listener set up in onResume reads.
                                        volumeButtonsMode = which;
                                        volumeText.setText(items[volumeButtonsMode]);
                                        sp.edit().putInt("camera_pref_volume_buttons", volumeButtonsMode).apply();
                                        dialog.dismiss();
                                    }
                                };
                                builder.setSingleChoiceItems(choiceAdapter, volumeButtonsMode, choiceListener);
                                AlertDialog dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                ListView listView = dialog.getListView();
                                listView.addOnLayoutChangeListener(new CenterDialogViewLayoutChangeListener(dialog.getWindow(), 160));
                                listView.setDividerHeight(Utils.dpToPx(1f));
                                listView.setDivider(getResources().getDrawable(R.drawable.line_dashed));
                                listView.setHeaderDividersEnabled(false);
                                listView.setFooterDividersEnabled(false);
                                dialog.show();
                            }
                        });

                        // first item turns the shutter sound on, second turns it off
                        final String[] shutterSoundTexts = new String[] {
                                getString(R.string.camera_pref_shutter_sound_on),
                                getString(R.string.camera_timer_off)
                        };
                        final TextView shutterText = (TextView) view.findViewById(R.id.camera_dialog_shutter_text);
                        shutterText.setText(sp.getBoolean("pref_camera_shutter_sound", true) ?
                                shutterSoundTexts[0] :
                                shutterSoundTexts[1]);
                        view.findViewById(R.id.camera_settings_item_shutter).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                boolean shutterSoundOn = sp.getBoolean("pref_camera_shutter_sound", true);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                final ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(CameraFragment.this.getContext(),
                                        R.layout.dialog_item_simple, R.id.item_title,
                                        shutterSoundTexts) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), v);
                                        return v;
                                    }
                                };
                                final DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Row 0 means sound on. It is applied to the open camera
                                        // at once and saved for the next
                                        // configureCameraParameters.
                                        boolean shutterSoundOn = which == 0;

                                        setShutterSound(shutterSoundOn);
                                        shutterText.setText(shutterSoundOn ?
                                                shutterSoundTexts[0] :
                                                shutterSoundTexts[1]);
                                        sp.edit().putBoolean("pref_camera_shutter_sound", shutterSoundOn).apply();
                                        dialog.dismiss();
                                    }
                                };
                                builder.setSingleChoiceItems(choiceAdapter, shutterSoundOn ? 0 : 1, choiceListener);
                                AlertDialog dialog = builder.create();
                                dialog.getWindow().setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                ListView listView = dialog.getListView();
                                listView.addOnLayoutChangeListener(new CenterDialogViewLayoutChangeListener(dialog.getWindow(), 160));
                                listView.setDividerHeight(Utils.dpToPx(1f));
                                listView.setDivider(getResources().getDrawable(R.drawable.line_dashed));
                                listView.setHeaderDividersEnabled(false);
                                listView.setFooterDividersEnabled(false);
                                dialog.show();
                            }
                        });

                        // Passes the options dialog along, so opening settings from help also
                        // closes it.
                        view.findViewById(R.id.camera_settings_item_help).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showHelpDialog(dialogFragment);
                            }
                        });
                    }
                };

                dialogFragment.show(CameraFragment.this.getActivity().getSupportFragmentManager(),
                        "camera_options_dialog");
            }
        });

        // The camera is opened only once this view's SurfaceTexture exists, in
        // onSurfaceTextureAvailable.
        cameraPreview.setSurfaceTextureListener(this);

        // setup camera view port
        viewPort.setOnTapListener(new CameraViewport.OnTapListener() {
            @Override
            public void onTap(PointF focusPoint) {
                // Tap focus works when idle or while recording video, but not while a photo is
                // being taken or processed.
                if (cameraReady && autoFocusSupported &&
                        (captureState == 0 || captureState == 1 && captureMode == MODE_VIDEO)) {

                    Camera.Parameters parameters = camera.getParameters();
                    // The focus area is a square of side focusRadius around the tap, and metering
                    // uses a square 1.5 times larger. Where supported, focus switches to auto mode
                    // for the autoFocus call below.
                    if (CameraUtils.supportsAutoFocusArea(parameters)) {
                        ArrayList<Camera.Area> focusAreas = new ArrayList<>();
                        Rect focusRect = new Rect();
                        calculateFocusRect((int) focusPoint.x, (int) focusPoint.y, 1f, focusRect);
                        focusAreas.add(new Camera.Area(focusRect, 1));
                        parameters.setFocusAreas(focusAreas);
                        if (CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    }
                    if (CameraUtils.supportsMeteringAreas(parameters)) {
                        ArrayList<Camera.Area> meteringAreas = new ArrayList<>();
                        Rect focusRect = new Rect();
                        calculateFocusRect((int) focusPoint.x, (int) focusPoint.y, 1.5f, focusRect);
                        meteringAreas.add(new Camera.Area(focusRect, 1));
                        parameters.setMeteringAreas(meteringAreas);
                    }

                    // Parameters go in first. Then any running focus is cancelled and the old
                    // timeout removed before a new autoFocus and a fresh 3 second timeout start.
                    // focusState 1 makes captureRunnable wait for this focus instead of starting
                    // another.
                    camera.setParameters(parameters);
                    viewPort.setFocusPoint(focusPoint);
                    focusState = 1;
                    camera.cancelAutoFocus();
                    handler.removeCallbacks(focusTimeoutRunner);
                    camera.autoFocus(autoFocusCallback);
                    handler.postDelayed(focusTimeoutRunner, AUTO_FOCUS_TIMEOUT_DELAY);
                }
            }
        });
        viewPort.setOnScaleListener(new CameraViewport.OnScaleListener() {

            @Override
            public void onScale(float scaleFactor) {
                // applyZoom squares the pinch factor, so 1.1 becomes 1.21.
                applyZoom(scaleFactor);
            }
        });
        // setup switch camera button
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null || !cameraReady) {
                    return;
                }
                // Cycles through all cameras; with two cameras, id 1 wraps to 0.
                int newCameraId = (cameraId + 1) % Camera.getNumberOfCameras();
                releaseCamera();
                cameraId = newCameraId;
                openCamera();
            }
        });
        // With one camera or none there is nothing to switch to.
        if (Camera.getNumberOfCameras() <= 1) {
            switchCameraButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setEnabled(false);
        }
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutter starts a capture only when idle and with GPS on. A running countdown
                // is cut short and captures at once. A press while recording video stops the
                // recording.
                if (captureState == 0) {
                    if (GeoLocationHandler.isGpsProviderDisabled()) {
                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.location_services_disabled, R.string.camera_no_location_shutter, null);
                        return;
                    }
                    if (timer == null) {
                        startCapture(false);
                    } else {
                        timer.cancel();
                        timer = null;
                        timerProgressView.setVisibility(View.INVISIBLE);
                        captureRunnable.run();
                    }
                } else if (captureState == 1 && captureMode == MODE_VIDEO) {
                    stopVideoRecording();
                }
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null || !cameraReady) {
                    return;
                }
                cycleFlashMode();
                updateFlashButton();
            }
        });

        cameraModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only photowrite and video are offered here; profile mode never shows the group.
                if (R.id.camera_mode_btn_photo == checkedId) {
                    captureMode = MODE_PHOTOWRITE;
                } else if (R.id.camera_mode_btn_video == checkedId) {
                    captureMode = MODE_VIDEO;
                }
                updateModeUi();
            }
        });

        updateModeUi();

        return view;
    }

    /**
     * Brings views and camera parameters in line with captureMode. Profile mode hides the mode,
     * accuracy and hint views. Video forces flash off and continuous video focus. Photo mode
     * restores the saved flash mode or moves to a supported one, and sets continuous picture
     * focus. Before the camera opens, only the views change.
     */
    final void updateModeUi() {
        if (captureMode == MODE_PHOTO_PROFILE) {
            cameraModeRadioGroup.setVisibility(View.GONE);
            accuracyBar.setVisibility(View.GONE);
            cameraHint.setVisibility(View.GONE);
        } else {
            cameraModeRadioGroup.setVisibility(View.VISIBLE);
            accuracyBar.setVisibility(View.VISIBLE);
            cameraHint.setVisibility(View.VISIBLE);
            // The active mode label is white and bold; the other is dimmed and regular.
            photoModeButton.setTextColor(getResources().getColor(captureMode == MODE_PHOTOWRITE ? R.color.white : R.color.white_50));
            photoModeButton.setTypeface(FontsManager.INSTANCE.getTypeface(captureMode == MODE_PHOTOWRITE ? "roboto_bold" : "roboto_regular"));
            videoModeButton.setTextColor(getResources().getColor(captureMode == MODE_VIDEO ? R.color.white : R.color.white_50));
            videoModeButton.setTypeface(FontsManager.INSTANCE.getTypeface(captureMode == MODE_VIDEO ? "roboto_bold" : "roboto_regular"));
        }
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (captureMode == MODE_VIDEO) {
                videoFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                parameters.setFlashMode(videoFlashMode);
                if (continuousVideoSupported) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(parameters);
            } else {
                if (parameters.getSupportedFlashModes() != null) {
                    if (flashMode != null && parameters.getSupportedFlashModes().contains(flashMode)) {
                        parameters.setFlashMode(flashMode);
                    } else {
                        cycleFlashMode();
                    }
                }
                if (continuousPictureSupported) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            camera.setParameters(parameters);
            updateFlashButton();
        }
        updateControlsState();
        updateAccuracyHint();
    }

    /**
     * The mode group needs a non-profile mode and API 18. Controls are enabled only when idle with
     * no countdown and disabled while capturing or counting down. The shutter background follows
     * the mode and the recording state.
     */
    final void updateControlsState() {
        cameraModeRadioGroup.setVisibility(captureMode != MODE_PHOTO_PROFILE &&
                Build.VERSION.SDK_INT >= 18 ? View.VISIBLE : View.GONE);

        updateFlashButton();

        // In captureState 2 or 3 with no timer, neither branch runs and the controls keep their
        // previous state.
        if (captureState == 0 && timer == null) {
            setViewEnabled(optionsButton, true);
            setViewEnabled(switchCameraButton, true);
            setViewEnabled(flashButton, true);
            setViewEnabled(photoModeButton, true);
            setViewEnabled(videoModeButton, true);
        } else if (captureState == 1 || timer != null) {
            setViewEnabled(optionsButton, false);
            setViewEnabled(switchCameraButton, false);
            setViewEnabled(flashButton, false);
            setViewEnabled(photoModeButton, false);
            setViewEnabled(videoModeButton, false);
        }

        int shutterBackground = R.drawable.shutter_photo_enabled;
        if (captureState == 1 && captureMode == MODE_VIDEO) {
            shutterBackground = R.drawable.shutter_video_recording;
        } else if (captureMode == MODE_VIDEO) {
            shutterBackground = R.drawable.shutter_video_enabled;
        }
        shutterButton.setBackgroundResource(shutterBackground);
    }

    /**
     * Disabled views are drawn at half opacity; null views are ignored.
     */
    private static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : .5f);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen camera, so onCreate reopens the same one after recreation.
        outState.putInt("camera_id", cameraId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Orientation tracking runs while the fragment is started, so deviceOrientation is current
        // at capture time.
        orientationListener.enable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location observers and the first-run help popup apply only to modes other than profile.
        if (captureMode != MODE_PHOTO_PROFILE) {
            NotificationCenter.addObserver(this, "glh_connected");
            NotificationCenter.addObserver(this, "location_changes");
            NotificationCenter.addObserver(this, "location_got_accuracy");
            NotificationCenter.addObserver(this, "location_lost_accuracy");
            NotificationCenter.addObserver(this, "glh_disconnected");
            NotificationCenter.addObserver(this, "glh_location_mock_allowed");
            NotificationCenter.addObserver(this, "glh_location_service_connected");
            NotificationCenter.addObserver(this, "glh_location_service_disconnected");

            updateShutterBackground(GeoLocationHandler.isLocationAccurate());

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // camera_help_popup is set to true before the dialog shows, so help opens by itself
            // only once.
            if (!sp.getBoolean("camera_help_popup", false)) {
                sp.edit().putBoolean("camera_help_popup", true).apply();
                showHelpDialog(null);
            }
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Camera permission is always required. When pref_save_photos is on (the default), storage
        // is required too, and audio recording as well unless in profile mode or below API 18. If
        // any is missing, ntf_permission_denied is posted and the screen is left.
        boolean videoSupported = AgakatUtils.isApi18OrHigher();
        boolean hasPermissions = PermissionsManager.hasPermissions(new String[]{"android.permission.CAMERA"}) && (
                !sp.getBoolean("pref_save_photos", true) ||
                        PermissionsManager.hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) && (
                                captureMode == MODE_PHOTO_PROFILE ||
                                        !videoSupported ||
                                        PermissionsManager.hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) &&
                                                PermissionsManager.hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})));
        if (!hasPermissions) {
            NotificationCenter.postNotification("ntf_permission_denied", null, this);
            UiNavigator.goBack(CameraFragment.this);
        }
        View root = getView();
        if (root != null) {
            // The root needs focus to receive hardware keys through its key listener.
            root.setFocusableInTouchMode(true);
            root.requestFocus();
            // Key 3 switches camera. Volume keys follow volumeButtonsMode: 2 zooms by 1.1 or 0.9
            // (applied squared), 1 presses an enabled shutter. The camera key, and Enter on
            // release, press the shutter. Returning true consumes the key, so volume keys stop
            // changing the volume only when a mode is set.
            root.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_3:
                                if (switchCameraButton != null) {
                                    switchCameraButton.performClick();
                                }
                                result = true;
                                break;
                            case KeyEvent.KEYCODE_VOLUME_UP:
                                if (volumeButtonsMode != 0) {
                                    if (volumeButtonsMode == 2) {
                                        applyZoom(1.1f);
                                    } else if (volumeButtonsMode == 1 && shutterButton != null
                                            && shutterButton.isEnabled()) {
                                        shutterButton.performClick();
                                    }
                                    result = true;
                                }
                                break;
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                                if (volumeButtonsMode != 0) {
                                    if (volumeButtonsMode == 2) {
                                        applyZoom(.9f);
                                    } else if (volumeButtonsMode == 1 && shutterButton != null
                                            && shutterButton.isEnabled()) {
                                        shutterButton.performClick();
                                    }
                                    result = true;
                                }
                                break;
                            case KeyEvent.KEYCODE_CAMERA:
                                if (shutterButton != null && shutterButton.isEnabled()) {
                                    shutterButton.performClick();
                                }
                                result = true;
                                break;
                            default:
                                break;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        if (shutterButton != null && shutterButton.isEnabled()) {
                            shutterButton.performClick();
                        }
                        result = true;
                    }
                    return result;
                }
            });
        }
        Sensor accelerometer = locationUtil.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magneticField = locationUtil.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // locationUtil is registered for both sensors only when the device has both.
        if (accelerometer != null && magneticField != null) {
            locationUtil.sensorManager.registerListener(locationUtil, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            locationUtil.sensorManager.registerListener(locationUtil, magneticField, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        // A recording is finished and published before the camera goes away, and a pending
        // countdown is dropped so it cannot fire after pause.
        if (captureState == 1) {
            stopVideoRecording();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerProgressView.setVisibility(View.INVISIBLE);
        // The camera is released on a worker thread, and camera_released is posted from that
        // thread afterwards.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                releaseCamera();
                NotificationCenter.postNotification("camera_released", null, CameraFragment.this);
                return null;
            }
        };
        asyncTask.execute();
        // Removes the focus timeout and any pending focus-radius update.
        handler.removeCallbacksAndMessages(null);
        NotificationCenter.removeObserver(this);
        locationUtil.sensorManager.unregisterListener(locationUtil);
        if (locationUtil.handler != null) {
            locationUtil.handler.removeCallbacks(locationUtil.locationTask);
            locationUtil.handler = null;
        }
        // Fresh location data, so points gathered before the pause are not reused.
        locationUtil.locationData = new PhotowriteLocationData();
        super.onPause();
    }

    @Override
    public void onStop() {
        orientationListener.disable();
        // Saves the photo flash choice and gives up any audio focus taken for recording.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putString("flash_mode", flashMode)
                .apply();
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        super.onStop();
    }

    /**
     * Picks the lowest-numbered front-facing camera and leaves cameraId unchanged when there is
     * none.
     */
    private void selectFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.cameraId = i;
                break;
            }
        }
    }

    /**
     * TextureView calls this once its surface exists, so the preview has a target when the camera
     * opens.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The preview is stopped and detached only while resumed. Returning true tells TextureView it
     * may release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.info(TAG, "Received SurfaceTextureDestroyed");
        if (camera == null) {
            Log.info(TAG, "onSurfaceTextureDestroyed: camera already released. Ignored.");
        } else {
            try {
                if (isResumed()) {
                    camera.stopPreview();
                    camera.setPreviewDisplay(null);
                }
            } catch (IOException e) {
                Log.warn(TAG, "Failed to remove preview from camera when surface destroyed. Ignoring");
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Does nothing without camera permission. It opens cameraId, sets the display orientation,
     * applies parameters, reads zoom limits and picks sizes. It then builds the mapping between
     * viewport and camera focus coordinates before setting cameraReady. An open failure is only
     * logged, and configureCameraParameters then tells the user and navigates back.
     */
    final void openCamera() {
        if (PermissionsManager.hasPermissions(new String[]{"android.permission.CAMERA"})) {
            try {
                camera = Camera.open(cameraId);
                Camera.getCameraInfo(cameraId, cameraInfo);

                CameraUtils.setCameraDisplayOrientation(getActivity(), cameraId, camera);
                cameraPreview.setCamera(camera);
                captureState = 0;

                // 100 ms later, on the preview's message queue, the preview starts again, the
                // shutter is enabled and the timer view is shown if a self-timer is set.
                if (camera != null) {
                    cameraPreview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraPreview.startPreview();
                            shutterButton.setEnabled(true);
                            int timerDelay = PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .getInt("camera_pref_timer", 0);
                            if (timerDelay > 0) {
                                timerProgressView.setVisibility(View.VISIBLE);
                                timerProgressView.setProgress(0);
                            } else {
                                timerProgressView.setVisibility(View.INVISIBLE);
                            }
                            updateControlsState();
                        }
                    }, 100);
                }
                Log.info(TAG, "Camera opened");
            } catch (Exception e) {
                Log.error(TAG, "[CameraFragment] Failed to open camera " + cameraId);
            }

            configureCameraParameters();
            if (camera == null) {
                return;
            }

            Camera.Parameters parameters = camera.getParameters();
            final boolean zoomSupported = parameters.isZoomSupported();
            // The zoom listener is attached only when zoom is supported, and zoomState starts
            // stopped for this camera.
            camera.setZoomChangeListener(zoomSupported ? this.zoomListener : null);
            zoomState = 0;
            // zoomRatios holds percentages indexed by zoom level, so each scale is the ratio
            // divided by 100. For example, a current ratio of 100 gives 1.0 and a maximum of 400
            // gives 4.0. Without zoom support, the earlier scale values stay.
            if (zoomSupported) {
                currentZoom = parameters.getZoom();
                targetZoom = currentZoom;
                maxZoom = parameters.getMaxZoom();
                zoomRatios = parameters.getZoomRatios();
                smoothZoomSupported = parameters.isSmoothZoomSupported();
                zoomScale = (float) zoomRatios.get(currentZoom) / 100;
                maxZoomScale = (float) zoomRatios.get(maxZoom) / 100;
            }

            updateFlashButton();
            chooseSizes();

            cameraPreview.updateAspectRatio();
            // These are the preview bounds in viewport coordinates: the view's scaled size
            // centered on its pivot, shifted by the viewport position. For example, width 1080 at
            // scale 1.2 is 1296 wide, so with pivot 540 and viewport x 0 the left edge is 540 -
            // 648 = -108.
            float previewWidth = cameraPreview.getWidth() * cameraPreview.getScaleX();
            float previewHeight = cameraPreview.getHeight() * cameraPreview.getScaleY();
            float previewX = cameraPreview.getPivotX() - previewWidth / 2 - viewPort.getX();
            float previewY = cameraPreview.getPivotY() - previewHeight / 2 - viewPort.getY();

            Rect cameraPreviewRect = CameraUtils.toRect(new RectF(
                    previewX,
                    previewY,
                    previewX + previewWidth,
                    previewY + previewHeight));

            // prepareFocusMatrix fills the device-to-viewport mapping for this rectangle, given
            // whether the camera faces front. Inverting it gives viewportToDeviceMatrix, which
            // calculateFocusRect and clearFocus use. If inversion fails, Matrix.invert leaves the
            // previous inverse in place and only a warning is logged.
            deviceToViewportMatrix = new Matrix();
            CameraUtils.prepareFocusMatrix(
                    deviceToViewportMatrix,
                    cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
                    cameraPreviewRect);

            if (!deviceToViewportMatrix.invert(this.viewportToDeviceMatrix)) {
                Log.warn(TAG, "[CameraFragment] Device to viewport matrix is not inversible. Preview rect: ("
                        + cameraPreviewRect.left + ", " + cameraPreviewRect.top + "), (" + cameraPreviewRect.right + ", " + cameraPreviewRect.bottom + ")");
            }

            clearFocus();
            cameraReady = true;

            cameraPreview.startPreview();
        }
    }

    /**
     * Applies the base settings: flash, zoom 0, focus capability flags and continuous focus, scene
     * mode, preview frame rate, automatic exposure, white balance and antibanding, JPEG quality
     * 97, and shutter sound. With no camera, it tells the user and leaves the screen.
     */
    private void configureCameraParameters() {
        if (this.camera == null) {
            UserNotifier.getInstance().notifyUserInfo(R.string.camera_open_device_error);
            UiNavigator.goBack(CameraFragment.this);
            return;
        }
        Camera.Parameters parameters = this.camera.getParameters();

        if (captureMode != MODE_VIDEO) {
            // Photo flash uses the saved mode if supported, otherwise auto, otherwise off; video
            // mode leaves flash to updateModeUi.
            if (flashMode != null && CameraUtils.listContains(flashMode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(flashMode);
            } else if (CameraUtils.listContains(Camera.Parameters.FLASH_MODE_AUTO, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            } else if (CameraUtils.listContains(Camera.Parameters.FLASH_MODE_OFF, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
        if (parameters.isZoomSupported()) {
            parameters.setZoom(0);
        }

        // These flags gate tap to focus and decide whether a capture waits for autofocus.
        autoFocusSupported = CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
        continuousPictureSupported = CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getSupportedFocusModes());
        continuousVideoSupported = CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getSupportedFocusModes());

        if (captureMode == MODE_VIDEO) {
            if (continuousVideoSupported) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        } else if (continuousPictureSupported) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            if (CameraUtils.listContains("auto_hdr", parameters.getSupportedSceneModes())) {
                parameters.setSceneMode("auto_hdr");
            }
            if (CameraUtils.listContains(Camera.Parameters.SCENE_MODE_HDR, parameters.getSupportedSceneModes())) {
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
            }
        }

        // Configure optimal preview frame rate
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        // Prefers the range with the highest minimum among ranges whose maximum is above their
        // minimum; ties go to the lower maximum. For example, between 7500-30000 and 30000-30000
        // it picks 7500-30000, because the fixed range fails the max above min test.
        if (ranges != null && !ranges.isEmpty()) {
            int[] optimalRange = ranges.get(0);
            optimalRange[0] = 0;
            optimalRange[1] = 0;
            for (int[] range : ranges) {
                Log.debug(TAG, "[CameraFragment] available fps range: " + range[0] + "-" + range[1]);
                if (range[0] > optimalRange[0] || (range[0] == optimalRange[0] && range[1] < optimalRange[1])) {
                    if (range[1] > range[0]) {
                        optimalRange = range;
                    }
                }
            }
            // A maximum still at 0 means no range qualified, so the second pass drops the max
            // above min test.
            if (optimalRange[1] == 0) {
                // No range with max above min was found, choose without that condition.
                for (int[] range : ranges) {
                    if (range[0] > optimalRange[0] || (range[0] == optimalRange[0] && range[1] < optimalRange[1])) {
                        optimalRange = range;
                    }
                }
            }
            final int minFps = optimalRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            final int maxFps = optimalRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            Log.debug(TAG, "[CameraFragment] optimal fps range: " + minFps + "-" + maxFps);
            // A chosen range with a zero bound is not applied.
            if (minFps > 0 && maxFps > 0) {
                parameters.setPreviewFpsRange(minFps, maxFps);
            } else {
                Log.warn(TAG, "[CameraFragment] optimal fps not set due to absence of info");
            }
        }

        // Exposure and white balance locks are released, so both stay automatic.
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(false);
        }

        if (CameraUtils.listContains(Camera.Parameters.WHITE_BALANCE_AUTO, parameters.getSupportedWhiteBalance())) {
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }

        if (parameters.isAutoWhiteBalanceLockSupported()) {
            parameters.setAutoWhiteBalanceLock(false);
        }

        if (CameraUtils.listContains(Camera.Parameters.SCENE_MODE_AUTO, parameters.getSupportedSceneModes())) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }

        if (CameraUtils.listContains(Camera.Parameters.ANTIBANDING_AUTO, parameters.getSupportedAntibanding())) {
            parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }
        parameters.setJpegQuality(97);

        // Every setting above reaches the camera in this one call.
        this.camera.setParameters(parameters);
        // The move callback needs API 16; its handler does nothing.
        if (Build.VERSION.SDK_INT >= 16) {
            this.camera.setAutoFocusMoveCallback(autoFocusCallback);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setShutterSound(sp.getBoolean("pref_camera_shutter_sound", true));
    }

    /**
     * Applied only where the API and this camera allow turning off the shutter sound; elsewhere
     * the preference does not change the camera.
     */
    private void setShutterSound(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 17 && cameraInfo.canDisableShutterSound) {
            this.camera.enableShutterSound(enabled);
        }
    }

    /**
     * Clears the capture results and releases the camera. With no camera open, it still drops the
     * bitmap and EXIF data. It runs on a worker thread from onPause, on the UI thread when
     * switching cameras, and from the camera error callback.
     */
    final void releaseCamera() {
        // remove all references
        exifInterface = null;
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
        photoBitmap = null;
        System.gc();
        if (camera != null) {
            // The preview lets go of the camera before it is released.
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
            cameraReady = false;
            Log.info(TAG, "Camera released");
        }
    }

    /**
     * With longTimer false, it starts the self-timer from camera_pref_timer, or captures at once
     * when the delay is 0; it returns if a countdown is already running. With longTimer true, used
     * once recording starts, it replaces any countdown with a 30 second one. That countdown's
     * finish runs captureRunnable, which stops the recording, so a video lasts at most 30 seconds.
     */
    final void startCapture(boolean longTimer) {
        if (longTimer) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timerProgressView.setProgressBackgroundColorRes(R.color.blue);
            timerProgressView.setProgress(0);
            timerProgressView.setVisibility(View.VISIBLE);
            final long endMillis = 30000;
            timer = new CountDownTimer(endMillis, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress is the elapsed fraction; for example, 7500 ms left of 30000 gives
                    // 0.75.
                    timerProgressView.setProgress((float) (endMillis - millisUntilFinished) / endMillis);
                }

                @Override
                public void onFinish() {
                    timerProgressView.setVisibility(View.INVISIBLE);
                    timer = null;
                    captureRunnable.run();
                }
            };
            // Controls are updated after the timer exists, because updateControlsState treats a
            // non-null timer as busy.
            updateControlsState();
            timer.start();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int timerDelay = sp.getInt("camera_pref_timer", 0);
            if (timer != null) {
                return;
            }
            if (timerDelay > 0) {
                // The delay is in seconds; for example, 3 gives a 3000 ms countdown ticking every
                // 50 ms.
                final long endMillis = timerDelay * 1000;
                timerProgressView.setProgressBackgroundColorRes(R.color.blue_selectable);
                timerProgressView.setVisibility(View.VISIBLE);
                timer = new CountDownTimer(endMillis, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerProgressView.setProgress((float) (endMillis - millisUntilFinished) / endMillis);
                    }

                    @Override
                    public void onFinish() {
                        timerProgressView.setVisibility(View.INVISIBLE);
                        timer = null;
                        captureRunnable.run();
                    }
                };
                updateControlsState();
                timer.start();
            } else {
                captureRunnable.run();
            }
        }
    }

    /**
     * Moves a capture forward based on focusState. A running recording is stopped. With no focus
     * running and no continuous focus, autofocus starts and focusState 2 makes onAutoFocus call
     * back here. A running tap focus becomes that same wait. State 2 is already waiting, so
     * nothing happens. Any other state captures, but only with a last known location, otherwise a
     * toast is shown.
     */
    Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (!cameraReady) {
                return;
            }
            if (captureMode == MODE_VIDEO && mediaRecorder != null) {
                stopVideoRecording();
            } else if (focusState == 0 && !continuousPictureSupported) {
                focusState = 2;
                camera.autoFocus(autoFocusCallback);
                handler.postDelayed(focusTimeoutRunner, AUTO_FOCUS_TIMEOUT_DELAY);
            } else if (focusState == 1) {
                focusState = 2;
            } else if (focusState != 2) {
                if (captureMode == MODE_VIDEO) {
                    // Recording needs API 18 and no recorder already running.
                    if (Build.VERSION.SDK_INT >= 18 && mediaRecorder == null) {
                        Location lastLocation = GeoLocationHandler.getLastLocation();
                        if (lastLocation != null) {
                            startVideoRecording();
                        } else {
                            Toast.makeText(getContext(), R.string.video_mode_location_needed, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Location lastLocation = GeoLocationHandler.getLastLocation();
                    if (lastLocation != null) {
                        // Disabled so a second press cannot start another picture; openCamera's
                        // delayed setup enables it again.
                        shutterButton.setEnabled(false);
                        takePhoto();
                    } else {
                        Toast.makeText(getContext(), R.string.video_mode_location_needed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Records only in video mode with the camera idle. It sets up MediaRecorder on the unlocked
     * camera, starts a location track, then the 30 second limit through startCapture(true). If
     * setup throws an IOException, the recorder is released, the camera locked again and
     * captureState stays at 0.
     */
    final void startVideoRecording() {
        if (captureMode != MODE_VIDEO || captureState != 0) {
            return;
        }

        updateControlsState();

        if (Camera.Parameters.FLASH_MODE_TORCH.equals(videoFlashMode)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }

        // MediaRecorder.setCamera needs the camera unlocked; stopVideoRecording and the failure
        // path lock it again.
        camera.unlock();
        videoPath = null;
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
            // The QUALITY_HIGH profile sets the format and encoders, and the chosen videoSize then
            // replaces its frame size.
            mediaRecorder.setProfile(profile);
            videoPath = AgakatUtils.getVideoUri(new Date()).getPath();
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setPreviewDisplay(new Surface(cameraPreview.getSurfaceTexture()));
            mediaRecorder.setVideoSize(videoSize.width, videoSize.height);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            // For example, device at 0 gives 90 for the back camera, and a front camera mirrors
            // that to (360 - 90) % 360 = 270. Device at 270 gives 0 for both.
            int mediaRecorderRotation = (deviceOrientation + 90) % 360;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mediaRecorderRotation = (360 - mediaRecorderRotation) % 360;
            }
            mediaRecorder.setOrientationHint(mediaRecorderRotation);

            // The last fix, if any, is written into the file, and the analytics event records
            // whether the location was accurate.
            Location lastLocation = GeoLocationHandler.getLastLocation();
            if (lastLocation != null) {
                mediaRecorder.setLocation((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());
            }
            hasCoordinates = GeoLocationHandler.isLocationAccurate();
            analytics.logEvent(
                    "\u041a\u0430\u043c\u0435\u0440\u0430",
                    "\u0421\u044c\u0435\u043c\u043a\u0430 \u0432\u0438\u0434\u0435\u043e",
                    hasCoordinates
                            ? "\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u044b"
                            : "\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u043d\u0435 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u044b");

            mediaRecorder.prepare();

            // Set before start, so the next shutter press stops the recording instead of starting
            // one.
            captureState = 1;

            // The shutter stays disabled for 1.5 s, so an immediate press cannot stop a recording
            // that just began.
            shutterButton.setEnabled(false);
            shutterButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shutterButton.setEnabled(true);
                }
            }, 1500);
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // start collecting locations while recording
            boolean backCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
            locationUtil.backCamera = backCamera;
            // Any earlier collection task is cancelled before a new RecordPointTask starts posting
            // on a new Handler for the calling thread.
            if (locationUtil.handler != null) {
                locationUtil.handler.removeCallbacks(locationUtil.locationTask);
                locationUtil.handler = null;
            }
            locationUtil.locationData = new PhotowriteLocationData();
            locationUtil.locationTask = new PhotowriteLocationUtil.RecordPointTask(locationUtil, backCamera);
            locationUtil.handler = new Handler();
            locationUtil.handler.post(locationUtil.locationTask);
            mediaRecorder.start();

            if (Camera.Parameters.FLASH_MODE_TORCH.equals(videoFlashMode)) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }

            // captureState is 1 now, so the controls are disabled.
            updateControlsState();
            startCapture(true);
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Ends location collection and adds a last point when a location is found. It then stops and
     * releases the recorder, publishes the video with its track and accuracy threshold, and locks
     * the camera again. Finally it cancels the length countdown, turns off a torch and gives up
     * audio focus. Without a recorder, only the location, timer, flash and audio steps run.
     */
    final void stopVideoRecording() {
        // stop collecting locations
        if (locationUtil.handler != null) {
            locationUtil.handler.removeCallbacks(locationUtil.locationTask);
            locationUtil.handler = null;
        }
        locationUtil.locationTask = null;
        locationUtil.sensorManager.unregisterListener(locationUtil);
        Location location = GeoLocationHandler.getLastLocation();
        if (location != null) {
            location = locationUtil.locationData.getLocation(locationUtil.locationData.locations.size());
        }
        if (location != null) {
            locationUtil.locationData.addPoint(location, locationUtil.getAzimuthDegrees(locationUtil.backCamera), new Date());
        }
        locationData = locationUtil.locationData;
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // captureState passes through 2 and settles on 3 right away.
            captureState = 2;

            captureState = 3;

            NewLocalPhotowrite localPhotowrite = new NewLocalPhotowrite();
            localPhotowrite.setLocationData(locationData);
            int accuracyThreshold = PreferenceManager
                    .getDefaultSharedPreferences(getActivity())
                    .getInt("pref_accuracy_threshold", 100);
            localPhotowrite.setAllowedAccuracy(accuracyThreshold);
            localPhotowrite.setOriginalVideoUrl(videoPath);
            PhotowriteMakingFlowController.publishPhotowrite(localPhotowrite);
            if (camera != null) {
                camera.lock();
            }
        }
        // The 30 second countdown is dropped when the user stops the recording.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerProgressView.setVisibility(View.GONE);
        }
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(videoFlashMode)) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        // After a recording, captureState is 3 with no timer, so updateControlsState leaves the
        // controls as they were.
        updateControlsState();
    }

    /**
     * Updates the shutter look, then acts only when idle. It computes the JPEG rotation, attaches
     * one location point and GPS tags, sets captureState to 1 and requests the picture;
     * pictureCallback handles the rest. captureRunnable calls this only after getLastLocation
     * returned a location, and the GPS step depends on that.
     */
    final void takePhoto() {
        if (captureMode != MODE_PHOTO_PROFILE) {
            updateShutterBackground(GeoLocationHandler.isLocationAccurate());
        }
        if (captureState != 0) {
            return;
        }
        hasCoordinates = captureMode == MODE_PHOTO_PROFILE || GeoLocationHandler.isLocationAccurate();

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // For example, sensor 90 with the device at 90 gives (90 + 90) % 360 = 180 on a back
        // camera and (90 - 90 + 360) % 360 = 0 on a front camera. When the orientation is unknown,
        // the sensor value is used.
        int rotation = info.orientation;
        if (deviceOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - deviceOrientation + 360) % 360;
            } else {  // back-facing
                rotation = (info.orientation + deviceOrientation) % 360;
            }
        }

        cameraInfo = info;

        // take a single location point for the photo
        boolean backCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
        // The collected lists are emptied and one point with the current azimuth is added. That
        // data object becomes locationData, and locationUtil gets a fresh one, so later readings
        // do not change the photo's point.
        PhotowriteLocationData collectedData = locationUtil.locationData;
        collectedData.locations.clear();
        collectedData.accuracies.clear();
        collectedData.timestamps.clear();
        locationUtil.locationData.addPoint(GeoLocationHandler.getLastLocation(), locationUtil.getAzimuthDegrees(backCamera), new Date());
        PhotowriteLocationData photoLocationData = locationUtil.locationData;
        locationUtil.locationData = new PhotowriteLocationData();
        locationData = photoLocationData;

        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setRotation(rotation);
        Location location = locationData.getLocation(0);
        // Old GPS tags are removed first, so a photo without coordinates does not carry over the
        // previous ones. Exactly 0, 0 counts as no coordinates.
        parameters.removeGpsData();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        final boolean hasLatLon = (latitude != 0.0d) || (longitude != 0.0d);

        if (hasLatLon) {
            parameters.setGpsLatitude(latitude);
            parameters.setGpsLongitude(longitude);
            parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
            if (location.hasAltitude()) {
                parameters.setGpsAltitude(location.getAltitude());
            } else {
                parameters.setGpsAltitude(0);
            }
            if (location.getTime() != 0) {
                // Location time is in milliseconds; the GPS timestamp takes seconds.
                parameters.setGpsTimestamp(location.getTime() / 1000);
            }
        }
        this.camera.setParameters(parameters);

        analytics.logEvent(
                "\u041a\u0430\u043c\u0435\u0440\u0430",
                "\u0421\u044c\u0435\u043c\u043a\u0430",
                hasCoordinates
                        ? "\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u044b"
                        : "\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u043d\u0435 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u044b");
        this.captureState = 1;
        // If the media server dies during a capture, the camera is released at once.
        this.camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                Log.error(TAG, "Camera error: " + error);
                switch (error) {
                    case Camera.CAMERA_ERROR_SERVER_DIED:
                        Log.error(TAG, "MediaServer died, emergency releasing camera");
                        releaseCamera();
                        break;
                }
            }
        });

        camera.takePicture(this.shutterCallback, this.rawPictureCallback, this.postViewPictureCallback, this.pictureCallback);
    }

    /**
     * Sorts the supported sizes by area, largest first. Picture is the largest. Video is the
     * smallest size at least MIN_SIZE on both sides, or the largest if none qualifies. Preview is
     * the closest aspect ratio to the video size, keeping the larger size on ties. For example,
     * video sizes 1920x1080, 1280x960 and 640x480 give 1280x960 (ratio 1.333), so a 1440x1080
     * preview beats 1920x1080 (1.778).
     */
    private void chooseSizes() {
        Camera.Parameters parameters = camera.getParameters();
        int viewSize = previewContainer.getHeight();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

        Collections.sort(videoSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2) {
                // Sorts by area, largest first, using the int difference of the two areas.
                return s2.height * s2.width - s1.height * s1.width;
            }
        });
        this.videoSize = videoSizes.get(0);
        this.previewSize = previewSizes.get(0);
        for (int i = 0; i < videoSizes.size(); i++) {
            Camera.Size size = videoSizes.get(i);
            if (size.height >= MIN_SIZE && size.width >= MIN_SIZE) {
                this.videoSize = size;
            }
        }

        Collections.sort(pictureSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2)
            {
                return s2.height * s2.width - s1.height * s1.width;
            }
        });
        pictureSize = pictureSizes.get(0);

        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size s1, Camera.Size s2)
            {
                return s2.height * s2.width - s1.height * s1.width;
            }
        });
        float delta = Float.MAX_VALUE;
        float videoRatio = (float) videoSize.width / videoSize.height;
        for (Camera.Size s : previewSizes) {
            float r = (float) s.width / s.height;
            float dx = Math.abs(videoRatio - r);
            if (dx < delta) {
                previewSize = s;
                delta = dx;
            }
        }

        Log.debug(TAG, "[CameraFragment] preview size: " + previewSize.width + "x" + previewSize.height
                + ", picture size: " + pictureSize.width + "x" + pictureSize.height
                + ", video size: " + videoSize.width + "x" + videoSize.height
                + ", preview view size: " + viewSize + "x" + viewSize);

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Integer division first; for example, 1440x1080 gives 1440 / 8 = 180.
        focusRadius = Math.max(previewSize.height, previewSize.width) / 8;
        // Posted to the handler. The radius is converted from preview pixels to view pixels; for
        // example, 180 with a 1080 px view at scale 1 and a preview height of 1080 stays 180.
        handler.post(new Runnable() {
            @Override
            public void run() {
                viewPort.setFocusRadius(focusRadius * cameraPreview.getWidth() * cameraPreview.getScaleX() / previewSize.height);
            }
        });

        camera.setParameters(parameters);
    }

    /**
     * Builds a square of side focusRadius * coef whose top-left is the tap minus half the side,
     * limited by CameraUtils.clamp against the viewport size minus the side. It then maps the
     * square into camera coordinates with viewportToDeviceMatrix. rectWidth and rectHeight end up
     * holding the left and top edges. For example, radius 180 and coef 1.5 give a 270 px side, so
     * a tap at x 500 starts at 365 before clamping.
     */
    final void calculateFocusRect(int viewportX, int viewportY, float coef, Rect rectOut) {
        int rectWidth = (int) (focusRadius * coef);
        rectWidth = CameraUtils.clamp(viewportX - rectWidth / 2, viewPort.getWidth() - rectWidth);
        int rectHeight = (int) (focusRadius * coef);
        rectHeight = CameraUtils.clamp(viewportY - rectHeight / 2, viewPort.getHeight() - rectHeight);
        RectF focusRect = new RectF(rectWidth, rectHeight, rectWidth + (int) (focusRadius * coef), rectHeight + (int) (focusRadius * coef));
        this.viewportToDeviceMatrix.mapRect(focusRect);
        CameraUtils.copyRectFToRect(focusRect, rectOut);
    }

    /**
     * Gets results for both tap focus and capture focus; focusState 2 on arrival means a capture
     * is waiting.
     */
    @TargetApi(18)
    private class AutoFocusCallback implements Camera.AutoFocusCallback, Camera.AutoFocusMoveCallback {

        private AutoFocusCallback() {
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Read before focusState is overwritten with the result.
            boolean needTakePhoto = ((focusState == 2));
            if (success) {
                focusState = 3;
            } else {
                focusState = 4;
            }
            if (needTakePhoto) {
                if (captureMode == MODE_VIDEO) {
                    startVideoRecording();
                } else {
                    // Through the shutter step again: with the focus state now 3 or 4 it takes the
                    // photo only with a location at hand.
                    captureRunnable.run();
                }
            } else {
                // show the focus result animation
                CameraViewport viewport = viewPort;
                // The ring shrinks onto a focused point and expands on a failure.
                viewport.shrinkAnimator.cancel();
                viewport.expandAnimator.cancel();
                viewport.focused = true;
                viewport.currentRadius = viewport.baseRadius;
                if (success) {
                    viewport.shrinkAnimator.start();
                } else {
                    viewport.expandAnimator.start();
                }

                // On success the ring stays another 3 seconds before focus is cleared; on failure
                // focus clears at once.
                handler.removeCallbacks(focusTimeoutRunner);
                if (success) {
                    handler.postDelayed(focusTimeoutRunner, AUTO_FOCUS_TIMEOUT_DELAY);
                } else {
                    focusTimeoutRunner.run();
                }
            }
        }

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            // noop
        }
    }

    /**
     * Returns focus to idle: focusState 0, autofocus cancelled and ring hidden. Focus mode goes
     * back to continuous video (in video mode), continuous picture, or auto, in that order of
     * preference. Focus and metering areas cover the whole viewport, mapped into camera
     * coordinates. Does nothing until the camera is ready.
     */
    private void clearFocus() {
        if (this.cameraReady) {
            Log.info(TAG, "Clearing Focus Point");
            focusState = 0;
            camera.cancelAutoFocus();
            viewPort.cancelFocus();
            Camera.Parameters parameters = camera.getParameters();
            if (captureMode == MODE_VIDEO &&
                    CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                Log.debug(TAG, "Set supported FOCUS_MODE_CONTINUOUS_VIDEO");
            } else if (CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                Log.debug(TAG, "Set supported FOCUS_MODE_CONTINUOUS_PICTURE");
            } else if (CameraUtils.listContains(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                Log.debug(TAG, "Set supported FOCUS_MODE_AUTO");
            }
            ArrayList<Camera.Area> areas = new ArrayList<>();
            Rect ret = new Rect();
            viewPort.getDrawingRect(ret);
            RectF cameraRectF = CameraUtils.toRectF(ret);
            this.viewportToDeviceMatrix.mapRect(cameraRectF);
            Rect cameraRect = CameraUtils.toRect(cameraRectF);
            areas.add(new Camera.Area(cameraRect, 1));
            if (CameraUtils.supportsAutoFocusArea(parameters)) {
                parameters.setFocusAreas(areas);
                Log.debug(TAG, "Set supported Focus Areas");
            }
            if (CameraUtils.supportsMeteringAreas(parameters)) {
                parameters.setMeteringAreas(areas);
                Log.debug(TAG, "Set supported Metering Areas");
            }

            camera.setParameters(parameters);
            handler.removeCallbacks(focusTimeoutRunner);
        }
    }

    /**
     * Finishes the smooth zoom steps that applyZoom asks for: when a zoom stops while zooming was
     * requested, it restarts toward targetZoom, or marks zoom as stopped once it is there.
     */
    private final class ZoomListener implements Camera.OnZoomChangeListener {

        private ZoomListener() {
        }

        @Override
        public final void onZoomChange(int zoom, boolean stopped, Camera camera) {
            currentZoom = zoom;
            if (stopped && zoomState != 0) {
                if (zoom != targetZoom) {
                    CameraFragment.this.camera.startSmoothZoom(targetZoom);
                    zoomState = 1;
                } else {
                    zoomState = 0;
                }
            }
        }
    }

    /**
     * Multiplies zoomScale by the squared factor, clamps it to 1 through maxZoomScale, and picks
     * the zoom index with the nearest ratio. For example, scale 1.0 with factor 1.1 gives 1.21 and
     * target 121. With ratios 100, 110, 120, 130, the search misses at insertion point 3, and 121
     * is closer to 120 than to 130, so the index is 2. Any active focus is cleared. Ignored unless
     * ready and idle or recording video.
     */
    final void applyZoom(float scaleFactor) {
        if (!cameraReady) {
            return;
        }
        if (!(captureState == 0 || (captureState == 1 && captureMode == MODE_VIDEO))) {
            return;
        }
        zoomScale = CameraUtils.clamp(zoomScale * scaleFactor * scaleFactor, 1f, maxZoomScale);
        Log.debug(TAG, "[CameraFragment] scale ratio " + zoomScale);
        int targetScale = Math.round(zoomScale * 100);
        int index = Collections.binarySearch(zoomRatios, targetScale);
        final int wantedZoom = index >= 0 ? index : -index - 1;
        // getZoomRatios lists one ratio per index from 0 to maxZoom, so an insertion point past
        // the end uses the top level.
        if (wantedZoom > maxZoom) {
            index = maxZoom;
        } else if (wantedZoom == 0) {
            index = 0;
        } else {
            // find nearest level of zoom
            int zoomRight = zoomRatios.get(wantedZoom);
            int zoomLeft = zoomRatios.get(wantedZoom - 1);
            if (targetScale - zoomLeft > zoomRight - targetScale) {
                index = wantedZoom;
            } else {
                index = wantedZoom - 1;
            }
        }
        if (this.focusState != 0) {
            this.viewPort.cancelFocus();
            clearFocus();
        }
        // When zoom is stopped, it starts toward the new index. When it is moving toward another
        // index, the new one is stored and a stop is requested, and ZoomListener restarts toward
        // it after the stop.
        if (this.smoothZoomSupported) {
            if (this.targetZoom == index || this.zoomState == 0) {
                if (this.zoomState == 0 && this.currentZoom != index) {
                    this.targetZoom = index;
                    this.camera.startSmoothZoom(index);
                    this.zoomState = 1;
                }
            } else {
                this.targetZoom = index;
                if (this.zoomState == 1) {
                    this.zoomState = 2;
                    this.camera.stopSmoothZoom();
                }
            }
        } else {
            // Without smooth zoom, the index is applied directly.
            this.targetZoom = index;
            this.currentZoom = index;
            Camera.Parameters parameters = this.camera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(this.currentZoom);
            }
            this.camera.setParameters(parameters);
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {
        private ShutterCallback() {
        }

        @Override
        public final void onShutter() {
            Log.info(TAG, "Camera Shutter Callback");
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        private RawPictureCallback() {
        }

        @Override
        public final void onPictureTaken(byte[] _data, Camera _camera) {
            Log.info(TAG, "Raw View Callback");
        }
    }

    private final class PostViewPictureCallback implements Camera.PictureCallback {
        private PostViewPictureCallback() {
        }

        @Override
        public final void onPictureTaken(byte[] _data, Camera _camera) {
            Log.info(TAG, "Post View Callback");
        }

    }

    /**
     * Counts the usable flash modes for the current mode (off and torch for video; off, on and
     * auto for photos) and hides the button when there is at most one. For example, a camera
     * offering only off and torch counts 1 in photo mode, so the button hides. Otherwise it shows
     * the icon for the current mode, with the on icon as the default.
     */
    final void updateFlashButton() {
        if (this.camera != null) {
            List<String> modes = this.camera.getParameters().getSupportedFlashModes();
            int counter = 0;
            if (CameraUtils.listContains(Camera.Parameters.FLASH_MODE_OFF, modes)) {
                counter++;
            }
            if (captureMode == MODE_VIDEO) {
                if (CameraUtils.listContains(Camera.Parameters.FLASH_MODE_TORCH, modes)) {
                    counter++;
                }
            } else {
                if (CameraUtils.listContains(Camera.Parameters.FLASH_MODE_ON, modes)) {
                    counter++;
                }
                if (CameraUtils.listContains(Camera.Parameters.FLASH_MODE_AUTO, modes)) {
                    counter++;
                }
            }
            if (counter <= 1) {
                this.flashButton.setVisibility(View.INVISIBLE);
                this.flashButton.setEnabled(false);
                return;
            }
            this.flashButton.setVisibility(View.VISIBLE);
            this.flashButton.setEnabled(true);

            int backgroundRes = R.drawable.cam_flash_on;
            String mode = captureMode == MODE_VIDEO ? videoFlashMode : flashMode;
            switch (mode) {
                case Camera.Parameters.FLASH_MODE_ON:
                case Camera.Parameters.FLASH_MODE_TORCH:
                    backgroundRes = R.drawable.cam_flash_on;
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    backgroundRes = R.drawable.cam_flash_off;
                    break;
                case Camera.Parameters.FLASH_MODE_AUTO:
                    backgroundRes = R.drawable.cam_flash_auto;
                    break;
            }
            this.flashButton.setImageResource(backgroundRes);
        }
    }

    /**
     * Moves to the next supported flash mode with CameraUtils.getNextValue, skipping modes not
     * allowed for the capture mode (video: off and torch; photo: off, on and auto), and applies
     * it. Photo mode starts from the camera's current mode. A missing mode starts from off, and
     * nothing happens when off is unsupported.
     */
    final void cycleFlashMode() {
        Camera.Parameters parameters = this.camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (captureMode == MODE_VIDEO) {
            if (this.videoFlashMode == null) {
                if (!CameraUtils.listContains(Camera.Parameters.FLASH_MODE_OFF, supportedFlashModes)) {
                    return;
                }
                this.videoFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            do {
                this.videoFlashMode = CameraUtils.getNextValue(this.videoFlashMode, supportedFlashModes);
            } while (!(Camera.Parameters.FLASH_MODE_OFF.equals(this.videoFlashMode) ||
                    Camera.Parameters.FLASH_MODE_TORCH.equals(this.videoFlashMode)));
            parameters.setFlashMode(this.videoFlashMode);
        } else {
            this.flashMode = parameters.getFlashMode();
            if (this.flashMode == null) {
                if (!CameraUtils.listContains(Camera.Parameters.FLASH_MODE_OFF, supportedFlashModes)) {
                    return;
                }
                this.flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            do {
                this.flashMode = CameraUtils.getNextValue(this.flashMode, supportedFlashModes);
            } while (!(Camera.Parameters.FLASH_MODE_OFF.equals(this.flashMode) ||
                    Camera.Parameters.FLASH_MODE_ON.equals(this.flashMode) ||
                    Camera.Parameters.FLASH_MODE_AUTO.equals(this.flashMode)));
            parameters.setFlashMode(this.flashMode);
        }
        this.camera.setParameters(parameters);
    }

    /**
     * Unknown readings are ignored, so the last rounded orientation stays in use.
     */
    private class CameraOrientationListener extends OrientationEventListener {
        CameraOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) return;
            deviceOrientation = CameraUtils.roundToRightAngle(orientation);
        }
    }

    // custom dialog location helper
    class CenterDialogViewLayoutChangeListener implements View.OnLayoutChangeListener {

        private Window mWindow;
        private int mDialogWidth;

        /**
         * The width is given in dp and stored in pixels.
         */
        private CenterDialogViewLayoutChangeListener(Window window, int dialogWidth) {
            mWindow = window;
            mDialogWidth = Utils.dpToPx(dialogWidth);
        }

        /**
         * Once the view has a height, pins the dialog window to the top and centers it
         * horizontally, offset so the view sits in the middle of previewContainer. It then removes
         * itself, so this runs once. For example, container top 100, height 1200 and view height
         * 400 give y = 100 + 400 = 500.
         */
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, final int i4,
                                   final int i5, int i6, int i7) {
            if (view.getHeight() > 0) {
                int height = view.getHeight();
                mWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                WindowManager.LayoutParams windowAttributesParams = mWindow.getAttributes();
                windowAttributesParams.y = previewContainer.getTop() +
                        (previewContainer.getMeasuredHeight() - height)/2;
                windowAttributesParams.width = mDialogWidth;
                mWindow.setAttributes(windowAttributesParams);
                view.removeOnLayoutChangeListener(this);
            }
        }
    }

    /**
     * The empty negative text leaves only one button in the help dialog. The positive button opens
     * settings and dismisses the options dialog when one is passed; onResume passes null.
     */
    private void showHelpDialog(final DialogFragment dismissParentDialog) {
        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(getActivity())
                .setTitle(R.string.camera_settings_help)
                .setPositiveText(R.string.permission_goto_settings);
        builder.negativeText = "";
        builder.theme = R.style.app_AlertDialogTheme;
        AgakatDialogFragment dialog = builder.create();

        dialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialogInterface, String s, int i) {
                if (dismissParentDialog != null) {
                    dismissParentDialog.dismiss();
                }
                UiNavigator.showSettings(CameraFragment.this);
            }
        };
        dialog.show(getActivity().getSupportFragmentManager(), "camera_help_dialog");
    }

    /* NOTIFICATIONS */
    @Override
    public final void onNotification(Notification notification) {
        // A lost location connection asks the user to turn location on; confirming subscribes once
        // to gps_enabled and checks the settings.
        if ("glh_disconnected".equals(notification.name)) {
            UserNotifier.getInstance().notifyUserWithConfirm(
                    R.string.location_disabled_alert_text,
                    R.string.gps_settings_title,
                    new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public final void onButtonClick(DialogInterface dialog, String buttonType, int which) {
                            NotificationCenter.addObserver(CameraFragment.this, "gps_enabled");
                            GeoLocationHandler.checkLocationSettings(getActivity());
                        }
                    });
        }

        // If the location service dropped while GPS is off, the shutter looks disabled, the user
        // is told and any recording stops. Every other notification, glh_disconnected included,
        // refreshes the hint and shows the shutter as enabled.
        if ("glh_location_service_disconnected".equals(notification.name)
                && GeoLocationHandler.isGpsProviderDisabled()) {
            updateShutterBackground(false);
            UserNotifier.getInstance().notifyUserOnDismiss(
                    R.string.location_services_disabled,
                    R.string.camera_no_location_shutter,
                    null);
            if (captureState == 1 && captureMode == MODE_VIDEO) {
                stopVideoRecording();
            }
        } else {
            updateAccuracyHint();
            updateShutterBackground(true);
        }

        // gps_enabled is a one-time subscription, removed when it arrives.
        if ("gps_enabled".equals(notification.name)) {
            NotificationCenter.removeObserver(this, "gps_enabled");
            updateAccuracyHint();
            updateShutterBackground(true);
        }
    }

    /**
     * Shows the last fix accuracy in metres (1500 when there is no fix) and maps it onto bar steps
     * 1 to 7 against the photowrite threshold. With threshold 100: 30 gives 7, 60 gives 6, 90
     * gives 5, 250 gives 4, 450 gives 3, 800 gives 2, and no fix gives 1. Does nothing when the
     * fragment is not added.
     */
    private void updateAccuracyHint() {
        if (isAdded()) {
            int threshold = AgakatUtils.getPhotowriteAccuracy();
            int accuracy = 1500;
            Location lastLocation = GeoLocationHandler.getLastLocation();
            if (lastLocation != null) {
                accuracy = Math.round(lastLocation.getAccuracy());
            }
            if (GeoLocationHandler.isLocationAccurate()) {
                int textId = accuracy <= (threshold / 3) ? R.string.camera_accuracy_hint :
                        R.string.photowrite_accuracy_hint_short;
                cameraHint.setText(getResources().getString(textId, accuracy));
            } else {
                // When the location is not accurate, the shown value is at least threshold + 1,
                // for example 101 for threshold 100.
                accuracy = Math.max(accuracy, threshold + 1);
                cameraHint.setText(getResources().getString(R.string.high_accuracy_hint_long, accuracy));
            }
            int progress;
            // threshold / 3 and threshold * 2 / 3 use integer division; for example, 100 gives 33
            // and 66.
            if (accuracy <= threshold / 3) {
                progress = 7;
            } else if (accuracy <= threshold * 2 / 3) {
                progress = 6;
            } else if (accuracy <= threshold) {
                progress = 5;
            } else if (accuracy <= 300) {
                progress = 4;
            } else if (accuracy <= 500) {
                progress = 3;
            } else if (accuracy <= 1000) {
                progress = 2;
            } else {
                progress = 1;
            }
            accuracyBar.setProgress(progress);
        }
    }

    /**
     * Photo modes show the disabled shutter when there is no accuracy; video ignores accuracy and
     * shows either the recording or the ready look.
     */
    private void updateShutterBackground(boolean hasAccuracy) {
        int backgroundRes = R.drawable.shutter_photo_enabled;
        if (captureMode == MODE_VIDEO) {
            backgroundRes = captureState == 1 ? R.drawable.shutter_video_recording : R.drawable.shutter_video_enabled;
        } else if (!hasAccuracy) {
            backgroundRes = R.drawable.shutter_photo_disabled;
        }
        shutterButton.setBackgroundResource(backgroundRes);
    }

}
