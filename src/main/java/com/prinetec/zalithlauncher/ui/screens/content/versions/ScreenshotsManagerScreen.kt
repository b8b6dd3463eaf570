/*
 * Shows the images in a game version's screenshots folder as an adaptive grid of cards, where each
 * can be opened in an external viewer, or several can be selected and deleted.
 * ScreenshotsManagerScreen keeps two state lists, the listed items and the selected subset, and
 * both are reset when the game directory changes. Every change on disk is followed by a new
 * listScreenshots call, which rebuilds the items. Selection mode has no flag of its own: it is on
 * whenever the selected list is non-empty, and each cell switches its tap action on it. Each cell
 * decodes its file away from the main thread and shows a placeholder icon until the picture is
 * ready.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.logic.FmShareProvider
import com.prinetec.zalithlauncher.game.version.installed.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

private val lambdaExportIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_file_export_outlined),
        contentDescription = stringResource(R.string.screenshots_manage_export)
    )
}

private val lambdaSortIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_sort),
        contentDescription = stringResource(R.string.sort_by)
    )
}

/**
 * The text color is read from LocalContentColor when this runs, so the label follows the content
 * color of whatever container hosts it, at a fixed 12sp.
 */
val lambdaSearchText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.generic_search),
        style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
    )
}

val lambdaDeleteIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_delete_outlined),
        contentDescription = null
    )
}

private val lambdaSelectAllIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_select_all),
        contentDescription = null
    )
}

private val lambdaDeselectIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_deselect),
        contentDescription = null
    )
}

private val lambdaRefreshIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_refresh),
        contentDescription = stringResource(R.string.generic_refresh)
    )
}

/** One screenshot file. */
data class ScreenshotInfo(val file: File)

/** Opens [item] in the device's image viewer. */
fun openScreenshot(context: Context, item: ScreenshotInfo) {
    /**
     * NEW_TASK lets startActivity work from a context that is not an Activity, and the read grant
     * lets the viewer open the content URI from FmShareProvider without direct access to the app's
     * files.
     */
    context.startActivity(
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(FmShareProvider.uriFor(context, item.file), "image/*")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )
}

/** The images in the `screenshots` folder of [gameDir], newest first. */
internal fun listScreenshots(gameDir: File): List<ScreenshotInfo> =
    File(gameDir, "screenshots").listFiles { file -> file.isFile && file.extension.lowercase() in setOf("png", "jpg", "jpeg") }
        .orEmpty()
        .sortedByDescending { it.lastModified() }
        .map(::ScreenshotInfo)

/**
 * A screenshot's cell: its picture and file name. A tap opens it, or toggles its selection while
 * selecting; a long press toggles the selection.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ScreenshotItemLayout(
    item: ScreenshotInfo,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    selectionToggle: () -> Unit,
    openAction: () -> Unit
) {
    // Keyed on item, so the decode restarts for a different file. The value stays null until
    // decoding finishes, and also stays null if BitmapFactory returns null for a file it cannot
    // decode.
    val picture by produceState<ImageBitmap?>(null, item) {
        value = withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(item.file.path)?.asImageBitmap()
        }
    }
    // With nothing selected, a tap opens the file. After a long press selects one cell, the screen
    // passes isSelectionMode = true, so taps on every cell toggle selection instead.
    Card(
        modifier = Modifier.combinedClickable(
            onClick = if (isSelectionMode) selectionToggle else openAction,
            onLongClick = selectionToggle
        ),
        colors = if (isSelected) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors()
    ) {
        // The fixed 16:9 box keeps each cell the same height before and after its picture loads,
        // and Crop fills that box whatever the image's own ratio.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            picture?.let {
                Image(bitmap = it, contentDescription = item.file.name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            } ?: Icon(
                painter = painterResource(R.drawable.ic_image_outlined),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center)
            )
            // The checkbox ignores the value it is given and just toggles, so it stays consistent
            // with the screen's selected list.
            if (isSelectionMode) {
                Checkbox(checked = isSelected, onCheckedChange = { selectionToggle() }, modifier = Modifier.align(Alignment.TopEnd))
            }
        }
        Text(text = item.file.name, maxLines = 1, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(8.dp))
    }
}

/** The screenshots of [version]: a grid to open them, or to select and delete some. */
@Composable
fun ScreenshotsManagerScreen(version: Version) {
    val context = LocalContext.current
    val gameDir = version.getGameDir()
    // The folder is listed during composition, on the calling thread. Keying remember on gameDir
    // discards both lists when another version's directory is shown.
    var items by remember(gameDir) { mutableStateOf(listScreenshots(gameDir)) }
    // Entries compare by their File because ScreenshotInfo is a data class. That lets fresh
    // entries from a relist match old ones in the filter, minus and plus below.
    var selected by remember(gameDir) { mutableStateOf(emptyList<ScreenshotInfo>()) }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.End
        ) {
            // These icons have no description of their own, so their buttons carry it.
            val selectAll = stringResource(R.string.fm_select_all)
            val deselect = stringResource(R.string.generic_clear)
            val delete = stringResource(R.string.generic_delete)
            // Selecting all copies the current items list, so selection mode turns on for every
            // cell.
            IconButton(
                onClick = { selected = items },
                enabled = items.isNotEmpty(),
                modifier = Modifier.semantics { contentDescription = selectAll }
            ) { lambdaSelectAllIcon() }
            IconButton(
                onClick = { selected = emptyList() },
                enabled = selected.isNotEmpty(),
                modifier = Modifier.semantics { contentDescription = deselect }
            ) { lambdaDeselectIcon() }
            // Each selected file is deleted, then the folder is listed again. A file whose delete
            // returns false is still on disk, so it shows up again after the relist.
            IconButton(
                onClick = {
                    selected.forEach { it.file.delete() }
                    selected = emptyList()
                    items = listScreenshots(gameDir)
                },
                enabled = selected.isNotEmpty(),
                modifier = Modifier.semantics { contentDescription = delete }
            ) { lambdaDeleteIcon() }
            // Refresh rereads the folder and keeps only selections that still exist. For example,
            // if a.png and b.png are selected and b.png was removed elsewhere, the selection
            // becomes just a.png.
            IconButton(onClick = {
                items = listScreenshots(gameDir)
                selected = selected.filter { it in items }
            }) { lambdaRefreshIcon() }
        }
        // The message shows above the grid, which is still composed but with zero cells.
        if (items.isEmpty()) {
            Text(text = stringResource(R.string.screenshots_manage_no_screenshots), modifier = Modifier.padding(12.dp))
        }
        // Built from the current lists on each recomposition, with selection mode derived from
        // whether anything is selected.
        val itemContent = ScreenshotGridItemContent(
            items = items,
            selected = selected,
            isSelectionMode = selected.isNotEmpty(),
            removeFromSelected = { selected = selected - it },
            addToSelected = { selected = selected + it },
            context = context
        )
        // Adaptive fits as many columns of at least 160dp as the width allows. On a 360dp screen,
        // 336dp remains after the 12dp padding on each side, and (336 + 8) / (160 + 8) gives 2
        // columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by path keeps each cell's state, including its decoded picture, attached to
            // the same file when a delete or refresh reorders the list.
            items(items.size, key = { items[it].file.path }) { index -> itemContent(this, index) }
        }
    }
}
