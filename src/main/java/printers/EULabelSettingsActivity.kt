/*
 * Lets the user pick, rotate and clear two label images stored under fixed names
 * (ZplLabelBuilder.customLogo for the pass image, ZplLabelBuilder.dangerImage for the fail image)
 * in the logo storage directory. It also edits the six label captions held by LabelTableSettings
 * and records in SharedPreferences whether the standard (3) or custom (4) label layout is used. A
 * picked image comes back through onActivityResult. It is copied from its Uri to a local file on a
 * background dispatcher, then copied into the logo directory and converted to ZPL by ZplConverter.
 * After that the progress dialog closes and refreshPreviews reloads both preview bitmaps. Rotation
 * rewrites the stored image turned by -90 degrees and converts it again. All coroutines run in one
 * MainScope that onDestroy cancels.
 */
package printers

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.dialog2.ProgressSmallDialogFragment
import app.util2.MimeTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.label.ImageFileFilter
import app.label.LabelTableSettings
import app.label.ZplLabelBuilder
import logging.AppLogger
import paths.PathUtils
import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.apat.PatApplication
import si.melnerix.apat.R
import storage.StorageUtils
import app.storage.UriFileCopier
import app.zpl.ZplConverter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * The activity acts as its own CoroutineScope, so a bare launch or async anywhere in the class
 * runs in the scope below and stops when it is cancelled.
 */
