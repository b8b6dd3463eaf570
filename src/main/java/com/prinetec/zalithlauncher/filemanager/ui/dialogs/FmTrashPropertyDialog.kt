/*
 * Shows a read-only properties dialog for one recycle-bin entry, as a column of label/value rows
 * inside FmAlertDialog whose only button closes it. The caller passes the entry's data as
 * ready-made strings. For folders, an optional scan state can replace the size text with live
 * totals, file and folder counts, and a progress bar. Rows always appear in the same order: name,
 * source path, type, size details, then deletion time.
 */
package com.prinetec.zalithlauncher.filemanager.ui.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.ui.components.FmAlertDialog
import com.prinetec.zalithlauncher.filemanager.ui.components.PropertyRow
import com.prinetec.zalithlauncher.filemanager.viewmodel.DirScanUiState
import com.prinetec.zalithlauncher.utils.file.formatFileSize

/**
 * 文件管理器 - 回收站属性弹窗
 *
 * @param name         回收站条目的名称
 * @param sourcePath   回收站条目原来的路径
 * @param isDirectory  条目是否为文件夹
 * @param sizeText     条目大小
 * @param deletedText  删除时间文本
 * @param dirScan      文件夹总大小/文件数/文件夹数的异步扫描状态（仅回收站文件夹使用；为空或未扫描时显示共用的「大小」字段）
 * @param onDismiss    关闭弹窗
 */
@Composable
fun FmTrashPropertyDialog(
    name: String,
    sourcePath: String,
    isDirectory: Boolean,
    sizeText: String,
    deletedText: String,
    dirScan: DirScanUiState? = null,
    onDismiss: () -> Unit
) {
    // Stats are read once here and are null when no scan state is passed or the scan has not
    // produced results yet, which makes every folder row below use its fallback.
    val stats = dirScan?.stats

    FmAlertDialog(
        title = stringResource(R.string.fm_property),
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PropertyRow(
                    label = R.string.fm_new_name,
                    value = name
                )
                PropertyRow(
                    label = R.string.fm_property_source_path,
                    value = sourcePath
                )
                PropertyRow(
                    label = R.string.fm_property_type,
                    value = stringResource(
                        if (isDirectory) R.string.resource_pack_manage_type_folder else R.string.fm_new_file
                    )
                )
                // Each folder row picks its value in the same order: scan stats if present, else
                // the "calculating" text while running, else a fallback. For example, with dirScan
                // null, running is false, so size shows sizeText and both counts show "-".
                if (isDirectory) {
                    val running = dirScan?.running == true
                    // 总大小
                    PropertyRow(
                        label = R.string.fm_property_size,
                        value = if (stats != null) {
                            // Stats take precedence even while running is still true.
                            formatFileSize(stats.totalSize)
                        } else {
                            if (running) stringResource(R.string.fm_calculating) else sizeText
                        }
                    )
                    // 文件数
                    PropertyRow(
                        label = R.string.fm_property_files,
                        value = stats?.fileCount?.toString()
                            ?: if (running) stringResource(R.string.fm_calculating) else "-"
                    )
                    // 文件夹数
                    PropertyRow(
                        label = R.string.fm_property_folders,
                        value = stats?.dirCount?.toString()
                            ?: if (running) stringResource(R.string.fm_calculating) else "-"
                    )
                    // The bar has no progress value, so it is indeterminate. It shows whenever the
                    // scan runs, even if stats already fill the rows.
                    if (running) {
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                        )
                    }
                } else {
                    // Files ignore dirScan entirely and always show the caller's size text.
                    PropertyRow(
                        label = R.string.fm_property_size,
                        value = sizeText
                    )
                }
                PropertyRow(
                    label = R.string.fm_property_deleted_at,
                    value = deletedText
                )
            }
        },
        confirmText = stringResource(R.string.generic_close),
        onConfirm = onDismiss
    )
}
