/*
 * Shows a teacher QR-code image in a dialog and, on a long press, saves a snapshot of the dialog's
 * content as a JPEG in the app's image directory. The long press first asks the host activity for
 * write-storage permission, and nothing is saved unless that request is granted. On grant, the
 * view is captured and written inside an Observable that applyUISchedulers sets up. On success the
 * dialog reports code 2 through resultCallback, makes the new file visible to the media store and
 * dismisses itself. On failure it hides the progress indicator, shows a toast and stays open.
 */
package com.belvatia.activity.widget.dialog

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.flyco.dialog.d.b.a_2
import com.belvatia.activity.AppLike
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.toast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.xxb.composition.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.dialog_add_teacher_wechat.*
import java.io.File
import java.io.IOException

class AddTeacherWechatDialog(private val activity: BaseActivity) : a_2<AddTeacherWechatDialog>(activity) {

    /**
     * Called with 2 after a successful save; this dialog passes no other value.
     */
    var resultCallback: ((Int) -> Unit)? = null
    /**
     * Read only in b(), so it must be set before then; if it is null there, the QR view gets no
     * image loaded.
     */
    var imageFile: File? = null

    // 创建对话框布局
    override fun a(): View {
        val view = View.inflate(context, R.layout.dialog_add_teacher_wechat, null)
        return view
    }

    // 显示前设置界面
    override fun b() {
        imageFile?.let {
            XXBImageLoader.instance.displayImage(context, Uri.fromFile(it).toString(), qrCodeIv)
        }
        qrCodeIv.setOnLongClickListener {
            activity.requestPermissionsInActivity(
                //申请权限
                permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                //解释原因时显示解释的那个弹出框上的文本
                requestMessage = "为了您更好的学习，${AppLike.instance.appLabel}\"添加老师\"功能需要申请设备的\"存储\"权限，以保存老师二维码到设备便于添加老师微信。",
                //监听权限申请通过
                grantedCallback = {
                    progress.visibility = View.VISIBLE
                    Observable.create<File> {
                        // Captures the mainFl container, so the saved picture is whatever that
                        // layout renders, not the raw imageFile.
                        val bitmap: Bitmap = ImageUtils.captureView(mainFl)
                        // A millisecond timestamp gives each save its own name, so only two saves
                        // in the same millisecond would share a file.
                        val filename = "${System.currentTimeMillis()}.jpg"
                        // Plain string concatenation, so the path is only correct if
                        // imageDirectory ends with a separator.
                        val filePath = "${FileStorageHelper.imageDirectory}$filename"
                        // A false result goes to the error branch, which only hides the progress
                        // indicator and shows a failure toast.
                        if (ImageUtils.saveBitmap(bitmap, filePath, 100)) {
                            it.onNext(File(filePath))
                            it.onComplete()
                        } else {
                            it.onError(IOException("unable to save file"))
                        }
                    }.applyUISchedulers().subscribe({
                        // The caller is notified before the toast and the media scan run.
                        resultCallback?.invoke(2)
                        progress.visibility = View.GONE
                        context.toast("保存图片成功，快去添加老师领课吧～")
                        // On KitKat and later, only the saved file is scanned, and the URI the
                        // scanner returns is then broadcast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            MediaScannerConnection.scanFile(context, arrayOf(it.absolutePath),
                                null) { _, uri ->
                                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                mediaScanIntent.data = uri
                                context.sendBroadcast(mediaScanIntent)
                            }

                        } else {
                            // On older versions, a media-mounted broadcast is sent for the parent
                            // directory instead of for the single file.
                            val relationDir = it.parent
                            val file = File(relationDir)
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)))
                        }
                        // Reached only on success; after a failure the dialog stays open so the
                        // user can retry.
                        dismiss()
                    }, {
                        progress.visibility = View.GONE
                        context.toast("保存图片失败")
                    })
                },
                //监听权限申请被拒绝
                deniedCallback = {
                    activity.toast("请打开写入存储权限再保存图片")
                })
            // Returning true consumes the long press.
            return@setOnLongClickListener true
        }
        // The close id comes from com.belvatia.activity.R, not from the composition R that
        // supplies the layout.
        findViewById<ImageView>(com.belvatia.activity.R.id.close).setOnClickListener {
            dismiss()
        }
    }

}
