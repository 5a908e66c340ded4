/*
 * Untyped supplier of an Object that takes no arguments, also marked as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Producer extends Function<Object> {
	
	Object get();

}
