/*
 * Stand-in for the MMKV Android library (com.tencent.mmkv), whose native code is not available
 * here. Each store is an android SharedPreferences file of the context given to initialize();
 * Parcelable values are kept as the Base64 text of their parcel bytes.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

/**
 * Keeps each store in a private SharedPreferences file named after its ID and writes every change
 * at once with commit; Parcelable values are kept as Base64 of their parcel bytes, and mmkvWithID
 * throws until initialize has set the context.
 */
class MMKV private constructor(
    private val prefs: SharedPreferences
) : SharedPreferences by prefs, SharedPreferences.Editor {

    fun encode(key: String, value: Parcelable): Boolean {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return prefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).commit()
        } finally {
            parcel.recycle()
        }
    }

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val text = prefs.getString(key, null) ?: return null
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        @Suppress("UNCHECKED_CAST")
        val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun allKeys(): Array<String> = prefs.all.keys.toTypedArray()

    fun clearAll() {
        prefs.edit().clear().commit()
    }

    // SharedPreferences.Editor: every change is written at once.
    override fun putString(key: String, value: String?): SharedPreferences.Editor = apply { prefs.edit().putString(key, value).commit() }
    override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor = apply { prefs.edit().putStringSet(key, values).commit() }
    override fun putInt(key: String, value: Int): SharedPreferences.Editor = apply { prefs.edit().putInt(key, value).commit() }
    override fun putLong(key: String, value: Long): SharedPreferences.Editor = apply { prefs.edit().putLong(key, value).commit() }
    override fun putFloat(key: String, value: Float): SharedPreferences.Editor = apply { prefs.edit().putFloat(key, value).commit() }
    override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor = apply { prefs.edit().putBoolean(key, value).commit() }
    override fun remove(key: String): SharedPreferences.Editor = apply { prefs.edit().remove(key).commit() }
    override fun clear(): SharedPreferences.Editor = apply { clearAll() }
    override fun commit(): Boolean = true
    override fun apply() {}

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext ?: context
            // Returns the files folder itself, unlike MMKV, whose initialize returns its mmkv
            // subfolder.
            return context.filesDir.absolutePath
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val ctx = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            return MMKV(ctx.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
        }
    }
}
