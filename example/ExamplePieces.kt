// The pieces that nothing in the program calls, each run on its own, under Robolectric, on the input given as
// -Dinput (see the README), printing the result.
import R.UriResolver
import android.content.pm.ProviderInfo
import android.graphics.Color
import android.view.ContextThemeWrapper
import androidx.core.content.FileProvider
import app.ait.AitTableParser
import app.factory.PairProviderFactory
import app.factory.ProvidedFactory
import app.scope.ScopedProvider
import com.google.android.exoplayer2.metadata.MetadataInputBuffer
import config.Setting
import coroutines.start.CoroutineStarter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rpc.codec.MessageCodec
import rpc.codec.MethodCall
import ui.contrast.ContrastHelper
import util.bits.Bits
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

    /** A number (a float when it ends in f) to its raw bits. */
    @Test
    fun bits() = println("0x%X".format(if (input.endsWith("f")) Bits.bitsOf(input.toFloat()) else Bits.bitsOf(input.toDouble())))

    /** A setting that the scoped configured component asks for once, under a component built anew on each get. */
    @Test
    fun factory() {
        val context = RuntimeEnvironment.getApplication()
        val setting = Provider { Setting().also { println("setting $input made") } }
        val factory = PairProviderFactory.of(Provider { context }, ScopedProvider.create(ProvidedFactory.of(Provider { context }, setting, setting)))
        println("a new component on each get: ${factory.get() !== factory.get()}")
    }

    /** A method name and its argument, encoded as a call and decoded again. */
    @Test
    fun codec() {
        val encoded = MessageCodec.DEFAULT.encodeCall(MethodCall(input.substringBefore(' '), input.substringAfter(' ', "")))
        val call = MessageCodec.DEFAULT.decodeCall(encoded.rewind())
        println("${encoded.limit()} bytes, decoded: ${call.method} ${call.arguments}")
    }

    /** A colour (#AARRGGBB) and a contrast, through the contrast scrim of the theme ContrastScrim. */
    @Test
    fun contrast() {
        val helper = ContrastHelper(ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.norroria.R.style.ContrastScrim))
        println("#%08X".format(helper.applyScrimIfEnabled(Color.parseColor(input.substringBefore(' ')), input.substringAfter(' ').toFloat())))
    }
}
