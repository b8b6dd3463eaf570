package com.prinetec.zalithlauncher.mythos

import com.prinetec.zalithlauncher.context.globalContext
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.accountUUID
import com.prinetec.zalithlauncher.game.account.getUUIDFromUserName
import com.prinetec.zalithlauncher.game.launch.MCOptions
import com.prinetec.zalithlauncher.game.path.getGameHome
import com.prinetec.zalithlauncher.game.path.getVersionsHome
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionConfig
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.game.version.multiplayer.AllServers
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerData
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.MirrorSourceType
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.ui.guide.GuideKeys
import com.prinetec.zalithlauncher.ui.guide.GuideProgress
import com.prinetec.zalithlauncher.utils.logging.Logger
import java.io.File
import java.io.FileOutputStream

/**
 * Default "Mythos" instance: a fixed version, its server entry, a local account
 * and the GLES-compatible resource pack.
 *
 * [configureAndLoad] pins the server address and clears the renderer in the
 * version's own config and is cheap enough to run on every launch.
 */
object Mythos {

    private const val TAG = "Mythos"
    /** Version directory / id shown in the launcher. */
    const val VERSION_NAME = "Mythos"
    /** Name of the server entry added to the server list. */
    const val SERVER_NAME = "Mythos"
    const val SERVER_ADDRESS = "mythos.example:10338"

    /** Defaults are only written on the first launch that reaches [prepareGame]; after
     *  that the player owns the options.txt. */
    private const val DEFAULTS_MARKER = ".mythos_defaults"

    const val MC_VERSION = "26.3"

    // --- Defaults for a first-configured Mythos install ---

    private val firstRunOptions = linkedMapOf(
        "renderDistance" to "6",
        "simulationDistance" to "5",
        "guiScale" to "0",             // auto
        "maxFps" to "60",
        "narrator" to "0",
        "pauseOnLostFocus" to "false",
        // Marks the tutorial as finished; only written on the initial defaults pass.
        "tutorialStep" to "none",
    )

    /** Enforced on **every** launch by [prepareGame]. */
    private val alwaysOptions = linkedMapOf(
        "onboardAccessibility" to "false",
        "skipMultiplayerWarning" to "true",
        "joinedFirstServer" to "true",
    )

    private const val KEY_FIRST_RUN = "mythos_first_run_done"
    private const val KEY_GAME_EXITED = "mythos_game_exited"
    private const val KEY_RENDERER_MG = "mythos_renderer_mobileglues"

    /** Flags that the game process has exited; read once by [consumeGameExited]. */
    fun markGameExited() {
        try { launcherMMKV().putBoolean(KEY_GAME_EXITED, true) } catch (_: Throwable) {}
    }

    /** Returns true once (and clears the flag) if the game just exited. */
    fun consumeGameExited(): Boolean = try {
        val k = launcherMMKV()
        val v = k.getBoolean(KEY_GAME_EXITED, false)
        if (v) k.putBoolean(KEY_GAME_EXITED, false)
        v
    } catch (_: Throwable) { false }

    // --- App-start: one-time settings adjustments ---

    /**
     * Forces a few one-time settings on app start:
     *
     *  - gameDownloadSource -> OFFICIAL
     *  - showSponsorship -> false
     *  - renderer -> cleared
     *
     * Each is flagged via a MMKV boolean so later launches don't override player changes.
     * The main guide is marked as played on every start.
     */
    fun onAppStart() {
        try {
            val k = launcherMMKV()
            if (!k.getBoolean(KEY_FIRST_RUN, false)) {
                AllSettings.gameDownloadSource.save(MirrorSourceType.OFFICIAL)
                AllSettings.showSponsorship.save(false)
                k.putBoolean(KEY_FIRST_RUN, true)
            }
            if (!k.getBoolean(KEY_RENDERER_MG, false)) {
                AllSettings.renderer.save("")
                k.putBoolean(KEY_RENDERER_MG, true)
            }
            GuideProgress.markPlayed(GuideKeys.Main)
        } catch (t: Throwable) {
            Logger.warning(TAG, "onAppStart failed", t)
        }
    }

    // ---------------------------------------------------------------------
    // Default local account with a fixed username and a UUID derived from it,
    // so saves persist against a stable identity.
    // ---------------------------------------------------------------------

    const val DEFAULT_USERNAME = "mythos_player"

    /** Ensures the default local account exists, with a UUID derived from [DEFAULT_USERNAME]. */
    suspend fun ensureAccount() {
        AccountsManager.ensureDefaultLocalAccount(DEFAULT_USERNAME, accountUUID(getUUIDFromUserName(DEFAULT_USERNAME)))
    }

    // ---------------------------------------------------------------------

    fun isInstalled(): Boolean =
        VersionsManager.isVersionExists(VERSION_NAME, true)

