package com.gartelor.android.rich.strategies

import android.net.Uri
import com.gartelor.android.rich.styles.ARE_Image
import com.gartelor.android.rich.styles.toolitems.styles.ARE_Style_Image

/**
 * Given by the editor's user: takes a picture the user picked (a file Uri), uploads it and then
 * inserts it by URL through the style. AREditor calls the ARE_Image form.
 */
abstract class ImageStrategy {
    abstract fun uploadAndInsertImage(uri: Uri?, areStyleImage: ARE_Style_Image?)

    abstract fun uploadAndInsertImage(uri: Uri?, areStyleImage: ARE_Image?)
}
