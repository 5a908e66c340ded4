/*
 * Supplies a String name through a provider-style factory. Each get() asks the Context provider
 * for a fresh Context and passes it to resolveName. resolveName takes the name from
 * PersistenceModule.provideName and guards it with a non-null check that carries the given
 * message.
 */
package app.persistence;

import android.content.Context;

import app.di.Provider;
import app.inject.Factory;
import app.inject.Preconditions;

public final class ContextStringFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public ContextStringFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        // Nothing is cached here, so every call resolves the Context and computes the name again.
        return resolveName(this.contextProvider.get());
    }

    public static ContextStringFactory create(Provider<Context> contextProvider) {
        return new ContextStringFactory(contextProvider);
    }

    public static String resolveName(Context context) {
        // The cast is needed because the check returns its argument without the String type.
        return (String) Preconditions.checkNotNull(PersistenceModule.provideName(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
