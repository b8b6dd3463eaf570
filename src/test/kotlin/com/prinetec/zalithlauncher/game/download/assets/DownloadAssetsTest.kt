/*
 * Runs the asset download code against standIn, which serves CurseForge and Modrinth projects and
 * files locally, and collects whatever reaches submitError. One test follows a mod from search,
 * through download into two versions, to the installed scan. Another makes the file server answer
 * 404. A third saves favourites, refreshes them from the platforms and removes one. standIn is
 * stopped after each test.
 */
package com.prinetec.zalithlauncher.game.download.assets

import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteKey
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteProjectsRepository
import com.prinetec.zalithlauncher.game.download.assets.favorites.refreshRemoteEntries
import com.prinetec.zalithlauncher.game.download.assets.favorites.saveProjectFavorite
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.getDependencies
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import com.prinetec.zalithlauncher.game.download.assets.platform.getProjectVersions
import com.prinetec.zalithlauncher.game.download.assets.platform.searchAssets
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadModViewModel
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadAssetsTest {
    private val standIn = DownloadStandIn()
    private val errors = ArrayList<ErrorViewModel.ThrowableMessage>()
    /**
     * Appends under the list's own lock, so calls from more than one thread cannot interleave on
     * the list.
     */
    private val submitError: (ErrorViewModel.ThrowableMessage) -> Unit = { synchronized(errors) { errors += it } }

    @After
    fun stop() = standIn.stop()

    @Test
    fun modLandsInEachChosenVersionWithItsDependencyAndIsMarkedInstalled() = runBlocking {
        standIn.cfProject(100, "Example Mod")
        standIn.cfProject(200, "Example Lib")
        standIn.cfProject(300, "Other World", classId = 17)
        standIn.cfFiles(100, "example-1.0.jar" to listOf(200))
        standIn.cfFiles(200, "lib-1.0.jar" to emptyList())
        standIn.mrProject("MrEx", "Example Rinth", "mod")
        standIn.mrProject("MrSh", "Example Shader", "shader")

        // Of the three CurseForge projects, only 100 comes back for this query.
        val cf = searchAssets(Platform.CURSEFORGE, PlatformClasses.MOD, "example mod", 0).assets.map { it.first.projectId }
        assertEquals(listOf("100"), cf)
        val mr = searchAssets(Platform.MODRINTH, PlatformClasses.MOD, "example", 0).assets.map { it.first.projectId }
        // The shader project also matches "example", but the mod class filters it out.
        assertEquals(listOf("MrEx"), mr)

        assertEquals("Example Mod", getProject(Platform.CURSEFORGE, "100").title)
        val file = getProjectVersions(Platform.CURSEFORGE, "100").single()
        // Project 100's file names project 200 as its dependency, so deps leads to lib-1.0.jar.
        val deps = getDependencies(file)
        val a = Version("A", TestKit.version("A", """{"id":"1.20.1"}"""))
        val b = Version("B", TestKit.version("B", """{"id":"1.20.1"}"""))
        // Both versions get the file. join waits for the whole job to finish before the files are
        // checked.
        downloadSingleForVersions(file, listOf(a, b), PlatformClasses.MOD.versionFolder.folderName, submitError = submitError).join()
        downloadDependenciesForVersions(deps, listOf(a, b), submitError).join()
        for (v in listOf(a, b)) {
            assertEquals("content of example-1.0.jar", File(v.getGameDir(), "mods/example-1.0.jar").readText())
            assertEquals("content of lib-1.0.jar", File(v.getGameDir(), "mods/lib-1.0.jar").readText())
        }
        assertTrue(errors.isEmpty())

        val viewModel = DownloadModViewModel()
        viewModel.scan(a)
        // The scan of A finds two installed projects: the mod and its library.
        waitFor("the scan") { viewModel.installedByProject.size == 2 }
        assertTrue(viewModel.checkProject("200"))
        assertTrue(viewModel.checkVersion(file))
        viewModel.onPlatformChanged(Platform.MODRINTH)
        // After switching to Modrinth, the CurseForge id 100 is no longer reported as installed.
        assertFalse(viewModel.checkProject("100"))
    }

    @Test
    fun aServerErrorReachesSubmitError() = runBlocking {
        standIn.cfProject(100, "Example Mod")
        standIn.cfFiles(100, "gone.jar" to emptyList())
        // Removing the file from the server's data folder makes its download answer 404.
        File(standIn.server.dataDir, "edge.forgecdn.net/files/1000/gone.jar").delete()
        val file = getProjectVersions(Platform.CURSEFORGE, "100").single()
        downloadSingleForVersions(file, listOf(Version("A", TestKit.version("A", """{"id":"1.20.1"}"""))), "mods", submitError = submitError).join()
        // The failure arrives as exactly one message, and that message carries the status code.
        assertTrue(errors.single().message, errors.single().message.contains("404"))
    }

    @Test
    fun favouritesAreSavedRefreshedAndRemoved() = runBlocking {
        standIn.cfProject(100, "Example Mod")
        standIn.mrProject("MrEx", "Example Rinth", "mod")
        saveProjectFavorite(getProject(Platform.CURSEFORGE, "100"), PlatformClasses.SAVES)
        saveProjectFavorite(getProject(Platform.MODRINTH, "MrEx"), PlatformClasses.MOD)
        val key = FavoriteKey(Platform.CURSEFORGE, "100")
        val saved = FavoriteProjectsRepository.readAll().getValue(key).project
        // CurseForge tells the project's own class, which wins over the default.
        assertEquals(PlatformClasses.MOD, saved.classes)
        // Favourites from both platforms are kept side by side.
        assertEquals(2, FavoriteProjectsRepository.projects.size)

        standIn.cfProject(100, "Renamed Mod")
        refreshRemoteEntries()
        val refreshed = FavoriteProjectsRepository.readAll().getValue(key).project
        assertEquals("Renamed Mod", refreshed.title)
        // Refreshing takes the new title but keeps the time the project was followed. The change
        // shows both in what is read back from storage and in the in-memory map.
        assertEquals(saved.followedAt, refreshed.followedAt)
        assertEquals("Renamed Mod", FavoriteProjectsRepository.projects.getValue(key).project.title)

        FavoriteProjectsRepository.removeFavorite(Platform.CURSEFORGE, "100")
        // Removing by platform and id leaves only the Modrinth favourite.
        assertEquals(setOf(FavoriteKey(Platform.MODRINTH, "MrEx")), FavoriteProjectsRepository.readAll().keys)
    }
}
