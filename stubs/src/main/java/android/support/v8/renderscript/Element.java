package android.support.v8.renderscript;

/**
 * Stand-in (see RenderScript): an element type of an allocation.
 */
public class Element {

    /**
     * Ignores rs and returns a new Element that carries no type.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
