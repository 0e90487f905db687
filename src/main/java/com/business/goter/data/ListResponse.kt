/*
 * A generic list reply: a success flag, an optional message, and items that default to empty.
 */
package com.business.goter.data

data class ListResponse<T>(
    val success: Boolean = false,
    val message: String? = null,
    val data: List<T> = emptyList()
)