class EULabelSettingsActivity : FragmentActivity(), CoroutineScope {
    private val tag = "EULabelSettingsAct"
    private val logEnabled = true
    /**
     * MainScope combines a SupervisorJob with Dispatchers.Main, so work started without an
     * explicit dispatcher runs on the UI thread, and one failed child does not cancel its
     * siblings.
     */
    private val scope: CoroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Copies sourceFile into the logo directory as targetFile and returns false only when
     * MimeTypes.copyFile throws IOException, after printing the stack trace; any other exception
     * reaches the caller.
     */
    private fun copyLogoFile(sourceFile: File, targetFile: String): Boolean {
        val destFile: File
        // The logo directory is looked up again on each call with the create flag true, so the
        // copy targets the same directory that the converters and previews use.
        val directory: String =
                StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)
        val tempFile = sourceFile
        destFile = File(directory + "/" + targetFile)
        try {
            MimeTypes.copyFile(tempFile, destFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Applies one visibility value to the four views that belong only to the custom layout:
     * VISIBLE when custom is chosen, GONE when standard is chosen.
     */
    private fun setViewsVisibility(scrollView: View, textView3: View, textStandardLayout: View, textViewLAbelTopText: TextView, visibility: Int) {
        scrollView.visibility = visibility
        textView3.visibility = visibility
        textStandardLayout.visibility = visibility
        textViewLAbelTopText.visibility = visibility
    }

    /**
     * Rotates the image at path in place, rebuilds its ZPL and then reloads the previews. The
     * heavy work runs in an async block on Dispatchers.IO that yields a bitmap on success and null
     * on any failure. After await, the caller's thread refreshes the previews or shows a toast.
     */
    suspend fun decodeLogoBitmap(path: String) {
        setProgressBarIndeterminateVisibility(true)

        val result: Bitmap? = async<Bitmap?>(Dispatchers.IO) {

          var image: Bitmap?

          val opts: BitmapFactory.Options = BitmapFactory.Options()
          // Decodes at 32 bits per pixel, so the rotated copy keeps full colour and alpha before
          // it is written as PNG.
          opts.inPreferredConfig = Bitmap.Config.ARGB_8888

          try {
              // BitmapFactory.decodeFile returns null for a file it cannot decode without
              // throwing, so image can be null here with no toast, and the block then yields null.
              image = BitmapFactory.decodeFile(path, opts)
          } catch (e: Exception) {
              image = null
              val msg = e.message
              if (msg != null) Log.e(tag, msg)
              // A Toast must be shown from the main thread, so the IO block switches to it just
              // for the message and then continues with image set to null.
              withContext(Dispatchers.Main) {
                  Toast.makeText(applicationContext,
                      "Unable to create picture. Error: " + e.message,
                      Toast.LENGTH_LONG).show()
              }
              AppLogger.instance.log("aPAT logo error" + path + " / " + e.message)
          }


          val matrix: Matrix = Matrix()

          // A -90 degree rotation turns the picture counter-clockwise and swaps its sides: a
          // 200×100 bitmap becomes 100×200 in createBitmap below, and the true flag filters the
          // result.
          matrix.postRotate(-90f)
          if (image == null) null else {
              val scaledBitmap: Bitmap =
                  Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
              try {
                  // Overwrites the file that was read with the rotated pixels as PNG, whatever its
                  // extension; on IOException the block gives up and yields null, so the caller
                  // shows the failure toast.
                  FileOutputStream(path).use { out ->
                      scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                      // PNG is a lossless format, the compression factor (100) is ignored
                  }
              } catch (e: IOException) {
                  e.printStackTrace()
                  return@async null
              }
              // Picks the base name of the output by a substring test on the path: a path that
              // contains the customLogo string keeps that name, and every other path is treated as
              // the fail image.
              val name = if (path.contains(ZplLabelBuilder.customLogo)) ZplLabelBuilder.customLogo else ZplLabelBuilder.dangerImage

              // The rotated file goes through a temporary "tempPNG" copy in the logo directory
              // before it is written as name + ".png"; the copy results are not checked, so a
              // failed copy does not stop the ZPL conversion below.
              copyLogoFile(File(path), "tempPNG")

              val s = File(
                  StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)
                          + "/tempPNG"
              )

              copyLogoFile(s, name + ".png")
              val file = File(s.path)
              // The temporary copy is removed once the named PNG has been written, so only the
              // final files stay in the logo directory.
              if (file.exists()) {
                  MimeTypes.deleteFile(file)
              }
              val path2 =
                  StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)
              try {
                  // Converts the rotated image into a ZPL file named after name in the logo
                  // directory, passing the warning text that is used when the logo is too big for
                  // the label.
                  val zpl = ZplConverter.convertFileToZpl(
                      path,
                      path2,
                      name,
                      getString(R.string.logo_to_big_for_label_warning)
                  )
                  // A null result is only logged; the rotation still counts as successful and the
                  // previews are refreshed.
                  if (zpl == null) {
                      Log.e(tag, "Error converting image to zpl after roration")
                  }
              } catch(iae: IllegalArgumentException) {
                  return@async null
              }
              try {
                  // Decodes the rotated file again; the caller only checks this bitmap for null,
                  // so it acts as the success flag for the rotation.
                  image = BitmapFactory.decodeFile(path, opts)
              } catch (e: Exception) {
                  val msg = e.message
                  if (msg != null) Log.e(tag, msg)
              }
              image
          }
       }.await()

        // After await the code is back on the thread that called this suspend function, so the
        // progress indicator and the views can be touched.
        setProgressBarIndeterminateVisibility(false)
        if (result != null) {
            refreshPreviews()
        } else {
            Toast.makeText(
              applicationContext,
              "Unable to create picture. Please try again",
              Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Orientation 1 rotates the pass image and any other value rotates the fail image; if the
     * chosen file is not readable, nothing happens and the user gets no message.
     */
    private fun rotateLogo(orientation: Int) {
        val dir = StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)
        val pass = dir + "/" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension
        val fail = dir + "/" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension

        if (orientation == 1) {
            // pass
            if (MimeTypes.isReadable(File(pass))) {
                // Launched in the activity scope on the main dispatcher, so decodeLogoBitmap's UI
                // calls before and after its IO block run on the UI thread.
                launch { decodeLogoBitmap(pass) }

            }
        } else {
            // fail
            if (MimeTypes.isReadable(File(fail))) {
                launch { decodeLogoBitmap(fail) }
            }
        }
    }

    /**
     * Decodes both stored images and puts them into the two preview ImageViews. The async block
     * has no dispatcher of its own, so it inherits the scope's main dispatcher and the decoding
     * runs on the UI thread.
     */
    suspend fun loadPreviewBitmaps(pass: String, fail: String) {
        var imagePass: Array<Bitmap?>?

        setProgressBarIndeterminateVisibility(true)
        imagePass = async<Array<Bitmap?>?> {

            var passBitmap: Bitmap? = null
            var failBitmap: Bitmap? = null
            val opts: BitmapFactory.Options = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            // Both decodes share one try, so an exception while reading the pass file also leaves
            // failBitmap null and both previews end up blank.
            try {

                if (MimeTypes.isReadable(File(pass))) {
                    passBitmap = BitmapFactory.decodeFile(pass, opts)
                }
                if (MimeTypes.isReadable(File(fail))) {
                    failBitmap = BitmapFactory.decodeFile(fail, opts)
                }
            } catch (e: Exception) {
                val msg = e.message
                if (msg != null) Log.e(tag, msg)
            }
        // The block always returns a two-slot array (pass at index 0, fail at index 1) whose slots
        // hold null for missing or undecodable files.
        arrayOf<Bitmap?>(passBitmap, failBitmap)
    }.await()

        setProgressBarIndeterminateVisibility(false)
        if (imagePass != null) {
            var v = findViewById<View>(R.id.imageViewPass) as ImageView
            // A missing bitmap is replaced by a transparent drawable, so a cleared image
            // disappears from its preview instead of leaving the old picture.
            if (imagePass[0] != null) {
                v.setImageBitmap(imagePass[0])
            } else {
                v.setImageResource(android.R.color.transparent)
            }

            v = findViewById<View>(R.id.imageViewFail) as ImageView
            if (imagePass[1] != null) {
                v.setImageBitmap(imagePass[1])
            } else {
                v.setImageResource(android.R.color.transparent)
            }
        } else {
            val builder = AlertDialog.Builder(this@EULabelSettingsActivity)
            builder.setTitle("Alert")
            builder.setMessage("Unable to show pictures")
            builder.create()
            builder.show()
        }

    }

    /**
     * Builds the same two file paths that the picker and clear handlers write and schedules
     * loadPreviewBitmaps on Main, so it can be called from the background conversion code.
     */
    private fun refreshPreviews() {
       val dir = StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)

        val pass = dir + "/" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension
        val fail = dir + "/" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension

        launch(
          Dispatchers.Main
        ) {loadPreviewBitmaps(pass, fail)}

    }

    /**
     * Finds the progress fragment by the tag used in showProgressDialog and dismisses it; it does
     * nothing when no fragment with that tag is found.
     */
    fun dismissProgressDialog() {
        val manager = supportFragmentManager
        val fragment =
            manager.findFragmentByTag("progress_dialog_fragment_small") as ProgressSmallDialogFragment?
        fragment?.dismiss()
    }

    /**
     * Adds the progress fragment under the tag that dismissProgressDialog looks for; commit
     * schedules the transaction instead of running it at once.
     */
    fun showProgressDialog(title: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(
          ProgressSmallDialogFragment.newInstance(title),
          "progress_dialog_fragment_small")
        transaction.commit()
    }

    /**
     * Opens the system document picker for openable content of any image MIME type; request code 2
     * must match the fail branch of onActivityResult.
     */
    private fun launchFailLogoPicker() {
        var choose: Intent
        choose = Intent(Intent.ACTION_OPEN_DOCUMENT)

        choose.addCategory(Intent.CATEGORY_OPENABLE)

        choose.type = "image/*"
        startActivityForResult(choose, 2)
    }

    /**
     * Same picker as for the fail image, but request code 1 routes the result to the pass branch
     * of onActivityResult.
     */
    private fun launchPassLogoPicker() {

        var choose: Intent
        choose = Intent(Intent.ACTION_OPEN_DOCUMENT)

        choose.addCategory(Intent.CATEGORY_OPENABLE)

        choose.type = "image/*"
        startActivityForResult(choose, 1)
    }

    /**
     * Handles picker results. Request code 1 stores the picked image as the pass image, and code 2
     * stores it as the fail image. Any other code, or a result other than RESULT_OK, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        when (requestCode) {
            1 //passPicture
                -> {
                if (resultCode == RESULT_OK) {

                    // The dialog is shown before any work starts, and every path in the coroutine
                    // below ends by dismissing it.
                    showProgressDialog("Converting")

                    // Get the Uri of the selected file
                    val imageUri = data?.getData()
                    // f is assigned inside the Default block only when the copied path is a real
                    // file path; otherwise it stays null and the image is skipped.
                    var f: File? = null
                    AppLogger.instance.log("Logo:${imageUri}")

                    launch {
                        // On IO the Uri is copied to a local file and its path is returned; a null
                        // Uri or any exception yields null, and an exception also closes the
                        // dialog and shows its message.
                        val result = async<String?>(Dispatchers.IO) {
                            if (imageUri == null) {
                                return@async null
                            }
                            try {
                                val copiedFile = UriFileCopier.copyUriToFile(
                                    PatApplication.getContext(),
                                    imageUri
                                )
                                val ni = copiedFile.absolutePath

                                AppLogger.instance.log("Logo:${ni}")
                                // When the copied file's absolute path ends in "null" (for example
                                // a copy saved as ".../null"), the path is resolved from the Uri
                                // by PathUtils.getPath instead.
                                if (ni.endsWith("null")) {
                                    PathUtils.getPath(PatApplication.getContext(), imageUri)
                                } else {
                                    ni
                                }

                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) {
                                    dismissProgressDialog()
                                    Toast.makeText(
                                        applicationContext,
                                        e.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                null
                            }
                        }
                            .await()

                        // Filtering, copying and conversion run on Dispatchers.Default, switching
                        // to Main only to touch the dialog or show a toast.
                        withContext(Dispatchers.Default) {

                           if (result != null && PathUtils.isFilePath(result)) {
                               f = File(result)
                           }

                           AppLogger.instance.log("Logo:${f?.absolutePath ?: " missing "}")
                           val uploadFileFilter = ImageFileFilter(f)
                           // A file that ImageFileFilter rejects, or a null f, is skipped with no
                           // message; the user sees only the dialog closing at the end of the
                           // block.
                           if (f != null && uploadFileFilter.accept(f)) {
                               if (!copyLogoFile(f!!,
                                       ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension)
                               ) {
                                   withContext(Dispatchers.Main) {
                                       dismissProgressDialog()

                                       Toast.makeText(
                                           applicationContext,
                                           "Error converting graphics for labels.",
                                           Toast.LENGTH_LONG
                                       ).show()
                                   }
                               } else {
                                   val path2 =
                                       StorageUtils.getStoragePath(
                                           PatApplication.getContext(),
                                           InterLayerBase.LOGO_DIRECTORY,
                                           true
                                       )

                                   try {
                                       // Converts the copy stored in the logo directory, not the
                                       // picked file, so the PNG and the ZPL share the customLogo
                                       // base name.
                                       val zplFile = ZplConverter.convertFileToZpl(
                                           path2 + "//" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension,
                                           path2,
                                           ZplLabelBuilder.customLogo,
                                           getString(R.string.logo_to_big_for_label_warning)
                                       )

                                       // A null result neither refreshes the previews nor shows a
                                       // message; the dialog is still closed below.
                                       if (zplFile != null) {
                                           withContext(Dispatchers.Main) {
                                               dismissProgressDialog()
                                           }
                                           // Called from the Default dispatcher; refreshPreviews
                                           // itself hops to Main.
                                           refreshPreviews()
                                       }
                                   } catch (e: Exception) {
                                       withContext(Dispatchers.Main) {
                                           dismissProgressDialog()
                                           Toast.makeText(
                                               applicationContext,
                                               e.message,
                                               Toast.LENGTH_LONG
                                           ).show()
                                       }
                                   }
                               }
                           }
                           // Runs after every outcome of this branch, including success, so the
                           // dialog closes even when an earlier path has already dismissed it.
                           withContext(Dispatchers.Main) {
                               dismissProgressDialog()
                           }

                        }
                    }
                }
            }

            // Mirrors the pass branch but stores the image under dangerImage, and it does the file
            // work in a child launch on IO instead of withContext.
            2 //failPicture
                -> {
                if (resultCode == RESULT_OK) {
                    showProgressDialog("Converting")
                        // Get the Uri of the selected file
                        val imageUri = data?.getData()

                        launch {
                            val result = async<String?>(Dispatchers.IO) {
                               if (imageUri == null) {
                                  return@async null
                              }
                                try {
                                    val copiedFile = UriFileCopier.copyUriToFile(
                                        PatApplication.getContext(),
                                        imageUri
                                    )
                                    val ni = copiedFile.absolutePath

                                    AppLogger.instance.log("Logo:${ni}")
                                    if (ni.endsWith("null")) {
                                        PathUtils.getPath(PatApplication.getContext(), imageUri)
                                    } else {
                                        ni
                                    }

                                } catch (e: Exception) {
                                    withContext(Dispatchers.Main) {
                                        dismissProgressDialog()

                                        Toast.makeText(
                                            applicationContext,
                                            e.message,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    null
                                }
                       }
                           .await()
                            // This child coroutine is started without being awaited; the outer
                            // coroutine ends right away, while this one still belongs to the
                            // activity scope.
                            launch(Dispatchers.IO) {
                                val f: File? = if (result != null && PathUtils.isFilePath(result)) File(result) else null

                                val uploadFileFilter = ImageFileFilter(f)
                                if (f != null && uploadFileFilter.accept(f)) {
                                    if (!copyLogoFile(f,
                                            ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension)
                                    ) {
                                        withContext(Dispatchers.Main) {
                                            dismissProgressDialog()

                                            Toast.makeText(
                                                applicationContext,
                                                "Error converting graphics for labels.",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }

                                    } else {
                                        val path2 =
                                            StorageUtils.getStoragePath(
                                                PatApplication.getContext(),
                                                InterLayerBase.LOGO_DIRECTORY,
                                                true
                                            )

                                        try {
                                            // Converts the copied fail image into dangerImage ZPL
                                            // in the logo directory, using the same size warning
                                            // as the pass image.
                                            var msg = ZplConverter.convertFileToZpl(
                                                path2 + "//" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension,
                                                path2,
                                                ZplLabelBuilder.dangerImage,
                                                getString(R.string.logo_to_big_for_label_warning)
                                            )

                                            if (msg != null) {

                                                withContext(Dispatchers.Main) {
                                                    dismissProgressDialog()
                                                }
                                                refreshPreviews()

                                            }
                                        } catch (e: Exception) {
                                            withContext(Dispatchers.Main) {
                                                dismissProgressDialog()

                                                Toast.makeText(
                                                    applicationContext,
                                                    e.message,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }

                                    }


                                }
                                // As in the pass branch, the dialog is dismissed after every
                                // outcome of the IO work.
                                withContext(Dispatchers.Main) {
                                    dismissProgressDialog()
                                }

                            }
                        }
                    }
                }
        }
    }

    private fun onSelectPassLogo(v: View) {
        launchPassLogoPicker()
    }

    /**
     * Deletes the pass image PNG and its ZPL from the logo directory; a failed delete is only
     * logged, and the refresh then shows a transparent preview if the PNG is gone.
     */
    private fun onClearPassLogo(v: View) {
        val dir = StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)


        val fPassPNG = File(dir + "/" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension)
        // The ZPL name uses a literal ".zpl" suffix, while the image name uses
        // ZplLabelBuilder.imageExtension.
        val fPassZpl = File(dir + "/" + ZplLabelBuilder.customLogo + ".zpl")

        if (fPassPNG.exists()) {
            if (!fPassPNG.delete()) Log.e(tag, "Error removing pass logo picture")
        }
        if (fPassZpl.exists()) {
            if (!fPassZpl.delete()) Log.e(tag, "Error removing pass logo zpl")
        }

        refreshPreviews()
    }

