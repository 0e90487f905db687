/*
 * Groups a dated daybook's optional summary with its operator and entry lists, and both lists are
 * empty by default.
 */
package com.business.goter.data

data class DaybookResponse(
    val success: Boolean = false,
    val date: String? = null,
    val summary: DaybookSummary? = null,
    val operators: List<DaybookOperator> = emptyList(),
    val entries: List<DaybookEntry> = emptyList()
)
