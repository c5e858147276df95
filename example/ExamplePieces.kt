// The pieces that nothing in the program calls, each run on its own, under Robolectric, on the input given as
// -Dinput (see the README), printing the result.
import R.UriResolver
import android.content.pm.ProviderInfo
import androidx.core.content.FileProvider
import app.ait.AitTableParser
import app.scope.ScopedProvider
import com.google.android.exoplayer2.metadata.MetadataInputBuffer
import coroutines.start.CoroutineStarter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import javax.inject.Provider
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class ExamplePieces {
    private val input = System.getProperty("input") ?: ""

    /** An application information table, in hex, to its entries. */
    @Test
    fun ait() = println(AitTableParser().decode(MetadataInputBuffer().apply { data = ByteBuffer.wrap(BigInteger(input, 16).toByteArray()) }))

    /** A file name to the display name of the content Uri that the SDK's file provider gives the file. */
    @Test
    fun uri() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply { authority = "com.norroria.provider"; grantUriPermissions = true })
        val file = File(context.filesDir, input).apply { createNewFile() }
        println(UriResolver.of(context, FileProvider.getUriForFile(context, "com.norroria.provider", file)).resolveName())
    }

    /** A text that a coroutine started at once on this thread hands back. */
    @Test
    fun coroutine() = CoroutineStarter.startCoroutine({ "$input, on ${Thread.currentThread().name}" }, Continuation(EmptyCoroutineContext) { println(it.getOrThrow()) })

    /** A text that a scoped provider makes once and then keeps. */
    @Test
    fun scope() {
        var made = 0
        val provider = ScopedProvider.create(Provider { "${++made}: $input" })
        println("${provider.get()} / ${provider.get()}")
    }
}
