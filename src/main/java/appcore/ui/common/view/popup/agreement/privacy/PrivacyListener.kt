/*
 * PrivacyDialog dismisses itself, then calls exactly one of these for the button tapped.
 */
package appcore.ui.common.view.popup.agreement.privacy

interface PrivacyListener {
    fun onAgree()

    fun onDisagree()
}
