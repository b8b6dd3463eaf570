package com.prinetec.zalithlauncher.game.path

import com.prinetec.zalithlauncher.path.PathManager
import java.io.File

/** The current game home (`.minecraft`). */
fun getGameHome(): String = PathManager.DIR_GAME.absolutePath

/** The `versions` folder of [gameHome]. */
fun getVersionsHome(gameHome: String): String = File(gameHome, "versions").absolutePath

val gameHome: String get() = getGameHome()

val versionsHome: String get() = getVersionsHome(gameHome)
