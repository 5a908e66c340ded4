package app.functional;

import functions.BaseFunction;

/**
 * Maps one value to another; it is untyped, so callers cast the result.
 */
public interface Mapper extends BaseFunction {
	
	Object apply(Object object);

}
