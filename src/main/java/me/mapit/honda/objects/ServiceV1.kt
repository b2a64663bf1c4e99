/*
 * Mutable record of nullable strings, except status, which is non-null and starts as "0".
 */
package me.mapit.honda.objects

data class ServiceV1(
    var id: String? = null,
    var nextService: String? = null,
    var status: String = "0",
    var revisionDate: String? = null,
    var requestState: String? = null
)
