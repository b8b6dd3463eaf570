package com.prinetec.zalithlauncher.path

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Shared Json: unknown keys of remote APIs are ignored. */
val GLOBAL_JSON = Json { ignoreUnknownKeys = true }

/** Shared Ktor client for API calls. */
val GLOBAL_CLIENT = HttpClient(OkHttp)

/** OkHttp client for downloads and uploads. */
val DOWNLOAD_OKHTTP_CLIENT: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .build()
