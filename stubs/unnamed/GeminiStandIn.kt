// Stand-in for the Gemini web API (generativelanguage.googleapis.com v1beta generateContent):
// a JDK HTTP server on 127.0.0.1 that answers from what it was sent. It does no AI.
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.Base64

/**
 * Answers `POST /<model>:generateContent?key=<key>`: with [key] a reply naming the user text, the
 * system instruction and the image's size; with another key 400 and error.message; while [retryAfter] > 0, 429 with Retry-After.
 */
class GeminiStandIn(private val key: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    @Volatile var retryAfter = 0
    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply { server.createContext("/", ::answer); server.start() }
    fun stop() = server.stop(0)

    private fun answer(x: HttpExchange) = x.use {
        val (status, body) = when {
            x.requestMethod != "POST" || !x.requestURI.path.endsWith(":generateContent") -> 404 to error(404, "Not found", "NOT_FOUND")
            // Only a key in the query string passes; the real API also accepts it in the
            // x-goog-api-key header, which here gives 400.
            x.requestURI.query?.split('&')?.contains("key=$key") != true ->
                400 to error(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT")
            retryAfter > 0 -> {
                x.responseHeaders.add("Retry-After", retryAfter.toString())
                429 to error(429, "Resource has been exhausted (e.g. check quota).", "RESOURCE_EXHAUSTED")
            }
            else -> 200 to reply(JSONObject(x.requestBody.readBytes().decodeToString()))
        }
        val bytes = body.toString().toByteArray()
        x.responseHeaders.add("Content-Type", "application/json")
        x.sendResponseHeaders(status, bytes.size.toLong())
        x.responseBody.write(bytes)
    }

    private fun error(code: Int, message: String, status: String) =
        JSONObject().put("error", JSONObject().put("code", code).put("message", message).put("status", status))

    private fun reply(request: JSONObject): JSONObject {
        val parts = request.getJSONArray("contents").getJSONObject(0).getJSONArray("parts")
        var text = ""
        var imageBytes = 0
        for (i in 0 until parts.length()) {
            val part = parts.getJSONObject(i)
            if (part.has("text")) text = part.getString("text")
            part.optJSONObject("inlineData")?.let { imageBytes = Base64.getDecoder().decode(it.getString("data")).size }
        }
        val prompt = request.optJSONObject("systemInstruction")?.getJSONArray("parts")?.getJSONObject(0)?.getString("text")
        val answer = "Reply to \"$text\" following \"$prompt\" (image of $imageBytes bytes)"
        val content = JSONObject().put("role", "model").put("parts", JSONArray().put(JSONObject().put("text", answer)))
        return JSONObject().put("candidates", JSONArray().put(JSONObject().put("content", content).put("finishReason", "STOP")))
    }
}
