/*
 * Unchecked; the message reads e.g. "volume: default value of type Integer where a value of Double
 * was expected".
 */
package app.errors;

/**
 * A preference entry whose default value is a type instead of a value.
 */
public class SameTypeException extends RuntimeException {

	public SameTypeException(String key, String expectedTypeName, String actualTypeName) {
		super(key + ": default value of type " + actualTypeName + " where a value of " + expectedTypeName + " was expected");
	}
}
