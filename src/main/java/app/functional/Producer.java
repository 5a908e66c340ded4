package app.functional;

import functions.BaseFunction;

/**
 * Supplies a value without input; the result is an untyped Object.
 */
public interface Producer extends BaseFunction {
	
	Object get();

}
