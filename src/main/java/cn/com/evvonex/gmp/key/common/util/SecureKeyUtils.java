/*
 * Turns passwords and other values into AES- or SM4-based strings and checks or reverses them. All
 * SM4 methods build their cipher through initSymmetricCrypto from mode, padding, IV and key
 * strings, so a value must be checked or decrypted with the same four settings that produced it.
 * The one-way encoders join the plain value and a hex digest of its ciphertext with '@', then
 * Base64 the result. The verifiers split that text at its last '@', re-encrypt the left part and
 * compare digests. The reversible pair emits hex ciphertext, optionally Base64-wrapped, and
 * decodes it the same way.
 */
package cn.com.evvonex.gmp.key.common.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.digest.SM3;
import cn.hutool.crypto.symmetric.SM4;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;

public class SecureKeyUtils {
    /**
     * 初始向量
     */
    private static final byte[] IV = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * 默认密钥
     */
    public static final String DEFAULT_KEY = "CHANGE_ME_16_KEY";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成对称加密算法
     */
    private static SM4 initSymmetricCrypto(String modeValue, String paddingValue, String ivValue, String secretKey) {
        // Only the exact text "PKCS#5" selects PKCS5 padding; every other value falls back to
        // PKCS7, and a null paddingValue throws NullPointerException here.
        String padding = paddingValue.equals("PKCS#5") ? Padding.PKCS5Padding.name() : "PKCS7Padding";
        SM4 symmetricCrypto;
        //CBC
        if (modeValue.equals(Mode.CBC.name())) {
            // A null or empty ivValue falls back to the IV constant; otherwise the string's bytes
            // in the platform charset become the IV.
            byte[] iv = StringUtils.isEmpty(ivValue) ? IV : ivValue.getBytes();
            symmetricCrypto = new SM4(Mode.CBC.name(), padding, secretKey.getBytes(), iv);
        } else {
            symmetricCrypto = new SM4(Mode.ECB.name(), padding, secretKey.getBytes());
        }

        return symmetricCrypto;
    }

    /**
     * Prints the SM3 hex digest of an ECB/PKCS7 SM4 encryption of a sample value, the same digest
     * step encodeSm4Value performs in ECB mode.
     */
    public static void main(String[] args) {
        String value = "c9965eaaefd1830";
        String key = "TEST_KEY_16BYTES";
        SM3 sm3 = SmUtil.sm3();
        SM4 sm4 = new SM4(Mode.ECB.name(), "PKCS7Padding", key.getBytes());
        System.out.println(Hex.toHexString(sm3.digest(sm4.encrypt(value))));
    }


    /**
     * Aes加密用户密码返回加密字符串
     *
     * @param value 待加密密码
     * @param salt  盐
     */
    public static String encodeValue(String value, String salt) throws Exception {
        // The salt's bytes serve as the AES key, so decodeValue must receive the same salt.
        byte[] encryptPassword = AesUtil.encryptStr(value, salt.getBytes());
        assert encryptPassword != null;
        // The MD5 is taken over the ciphertext bytes read back as a platform-charset string, and
        // decodeValue repeats exactly this conversion before comparing.
        String mdtPassword = SecureUtil.md5(new String(encryptPassword));
        String newStr = value + "@" + mdtPassword;
        return Base64.encode(newStr.getBytes());
    }

    /**
     * 验证密码是否正确
     *
     * @param value 密码
     * @param salt  盐
     */
    public static Boolean decodeValue(String value, String salt) throws Exception {
        String key = Base64.decodeStr(value);
        //摘要中没有@，按最后一个@拆分，密码本身可含@
        String[] keys = key.split("@(?=[^@]*$)");
        String str = keys[0];
        //根据盐加密
        byte[] encryptPassword = AesUtil.encryptStr(str, salt.getBytes());
        assert encryptPassword != null;
        //生成摘要比较
        String mdtPassword = SecureUtil.md5(new String(encryptPassword));
        return mdtPassword.equals(keys[1]);
    }

