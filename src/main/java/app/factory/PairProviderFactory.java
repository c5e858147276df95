/*
 * Builds a ComponentImpl from two injected providers: get() pulls a Context and a second value,
 * and create() casts that value to ConfiguredComponent before constructing it.
 */
package app.factory;

import android.content.Context;

import app.scope.ScopedProviderContract;
import javax.inject.Provider;

public final class PairProviderFactory implements ScopedProviderContract {

  private final Provider firstProvider;

  private final Provider secondProvider;

  public PairProviderFactory(final Provider firstProvider, final Provider secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static PairProviderFactory of(final Provider firstProvider,
                                       final Provider secondProvider) {
    return new PairProviderFactory(firstProvider, secondProvider);
  }

  /**
   * A second value that is not a ConfiguredComponent fails here with ClassCastException, while
   * null passes the cast.
   */
  public static ComponentImpl create(final Context firstValue, final Object secondValue) {
    return new ComponentImpl(firstValue, (ConfiguredComponent) secondValue);
  }

  @Override
  public ComponentImpl get() {
    return create((Context) firstProvider.get(), secondProvider.get());
  }

}
