/*
 * Static helpers for an Android client: Glide image loading with placeholders, circular crops and
 * a cache-first fallback chain; file and URI naming for photos and videos; formatting of
 * distances, coordinates, wind directions and dates; span decoration of user text; and saving of
 * username and hashtag suggestions. A single private instance, created by init with a Context,
 * holds the app context, the chosen files directory, the density bucket, the injected runtime
 * config, the suggestion lists and the accuracy value. The constructor also fills several public
 * static fields and the wind icon maps, so members that read those or the instance need init to
 * have run first. Preferences go through the default SharedPreferences of the stored context, and
 * suggestion lists through serialized files in the cache directory.
 */
package com.evneza.app.agakat2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GenericTranscodeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.NoAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.IntegerWrap;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.spans.AgakatSmileSpan;
import com.evneza.app.agakat2.view.spans.AgakatSpecialSpan;
import com.evneza.app.agakat2.view.spans.AgakatTypefaceSpan;
import com.evneza.app.agakat2.view.spans.AgakatURLSpan;
import com.evneza.app.agakat2.view.spans.HashtagSpan;
import com.evneza.app.agakat2.view.spans.UserMentionSpan;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cannot be created from outside; the one instance lives in a private static field and is reached
 * only through static methods, many of which dereference it without a null check.
 */
public final class AgakatUtils {
    /**
     * Pattern "#.#" prints at most one fraction digit and drops a trailing zero, so 2.0 prints as
     * "2" and 2.46 as "2.5".
     */
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    /**
     * Set by the constructor to 6 dp converted to pixels and truncated; zero until init runs.
     */
    @SuppressWarnings("WeakerAccess")
    public static int smallPadding;

    /**
     * 40 dp in pixels, floored; filled by the constructor, so zero before init.
     */
    public static int iconSize;
    /**
     * Unit labels for metres and kilometres, read from string resources in the constructor;
     * formatDistance appends them, and they are null until init.
     */
    public static String shortUnit;
    public static String longUnit;
    /**
     * U+00B0, the degree sign, which formatLatLng places after the whole degrees.
     */
    public static char degreeSymbol = 0x00B0;

    /**
     * Map compass names such as "NorthEast" to drawables; built in the constructor, so the wind
     * icon getters need init to have run.
     */
    private static Map<String, Integer> windIconsLight;
    private static Map<String, Integer> windIconsDark;
    /**
     * Set once by init and never cleared in this class.
     */
    private static AgakatUtils instance = null;
    /**
     * Keys are icon codes such as "01d" and "01n", each mapped to the drawable with the same
     * suffix; filled once in the static block below.
     */
    private static final Map<String, Integer> weatherIcons = new ArrayMap<>();

    static {
        weatherIcons.put("01d", R.drawable.weather_01d);
        weatherIcons.put("01n", R.drawable.weather_01n);
        weatherIcons.put("02d", R.drawable.weather_02d);
        weatherIcons.put("02n", R.drawable.weather_02n);
        weatherIcons.put("03d", R.drawable.weather_03d);
        weatherIcons.put("03n", R.drawable.weather_03n);
        weatherIcons.put("04d", R.drawable.weather_04d);
        weatherIcons.put("04n", R.drawable.weather_04n);
        weatherIcons.put("09d", R.drawable.weather_09d);
        weatherIcons.put("09n", R.drawable.weather_09n);
        weatherIcons.put("10d", R.drawable.weather_10d);
        weatherIcons.put("10n", R.drawable.weather_10n);
        weatherIcons.put("11d", R.drawable.weather_11d);
        weatherIcons.put("11n", R.drawable.weather_11n);
        weatherIcons.put("13d", R.drawable.weather_13d);
        weatherIcons.put("13n", R.drawable.weather_13n);
        weatherIcons.put("50d", R.drawable.weather_50d);
        weatherIcons.put("50n", R.drawable.weather_50n);
    }

    /**
     * The Context passed to init, stored as given; used for preferences, strings, the package name
     * and the cache directory.
     */
    private final Context appContext;

    /**
     * Bucket name derived once from the display density in the constructor.
     */
    private final String densityBucket;

    /**
     * In-memory suggestion lists, loaded from cache files at start and rewritten by
     * saveSuggestions with the newest entries first.
     */
    private List<String> usernameSuggestions;
    private List<String> hashtagSuggestions;
    /**
     * Starts at 100; replaced by the saved preference in the constructor and by the server value
     * in fetchPhotowriteAccuracy.
     */
    private int accuracy = 100;
    /**
     * Filled by the component's inject call in the constructor; the URL builders and span code
     * read its base URLs.
     */
    RuntimeConfigManager runtimeConfig;

    /**
     * Directory for photo and video files, chosen once in the constructor.
     */
    private File filesDir;

    /**
     * Runs once from init; the order of steps matters because later ones use the injected config
     * and the files directory chosen first.
     */
    private AgakatUtils(final Context context) {
        appContext = context;

        // Injection comes first so runtimeConfig is set before any static helper can reach it
        // through the instance.
        AgakatApp.getComponent().inject(this);

        // Prefers app-specific external storage when it is mounted; getExternalFilesDir can still
        // return null, so the internal files directory is the fallback in both cases.
        final String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            filesDir = appContext.getExternalFilesDir(null);
        }
        if (filesDir == null) {
            filesDir = appContext.getFilesDir();
        }
        // The mkdirs result is ignored; a failed creation only shows up later when files are
        // written there.
        if (!filesDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            filesDir.mkdirs();
        }

        final Resources resources = appContext.getResources();

