/*
 * Turns a compact token string into a KtJwt by splitting it on dots, base64url-decoding the first
 * two segments and parsing each as a JSON object. The raw header and payload objects are kept, and
 * registered claims are copied into typed fields: the audience as a list, the three time claims as
 * Date values, and the rest as strings. The signature segment is never read here. A missing string
 * claim sets its field to null, while a missing audience or time claim leaves that field
 * unassigned.
 */
package com.fenvavan.kotlin_jwt

import com.fenvavan.kotlin_jwt.ext.toDate
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDateTime
import java.util.Base64
import java.util.Date
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object KtJwtDecoder {

  @JvmField val json: Json = Utils.JSON
  @JvmField val decoder: Base64.Decoder = Utils.DECODER

  @JvmStatic
  fun decode(jwt: String): KtJwt {
    // A token with fewer than two segments makes parts[1] throw IndexOutOfBoundsException; any
    // segments after the second are ignored.
    val parts: List<String> = jwt.split(".")

    val bHeader: ByteArray = decoder.decode(parts[0])
    val tHeader = String(bHeader)

    val bPayload: ByteArray = decoder.decode(parts[1])
    val tPayload = String(bPayload)

    // Malformed JSON throws here, and jsonObject throws if a segment decodes to an array or
    // primitive.
    val header: JsonObject = json.parseToJsonElement(tHeader).jsonObject
    val payload: JsonObject = json.parseToJsonElement(tPayload).jsonObject

    return KtJwt().also {
      it.header = header
      it.payload = payload
      it.alg = header["alg"]?.jsonPrimitive?.contentOrNull
      it.type = header["typ"]?.jsonPrimitive?.contentOrNull
      it.contentType = header["cty"]?.jsonPrimitive?.contentOrNull
      it.issuer = payload["iss"]?.jsonPrimitive?.contentOrNull
      it.subject = payload["sub"]?.jsonPrimitive?.contentOrNull
      // A single aud value is wrapped in a one-element list so both forms give a list; JSON null
      // items are dropped, while a nested object or array makes jsonPrimitive throw.
      payload["aud"]?.let { aud ->
        it.audience = (aud as? JsonArray ?: listOf(aud)).mapNotNull { item ->
          item.jsonPrimitive.contentOrNull
        }
      }

      // Dates are read as local date-time first, then as seconds since the epoch or an ISO-8601 instant.
      payload["exp"]?.jsonPrimitive?.contentOrNull?.let { text ->
        try {
          it.expiresAt = LocalDateTime.parse(text).toDate()
        } catch (e: DateTimeException) {
          try {
            // A whole number such as 3600 is read as epoch seconds; other text, such as 3600.5,
            // goes to Instant.parse.
            it.expiresAt = Date.from(text.toLongOrNull()?.let(Instant::ofEpochSecond) ?: Instant.parse(text))
          } catch (e1: Exception) {
            // Failures are only printed, so decoding still returns a token and expiresAt stays
            // unassigned.
            e1.printStackTrace()
          }
        }
      }

      // This uses the same two-stage parse as exp, and a failure leaves notBefore unassigned.
      payload["nbf"]?.jsonPrimitive?.contentOrNull?.let { text ->
        try {
          it.notBefore = LocalDateTime.parse(text).toDate()
        } catch (e: DateTimeException) {
          try {
            it.notBefore = Date.from(text.toLongOrNull()?.let(Instant::ofEpochSecond) ?: Instant.parse(text))
          } catch (e1: Exception) {
            e1.printStackTrace()
          }
        }
      }

      payload["iat"]?.jsonPrimitive?.contentOrNull?.let { text ->
        try {
          it.issuedAt = LocalDateTime.parse(text).toDate()
        } catch (e: DateTimeException) {
          try {
            it.issuedAt = Date.from(text.toLongOrNull()?.let(Instant::ofEpochSecond) ?: Instant.parse(text))
          } catch (e1: Exception) {
            e1.printStackTrace()
          }
        }
      }
      it.jwtId = payload["jti"]?.jsonPrimitive?.contentOrNull
    }
  }

}
