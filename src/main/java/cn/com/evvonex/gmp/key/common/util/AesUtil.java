package cn.com.evvonex.gmp.key.common.util;

import cn.hutool.crypto.SecureUtil;

public class AesUtil {

    /**
     * Aes加密(AES/ECB/PKCS5Padding)，密钥字节原样作为AES密钥
     *
     * @param value 待加密字符串
     * @param key   密钥，长度16、24或32字节
     */
    public static byte[] encryptStr(String value, byte[] key) throws Exception {
        return SecureUtil.aes(key).encrypt(value);
    }
}
