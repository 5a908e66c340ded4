/*
 * Untyped one-argument function over Objects, also marked as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Mapper extends Function<Object> {
	
	Object apply(Object object);

}
