/*
 * Nests the SupervisorData enum, which names supervisor profile fields, in a companion object.
 */
package me.mapit.honda.config

class MapitEnums {
    companion object {
        enum class SupervisorData {
            NAME, SURNAME, PHONE, STRIPE_ID, OPT_IN_PRODUCT_COMMS
        }
    }
}
