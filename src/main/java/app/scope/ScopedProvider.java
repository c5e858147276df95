package app.scope;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Calls the delegate at most once and caches its result for all later calls.
 */
public final class ScopedProvider implements Provider {
    // UNINITIALIZED is used as a sentinel object.
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider provider;
    /**
     * The field is volatile so the unlocked first read in get() sees a fully published value.
     */
    private volatile Object value = UNINITIALIZED;

    private ScopedProvider(Provider delegate) {
        this.provider = delegate;
    }

    /**
     * A null delegate is rejected, and an already scoped provider is returned without a second
     * wrapper.
     */
    public static Provider create(Provider delegate) {
        Preconditions.checkNotNull(delegate);
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider(delegate);
    }

    /**
     * Checks that a recursive call did not store a result different from the new one.
     *
     * @param currentValue The current value, {@link #UNINITIALIZED} if none was stored yet.
     * @param newValue The result just obtained from the delegate.
     * @throws IllegalStateException if a value was already stored and differs from the new one.
     */
    public static Object checkReentrantResult(Object currentValue, Object newValue) {
        if (currentValue != UNINITIALIZED && currentValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + currentValue + " & " + newValue + ". This is likely "
                    + "due to a circular dependency.");
        }

        return newValue;
    }

    /**
     * Returns the instance. The delegate provider is invoked only on the first call, guarded by
     * double-checked locking on {@code this}; later calls return the stored instance.
     */
    @Override
    public Object get() {
        // Copying the field to a local lets the cached path use a single volatile read.
        Object result = value;

        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    // Java monitors are reentrant, so a recursive get() from the same thread can
                    // reach this line and store a value first.
                    result = provider.get();
                    // A reentrant call may already have stored a value; it must be the same instance.
                    value = checkReentrantResult(value, result);
                    // Ensure a reference to the provider is not kept.
                    provider = null;
                }
            }
        }
        return result;
    }
}
