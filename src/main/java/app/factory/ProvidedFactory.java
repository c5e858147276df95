package app.factory;

import android.content.Context;

import app.scope.ScopedProviderContract;
import config.Setting;
import inject.ValueProvider;

/**
 * Builds a ConfiguredComponent from the current values of three providers.
 */
public final class ProvidedFactory implements ScopedProviderContract {

  private final ValueProvider firstProvider;

  private final ValueProvider secondProvider;

  private final ValueProvider thirdProvider;

  public ProvidedFactory(final ValueProvider firstProvider, final ValueProvider secondProvider,
                         final ValueProvider thirdProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  public static ProvidedFactory of(final ValueProvider firstProvider,
                                   final ValueProvider secondProvider,
                                   final ValueProvider thirdProvider) {
    return new ProvidedFactory(firstProvider, secondProvider, thirdProvider);
  }

  /**
   * Usable without providers when the three values are already at hand.
   */
  public static ConfiguredComponent create(final Context firstValue, final Setting secondValue,
                                           final Setting thirdValue) {
    return new ConfiguredComponent(firstValue, secondValue, thirdValue);
  }

  @Override
  public ConfiguredComponent get() {
    // Every call queries all three providers again and returns a new instance. A provider that
    // yields the wrong type fails here with ClassCastException.
    return create((Context) firstProvider.get(), (Setting) secondProvider.get(),
                  (Setting) thirdProvider.get());
  }

}
