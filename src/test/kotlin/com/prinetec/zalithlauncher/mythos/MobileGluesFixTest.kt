/*
 * Checks that MobileGluesFix.apply patches a version whose jar holds the two renderer class
 * entries with the target CRC-32 values, and leaves alone a jar with the same names but other
 * bytes. The patched jar loses its MOJANGCS signature files and takes GlProgram from the bundled
 * asset zip, and its JSON drops the client download. The unmatched version's jar and JSON must
 * stay byte for byte as written.
 */
package com.prinetec.zalithlauncher.mythos

import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.context.globalContext
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class MobileGluesFixTest {
    private val program = "com/mojang/renderpearl/backend/opengl/GlProgram.class"
    private val recompiler = "com/mojang/renderpearl/backend/opengl/GlPipelineRecompiler.class"
    private val json = """{"id":"v","downloads":{"client":{"url":"u"},"server":{"url":"s"}}}"""

    /** Four bytes whose CRC-32 is [target]. */
    private fun withCrc(target: Long): ByteArray {
        // Builds the reflected CRC-32 lookup table, one entry per byte value, eight shift steps
        // each.
        val table = IntArray(256) { n -> var c = n; repeat(8) { c = if (c and 1 != 0) (c ushr 1) xor 0xEDB88320.toInt() else c ushr 1 }; c }
        val index = IntArray(4)
        // This works backward from the inverted target. At each step the register's top byte picks
        // the table entry that could have been shifted in, its index is recorded, and that entry's
        // effect is undone.
        var reg = target.toInt().inv()
        for (i in 3 downTo 0) {
            index[i] = (0 until 256).first { table[it] ushr 24 == reg ushr 24 }
            reg = (reg xor table[index[i]]) shl 8
        }
        // This is the forward pass from the all-ones starting register. Each output byte is chosen
        // so that, XORed with the register's low byte, it gives the recorded index, which steers
        // the register to the target after four bytes.
        reg = -1
        return ByteArray(4) { i -> ((reg xor index[i]) and 0xFF).toByte().also { reg = (reg ushr 8) xor table[index[i]] } }
    }

    @Test
    fun vanillaJarGetsTheFixAndOtherJarsAreLeftAlone() {
        val vanilla = TestKit.zip(
            program to withCrc(1147384192L), recompiler to withCrc(2760012206L),
            "META-INF/MOJANGCS.SF" to byteArrayOf(1), "META-INF/MOJANGCS.RSA" to byteArrayOf(2), "a.txt" to byteArrayOf(3)
        )
        val dir = TestKit.version("v", json, vanilla)
        MobileGluesFix.apply(VersionsManager.loadVersion(gameHome, "v")!!)
        val patched = TestKit.entries(File(dir, "v.jar"))
        assertEquals(setOf(program, recompiler, "a.txt"), patched.keys)
        val asset = ZipInputStream(globalContext.assets.open("mythos/mg-fix-26.3.zip")).use { z ->
            generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() }
        }
        assertEquals(asset[program], patched[program])
        val downloads = JsonParser.parseString(File(dir, "v.json").readText()).asJsonObject["downloads"].asJsonObject
        assertEquals(setOf("server"), downloads.keySet())

        val other = TestKit.zip(program to byteArrayOf(9), recompiler to byteArrayOf(8), "META-INF/X.SF" to byteArrayOf(1))
        val otherDir = TestKit.version("w", json, other)
        MobileGluesFix.apply(VersionsManager.loadVersion(gameHome, "w")!!)
        // The other jar keeps its META-INF/X.SF, and both its jar and its JSON must equal the
        // input exactly.
        assertArrayEquals(other, File(otherDir, "w.jar").readBytes())
        assertEquals(json, File(otherDir, "w.json").readText())
    }
}
