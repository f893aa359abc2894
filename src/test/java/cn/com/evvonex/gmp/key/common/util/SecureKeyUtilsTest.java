/*
 * JUnit 5 tests that pin SecureKeyUtils behaviour: salted and SM4 values check true only with the
 * salt or key that produced them, SM4 ciphertext and the digest main prints equal fixed OpenSSL
 * results, and generated key codes have the requested length and alphabet. The first test swaps
 * System.out for a buffer and restores it in finally, so later output still reaches the console
 * even if main throws.
 */
package cn.com.evvonex.gmp.key.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SecureKeyUtilsTest {
    private static final String PASSWORD = "Pass-word1";
    private static final String KEY = SecureKeyUtils.DEFAULT_KEY;
    /**
     * Sixteen characters like a valid SM4 key, so a failed check comes from the key's content, not
     * its length.
     */
    private static final String OTHER_KEY = "OTHER_KEY_16BYTE";
    private static final String IV = "1234567890abcdef";
    /**
     * The '@' character checks that a password holding it still encodes and verifies correctly.
     */
    private static final String PASSWORD_WITH_SEPARATOR = "my@password";

    @Test
    void mainPrintsSm3OfSm4EcbDemoValue() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            // An empty argument array is passed, so main's printed line is compared with the
            // stored digest after trim drops the line ending.
            SecureKeyUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // openssl enc -sm4-ecb | openssl dgst -sm3
        assertEquals("31388ef1a65356de41b22465003c8e389968ea297dac68c0ef2b026b7ed76e91", buffer.toString().trim());
    }

    @Test
    void encodedValueChecksOnlyWithItsSalt() throws Exception {
        String salt = SecureKeyUtils.generateKeyCode(null);
        String encoded = SecureKeyUtils.encodeValue(PASSWORD, salt);
        assertTrue(SecureKeyUtils.decodeValue(encoded, salt));
        // A salt that differs from the one used to encode must make the check fail.
        assertFalse(SecureKeyUtils.decodeValue(encoded, OTHER_KEY));
        assertTrue(SecureKeyUtils.decodeValue(SecureKeyUtils.encodeValue(PASSWORD_WITH_SEPARATOR, salt), salt));
    }

    @Test
    void sm4ValueVerifiesOnlyWithItsKeyInEcbAndCbc() {
        String ecb = SecureKeyUtils.encodeSm4Value("ECB", "PKCS#5", null, PASSWORD, KEY);
        assertTrue(SecureKeyUtils.verifySm4Value("ECB", "PKCS#5", null, ecb, KEY));
        assertFalse(SecureKeyUtils.verifySm4Value("ECB", "PKCS#5", null, ecb, OTHER_KEY));
        String separator = SecureKeyUtils.encodeSm4Value("ECB", "PKCS#5", null, PASSWORD_WITH_SEPARATOR, KEY);
        assertTrue(SecureKeyUtils.verifySm4Value("ECB", "PKCS#5", null, separator, KEY));
        String cbc = SecureKeyUtils.encodeSm4Value("CBC", "PKCS#7", IV, PASSWORD, KEY);
        assertTrue(SecureKeyUtils.verifySm4Value("CBC", "PKCS#7", IV, cbc, KEY));
        assertFalse(SecureKeyUtils.verifySm4Value("CBC", "PKCS#7", IV, cbc, OTHER_KEY));
    }

    @Test
    void sm4EncryptionMatchesOpensslAndDecodesBack() {
        // openssl enc -sm4-cbc -K <hex of DEFAULT_KEY> -iv <hex of IV, or 16 zero bytes>
        String withIv = SecureKeyUtils.encodeSm4Value("CBC", "PKCS#5", IV, PASSWORD, KEY, false);
        assertEquals("603fc53597952360bc02d03a5782c710", withIv);
        // An empty IV string behaves like 16 zero bytes, as the OpenSSL comparison above shows.
        String zeroIv = SecureKeyUtils.encodeSm4Value("CBC", "PKCS#7", "", PASSWORD, KEY, false);
        assertEquals("3341e8d6b2c4dcdcb15bf592b33d6957", zeroIv);
        assertEquals(PASSWORD, SecureKeyUtils.decodeSm4Value("CBC", "PKCS#5", IV, withIv, KEY, false));
        // With true the value is in another encoding, so it must be decoded with true as well to
        // get the password back.
        String base64 = SecureKeyUtils.encodeSm4Value("CBC", "PKCS#7", "", PASSWORD, KEY, true);
        assertEquals(PASSWORD, SecureKeyUtils.decodeSm4Value("CBC", "PKCS#7", "", base64, KEY, true));
    }

    @Test
    void keyCodeHasRequestedLengthOfUpperCaseLettersAndDigits() {
        // A null length yields the default of 16 characters.
        assertEquals(16, SecureKeyUtils.generateKeyCode(null).length());
        String code = SecureKeyUtils.generateKeyCode(500);
        assertEquals(500, code.length());
        assertTrue(code.matches("[0-9A-Z]+"), code);
    }
}
