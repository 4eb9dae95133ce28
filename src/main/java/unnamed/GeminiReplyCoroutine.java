/*
 * Sends one text-plus-image prompt to a generateContent model endpoint and turns the answer into a
 * ResultBox holding either Success with the reply text or Failure with an Exception. invoke clones
 * the request fields through create and runs invokeSuspend at once; the body has no suspension
 * points and does all HTTP work inline. It builds the JSON body, POSTs it, then branches on the
 * status code. The connection is disconnected in a finally block on every path, and exceptions
 * from connecting, writing or parsing are returned as Failure instead of propagating.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GeminiReplyCoroutine extends SuspendBlock implements Function2 {
    /**
     * Request inputs, copied unchanged into each instance that create makes; baseUrl and
     * systemPrompt may be null and then fall back to defaults.
     */
    public final double temperature;
    public final String apiKey;
    public final String systemPrompt;
    public final String userText;
    public final String model;
    public final String imageBase64;
    public final String baseUrl;

    public GeminiReplyCoroutine(String apiKey, String model, String systemPrompt, String userText,
                                String imageBase64, double temperature, String baseUrl, ContinuationParam completion) {
        super(2, completion);
        this.apiKey = apiKey;
        this.model = model;
        this.systemPrompt = systemPrompt;
        this.userText = userText;
        this.imageBase64 = imageBase64;
        this.temperature = temperature;
        this.baseUrl = baseUrl;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ScopeHolder holder = (ScopeHolder) scope;
        // Runs on a fresh instance bound to the given completion, resumed with Unit because there
        // is no earlier result.
        return ((GeminiReplyCoroutine) create((ContinuationParam) completion, holder))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final ContinuationParam create(ContinuationParam completion, Object scope) {
        return new GeminiReplyCoroutine(apiKey, model, systemPrompt, userText, imageBase64, temperature, baseUrl, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            rf0.throwOnFailure(result);
            HttpURLConnection conn = null;
            try {
                // The key sits in the query string, so it is URL-encoded first; a '+' or '&' in it
                // would otherwise change the query.
                String encodedKey = URLEncoder.encode(apiKey, StandardCharsets.UTF_8.name());
                // The model name is appended directly to the base, so a custom baseUrl needs its
                // trailing slash; model m gives .../models/m:generateContent?key=...
                String endpoint = (baseUrl != null ? baseUrl : "https://generativelanguage.googleapis.com/v1beta/models/")
                        + model + ":generateContent?key=" + encodedKey;
                URLConnection conn0 = new URL(endpoint).openConnection();
                conn = (HttpURLConnection) conn0;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                // Connecting may take up to 30 s and each read up to 60 s; a timeout exception is
                // caught below and returned as Failure.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(60000);
                String sys = systemPrompt;
                // Only null selects the built-in prompt; any non-null string, even a blank one, is
                // sent as given.
                if (sys == null) {
                    sys = "You are a contextual reply assistant. You can see a screenshot from the user's screen. Generate a natural reply. Return ONLY the reply with no explanations.";
                }
                String u = userText;
                String b64 = imageBase64;
                double temp = temperature;
                // The resulting body has systemInstruction.parts[0].text holding the prompt,
                // contents[0] with role user and its parts, and generationConfig carrying the
                // temperature and a 2048 output-token cap.
                JSONObject requestBody = new JSONObject();
                JSONObject sysInstruction = new JSONObject();
                JSONArray sysParts = new JSONArray();
                JSONObject sysPartObj = new JSONObject();
                sysPartObj.put("text", sys);
                sysParts.put(sysPartObj);
                sysInstruction.put("parts", sysParts);
                requestBody.put("systemInstruction", sysInstruction);
                JSONArray contents = new JSONArray();
                JSONObject content = new JSONObject();
                content.put("role", "user");
                JSONArray parts = new JSONArray();
                // A blank user text adds no part, which leaves the image as the only user content.
                if (!StringsKt.isBlank(u)) {
                    JSONObject textPart = new JSONObject();
                    textPart.put("text", u);
                    parts.put(textPart);
                }
                // The image part is always added and always labelled image/jpeg; imageBase64 is
                // inserted unchanged as the data string.
                JSONObject imagePart = new JSONObject();
                JSONObject inlineData = new JSONObject();
                inlineData.put("mimeType", "image/jpeg");
                inlineData.put("data", b64);
                imagePart.put("inlineData", inlineData);
                parts.put(imagePart);
                content.put("parts", parts);
                contents.put(content);
                requestBody.put("contents", contents);
                JSONObject generationConfig = new JSONObject();
                generationConfig.put("temperature", temp);
                generationConfig.put("maxOutputTokens", 2048);
                requestBody.put("generationConfig", generationConfig);
                // Opening the output stream starts the connection. If the write throws,
                // closeFinally closes the stream and the error reaches the outer catch; otherwise
                // the stream is closed before the status is read.
                OutputStream os = conn.getOutputStream();
                try {
                    String bodyStr = requestBody.toString();
                    byte[] bytes = bodyStr.getBytes(Charsets.UTF_8);
                    os.write(bytes);
                } catch (Throwable t) {
                    try {
                        throw t;
                    } finally {
                        CloseableKt.closeFinally(os, t);
                    }
                }
                os.close();
                // A 2xx status is parsed, 429 reports the rate limit, 400 and 403 look for a JSON
                // error message, and every other code quotes the raw error body.
                int statusCode = conn.getResponseCode();
                if (statusCode >= 200 && statusCode < 300) {
                    StreamSource sh = StreamText.INSTANCE;
                    InputStream is = conn.getInputStream();
                    String responseStr = StreamText.readText(is);
                    JSONObject jsonResponse = new JSONObject(responseStr);
                    JSONArray candidates = jsonResponse.optJSONArray("candidates");
                    // Only the first candidate and its first part are read. A missing content
                    // object or an empty parts array gives "No content found"; a missing or empty
                    // candidates array gives "No candidates found".
                    if (candidates != null && candidates.length() > 0) {
                        JSONObject candidate = candidates.getJSONObject(0);
                        JSONObject candContent = candidate.optJSONObject("content");
                        JSONArray candParts = candContent != null ? candContent.optJSONArray("parts") : null;
                        if (candParts == null || candParts.length() <= 0) {
                            Throwable e = new Exception("No content found in response");
                            return new ResultBox(new Failure(e));
                        }
                        // optString yields an empty string when the part has no text, and the
                        // blank check below turns that into a Failure.
                        String replyText = candParts.getJSONObject(0).optString("text", "");
                        if (StringsKt.isBlank(replyText)) {
                            Throwable e2 = new Exception("Model returned empty response");
                            return new ResultBox(new Failure(e2));
                        }
                        // Fence lines are dropped only if they end with the fence: lines ```, hi,
                        // ``` become hi, while a first line ```json does not end with the fence
                        // and is kept.
                        if (replyText.startsWith("```")) {
                            List lines = StringsKt.lines(replyText);
                            ArrayList clean = new ArrayList(lines);
                            if (!clean.isEmpty() && StringsKt.endsWith((String) CollectionsKt.first(clean), "```", false)) {
                                clean.remove(0);
                            }
                            if (!clean.isEmpty() && StringsKt.endsWith((String) CollectionsKt.last(clean), "```", false)) {
                                clean.remove(clean.size() - 1);
                            }
                            // Lines are rejoined with a newline, no prefix or suffix, and limit
                            // -1, so nothing is truncated.
                            replyText = CollectionsKt.joinToString(clean, "\n", "", "", -1, "...", null);
                        }
                        String trimmed = StringsKt.trim((CharSequence) replyText).toString();
                        return new ResultBox(new Success(trimmed, false));
                    }
                    Throwable e3 = new Exception("No candidates found in response");
                    return new ResultBox(new Failure(e3));
                } else if (statusCode == 429) {
                    // Retry-After is parsed as whole seconds: 30 gives "Rate limit exceeded, retry
                    // after 30s", while a missing or non-numeric value gives the plain message.
                    String retryAfter = conn.getHeaderField("Retry-After");
                    Long retrySeconds = retryAfter != null ? StringsKt.toLongOrNull(retryAfter) : null;
                    String msg = retrySeconds != null
                            ? "Rate limit exceeded, retry after " + retrySeconds + "s"
                            : "Rate limit exceeded";
                    Throwable e4 = new Exception(msg);
                    return new ResultBox(new Failure(e4));
                } else {
                    if (statusCode == 400 || statusCode == 403) {
                        StreamSource sh2 = StreamText.INSTANCE;
                        // The error body's error.message is preferred and malformed JSON is
                        // ignored. An empty result falls back to "Invalid API key" for 403 or "Bad
                        // request" for 400, for example "HTTP 403: Invalid API key".
                        String errorBody = StreamText.readTextOrEmpty(conn.getErrorStream());
                        String reason = "";
                        try {
                            JSONObject errorJson = new JSONObject(errorBody);
                            JSONObject errObj = errorJson.optJSONObject("error");
                            if (errObj != null) {
                                String msgValue = errObj.optString("message", "");
                                if (msgValue != null) {
                                    reason = msgValue;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        if (reason.length() <= 0) {
                            if (statusCode == 403) {
                                reason = "Invalid API key";
                            } else {
                                reason = "Bad request";
                            }
                        }
                        Throwable e5 = new Exception("HTTP " + statusCode + ": " + reason);
                        return new ResultBox(new Failure(e5));
                    }
                    // Any other non-2xx code, such as 500, yields "HTTP 500: " followed by the raw
                    // error body.
                    StreamSource sh3 = StreamText.INSTANCE;
                    String errorBody2 = StreamText.readTextOrEmpty(conn.getErrorStream());
                    Throwable e6 = new Exception("HTTP " + statusCode + ": " + errorBody2);
                    return new ResultBox(new Failure(e6));
                }
            } catch (Exception e7) {
                Failure failure = new Failure(e7);
                return new ResultBox(failure);
            } finally {
                // Runs after every return and every exception, so the connection is released
                // whichever branch produced the result.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (Throwable t) {
            throw t;
        }
    }
}
