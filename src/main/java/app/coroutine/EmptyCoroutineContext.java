/*
 * Singleton context with no elements: get finds nothing, minusKey returns itself, plus returns the
 * other context unchanged, and fold returns its initial value without calling the operation.
 */
package app.coroutine;

import java.io.Serializable;

import app.coroutine.CoroutineContext.Element;
import app.coroutine.CoroutineContext.Key;
import app.functional.BiMapper;
import app.internal.ParameterChecks;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    /**
     * Sole instance; the private constructor leaves this as the only way to reach one.
     */
    public static final EmptyCoroutineContext INSTANCE;

    static {
        INSTANCE = new EmptyCoroutineContext();
    }

    private EmptyCoroutineContext() {
    }

    @Override
    public Element get(Key key) {
        ParameterChecks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        ParameterChecks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        ParameterChecks.checkNotNullParameter(context, "context");
        // Empty acts as the identity for plus, so INSTANCE.plus(c) returns c itself and no new
        // object is built.
        return context;
    }

    @Override
    public int hashCode() {
        // A fixed hash fits the single instance, since equals is the inherited identity
        // comparison.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object fold(Object initial, BiMapper operation) {
        ParameterChecks.checkNotNullParameter(operation, "operation");
        // The operation is checked for null but never called, because there are no elements to
        // fold.
        return initial;
    }
}
