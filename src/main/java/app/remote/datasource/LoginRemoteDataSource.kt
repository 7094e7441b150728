package app.remote.datasource

class LoginRemoteDataSource {
}