    /**
     * Same as onClearPassLogo but for the dangerImage files; the local names fPassPNG and fPassZpl
     * here refer to the fail image.
     */
    private fun onClearFailLogo(v: View) {
        val dir = StorageUtils.getStoragePath(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true)

        val fPassPNG = File(dir + "/" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension)
        val fPassZpl = File(dir + "/" + ZplLabelBuilder.dangerImage + ".zpl")

        if (fPassPNG.exists()) {
            if (!fPassPNG.delete()) Log.e(tag, "Error removing fail logo picture")
        }
        if (fPassZpl.exists()) {
            if (!fPassZpl.delete()) Log.e(tag, "Error removing fail logo zpl")
        }

        refreshPreviews()
    }

    /**
     * Passing 1 selects the pass image in rotateLogo.
     */
    private fun onRotatePassLogo(v: View?) {
        rotateLogo(1)
    }

    /**
     * Any value other than 1 selects the fail image in rotateLogo; 2 is used here.
     */
    private fun onRotateFailLogo(v: View?) {
        rotateLogo(2)
    }

    private fun onSelectFailLogo(v: View?) {
        launchFailLogoPicker()
    }

    /**
     * Copies the six caption fields into labelSettings and persists them through save; the
     * captions are written only when this button is pressed, not as the user types.
     */
    private fun onSaveLabels(labelSettings: LabelTableSettings,
                             textStandard: TextView,
                             textLabelDate: TextView,
                             textLabelRetest: TextView,
                             textLabelUser: TextView,
                             textLabelStatus: TextView,
                             textLabelCenterHere: TextView,
                             globalPrefs: SharedPreferences,
                             v: View?) {
        labelSettings.standardUsedLabel = textStandard.text.toString()
        labelSettings.dateLabel = textLabelDate.text.toString()
        labelSettings.retestDateLabel = textLabelRetest.text.toString()
        labelSettings.userLabel = textLabelUser.text.toString()
        labelSettings.statusLabel = textLabelStatus.text.toString()
        labelSettings.cableHereLabel = textLabelCenterHere.text.toString()

        labelSettings.save(globalPrefs, PatApplication.getContext())
    }

