/*
 * Keeps the file manager's navigation, selection and clipboard state, and runs its disk
 * operations. Navigation moves folders between a back stack and a forward stack, and show() clears
 * the selection and lists the new folder. Every disk operation goes through runOp, which records a
 * failure in error and then relists the folder and the trash even after a failure. A folder scan
 * runs separately and is cancelled by the next scan, so dirScan only ever shows the latest one.
 */
package com.prinetec.zalithlauncher.filemanager.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.filemanager.logic.FmTrash
import com.prinetec.zalithlauncher.filemanager.logic.compress
import com.prinetec.zalithlauncher.filemanager.logic.copyInto
import com.prinetec.zalithlauncher.filemanager.logic.createEntry
import com.prinetec.zalithlauncher.filemanager.logic.extract
import com.prinetec.zalithlauncher.filemanager.logic.listEntries
import com.prinetec.zalithlauncher.filemanager.logic.moveInto
import com.prinetec.zalithlauncher.filemanager.logic.renameFile
import com.prinetec.zalithlauncher.filemanager.logic.scanDir
import com.prinetec.zalithlauncher.filemanager.logic.shareFile
import com.prinetec.zalithlauncher.filemanager.logic.uniqueFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File

/**
 * The file manager's folder, history, selection, clipboard and trash. Disk work runs on the IO
 * dispatcher; each returns its Job, after which the listing is fresh. What that work changes is
 * kept in StateFlows, the rest (changed by the UI only) in Compose state.
 */
class FileManagerViewModel(startDir: File, private val trash: FmTrash) : ViewModel() {
    /**
     * The setters are private, so the UI changes these only through the methods below.
     */
    var dir by mutableStateOf(startDir); private set
    var selection by mutableStateOf(emptySet<File>()); private set
    var clipboard by mutableStateOf(emptyList<File>()); private set
    var cutMode by mutableStateOf(false); private set

    /**
     * The first listing runs synchronously, on whichever thread creates the view model.
     */
    private val _entries = MutableStateFlow(listEntries(startDir))
    val entries = _entries.asStateFlow()
    private val _trashItems = MutableStateFlow(trash.items())
    val trashItems = _trashItems.asStateFlow()
    /**
     * Null until the first scan.
     */
    private val _dirScan = MutableStateFlow<DirScanUiState?>(null)
    val dirScan = _dirScan.asStateFlow()
    /** The message of the last failed operation, shown until set back to null. */
    val error = MutableStateFlow<String?>(null)

    /**
     * These are state lists, so canGoBack and canGoForward recompose their readers.
     */
    private val backStack = mutableStateListOf<File>()
    private val forwardStack = mutableStateListOf<File>()
    /**
     * The last toggled entry or the end of the last range, and null until one of those happens. It
     * is not reset on navigation.
     */
    private var rangeAnchor: File? = null
    private var scanJob: Job? = null

    val canGoBack get() = backStack.isNotEmpty()
    val canGoForward get() = forwardStack.isNotEmpty()

    fun open(folder: File) {
        // Opening drops the forward history. For example, going A to B, back to A, then opening C
        // loses B from forward.
        backStack.add(dir)
        forwardStack.clear()
        show(folder)
    }

    fun goBack() {
        forwardStack.add(dir)
        // Pops the top of the stack and throws on an empty stack, so callers check canGoBack
        // first.
        show(backStack.removeAt(backStack.lastIndex))
    }

    fun goForward() {
        backStack.add(dir)
        show(forwardStack.removeAt(forwardStack.lastIndex))
    }

    fun goParent() {
        dir.parentFile?.let(::open)
    }

    private fun show(folder: File) {
        dir = folder
        // The selection holds files of the previous folder, so it is cleared.
        selection = emptySet()
        refresh()
    }

    /**
     * Also called from runOp on the IO dispatcher. StateFlow values can be set from any thread.
     */
    fun refresh() {
        _entries.value = listEntries(dir)
        _trashItems.value = trash.items()
    }

