/*
 * Key for a subtype of another key's element: it stores the root of a chain of base keys and a
 * mapper that narrows a general element to the subtype.
 */
package app.coroutine;

import app.functional.Mapper;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextKey implements Key {
    private final Mapper safeCast;
    private final Key topmostKey;

    public AbstractContextKey(Key baseKey, Mapper safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Collapses chains: when baseKey is itself an AbstractContextKey its topmostKey is reused,
        // so key C built on B built on A records A, not B.
        this.topmostKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey)baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Matches only this key itself or the root key; an intermediate key in the chain does not
        // match.
        return key == this || this.topmostKey == key;
    }

    public final Element tryCast(Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // The result is whatever safeCast returns for the element, cast to Element.
        return (Element)this.safeCast.apply(element);
    }
}
