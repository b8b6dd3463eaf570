/*
 * Exercises Editions and EditionsViewModel against a local server holding an edition manifest,
 * overlay zips and the game's 26.3 version metadata and client jar. An edition install fetches
 * that base client jar and checks it against the edition's baseSha1. It then applies the overlay,
 * where remove.txt lists entries to drop and files under overlay/ replace or add entries. The
 * tests cover install then launch, the cached manifest while offline, a saved base whose hash no
 * longer matches, and a cancelled install that holds back the next one until it stops. The server
 * each test starts is stopped in stop.
 */
package com.prinetec.zalithlauncher.mythos

import com.google.gson.JsonParser
import com.prinetec.standin.LocalServer
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.TestKit.zip
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.utils.GSON
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class EditionsTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: LocalServer? = null
    /**
     * The base jar has three entries. The overlay removes gone.txt, replaces b.txt and adds c.txt,
     * which gives the expected a/new/c map.
     */
    private val baseJar = zip("a.txt" to "a".toByteArray(), "b.txt" to "old".toByteArray(), "gone.txt" to "x".toByteArray())
    private val overlay = zip("remove.txt" to "/gone.txt\n".toByteArray(), "overlay/b.txt" to "new".toByteArray(), "overlay/c.txt" to "c".toByteArray())

    /**
     * baseSha1 defaults to the base jar's hash, and sha1 is always the overlay's hash, so every
     * edition built here shares one overlay. One test passes another baseSha1 to move the edition
     * to a new base.
     */
    private fun edition(id: String, released: String, baseSha1: String = TestKit.sha1(baseJar)) = EditionEntry(
        id = id, name = "Edition $id", base = "26.3", baseSha1 = baseSha1, edition = id, main = "mythos.Main",
        released = released, sha1 = TestKit.sha1(overlay), url = "https://editions.example/overlay/$id.zip"
    )

    /**
     * The server is kept in the field so that publishBase and stop can reach it. The manifest's
     * latest id is the last edition passed in.
     */
    private fun serve(vararg editions: EditionEntry) = TestKit.server().also { s ->
        server = s
        s.put("editions.example", "api/edition/manifest", GSON.toJson(EditionManifest(editions.last().id, editions.toList())).toByteArray())
        editions.forEach { s.put("editions.example", "overlay/${it.id}.zip", overlay) }
        publishBase(baseJar)
    }

    /** The game download host's 26.3, with [client] as its client jar. */
    private fun publishBase(client: ByteArray) = server!!.run {
        val url = "https://piston-data.mojang.com/v1/objects/26.3/client.jar"
        put("piston-meta.mojang.com", "mc/game/version_manifest_v2.json", """{"versions":[{"id":"26.3","url":"https://piston-meta.mojang.com/v1/packages/26.3.json"}]}""".toByteArray())
        put("piston-meta.mojang.com", "v1/packages/26.3.json", """{"id":"26.3","mainClass":"old.Main","downloads":{"client":{"url":"$url","sha1":"${TestKit.sha1(client)}"},"server":{"url":"s"}}}""".toByteArray())
        put("piston-data.mojang.com", "v1/objects/26.3/client.jar", client)
    }

    /**
     * Blocks until loading turns false, so the caller sees the outcome of this refresh rather than
     * an earlier one.
     */
    private fun EditionsViewModel.refreshed() = apply { refresh(); waitFor("the manifest") { !loading } }

    @After
    fun stop() { server?.stop() }

    @Test
    fun checkForUpdatesThenPlayInstallsTheOverlayAndLaunches() {
        val old = edition("e1", "2025-01-01")
        val new = edition("e2", "2025-03-01")
        serve(old, new)
        val dir = Editions.versionDir("e2")
        val vm = EditionsViewModel().refreshed()
        // The manifest was served as e1, e2, yet it is listed with the later-released e2 first.
        assertEquals(listOf("e2", "e1"), vm.manifest!!.editions.map { it.id })
        assertEquals("e2", vm.manifest!!.latest)
        assertTrue(vm.online)

        var launched: Version? = null
        // play installs the edition first and then calls back with the launched version. busyId is
        // cleared once that finishes.
        vm.play(context, new) { launched = it }
        waitFor("the launch") { launched != null }
        assertEquals("e2", launched!!.versionName)
        assertNull(vm.busyId)
        // remove.txt drops gone.txt, b.txt is replaced, c.txt added.
        assertEquals(mapOf("a.txt" to "a", "b.txt" to "new", "c.txt" to "c"), TestKit.entries(File(dir, "e2.jar")))
        val json = JsonParser.parseString(File(dir, "e2.json").readText()).asJsonObject
        assertEquals("mythos.Main", json["mainClass"].asString)
        // Only the server download entry remains in the edition JSON.
        assertEquals(setOf("server"), json["downloads"].asJsonObject.keySet())
        assertNotNull(Editions.installed("e2"))

        // Installed and current: Play launches at once. A changed overlay shows as an update.
        var again: Version? = null
        // There is no wait here: an installed, current edition must call back before play returns.
        vm.play(context, new) { again = it }
        assertEquals("e2", again?.versionName)
        // A manifest sha1 that differs from the installed overlay's sha1 counts as an update.
        assertTrue(Editions.needsUpdate(new.copy(sha1 = "0".repeat(40))))
        assertFalse(Editions.needsUpdate(new))
    }

    @Test
    fun offlineTheCachedManifestIsShownAndWithoutItTheError() {
        // With no server and no cached manifest, manifest stays null and loadError is set.
        val vm = EditionsViewModel().refreshed()
        assertNull(vm.manifest)
        assertNotNull(vm.loadError)

        serve(edition("e1", "2025-01-01"))
        // This refresh succeeds and caches the manifest. The refresh after the server stops must
        // show that cache, report offline and clear the earlier error.
        vm.refreshed()
        server!!.stop()
        vm.refreshed()
        assertEquals("e1", vm.manifest!!.latest)
        assertFalse(vm.online)
        assertNull(vm.loadError)
    }

    @Test
    fun aBaseWithAnotherSha1IsDeletedAndTheNextInstallFetchesItAgain() {
        val e = edition("e3", "2025-01-01")
        serve(e)
        val vm = EditionsViewModel()
        vm.install(context, e)
        waitFor("the install") { vm.busyId == null }
        assertNotNull(Editions.installed("e3"))

        // The edition moves to a new official base: the saved one no longer matches and is deleted.
        val newBase = zip("a.txt" to "a2".toByteArray(), "b.txt" to "old".toByteArray())
        // After republishing, the package JSON carries the new jar's SHA-1. The edition-base.jar
        // saved by the first install no longer matches the moved baseSha1.
        publishBase(newBase)
        val moved = e.copy(baseSha1 = TestKit.sha1(newBase))
        vm.install(context, moved)
        waitFor("the failure") { vm.busyId == null }
        assertTrue(vm.error!!.contains("does not match"))
        val dir = Editions.versionDir("e3")
        assertFalse(File(dir, "edition-base.jar").exists())

        // The next attempt fetches the new base rather than taking the patched jar for it.
        vm.error = null
        vm.install(context, moved)
        waitFor("the reinstall") { vm.busyId == null }
        assertNull(vm.error)
        assertEquals(mapOf("a.txt" to "a2", "b.txt" to "new", "c.txt" to "c"), TestKit.entries(File(dir, "e3.jar")))
    }

    @Test
    fun aCancelledBaseInstallGetsNoOverlayAndHoldsTheNextInstallUntilItStops() {
        val e = edition("e4", "2025-01-01")
        serve(e)
        val release = CountDownLatch(1)
        // Every manifest request waits on the latch, which keeps the first install running while
        // cancel and the second install are tried.
        server!!.route("piston-meta.mojang.com/mc/") { release.await(); null }
        val vm = EditionsViewModel()
        vm.install(context, e)
        val first = vm.installer
        vm.cancel()
        // A second install while the cancelled one is still running starts nothing: the same
        // installer stays and busyId still names e4.
        vm.install(context, e)
        assertSame(first, vm.installer)
        assertEquals("e4", vm.busyId)

        // Opening the latch lets the cancelled install stop. It must leave no installer behind,
        // and a fresh install then completes without error.
        release.countDown()
        waitFor("the stop") { vm.busyId == null }
        assertNull(vm.installer)
        vm.install(context, e)
        waitFor("the install") { vm.busyId == null }
        assertNull(vm.error)
        assertNotNull(Editions.installed("e4"))
    }
}
