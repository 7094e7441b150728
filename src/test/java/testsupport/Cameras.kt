package testsupport

import android.Manifest
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Size
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/** Gives the device a back camera "0" and a front camera "1", and the app the camera permission. */
fun installCameras() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, if (facing == CameraMetadata.LENS_FACING_BACK) 90 else 270)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraMetadata.LENS_FACING_BACK)
        val sizes = listOf(Size(1920, 1440), Size(1920, 1080), Size(1440, 1080), Size(1280, 720), Size(640, 480), Size(320, 240), Size(176, 144))
        val map = StreamConfigurationMapBuilder.newBuilder()
        // The map takes the HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (PRIVATE) and YUV_420_888.
        for (size in sizes) for (format in intArrayOf(0x21, 0x22, ImageFormat.YUV_420_888)) map.addOutputSize(format, size)
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        shadowOf(manager).addCamera(id, characteristics)
    }
}

/** Waits for CameraX's provider and for the use case that [capture] gives to be bound to it. */
fun awaitBound(capture: () -> ImageCapture?): ProcessCameraProvider {
    val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
    waitUntil { future.isDone }
    val provider = future.get()
    waitUntil { capture()?.let { provider.isBound(it) } == true }
    return provider
}

/** CameraX keeps one provider per process: shut down, the next test starts it on its own device. */
fun shutDown(provider: ProcessCameraProvider) {
    val shutdown = provider.shutdownAsync()
    waitUntil { shutdown.isDone }
}