    /**
     * Resets labelSettings to its defaults first and then reads the values back into the six
     * fields, so the screen shows exactly what was stored.
     */
    private fun onRestoreLabels(labelSettings: LabelTableSettings,
                                globalPrefs: SharedPreferences,
                                textStandard: TextView,
                                textLabelDate: TextView,
                                textLabelRetest: TextView,
                                textLabelUser: TextView,
                                textLabelStatus: TextView,
                                textLabelCenterHere: TextView,
                                v: View?) {
        labelSettings.resetToDefaults(globalPrefs, PatApplication.getContext())
        textStandard.text = labelSettings.standardUsedLabel
        textLabelDate.text = labelSettings.dateLabel
        textLabelRetest.text = labelSettings.retestDateLabel
        textLabelUser.text = labelSettings.userLabel
        textLabelStatus.text = labelSettings.statusLabel
        textLabelCenterHere.text = labelSettings.cableHereLabel
    }

    /**
     * Reads the checked id from rg rather than the checkedId argument; custom shows the extra
     * views and stores 4, standard hides them and stores 3, and any other id changes neither.
     */
    private fun onLabelTypeChanged(rg: RadioGroup,
                                   kontext: EULabelSettingsActivity,
                                   scrollView: View,
                                   textView3: View,
                                   textStandardLayout: View,
                                   textViewLAbelTopText: TextView,
                                   globalPrefs: SharedPreferences,
                                   imageViewPass: ImageView,
                                   imageViewFail: ImageView,
                                   group: RadioGroup?,
                                   checkedId: Int) {
        when(rg.getCheckedRadioButtonId()) {

            R.id.eu_label_custom -> {
                kontext.setViewsVisibility(scrollView, textView3, textStandardLayout, textViewLAbelTopText, View.VISIBLE)
                // apply writes the preference asynchronously; onCreate reads the same key with 3
                // as the default.
                globalPrefs.edit().putInt("eu_long_label_selection", 4).apply()
            }

            R.id.eu_label_standard -> {
                kontext.setViewsVisibility(scrollView, textView3, textStandardLayout, textViewLAbelTopText, View.GONE)
                globalPrefs.edit().putInt("eu_long_label_selection", 3).apply()
            }

        }
        imageViewPass.invalidate()
        imageViewFail.invalidate()
    }

    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locks the screen to portrait only when the boolean resource portrait_only is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        // The "apat" preferences file holds both the layout choice and the captions written by
        // LabelTableSettings.
        val globalPrefs = getSharedPreferences("apat", Context.MODE_PRIVATE)


