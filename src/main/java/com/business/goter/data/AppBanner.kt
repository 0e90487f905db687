package com.business.goter.data

/**
 * One promotional banner: its image address and where a tap leads; both may be null.
 */
data class AppBanner(
    val id: Int = 0,
    val image: String? = null,
    val link: String? = null
)
