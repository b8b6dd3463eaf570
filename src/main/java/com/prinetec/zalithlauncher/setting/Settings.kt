package com.prinetec.zalithlauncher.setting

import android.view.KeyEvent
import androidx.compose.runtime.mutableIntStateOf
import com.prinetec.zalithlauncher.setting.enums.MirrorSourceType
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.tencent.mmkv.MMKV

/** The launcher's own key-value store. */
fun launcherMMKV(): MMKV = MMKV.mmkvWithID("launcher")

/**
 * One persisted setting. [state] reads the stored value and, inside composition, is
 * observed: a [save] recomposes its readers.
 */
abstract class SettingUnit<T>(val key: String, val defaultValue: T) {
    private val changes = mutableIntStateOf(0)

    protected abstract fun MMKV.read(): T
    protected abstract fun MMKV.write(value: T)

    val state: T
        get() {
            changes.intValue
            return launcherMMKV().read()
        }

    fun save(value: T) {
        launcherMMKV().write(value)
        changes.intValue++
    }
}

class StringSetting(key: String, defaultValue: String) : SettingUnit<String>(key, defaultValue) {
    override fun MMKV.read(): String = getString(key, defaultValue) ?: defaultValue
    override fun MMKV.write(value: String) { putString(key, value) }
}

class IntSetting(key: String, defaultValue: Int) : SettingUnit<Int>(key, defaultValue) {
    override fun MMKV.read(): Int = getInt(key, defaultValue)
    override fun MMKV.write(value: Int) { putInt(key, value) }
}

class BooleanSetting(key: String, defaultValue: Boolean) : SettingUnit<Boolean>(key, defaultValue) {
    override fun MMKV.read(): Boolean = getBoolean(key, defaultValue)
    override fun MMKV.write(value: Boolean) { putBoolean(key, value) }
}

class EnumSetting<E : Enum<E>>(key: String, defaultValue: E, private val values: Array<E>) : SettingUnit<E>(key, defaultValue) {
    override fun MMKV.read(): E = getString(key, null)?.let { name -> values.firstOrNull { it.name == name } } ?: defaultValue
    override fun MMKV.write(value: E) { putString(key, value.name) }
}

object AllSettings {
    /** File name of the active control layout in the control layouts folder. */
    val controlLayout = StringSetting("controlLayout", "")
    /** Key code of the physical key that opens the input method. */
    val physicalKeyImeCode = IntSetting("physicalKeyImeCode", KeyEvent.KEYCODE_UNKNOWN)
    val gameDownloadSource = EnumSetting("gameDownloadSource", MirrorSourceType.OFFICIAL, MirrorSourceType.entries.toTypedArray())
    val showSponsorship = BooleanSetting("showSponsorship", true)
    /** Renderer id; blank means the default one. */
    val renderer = StringSetting("renderer", "")
    val mouseControlMode = EnumSetting("mouseControlMode", MouseControlMode.SLIDE, MouseControlMode.entries.toTypedArray())
}
