/*
 * Runs the second step of creating an advert, where the user attaches photos from the camera or
 * the gallery and sees them in a horizontal list that starts with a mock "add" tile. Each new
 * image is recorded in three places at once: the preview adapter, the parent's advert imageIdList,
 * and mBindedImages, which holds preview strings for duplicate checks and the count limit. After
 * every change, dispatchCount adds or drops the mock tile and then reports readiness (hasMain) to
 * the parent DataHostable. The camera flow stores the FileProvider Uri in file, which is also
 * saved in instance state.
 */
package com.zalvania.mymarket.ui.create.stage

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvania.mymarket.MyMarketContract
import com.zalvania.mymarket.R
import com.zalvania.mymarket.core.BaseMarketFragment
import com.zalvania.mymarket.di.MyMarketComponent
import com.zalvania.mymarket.ui.adverts.loader.model.AdvertModel
import com.zalvania.mymarket.ui.create.model.ImageUploadModel
import com.zalvania.mymarket.ui.create.model.ImageUploadedModel
import com.zalvania.mymarket.ui.create.model.LocalImage
import com.zalvania.mymarket.ui.create.model.MockPreview
import com.zalvania.mymarket.ui.create.model.Previewable
import com.zalvania.mymarket.ui.create.model.RemoteImage
import com.zalvania.mymarket.ui.create.stage.adapter.PreviewDataAdapter
import com.zalvania.mymarket.ui.create.stage.adapter.holder.BasePreviewViewHolder
import com.selretia.hormuudapp.core.di.InjectorRepo
import com.squareup.picasso.Picasso

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class CreateAdvertStage2Fragment: BaseMarketFragment() {

	/**
	 * Bundle key under which the camera target Uri is saved and restored.
	 */
	private val BUNDLE_FILE_PATH = "FILE_PATH"
	/**
	 * Request codes that let onActivityResult tell a gallery result from a camera result.
	 */
	private val FILE_SELECT_CODE = 1000
	private val CODE_MAKE_PHOTO = 1001

	@Inject
	lateinit var mPicasso: Picasso

	lateinit var previewAdapter: PreviewDataAdapter
	private var mDataHoster: DataHostable? = null
	private var file: Uri? = null
	private var photoPath: String? = null

	/**
	 * Preview strings of every tile ever bound, including the mock tile's string added in
	 * onViewCreated; dispatchCount never removes that string.
	 */
	private var mBindedImages: ArrayList<String> = ArrayList()


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		(InjectorRepo.getInstance().findInjector(MyMarketContract.BASE_INJECTOR_ID) as MyMarketComponent).inject(this)
	}

	override fun onCreateFragmentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.frg_create_advert_stage_2, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		mToolbar.visibility = View.GONE
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The advert lives in the parent; without a DataHostable parent every advert update and
		// readiness report is skipped.
		if(parentFragment is DataHostable){
			mDataHoster = parentFragment as DataHostable
		}

		if(savedInstanceState != null){
			file = Uri.parse(savedInstanceState.getString(BUNDLE_FILE_PATH))
		}

		requireView().findViewById<ImageView>(R.id.ivMakePhoto)
			.setOnClickListener {
				// Taking a photo needs both storage permissions; otherwise only the request is
				// made.
				if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
						hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					dispatchTakePictureIntent()
				} else {
					requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
				}
			}

		requireView().findViewById<RecyclerView>(R.id.rvImages).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

		previewAdapter = PreviewDataAdapter(context, object: BasePreviewViewHolder.OnPreviewClick{
			override fun onDelete(viewHolder: RecyclerView.ViewHolder) {


				// The item is read before removal, because removing shifts adapter positions.
				val inst = previewAdapter.getItem(viewHolder.adapterPosition)
				mBindedImages.remove(inst.preview)

				previewAdapter.remove(viewHolder.adapterPosition)

				previewAdapter.notifyDataSetChanged()

				/**
				 * Don't forget that if the id was already uploaded we need
				 * to add it into the deleted list!
				 */
				mDataHoster?.advert?.imageIdList
					?.iterator()
					?.apply {
						while(this.hasNext()){
							val im = this.next()
							if(im.isMyImage(inst)){
								this.remove()
							}
							if(!inst.isLocal && im.isMyImage(inst)){
								mDataHoster?.advert?.imageDeleted?.add(
									ImageUploadedModel().apply {
										id = im.advertId
										imageId = im.mImageId?.toInt() ?: 0
									}
								)
							}
						}
					}

				// Re-adds the mock tile if it was missing and re-reports readiness after the
				// deletion.
				dispatchCount()
			}

			override fun onClick(viewHolder: RecyclerView.ViewHolder?) {
				viewHolder?.apply {
					// Only the mock tile opens the gallery; taps on real images do nothing.
					if(previewAdapter.getItem(this.adapterPosition).isMock){
						if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							openFileChooser()
						} else {
							requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
						}
					}
				}
			}

			override fun onLongClick(viewHolder: RecyclerView.ViewHolder?): Boolean {

				val item: Previewable? = viewHolder?.let {
					previewAdapter.getItem(it.adapterPosition)
				}

				// Long press on a real image makes its model the main one after dismissPrev clears
				// the others; returning false leaves the long click unconsumed.
				if(item != null && !item.isMock){
					mDataHoster?.advert?.imageIdList?.apply {
						this.forEach {
							if(it.isMyImage(item)){
								dismissPrev(it)
								it.isMain = true
							}
						}
					}
					dispatchForward()
					previewAdapter.notifyDataSetChanged()
				}

				return false
			}
		}, mPicasso)

		requireView().findViewById<RecyclerView>(R.id.rvImages).adapter = previewAdapter
		// The mock tile is added first so it sits at position 0 before initData appends the
		// advert's existing images.
		val mp = MockPreview()
		mBindedImages.add(mp.preview)
		previewAdapter.add(mp)

		initData()
	}


	/**
	 * Models with an empty mUrl are shown as local images from mImageUri, and the others as remote
	 * images from their URL; the count check runs at the end.
	 */
	private fun initData(){
		mDataHoster?.advert?.imageIdList?.forEach {
			if(TextUtils.isEmpty(it.mUrl)){
				LocalImage(it.mImageUri, it).also { im ->
					previewAdapter.add(im)
					mBindedImages.add(im.preview)
				}
			}else{
				RemoteImage(it.mUrl ?: "", it).also { im ->
					previewAdapter.add(im)
					mBindedImages.add(im.preview)
				}
			}
		}
		previewAdapter.notifyDataSetChanged()
		dispatchCount()
	}

	/**
	 * Prepares the output file, wraps it in a FileProvider Uri and grants read and write access to
	 * every activity that can handle the capture intent, so the camera app can write there.
	 */
	private fun dispatchTakePictureIntent() {
		Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
			// Create the File where the photo should go
			val photoFile: File = createImageFile(context!!)
			photoPath = photoFile.absolutePath
			val photoUri = FileProvider.getUriForFile(
					this.context!!,
					getString(R.string.provider_authority),
					photoFile
			)
			// Kept so onActivityResult can find the photo, because the camera writes to
			// EXTRA_OUTPUT instead of returning the image.
			file = photoUri

			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)


			context?.packageManager?.apply {
				val resInfoList: List<ResolveInfo> = queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
				for (resolveInfo in resInfoList) {
					val packageName = resolveInfo.activityInfo.packageName
					context?.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
				}
				startActivityForResult(takePictureIntent, CODE_MAKE_PHOTO)
			}
		}
	}

	/**
	 * Only builds the path; the name uses the pattern yyyyMMdd_HHmmss, so two photos taken in the
	 * same second get the same name.
	 */
	fun createImageFile(context: Context): File {
		// Create an image file name
		val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
		val imageFileName = "JPEG_${timeStamp}.jpg"
		return File(
				context.getExternalFilesDir("${Environment.DIRECTORY_PICTURES}${File.separator}photos"),
				imageFileName
		)
	}

	/**
	 * This is simple. The task is to scan and detect every main pic
	 * we are not allowed to have two or more main images
	 */
	private fun dismissPrev(el: ImageUploadModel) {
		mDataHoster?.advert?.imageIdList?.forEach {
			if (el != it) {
				it.isMain = false
			}
		}
	}

	/**
	 * Returns true if one of the images is marked as main.
	 * In mode 2 an advert without images passes as well.
	 */
	fun hasMain(): Boolean {

		val advert = mDataHoster?.advert
		if(advert != null && advert.mMode == AdvertModel.MODE_BUY_REQUEST &&
				!advert.hasImages()){
			return true
		}

		val imageIdList = mDataHoster?.advert?.imageIdList
		if(imageIdList != null){
			for (image in imageIdList) {
				if(image.isMain){
					return true
				}
			}
		}

		return false
	}

	/**
	 * Example: 10 images plus the mock tile make 11 items, which is more than 10, so the mock tile
	 * at 0 is removed. After one deletion there are 10 items and item 0 is not mock, so the mock
	 * tile is re-inserted. A null item 0 is not equal to false, so nothing is inserted.
	 */
	private fun dispatchCount(){
		when {
			previewAdapter.itemCount > 10 -> {
				previewAdapter.getItem(0)?.apply {
					if(this.isMock){
						previewAdapter.remove(0)
						previewAdapter.notifyItemRemoved(0)
					}
				}
			}

			previewAdapter.getItem(0)?.isMock == false -> {
				previewAdapter.add(0, MockPreview())
			}
		}
		dispatchForward()
	}

	private fun dispatchForward(){
		mDataHoster?.stage2Ready(hasMain())
	}

	/**
	 * With multiple selection allowed, one pick can arrive as data.data and several picks as
	 * clipData; onActivityResult reads both.
	 */
	private fun openFileChooser() {
		//Allow user to select a file
		val intent = Intent()
		intent.type = "image/*"
		intent.action = Intent.ACTION_GET_CONTENT
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), FILE_SELECT_CODE)
	}

	override fun onLoaderReseted(loader: Loader<*>?) {

	}

	override fun onLoaderDataLoading(id: Int, loader: Loader<*>?) {

	}

	override fun onLoadSuccess(loader: Loader<*>?, data: Any?) {

	}

	/**
	 * This fragment uses no loaders.
	 */
	override fun createLoader(id: Int, args: Bundle?): Loader<*>? {
		return null
	}


	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Persists the camera Uri so a photo taken while the fragment was recreated can still be
		// attached.
		outState.putString(BUNDLE_FILE_PATH, file.toString())
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == FILE_SELECT_CODE) {
			if (resultCode == RESULT_OK) {
				if(data != null){
					val selectedFile: Uri? = data.data
					if(selectedFile != null && context != null){
						ImageUploadModel().apply {
							previewAdapter.add(LocalImage(selectedFile, this))
							mImageUri = selectedFile
							mDataHoster?.advert?.imageIdList?.add(this)
							mBindedImages.add(selectedFile.toString())
							previewAdapter.notifyDataSetChanged()
							// The model is already in imageIdList, so it becomes main only when no
							// other image is main.
							if(!hasMain()){
								isMain = true
							}
							dispatchCount()
						}
					}
				}

				val clipData = data?.clipData
				if(clipData != null){
					/**
					 * Please remember that we have to handle only up to 10 images
					 */
					var i = 0
					// Because the mock string stays in mBindedImages, 11 strings means 10 real
					// images. Example: with 8 images (9 strings) and 5 picked, 2 are added.
					while(mBindedImages.size < 11 && i < clipData.itemCount){
						val item = clipData.getItemAt(i)
						ImageUploadModel().apply {
							mImageUri = item.uri.normalizeScheme()
							// The scheme is normalized before comparing, so the same image picked
							// again is skipped; the main check still runs.
							if(!mBindedImages.contains(item.uri.normalizeScheme().toString())){
								previewAdapter.add(
									LocalImage(item.uri.normalizeScheme(), this)
								)
								mDataHoster?.advert?.imageIdList?.add(this)
								mBindedImages.add(item.uri.normalizeScheme().toString())
							}
							previewAdapter.notifyDataSetChanged()
							if(!hasMain()){
								isMain = true
							}
						}
						i++
					}
					dispatchCount()
				}
			}
		}else if(requestCode == CODE_MAKE_PHOTO && resultCode == RESULT_OK){
			// The photo is read from the stored Uri, because with EXTRA_OUTPUT the result intent
			// does not carry the image.
			val photoUri = file
			if(photoUri != null){
				ImageUploadModel().apply {
					previewAdapter.add(LocalImage(photoUri, this))
					mImageUri = photoUri
					mDataHoster?.advert?.imageIdList?.add(this)
					mBindedImages.add(photoUri.toString())
					previewAdapter.notifyDataSetChanged()
					if(!hasMain()){
						isMain = true
					}
					dispatchCount()
				}
			}
		}
	}

	/**
	 * This fragment has no menu actions.
	 */
	override fun onMenuItemClick(item: MenuItem?): Boolean {
		return false
	}

	/**
	 * Public entry that reloads the advert's images into the preview list.
	 */
	fun onInit() {
		initData()
	}
}
