/*
 * Holds seven parameterless composable lambdas, each drawing one Material3 Icon from a drawable
 * paired with a string resource as its content description. They are properties of an object, so
 * each lambda is built once and every read returns that same instance. The painter and string are
 * looked up each time the lambda runs in composition, not when the object is initialised.
 */
package com.prinetec.zalithlauncher.filemanager.ui.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R

object ComposableSingletonsFmNavBars {
    /**
     * With no parameters or receiver, this fits any slot typed as a plain composable lambda.
     */
    internal val selectAllIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_select_all), contentDescription = stringResource(R.string.fm_select_all))
    }
    
    internal val clearSelectionIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_deselect), contentDescription = stringResource(R.string.fm_clear_selection))
    }
    
    /**
     * Each icon sets a non-null description, so accessibility services announce it instead of
     * treating it as decorative.
     */
    internal val rangeSelectHelpIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_swipe), contentDescription = stringResource(R.string.fm_range_select_help))
    }
    
    internal val backIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_keyboard_arrow_left), contentDescription = stringResource(R.string.fm_nav_back))
    }
    
    internal val forwardIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_keyboard_arrow_right), contentDescription = stringResource(R.string.fm_nav_forward))
    }
    
    internal val createIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_add), contentDescription = stringResource(R.string.control_editor_layers_create))
    }
    
    internal val parentIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_arrow_upward), contentDescription = stringResource(R.string.fm_nav_parent))
    }
}
