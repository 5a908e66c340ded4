/*
 * Carries a recorder setup or start failure through the app's AppException type.
 */
package errors;

import app.errors.AppException;

/**
 * The audio recorder could not be set up or started.
 */
public class RecorderException extends AppException {

	public RecorderException(String message) {
		super(message);
	}
}
