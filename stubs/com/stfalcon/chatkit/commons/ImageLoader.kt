// Stands for ChatKit's ImageLoader: the app loads pictures into the rows' image views.
package com.stfalcon.chatkit.commons

import android.widget.ImageView

interface ImageLoader {
    fun loadImage(imageView: ImageView?, url: String?, payload: Any?)
}
