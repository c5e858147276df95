/*
 * Builds a ConfiguredComponent, the type PairProviderFactory casts its second value to, from a
 * Context and two Setting values supplied by three injected providers. get() queries every
 * provider on each call and passes the results to create(), which always makes a new instance.
 */
package app.factory;

import android.content.Context;

import app.scope.ScopedProviderContract;
import config.Setting;
import javax.inject.Provider;

public final class ProvidedFactory implements ScopedProviderContract {

  private final Provider firstProvider;

  private final Provider secondProvider;

  private final Provider thirdProvider;

  public ProvidedFactory(final Provider firstProvider, final Provider secondProvider,
                         final Provider thirdProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  public static ProvidedFactory of(final Provider firstProvider,
                                   final Provider secondProvider,
                                   final Provider thirdProvider) {
    return new ProvidedFactory(firstProvider, secondProvider, thirdProvider);
  }

  public static ConfiguredComponent create(final Context firstValue, final Setting secondValue,
                                           final Setting thirdValue) {
    return new ConfiguredComponent(firstValue, secondValue, thirdValue);
  }

  @Override
  public ConfiguredComponent get() {
    // Provider order matters: the first must yield a Context and the second and third must yield
    // Settings, or the casts throw ClassCastException.
    return create((Context) firstProvider.get(), (Setting) secondProvider.get(),
                  (Setting) thirdProvider.get());
  }

}
