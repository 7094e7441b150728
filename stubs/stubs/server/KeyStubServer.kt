// Stand-in for the account-key server that KeyInfro posts to at its fixed https address. The run
// points that address at this machine through the JVM's proxy settings (useForThisJvm): a CONNECT
// proxy on loopback tunnels the example hosts to an HTTPS server here, whose certificate (made with
// the JDK's keytool) the JVM is told to trust. It answers the accounts it holds for the appSource
// asked, as KeyInfro reads them: "data" is Base64 of the JSON array.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

class KeyStubServer {

    /** The accounts it holds, by appSource: each an object with atype and that type's keys. */
    val accounts = mutableMapOf<String, List<Map<String, String>>>(
        "mmxj" to listOf(
            mapOf("atype" to "1", "ak" to "stub-zijie-ak", "sk" to "stub-zijie-sk"),
            mapOf("atype" to "4", "appKey" to "stub-jishu-appkey")
        )
    )

    private val gson = Gson()
    private val loopback = InetAddress.getLoopbackAddress()
    private val https = HttpsServer.create(InetSocketAddress(loopback, 0), 0)
    private val proxy = ServerSocket(0, 50, loopback)

    init {
        val context = SSLContext.getInstance("TLS")
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(KeyStore.getInstance("PKCS12").apply {
            keyStoreFile.inputStream().use { load(it, PASSWORD.toCharArray()) }
        }, PASSWORD.toCharArray())
        context.init(keys.keyManagers, null, null)
        https.httpsConfigurator = HttpsConfigurator(context)
        https.createContext("/account/acc/as") { exchange ->
            val request = gson.fromJson(exchange.requestBody.reader(), Map::class.java)
            val list = accounts[request["appSource"]] ?: emptyList()
            val data = Base64.getEncoder().encodeToString(gson.toJson(list).toByteArray(Charsets.UTF_8))
            val bytes = gson.toJson(mapOf("code" to 200, "data" to data)).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): KeyStubServer {
        https.executor = Executors.newCachedThreadPool()
        https.start()
        thread(isDaemon = true, name = "key-stub-proxy") {
            while (!proxy.isClosed) {
                val client = try { proxy.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { tunnel(client) }
            }
        }
        return this
    }

    /** Sends this JVM's https requests through the proxy and trusts the server's certificate. */
    fun useForThisJvm() {
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", proxy.localPort.toString())
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    fun stop() {
        proxy.close()
        https.stop(0)
    }

    /** Answers a CONNECT for a host of HOST_SUFFIX by relaying the bytes to the HTTPS server. */
    private fun tunnel(client: Socket) {
        client.use {
            val input = client.getInputStream()
            val head = StringBuilder()
            while (!head.endsWith("\r\n\r\n")) {
                val b = input.read()
                if (b < 0) return
                head.append(b.toChar())
            }
            val target = head.lineSequence().first().split(" ").getOrNull(1) ?: ""
            val out = client.getOutputStream()
            if (!target.substringBefore(':').endsWith(HOST_SUFFIX)) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".toByteArray())
                return
            }
            Socket(loopback, https.address.port).use { server ->
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                out.flush()
                val back = thread(isDaemon = true) { pump(server.getInputStream(), out) }
                pump(input, server.getOutputStream())
                back.join()
            }
        }
    }

    private fun pump(from: InputStream, to: OutputStream) {
        try {
            from.copyTo(to)
            to.flush()
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val PASSWORD = "stubpass"
        private const val HOST_SUFFIX = ".lxjjkj.example"

        /** A key and self-signed certificate for the key server's hosts, made once per JVM. */
        private val keyStoreFile: File by lazy {
            val file = File.createTempFile("key-stub", ".p12")
            file.delete()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=api$HOST_SUFFIX",
                "-ext", "SAN=dns:api$HOST_SUFFIX,dns:t-api$HOST_SUFFIX",
                "-storetype", "PKCS12", "-keystore", file.path,
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start()
            val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
            check(process.waitFor() == 0) { "keytool failed: $output" }
            file.deleteOnExit()
            file
        }
    }
}
