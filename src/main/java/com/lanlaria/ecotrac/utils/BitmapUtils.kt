/*
 * Converts images between files, bitmaps, Base64 text and URIs, and chooses the directory that
 * written images go under. The cache directory is resolved once, when the object is first used:
 * the external cache if external storage is mounted, otherwise the internal files directory.
 * getCacheDir resolves it again if it is null, and bitmap2png and getFileUri build their
 * subfolders under it. bitmapScale decodes a file twice, first only its bounds and then the
 * sampled pixels. getRealFilePath turns file and content URIs back into paths that bitmapScale and
 * bitmapNormal can decode.
 */
package com.lanlaria.ecotrac.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ImageUtils
import com.lanlaria.ecotrac.app.EcotracApp

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {

    /**
     * Null until init runs; it holds the base directory for the "scan" and "camera" subfolders.
     */
    private var cacheDir: File? = null

    /**
     * Runs on first access to the object, so EcotracApp.instance must already be set by then; it
     * makes the same choice as getCacheDir.
     */
    init {
        cacheDir = if (!isExternalStorageWritable) {
            EcotracApp.instance.filesDir
        } else {
            EcotracApp.instance.externalCacheDir!!
        }
    }


    /**
     * 图片转成base64字符串
     */
    @JvmStatic
    fun bitmap2Base64(bitmap: Bitmap?): String? {
        // Returns null for a null bitmap, or when compression or encoding throws; the exception is
        // only printed.
        var result: String? = null
        if (bitmap == null) {
            return result
        }
        var baos: ByteArrayOutputStream? = null
        try {
            // 字节数组输出流
            baos = ByteArrayOutputStream()
            // JPEG has no alpha channel, so transparent areas are not kept in the output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            baos.flush()
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // bytes after it.
            baos.close()
            // Base64.DEFAULT inserts line breaks into the output, so a caller that needs a single
            // line must remove them.
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Flushing and closing the same in-memory stream a second time does nothing harmful.
            try {
                baos?.flush()
                baos?.close()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return result
    }


    /* Checks if external storage is available for read and write */
    val isExternalStorageWritable: Boolean
        get() {
            // Reads the state on every access; any state other than MEDIA_MOUNTED, including
            // read-only mounting, counts as not writable and is logged.
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                return true
            }
            ZLog.log("ExternalStorage not mounted")
            return false
        }

    /**
     * 图片缩放，并且尺寸一定小于width*width
     * @param imagePath  原图路径
     * @param width  尺寸  压缩后图片的尺寸一定小于width*width
     */
    @JvmStatic
    fun bitmapScale(imagePath: String?, width: Int): Bitmap? {
        // A null path gives null, and decodeFile also returns null for a missing or undecodable
        // file.
        if (imagePath == null) {
            return null
        }
        val options = BitmapFactory.Options()
        //获取图片尺寸，但是不把图片返回到内存中
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call loads no pixels and only fills outWidth and
        // outHeight, which the sample-size step reads.
        BitmapFactory.decodeFile(imagePath, options)
        // inSampleSize divides each dimension, so a 4000x3000 image sampled at 4 decodes to about
        // 1000x750.
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, width, width)
        //获取缩放内存的图片到内存中
        options.inJustDecodeBounds = false
        // inJustDecodeBounds must be cleared first; otherwise this second decode also loads no
        // pixels and returns null.
        return BitmapFactory.decodeFile(imagePath, options)
    }

    /**
     * 图片原尺寸返回
     * @param imagePath  原图路径
     */
    @JvmStatic
    fun bitmapNormal(imagePath: String?): Bitmap? {
        if (imagePath == null) {
            return null
        }
        // Decodes at full size, so memory use grows with width times height.
        return BitmapFactory.decodeFile(imagePath)
    }

    /**
     * Returns "" only if neither directory is available; callers then build paths such as
     * "/scan/scan_logo/" that start at the root.
     */
    fun getCacheDir(): String {
        if (cacheDir == null) {
            cacheDir = if (!isExternalStorageWritable) {
                EcotracApp.instance.filesDir
            } else {
                EcotracApp.instance.externalCacheDir!!
            }
            if (cacheDir == null) {
                return ""
            }
        }
        return cacheDir!!.absolutePath
    }

    /**
     * @return 图片路径
     */
    @JvmStatic
    @JvmOverloads
    fun bitmap2png(context: Context, bitmap: Bitmap?, fileName: String = ""): String? {
        var picPath = ""
        // A recycled bitmap cannot be compressed, so it returns null before any file work.
        if (bitmap == null || bitmap.isRecycled) {
            return null
        }
        // For example "<cache>/scan/scan_logo/"; mkdirs creates any missing parent folders.
        val path: String = (getCacheDir() + File.separator
                + "scan" + File.separator
                + "scan_logo" + File.separator)
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        var picFile: File? = null
        // An empty fileName always maps to "scan_logo.png", so each such call replaces the last
        // file; a given fileName is used as it is, with no extension added.
        if (TextUtils.isEmpty(fileName)) {
            picFile = File(file, "scan_logo.png")
            if (picFile.exists()) { //如果已经存在 删除
                picFile.delete()
            }
        } else {
            picFile = File(file, fileName)
            if (picFile.exists()) { //如果已经存在 删除
                picFile.delete()
            }
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(picFile)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            picPath = picFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ZLog.log("保存封面bitmap出错")
            // Returns null on any failure; the finally block still closes the stream.
            return null
        } finally {
            out?.close()
        }
        return picPath
    }

    /**
     * 创建相机所需要的保存图片的URI
     */
    fun getFileUri(context: Context): Uri {
        // Each call names a new file by the current millisecond time; the file itself is not
        // created here.
        val path = (getCacheDir() + File.separator
                + "camera" + File.separator)
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        val cameraFile = File(path + System.currentTimeMillis() + ".png")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context,
                    context.packageName + ".fileProvider",
                    cameraFile)
        } else {
            Uri.fromFile(cameraFile)
        }
    }

    /**
     * 获取图片的真实path 路径
     */
    fun getRealFilePath(context: Context, imgUri: Uri?): String? {
        if (imgUri == null) {
            return null
        }
        // A URI with no scheme is taken to be a plain path.
        val scheme = imgUri.scheme ?: return imgUri.path
        if (TextUtils.equals(scheme, ContentResolver.SCHEME_FILE)) {
            return imgUri.path
        }
        if (TextUtils.equals(scheme, ContentResolver.SCHEME_CONTENT)) {
            // Asks the provider for the DATA column of the row that the URI points to.
            val cursor = context.contentResolver.query(imgUri,
                    arrayOf<String>(MediaStore.Images.ImageColumns.DATA),
                                                       null,
                                                       null,
                                                       null)
            // Returned only when the DATA column exists; it stays null if that column holds no
            // value.
            var data: String? = null
            // use closes the cursor on every return below.
            if (null != cursor) cursor.use {
                // An empty cursor falls through to the same provider-path recovery as a missing
                // column.
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        data = cursor.getString(columnIndex)
                    } else {
                        ZLog.log("Uri获取path1" + imgUri.toString())
                        val imagePath = imgUri.toString()
                        // "root_path" is 9 characters, so +9 keeps the following separator.
                        // E.g. ".../root_path/storage/x.png" yields "/storage/x.png".
                        if(!TextUtils.isEmpty(imagePath)&& imagePath.contains("fileProvider")&&imagePath.contains("root_path")) {
                            // 跳过 "root_path"，保留其后的分隔符
                            val tempPath :String =
                                imagePath.substring(imagePath.indexOf("root_path") + 9, imagePath.length)
                            ZLog.log("path===$tempPath")
                            return imagePath.substring(imagePath.indexOf("root_path") + 9,
                                imagePath.length)
                        }else{
                            // Otherwise it falls back to the path part of the content URI.
                            return imgUri.path
                        }


                    }
                } else {
                    ZLog.log("Uri获取path2")
                    val imagePath = imgUri.toString()
                    if(!TextUtils.isEmpty(imagePath)&& imagePath.contains("fileProvider")&&imagePath.contains("root_path")) {
                        val tempPath :String =
                            imagePath.substring(imagePath.indexOf("root_path") + 9, imagePath.length)
                        ZLog.log("path===$tempPath")
                        return imagePath.substring(imagePath.indexOf("root_path") + 9,
                            imagePath.length)
                    }else{
                        return imgUri.path
                    }
                }
            } else {
                // A null cursor gets the same fallback as an empty one.
                ZLog.log("Uri获取path3")
                val imagePath = imgUri.toString()
                if(!TextUtils.isEmpty(imagePath)&& imagePath.contains("fileProvider")&&imagePath.contains("root_path")) {
                    val tempPath :String =
                        imagePath.substring(imagePath.indexOf("root_path") + 9, imagePath.length)
                    ZLog.log("path===$tempPath")
                    return imagePath.substring(imagePath.indexOf("root_path") + 9,
                        imagePath.length)
                }else{
                    return imgUri.path
                }
            }
            return data
        }
        ZLog.log("Uri获取path4")
        // Any other scheme, such as http, gives null.
        return null
    }

}
