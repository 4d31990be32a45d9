/*
 * Holds the shared JSON parser and base64url codecs, plus HMAC signing over header and payload
 * text. verify recomputes the signature with sign and compares the two.
 */
package com.fenvavan.kotlin_jwt

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json

object Utils {

  val JSON: Json = Json { }

  val DECODER: Base64.Decoder = Base64.getUrlDecoder()
  val ENCODER: Base64.Encoder = Base64.getUrlEncoder().withoutPadding()

  fun sign(algorithm: String, secret: ByteArray, header: String, payload: String): String {
    val hmac = Mac.getInstance(algorithm)
    hmac.init(SecretKeySpec(secret, algorithm))

    val encodedHeader = ENCODER.encodeToString(header.toByteArray())
    val encodedPayload = ENCODER.encodeToString(payload.toByteArray())
    val msg = "$encodedHeader.$encodedPayload"
    // The MAC input is the unpadded base64url header and payload joined by a dot, so the result
    // depends on the exact JSON text passed in.
    val encodedMsg = ENCODER.encodeToString(hmac.doFinal(msg.toByteArray()))

    return encodedMsg.trimEnd('=')
  }

  fun verify(algorithm: String, secret: ByteArray, header: String, payload: String, signature: String): Boolean {
    val expectedSignature = sign(algorithm, secret, header, payload)
    // isEqual returns false on any difference in length or bytes.
    return MessageDigest.isEqual(signature.toByteArray(), expectedSignature.toByteArray())
  }

}
