/*
 * Holds three int constants assigned once in the static initializer, so they are read at runtime.
 */
package res.ids;

public abstract class ResourceIds {

    public static final int idAlpha;
    public static final int idBeta;
    public static final int idGamma;

    static {
        idAlpha = 0x7f040039;
        idBeta = 0x7f0402f6;
        idGamma = 0x7f040400;
    }
}