    fun toggleSelection(file: File) {
        // Unselecting also moves the anchor, so the next range starts from this file either way.
        selection = if (file in selection) selection - file else selection + file
        rangeAnchor = file
    }

    /** Selects every entry between the last toggled one and [file]. */
    fun selectRange(file: File) {
        val files = entries.value.map { it.file }
        val end = files.indexOf(file)
        val start = files.indexOf(rangeAnchor).takeIf { it >= 0 } ?: end
        // The range is added, never removed. For files [a, b, c, d] with anchor b, a long press on
        // d adds b, c, d. When the anchor is not listed, only file is added.
        selection = selection + files.subList(minOf(start, end), maxOf(start, end) + 1)
        rangeAnchor = file
    }

    fun selectAll() {
        // Replaces any earlier selection with the whole listing.
        selection = entries.value.map { it.file }.toSet()
    }

    fun clearSelection() {
        selection = emptySet()
    }

    fun copy(files: Collection<File>) = toClipboard(files, cut = false)

    fun cut(files: Collection<File>) = toClipboard(files, cut = true)

    private fun toClipboard(files: Collection<File>, cut: Boolean) {
        // Stores a list copy of the selected files.
        clipboard = files.toList()
        cutMode = cut
        selection = emptySet()
    }

    /** Copies or moves the clipboard into the current folder; a cut clipboard empties. */
    fun paste(): Job {
        val files = clipboard
        val moving = cutMode
        val target = dir
        // The clipboard, mode and folder are snapshotted before launch because the UI can change
        // them while the work runs. A cut clipboard is emptied at once, before the move finishes.
        if (moving) clipboard = emptyList()
        return runOp { files.forEach { if (moving) moveInto(it, target) else copyInto(it, target) } }
    }

    fun delete(files: Collection<File>): Job {
        selection = emptySet()
        // Moves files to the trash instead of removing them, and the refresh in runOp then lists
        // the new trash items.
        return runOp { files.forEach { trash.moveToTrash(it) } }
    }

    fun rename(file: File, newName: String) = runOp { renameFile(file, newName) }

    fun create(name: String, folder: Boolean) = runOp { createEntry(dir, name, folder) }

    /** Zips [file] beside itself as `<name>.zip`. */
    fun compress(file: File) = runOp {
        // A folder keeps its whole name, while a file loses its extension, so "world.dat" becomes
        // "world.zip" in the same folder.
        val name = if (file.isDirectory) file.name else file.nameWithoutExtension
        compress(listOf(file), uniqueFile(file.parentFile, "$name.zip"))
    }

    /** Unpacks [archive] into a new folder beside it named after it. */
    fun extract(archive: File) = runOp { extract(archive, uniqueFile(archive.parentFile, archive.nameWithoutExtension)) }

    fun saveText(file: File, text: String) = runOp { file.writeText(text) }

    /**
     * Going through runOp means a sharing failure appears in error like a disk failure does.
     */
    fun share(context: Context, file: File) = runOp { shareFile(context, file, context.cacheDir) }

    /** Scans [folder]'s size and counts; [dirScan] is running until the result is in. */
    fun scan(folder: File): Job {
        // Only the latest scan may publish, and the ensureActive check below drops the result of a
        // cancelled one.
        scanJob?.cancel()
        // Set before the launch so the dialog shows calculating at once.
        _dirScan.value = DirScanUiState(stats = null, running = true)
        return viewModelScope.launch(Dispatchers.IO) {
            val stats = scanDir(folder)
            ensureActive()
            _dirScan.value = DirScanUiState(stats = stats, running = false)
        }.also { scanJob = it }
    }

    private fun runOp(block: () -> Unit): Job = viewModelScope.launch(Dispatchers.IO) {
        // Any throwable is caught, and its message is used, or its toString when the message is
        // null. A later failure replaces the earlier message.
        runCatching(block).onFailure { error.value = it.message ?: it.toString() }
        // Runs after a failure too, so partly done work still shows in the listing.
        refresh()
    }
}
