/*
 * Draws the 27 entries of letters stacked in equal slots and maps touch height to a slot index,
 * highlighting that entry until the finger lifts.
 */
package com.lanlaria.ecotrac.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 右侧字母索引条：A-Z 和 #，按下或滑动到某个字母时回调该字母
 */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        val letters = arrayOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
        )
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

    private var listener: OnTouchingLetterChangedListener? = null
    private var choose = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setOnTouchingLetterChangedListener(l: OnTouchingLetterChangedListener) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = height.toFloat() / letters.size
        for (i in letters.indices) {
            paint.color = if (i == choose) Color.parseColor("#FF006FFF") else Color.parseColor("#FF666666")
            // The baseline sits a quarter slot above the slot's bottom: height 540 gives 20 px
            // slots and A at y = 15.
            canvas.drawText(letters[i], width / 2f, itemHeight * (i + 1) - itemHeight / 4, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // For height 540, y = 110 gives 110 / 540 * 27 = 5.5, truncated to 5, so F; y at or past
        // the bottom gives 27, which is rejected below.
        val index = (event.y / height * letters.size).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> choose = -1
            else -> if (index != choose && index in letters.indices) {
                choose = index
                listener?.onTouchingLetterChanged(letters[index])
            }
        }
        invalidate()
        // Returning true claims the whole gesture, so move events keep arriving.
        return true
    }
}
