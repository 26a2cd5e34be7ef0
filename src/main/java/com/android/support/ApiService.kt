/*
 * Declares the two Retrofit calls: a GET of a package's config by name and sign, and a POST of a
 * raw body with a token header.
 */
package com.android.support

import retrofit2.Call
import retrofit2.http.*
import okhttp3.RequestBody

interface ApiService {
    @GET("config")
    fun getPackageConfig(@Query("package") packageName: String, @Query("sign") sign: String): Call<PackageConfigResponse>?

    @POST("data")
    fun encryptapi(@Body body: RequestBody, @Header("token") token: String): Call<PackageConfigResponse>?
}
