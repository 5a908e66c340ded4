package app.coroutine;

import app.coroutine.CoroutineContext.Element;
import app.coroutine.CoroutineContext.Key;
import app.functional.Mapper;
import app.internal.ParameterChecks;

public abstract class AbstractContextKey implements Key {
    private final Mapper safeCast;
    private final Key topmostKey;

    public AbstractContextKey(Key baseKey, Mapper safeCast) {
        ParameterChecks.checkNotNullParameter(baseKey, "baseKey");
        ParameterChecks.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Nested keys collapse to the root. A key built on another AbstractContextKey stores that
        // key's topmostKey, so every level matches the same base key.
        this.topmostKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey)baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(Key key) {
        ParameterChecks.checkNotNullParameter(key, "key");
        // Matches this key itself or its root base key.
        return key == this || this.topmostKey == key;
    }

    public final Element tryCast(Element element) {
        ParameterChecks.checkNotNullParameter(element, "element");
        return (Element)this.safeCast.apply(element);
    }
}
