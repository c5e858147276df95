package app.scope;

import inject.Provider;

/**
 * Marker interface extending {@link Provider}.
 */
public interface ScopedProviderContract extends Provider {}
