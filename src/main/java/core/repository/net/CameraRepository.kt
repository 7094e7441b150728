package core.repository.net

/** The camera screens' data source; CameraViewModel holds it. */
class CameraRepository
