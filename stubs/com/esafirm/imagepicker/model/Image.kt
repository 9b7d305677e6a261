// Stands for the image picker library's Image: a picked picture as a local file.
package com.esafirm.imagepicker.model

class Image(val name: String, val path: String)
