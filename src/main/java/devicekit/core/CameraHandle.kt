package devicekit.core

/** A handle on the bound camera; HomeCameraActivity keeps one. */
class CameraHandle
