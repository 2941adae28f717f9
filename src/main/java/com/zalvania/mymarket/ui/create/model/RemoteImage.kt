/*
 * Wraps a remote image path as a Previewable. The full path is the preview, and the numeric last
 * path segment is exposed as rawPath. The main flag comes from an optional ImageUploadModel and is
 * false without one.
 */
package com.zalvania.mymarket.ui.create.model

class RemoteImage : Previewable{

   private val mPreview : String
   private var mItem: Int = 0
   private var mImageUploadModel : ImageUploadModel? = null

   constructor(path:String) {
      mPreview = path
      this.mImageUploadModel=null

      // the numeric item id is the last path segment
      val lastSlash = path.lastIndexOf("/")
      if (lastSlash !=-1) {
         val lastSegment = path.substring(lastSlash+1)
         if (lastSegment.length>0) {
            // For a/b/42, mItem becomes 42 and rawPath is 42. A path ending in a slash leaves 0,
            // and a non-numeric segment makes toInt throw NumberFormatException.
            mItem=lastSegment.toInt()
         }
      }
   }
   constructor(path:String, imageUploadModel: ImageUploadModel):this(path) {
      this.mImageUploadModel = imageUploadModel
   }

   override fun isMain(): Boolean {
      return mImageUploadModel?.isMain?:false
   }

   override val preview: String
      get() = mPreview

   override fun setMain(status: Boolean) {

   }

   override val rawPath: String
      get() = mItem.toString()

   override val isMock: Boolean
      get() = false
}
