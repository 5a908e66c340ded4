package app.functional;

import functions.BaseFunction;

/**
 * Combines two values into one result; inputs and result are untyped.
 */
public interface BiMapper extends BaseFunction {
	
	Object apply(Object object,Object object2);

}
