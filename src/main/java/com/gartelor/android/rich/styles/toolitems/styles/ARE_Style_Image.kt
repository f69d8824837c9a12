package com.gartelor.android.rich.styles.toolitems.styles

/**
 * The toolbar-item form of the picture style, a type of ImageStrategy's first overload. AREditor
 * inserts pictures through ARE_Image, so it never passes one of these.
 */
class ARE_Style_Image
