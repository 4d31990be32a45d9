/*
 * Tests decoding, verification and signing on tokens built inside each test. The header and
 * payload JSON are encoded with Utils.ENCODER and signed with Utils.sign, and the joined token is
 * handed to KtJwtDecoder or KtJwtVerifier. A fixed key and message check the exact signature
 * output.
 */
package com.fenvavan.kotlin_jwt

import com.fenvavan.kotlin_jwt.algorithms.HmacAlgorithm
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.serialization.json.JsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class KtJwtTest {

  private val secret = "secret".toByteArray()
  private val header = """{"alg":"HS256","typ":"JWT","cty":"text"}"""

  private fun encode(text: String) = Utils.ENCODER.encodeToString(text.toByteArray())

  /**
   * Utils.sign gets the raw JSON strings, not the encoded parts; passing another key gives a
   * well-formed token whose signature must fail.
   */
  private fun token(payload: String, key: ByteArray = secret) =
    "${encode(header)}.${encode(payload)}.${Utils.sign("HmacSHA256", key, header, payload)}"

  @Test
  fun decodesHeaderAndClaims() {
    val jwt = KtJwtDecoder.decode(token(
      """{"iss":"me","sub":"you","aud":["a","b"],"exp":"2030-01-02T03:04:05","nbf":"2030-01-02T03:04:05Z","jti":"id"}"""
    ))
    assertEquals("HS256", jwt.alg)
    assertEquals("JWT", jwt.type)
    assertEquals("text", jwt.contentType)
    assertEquals("me", jwt.issuer)
    assertEquals("you", jwt.subject)
    assertEquals(listOf("a", "b"), jwt.audience)
    assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5),
      LocalDateTime.ofInstant(jwt.expiresAt!!.toInstant(), ZoneId.systemDefault()))
    assertEquals(Instant.parse("2030-01-02T03:04:05Z"), jwt.notBefore!!.toInstant())
    assertNull(jwt.issuedAt)
    assertEquals("id", jwt.jwtId)
    assertEquals(JsonPrimitive("you"), jwt.payload!!["sub"])
    // Numeric dates are seconds, so 1, 2 and 3 become 1000, 2000 and 3000 milliseconds; a lone
    // string aud becomes a one-element list.
    val numeric = KtJwtDecoder.decode(token("""{"aud":"a","exp":1,"nbf":2,"iat":3}"""))
    assertEquals(listOf("a"), numeric.audience)
    assertEquals(listOf(1000L, 2000L, 3000L), listOf(numeric.expiresAt, numeric.notBefore, numeric.issuedAt).map { it?.time })
  }

  @Test
  fun leavesUnreadableDateNull() {
    // A date that cannot be read leaves only that claim null, while the other claims still decode.
    val jwt = KtJwtDecoder.decode(token("""{"iss":"me","exp":"soon"}"""))
    assertNull(jwt.expiresAt)
    assertEquals("me", jwt.issuer)
  }

  @Test
  fun verifiesSignature() {
    val verifier = KtJwtVerifier(HmacAlgorithm("HmacSHA256", secret))
    val payload = """{"sub":"you"}"""
    assertTrue(verifier.verify(token(payload)))
    // A token signed with a different key must fail.
    assertFalse(verifier.verify(token(payload, "other".toByteArray())))
    val parts = token(payload).split(".")
    // Swapping in a new payload while keeping the old signature must fail.
    assertFalse(verifier.verify("${parts[0]}.${encode("""{"sub":"me"}""")}.${parts[2]}"))
  }

  @Test
  fun signsRfc7515Example() {
    val key = Utils.DECODER.decode(
      "AyM1SysPpbyDfgZld3umj1qzKObwVMkoqQ-EstJQLr_T-1qS0gZH75aKtMN3Yj0iPS4hcgUuTwjAzZr1Z9CAow"
    )
    // The CRLF and spaces are part of the signed bytes, so any change to them changes the expected
    // signature.
    val header = "{\"typ\":\"JWT\",\r\n \"alg\":\"HS256\"}"
    val payload = "{\"iss\":\"joe\",\r\n \"exp\":1300819380,\r\n \"http://example.com/is_root\":true}"
    assertEquals("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk", Utils.sign("HmacSHA256", key, header, payload))
  }

}
