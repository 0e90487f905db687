package com.business.goter.data

/**
 * Defaults to an unsuccessful, empty response, so data is never null.
 */
data class BbpsBillersResponse(
    val success: Boolean = false,
    val data: List<BbpsCategory> = emptyList()
)

/**
 * A bill category, such as Electricity, with its billers.
 */
data class BbpsCategory(
    val name: String = "",
    val billers: List<Biller> = emptyList()
)

/**
 * A biller; input types are "number" or "text", and a null opt_input2_type means no extra input.
 */
data class Biller(
    val id: String = "",
    val name: String = "",
    val opt_input_type: String? = null,
    val opt_input_label: String? = null,
    val opt_input2_type: String? = null,
    val opt_input2_label: String? = null,
    val fetch_bill: Boolean = false
)
