/*
 * Holds a supervisor's personal, postal and contact fields as a mutable data class, so equality,
 * hashCode and copy compare and reproduce every field.
 */
package me.mapit.honda.ObjectsKotlin

/**
 * Only Name and Surname are non-null; OptInProductComms is nullable but defaults to 0 when a
 * caller omits it.
 */
data class SupervisorDetail(var App: String?,
                            var Name: String,
                            var Surname : String,
                            var Document: String?,
                            var AddressFirstLine : String?,
                            var AddressSecondLine : String?,
                            var PostalCode: String?,
                            var State : String?,
                            var City: String?,
                            var Phone : String?,
                            var IBAN: String?,
                            var OptInProductComms:Int?=0)
