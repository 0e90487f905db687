package com.business.goter.data

/**
 * A state, district or HP Gas dealer; for states and districts the code is the name.
 */
data class LpgItem(
    val code: String = "",
    val name: String = ""
)