        // Example: at density 2.0, 40 dp gives 80 px.
        iconSize = (int) Math.floor(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                resources.getDisplayMetrics()));

        smallPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F,
                context.getResources().getDisplayMetrics());
        float density = resources.getDisplayMetrics().density;
        // Thresholds are checked from highest down: density 2.625 lands in "xhdpi", 3.5 in
        // "xxhdpi", and anything below 1 in "ldpi".
        densityBucket = density >= 4 ? "xxxhdpi" :
                density >= 3 ? "xxhdpi" :
                        density >= 2 ? "xhdpi" :
                                density >= 1.5 ? "hdpi" :
                                        density >= 1 ? "mdpi" :
                                                "ldpi";

        windIconsLight = new ArrayMap<>();
        windIconsLight.put("North", R.drawable.wind_light_n);
        windIconsLight.put("East", R.drawable.wind_light_e);
        windIconsLight.put("South", R.drawable.wind_light_s);
        windIconsLight.put("West", R.drawable.wind_light_w);
        windIconsLight.put("NorthEast", R.drawable.wind_light_ne);
        windIconsLight.put("SouthEast", R.drawable.wind_light_se);
        windIconsLight.put("SouthWest", R.drawable.wind_light_sw);
        windIconsLight.put("NorthWest", R.drawable.wind_light_nw);

        windIconsDark = new ArrayMap<>();
        windIconsDark.put("North", R.drawable.wind_dark_n);
        windIconsDark.put("East", R.drawable.wind_dark_e);
        windIconsDark.put("South", R.drawable.wind_dark_s);
        windIconsDark.put("West", R.drawable.wind_dark_w);
        windIconsDark.put("NorthEast", R.drawable.wind_dark_ne);
        windIconsDark.put("SouthEast", R.drawable.wind_dark_se);
        windIconsDark.put("SouthWest", R.drawable.wind_dark_sw);
        windIconsDark.put("NorthWest", R.drawable.wind_dark_nw);

        shortUnit = appContext.getResources().getString(R.string.unit_metres);
        longUnit = appContext.getResources().getString(R.string.unit_kilometres);

        // getNearbyRadius may first rewrite small stored values: a stored 20 becomes 20000, which
        // exceeds 16000 and is then saved as 16000.
        if (getNearbyRadius(PreferenceManager.getDefaultSharedPreferences(context)) > 16000)
            setNearbyRadius(PreferenceManager.getDefaultSharedPreferences(context), 16000);
        // readObjectFromFile returns null when the file is missing or unreadable, so each list
        // falls back to empty.
        usernameSuggestions = readObjectFromFile(new File(appContext.getCacheDir(), "username_suggestions"), ArrayList.class);
        if (usernameSuggestions == null)
            usernameSuggestions = new ArrayList<>();
        hashtagSuggestions = readObjectFromFile(new File(appContext.getCacheDir(), "hashtag_suggestions"), ArrayList.class);
        if (hashtagSuggestions == null)
            hashtagSuggestions = new ArrayList<>();

        // Last server accuracy saved by fetchPhotowriteAccuracy, or 100 if none was saved yet.
        accuracy = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("server_photowrite_accuracy_key", 100);
    }

    /**
     * Only the first call builds the instance; later calls keep the first Context and still return
     * true.
     */
    public static boolean init(final Context context) {
        if (AgakatUtils.instance == null) {
            AgakatUtils.instance = new AgakatUtils(context);
        }
        return true;
    }

    /**
     * Returns "hdpi" until init runs.
     */
    public static String getDensityBucket() {
        return instance == null ? "hdpi" : instance.densityBucket;
    }

    /**
     * Treats url as a place photo reference: it is wrapped into a Places photo URL sized to the
     * view's measured width, or 48 dp if the view is not measured yet, then loaded as a circular
     * image.
     */
    public static void loadImage(String url, ImageView view) {
        final Context context = view.getContext();

        // A view with no context, or whose Activity is already destroyed, gets the placeholder and
        // no request; isDestroyed exists from API 17, hence the version check.
        if (context == null || context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            view.setImageResource(R.drawable.place_photo_placeholder);
            return;
        }

        url = buildPlacePhotoUrl(context, view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : Utils.dpToPx(48), url);

        loadImageWithPlaceholder(context, url, R.drawable.place_photo_placeholder, view);
    }

    /**
     * Parameters are joined without encoding, so photoreference must already be URL-safe; the key
     * comes from a string resource.
     */
    public static String buildPlacePhotoUrl(Context context, int maxwidth, String photoreference) {
        return "https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + maxwidth + "&photoreference=" + photoreference + "&key=" + context.getString(R.string.google_api_key);
    }

    /**
     * Zoom is fixed at 15 and size is width x height in pixels, centred on the Location's latitude
     * and longitude.
     */
    public static String buildStaticMapUrl(Context context, Location location, int width, int height) {
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + location.getLatitude() + "," + location.getLongitude() + "&zoom=15&size=" + width + "x" + height + "&key=" + context.getString(R.string.google_api_key);
    }

    /**
     * Unlike the Context overload, this one keeps the image rectangular and caches the decoded
     * result rather than the source data.
     */
    public static void loadImageWithPlaceholder(final String url, final int placeholderId, final ImageView view) {
        final Context context = view.getContext();
        if (context == null || context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            view.setImageResource(placeholderId);
            return;
        }
        RequestManager glide = Glide.with(context);

        glide.load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(placeholderId)
                .centerCrop()
                .into(view);
    }

    /**
     * Goes through loadSourceImage, so the image shows as a circle; the context must be non-null
     * here, since only the destroyed-Activity case is checked.
     */
    public static void loadImageWithPlaceholder(final Context context,final String url, final int placeholderId, final ImageView view) {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            view.setImageResource(placeholderId);
            return;
        }
        RequestManager glide = Glide.with(context);
        loadSourceImage(glide, url, placeholderId, view);

    }

    /**
     * Glide.with(fragment) ties the request to the Fragment's lifecycle; the large default avatar
     * is the placeholder and the result is shown as a circle.
     */
    public static void loadImage(Fragment fragment, String url, final ImageView view)
    {
        RequestManager glide = Glide.with(fragment);
        loadSourceImage(glide, url, R.drawable.default_avatar_big, view);
    }

    /**
     * Caches the original data and centre-crops to the view, then replaces the normal bitmap
     * setting with a circular RoundedBitmapDrawable, so every caller of this method gets a round
     * image.
     */
    private static void loadSourceImage(RequestManager glide, String url, int placeholderId, final ImageView view)
    {
        glide.load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderId)
                .centerCrop()
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable avatarDrawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                        avatarDrawable.setCircular(true);
                        view.setImageDrawable(avatarDrawable);
                    }
                });
    }

    /**
     * Draws the bitmap through a clamped shader into a new ARGB_8888 bitmap of the same size,
     * painting only a circle of radius width/2 at the centre; everything else stays transparent.
     * For 100x80 the circle has centre (50,40) and radius 50, so its top and bottom are cut off by
     * the edges.
     */
    public static Bitmap cropToCircle(Bitmap bitmap)
    {
        // null in gives null out; very small bitmaps are returned as they are, with no copy.
        if (bitmap == null)
            return null;
        if (bitmap.getWidth() < 3 && bitmap.getWidth() < 3)
            return bitmap;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        return output;
    }

    /**
     * size is used as the index into the ImageVideoUrl variants, both as the one to show and as
     * the first one to look for in cache; the colour fills the view as placeholder and makes the
     * final load cross-fade.
     */
    public static void loadImageWithColor(Context context, ImageVideoUrl url, int size, @ColorInt int color, final ImageView view) {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            view.setImageDrawable(new ColorDrawable(color));
            return;
        }

        RequestManager glide = Glide.with(context);

        loadImageWithFallbackChain(glide, url, size, size, new ColorDrawable(color), view);
    }


    /**
     * Downloads variant 2 into Glide's cache without decoding it, so a later load of that URL can
     * be served from disk; nothing happens when the Activity is already destroyed.
     */
    public static void prefetchImage(Context context, ImageVideoUrl url) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
            DrawableTypeRequest drawableRequest = Glide.with(context).load(url.get(2));
            // The target does nothing; downloadOnly just needs somewhere to deliver the file.
            SimpleTarget target = new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {

                }
            };

            // download the original file only, without decoding it
            drawableRequest.downloadOnly(target);
        }
    }

    /**
     * A destroyed Activity clears the view instead; with a null placeholder the final image
     * appears without a cross-fade.
     */
    public static void loadImage(Context context, String url, final ImageView view) {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            view.setImageDrawable(null);
            return;
        }
        RequestManager glide = Glide.with(context);

        loadImageWithCrossFade(glide, url, null, view);
    }

    /**
     * Loads url as a bitmap, caches its source data and crops it with CropBitmapTransformation.
     * The listener picks the animation: only a ColorDrawable placeholder gets a cross-fade, while
     * any other placeholder, including null or a bitmap drawable from the fallback chain, swaps in
     * with no animation.
     */
    public static void loadImageWithCrossFade(RequestManager manager, String url, final Drawable placeholder, ImageView view) {
        final RequestListener listener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal error handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The cast holds because the request is built with asBitmap.
                Bitmap bitmap = (Bitmap) resource;
                ImageViewTarget imageTarget = (ImageViewTarget) target;
                // Whatever animate returns is handed back to Glide as the listener's result.
                if (placeholder instanceof ColorDrawable)
                    return new DrawableCrossFadeFactory<Drawable>().build(isFromMemoryCache, isFirstResource).animate(new BitmapDrawable(imageTarget.getView().getResources(), bitmap), imageTarget);
                else {
                    new NoAnimation.NoAnimationFactory<Drawable>();
                    return NoAnimation.get().animate(new BitmapDrawable(imageTarget.getView().getResources(), bitmap), imageTarget);
                }
            }

        };

        manager.load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new CropBitmapTransformation(view.getContext())})
                .placeholder(placeholder)
                .listener(listener)
                .into(view);
    }

    /**
     * Shows the best image already available while the wanted variant loads; indexToLoad is the
     * variant to show, indexToTry the one looked up in cache this round. Example with both at 3:
     * variant 3 is tried in cache; on a miss variant 2 is tried; if 2 is cached it becomes the
     * placeholder while 3 loads from the network. If every index down to 0 misses, variant 3 is
     * loaded directly over the original placeholder.
     */
    private static void loadImageWithFallbackChain(final RequestManager glide, final ImageVideoUrl url, final int indexToLoad, final int indexToTry, final Drawable placeholder, final ImageView view) {
        if (url == null) {
            view.setImageDrawable(placeholder);
            return;
        }
        // The placeholder is set up front so the view does not keep an older image while the cache
        // lookups run.
        view.setImageDrawable(placeholder);
        //do usage of cached bitmap only if original size was not small - if it was small - the saved one is probably the same.
        if (indexToLoad == 0 || url.get(0).equals(url.get(indexToLoad))) {
            loadImageWithCrossFade(glide, url.get(indexToLoad), placeholder, view);
            return;
        }
        final Context context = view.getContext();

        // loader that never fetches from the network, so only cached images are used
        StreamModelLoader<String> loader = new CacheBitmapLoader();

        // glide.using swaps in the cache-only loader for this request, so a miss ends in
        // onException rather than a download.
        RequestManager.ImageModelRequest<String> cacheDrawable = glide.using(loader);

        // Uses the same SOURCE disk strategy as the regular load, whose cached originals this
        // lookup is meant to find.
        String uri = url.get(indexToTry);
        final GenericRequestBuilder cacheRequestBuilder = cacheDrawable.load(uri)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new CropBitmapTransformation(context)})
                .placeholder(placeholder);

        RequestListener listener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // A miss steps one variant lower and retries; when variant 0 also misses, the
                // wanted variant is fetched over the network.
                if (indexToTry > 0) {
                    loadImageWithFallbackChain(glide, url, indexToLoad, indexToTry - 1, placeholder, view);
                } else {
                    loadImageWithCrossFade(glide, url.get(indexToLoad), placeholder, view);
                }
                // Returning true tells Glide the failure is handled, so it sets no error drawable
                // of its own.
                return true;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                Bitmap bitmap = (Bitmap) resource;
                // A hit on the wanted variant is final; a hit on a lower one becomes the
                // placeholder for the network load of the wanted one, which then appears without a
                // cross-fade because that placeholder is not a ColorDrawable.
                if (indexToTry == indexToLoad) {
                    view.setImageBitmap(bitmap);
                } else {
                    loadImageWithCrossFade(glide, url.get(indexToLoad), new BitmapDrawable(context.getResources(), bitmap), view);
                }
                // true keeps Glide from also setting the resource, since the view was already
                // updated above.
                return true;
            }
        };

        cacheRequestBuilder
                .listener(listener)
                .into(view);
    }

    /**
     * returns application files directory.
     */
    private static File getFilesDirectory() {
        // Requires init; these checks only take effect when Java assertions are enabled.
        assert AgakatUtils.instance != null: "AgakatUtils must be initalized before this call";
        assert AgakatUtils.instance.filesDir != null;

        return AgakatUtils.instance.filesDir;
    }

    /**
     * Name with no prefix; see buildImageFileName.
     */
    public static String buildPhotoFileName(Date date) {
        return buildImageFileName(null, date);
    }

    /**
     * Builds "AGAKAT_" + prefix + timestamp + ".jpg" with pattern yyyyMMdd_HHmmss in Locale.US, so
     * the digits stay ASCII; prefix "thumb_" gives AGAKAT_thumb_<timestamp>.jpg. Names are unique
     * only to the second, so two calls in the same second give the same name.
     */
    private static String buildImageFileName(@Nullable String prefix, Date date) {
        if (prefix == null)
            prefix = "";
        return "AGAKAT_" + prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".jpg";
    }

    /**
     * Same naming as photos, but with the .mp4 extension and no prefix.
     */
    private static String buildVideoFileName(Date date) {
        return "AGAKAT_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date) + ".mp4";
    }

    public static Uri getPhotoUri(Date date) {
        return getPhotoUri(null, date);
    }

    public static Uri getPhotoUri(@Nullable String prefix, Date date) {
        return Uri.parse("file://" + getFilesDirectory().getPath() + "/" + AgakatUtils.buildImageFileName(prefix, date));
    }

    public static Uri getVideoUri(Date date) {
        return Uri.parse("file://" + getFilesDirectory().getPath() + "/" + buildVideoFileName(date));
    }

    /**
     * Puts videos under Movies/Agakat/Tmp in shared external storage and creates the folders if
     * needed; a failed creation is not detected here.
     */
    public static Uri getTmpVideoUri(Date date) {
        File parent = new File(new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MOVIES), "Agakat"), "Tmp");
        //noinspection ResultOfMethodCallIgnored
        parent.mkdirs();
        return Uri.parse("file://" + new File(parent, buildVideoFileName(date)).getPath());
    }

    /**
     * Same as getTmpVideoUri, but directly under Movies/Agakat.
     */
    public static Uri getAgakatVideoUri(Date date) {
        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Agakat");

        parent.mkdirs();
        return Uri.parse("file://" + new File(parent, buildVideoFileName(date)).getPath());
    }

    /**
     * Returns the full .jpg path under the public Pictures directory, or null when that directory
     * is missing and cannot be created, so callers must handle null.
     */
    public static String getPicturePath(String fileName) {
        String path = null;
        File outputDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            Log.debug("AgakatApp", "failed to create directory");
        } else {
            path = outputDir.getPath() + File.separator + fileName + ".jpg";
        }
        return path;
    }

    /**
     * @param oldPath - current path of file.
     * @param newPath - new path of file.
     * @return <code>true</code> iff file was renamed succesfully or both paths are equal.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null)
            return false;
        if (oldPath.equals(newPath))
            return true; // nothing to do.
        return new File(oldPath).renameTo(new File(newPath));
    }

    /**
     * Returns false both when nothing exists at path and when deletion fails.
     */
    public static boolean deleteFile(String path) {
        File f = new File(path);
        if (f.exists())
            return f.delete();
        return false;
    }

    /**
     * Writes a JPEG with the quality from preference pref_jpeg_quality, 90 if unset; needs init
     * for the context. I/O errors are printed, not thrown, so the caller gets no signal of
     * failure.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            int jpegQuality = PreferenceManager.getDefaultSharedPreferences(AgakatUtils.instance.appContext).getInt("pref_jpeg_quality", 90);
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Converting 24.348 to 24 degree 20 minute 52 second
    private static int[] toDegreeMinuteSecond(double latLng) {
        // Each part is truncated, not rounded, and the sign is dropped; formatLatLng adds the
        // hemisphere letter instead. Example: 12.3456 gives 12, then 20 (0.3456*60 = 20.736), then
        // 44 (0.736*60 = 44.16).
        int[] degreeMinuteSecond = new int[3];
        latLng = Math.abs(latLng);
        degreeMinuteSecond[0] = (int) latLng;
        degreeMinuteSecond[1] = (int) ((latLng % 1) * 60);
        degreeMinuteSecond[2] = (int) ((((latLng % 1) * 60) % 1) * 60);
        return degreeMinuteSecond;
    }

    /**
     * Each coordinate becomes degrees, minutes and seconds followed by N/S or E/W, joined by a
     * space; zero counts as N and E. Example: (-10.5, 20.25) gives 10°30'0"S 20°15'0"E.
     */
    public static String formatLatLng(double latitude, double longitude) {
        StringBuilder result = new StringBuilder();
        String latitudeHemisphere = latitude >= 0 ? "N" : "S";
        int[] arr = toDegreeMinuteSecond(latitude);
        String latitudeStr = String.valueOf(arr[0]) + degreeSymbol + String.valueOf(arr[1]) + "'" +
                String.valueOf(arr[2]) + "\"" + latitudeHemisphere;
        result.append(latitudeStr).append(" ");
        String longitudeHemisphere = longitude >= 0 ? "E" : "W";
        arr = toDegreeMinuteSecond(longitude);
        String longitudeStr = String.valueOf(arr[0]) + degreeSymbol + String.valueOf(arr[1]) + "'" +
                String.valueOf(arr[2]) + "\"" + longitudeHemisphere;
        result.append(longitudeStr);
        return result.toString();
    }

    /**
     * Below 1000 m it shows metres. From 1000 m it shows kilometres, kept fractional under 100 km
     * and truncated to whole km from 100 on, then rounded to a whole number by formatNumber.
     * Examples: 999 gives "999" plus the metre label, 1600 gives "2" plus the kilometre label,
     * 1234567 gives "1 234" plus the kilometre label.
     */
    public static String formatDistance(int distance) {
        String result;
        if (distance >= 1000) {
            float tmp = distance / 1000.0f;
            if (tmp < 100)
                result = formatNumber(tmp);
            else
                result = formatNumber((int) tmp);
            result += " " + longUnit;
        } else {
            result = formatNumber(distance) + " " + shortUnit;
        }
        return result;
    }

    @DrawableRes
    public static int getWindIcon(String direction)
    {
        // Unknown or null directions fall back to the default light icon; needs init, since the
        // map is built in the constructor.
        return !windIconsLight.containsKey(direction) ? R.drawable.wind_light_default : windIconsLight.get(direction);
    }

    @DrawableRes
    public static int getWindIconDark(String direction)
    {
        // Same lookup against the dark icon set, with the dark default for unknown directions.
        return !windIconsDark.containsKey(direction) ? R.drawable.wind_dark_default : windIconsDark.get(direction);
    }

    /**
     * Codes not in the table map to the weather_01d drawable instead of failing.
     */
    @DrawableRes
    public static int getWeatherIcon(String openWeatherIcon) {
        return weatherIcons.containsKey(openWeatherIcon) ? weatherIcons.get(openWeatherIcon) : R.drawable.weather_01d;
    }

