/*
 * Checked, so every method that throws it must declare or catch it.
 */
package app.errors;

/**
 * A checked failure of the app's own code, e.g. a recorder that can't start.
 */
public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}
}
