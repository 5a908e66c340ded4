package app.connect;

import app.tasks.ResultHolder;

import com.google.android.gms.common.internal.zab;

/**
 * Allows conversion of a returning object to its semantic type.
 */
public interface ResultConverter {
	/**
	 * Turns a raw zab response into the ResultHolder the caller works with.
	 */
	ResultHolder convert(zab response);
}
