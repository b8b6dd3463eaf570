package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.version.installed.Version

/**
 * The icon of a version: its mod loader's image, or the game's for a vanilla version. A missing
 * version (null) gets the game's image, dimmed.
 */
@Composable
fun VersionIconImage(version: Version?, modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(loaderIcon(version?.versionInfo?.loaderInfo?.loader)),
        contentDescription = null,
        modifier = if (version == null) modifier.alpha(0.55f) else modifier
    )
}

/** The image of a mod loader; the game's image for none. */
internal fun loaderIcon(loader: ModLoader?): Int = when (loader) {
    ModLoader.FORGE -> R.drawable.img_anvil
    ModLoader.NEOFORGE -> R.drawable.img_loader_neoforge
    ModLoader.FABRIC -> R.drawable.img_loader_fabric
    ModLoader.LEGACY_FABRIC -> R.drawable.img_loader_legacy_fabric
    ModLoader.QUILT -> R.drawable.img_loader_quilt
    ModLoader.CLEANROOM -> R.drawable.img_loader_cleanroom
    else -> R.drawable.img_minecraft
}
