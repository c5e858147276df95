package ui.contrast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.norroria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContrastHelperTest {

    @Test
    public void contrastColorsComeFromTheThemeOrItsDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;

        ContrastHelper plain = new ContrastHelper(context);
        assertFalse(plain.isEnabled());
        assertEquals(0xFF121212, plain.applyScrimIfEnabled(0xFF121212, density));

        ContrastHelper themed = new ContrastHelper(new ContextThemeWrapper(context, R.style.ContrastScrim));
        assertTrue(themed.isEnabled());
        // The theme's scrim colour, whatever its alpha, gets its text colour and then its background
        // colour layered on; the alpha stays. Other colours stay as they are.
        assertEquals(0x801E1F1E, themed.applyScrimIfEnabled(0x80121212, density));
        assertEquals(0xFF303030, themed.applyScrimIfEnabled(0xFF303030, density));
    }
}
