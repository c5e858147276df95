package app.factory;

import android.content.Context;

import config.Setting;

/**
 * The component that ProvidedFactory builds from a context and two settings.
 */
public final class ConfiguredComponent {

  final Context context;

  final Setting first;

  final Setting second;

  public ConfiguredComponent(final Context context, final Setting first, final Setting second) {
    this.context = context;
    this.first = first;
    this.second = second;
  }

}
