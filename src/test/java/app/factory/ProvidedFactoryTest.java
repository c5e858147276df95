/*
 * Checks under Robolectric that PairProviderFactory builds a ComponentImpl from the providers it
 * is given. The context comes straight from its own provider, while the configured part comes from
 * a ScopedProvider wrapping ProvidedFactory. assertSame proves that the very instances passed in
 * reach the component.
 */
package app.factory;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.scope.ScopedProvider;
import config.Setting;
import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidedFactoryTest {

    @Test
    public void componentIsBuiltFromItsProviders() {
        Context context = RuntimeEnvironment.getApplication();
        Setting first = new Setting();
        Setting second = new Setting();
        // The test expects this ScopedProvider to hand back one configured object across calls,
        // which the final shared-configured assertion depends on.
        Provider configured = ScopedProvider.create(
                ProvidedFactory.of(() -> context, () -> first, () -> second));
        PairProviderFactory factory = PairProviderFactory.of(() -> context, configured);

        ComponentImpl component = factory.get();
        // Identity, not equality, is checked, so a copied context would fail here.
        assertSame(context, component.context);
        assertSame(first, component.configured.first);
        assertSame(second, component.configured.second);
        // A new component on every get(), over the one scoped configured component.
        ComponentImpl next = factory.get();
        assertNotSame(component, next);
        assertSame(component.configured, next.configured);
    }
}
