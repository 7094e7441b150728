package u311eu401u311eu401u307c.u304au401u311eu311eu304au307c

object u304au307cu304au311eu304a {

    /**
     * The paths newest first: the media query lists them oldest first.
     */
    fun Ёおㄞぼおおㄞ(paths: List<String>): List<String> = paths.reversed()
}
