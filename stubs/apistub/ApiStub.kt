// Stand-in for the app's API server, which can't be had here: the host-app REST API
// ({base}/sdk/v2/public/), the SDK REST API ({api_root_url}/sdk/v2/), the websocket
// ({websocket_root_url}/v2) and the recovery-certificate files, served over HTTPS/WSS by okhttp's
// MockWebServer with the certificate in tls/. The state lives in memory, seeded from seed.json; the
// care team acts through lines on standard input (HELP).
@file:Suppress("UNCHECKED_CAST")

package apistub

import com.squareup.moshi.Moshi
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.io.File
import java.net.InetAddress
import java.security.Key
import java.security.KeyFactory
import java.security.KeyStore
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

typealias Obj = MutableMap<String, Any?>

const val HELP = "commands: msg <stream> <text> | typing <stream> | video <stream> | encounter <stream> <state|end> | plan <stream> | " +
    "assessment <stream> <name> | navigate <stream> <other stream> | video_now <stream>"
private const val PASSWORD = "apistub" // of tls/server.p12 and tls/trust.p12
private val WORDS = setOf("profile", "dependents", "customer", "streams", "messages", "encounters", "video_sessions", "devices",
    "android", "sessions", "action_messages", "submissions", "surveys", "rte", "benefit_check", "analytics")
private val LOCKED = setOf("id", "credential_id", "type", "password", "dependents", "streams", "payor_plans", "tracker_id")

