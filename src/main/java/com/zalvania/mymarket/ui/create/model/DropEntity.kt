/*
 * An immutable id-only value that DropAdvertEntityLoader passes to both drop calls; equality
 * compares the id.
 */
package com.zalvania.mymarket.ui.create.model

data class DropEntity(val id: Int)
