package com.business.goter.data

/**
 * A fetched bill: label and value rows, the amount due and whether it is fixed.
 */
data class BillFetchResponse(
    val success: Boolean = false,
    val message: String? = null,
    val rows: List<List<String>> = emptyList(),
    val amount: Double = 0.0,
    val fixed: Boolean = false
)
