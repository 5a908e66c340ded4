/*
 * Untyped two-argument function over Objects, also marked as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface BiMapper extends Function<Object> {
	
	Object apply(Object object,Object object2);

}
