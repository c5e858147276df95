/*
 * Checks under Robolectric that UriResolver gives the file name behind a FileProvider content URI.
 */
package R;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriResolverTest {

    @Test
    public void aContentUriIsNamedByItsProvider() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.norroria.provider";
        provider.grantUriPermissions = true;
        // FileProvider is registered under the same authority that getUriForFile uses below, so
        // the content URI it builds points at this provider.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        File file = new File(context.getFilesDir(), "call notes.txt");
        file.createNewFile();

        // The file name contains a space, and the expected result is the name exactly as it was
        // written to disk.
        assertEquals("call notes.txt", UriResolver.of(context, FileProvider.getUriForFile(context, "com.norroria.provider", file)).resolveName());
    }
}
