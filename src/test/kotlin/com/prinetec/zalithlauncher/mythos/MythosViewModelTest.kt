/*
 * Drives MythosViewModel.play, retry and cancel against a local server publishing the game's
 * version manifest. play installs 26.3 as the version named Mythos, sets its server address,
 * creates one account whose profile id comes from the default user name, and calls back with the
 * launched version, which also becomes current. When the manifest lists only 1.0, the install
 * fails with an error. retry clears that error at once and launches after 26.3 is published. A
 * cancelled install ends in a "not valid" error instead of a launch.
 */
package com.prinetec.zalithlauncher.mythos

import com.prinetec.standin.LocalServer
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.accountUUID
import com.prinetec.zalithlauncher.game.account.getUUIDFromUserName
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MythosViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server: LocalServer = TestKit.server()
    /**
     * The client jar holds a single Main.class entry, and every package JSON carries this jar's
     * SHA-1.
     */
    private val jar = TestKit.zip("net/minecraft/client/main/Main.class" to byteArrayOf(1, 2))

    /** The game download host's manifest, listing [ids], each with its json and client jar. */
    private fun publish(vararg ids: String) {
        // Each listed id gets a manifest entry pointing at its package JSON, and each package JSON
        // points at that id's client jar.
        val list = ids.joinToString(",") { """{"id":"$it","url":"https://piston-meta.mojang.com/v1/packages/$it.json"}""" }
        server.put("piston-meta.mojang.com", "mc/game/version_manifest_v2.json", """{"versions":[$list]}""".toByteArray())
        ids.forEach {
            val client = """{"url":"https://piston-data.mojang.com/v1/objects/$it/client.jar","sha1":"${TestKit.sha1(jar)}"}"""
            server.put("piston-meta.mojang.com", "v1/packages/$it.json", """{"id":"$it","downloads":{"client":$client}}""".toByteArray())
            server.put("piston-data.mojang.com", "v1/objects/$it/client.jar", jar)
        }
    }

    @After
    fun stop() = server.stop()

    @Test
    fun playInstallsConfiguresAndLaunchesMythos() {
        publish("26.3")
        var launched: Version? = null
        MythosViewModel().play(context) { launched = it }
        waitFor("the launch") { launched != null }
        val version = launched!!
        assertEquals("Mythos", version.versionName)
        assertTrue(version.isValid())
        assertEquals(Mythos.SERVER_ADDRESS, version.serverIp)
        assertEquals("26.3", version.versionInfo!!.minecraftVersion)
        val account = AccountsManager.accounts.value.single()
        assertEquals(accountUUID(getUUIDFromUserName(Mythos.DEFAULT_USERNAME)), account.profileId)
        // currentVersion is updated apart from the callback, so it is polled until it names
        // Mythos.
        waitFor("the current version") { VersionsManager.currentVersion.value?.versionName == "Mythos" }
    }

    @Test
    fun anInstallErrorShowsAndRetryClearsIt() {
        // Only 1.0 is listed, so the install ends in an error, and installer is null afterwards.
        publish("1.0")
        val vm = MythosViewModel()
        var launched: Version? = null
        vm.play(context) { launched = it }
        waitFor("the error") { vm.error != null }
        assertNull(vm.installer)

        publish("26.3")
        // retry must clear the error before it returns, which the assertion checks before any
        // waiting.
        vm.retry(context) { launched = it }
        assertNull(vm.error)
        waitFor("the launch") { launched != null }
    }

    @Test
    fun cancelGoesOnToTheCheckAndAnInvalidVersionIsAnError() {
        val release = CountDownLatch(1)
        // Every manifest request waits on the latch until it opens, so the install stays in
        // progress while cancel and the second play are tried.
        server.route("piston-meta.mojang.com/mc/") { release.await(); null }
        publish("26.3")
        val vm = MythosViewModel()
        // Both callbacks throw, so any launch after the cancel would fail the test.
        vm.play(context) { error("must not launch") }
        waitFor("the install") { vm.installer != null }
        val first = vm.installer
        vm.cancel()
        // Until the install has stopped, play starts no second one.
        assertSame(first, vm.installer)
        vm.play(context) { error("must not launch") }
        // Once released, the cancelled install stops without a complete version, and the check
        // that follows reports it as not valid.
        release.countDown()
        waitFor("the error") { vm.error != null }
        assertTrue(vm.error!!.message!!.contains("not valid"))
        assertNull(vm.installer)
    }
}
