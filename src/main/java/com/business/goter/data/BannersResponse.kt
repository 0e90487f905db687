/*
 * Pairs a success flag with a banner list; by default success is false and the list is empty.
 */
package com.business.goter.data

data class BannersResponse(
    val success: Boolean = false,
    val data: List<AppBanner> = emptyList()
)
