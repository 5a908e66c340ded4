package functions;

/**
 * Marker super-type of the functions in app.functional.
 */
public interface BaseFunction {
}
