package com.lanlaria.ecotrac.entity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.talbemex.dms.readers.ImageFrame

/**
 * Turns a stored camera frame (NV21) into an upright ARGB bitmap, converting in plain code.
 */
class YuvToBitmap(context: Context) {

    /**
     * Returns null when the frame holds less data than its size needs.
     */
    fun yuvFrameToBitmap(frame: ImageFrame, rotation: Int): Bitmap? {
        val width = frame.width
        val height = frame.height
        val yuv = frame.yuvData ?: return null
        if (width <= 0 || height <= 0 || yuv.size < width * height + 2 * (width / 2) * (height / 2)) {
            return null
        }
        val argb = IntArray(width * height)
        for (row in 0 until height) {
            // Each chroma pair (V, U) covers 2x2 pixels.
            val chromaRow = width * height + (row / 2) * width
            for (column in 0 until width) {
                val y = (yuv[row * width + column].toInt() and 0xFF) - 16
                val chroma = chromaRow + (column / 2) * 2
                val v = (yuv[chroma].toInt() and 0xFF) - 128
                val u = (yuv[chroma + 1].toInt() and 0xFF) - 128
                // BT.601, video range
                val luma = 1.164f * (if (y < 0) 0 else y)
                val r = (luma + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (luma - 0.813f * v - 0.391f * u).toInt().coerceIn(0, 255)
                val b = (luma + 2.018f * u).toInt().coerceIn(0, 255)
                argb[row * width + column] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
        val degrees = ((rotation % 360) + 360) % 360
        if (degrees == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }
}
