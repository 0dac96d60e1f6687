/*
 * Runs camera, gallery and crop requests for one screen and turns their results into
 * TakeResultListener calls. Each pick call stores its target uri and crop options in fields, then
 * starts an activity through the TContextWrap with a request code from 1001 to 1005.
 * onActivityResult routes on that code: plain results go to deliver, and crop picks go through
 * crop first. deliver turns the uri into a file path and, when a CompressConfig is set, compresses
 * on a worker thread and reports on the main thread. The screen must forward onCreate,
 * onSaveInstanceState and onActivityResult and keep permissionNotify current.
 */
package com.belvatia.activity.photopicker.app

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.CropOptions
import com.belvatia.activity.photopicker.model.TContextWrap
import com.belvatia.activity.photopicker.model.TImage
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.photopicker.permission.PermissionManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class PhotoPickerImpl private constructor(
    private val contextWrap: TContextWrap,
    private val listener: PhotoPicker.TakeResultListener
) : PhotoPicker {

    constructor(activity: Activity, listener: PhotoPicker.TakeResultListener) : this(TContextWrap.of(activity), listener)

    constructor(fragment: Fragment, listener: PhotoPicker.TakeResultListener) : this(TContextWrap.of(fragment), listener)

    /**
     * Read when REQUEST_CAPTURE and REQUEST_CROP results arrive; onPickFromGallery leaves it as it
     * was, because a plain gallery result carries its own uri.
     */
    private var outPutUri: Uri? = null
    /**
     * Set only by the crop picks and cleared by the plain ones; crop reports a failure when it is
     * null.
     */
    private var cropOptions: CropOptions? = null
    private var compressConfig: CompressConfig? = null
    private var showCompressDialog = false
    /**
     * Null until permissionNotify is first called, and null does not block, so pick calls run
     * before any permission answer is known.
     */
    private var permissionType: PermissionManager.TPermissionType? = null

    private val activity: Activity
        get() = contextWrap.activity

    /**
     * A call made while its permissions are being asked for, or were refused, does nothing: it is
     * made again once they are granted.
     */
    private fun blocked(): Boolean = permissionType == PermissionManager.TPermissionType.WAIT ||
            permissionType == PermissionManager.TPermissionType.DENIED ||
            permissionType == PermissionManager.TPermissionType.ONLY_CAMERA_DENIED ||
            permissionType == PermissionManager.TPermissionType.ONLY_STORAGE_DENIED

    override fun permissionNotify(type: PermissionManager.TPermissionType) {
        permissionType = type
    }

    override fun onPickFromCapture(outPutUri: Uri) {
        if (blocked()) return
        this.outPutUri = outPutUri
        cropOptions = null
        // The camera writes straight to the caller's uri, and the REQUEST_CAPTURE result delivers
        // that same uri.
        startCapture(outPutUri, REQUEST_CAPTURE)
    }

    override fun onPickFromCaptureWithCrop(outPutUri: Uri, options: CropOptions) {
        if (blocked()) return
        this.outPutUri = outPutUri
        cropOptions = options
        // With a crop the camera writes to a new cache file instead, and only the crop writes into
        // outPutUri.
        startCapture(captureTempUri(), REQUEST_CAPTURE_CROP)
    }

    override fun onPickFromGallery() {
        if (blocked()) return
        cropOptions = null
        startGallery(REQUEST_GALLERY)
    }

    override fun onPickFromGalleryWithCrop(outPutUri: Uri, options: CropOptions) {
        if (blocked()) return
        this.outPutUri = outPutUri
        cropOptions = options
        startGallery(REQUEST_GALLERY_CROP)
    }

    override fun onEnableCompress(config: CompressConfig?, showCompressDialog: Boolean) {
        compressConfig = config
        this.showCompressDialog = showCompressDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        // These must be back before a result arrives after a restart, since onActivityResult reads
        // outPutUri and tempUri from the fields.
        outPutUri = savedInstanceState.getParcelable(KEY_OUT_PUT_URI)
        tempUri = savedInstanceState.getParcelable(KEY_TEMP_URI)
        cropOptions = savedInstanceState.getSerializable(KEY_CROP_OPTIONS) as? CropOptions
        compressConfig = savedInstanceState.getSerializable(KEY_COMPRESS_CONFIG) as? CompressConfig
        showCompressDialog = savedInstanceState.getBoolean(KEY_SHOW_COMPRESS_DIALOG)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_OUT_PUT_URI, outPutUri)
        outState.putParcelable(KEY_TEMP_URI, tempUri)
        outState.putSerializable(KEY_CROP_OPTIONS, cropOptions)
        outState.putSerializable(KEY_COMPRESS_CONFIG, compressConfig)
        outState.putBoolean(KEY_SHOW_COMPRESS_DIALOG, showCompressDialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Depends on the five request codes being consecutive: any other code, such as the
        // screen's own or PermissionManager.REQUEST_CODE 2000, is ignored here.
        if (requestCode !in REQUEST_CAPTURE..REQUEST_CROP) return
        if (resultCode != Activity.RESULT_OK) {
            // Every non-OK result counts as a cancel, including backing out of the crop app after
            // a photo was taken.
            listener.takeCancel()
            return
        }
        when (requestCode) {
            REQUEST_CAPTURE -> deliver(outPutUri)
            // tempUri is the file captureTempUri made for this capture, restored by onCreate if
            // the process was restarted meanwhile.
            REQUEST_CAPTURE_CROP -> crop(tempUri)
            REQUEST_GALLERY -> deliver(data?.data)
            REQUEST_GALLERY_CROP -> crop(data?.data)
            // The crop result is read from outPutUri, not from the returned intent.
            REQUEST_CROP -> deliver(outPutUri)
        }
    }

    private var tempUri: Uri? = null

    private fun captureTempUri(): Uri {
        val file = File(pickerDir(), "capture_${System.currentTimeMillis()}.jpg")
        return Uri.fromFile(file).also { tempUri = it }
    }

    private fun startCapture(uri: Uri, requestCode: Int) {
        // The camera gets the content form of the uri, with grants to write and read it.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, shared(uri))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(intent, requestCode, "没有可以拍照的应用")
    }

    private fun startGallery(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK).setType("image/*")
        start(intent, requestCode, "没有可以选择图片的应用")
    }

    private fun crop(source: Uri?) {
        val options = cropOptions
        // The content form of outPutUri, which the crop app writes to; null when no crop pick set
        // outPutUri.
        val output = outPutUri?.let { shared(it) }
        if (source == null || options == null || output == null) {
            listener.takeFail(null, "没有获取到图片")
            return
        }
        // Size and ratio extras come straight from CropOptions, so unset builder values reach the
        // crop app as 0; return-data false asks for the image in EXTRA_OUTPUT rather than in the
        // result.
        val intent = Intent("com.android.camera.action.CROP")
            .setDataAndType(shared(source), "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", options.aspectX)
            .putExtra("aspectY", options.aspectY)
            .putExtra("outputX", options.outputX)
            .putExtra("outputY", options.outputY)
            .putExtra("scale", true)
            .putExtra("return-data", false)
            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            .putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The grant flags reach the output only through the clip.
        intent.clipData = ClipData.newRawUri(null, output)
        start(intent, REQUEST_CROP, "没有可以裁剪图片的应用")
    }

    /**
     * Another app gets our files as content uris of the manifest's FileProvider (a file uri throws
     * FileUriExposedException); the result is still read from the file itself.
     */
    private fun shared(uri: Uri): Uri = if (uri.scheme == ContentResolver.SCHEME_FILE)
        /**
         * uri.path is non-null for a file uri; getUriForFile throws IllegalArgumentException when
         * the file lies outside the provider's configured paths, so pickerDir must stay covered by
         * them.
         */
        FileProvider.getUriForFile(activity, "${activity.packageName}.fileProvider", File(uri.path!!)) else uri

    private fun start(intent: Intent, requestCode: Int, failMessage: String) {
        if (intent.resolveActivity(activity.packageManager) == null) {
            listener.takeFail(null, failMessage)
            return
        }
        contextWrap.startActivityForResult(intent, requestCode)
    }

    private fun deliver(uri: Uri?) {
        val path = uri?.let { pathOf(it) }
        if (path == null) {
            listener.takeFail(null, "没有获取到图片")
            return
        }
        val image = TImage(path)
        val config = compressConfig
        if (config == null) {
            listener.takeSuccess(TResult(image))
            return
        }
        // Compressing reads and writes files, so it runs off the main thread; the listener hears
        // the result on the main thread.
        Thread {
            // compress returns null when the file cannot be decoded as an image.
            val compressed = compress(path, config)
            Handler(Looper.getMainLooper()).post {
                if (compressed != null) {
                    image.compressPath = compressed
                    image.compressed = true
                    listener.takeSuccess(TResult(image))
                } else {
                    listener.takeFail(TResult(image), "图片压缩失败")
                }
            }
        }.start()
    }

    /**
     * A file uri is the file itself; a content uri is copied into the picker's folder first.
     */
    private fun pathOf(uri: Uri): String? {
        // A uri without a scheme is treated as a plain path; the file must exist, else null and a
        // failed delivery.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.takeIf { File(it).exists() }
        }
        return try {
            val file = File(pickerDir(), "pick_${System.currentTimeMillis()}.jpg")
            // A null stream makes pathOf return null; any exception while opening or copying, such
            // as a SecurityException, also gives null.
            activity.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            } ?: return null
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    private fun compress(path: String, config: CompressConfig): String? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sampleSize = 1
        // Doubles the sample size until the longer side fits: a 4000x3000 image with maxPixel 1200
        // goes 4000, 2000, 1000, so sampleSize is 4 and the decoded bitmap is about 1000x750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > config.maxPixel) {
            sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return null
        val out = ByteArrayOutputStream()
        // Quality steps down by 10 from 90 while the JPEG exceeds maxSize, stopping at 10, so at
        // most nine encodings are tried and the last one is kept even if still too large.
        var quality = 90
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        while (out.size() > config.maxSize && quality > 10) {
            quality -= 10
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        bitmap.recycle()
        val file = File(pickerDir(), "compress_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { out.writeTo(it) }
        return file.absolutePath
    }

    private fun pickerDir(): File = File(activity.cacheDir, "photopicker").apply { mkdirs() }

    companion object {
        /**
         * These codes must stay consecutive from REQUEST_CAPTURE to REQUEST_CROP for the range
         * check in onActivityResult.
         */
        private const val REQUEST_CAPTURE = 1001
        private const val REQUEST_CAPTURE_CROP = 1002
        private const val REQUEST_GALLERY = 1003
        private const val REQUEST_GALLERY_CROP = 1004
        private const val REQUEST_CROP = 1005

        private const val KEY_OUT_PUT_URI = "photopicker_out_put_uri"
        private const val KEY_TEMP_URI = "photopicker_temp_uri"
        private const val KEY_CROP_OPTIONS = "photopicker_crop_options"
        private const val KEY_COMPRESS_CONFIG = "photopicker_compress_config"
        private const val KEY_SHOW_COMPRESS_DIALOG = "photopicker_show_compress_dialog"
    }
}
