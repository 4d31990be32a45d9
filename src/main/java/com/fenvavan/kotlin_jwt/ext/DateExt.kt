/*
 * Turns a LocalDateTime into a Date by reading it in the system's default time zone.
 */
package com.fenvavan.kotlin_jwt.ext

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

fun LocalDateTime.toDate(): Date = Date.from(atZone(ZoneId.systemDefault()).toInstant())
