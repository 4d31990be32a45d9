/*
 * Checks a token's signature by base64url-decoding its header and payload back to JSON text and
 * passing them, with the still-encoded third segment, to the configured Algorithm.
 */
package com.fenvavan.kotlin_jwt

import com.fenvavan.kotlin_jwt.algorithms.Algorithm
import java.util.Base64

class KtJwtVerifier(private val algorithm: Algorithm) {

  fun verify(jwt: String): Boolean {
    val parts = jwt.split(".")

    val bHeader: ByteArray = decoder.decode(parts[0])
    val decodedHeader = String(bHeader)
    val bPayload: ByteArray = decoder.decode(parts[1])
    val decodedPayload = String(bPayload)
    // A token with fewer than three segments throws IndexOutOfBoundsException here instead of
    // returning false.
    val signature = parts[2]

    return algorithm.verify(decodedHeader, decodedPayload, signature)
  }

  companion object {

    private val decoder: Base64.Decoder = Utils.DECODER

  }

}
