/*
 * Lets the user pick, rotate, clear and preview two label images: a pass logo stored under
 * ZplLabelBuilder.customLogo and a fail image stored under ZplLabelBuilder.dangerImage, both in
 * the logo directory next to their ZPL versions. A picked image comes back through
 * onActivityResult, is copied into the logo directory under its fixed name and converted to ZPL,
 * and then loadPreviews reloads both ImageViews from disk. Rotating overwrites the stored image
 * with a rotated copy and regenerates its ZPL. Coroutines run on the activity's MainScope, which
 * onDestroy cancels. Label orientation and the double-print flag are stored in the "apat" shared
 * preferences.
 */
package printers

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.dialog2.ProgressSmallDialogFragment
import app.label.ImageFileFilter
import app.label.ZplLabelBuilder
import app.storage.UriFileCopier
import app.util2.MimeTypes
import app.zpl.ZplConverter
import storage.StorageUtils
import logging.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import files.PathUtils
import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.apat.PatApplication
import si.melnerix.apat.R

/**
 * Implements CoroutineScope by handing out scope's context, so a bare launch or async here starts
 * on the main dispatcher unless a dispatcher is given.
 */
class P4TsettingsActivity : FragmentActivity(), CoroutineScope {

	/**
	 * MainScope combines a SupervisorJob with Dispatchers.Main, so one failed child coroutine does
	 * not cancel its siblings; onDestroy cancels the whole scope.
	 */
	private val scope = MainScope()
	private val tag = "LabelSettingsAct"
	/**
	 * While this is true, onCreate unchecks the double-print box on every start and writes false
	 * back to the preference, ignoring the stored value.
	 */
	private val reset_double_print = true

	override val coroutineContext: CoroutineContext
		get() = scope.coroutineContext

	/**
	 * Returns false only when the copy throws IOException; any other exception type passes through
	 * to the caller.
	 */
	private fun copyToLogoDirectory(sourceImageFile: File, filename: String): Boolean {
		val logoDirectory = StorageUtils.getDirectory(
			PatApplication.getContext(),
			InterLayerBase.LOGO_DIRECTORY,
			true
		)
		val destinationImageFile =
			File("$logoDirectory/$filename")
		return try {
			MimeTypes.copyFile(sourceImageFile, destinationImageFile)
			true //Copy Successfull
		} catch (e: IOException) {
			e.printStackTrace()
			false //Copy error
		}
	}

	//Swap portrait to landscape, requires zpl to be recompiled again
	private fun convertLogo(type: Int) {
		val logoDirectory = StorageUtils.getDirectory(
			PatApplication.getContext(),
			InterLayerBase.LOGO_DIRECTORY,
			true
		)
		val path_pass = "$logoDirectory/" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension
		val path_fail = "$logoDirectory/" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension
		// Any type other than 1 selects the fail image. If the chosen file is not readable,
		// nothing is launched and no message is shown.
		if(type==1) {
			if (MimeTypes.isReadable(File(path_pass))) launch { loadBitmap(path_pass) }
		} else //type==2
			if (MimeTypes.isReadable(File(path_fail))) launch { loadBitmap(path_fail) }
	}

	private fun loadPreviews() {
		val logoDirectory = StorageUtils.getDirectory(
			PatApplication.getContext(),
			InterLayerBase.LOGO_DIRECTORY,
			true
		)
		val path_pass = "$logoDirectory/" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension
		val path_fail = "$logoDirectory/" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension
		// The launch is not awaited, so callers such as the clear buttons return before the image
		// views are updated.
		launch(Dispatchers.Main) {
			loadPreviewBitmaps(path_pass, path_fail)
		}
	}

