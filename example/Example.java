/*
 * Command-line demo that runs one password through three round trips of SecureKeyUtils and prints
 * each result: a salted encode checked by decodeValue, an SM4 encode checked by verifySm4Value,
 * and an SM4 encryption turned back into text by decodeSm4Value.
 */
import cn.com.evvonex.gmp.key.common.util.SecureKeyUtils;

/**
 * Example caller of SecureKeyUtils: java ... example/Example.java PASSWORD [16-CHARACTER SM4 KEY]
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String password = args[0];
        // args[0] is required; without the optional second argument the library's DEFAULT_KEY is
        // the SM4 key.
        String key = args.length > 1 ? args[1] : SecureKeyUtils.DEFAULT_KEY;
        // The fixed IV has 16 characters, one SM4 block, and must be reused unchanged when
        // checking or decoding.
        String iv = "1234567890abcdef";

        String salt = SecureKeyUtils.generateKeyCode(null);
        System.out.println("salt: " + salt);
        String aes = SecureKeyUtils.encodeValue(password, salt);
        System.out.println("encodeValue: " + aes + " -> decodeValue: " + SecureKeyUtils.decodeValue(aes, salt));

        String hashed = SecureKeyUtils.encodeSm4Value("CBC", "PKCS#5", iv, password, key);
        System.out.println("encodeSm4Value: " + hashed + " -> verifySm4Value: "
                + SecureKeyUtils.verifySm4Value("CBC", "PKCS#5", iv, hashed, key));

        // The trailing true gives a reversible value, so decodeSm4Value returns the password
        // itself rather than a yes/no result.
        String encrypted = SecureKeyUtils.encodeSm4Value("CBC", "PKCS#5", iv, password, key, true);
        System.out.println("encodeSm4Value: " + encrypted + " -> decodeSm4Value: "
                + SecureKeyUtils.decodeSm4Value("CBC", "PKCS#5", iv, encrypted, key, true));
    }
}
