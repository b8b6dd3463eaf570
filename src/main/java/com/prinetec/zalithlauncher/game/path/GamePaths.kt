package com.prinetec.zalithlauncher.game.path

import com.prinetec.zalithlauncher.path.PathManager
import java.io.File

/** The current game home (`.minecraft`). */
fun getGameHome(): String = PathManager.DIR_GAME.absolutePath

/** The `versions` folder of [gameHome]. */
fun getVersionsHome(gameHome: String): String = File(gameHome, "versions").absolutePath

// Named apart from getGameHome() on the JVM.
@get:JvmName("currentGameHome")
val gameHome: String get() = getGameHome()

val versionsHome: String get() = getVersionsHome(gameHome)
