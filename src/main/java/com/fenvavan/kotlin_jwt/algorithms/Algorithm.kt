/*
 * Contract for checking a token's signature against its header and payload parts.
 */
package com.fenvavan.kotlin_jwt.algorithms

interface Algorithm {

  fun verify(header: String, payload: String, signature: String): Boolean

}
