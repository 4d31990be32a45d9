/*
 * Mutable holder for a decoded token: the raw header and payload JSON plus typed standard claims,
 * every field starting null until a decoder sets it.
 */
package com.fenvavan.kotlin_jwt

import java.util.Date
import kotlinx.serialization.json.JsonObject

class KtJwt {

  var header: JsonObject? = null
  var payload: JsonObject? = null
  var alg: String? = null
  var type: String? = null
  var contentType: String? = null
  var issuer: String? = null
  var subject: String? = null
  var audience: List<String>? = null
  var expiresAt: Date? = null
  var notBefore: Date? = null
  var issuedAt: Date? = null
  var jwtId: String? = null

}
