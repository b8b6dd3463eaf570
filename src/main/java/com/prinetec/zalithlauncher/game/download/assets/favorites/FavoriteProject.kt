package com.prinetec.zalithlauncher.game.download.assets.favorites

import android.os.Parcel
import android.os.Parcelable
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.tencent.mmkv.MMKV

/**
 * A followed project as stored: its data when it was saved or last refreshed, and when it was
 * followed.
 */
data class FavoriteProject(
    val projectId: String,
    val classes: PlatformClasses,
    val title: String,
    val summary: String,
    val slug: String,
    val followedAt: Long
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(projectId)
        dest.writeString(classes.name)
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeString(slug)
        dest.writeLong(followedAt)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FavoriteProject> {
            override fun createFromParcel(source: Parcel) = FavoriteProject(
                source.readString()!!,
                PlatformClasses.valueOf(source.readString()!!),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<FavoriteProject>(size)
        }
    }
}

/** A favourite's identity: the platform and its project id there. */
data class FavoriteKey(val platform: Platform, val projectId: String)

/** A favourite as the repository holds it. */
data class FavoriteEntry(val key: FavoriteKey, val project: FavoriteProject)

/** The store of [platform]'s favourites, keyed by project id. */
fun favoritesMMKV(platform: Platform): MMKV = MMKV.mmkvWithID("favorites_${platform.name.lowercase()}")
