/*
 * create always throws, and setRadius accepts any value, whereas the library rejects radii outside
 * the range above 0 up to 25.
 */
package android.support.v8.renderscript;

/**
 * Stand-in (see RenderScript): a blur script; without the runtime it is never started.
 */
public class ScriptIntrinsicBlur {

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        throw new RuntimeException("RenderScript is not available on this device");
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
    }

    public void forEach(Allocation output) {
    }
}
