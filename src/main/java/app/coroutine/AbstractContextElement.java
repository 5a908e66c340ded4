/*
 * Base class for a coroutine context element that keeps its own key and passes get, plus, minusKey
 * and fold to Element.DefaultImpls, handing itself in as the element.
 */
package app.coroutine;

import app.coroutine.CoroutineContext.Element;
import app.coroutine.CoroutineContext.Element.DefaultImpls;
import app.coroutine.CoroutineContext.Key;
import app.functional.BiMapper;
import app.internal.ParameterChecks;

public abstract class AbstractContextElement implements Element {
    private final Key key;

    public AbstractContextElement(Key key) {
        // The null check runs before the field is set, so an instance never holds a null key.
        ParameterChecks.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override  // app.coroutine.CoroutineContext$Element
    public Element get(Key key) {
        return DefaultImpls.get(this, key);
    }

    @Override  // app.coroutine.CoroutineContext$Element
    public CoroutineContext plus(CoroutineContext context) {
        return DefaultImpls.plus(this, context);
    }

    @Override  // app.coroutine.CoroutineContext$Element
    public CoroutineContext minusKey(Key key) {
        return DefaultImpls.minusKey(this, key);
    }

    @Override  // app.coroutine.CoroutineContext$Element
    public Object fold(Object initial, BiMapper operation) {
        return DefaultImpls.fold(this, initial, operation);
    }

    @Override  // app.coroutine.CoroutineContext$Element
    public Key getKey() {
        // Returns the key given to the constructor; the field is final, so it never changes for
        // this element.
        return this.key;
    }
}