//region Photowrite feed mode
    static Set<Integer> feedModes = new ArraySet<>();

    static {
        // The four values accepted as feed modes; getFeedMode and setFeedMode reject anything
        // else.
        feedModes.add(11111);
        feedModes.add(22222);
        feedModes.add(33333);
        feedModes.add(44444);
    }

    /**
     * A non-empty feedType becomes the preference key and is shared by all feeds of that type;
     * only an empty feedType falls back to the feed's own id.
     */
    private static String getFeedPreferenceKey(PhotowriteFeed feed) {
        String feedType = feed.feedType;
        return "".equals(feedType) ? feed.feedId : feedType;
    }

    public static int getFeedMode(PhotowriteFeed feed) {
        assert AgakatUtils.instance != null: "AgakatUtils must be initalized before this call";

        // 22222 is both the default for a feed with no saved mode and the replacement for an
        // unknown stored value; the replacement is not written back.
        int result = PreferenceManager.getDefaultSharedPreferences(AgakatUtils.instance.appContext).getInt(getFeedPreferenceKey(feed), 22222);
        if (!feedModes.contains(result)) {
            Log.error("AgakatApp", "[AgakatUtils] Wrong value was loaded from SharedPreferences, setting FeedMode to FEED_MODE_SMALL_ITEMS!");
            result = 22222;
        }
        return result;
    }

    public static void setFeedMode(PhotowriteFeed feed, int value) {
        assert AgakatUtils.instance != null: "AgakatUtils must be initalized before this call";

        // Unknown values are logged and dropped, so this method never stores a value outside
        // feedModes.
        if (!feedModes.contains(value)) {
            Log.error("AgakatApp", "[AgakatUtils] Attempt to save wrong value of FeedMode, rejected!");
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(AgakatUtils.instance.appContext).edit().putInt(getFeedPreferenceKey(feed), value).apply();
    }

//endregion

    public static String getDefaultWindDirection() {
        return "North";
    }

    /**
     * Shifts the angle by 22.5 so each 45-degree sector is centred on its compass point. Examples:
     * 350 becomes 372.5, then 12.5, which is north; -30 is raised to 330 by the loop and becomes
     * 352.5, north-west; 337.5 becomes exactly 360, which is not reduced and so reaches the last
     * branch, the wrapped north string.
     */
    public static String getWindDirectionName(Context context, float winddegree) {
        while (winddegree + 22.5f < 0)
            winddegree += 360f;
        winddegree += 22.5f;
        if (winddegree > 360f)
            winddegree %= 360f;
        String result;
        if (winddegree < 45)
            result = context.getString(R.string.direction_north);
        else if (winddegree < 90)
            result = context.getString(R.string.direction_north_east);
        else if (winddegree < 135)
            result = context.getString(R.string.direction_east);
        else if (winddegree < 180)
            result = context.getString(R.string.direction_south_east);
        else if (winddegree < 225)
            result = context.getString(R.string.direction_south);
        else if (winddegree < 270)
            result = context.getString(R.string.direction_south_west);
        else if (winddegree < 315)
            result = context.getString(R.string.direction_west);
        else if (winddegree < 360)
            result = context.getString(R.string.direction_north_west);
        else
            result = context.getString(R.string.direction_north_wrap);

        return result;
    }

    /**
     * Local means variant 2 of the ImageVideoUrl has the file scheme; a null url or a null variant
     * is not local.
     */
    public static boolean isLocalUrl(ImageVideoUrl url) {
        return url != null && isFileUri(url.get(2));
    }

    /**
     * The parsed scheme must equal "file" exactly, so the comparison is case-sensitive.
     */
    public static boolean isFileUri(String imageVideoUrl) {
        return imageVideoUrl != null && "file".equals(Uri.parse(imageVideoUrl).getScheme());
    }

    /**
     * Needs init for the stored context.
     */
    public static String getAppTitle() {
        return instance.appContext.getString(R.string.app_title);
    }

    /*
 * Get distance (in meters) and direction from [lat1,lon1] to [lat2, lon2].
 */
    public static Direction calculateDirection(Location l1, Location l2) {
        // Haversine distance on a sphere of radius 6371000 m, plus the initial bearing in degrees
        // from -180 to 180, with 0 north and 90 east. A null location returns a Direction with 0
        // distance and 0 bearing. Example: from (0,0) to (0,1) gives about 111195 m at bearing 90.
        Direction result = new Direction();
        if (l1 == null || l2 == null) {
            return result;
        }
        final double lat1 = l1.getLatitude();
        final double lon1 = l1.getLongitude();

        final double lat2 = l2.getLatitude();
        final double lon2 = l2.getLongitude();


        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double lat1_rad = Math.toRadians(lat1);
        final double lat2_rad = Math.toRadians(lat2);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1_rad) * Math.cos(lat2_rad);
        // c is the central angle in radians, scaled to metres by the radius on the next line.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        result.distance = (float) (6371000 * c);

        final double y = Math.sin(dLon) * Math.cos(lat2_rad);
        final double x = Math.cos(lat1_rad) * Math.sin(lat2_rad) -
                Math.sin(lat1_rad) * Math.cos(lat2_rad) * Math.cos(dLon);
        result.bearing = (float) Math.toDegrees(Math.atan2(y, x));

        return result;
    }

    @Deprecated
    private static void setNearbyRadius(SharedPreferences sp, int radius) {
        sp.edit().putInt("pref_nearby_radius", radius).apply();
    }

    /**
     * Stored values below 500 are read as kilometres, multiplied by 1000 and saved back, so 16
     * becomes 16000 m and later reads skip the conversion.
     */
    @Deprecated
    public static int getNearbyRadius(SharedPreferences sp) {
        int result = sp.getInt("pref_nearby_radius", 16000);
        if (result < 500) {
            result *= 1000;
            setNearbyRadius(sp, result);
        }
        return result;
    }

    /**
     * These builders append a path segment and the id to the config's base URL, so the base has to
     * end with a slash; they need init for the instance.
     */
    public static String getPhotowriteUrl(Photowrite photowrite) {
        return instance.runtimeConfig.config.agakatUrlBase + "post/" + photowrite.getId();
    }
    public static String getPlaceUrl(Place place) {
        return instance.runtimeConfig.config.agakatUrlBase + "place/" + place.getId();
    }
    public static String getPhototrekUrl(Phototrek phototrek) {
        return instance.runtimeConfig.config.agakatUrlBase + "trek/" + phototrek.getId();
    }
    public static String getAgakatUrl(String relativeUrl) {
        return instance.runtimeConfig.config.agakatUrlBase + relativeUrl;
    }

    /**
     * Full decoration for display: links shortened to 32 characters, smiles, hashtags and
     * mentions.
     */
    @SuppressWarnings("NullableProblems")
    public static Editable processText(@NonNull final Editable input, final Context context) {
        return processSpans(context, input, true, 32, true);
    }

    /**
     * Order matters: existing spans are cleared, links are found, smiles are placed using the link
     * ranges just found, links are then shortened and re-spanned, and hashtags and mentions are
     * matched last on the resulting text. The Editable is changed in place and also returned.
     */
    private static Editable processSpans(Context context, @NonNull final Editable input,
                                         boolean dim, int MAX_LENGTH, boolean takeIntoAccountHashtagsOrMentions) {
        // Removes every earlier span, so calling this twice on the same Editable does not stack
        // spans.
        input.clearSpans();

        Linkify.addLinks(input, Linkify.ALL);

        // Link spans are captured before the smile pass so that smile codes inside links can be
        // skipped.
        final URLSpan[] urlSpans = input.getSpans(0, input.length(), URLSpan.class);

        AgakatSmileSpan smileSpan = new AgakatSmileSpan(instance.appContext, input, urlSpans);

        // Replace smile codes with image spans, skipping smiles that start inside a link
        String text = smileSpan.text.toString();
        int position = 0;
        // Scans each position; the first code that matches, in the order of emoticonCodes, wins,
        // and the scan jumps past it. The image is looked up by the group's first code, so every
        // alias in a group shows the same drawable.
        while (position < text.length()) {
            boolean found = false;
            for (String[] codes : smileSpan.emoticonCodes) {
                for (String code : codes) {
                    if (!text.substring(position).startsWith(code))
                        continue;
                    int codeLength = code.length();
                    AgakatSmileSpan.Smile smile = new AgakatSmileSpan.Smile(codes[0], smileSpan.smileResourceIds.get(codes[0]), position);
                    boolean insideUrl = false;
                    if (smileSpan.urlSpans != null) {
                        for (URLSpan urlSpan : smileSpan.urlSpans) {
                            int urlStart = smileSpan.text.getSpanStart(urlSpan);
                            int urlEnd = smileSpan.text.getSpanEnd(urlSpan);
                            // Strict comparison: a smile starting exactly at a link's first
                            // character is not treated as inside it.
                            if (smile.index > urlStart && smile.index < urlEnd) {
                                insideUrl = true;
                                break;
                            }
                        }
                    }
                    if (!insideUrl) {
                        int drawableId = smile.resourceId;
                        Drawable drawable = ContextCompat.getDrawable(smileSpan.context, drawableId);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        smileSpan.text.setSpan(new ImageSpan(drawable, 0), smile.index, smile.index + codeLength, 33);
                    }
                    // A code inside a link is still skipped as a whole, so none of its characters
                    // can start another match.
                    position += codeLength;
                    found = true;
                    break;
                }
                if (found)
                    break;
            }
            if (!found)
                position++;
        }

        // Positions are read again from each span, so the shortening of an earlier link does not
        // throw off later ones.
        for (URLSpan span : urlSpans) {
            int start = input.getSpanStart(span);
            int end = input.getSpanEnd(span);

            String url = String.valueOf(input.subSequence(start, end));

            // Example with MAX_LENGTH 32: a 40-character link keeps its first 29 characters plus
            // an ellipsis, 30 in all; the span's URL is untouched, so only the shown text changes.
            if (dim && url.length() > MAX_LENGTH) {
                input.replace(start, end, url.substring(0, Math.max(MAX_LENGTH - 3, 0)) + "\u2026");
            }

            // The span shrinks with the replaced text, so its end is read again before the span is
            // swapped.
            end = input.getSpanEnd(span);

            input.removeSpan(span);

            // The replacement span gets the original target URL and both base URLs from the
            // runtime config, which needs init.
            final AgakatURLSpan agakatUrlSpan = new AgakatURLSpan(context, span.getURL(), instance.runtimeConfig.config.agakatUrlBase, instance.runtimeConfig.config.mobileAgakatUrlBase);
            input.setSpan(agakatUrlSpan, start, end, 0);

            Typeface regularTypeface = FontsManager.INSTANCE.getTypeface("roboto_regular");
            input.setSpan(new AgakatTypefaceSpan(regularTypeface), start, end, 0);
        }
        if (takeIntoAccountHashtagsOrMentions) {
            // \B before # or @ means the sign must not follow a word character, so "a#b" gives no
            // hashtag while " #b" does. The mention pattern takes 3 to 16 characters; with no
            // closing boundary, a longer run still gets a span over its first 16.
            applyPatternSpans(input, "\\B#\\w+", 0, context);
            applyPatternSpans(input, "\\B@[0-9a-zA-Z-_.]{3,16}", 1, context);
        }
        return input;
    }

    /**
     * All matches are collected from a snapshot string before any span is set; setting spans does
     * not change the text, so the offsets stay valid. type 0 makes hashtag spans and 1 mention
     * spans, and each match also gets the "roboto_regular" typeface from FontsManager.
     */
    private static Editable applyPatternSpans(Editable input, String pattern, int type, Context context) {
        String text = input.toString();
        List<int[]> foundPos = new ArrayList<>();


        Matcher matcher = Pattern.compile(pattern).matcher(text);

        while (matcher.find()) {
            final int positions[] = new int[2];
            positions[0] = matcher.start();
            positions[1] = matcher.end();
            foundPos.add(positions);
        }

        int size = foundPos.size();
        for (int i = 0; i < size; i ++)
        {
            final int[] positions = foundPos.get(i);

            int posFrom = positions[0];
            int posEnd = positions[1];

            AgakatSpecialSpan span = null;

            if (type == 0) {
                span = new HashtagSpan(context);
            } else if (type == 1) {
                span = new UserMentionSpan(context);
            } else {
                Log.error("AgakatApp", "[AgakatUtils] Unknown span type " + type);
            }

            input.setSpan(span, posFrom, posEnd, 0);
            input.setSpan(span, posFrom, posEnd, 0);

            Typeface regularTypeface = FontsManager.INSTANCE.getTypeface("roboto_regular");
            input.setSpan(new AgakatTypefaceSpan(regularTypeface), posFrom, posEnd, 0);
        }

        return input;
    }

    /**
     * Runs the span pass with no shortening and no hashtag or mention matching, then drops every
     * span that is a URLSpan, subclasses included, so smile image spans remain.
     */
    public static Editable stripUrlSpans(Context context, @NonNull final Editable input) {
        Editable editable = processSpans(context, input, false, 0, false);
        final URLSpan[] allURLSpans = editable.getSpans(0, editable.length(), URLSpan.class);
        if ((allURLSpans != null) && allURLSpans.length > 0)
            for (final URLSpan span : allURLSpans)
                editable.removeSpan(span);
        return editable;
    }

    public static String getMarketUrl() {
        return "market://details?id=" + instance.appContext.getPackageName();
    }

    /**
     * Parses with the shared "d MMMM yyyy" format in the device locale and returns Unix seconds;
     * any failure, null included, is logged and gives the current time instead of an exception.
     */
    public static long parseDateTime(String date) {
        Date formattedDate;
        try {
            formattedDate = dateFormat.parse(date);
        } catch (Exception e) {
            Log.error("AgakatApp", "Error parsing date, setting current time, was: " + date);
            formattedDate = new Date();
        }
        return formattedDate.getTime() / 1000;
    }

    /**
     * Same contract for "dd.MM.yyyy" strings; the parsed time of day is midnight in the default
     * time zone.
     */
    public static long parseDottedDate(String date) {
        Date formattedDate;
        try {
            formattedDate = dottedDateFormat.parse(date);
        } catch (Exception e) {
            Log.error("AgakatApp", "Error parsing date, setting current time, was: " + date);
            formattedDate = new Date();
        }
        return formattedDate.getTime() / 1000;
    }

    /**
     * Returns null only for an empty string; text that does not parse gives the current time
     * instead.
     */
    @Nullable
    public static GregorianCalendar parseCalendar(String dateCreated)
    {
        GregorianCalendar date;

        try {
            if("".equals(dateCreated))
                date = null;
            else
            {
                date = new GregorianCalendar();
                date.setTime(dateFormat.parse(dateCreated));
            }
        } catch (ParseException e) {
            Log.error("AgakatApp", "Failed to parse date! Returning now()");
            date = new GregorianCalendar();
        }
        return date;
    }

    /**
     * Mobile base URL plus "apps/", parsed into a Uri; needs init.
     */
    public static Uri getAppsUri() {
        return Uri.parse(instance.runtimeConfig.config.mobileAgakatUrlBase + "apps/");
    }

    /**
     * False for an empty string or for the config's default avatar URL; null counts as not
     * default.
     */
    public static boolean isNotDefaultAvatar(String url) {
        return !(instance.runtimeConfig.config.agakatUrlSt1 + "ic_avatar.png").equals(url) && !"".equals(url);
    }

    /**
     * Example: joinLongs(", ", 1, 2, 3) gives "1, 2, 3"; no values give an empty string.
     */
    public static String joinLongs(CharSequence separator, long... array) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Long item;
        for (long l: array) {
            item = l;
            if (first)
                first = false;
            else
                result.append(separator);
            result.append(item);
        }
        return result.toString();
    }

    /**
     * Built once with the locale current when the class loads; a later locale change is not picked
     * up by these shared formatters.
     */
    private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dottedDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * Multiplies seconds by 1000 to get the milliseconds the formatter expects; HH:mm gives
     * 24-hour time.
     */
    public static String formatTime(long unixSeconds) {
        return timeFormat.format(unixSeconds * 1000);
    }

    /**
     * Picks a label by comparing calendar fields with now. A date in an earlier year gets "d MMMM
     * yyyy" when isToday is set, otherwise day, month cut to three characters and year. The same
     * day of year gives the today string, exactly one day earlier gives yesterday, and anything
     * else gives "d MMMM". The year check comes first, so a date in the previous year never reads
     * as yesterday, and isToday matters only for earlier years.
     */
    @NonNull
    public static String formatRelativeDate(long unixSeconds, boolean isToday) {
        String resultDate;

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        Calendar date = Calendar.getInstance();
        date.setTime(new Date(unixSeconds * 1000));

        if (today.get(Calendar.YEAR) > date.get(Calendar.YEAR)) {
            if(isToday) {
                resultDate = dateFormat.format(date.getTimeInMillis());
            } else {
                final String dayOfMonth = new SimpleDateFormat("d", Locale.getDefault()).format(date.getTimeInMillis());
                final String shortMonth = new SimpleDateFormat("MMM", Locale.getDefault()).format(date.getTimeInMillis());
                // Cuts the abbreviation to at most three characters; min avoids an exception on
                // shorter ones.
                final String month = shortMonth.substring(0, Math.min(3, shortMonth.length()));
                final String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(date.getTimeInMillis());
                resultDate = dayOfMonth + " " + month + " " + year;
            }
        } else if (today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
            resultDate = instance.appContext.getString(R.string.today);
        } else if (today.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR) == 1) {
            resultDate = instance.appContext.getString(R.string.yesterday);
        } else {
            resultDate = dayMonthFormat.format(date.getTimeInMillis());
        }

        return resultDate;
    }

    public static String formatDateWithTime(long unixSeconds, boolean isToday) {
        // Fills the date_with_time string with the relative date and the HH:mm time.
        return instance.appContext.getString(R.string.date_with_time, formatRelativeDate(unixSeconds, isToday), formatTime(unixSeconds));
    }

    /**
     * Dotted day.month.year form of a Unix-seconds value, in the default locale and time zone.
     */
    public static String formatDate(long unixTimeSeconds) {
        return dottedDateFormat.format(unixTimeSeconds * 1000);
    }

    /**
     * When privacy contains "name", the result is empty unless the author is the current user; a
     * null author also gives empty. First and last names are joined with one space, which is left
     * out when either name is empty.
     */
    public static String getAuthorName(Author author) {
        if (author == null || (author.getPrivacy().contains("name") && !UserProfileManager.isCurrentUser(author))) {
            return "";
        }
        StringBuilder name = new StringBuilder(author.getFirstname());
        if(!author.getLastname().isEmpty()) {
            if (name.length() != 0)
                name.append(" ");
            name.append(author.getLastname());
        }
        return name.toString();
    }

    /**
     * Pattern "#,#" has no fraction part, so the value is rounded to a whole number; grouping is
     * reset to 3 with a space separator, so 1234 gives "1 234" and 12.6 gives "13".
     */
    private static String formatNumber(float x) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,#", symbols);
        decimalFormat.setGroupingSize(3);
        return decimalFormat.format(x);
    }

    // Returns new LatLng offset from {lat, lng} by distance (in meters) in direction (in degrees)
    public static LatLng offsetLatLng(LatLng center, double direction, double distance) {
        // Destination-point formula on a sphere: dividing the distance by the Earth radius of
        // 6371000 m gives an angle. Example: centre (0,0), direction 90, distance 111195 m gives
        // about (0, 1), the inverse of calculateDirection's example. A NaN result returns null.
        direction = toRadians(direction);
        distance /= 6.371E06;

        double lat1 = toRadians(center.latitude);
        double lng1 = toRadians(center.longitude);

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(distance) + Math.cos(lat1) * Math.sin(distance) * Math.cos(direction) );
        double lng2 = lng1 + Math.atan2(Math.sin(direction) * Math.sin(distance) * Math.cos(lat1), Math.cos(distance) - Math.sin(lat1) * Math.sin(lat2));

        if (Double.isNaN(lat2) || Double.isNaN(lng2))
            return null;

        return new LatLng(toDegrees(lat2), toDegrees(lng2));
    }

    private static double toRadians(double degrees) {
        return Math.PI * degrees / 180.0;
    }

    private static double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /**
     * Removes the {@code View} from its parent {@code ViewGroup}.
     * @param view {@code View} to remove from its parent
     * @return {@code true} if the view had a parent and was removed
     */
    public static boolean removeFromParent(View view) {
        // Returns false for a null view or one with no parent; the parent is cast to ViewGroup.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            return true;
        }
        return false;
    }

    /**
     * Content links are recognised only by a first path segment of post, place or trek, the same
     * segments the URL builders above use; a URI with no path segments makes get(0) throw.
     */
    public static boolean isAgakatContentUri(Uri uri) {
        String linkPathFirst = uri.getPathSegments().get(0);
        return ("post".equals(linkPathFirst) ||
                "place".equals(linkPathFirst) ||
                "trek".equals(linkPathFirst));
    }

    /**
     * Saves username suggestions
     * New username suggestions will be placed at the beginning and duplicates will be cut
     * @param usernames list of username suggestions
     */
    public static void saveUsernameSuggestions(List<String> usernames) {
        saveSuggestions(instance.usernameSuggestions, usernames, "username_suggestions");
    }

    /**
     * Saves hashtag suggestions
     * New hashtag suggestions will be placed at the beginning and duplicates will be cut
     * @param hashtags list of hashtag suggestions
     */
    public static void saveHashtagSuggestions(List<String> hashtags) {
        saveSuggestions(instance.hashtagSuggestions, hashtags, "hashtag_suggestions");
    }

    /**
     * Saves username and hashtag suggestions
     * New suggestions will be placed at the beginning and duplicates will be cut
     * @param suggestions list to store
     * @param newSuggestions list of new suggestions
     * @param filename filename to save file under
     */
    private static void saveSuggestions(List<String> suggestions, List<String> newSuggestions, String filename) {
        // Null or empty input leaves both list and file untouched. Example: list [a, b, c] with
        // new [c, d] becomes [c, d, a, b]; duplicates are removed first, then the new entries go
        // to the front in their given order.
        if (newSuggestions != null && !newSuggestions.isEmpty()) {
            // This changes the list passed in, which is the instance's own list, so the in-memory
            // suggestions change too.
            suggestions.removeAll(newSuggestions);
            suggestions.addAll(0, newSuggestions);
            final int MAX_SIZE = 10000;
            if (suggestions.size() > MAX_SIZE) {
                // Trimming reassigns only the local variable, so the file gets at most 10000
                // entries while the in-memory list keeps its full length.
                suggestions = suggestions.subList(0, MAX_SIZE);
            }
            File file = new File(getCacheDir(), filename);
            // The list is copied into a new ArrayList because the parameter must be Serializable
            // and a subList view is not.
            writeObjectToFile(new ArrayList<>(suggestions),  file);
        }
    }

    public static List<String> getUsernameSuggestions(String username) {
        String userStr = username.startsWith("@") ? username.substring(1) : username;
        List<String> usernames = filterSuggestions(userStr, instance.usernameSuggestions);

        saveSuggestions(instance.usernameSuggestions, usernames, "username_suggestions");
        return usernames;
    }

    /**
     * Same flow for hashtags with a leading "#".
     */
    public static List<String> getHashtagSuggestions(String hashtag) {
        String tagStr = hashtag.startsWith("#") ? hashtag.substring(1) : hashtag;
        List<String> hashtags = filterSuggestions(tagStr, instance.hashtagSuggestions);
        saveSuggestions(instance.hashtagSuggestions, hashtags, "hashtag_suggestions");

        return hashtags;
    }

    private static List<String> filterSuggestions(String suggestion, List<String> suggestions) {
        List<String> filtered = new ArrayList<>();
        for (String s : suggestions) {
            // Both sides are lowercased with the default locale; matches keep the order of the
            // source list.
            if (s.toLowerCase().contains(suggestion.toLowerCase()))
                filtered.add(s);
        }
        return filtered;
    }

    /**
     * Needs init for the stored context.
     */
    public static File getCacheDir() {
        return instance.appContext.getCacheDir();
    }

    /**
     * Failures are logged, never thrown; once the stream is open it is closed in the inner
     * finally, and an existing file is overwritten.
     */
    public static void writeObjectToFile(final Serializable obj, final File file) {
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    new FileOutputStream(file));
            try {
                objectOutputStream.writeObject(obj);
            } catch (Exception e) {
                Log.error("AgakatApp", "an error occurred while writing object to file "
                        + file.getAbsolutePath() + "\nException: " + e.getMessage());
            }
            finally {
                objectOutputStream.close();
            }
        } catch (IOException e) {
            Log.error("AgakatApp", "an error occurred while writing object to file "
                    + file.getAbsolutePath() + "\nException: " + e.getMessage());
        }
    }

    /**
     * Returns null when the file is missing, the content cannot be read, or it is not an instance
     * of cls; errors are logged. The cast checks only the outer class, so an ArrayList of another
     * element type still passes.
     */
    public static <T extends Serializable> T readObjectFromFile(final File file, Class<T> cls) {
        try {
            ObjectInputStream objectinputstream = new ObjectInputStream(new FileInputStream(file));
            try {
                return cls.cast(objectinputstream.readObject());
            } catch (Exception e) {
                Log.error("AgakatApp", "an error occurred while reading object from file "
                        + file.getAbsolutePath() + "\nException: " + e.getMessage());
            } finally {
                objectinputstream.close();
            }
        } catch (Exception e) {
            Log.error("AgakatApp", "an error occurred while reading object from file "
                    + file.getAbsolutePath() + "\nException: " + e.getMessage());
        }
        return null;
    }

    /**
     * Formats now with pattern "Z" in the default time zone; the GMT Calendar only supplies the
     * instant, so the result is the device's own offset. "+0500" becomes "GMT+05:00" and "-0330"
     * becomes "GMT-03:30"; any other length is returned unchanged.
     */
    public static String getGmtOffset() {
        Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("Z");
        String result = dateFormatGmt.format(now);
        // Convert offset formatted like +0500 to GMT+05:00
        if (result != null && result.length() == 5)
            result = "GMT" + result.substring(0, 3) + ":" + result.substring(3);
        return result;
    }

    /**
     * Sends the text as a plain-text ACTION_SEND through the system chooser, titled with the
     * share_with string.
     */
    public static void shareText(Context context, String text) {
        String sharingTitle = context.getString(R.string.share_with);

        Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
        txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        txtIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(txtIntent, sharingTitle));
    }

    /**
     * maxDigits is compared with count as a number, not as a count of digits: formatCount(150, 99,
     * b) gives "99+", formatCount(5, 99, b) gives "5", and a count of 0 gives "" unless
     * isPlaceholderSufficient is true, in which case it gives "0".
     */
    public static String formatCount(int count, int maxDigits, boolean isPlaceholderSufficient) {
        return count == 0 && !isPlaceholderSufficient? "" : count > maxDigits ? (maxDigits + "+") : String.valueOf(count);
    }

    /**
     * JELLY_BEAN_MR2 is API level 18.
     */
    public static boolean isApi18OrHigher() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Runs asynchronously. On success it updates the in-memory accuracy, saves it under the same
     * key the constructor reads at start, then runs the base handler's success logic. Before init,
     * the value is not stored.
     */
    public static void fetchPhotowriteAccuracy() {
        WebServiceManager.getAccuracyConfig(new ApiResponseHandler<IntegerWrap>(IntegerWrap.class) {
            @Override
            public void onSuccess() {
                if (AgakatUtils.instance != null) {
                    AgakatUtils.instance.accuracy = result.getValue();
                    if (AgakatUtils.instance.appContext != null) {
                        PreferenceManager.getDefaultSharedPreferences(AgakatUtils.instance.appContext).edit().putInt("server_photowrite_accuracy_key", AgakatUtils.instance.accuracy).apply();
                    }
                }
                super.onSuccess();
            }
        });
    }

    /**
     * 100 before init, otherwise the stored or last fetched value.
     */
    public static int getPhotowriteAccuracy() {
        return instance == null ? 100 : instance.accuracy;
    }

    /**
     * Makes a square bitmap whose side is the source width, ignoring the requested output size.
     */
    public static class CropBitmapTransformation extends BitmapTransformation {
        public CropBitmapTransformation(Context context) {
            super(context);
        }

        /**
         * The source is drawn at y = width - height. For a 100x150 source that is -50, so rows 50
         * to 149 fill the 100x100 result; for 150x100 it is 50, so the image starts 50 rows down
         * and the rows above it are not drawn over.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap source = toTransform;

            // Tries a pooled bitmap of the exact size first and allocates one only when none is
            // free.
            Bitmap result = pool.get(source.getWidth(), source.getWidth(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getWidth(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);

            Rect sourceRect = new Rect(0, source.getWidth() - source.getHeight(), source.getWidth(), source.getHeight());
            canvas.drawBitmap(source, 0, sourceRect.top, null);
            return result;
        }

        /**
         * Glide puts this id in the cache key of transformed results, so changing it makes earlier
         * cached results unreachable.
         */
        @Override
        public String getId() {
            return "BitmapTransformation.CropTop";
        }
    }

    /**
     * Result holder for calculateDirection, in metres and degrees; both stay 0 when a location is
     * missing.
     */
    public static class Direction {
        public float distance;
        public float bearing;
    }

    /**
     * Plugged into loadImageWithFallbackChain through glide.using.
     */
    static class CacheBitmapLoader implements StreamModelLoader<String> {

        private CacheBitmapLoader() {}

        @Override
        public DataFetcher getResourceFetcher(final String model, int width, int height) {
            return new DataFetcher() {
                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // This IOException is what reaches onException in the fallback chain and moves
                    // it on to the next lower variant.
                    throw new IOException("Forced Glide network failure");
                }

                @Override
                public void cleanup() {}

                @Override
                public void cancel() {

                }

                @Override
                public String getId() {
                    // The id is the URL itself, so cache lookups use the same key as a normal load
                    // of that URL and can find its cached source data.
                    return model;
                }
            };
        }
    }
}
