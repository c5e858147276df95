package app.scope;

import javax.inject.Provider;

/**
 * Marker interface extending {@link Provider}.
 */
public interface ScopedProviderContract extends Provider {}
