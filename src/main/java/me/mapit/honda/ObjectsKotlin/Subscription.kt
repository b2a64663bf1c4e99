/*
 * Subscription state, where any field may be null.
 */
package me.mapit.honda.ObjectsKotlin

class Subscription(
        val currentPeriodEnd: String?,
        val price: Double?,
        var cancelAtEnd: Boolean?
) {
    /**
     * True only when all three fields are non-null. The values themselves are not checked.
     */
    fun initialized(): Boolean {
        return currentPeriodEnd != null && price != null && cancelAtEnd != null
    }
}