        setContentView(R.layout.eu_label_settings_layout)

        (findViewById<View>(R.id.button_pass_logo) as Button).setOnClickListener(
          ::onSelectPassLogo)

        (findViewById<View>(R.id.button_clear_pass_logo) as Button).setOnClickListener(
          ::onClearPassLogo)

        (findViewById<View>(R.id.button_clear_logo_fail) as Button).setOnClickListener(
          ::onClearFailLogo)

        (findViewById<Button>(R.id.rotate_button)).setOnClickListener(::onRotatePassLogo)

        (findViewById<Button>(R.id.rotate_button_fail)).setOnClickListener(::onRotateFailLogo)

        (findViewById<Button>(R.id.button_fail_logo)).setOnClickListener(::onSelectFailLogo)

        val imageViewPass = findViewById<ImageView>(R.id.imageViewPass)
        val imageViewFail = findViewById<ImageView>(R.id.imageViewFail)

        val scrollView = findViewById<View>(R.id.scrollView)
        val textView3 = findViewById<View>(R.id.textView3)

        val eu_label_custom = findViewById<View>(R.id.eu_label_custom) as RadioButton
        val eu_label_standard = findViewById<View>(R.id.eu_label_standard) as RadioButton
        val textStandard = (findViewById<TextView>(R.id.text_standard))
        val textStandardLayout = (findViewById<View>(R.id.text_standard_layout))
        val textViewLAbelTopText = (findViewById<View>(R.id.textViewLAbelTopText)) as TextView