	/**
	 * Decodes the image at path, rotates it, writes it back over the same path as PNG, stores a
	 * "<name>.png" copy, regenerates the ZPL and decodes the result again. A non-null result
	 * refreshes the previews; a null result shows a toast.
	 */
	suspend fun loadBitmap(path: String) {
		setProgressBarIndeterminateVisibility(true)
		// The async is awaited at once, so the main coroutine suspends here while the file work
		// runs on the IO dispatcher.
		val bitmap: Bitmap? = async(Dispatchers.IO) {

			val options = BitmapFactory.Options()
			options.inPreferredConfig = Bitmap.Config.ARGB_8888

			var bitmap: Bitmap? = null
			try {
				// decodeFile returns null for a file it cannot decode. The catch covers only
				// thrown exceptions, and in both cases the null check below ends the task with
				// null.
				bitmap = BitmapFactory.decodeFile(path, options)
			} catch (e: Exception) {
				val message = e.message
				if (message != null) {
					Log.e(tag, message)
				}
				withContext(Dispatchers.Main) {
					Toast.makeText(
						applicationContext,
						"Unable to create picture. Error: " + e.message,
						Toast.LENGTH_LONG
					).show()
				}
				AppLogger.getInstance().logError("aPAT logo error" + path + " / " + e.message)
			}
			val matrix = Matrix()
			// A -90 degree turn is a quarter turn counterclockwise, and createBitmap swaps the
			// dimensions, so a 400x200 image becomes 200x400.
			matrix.postRotate(-90f)
			if (bitmap == null) return@async null
			val rotatedBitmap = Bitmap.createBitmap(
				bitmap,
				0,
				0,
				bitmap.width,
				bitmap.height,
				matrix,
				true
			)

			//Save as .png to show preview (no zpl preview)
			try {
				// This overwrites the file just read, so each press of a rotate button turns the
				// stored image another quarter turn. PNG is lossless, so the quality value of 100
				// has no effect.
				FileOutputStream(path).use { out ->
					rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
				}
			} catch (e: IOException) {
				e.printStackTrace()
				return@async null
			}

			//Convert it to zpl to be used for printing

			//Determine if pass or fail logo
			var filename = ZplLabelBuilder.dangerImage
			// Any path that does not contain customLogo is treated as the fail image. For example,
			// a path ending in customLogo plus the extension selects customLogo.
			if (path.contains(ZplLabelBuilder.customLogo)) {
				filename = ZplLabelBuilder.customLogo
			}

			//Copy to a temporary file
			copyToLogoDirectory(File(path), "tempPNG")

			//Copy under the logo's name with .png extension
			val logoDirectory = StorageUtils.getDirectory(
				PatApplication.getContext(),
				InterLayerBase.LOGO_DIRECTORY,
				true
			)
			// The copy goes through tempPNG in two steps, and the temporary file is then deleted.
			// The boolean results of both copies are ignored.
			val destinationImageFile = File("$logoDirectory/tempPNG")
			copyToLogoDirectory(destinationImageFile, "$filename.png")
			if (destinationImageFile.exists()) MimeTypes.deleteFile(destinationImageFile)

			//Convert to zpl, used for printing:
			try {
				// A null result is only logged and the task continues. An IllegalArgumentException
				// ends the task with null, which shows the retry toast.
				val resultFile = ZplConverter.convertFileToZpl(
					path,
					logoDirectory,
					filename,
					getString(R.string.logo_to_big_for_label_warning)
				)
				if (resultFile == null) {
					Log.e(tag, "Error converting image to zpl after roration")
				}
			} catch (ex: IllegalArgumentException) {
				return@async null
			}
			try {
				// This bitmap only signals success to the caller; the previews are decoded again
				// from disk by loadPreviews.
				bitmap = BitmapFactory.decodeFile(path, options)
			} catch (e: Exception) {
				val message = e.message
				if (message != null) {
					Log.e(tag, message)
				}
			}
			bitmap
		}.await()
		setProgressBarIndeterminateVisibility(false)
		if (bitmap != null) {
			loadPreviews()
		} else {
			Toast.makeText(
				applicationContext,
				"Unable to create picture. Please try again",
				Toast.LENGTH_LONG
			).show()
		}
	}

	/**
	 * The async has no dispatcher, so it inherits the caller's context. When it is called from
	 * loadPreviews, both files are decoded on the main thread.
	 */
	suspend fun loadPreviewBitmaps(path_pass: String, path_fail: String) {
		setProgressBarIndeterminateVisibility(true)
		val bitmaps: Array<Bitmap?> = async {

			val options = BitmapFactory.Options()
			options.inPreferredConfig = Bitmap.Config.ARGB_8888
			var bitmap_pass: Bitmap? = null
			var bitmap_fail: Bitmap? = null
			try {
				// A missing or unreadable file leaves its slot null. If the pass decode throws,
				// the fail decode is skipped as well.
				if (MimeTypes.isReadable(File(path_pass)))
					bitmap_pass = BitmapFactory.decodeFile(path_pass, options)
				if (MimeTypes.isReadable(File(path_fail)))
					bitmap_fail = BitmapFactory.decodeFile(path_fail, options)
			} catch (e: Exception) {
				val message = e.message
				if (message != null) {
					Log.e(tag, message)
				}
			}
			arrayOf(bitmap_pass, bitmap_fail)
		}.await()
		setProgressBarIndeterminateVisibility(false)
		if (bitmaps != null) {
			val imageViewPass =
				findViewById<ImageView>(R.id.imageViewPass)
			// Index 0 is the pass image and index 1 is the fail image, matching the order of
			// arrayOf above. A transparent color clears a preview whose file was deleted.
			val bitmap_pass = bitmaps[0]
			if (bitmap_pass != null) {
				imageViewPass.setImageBitmap(bitmap_pass)
			} else {
				imageViewPass.setImageResource(android.R.color.transparent)
			}
			val imageViewFail =
				findViewById<ImageView>(R.id.imageViewFail)
			val bitmap_fail = bitmaps[1]
			if (bitmap_fail != null) {
				imageViewFail.setImageBitmap(bitmap_fail)
			} else {
				imageViewFail.setImageResource(android.R.color.transparent)
			}
		} else {
			val builder = AlertDialog.Builder(this)
			builder.setTitle("Alert")
			builder.setMessage("Unable to show pictures")
			builder.create()
			builder.show()
		}
	}

