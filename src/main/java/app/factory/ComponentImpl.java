package app.factory;

import android.content.Context;

/**
 * The component that PairProviderFactory builds from a context and a configured component.
 */
public final class ComponentImpl {

  final Context context;

  final ConfiguredComponent configured;

  public ComponentImpl(final Context context, final ConfiguredComponent configured) {
    this.context = context;
    this.configured = configured;
  }

}
