package com.zalvania.mymarket.filter.model

/**
 * One chosen value of a filter: id -1 means "all" (nothing chosen). enabled false marks a value
 * taken from the profile rather than picked by the user.
 */
class OptionModel(var id: Int = -1, var title: String = "", var enabled: Boolean = true)