    /** Pins the server address and clears the renderer in the version config, then loads it. */
    fun configureAndLoad(): Version? {
        val gameHome = getGameHome()
        if (!File(getVersionsHome(gameHome), VERSION_NAME).isDirectory) return null

        // Config writes are best-effort: any failure must not stop the version
        // from being returned.
        try {
            val cfg = VersionConfig.CREATOR.parseConfig(File(getVersionsHome(gameHome), VERSION_NAME))
            var dirty = false
            // Pin the server address when none is set.
            if (cfg.serverIp.isBlank()) { cfg.serverIp = SERVER_ADDRESS; dirty = true }
            if (cfg.renderer.isNotBlank()) {
                cfg.renderer = ""
                dirty = true
            }
            if (dirty) cfg.save()
        } catch (t: Throwable) {
            Logger.warning(TAG, "Unable to write version config", t)
        }
        return VersionsManager.loadVersion(gameHome, VERSION_NAME)
    }

    /** True when [version] is named Mythos or points at the Mythos server. */
    fun isMythosVersion(version: Version): Boolean =
        version.versionName == VERSION_NAME ||
            version.serverIp == SERVER_ADDRESS

    /**
     * Per-launch fixes applied right before the game starts:
     *  - MobileGlues shader fix for every version.
     *  - For Mythos and its editions only:
     *    - options.txt: apply first-run defaults (marker-gated) and always force [alwaysOptions].
     *    - GLES shader pack extracted to resourcepacks/ and enabled.
     *    - servers.dat: add the Mythos server with the resource pack auto-accepted.
     */
    suspend fun prepareGame(version: Version) {
        // Runs for every game version, not just Mythos.
        try {
            MobileGluesFix.apply(version)
        } catch (t: Throwable) {
            Logger.warning(TAG, "Unable to apply MobileGlues shader fix", t)
        }

        // Everything below is only for Mythos and its editions.
        if (!isMythosVersion(version) && !Editions.isEditionVersion(version.versionName)) return

        val gameDir = version.getGameDir()

        try {
            val marker = File(gameDir, DEFAULTS_MARKER)
            if (!marker.exists()) {
                for ((key, value) in firstRunOptions) MCOptions.set(key, value)
                marker.writeText("applied\n")
            }
            for ((key, value) in alwaysOptions) MCOptions.set(key, value)
        } catch (t: Throwable) {
            Logger.warning(TAG, "Unable to apply options", t)
        }

        // GLES shader pack -> resourcepacks/ (best-effort; options still apply).
        try { installGlesPack(gameDir) } catch (t: Throwable) {
            Logger.warning(TAG, "Unable to install GLES shader pack", t)
        }

        try {
            val servers = AllServers()
            servers.loadServers(File(gameDir, "servers.dat"))
            val existing = servers.serverList.firstOrNull { it.originIp.equals(SERVER_ADDRESS, ignoreCase = true) }
            if (existing == null) {
                // Fresh entry: auto-accept the resource pack.
                servers.addServer(ServerData(SERVER_NAME, SERVER_ADDRESS, ServerData.TexturePackStatus.ENABLED))
                servers.save(gameDir)
            } else if (existing.texturePackStatus == ServerData.TexturePackStatus.PROMPT) {
                // Upgrade the prompt default to auto-accept; a choice of
                // ENABLED/DISABLED is left alone.
                existing.texturePackStatus = ServerData.TexturePackStatus.ENABLED
                servers.save(gameDir)
            }
        } catch (t: Throwable) {
            Logger.warning(TAG, "Unable to write servers.dat", t)
        }
    }

    private const val GLES_PACK_ASSET = "mythos/mythos-gles.zip"
    private const val GLES_PACK_FILE = "mythos-gles.zip"
    private const val GLES_PACK_ID = "file/$GLES_PACK_FILE"

    private fun installGlesPack(gameDir: File) {
        val packDir = File(gameDir, "resourcepacks").apply { mkdirs() }
        globalContext.assets.open(GLES_PACK_ASSET).use { input ->
            FileOutputStream(File(packDir, GLES_PACK_FILE)).use { out -> input.copyTo(out) }
        }
        val current = MCOptions.getAsList("resourcePacks")
            .map { it.trim('"') }
            .toMutableList()
        if (GLES_PACK_ID !in current) {
            // Keep vanilla at the bottom, our pack enabled above it.
            if ("vanilla" !in current) current.add(0, "vanilla")
            current.add(GLES_PACK_ID)
            MCOptions.set("resourcePacks", current)
        }
        // If it was previously listed as incompatible, enable it anyway.
        val incompat = MCOptions.getAsList("incompatibleResourcePacks")
            .map { it.trim('"') }
        if (GLES_PACK_ID in incompat) {
            MCOptions.set("incompatibleResourcePacks", incompat - GLES_PACK_ID)
        }
    }
}
