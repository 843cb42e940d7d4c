/*
 * Blurs bitmaps after shrinking them to at most 200 pixels per side. It uses one shared
 * RenderScript blur when that could be created, and a native routine otherwise. init builds the
 * shared instance and must run before blur, which reads it. The result keeps the reduced size, not
 * the original one.
 */
package com.evneza.app.dsglib.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.evneza.app.dsglib.Log;

public class BlurEffect {

  private static final String TAG = BlurEffect.class.getName();

  private RenderScript renderScript;
  private ScriptIntrinsicBlur blurScript;
  Context context;

  /**
   * Set only by init; blur dereferences it, so calling blur before init throws
   * NullPointerException.
   */
  static BlurEffect instance = null;

  private BlurEffect(Context context) {
    this.context = context;

    // A RuntimeException here is logged and leaves renderScript null, which sends blur down the
    // native path.
    try {
      renderScript = RenderScript.create(context);
      blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
      blurScript.setRadius(8f);
    } catch (RuntimeException e) {
      Log.warnWithStack(TAG, "[BlurEffect] Failed to initialise RenderScript engine", e);
    }
  }

  public static void init(Context context) {
    if (instance == null) {
      instance = new BlurEffect(context);
    }
  }

  public static Bitmap blur(Bitmap original) {
    int ow = original.getWidth();
    int oh = original.getHeight();

    // Each side is clamped separately, so the aspect ratio is not kept: 1000x500 becomes 200x200,
    // and 150x900 becomes 150x200.
    int rw = Math.min(ow, 200);
    int rh = Math.min(oh, 200);

    Bitmap resized = Bitmap.createScaledBitmap(original, rw, rh, true);

    Bitmap blurred;

    if (instance.renderScript == null) {
      // Renderscript not available, fall back to the native blur
      Long tsLong = System.nanoTime();
      blurred = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
      blurBitmap(resized, blurred, Math.round(8f));
      Long teLong = System.nanoTime();
      Long passed = teLong - tsLong;
      String pass = String.valueOf(passed / 1000000.0);
      Log.warn(TAG, "Blured, passed " + pass + " ms!");
      // createScaledBitmap can return the source itself when no resize is needed; recycling only a
      // distinct copy keeps the caller's bitmap usable.
      if (resized != original) {
        resized.recycle();
      }
    } else {
      // Renderscript available
      Long tsLong = System.nanoTime();
      blurred = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
      Allocation rsInput = Allocation.createFromBitmap(instance.renderScript, resized, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      Allocation rsOutput = Allocation.createFromBitmap(instance.renderScript, blurred, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      instance.blurScript.setInput(rsInput);
      // forEach writes the blurred pixels into rsOutput, and copyTo brings them back into blurred.
      instance.blurScript.forEach(rsOutput);
      rsOutput.copyTo(blurred);
      Long teLong = System.nanoTime();
      Long passed = teLong - tsLong;
      String pass = String.valueOf(passed / 1000000.0);
      Log.warn(TAG, "Blured, passed " + pass + " ms!");
      if (resized != original) {
        resized.recycle();
      }
    }

    return blurred;
  }


  public static native void blurBitmap(Bitmap in, Bitmap out, int radius);

}
