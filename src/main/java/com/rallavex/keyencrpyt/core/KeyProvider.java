package com.rallavex.keyencrpyt.core;

/**
 * Turns one raw property value into its usable form; key names the property.
 */
public interface KeyProvider {
    /**
     * 返回密文的解密后的结果。
     * 如果配置文件中是密文，根据算法和密钥 返回正常值
     *
     * @param key 配置文件的key
     * @param encryptedValue 配置文件的密文
     * @return 解密后的结果
     */
    String getKey(String key, String encryptedValue);
}
