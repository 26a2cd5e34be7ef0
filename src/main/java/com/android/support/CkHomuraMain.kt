/*
 * Starts a floating menu once per process, after two network steps. The first step loads a config
 * for the app's package. The second posts an asset's text to another endpoint and merges the
 * returned result into that config. Start runs both steps one after the other on the main
 * dispatcher, each step sets its own flag in apiCalllist, and combining the two flags triggers
 * showmenu. Both steps share packageConfigResponse, which Handerror overwrites with a fixed
 * fallback when a request yields nothing usable.
 */
package com.android.support

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object CkHomuraMain {

    /**
     * Replaced on every Start call, so showmenu and Handerror use the Activity passed most
     * recently.
     */
    lateinit var mcontext: Activity
    lateinit var packageConfigResponse: PackageConfigResponse
    private lateinit var loginverification: Loginverification
    private lateinit var service: ApiService

    // 标志变量
    private var hasStarted = false

    // API调用状态列表
    private val apiCalllist = ArrayList<MutableStateFlow<Boolean>>()

    /**
     * Loads the native library before text() or any other external function is called. One flag
     * per request: index 0 is fetchConfig, index 1 is decryptdata.
     */
    init {
        System.loadLibrary("qingdi")
        // 添加两个API调用状态
        apiCalllist.add(MutableStateFlow(false))
        apiCalllist.add(MutableStateFlow(false))
    }

    @JvmStatic
    fun Start(context: Activity) {
        this.mcontext = context
        this.loginverification = Loginverification(context)

        // Only the first Start triggers the fetch and the menu; later calls just swap the Activity
        // and the Loginverification.
        if (!hasStarted) {
            hasStarted = true

            val sharedpref: SharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
            // A missing "useMenu" key counts as true, so the menu loads unless the flag was saved
            // as false.
            if (sharedpref.getBoolean("useMenu", true)) {
                GlobalScope.launch(Dispatchers.Main) {
                    // Both are suspend calls run in sequence, so decryptdata starts only after
                    // fetchConfig has set packageConfigResponse and its flag.
                    fetchConfig()
                    decryptdata()

                    // 等待所有API调用完成
                    val allApiCallsCompleted = combine(
                        apiCalllist[0],
                        apiCalllist[1]
                    ) { completed1, completed2 ->
                        completed1 && completed2
                    }

                    // 订阅组合后的Flow，在所有API调用完成后显示菜单
                    allApiCallsCompleted.collect { allCompleted ->
                        if (allCompleted) {
                            // Both flags are already true when collecting begins, so the first
                            // combined value opens the menu; the collect itself never finishes
                            // because StateFlows never complete.
                            showmenu()
                        }
                    }
                }
            }
        }
    }

    private external fun CheckOverlayPermission(context: Context)

    private fun showmenu() {
        loginverification.startinit() // 启动验证初始化
        val menu = CkHomuraMenu(mcontext)
        menu.SetWindowManagerActivity()
        menu.ShowMenu()
    }

    private suspend fun fetchConfig() {
        val baoming = mcontext.packageName
        // Index 4 of the native array is sent as the sign argument and index 3 is the base URL;
        // each text() call crosses JNI again.
        val sign = text()[4]
        val baseUrl = text()[3]

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        service = retrofit.create(ApiService::class.java)

        try {
            // execute() blocks, so it runs on the IO dispatcher. A null body keeps the previous
            // packageConfigResponse.
            // On a first start there is none, so it takes the fallback config.
            val response = withContext(Dispatchers.IO) {
                service.getPackageConfig(baoming, sign)?.execute()?.body()
            }

            if (response != null) {
                packageConfigResponse = response
            } else if (!::packageConfigResponse.isInitialized) {
                Handerror()
            }
        } catch (e: Exception) {
            // Network or parsing failures also take the fallback, and the flag below is set either
            // way, so the menu still appears.
            Handerror()
        }

        // 设置第一个API调用状态为已完成
        apiCalllist[0].value = true
    }

    suspend fun decryptdata() {
        val inputStream: InputStream = mcontext.assets.open("qd")
        val reader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        var line: String?
        while (withContext(Dispatchers.IO) {
                reader.readLine()
            }.also { line = it } != null) {
            stringBuilder.append(line)
        }
        withContext(Dispatchers.IO) {
            reader.close()
        }

        val client = OkHttpClient()

        val retrofit = Retrofit.Builder()
            .baseUrl(text()[15])
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(ApiService::class.java)
        // Stays the literal string "null" if Loginverification.getuser throws.
        var token = "null"
        try {
            token = Loginverification.getuser("token")
        } catch (e: Exception) {
            // 获取失败时保留默认值
        }

        try {
            val mediaType = "text/plain".toMediaTypeOrNull()
            val body = stringBuilder.toString().toRequestBody(mediaType)
            val response = withContext(Dispatchers.IO) {
                service.encryptapi(body, token)?.execute()?.body()
            }

            if (response != null) {
                // Only the result field is taken from the reply; the other values from fetchConfig
                // stay as they are.
                packageConfigResponse.result = response.result
            } else {
                // This replaces the whole config, including the values from fetchConfig.
                Handerror()
            }
        } catch (e: Exception) {
            // 请求异常时仅标记完成
        }

        // 设置第二个API调用状态为已完成
        apiCalllist[1].value = true
    }

    fun Handerror() {
        // Code 404 with a maintenance notice. The toast needs the main thread, which holds because
        // both callers return from withContext before calling this.
        packageConfigResponse = PackageConfigResponse(
            404, "0", "1", "0", 0, "",
            "", "异常公告", "0", "服务器正在维护中，请稍后再试", "0", "0"
        )
        Toast.makeText(mcontext, "检查一下网络配置", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    external fun text(): Array<String>
}
