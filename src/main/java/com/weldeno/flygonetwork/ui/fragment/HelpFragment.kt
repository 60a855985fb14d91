/*
 * Shows a help and feedback web page in a WebView and lets that page upload a picture picked from
 * the gallery or taken with the camera. Once the view exists and the fragment becomes visible, it
 * loads the help URL with the user token. When the page asks for a file, the chrome client stores
 * its callback and asks for permissions, then opens a chooser activity. onActivityResult turns the
 * picked or captured image into a downscaled, quality-compressed JPEG in app storage and returns
 * its URI through the stored callback, or sends null through clearUploadMessage when any step
 * fails. The two callback fields and mCameraFilePath carry state across that sequence.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.aliya.permission.PermissionCallback
import com.aliya.permission.PermissionManager
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.FileUtils
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.Task

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class HelpFragment: BaseFragment() {
    /**
     * Set only at the end of onViewCreated, so setUserVisibleHint does nothing until the WebView
     * and its clients are in place.
     */
    var isCreateView = false
    /**
     * Array-style callback from onShowFileChooser; the field below holds the single-Uri callback
     * from openFileChooser. Each is set when the page asks for a file and set back to null once it
     * has been answered.
     */
    private var mUploadCallBackAboveL: ValueCallback<Array<Uri>>? = null
    private var mUploadCallBack: ValueCallback<Uri>? = null
    private val REQUEST_CODE_FILE_CHOOSER = 1012
    /**
     * File the camera app is asked to write to, read back in onActivityResult when the result
     * intent carries no URI.
     */
    private var mCameraFilePath: String?=null
    var progressBar: ProgressBar? = null
    var TAG="HelpFragment"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_help,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar =getView()?.findViewById<ProgressBar>(R.id.progressbar)
        getView()?.findViewById<TextView>(R.id.comm_title)!!.setText(LanguageUtils.getLanguageString(R.string.help_feedback))
        getView()?.findViewById<ImageView>(R.id.back)!!.setVisibility(View.GONE)
        val webSettings = view.findViewById<WebView>(com.aiguo.acgdareturnliapp.R.id.webView).getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = false
        webSettings.saveFormData = false
        webSettings.domStorageEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        view.findViewById<WebView>(com.aiguo.acgdareturnliapp.R.id.webView).setWebViewClient(object : WebViewClient() {
            // Hides the bar when loading ends; onProgressChanged shows it again for the next load.
            override fun onPageFinished(view: WebView, url: String) {
                progressBar?.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        })
        view.findViewById<WebView>(com.aiguo.acgdareturnliapp.R.id.webView).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (progressBar?.visibility == View.GONE) progressBar?.visibility = View.VISIBLE
                progressBar?.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }

            // Each openFileChooser variant keeps only the single-Uri callback and starts the same
            // permission and chooser flow as onShowFileChooser.
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                mUploadCallBack = valueCallback
                showFileChooser()
            }

            fun openFileChooser(
                valueCallback: ValueCallback<Uri>,
                acceptType: String
            ) {
                mUploadCallBack = valueCallback
                showFileChooser()
            }

            override fun openFileChooser(
                valueCallback: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                mUploadCallBack = valueCallback
                showFileChooser()
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true tells the WebView that this fragment will answer filePathCallback
                // itself, later in onActivityResult or clearUploadMessage.
                mUploadCallBackAboveL = filePathCallback
                showFileChooser()
                return true
            }
        })


        isCreateView=true
    }

    /**
     * Loads the page each time the fragment becomes visible with its view created, so the page is
     * fetched again with the current token.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser&&isCreateView){
            // Strips the prefix, for example "Bearer abc" gives the URL HELPPAGE_URL?token=abc.
            val token: String =
                Task.engine().userToken.replace("Bearer ", "")
            var url=  Commont.HELPPAGE_URL+"?token=" +token
            getView()?.findViewById<WebView>(R.id.webView)!!.loadUrl(url)
        }
    }

    /**
     * Camera and storage permissions are requested together; the chooser opens only if all are
     * granted.
     */
    private fun showFileChooser() {
        PermissionManager.request(
            mActivity,
            object : PermissionCallback {
                override fun onGranted(isAlready: Boolean) {
                    showFileChoole()
                }

                override fun onDenied(
                    deniedPermissions: MutableList<String>,
                    neverAskPermissions: MutableList<String>?
                ) {
                    // A denial still answers the page with null, so the pending upload request is
                    // closed rather than left open.
                    clearUploadMessage()
                    Toast.makeText(mActivity, getString(R.string.permission_tip), Toast.LENGTH_SHORT)
                        .show()
                }
            },
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Builds a chooser whose main choice is an image picker for openable content, with camera
     * capture offered as an extra entry.
     */
    private fun showFileChoole() {
        val intent =
            Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        // 拍照
        val cameraIntent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A timestamped name gives each capture its own file under the app's external camera
        // directory.
        mCameraFilePath = mActivity.getExternalFilesDir("camera")?.path+ File.separator + System.currentTimeMillis() + ".jpg"
        // From Android N on, a FileProvider content URI is passed instead of a file URI, since
        // file URIs can't be handed to another app there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                    mActivity,
                    "com.aiguo.acgdareturnliapp.fileProvider",
                    File(mCameraFilePath)
                )
            )
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mCameraFilePath)))
        }
        val chooserIntent =
            Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser")
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER)
    }

    /**
     * The picker returns a URI in data; a camera capture is found through mCameraFilePath instead,
     * which is why a null result falls back to that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            var result: Uri? = null
            if (null != data && resultCode == Activity.RESULT_OK) {
                result = data.data
            }
            if (result == null) {
                val cameraFile = File(mCameraFilePath)
                // Only a file that exists is used, so a cancelled capture with no file left behind
                // goes on to clearUploadMessage.
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile)
                }
            }
            if (result != null) {
                // The URI is resolved to a real path because the compression step reads from a
                // file path.
                val path: String? = FileUtils.getPath(mActivity, result)
                Log.e("TAGGG", "path==$path    result==$result")
                if (!TextUtils.isEmpty(path)) {
                    val file = File(path)
                    if (file.exists() && file.isFile) {
                        // Bounds of 1000 by 1000 pixels and a 1024 KB ceiling for the re-encoded
                        // JPEG; the result is then saved as a new file in the save directory.
                        val compressedBitmap =
                            getCompressBitmap(path!!, 1000f, 1000f, 1024)
                        val newPath: String =
                            (mActivity.getExternalFilesDir("save")?.path+ File.separator
                                    + System.currentTimeMillis() + ".jpg")
                        val isSuccess = saveBitmapToFile(compressedBitmap, newPath)
                        if (isSuccess) {
                            var newUri: Uri? = null
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                newUri = FileProvider.getUriForFile(
                                    mActivity,
                                    "com.aiguo.acgdareturnliapp.fileProvider",
                                    File(newPath)
                                )
                            } else {
                                newUri = Uri.fromFile(File(newPath))
                            }
                            Log.e("TAGGG", "newUri==$newUri")
                            // The callback is chosen by SDK level: on Lollipop and later only the
                            // array callback is answered, below it only the single-Uri one; a
                            // missing callback falls through to clearUploadMessage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mUploadCallBackAboveL != null && newUri != null) {
                                    mUploadCallBackAboveL!!.onReceiveValue(arrayOf(newUri))
                                    mUploadCallBackAboveL = null
                                    return
                                }
                            } else {
                                if (mUploadCallBack != null && newUri != null) {
                                    mUploadCallBack!!.onReceiveValue(newUri)
                                    mUploadCallBack = null
                                    return
                                }
                            }
                        }
                    }
                }
            }
            // Reached for every failure or missing callback, so the page always gets an answer for
            // its request.
            clearUploadMessage()
        }
    }

    /**
     * 获取压缩图片
     *
     * @param width  宽度，此处用来计算压缩比
     * @param height 高度，此处用来计算压缩比
     * @param size   要压缩的大小, 单位KB
     */
    fun getCompressBitmap(srcPath: String, width: Float, height: Float, size: Int): Bitmap? {
        Log.e("getCompressBitmap", "srcPath==$srcPath")
        val newOpts =
            BitmapFactory.Options()
        //只解析图片边沿，获取宽高
        newOpts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcPath, newOpts) // 此时返回bm为空
        newOpts.inJustDecodeBounds = false
        val w = newOpts.outWidth
        val h = newOpts.outHeight
        // The sample size is the larger of the two whole ratios; for 4000 by 3000 against 1000 by
        // 1000, be1 is 4 and be2 is 3, so be is 4.
        var be = 1
        val be1 = (w / width).toInt()
        val be2 = (h / height).toInt()
        if (be1 >= be2) be = be1 else be = be2
        // An image smaller than the bounds gives a ratio of 0, for example 800 by 600, so the size
        // is raised to 1 and the image is not scaled.
        if (be <= 0) be = 1
        // The decoder uses this as a subsampling step, so the decoded width and height are about
        // 1/be of the original.
        newOpts.inSampleSize = be // 设置为缩放比例
        try {
            val bitmap =
                BitmapFactory.decodeFile(srcPath, newOpts)
            // 压缩好比例大小后再进行质量压缩
            return compressImage(bitmap, size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 按质量压缩图片，直到不超过 size KB
     */
    fun compressImage(image: Bitmap?, size: Int): Bitmap? {
        var options = 100
        val baos =
            ByteArrayOutputStream()
        // Each loop pass lowers the JPEG quality by 10 and encodes again until the whole-KB size
        // is at most size; with integer division, 1,049,599 bytes counts as 1024 KB and passes for
        // 1024.
        image?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        //循环判断如果压缩后图片是否大于size大小,大于继续压缩
        while (baos.toByteArray().size / 1024 > size) {
            // 重置baos
            baos.reset()
            options -= 10
            image?.compress(Bitmap.CompressFormat.JPEG, options, baos)
        }

        // The compressed bytes are decoded back into a bitmap, so the caller receives pixels with
        // the JPEG losses already applied.
        return BitmapFactory.decodeStream(ByteArrayInputStream(baos.toByteArray()), null, null)
    }

    /*** 保存图片文件到磁盘  */
    fun saveBitmapToFile(bm: Bitmap?, filePath: String): Boolean {
        // A null bitmap, such as from a failed decode, gives false, and onActivityResult then
        // clears the callbacks.
        if (bm == null) return false
        // The format follows the extension, PNG for ".png" and JPEG otherwise; the result is what
        // compress reports, and any exception leaves it false.
        var isSuccess = false
        try {
            val file = File(filePath)
            file.deleteOnExit()
            // Missing parent directories are created so the stream can open the new file.
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            val bos =
                BufferedOutputStream(FileOutputStream(file))
            // 按扩展名选择压缩格式
            if (filePath.lowercase(Locale.getDefault()).endsWith(".png")) isSuccess =
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos)
            else isSuccess = bm.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isSuccess
    }

    /**
     * Sends null to whichever callbacks are pending and clears both fields, which ends the page's
     * current file request.
     */
    private fun clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL!!.onReceiveValue(null)
        }
        mUploadCallBackAboveL = null
        if (mUploadCallBack != null) {
            mUploadCallBack!!.onReceiveValue(null)
        }
        mUploadCallBack = null
    }
}
