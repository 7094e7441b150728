package testsupport

import appcore.network.api.ApiClient
import org.junit.rules.ExternalResource
import stubs.server.ApiStubServer

/** Starts the API stand-in for a test and points the app's ApiClient at it. */
class ApiStandIn : ExternalResource() {
    lateinit var server: ApiStubServer

    override fun before() {
        server = ApiStubServer().start()
        System.setProperty(ApiClient.URL_SETTING, server.url)
    }

    override fun after() {
        server.stop()
        System.clearProperty(ApiClient.URL_SETTING)
    }
}
