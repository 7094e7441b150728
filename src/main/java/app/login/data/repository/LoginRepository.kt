/*
 * Forwards SMS-code and login requests to the remote data source and returns its NetworkResult
 * unchanged, so failures come back as Error values rather than thrown exceptions.
 */
package app.login.data.repository

import app.remote.datasource.LoginRemoteDataSource
import com.shared.model.LoginData
import com.shared.model.network.NetworkResult

class LoginRepository(
    private val loginRemoteDataSource: LoginRemoteDataSource
) {

    suspend fun getSMS(data: Map<String,Any>, g: String, h: String):NetworkResult<Any>{
       // When apiData() returns null, this is still a Success carrying Unit.
       val response= loginRemoteDataSource.getSms(data,g,h)
       if (response is NetworkResult.Success){

       }
       return response
    }
    /**登录**/
    suspend fun login(data: Map<String,Any>, g: String, h: String):NetworkResult<LoginData>{
        // If apiData() returns null, the data source's !! throws inside its try, so this comes
        // back as Error.
        val responseData= loginRemoteDataSource.login(data,g,h)
        if (responseData is NetworkResult.Success){

        }
        return responseData
    }

}
