// Stands for the image picker library's ReturnMode: when the picker returns to the caller.
package com.esafirm.imagepicker.features

enum class ReturnMode { NONE, ALL, CAMERA_ONLY, GALLERY_ONLY }
