/*
 * Keeps one layout resource id as a compile-time constant.
 */
package app.resids;

/**
 * Cached resource identifier
 */
public abstract class LayoutIds {

    public static final int layoutId = 2130969055;
}