        val textLabelDate = (findViewById<TextView>(R.id.text_label_date))
        val textLabelRetest = (findViewById<TextView>(R.id.text_label_retest))
        val textLabelUser = (findViewById<TextView>(R.id.text_label_user))
        val textLabelStatus = (findViewById<TextView>(R.id.text_label_status))
        val textLabelCenterHere = (findViewById<TextView>(R.id.text_label_center_here))
        val buttonSaveLabels = (findViewById<Button>(R.id.buttonSaveLabels))
        val buttonRestoreLabels = (findViewById<Button>(R.id.buttonRestoreLabels))
        // One LabelTableSettings instance is captured by both the save and restore listeners, so
        // both act on the same values.
        val labelSettings = LabelTableSettings(globalPrefs, PatApplication.getContext())
        // Without a stored value the screen starts in the standard layout (3).
        val euLongLabelType = globalPrefs.getInt("eu_long_label_selection", 3)

        textStandard.text = labelSettings.standardUsedLabel
        textLabelDate.text = labelSettings.dateLabel
        textLabelRetest.text = labelSettings.retestDateLabel
        textLabelUser.text = labelSettings.userLabel
        textLabelStatus.text = labelSettings.statusLabel
        textLabelCenterHere.text = labelSettings.cableHereLabel

