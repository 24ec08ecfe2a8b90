/*
 * Encrypts a string with a fixed public key that is rebuilt on every call. Any failure, from key
 * parsing to encryption, reaches the caller as an IOException. Input longer than the key's modulus
 * size minus 11 bytes makes doFinal throw.
 */
package com.zaldano;

import android.util.Base64;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * ticket 模式下用发行方公钥加密密码（RSA/ECB/PKCS1Padding，Base64）
 */
public class TalsaRenRsa {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDn67N62kAB+Cxb431glL+KkHaXc2Jh7eTOiWVx7LBsqTpgaXbMHGtfOpe1hZVcx0A8bqnZm94ibk3ARXWJ2YSjD2RiLysi1A+2ILOLO1GMmYgvmsLy8SonXq9yWISeJBRdKxDNRAEYWA9U4zeQfv7L3FU9ZOYtKtWGREKUbWzoOwIDAQAB";

    public static String rsaEncrypt(String str) throws IOException {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding adds random bytes, so equal inputs give different outputs on each
            // call.
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (IOException e) {
            // An IOException is rethrown as it is. Every other exception, such as a bad key or an
            // overlong input, is wrapped, so callers handle only one type.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
