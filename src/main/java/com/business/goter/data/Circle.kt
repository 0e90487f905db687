package com.business.goter.data

/**
 * A telecom circle (region) a mobile number belongs to.
 */
data class Circle(
    val code: String = "",
    val name: String = ""
)
