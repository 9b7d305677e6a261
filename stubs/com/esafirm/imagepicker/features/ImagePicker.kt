// Stands for the image picker library's ImagePicker, working through the platform's image chooser (ACTION_GET_CONTENT).
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.esafirm.imagepicker.model.Image
import java.io.File

/**
 * The platform chooser has its own look and always returns right after the choice, so folder mode,
 * log, theme, camera and return mode settings are taken and have no effect here.
 */
class ImagePicker private constructor(private val activity: Activity) {
    private var title: String? = null
    private var multiple = true

    fun folderMode(folderMode: Boolean) = this
    fun returnMode(returnMode: ReturnMode) = this
    fun enableLog(enable: Boolean) = this
    fun theme(theme: Int) = this
    fun showCamera(show: Boolean) = this
    fun toolbarImageTitle(title: String) = apply { this.title = title }
    fun single() = apply { multiple = false }

    fun start() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple).putExtra(Intent.EXTRA_TITLE, title)
        activity.startActivityForResult(intent, RC_IMAGE_PICKER)
    }

    companion object {
        const val RC_IMAGE_PICKER = 553
        private var context: Context? = null

        fun create(activity: Activity): ImagePicker {
            context = activity.applicationContext
            return ImagePicker(activity)
        }

        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) =
            requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null

        /** The first picked picture, copied into the cache directory when it is not a file already. */
        fun getFirstImageOrNull(data: Intent?): Image? {
            val uri: Uri = data?.data ?: data?.clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.uri ?: return null
            if (uri.scheme == null || uri.scheme == "file") return uri.path?.let { Image(File(it).name, it) }
            val resolver = (context ?: return null).contentResolver
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "jpg"
            val file = File(context!!.cacheDir, "picked_${System.currentTimeMillis()}.$ext")
            (resolver.openInputStream(uri) ?: return null).use { input -> file.outputStream().use { input.copyTo(it) } }
            return Image(file.name, file.path)
        }
    }
}
