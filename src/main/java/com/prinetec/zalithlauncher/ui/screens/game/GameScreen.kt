/*
 * PLAIN STAND-IN for the game: the game itself is not rebuilt. A surface takes its place, drawing
 * the mouse pointer and listing the pointer events that the touchpad layer and the captured mouse
 * give it.
 */
package com.prinetec.zalithlauncher.ui.screens.game

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.ui.components.FloatingBall
import com.prinetec.zalithlauncher.ui.control.mouse.SimpleMouseCapture
import com.prinetec.zalithlauncher.ui.control.mouse.TouchpadLayer
import com.prinetec.zalithlauncher.ui.screens.game.elements.ComposableSingletonsGameBall

/**
 * The floating ball's position is kept under these keys in the launcher's MMKV store.
 */
private const val BALL_X = "gameBallX"
private const val BALL_Y = "gameBallY"
/**
 * At most this many recent events stay on screen.
 */
private const val EVENT_LINES = 8

/**
 * What a launch of [version] shows: the stand-in game surface, and the floating ball that opens the
 * game menu, whose item exits the game through [onExit].
 */
@Composable
fun GameScreen(version: Version, onExit: () -> Unit) {
    val context = LocalContext.current
    // The view whose window holds the mouse capture
    val gameView = remember(context) { (context as Activity).window.decorView }
    // The size is zero until the first layout, so a move before then clamps the pointer to the
    // top-left corner.
    var surfaceSize by remember { mutableStateOf(IntSize.Zero) }
    var pointer by remember { mutableStateOf(Offset.Zero) }
    val events = remember { mutableStateListOf<String>() }
    // Newest first: each event goes to index 0, and once there are nine lines the oldest one, at
    // the end, is dropped.
    fun show(event: String) {
        events.add(0, event)
        if (events.size > EVENT_LINES) events.removeAt(events.lastIndex)
    }
    // A relative move adds to the pointer, an absolute one replaces it, and both are clamped to
    // the surface: from (100, 50), a relative (-200, 10) gives (-100, 60), which is clamped to (0,
    // 60).
    fun movePointer(offset: Offset, absolute: Boolean) {
        val target = if (absolute) offset else pointer + offset
        pointer = Offset(
            target.x.coerceIn(0f, surfaceSize.width.toFloat()),
            target.y.coerceIn(0f, surfaceSize.height.toFloat())
        )
    }

    // The Box's measured size is the bound used to clamp the pointer.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).onSizeChanged { surfaceSize = it }) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCircle(color = Color.White, radius = 6.dp.toPx(), center = pointer)
        }
        // The version name, with the recent events under it, at the bottom-left.
        Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
            Text(text = version.versionName, color = Color.White, style = MaterialTheme.typography.titleMedium)
            events.forEach { Text(text = it, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall) }
        }
        // Taps and long presses log the pointer's current position, not the point that was
        // touched.
        TouchpadLayer(
            modifier = Modifier.fillMaxSize(),
            controlMode = AllSettings.mouseControlMode.state,
            onTap = { show("Click at ${pointer.x.toInt()}, ${pointer.y.toInt()}") },
            onLongPress = { show("Button down at ${pointer.x.toInt()}, ${pointer.y.toInt()}") },
            onLongPressEnd = { show("Button up") },
            onPointerMove = ::movePointer,
            onScrollGesture = { show("Scroll ${it.x.toInt()}, ${it.y.toInt()}") }
        )
        // Moves from the captured mouse are always relative.
        SimpleMouseCapture(view = gameView) { movePointer(it, false) }
        // The ball is last in the Box, so it is drawn on top and receives touches before the
        // touchpad layer beneath it.
        GameBall(onExit = onExit)
    }
}

/**
 * The floating ball: it can be dragged to a saved position, and a click toggles a menu whose
 * hidden parts all follow the same menuOpen flag, with the exit button calling onExit.
 */
@Composable
private fun GameBall(onExit: () -> Unit) {
    val ball = ComposableSingletonsGameBall
    // The position is read from MMKV once per composition and is (0, 0) when nothing is saved yet;
    // dragging only updates state until onSavePos writes both coordinates.
    var position by remember {
        mutableStateOf(Offset(launcherMMKV().getFloat(BALL_X, 0f), launcherMMKV().getFloat(BALL_Y, 0f)))
    }
    var menuOpen by remember { mutableStateOf(false) }
    FloatingBall(
        position = position,
        onPositionChanged = { position = it },
        onSavePos = { launcherMMKV().putFloat(BALL_X, position.x).putFloat(BALL_Y, position.y) },
        onClick = { menuOpen = !menuOpen }
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ball.menuIcon(menuOpen)
                AnimatedVisibility(visible = menuOpen, content = ball.memoryBarGap)
                AnimatedVisibility(visible = menuOpen, content = ball.memoryBar)
            }
            AnimatedVisibility(visible = menuOpen, content = ball.exitButtonTopGap)
            AnimatedVisibility(visible = menuOpen) {
                TextButton(onClick = onExit) { Text(stringResource(R.string.game_button_force_close)) }
            }
            AnimatedVisibility(visible = menuOpen, content = ball.exitButtonBottomGap)
        }
    }
}