class ApiStub(private val dir: File = File("stubs/apistub")) {
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** The live state: seed.json's content as changed by the requests and the console. */
    val data: Obj = obj(norm(json.fromJson(File(dir, "seed.json").readText())))
    private val server = MockWebServer()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    private val sockets = mutableMapOf<WebSocket, Obj>()
    private val revoked = mutableSetOf<String>()
    private val images = mutableMapOf<String, ByteArray>()
    private var seq = 1000
    private val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(
        File(dir, "session_key.pem").readLines().filterNot { it.startsWith("-----") }.joinToString("")))) as RSAPrivateCrtKey
    private val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(key.modulus, key.publicExponent))
    private val keyStore = KeyStore.getInstance("PKCS12").apply {
        File(dir, "tls/server.p12").inputStream().use { load(it, PASSWORD.toCharArray()) }
    }
    private val sdk get() = data["sdk"] as Map<String, Any?>
    private val users get() = list("users")
    private val streams get() = list("streams")
    private val messages get() = list("messages")

    val baseUrl get() = "https://localhost:${server.port}"

    fun start(port: Int = 8443) {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
        server.useHttps(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                synchronized(data) { runCatching { route(request) }.getOrElse { error(400, it.toString()) } }
        }
        server.start(InetAddress.getByName("localhost"), port)
    }

    fun shutdown() {
        timer.shutdownNow()
        server.shutdown()
    }

    /** A care-team console line (HELP), turned into the websocket events the app listens for. */
    fun command(line: String): String = synchronized(data) {
        val w = line.trim().split(Regex("\\s+"), limit = 3)
        val st = streams.find { it["id"] == w.getOrNull(1) } ?: return HELP
        val enc = st["active_encounter"] as Obj?
        val doc = person(enc?.get("doctor")) ?: list("doctors").first()
        val sent = when (w[0]) {
            "msg" -> {
                val id = newId()
                messages += mutableMapOf("id" to id, "stream_id" to st["id"], "sender" to doc["id"], "message_type" to "message",
                    "body" to (w.getOrNull(2) ?: return HELP), "created_at" to now())
                push(st, "message:added", mapOf("message_id" to id.toInt(), "author_id" to doc["id"].toString().toInt()))
            }
            // the assessment's form, a move to another stream or a video visit as a message with a button (enabled while the
            // encounter is active)
            "assessment", "navigate", "video_now" -> {
                val form = list("assessments").find { it["name"] == w.getOrNull(2) }
                val to = if (w[0] == "navigate") streams.find { it["id"] == w.getOrNull(2) } ?: return HELP else st
                val (headline, body, label) = when (w[0]) {
                    "assessment" -> Triple((form ?: return HELP)["header"], form["body"], "Start")
                    "navigate" -> Triple("Transfer", "Please continue in ${plan(to)["name"]}.", "Go to ${plan(to)["name"]}")
                    else -> Triple("Video visit", "Your clinician is ready to see you.", "Start video")
                }
                val id = newId()
                messages += mutableMapOf("id" to id, "stream_id" to st["id"], "sender" to doc["id"], "message_type" to "universal",
                    "headline" to headline, "body" to body, "created_at" to now(), "metadata" to mapOf("action_button" to
                        mapOf("action" to w[0], "action_message_name" to form?.get("name"), "label" to label, "stream_id" to to["id"])))
                push(st, "message:added", mapOf("message_id" to id.toInt(), "author_id" to doc["id"].toString().toInt()))
            }
            "typing" -> push(st, "message:typing", mapOf("name" to doc["name"], "user_type" to "Doctor", "user_id" to doc["id"].toString().toInt()))
            "video" -> push(st, "video:now", mapOf("stream_id" to st["id"]))
            "plan" -> {
                st["state"] = "active"
                push(st, "plan:started", mapOf("plan_id" to st["plan"]))
            }
            "encounter" -> when (val state = w.getOrNull(2)) {
                null -> return HELP
                // an ended encounter stays on the server, no longer the stream's
                "end" -> {
                    st.remove("active_encounter") ?: return "stream ${st["id"]} has no encounter"
                    store("encounters", enc!! + mapOf("stream_id" to st["id"], "state" to "ended", "last_updated_at" to now()))
                    queue(st)
                    push(st, "encounter:destroyed", mapOf("encounter_id" to enc["id"]))
                }
                else -> {
                    val e = enc ?: mutableMapOf<String, Any?>("id" to newId()).also { st["active_encounter"] = it }
                    e += mapOf("state" to state, "doctor" to doc["id"], "last_updated_at" to now())
                    queue(st)
                    push(st, "encounter:updated", mapOf("encounter_id" to e["id"]))
                }
            }
            else -> return HELP
        }
        "${w[0]}: sent to $sent connection(s)"
    }

    private fun route(r: RecordedRequest): MockResponse {
        val path = r.requestUrl!!.encodedPath
        return when {
            path.removePrefix("/hermes") == "/mobile.der" -> MockResponse().setBody(Buffer().write(certificate()))
            path.removePrefix("/hermes") == "/mobile.signature" -> MockResponse().setBody(Buffer().write(
                Signature.getInstance("SHA256withRSA").run { initSign(key); update(certificate()); sign() }))
            path.startsWith("/images/") -> images[path.substringAfterLast('/')]
                ?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it)) } ?: error(404, "Not found")
            path == "/v2" -> socket(user(r))
            path.startsWith("/sdk/v2/public/") -> hostApi("${r.method} ${path.removePrefix("/sdk/v2/public/")}", r)
            path.startsWith("/sdk/v2/") -> user(r)?.let { sdkApi(r.method!!, path.removePrefix("/sdk/v2/").split('/'), r, it) }
                ?: error(401, "Not signed in")
            else -> error(404, "Not found")
        }
    }

    private fun hostApi(route: String, r: RecordedRequest): MockResponse {
        val client = data["client"] as Map<String, Any?>
        val url = r.requestUrl!!
        val reg = data["registration"] as Map<String, Any?>
        val meta = reg["meta"] as Map<String, Any?>
        // The JWT exchange carries no client token: its own JWT, signed with the client secret, names the user.
        url.queryParameter("vamobilejwtv1")?.takeIf { r.method == "POST" }?.let { jwt ->
            val email = claims(jwt, hmac(client["secret"]))?.subject
            return users.find { it["email"] == email }?.let { accessToken(it) } ?: error(401, "Invalid token")
        }
        val c = claims(bearer(r), hmac(client["secret"]))
        if (c == null || c.subject != client["id"] || c["scope"] != "sdk") return error(401, "Invalid client token")
        val b = if (r.bodySize > 0) body(r) else mutableMapOf()
        val p = obj(b["patient"])
        return when (route) {
            "POST sessions" -> {
                val email = (b["email"] as? String).orEmpty().trim()
                val u = byEmail(users, email)
                when {
                    email.isEmpty() || (b["password"] as? String).isNullOrEmpty() -> error(422, "Email and password are required")
                    u == null || u["password"] != b["password"] -> error(401, "Invalid email or password")
                    else -> accessToken(u)
                }
            }
            "GET invitation/accept" -> invitation(url.queryParameter("invitation_token"))
                ?.let { reply(mapOf("patient" to mapOf("owner_attributes" to it["owner_attributes"]), "meta" to meta)) }
                ?: error(404, "Invitation not found")
            "PATCH invitation" -> {
                val inv = invitation(p["invitation_token"]) ?: return error(406, "Invitation is invalid or has expired")
                val a = obj(p["owner_attributes"] ?: inv["owner_attributes"])
                passwordProblem(p)?.let { return error(422, it) }
                if (meta["terms_and_agreements_enabled"] == true && p["agree_to_terms"] != true) return error(422, "Please accept the terms")
                val id = newId()
                val u = mutableMapOf("id" to id, "credential_id" to "cred-$id", "type" to "Patient", "email" to inv["email"],
                    "password" to p["password"], "first_name" to a["first_name"], "last_name" to a["last_name"],
                    "name" to "${a["first_name"]} ${a["last_name"]}", "dob" to a["dob"].toString().take(10),
                    "gender" to a["gender"].toString().lowercase(), "zipcode" to a["zip"], "profile_image_url" to "",
                    "registration_age" to 18, "payor_plans" to mutableListOf<Obj>(), "dependents" to mutableListOf<Obj>())
                users += u
                list("invitations") -= inv
                (inv["plans"] as List<*>).forEach { streams += newStream(id, it) }
                accessToken(u)
            }
            "POST password" -> {
                val u = byEmail(users, p["email"]) ?: return error(422, "Email not found")
                u["reset_password_token"] = UUID.randomUUID().toString()
                log("password reset for ${u["email"]}: reset_password_token=${u["reset_password_token"]}")
                reply(emptyMap<String, Any>())
            }
            "GET password/edit" -> resetUser(url.queryParameter("reset_password_token"))
                ?.let { reply(mapOf("password_policy" to meta["password_policy"], "tos_url" to meta["tos_url"])) }
                ?: error(404, "Reset link is invalid or has expired")
            "PATCH password" -> {
                val u = resetUser(p["reset_password_token"]) ?: return error(404, "Reset link is invalid or has expired")
                passwordProblem(p)?.let { return error(422, it) }
                u["password"] = p["password"]
                u.remove("reset_password_token")
                accessToken(u)
            }
            "POST invitation/resend" -> {
                val inv = byEmail(list("invitations"), b["email"]) ?: return error(404, "No pending invitation for this email")
                inv["token"] = UUID.randomUUID().toString()
                log("invitation for ${inv["email"]}: invitation_token=${inv["token"]}")
                reply(emptyMap<String, Any>())
            }
            else -> error(404, "Not found")
        }
    }

    private fun sdkApi(method: String, s: List<String>, r: RecordedRequest, u: Obj): MockResponse {
        val route = method + " " + s.joinToString("/") { if (it in WORDS) it else "*" }
        val st = if (s[0] == "streams") streams.find { it["id"] == s[1] && sees(u, it["id"]) } ?: return error(404, "Stream not found") else null
        val enc = streams.find { s[0] == "encounters" && (it["active_encounter"] as Obj?)?.get("id") == s[1] && sees(u, it["id"]) }
        return when (route) {
            "GET profile" -> reply(profile(u))
            "PUT profile" -> reply(profile(update(u, r, "profile[profile_image]")))
            "DELETE profile" -> {
                streams.removeAll { it["owner"] in ids(u) }
                users -= u
                reply(emptyMap<String, Any>())
            }
            "PUT dependents/*" -> list("dependents", u).find { it["id"] == s[1] }
                ?.let { reply(dependent(update(it, r, "profile_image"))) } ?: error(404, "Dependent not found")
            "POST dependents" -> link(u, body(r))
            "GET customer" -> reply(data["customer"])
            "GET streams/*" -> reply(stream(st!!))
            "PATCH streams/*/surveys" -> {
                val survey = st!!["patient_sat_survey"] as Obj? ?: return error(404, "No survey for this stream")
                val answers = body(r)
                if (answers["is_skipped"] == true || answers["is_completed_mobile"] == true) st.remove("patient_sat_survey")
                else list("fields", survey).filter { it["name"] in answers }.forEach { it["value"] = answers[it["name"]] }
                reply(stream(st))
            }
            "GET streams/*/messages" -> {
                val maxId = r.requestUrl!!.queryParameter("max_id")?.toInt() ?: Int.MAX_VALUE
                val older = messages.filter { it["stream_id"] == st!!["id"] && num(it) < maxId }.sortedBy(::num)
                val page = older.takeLast((r.requestUrl!!.queryParameter("limit")?.toInt() ?: 25).coerceIn(1, 100))
                val next = if (older.size > page.size) mapOf("next" to num(page.first())) else null
                reply(mapOf("data" to page.map(::message), "next" to next))
            }
            "POST streams/*/messages" -> post(u, st!!, parts(r))
            "POST streams/*/video_sessions" -> {
                val v = mapOf("id" to newId(), "session_id" to "session-${UUID.randomUUID()}", "stream_id" to st!!["id"],
                    "token" to "token-${UUID.randomUUID()}", "api_key" to sdk["video_api_key"])
                store("video_sessions", v)
                log("video session ${v["id"]} for stream ${st["id"]}")
                reply(v)
            }
            "GET messages/*" -> messages.find { it["id"] == s[1] && sees(u, it["stream_id"]) }
                ?.let { reply(message(it)) } ?: error(404, "Message not found")
            "GET encounters/*" -> enc?.let { reply(encounter(it)) } ?: stored("encounters").find { it["id"] == s[1] && sees(u, it["stream_id"]) }
                ?.let { reply(it + ("doctor" to person(it["doctor"]))) } ?: error(404, "Encounter not found")
            "PUT encounters/*" -> enc?.let {
                (it["active_encounter"] as Obj) += mapOf("state" to obj(body(r)["encounter"])["state"], "last_updated_at" to now())
                queue(it)
                push(it, "encounter:updated", mapOf("encounter_id" to s[1]))
                reply(encounter(it))
            } ?: error(404, "Encounter not found")
            "PUT devices/android/*" -> {
                val devices = stored("devices")
                devices.removeAll { it["token"] == s[2] }
                val d = mutableMapOf("id" to ++seq, "token" to s[2], "appName" to r.getHeader("User-Agent"), "owner" to mapOf(
                    "id" to u["id"].toString().toInt(), "name" to u["name"], "type" to u["type"], "profileImageUrl" to u["profile_image_url"]))
                devices += d
                reply(d)
            }
            "DELETE devices/android/*" -> stored("devices").find { it["token"] == s[2] }
                ?.let { stored("devices") -= it; reply(it) } ?: error(404, "Device not found")
            "DELETE sessions" -> {
                revoked += sessionOf(r)!!
                MockResponse().setResponseCode(204)
            }
            "GET action_messages/*" -> list("assessments").find { it["name"] == s[1] }?.let { reply(it) } ?: error(404, "Assessment not found")
            "POST action_messages/*/submissions" -> {
                list("assessments").find { it["name"] == s[1] } ?: return error(404, "Assessment not found")
                store("submissions", mapOf("user" to u["id"], "assessment" to s[1], "answers" to body(r)))
                log("assessment ${s[1]} submitted by ${u["name"]}: ${stored("submissions").last()["answers"]}")
                reply(emptyMap<String, Any>(), 201)
            }
            "POST rte/benefit_check" -> benefitCheck(u, body(r)["subscriber_id"] as? String ?: return error(422, "subscriber_id is required"))
            "POST analytics" -> {
                store("analytics", body(r) + ("user" to u["id"]))
                reply(emptyMap<String, Any>())
            }
            else -> error(404, "Not found")
        }
    }

    private fun post(u: Obj, st: Obj, parts: Map<String, ByteArray>): MockResponse {
        if (status(st) == "off-hours") {
            val hours = "Messages can be sent during service hours: ${obj(plan(st)["config"])["service_hours_display"]}"
            return reply(mapOf("errors" to listOf(mapOf("base" to hours)), "meta" to mapOf("id" to st["id"], "message" to hours)), 422)
        }
        val text = parts["message[body]"]?.decodeToString().orEmpty()
        val image = parts["message[attachment]"]
        if (text.isBlank() && image == null) return error(400, "The message is empty")
        val id = newId()
        val m = mutableMapOf("id" to id, "stream_id" to st["id"], "sender" to u["id"], "message_type" to "message", "body" to text, "created_at" to now())
        image?.let {
            images[id] = it
            val size = mapOf("url" to "$baseUrl/images/$id", "size" to it.size, "type" to "image/jpeg")
            m["attachment"] = mapOf("url" to size["url"], "thumb" to size, "preview" to size, "large" to size)
        }
        messages += m
        log("[stream ${st["id"]}] ${u["name"]}: $text${if (image != null) " [image]" else ""}")
        // A patient writing where no encounter is open starts one, waiting for the care team.
        if ((st["active_encounter"] as Obj?)?.get("state") in listOf(null, "closed", "canceled")) {
            st["active_encounter"] = mutableMapOf<String, Any?>("id" to newId(), "state" to "unassigned", "patient_waiting_since" to now(), "last_updated_at" to now())
            queue(st)
            push(st, "encounter:updated", mapOf("encounter_id" to obj(st["active_encounter"])["id"]))
        }
        push(st, "message:added", mapOf("message_id" to id.toInt(), "author_id" to u["id"].toString().toInt()))
        return reply(message(m))
    }

    private fun link(u: Obj, b: Obj): MockResponse {
        val dob = runCatching { LocalDate.parse(b["dob"].toString().take(10)) }.getOrNull()
        val age = (u["registration_age"] as Number?)?.toLong() ?: 18
        val problem = when {
            dob == null || listOf("first_name", "last_name", "zipcode").any { (b[it] as? String).isNullOrBlank() } -> "Please fill in every field."
            b["agree_to_dependent_care_agreement"] != true -> "Please accept the dependent care agreement."
            !dob.plusYears(age).isAfter(LocalDate.now()) -> "Dependents must be younger than $age."
            else -> null
        }
        if (problem != null) return reply(mapOf("meta" to mapOf("id" to "dependent_linking", "message" to problem)), 422)
        val (first, last) = b["first_name"].toString() to b["last_name"].toString()
        val id = newId()
        list("dependents", u) += mutableMapOf("id" to id, "first_name" to first, "last_name" to last, "name" to "$first $last",
            "initials" to "${first[0]}${last[0]}", "gender" to "", "dob" to dob.toString(), "zipcode" to b["zipcode"], "profile_image_url" to "")
        streams.find { it["owner"] == u["id"] }?.let { streams += newStream(id, it["plan"]) }
        return reply(profile(u))
    }

    /** Answers at once; the verdict follows over the websocket, as the real check runs in the background. */
    private fun benefitCheck(u: Obj, subscriberId: String): MockResponse {
        val own = streams.filter { it["owner"] in ids(u) }
        val st = own.find { status(it) == "subscriber-verify" } ?: own.firstOrNull() ?: return error(404, "No stream to verify")
        timer.schedule({
            synchronized(data) {
                if (subscriberId in data["eligible_subscriber_ids"] as List<*>) {
                    list("payor_plans", u).forEach { it["subscriber_id"] = subscriberId }
                    st["patient_queue_status"] = mutableMapOf("headline" to "Coverage verified", "position" to 0, "status" to "unassigned",
                        "body" to obj(plan(st)["config"])["encounter_welcome_message"])
                    push(st, "benefits:updated", mapOf("subscriber_id" to subscriberId))
                } else push(st, "benefits:rte-failure", mapOf("error_message" to "We could not verify the member ID $subscriberId."))
            }
        }, 500, TimeUnit.MILLISECONDS)
        return reply(emptyMap<String, Any>())
    }

    private fun socket(u: Obj?) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (u == null) webSocket.close(4001, "Not signed in") else synchronized(data) { sockets[webSocket] = u }
        }

        // Frames are kept in "frames"; {"subscribe": [...]} needs nothing more: every stream of the user
        // and the dependents is pushed.
        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(data) { store("frames", obj(json.fromJson(text))) }
            (obj(json.fromJson(text))["publish"] as List<Map<String, Any?>>?)?.filter { it["event"] == "message:typing" }
                ?.forEach { log("[${it["channel"]}] ${obj(it["data"])["name"]} is typing") }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            onFailure(webSocket, Exception(reason), null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(data) { sockets.remove(webSocket) }
        }
    })

    /** Sends a server frame to every connection that may see the stream; answers how many. */
    private fun push(st: Obj, event: String, payload: Map<String, Any?>): Int {
        val frame = json.toJson(mapOf("id" to UUID.randomUUID().toString(), "channel" to "welnevan:pubsub:stream:${st["id"]}",
            "event" to event, "data" to payload))
        return sockets.filter { sees(it.value, st["id"]) }.count { it.key.send(frame) }
    }

    private fun profile(u: Obj) = (u - setOf("password", "reset_password_token")).toMutableMap().apply {
        this["streams"] = streams.filter { it["owner"] == u["id"] }.map(::stream)
        this["dependents"] = list("dependents", u).map(::dependent)
    }

    private fun dependent(d: Obj) = d + ("streams" to streams.filter { it["owner"] == d["id"] }.map(::stream))

    private fun stream(s: Obj) = s - "owner" + mapOf("plan" to plan(s), "patient" to participant(s["owner"]),
        "active_encounter" to s["active_encounter"]?.let { encounter(s) })

    private fun encounter(s: Obj) = obj(s["active_encounter"]).let { it + mapOf("stream_id" to s["id"], "doctor" to person(it["doctor"])) }

    private fun message(m: Obj) = m + ("sender" to participant(m["sender"]))

    private fun participant(id: Any?) = person(id)?.let {
        mapOf("id" to it["id"], "name" to it["name"], "initials" to it["initials"], "type" to (it["type"] ?: "Patient"),
            "profile_image_url" to it["profile_image_url"])
    }

    private fun update(p: Obj, r: RecordedRequest, imagePart: String): Obj {
        if (r.getHeader("Content-Type").orEmpty().startsWith("multipart/")) {
            parts(r)[imagePart]?.let { newId().let { id -> images[id] = it; p["profile_image_url"] = "$baseUrl/images/$id"; log("profile picture for ${p["name"]}: ${it.size} bytes") } }
        } else {
            p += body(r).filterKeys { it !in LOCKED }.also { log("profile of ${p["name"]}: $it") }
            p["name"] = "${p["first_name"]} ${p["last_name"]}"
        }
        return p
    }

    private fun accessToken(u: Obj) = reply(mapOf("access_token" to Jwts.builder()
        .setSubject(u["id"] as String).setId(UUID.randomUUID().toString())
        .claim("api_root_url", baseUrl).claim("websocket_root_url", baseUrl.replace("https:", "wss:")).claim("sdk_id", sdk["sdk_id"])
        .setExpiration(Date.from(Instant.now().plus(30, ChronoUnit.DAYS)))
        .signWith(key, SignatureAlgorithm.RS256).compact()))

    /** The session token inside the SDK's bearer JWT (HS256 with the SDK's shared secret). */
    private fun sessionOf(r: RecordedRequest) = claims(bearer(r), hmac(sdk["shared_secret"]))?.get("token") as? String

    private fun user(r: RecordedRequest): Obj? = sessionOf(r)?.takeIf { it !in revoked }
        ?.let { claims(it, publicKey) }?.let { c -> users.find { it["id"] == c.subject } }

    private fun claims(jwt: String, key: Key): Claims? =
        runCatching { Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(jwt).body }.getOrNull()

    private fun hmac(secret: Any?) = SecretKeySpec(secret.toString().toByteArray(), "HmacSHA256")

    private fun bearer(r: RecordedRequest) = r.getHeader("Authorization").orEmpty().removePrefix("Bearer ").trim()

    private fun passwordProblem(p: Map<String, Any?>): String? {
        val reg = data["registration"] as Map<String, Any?>
        return when {
            p["password"] != p["password_confirmation"] -> "Password confirmation doesn't match"
            !Regex(reg["password_rule"] as String).matches(p["password"] as? String ?: "") -> obj(reg["meta"])["password_policy"] as String
            else -> null
        }
    }

    private fun invitation(token: Any?) = list("invitations").find { token != null && it["token"] == token }

    private fun resetUser(token: Any?) = users.find { token != null && it["reset_password_token"] == token }

    private fun byEmail(l: List<Obj>, email: Any?) = l.find { it["email"].toString().equals(email?.toString()?.trim(), true) }

    private fun ids(u: Obj) = listOf(u["id"]) + list("dependents", u).map { it["id"] }

    private fun sees(u: Obj, streamId: Any?) = streams.any { it["id"] == streamId && it["owner"] in ids(u) }

    private fun person(id: Any?) = (users + users.flatMap { list("dependents", it) } + list("doctors")).find { it["id"] == id }

    private fun plan(s: Obj) = list("plans").first { it["id"] == s["plan"] }

    private fun status(s: Obj) = (s["patient_queue_status"] as Map<*, *>?)?.get("status")

    /** The queue status follows the encounter's state; none in a state the queue has no word for (active, closed) or without one. */
    private fun queue(s: Obj) {
        val e = obj(s["active_encounter"])
        val doc = person(e["doctor"])?.get("name")
        val (headline, body) = when (e["state"]) {
            "unassigned" -> "You are in the queue" to obj(plan(s)["config"])["encounter_welcome_message"]
            "pre-assigned" -> "$doc will be with you soon" to ""
            "assigned" -> "You are talking with $doc" to ""
            "canceled" -> "You left the queue" to "Send a message to join it again."
            else -> {
                s.remove("patient_queue_status")
                return
            }
        }
        s["patient_queue_status"] = mutableMapOf("headline" to headline, "body" to body, "position" to 0, "status" to e["state"])
    }

    private fun newStream(owner: Any?, plan: Any?) =
        mutableMapOf("id" to newId(), "owner" to owner, "plan" to plan, "state" to "active", "is_message_images_enabled" to true)

    private fun certificate(): ByteArray = keyStore.getCertificate("localhost").encoded

    private fun parts(r: RecordedRequest): Map<String, ByteArray> {
        val reader = MultipartReader(r.body, r.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!)
        return generateSequence { reader.nextPart() }.associate {
            Regex("name=\"([^\"]*)\"").find(it.headers["Content-Disposition"].orEmpty())!!.groupValues[1] to it.body.readByteArray()
        }
    }

    private fun body(r: RecordedRequest) = obj(norm(json.fromJson(r.body.readUtf8())))

    private fun reply(body: Any?, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toJson(body))

    private fun error(code: Int, message: String) = reply(mapOf("error_message" to message), code)

    private fun store(key: String, value: Map<String, Any?>) {
        stored(key) += value.toMutableMap()
    }

    private fun stored(key: String) = data.getOrPut(key) { mutableListOf<Obj>() } as MutableList<Obj>

    private fun list(key: String, o: Map<String, Any?> = data) = o[key] as MutableList<Obj>

    private fun obj(x: Any?) = (x ?: mutableMapOf<String, Any?>()) as Obj

    private fun num(m: Map<String, Any?>) = m["id"].toString().toInt()

    private fun newId() = (++seq).toString()

    private fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

    private fun log(line: String) = println(line)

    /** Whole JSON numbers as Long, so ids and counts go back out as 1, not 1.0. */
    private fun norm(x: Any?): Any? {
        when (x) {
            is Double -> return if (x % 1.0 == 0.0) x.toLong() else x
            is MutableMap<*, *> -> (x as Obj).replaceAll { _, v -> norm(v) }
            is MutableList<*> -> (x as MutableList<Any?>).replaceAll(::norm)
        }
        return x
    }
}

/** Starts the stand-in on the port given as argument or -Dapistub.port (8443); stdin is the care-team console. */
fun main(args: Array<String>) {
    val stub = ApiStub()
    stub.start(args.firstOrNull()?.toInt() ?: System.getProperty("apistub.port", "8443").toInt())
    println("API server stand-in listening on ${stub.baseUrl} (websocket ${stub.baseUrl.replace("https:", "wss:")}/v2)")
    println(HELP)
    while (true) println(stub.command(readLine() ?: break))
    Thread.sleep(Long.MAX_VALUE)
}