    /**
     * 对用户密码进行单向sm4加密
     *
     * @param modeValue    模式
     * @param paddingValue 填充方式
     * @param ivValue      秘钥偏移量
     * @param value        密码
     * @param secretKey    密钥
     */
    public static String encodeSm4Value(String modeValue, String paddingValue, String ivValue, String value, String secretKey) {
        SM4 sm4 = initSymmetricCrypto(modeValue, paddingValue, ivValue, secretKey);
        //根据密钥加密
        byte[] encryptPassword = sm4.encrypt(value);
        assert encryptPassword != null;
        //生成摘要
        String mdtPassword = SmUtil.sm3().digestHex(encryptPassword);
        String newStr = value + "@" + mdtPassword;
        return Base64.encode(newStr.getBytes());
    }

    /**
     * 校验用户密码是否正确
     */
    public static Boolean verifySm4Value(String modeValue, String paddingValue, String ivValue, String value, String secretKey) {
        SM4 sm4 = initSymmetricCrypto(modeValue, paddingValue, ivValue, secretKey);
        String key = Base64.decodeStr(value);
        //摘要中没有@，按最后一个@拆分，密码本身可含@
        String[] keys = key.split("@(?=[^@]*$)");
        String str = keys[0];
        //根据密钥加密
        byte[] encryptPassword = sm4.encrypt(str);
        assert encryptPassword != null;
        //生成摘要比较
        String mdtPassword = SmUtil.sm3().digestHex(encryptPassword);
        return mdtPassword.equals(keys[1]);
    }

    /**
     * 使用sm4算法对密码进行解密
     *
     * @param modeValue    模式
     * @param paddingValue 填充方式
     * @param ivValue      秘钥偏移量
     * @param value        密码
     * @param secretKey    密钥
     * @param base64       是否先对密码进行base64解码
     */

    public static String decodeSm4Value(String modeValue, String paddingValue, String ivValue, String value,
                                        String secretKey, Boolean base64) {
        SM4 sm4 = initSymmetricCrypto(modeValue, paddingValue, ivValue, secretKey);
        if (base64) {
            // Base64 decoding yields the hex text made by the encoder, which decryptStr decodes
            // and decrypts.
            value = Base64.decodeStr(value);
        }
        return sm4.decryptStr(value);
    }

    /**
     * 使用sm4算法对密码加密
     *
     * @param modeValue    模式
     * @param paddingValue 填充方式
     * @param ivValue      秘钥偏移量
     * @param value        密码
     * @param secretKey    密钥
     * @param base64       是否对密文进行base64编码
     */

    public static String encodeSm4Value(String modeValue, String paddingValue, String ivValue, String value,
                                        String secretKey, Boolean base64) {
        SM4 sm4 = initSymmetricCrypto(modeValue, paddingValue, ivValue, secretKey);
        /**
         * 加密为16进制表示
         */
        String encryptPassword = sm4.encryptHex(value);
        // With base64 set, the hex text itself, not the raw ciphertext bytes, is Base64-encoded.
        if (base64) {
            /**
             * 如果开启 base64加密
             */
            encryptPassword = Base64.encode(encryptPassword);
        }

        return encryptPassword;
    }

    /**
     * 随机生成key 字母大写 + 数字
     *
     * @param valueLength 生成值长度
     */
    public static String generateKeyCode(Integer valueLength) {
        // 当字符串长度为null时，生成固定字符串长度 16
        if (null == valueLength) {
            valueLength = 16;
        }
        // A zero length yields an empty string; a negative one throws NegativeArraySizeException.
        char[] values = new char[valueLength];

        for (int i = 0; i < valueLength; i++) {
            //产生两个数，0或1。0代表生成随机数字，1代表生成字母
            int pointValue = (int) (RANDOM.nextDouble() * 2);
            if (0 == pointValue) {
                // Adding 48 to a value in [0,10) gives codes 48 to 57, the digits; for example
                // 0.37 gives 51.7, which becomes '3'.
                values[i] = (char) (48 + RANDOM.nextDouble() * 10); //数字
            } else {
                // Likewise 65 plus [0,26) gives codes 65 to 90, 'A' to 'Z'.
                values[i] = (char) (65 + RANDOM.nextDouble() * 26); //大写字母
            }
        }
        return new String(values);
    }
}
