/*
 * Appointment entry of date, type and id, each of them nullable.
 */
package me.mapit.honda.objects

import java.util.Date

data class AppointmentDay(val date: Date?, val type: String?, val id: String?)
