/*
 * Keeps one resource id as a compile-time constant.
 */
package app.resids;

/**
 * Cached resource identifier
 */
public abstract class ResourceIds {

    public static final int resourceId = 2131165282;

}
