/*
 * Holds one mutable EditableAdvert reference, which stays null until assigned.
 */
package com.zalvania.mymarket.ui.create.model

class RealEditableAdvert {
    var advertModel: EditableAdvert? = null
}
