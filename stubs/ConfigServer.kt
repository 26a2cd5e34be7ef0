// Stand-in for the app's server at QINGDI_URL: config answers a package's config from packages.json when
// its sign matches, else 404; data, the licence service behind the login token, always refuses.
package stubs

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI

object ConfigServer {
    val requests = ArrayList<String>()

    fun start(): HttpServer {
        val packages = JsonParser.parseString(File("stubs/packages.json").readText()).asJsonObject
        val server = HttpServer.create(URI(System.getenv("QINGDI_URL")).run { InetSocketAddress(host, port) }, 0)
        server.createContext("/config") {
            val query = it.requestURI.query.split("&").associate { p -> p.substringBefore("=") to p.substringAfter("=") }
            val entry = packages.getAsJsonObject(query["package"])?.takeIf { p -> p["sign"].asString == query["sign"] }
            val answer = entry?.get("config")?.toString()?.toByteArray()
            val status = if (answer == null) 404 else 200
            requests += "config ${it.requestURI.query}: $status"
            it.sendResponseHeaders(status, answer?.size?.toLong() ?: -1)
            answer?.let(it.responseBody::write)
            it.close()
        }
        server.createContext("/data") {
            requests += "data token=${it.requestHeaders.getFirst("token")} ${String(it.requestBody.readBytes())}"
            it.sendResponseHeaders(403, -1)
            it.close()
        }
        server.start()
        return server
    }
}