        buttonSaveLabels.setOnClickListener { v ->
            onSaveLabels(labelSettings,
                textStandard,
                textLabelDate,
                textLabelRetest,
                textLabelUser,
                textLabelStatus,
                textLabelCenterHere,
                globalPrefs,
                v)
        }

        buttonRestoreLabels.setOnClickListener { v ->
            onRestoreLabels(labelSettings,
                globalPrefs,
                textStandard,
                textLabelDate,
                textLabelRetest,
                textLabelUser,
                textLabelStatus,
                textLabelCenterHere,
                v)
        }
        // The radio buttons are set before the RadioGroup listener is attached below, so restoring
        // the saved state does not write the preference again. An unknown value leaves the
        // layout's default checks and visibility as they are.
        when(euLongLabelType) {
            4 -> {
                eu_label_standard.setChecked(false)
                eu_label_custom.setChecked(true)
                setViewsVisibility(scrollView, textView3, textStandardLayout, textViewLAbelTopText, View.VISIBLE)
            }

            3 -> {
                eu_label_standard.setChecked(true)
                eu_label_custom.setChecked(false)
                setViewsVisibility(scrollView, textView3, textStandardLayout, textViewLAbelTopText, View.GONE)
            }

            else -> {
                // Nothing to do
            }
        }

        val rg = findViewById<RadioGroup>(R.id.radioGroup)
        rg.setOnCheckedChangeListener { group, checkedId ->
            onLabelTypeChanged(rg,
                this,
                scrollView,
                textView3,
                textStandardLayout,
                textViewLAbelTopText,
                globalPrefs,
                imageViewPass,
                imageViewFail,
                group,
                checkedId)
        }
        // The rotation affects only how the previews are drawn; the stored files and their ZPL are
        // unchanged by it.
        imageViewPass.setRotation(90f)
        imageViewFail.setRotation(90f)
        imageViewPass.invalidate()
        imageViewFail.invalidate()
        // Loads both previews once the views are set up; later refreshes follow pick, clear and
        // rotate actions.
        refreshPreviews()

    }

    /**
     * Cancelling the scope before super stops pending launches and conversions, although a
     * blocking file or decode call already running finishes first, since coroutine cancellation is
     * cooperative.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object
}
