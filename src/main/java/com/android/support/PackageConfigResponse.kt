package com.android.support

/** The app's package config, as Gson reads it. */
class PackageConfigResponse(
    val code: Int, val status: String, val version: String, val forceUpdate: String, val versionCode: Int,
    val updateUrl: String, var result: String, val noticeTitle: String, val showNotice: String,
    val noticeText: String, val showUpdate: String, val needLogin: String
)
