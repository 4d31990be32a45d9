/*
 * Checks signatures with a named HMAC algorithm and secret key by passing all parts straight to
 * Utils.verify.
 */
package com.fenvavan.kotlin_jwt.algorithms

import com.fenvavan.kotlin_jwt.Utils

class HmacAlgorithm(private val algorithm: String, private val secret: ByteArray) : Algorithm {

  override fun verify(header: String, payload: String, signature: String): Boolean =
    Utils.verify(algorithm, secret, header, payload, signature)

}
