/*
 * A plain Dialog on the given context that adds nothing of its own.
 */
package appcore.widget.dialog

import android.app.Dialog
import android.content.Context

class LoadingDialog(context: Context) : Dialog(context)
