package com.android.support

import qdretrofit2.Call
import qdretrofit2.http.*
import selveria.RequestBody

interface ApiService {
    @GET("config")
    fun getPackageConfig(@Query("package") packageName: String, @Query("sign") sign: String): Call<PackageConfigResponse>?

    @POST("data")
    fun encryptapi(@Body body: RequestBody, @Header("token") token: String): Call<PackageConfigResponse>?
}