	private fun pickPassImage() {
		val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
			addCategory(Intent.CATEGORY_OPENABLE)
			type = "image/*"
		}
		// The picker result arrives in onActivityResult, and this request code marks it as a pass
		// logo.
		startActivityForResult(intent, PICK_IMAGE_REQUEST_PASS)
	}

	private fun pickFailImage() {
		val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
			addCategory(Intent.CATEGORY_OPENABLE)
			type = "image/*"
		}
		startActivityForResult(intent, PICK_IMAGE_REQUEST_FAIL)
	}

	/**
	 * Looks up the dialog by the tag showProgress used and does nothing if no fragment is found.
	 */
	fun dismissProgress() {
		val fm = supportFragmentManager
		val progressDialogFragment = fm.findFragmentByTag("progress_dialog_fragment_small") as ProgressSmallDialogFragment?
		progressDialogFragment?.dismiss()
	}

	fun showProgress(message: String) {
		val fragmentTransaction = supportFragmentManager.beginTransaction()
		val pgDialog = ProgressSmallDialogFragment.newInstance(message)
		fragmentTransaction.add(pgDialog, "progress_dialog_fragment_small")
		fragmentTransaction.commit()
	}

	/**
	 * Results whose resultCode is not RESULT_OK, and unknown request codes, are ignored. Both
	 * branches show progress, copy the picked content to a local file on IO, validate and filter
	 * it, copy it into the logo directory under a fixed name, convert it to ZPL, and then refresh
	 * the previews.
	 */
	public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			PICK_IMAGE_REQUEST_PASS -> if (resultCode == RESULT_OK) {
				showProgress("Converting")
				val uri = data?.data
				var logoFile: File? = null
				AppLogger.instance.log("Logo:$uri")
				launch {
					val selectedPaht = async(Dispatchers.IO) {
						if (uri == null) return@async null
						try {
							val f = UriFileCopier.copyUriToFile(PatApplication.getContext(), uri)
							val path = f.absolutePath
							AppLogger.instance.log("Logo:$path")
							// A copied path ending in "null" is replaced by the path PathUtils
							// derives from the uri.
							if (path.endsWith("null")) {
								PathUtils.getPathFromUri(PatApplication.getContext(), uri)
							} else path
						} catch (e: Exception) {
							withContext(Dispatchers.Main) {
								dismissProgress()
								Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
							}
							null
						}
					}.await()

					// logoFile is a captured var, so Kotlin cannot smart-cast it, which is why the
					// call below uses logoFile!!.
					withContext(Dispatchers.Default) {
						if (selectedPaht != null && PathUtils.isValidPath(selectedPaht)) logoFile = File(selectedPaht)
						AppLogger.instance.log("Logo:" + (logoFile?.absolutePath ?: " missing "))
						val imageFilter = ImageFileFilter(logoFile)

						if (logoFile != null && imageFilter.accept(logoFile)) {
							var fStage = false
							if (copyToLogoDirectory(
									logoFile!!, ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension
								)
							) {
								fStage = true
							} else {
								withContext(Dispatchers.Main) {
									dismissProgress()
									Toast.makeText(
										applicationContext,
										"Error converting graphics for labels.",
										Toast.LENGTH_LONG
									).show()
								}
							}
							if (fStage) {
								val logoDirectory = StorageUtils.getDirectory(
									PatApplication.getContext(),
									InterLayerBase.LOGO_DIRECTORY,
									true
								)
								try {
									val resultFile = ZplConverter.convertFileToZpl(
										"$logoDirectory//" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension,
										logoDirectory,
										ZplLabelBuilder.customLogo,
										getString(R.string.logo_to_big_for_label_warning)
									)
									// A null conversion result skips the preview refresh without
									// any message. The final dismiss below still runs.
									if (resultFile == null) fStage = false
									if (fStage) {
										withContext(Dispatchers.Main) {
											dismissProgress()
										}
										loadPreviews()
									}
								} catch (ex: Exception) {
									withContext(Dispatchers.Main) {
										dismissProgress()
										Toast.makeText(
											applicationContext,
											ex.message,
											Toast.LENGTH_LONG
										).show()
									}
								}
							}
						}
						// This runs on every path through the block, so the dialog also closes
						// when the path was invalid or the filter rejected the file. Neither of
						// those cases shows a message.
						withContext(Dispatchers.Main) { dismissProgress() }
					}
				}
			}
			// Mirrors the pass branch, using dangerImage. Here the work runs in a child launch on
			// IO, and logoFile is a local val, so no !! is needed.
			PICK_IMAGE_REQUEST_FAIL -> if (resultCode == RESULT_OK) {
				showProgress("Converting")
				val uri = data?.data

				launch {
					val selectedPaht = async(Dispatchers.IO) {
						if (uri == null) return@async null
						try {
							val f = UriFileCopier.copyUriToFile(PatApplication.getContext(), uri)
							val path = f.absolutePath
							AppLogger.instance.log("Logo:$path")
							if (path.endsWith("null")) {
								PathUtils.getPathFromUri(PatApplication.getContext(), uri)
							} else path
						} catch (e: Exception) {
							withContext(Dispatchers.Main) {
								dismissProgress()
								Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
							}
							null
						}
					}.await()

					launch(Dispatchers.IO) {
						// An invalid path gives a null logoFile, and the filter check below then
						// skips all conversion.
						val logoFile = if (selectedPaht != null && PathUtils.isValidPath(selectedPaht)) File(selectedPaht) else null
						val imageFilter = ImageFileFilter(logoFile)
						if (logoFile != null && imageFilter.accept(logoFile)) {
							var fStage = false
							if (copyToLogoDirectory(
									logoFile,
									ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension
								)
							) {
								fStage = true
							} else {
								withContext(Dispatchers.Main) {
									dismissProgress()
									Toast.makeText(
										applicationContext,
										"Error converting graphics for labels.",
										Toast.LENGTH_LONG
									).show()
								}
							}
							if (fStage) {
								val logoDirectory = StorageUtils.getDirectory(
									PatApplication.getContext(),
									InterLayerBase.LOGO_DIRECTORY,
									true
								)
								try {
									val resultFile = ZplConverter.convertFileToZpl(
										"$logoDirectory//" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension,
										logoDirectory,
										ZplLabelBuilder.dangerImage,
										getString(R.string.logo_to_big_for_label_warning)
									)
									if (resultFile == null) fStage = false
									if (fStage) {
										withContext(Dispatchers.Main) {
											dismissProgress()
										}
										loadPreviews()
									}
								} catch (ex: Exception) {
									withContext(Dispatchers.Main) {
										dismissProgress()
										Toast.makeText(
											applicationContext,
											ex.message,
											Toast.LENGTH_LONG
										).show()
									}
								}
							}
						}
						withContext(Dispatchers.Main) { dismissProgress() }
					}
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Orientation is locked to portrait only where the resource flag is set; otherwise
		// rotation follows the device.
		if (resources.getBoolean(R.bool.portrait_only)) {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
		// Mode 0 is MODE_PRIVATE. The same "apat" file is read and written by the listeners below.
		val settings = getSharedPreferences("apat", 0)
		setContentView(R.layout.p4tsettings_layout)
		findViewById<Button>(R.id.button_pass_logo).setOnClickListener { pickPassImage() }
		// Delete failures are only logged. loadPreviews then shows a transparent preview for any
		// file that is gone.
		findViewById<Button>(R.id.button_clear_pass_logo).setOnClickListener {
			val logoDirectory = StorageUtils.getDirectory(
				PatApplication.getContext(),
				InterLayerBase.LOGO_DIRECTORY,
				true
			)
			val imageFile = File("$logoDirectory/" + ZplLabelBuilder.customLogo + ZplLabelBuilder.imageExtension)
			val zplFile = File("$logoDirectory/" + ZplLabelBuilder.customLogo + ".zpl")
			if (imageFile.exists() && !imageFile.delete()) {
				Log.e(tag, "Error removing pass logo picture")
			}
			if (zplFile.exists() && !zplFile.delete()) {
				Log.e(tag, "Error removing pass logo zpl")
			}
			loadPreviews()
		}
		findViewById<Button>(R.id.button_clear_logo_fail).setOnClickListener {
			val logoDirectory = StorageUtils.getDirectory(
				PatApplication.getContext(),
				InterLayerBase.LOGO_DIRECTORY,
				true
			)
			val imageFile = File("$logoDirectory/" + ZplLabelBuilder.dangerImage + ZplLabelBuilder.imageExtension)
			val zplFile = File("$logoDirectory/" + ZplLabelBuilder.dangerImage + ".zpl")
			if (imageFile.exists() && !imageFile.delete()) {
				Log.e(tag, "Error removing fail logo picture")
			}
			if (zplFile.exists() && !zplFile.delete()) {
				Log.e(tag, "Error removing fail logo zpl")
			}
			loadPreviews()
		}
		findViewById<Button>(R.id.rotate_button).setOnClickListener { convertLogo(1) }
		findViewById<Button>(R.id.rotate_button_fail).setOnClickListener { convertLogo(2) }
		findViewById<Button>(R.id.button_fail_logo).setOnClickListener { pickFailImage() }

		val radio_landscape =
			findViewById<RadioButton>(R.id.p4t_label_wide)
		val radio_porttrait =
			findViewById<RadioButton>(R.id.p4t_label_long)
		val double = findViewById<CheckBox>(R.id.p4t_label_double)

		//Set radio button orientation
		val currentOrintation = settings.getInt("label_orintation", 0)
		// 0 means landscape (wide) and 1 means portrait (long), with 0 as the default. Any other
		// stored value leaves the radio buttons as the layout sets them.
		when (currentOrintation) {
			0 -> { //landscape
				radio_porttrait.isChecked = false
				radio_landscape.isChecked = true
			}
			1 -> { //porttrait
				radio_porttrait.isChecked = true
				radio_landscape.isChecked = false
			}
		}

		//Set preview images
		val imageViewPass =
			findViewById<ImageView>(R.id.imageViewPass)
		val imageViewFail =
			findViewById<ImageView>(R.id.imageViewFail)
		val orientationGroup = findViewById<RadioGroup>(R.id.radioGroup)
		// This listener is registered after the radio buttons are set above, so restoring the
		// saved state does not write the preference again. commit writes synchronously on the main
		// thread.
		orientationGroup.setOnCheckedChangeListener { _, _ ->
			val orientation = when (orientationGroup.checkedRadioButtonId) {
				R.id.p4t_label_long -> {
					imageViewPass.rotation = 90f
					imageViewFail.rotation = 90f
					1
				}
				R.id.p4t_label_wide -> {
					imageViewPass.rotation = 0f
					imageViewFail.rotation = 0f
					0
				}
				else -> 0
			}
			imageViewPass.invalidate()
			imageViewFail.invalidate()
			getSharedPreferences("apat", 0).edit().putInt("label_orintation", orientation).commit()
		}
		// The stored orientation is applied to the preview rotation here, because the listener
		// only reacts to later changes.
		if (settings.getInt("label_orintation", 0) == 1) {
			imageViewPass.rotation = 90f
			imageViewFail.rotation = 90f
		} else {
			imageViewPass.rotation = 0f
			imageViewFail.rotation = 0f
		}
		imageViewPass.invalidate()
		imageViewFail.invalidate()
		val prevDouble = settings.getBoolean("label_double_print", false)
		if (reset_double_print) {
			double.isChecked = false
			if (prevDouble) settings.edit().putBoolean("label_double_print", false).commit()
		} else double.isChecked = prevDouble

		// This listener is added after the reset above, so the reset does not fire it.
		double.setOnCheckedChangeListener { _, isChecked ->
			getSharedPreferences("apat", 0).edit().putBoolean("label_double_print", isChecked).commit()
		}

		//Load image previe
		loadPreviews()
	}

	/**
	 * Cancelling the scope stops pending conversions at their next suspension point. A file or
	 * decode call that is already running is not interrupted midway.
	 */
	override fun onDestroy() {
		scope.cancel()
		super.onDestroy()
	}

	companion object {
		/**
		 * These request codes tell onActivityResult whether a picked image replaces the pass logo
		 * or the fail image.
		 */
		private const val PICK_IMAGE_REQUEST_PASS = 1 // Request code for selecting a picture
		private const val PICK_IMAGE_REQUEST_FAIL = 2 // Request code for selecting a picture
	}
}
