/*
 * Holds eight zero-argument composable lambdas, one per download category, each handing
 * CategoryIcon a drawable id and a matching download_category string id. Because they are
 * top-level vals, every caller reuses one lambda instance per category. Changing a category's icon
 * or label means editing only its resource ids here.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.runtime.Composable
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.content.elements.CategoryIcon

val downloadCategoryGameIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_sports_esports_outlined,
        categoryNameId = R.string.download_category_game
    )
}

val downloadCategoryModpackIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_package_2_outlined,
        categoryNameId = R.string.download_category_modpack
    )
}

val downloadCategoryModIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_extension_outlined,
        categoryNameId = R.string.download_category_mod
    )
}

val downloadCategoryResourcePackIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_format_paint_outlined,
        categoryNameId = R.string.download_category_resource_pack
    )
}

val downloadCategorySavesIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_public,
        categoryNameId = R.string.download_category_saves
    )
}

val downloadCategoryShadersIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_lightbulb,
        categoryNameId = R.string.download_category_shaders
    )
}

/**
 * The by-id category pairs its name with the ic_card drawable. It takes no parameters, so its icon
 * is the same on every call.
 */
val downloadCategoryByIdIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_card,
        categoryNameId = R.string.download_category_by_id
    )
}

/**
 * Favorites uses the outlined heart drawable. Passing both ids in one call keeps the icon and the
 * name tied together.
 */
val downloadCategoryFavoritesIcon: @Composable () -> Unit = {
    CategoryIcon(
        iconId = R.drawable.ic_favorite_outlined,
        categoryNameId = R.string.download_category_favorites
    )
}
