/*
 * Subclasses FileProvider without changes and inherits all of its behaviour.
 */
package com.zalvania.mymarket.utils

import androidx.core.content.FileProvider

class FileContentProvider : FileProvider() {

}
