/*
 * Provides the body of the select-output button on the export file screen as one top-level lambda,
 * so every recomposition reuses the same instance.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions.export

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R

internal val selectOutputButtonContent: @Composable RowScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A single lookup gives both the icon's description and the label, so the two always
        // match.
        val contentDesc = stringResource(R.string.versions_export_pack_select_output)
        Icon(painter = painterResource(R.drawable.ic_file_export_outlined), contentDescription = contentDesc)
        Text(text = contentDesc)
    }
}
