/*
 * Encrypts and decrypts strings with AES, passing keys and ciphertext around as Base64 text. At
 * construction, a key string is decoded to raw bytes and used to set up one encrypting and one
 * decrypting Cipher. The key string is either supplied or built by getKey, which rotates the
 * letters of a built-in constant. Every later encrypt and decrypt call reuses those two ciphers,
 * and security failures reach callers as unchecked RuntimeExceptions.
 */
package com.dalvelio.launcher2.util;

import android.util.Base64;

import com.dalvelio.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionHelper
{

    public static String generateNewKeyString()
    {
        // Sixteen random bytes make a 128-bit AES key, and the returned Base64 text is the form
        // the String constructor decodes.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return StringUtils.fromBytes(Base64.encode(bytes, Base64.DEFAULT));
    }

    public static String getKey()
    {
        return rot13Decode("4IjDB+YrDVLsL7ZmvnY9Ot==", 13);
    }

    /**
     * Only ASCII letters move: a–m and A–M shift up by sh, n–z and N–Z shift down, and digits, '+'
     * and '=' pass through unchanged. With sh 13, 'a' becomes 'n' and 'N' becomes 'A'.
     */
    private static String rot13Decode(String s, int sh)
    {
        char[] buf = new char[s.length()];
        int idx;
        for (idx = 0; idx < s.length(); idx++)
        {
            char ch = s.charAt(idx);
            if (ch >= 'a' && ch <= 'm')
            {
                ch = (char) (ch + sh);
            } else
            {
                if (ch >= 'A' && ch <= 'M')
                    ch = (char) (ch + sh);
                else
                if (ch >= 'n' && ch <= 'z')
                {
                    ch = (char) (ch - sh);
                } else
                {
                    if (ch >= 'N' && ch <= 'Z')
                        ch = (char) (ch - sh);
                }
            }
            buf[idx] = ch;
        }

        return new String(buf);
    }

    public EncryptionHelper()
    {
        this(getKey());
    }

    public EncryptionHelper(String keyString)
    {   
        super();
        try
        {       
            
            // The decoded length must be a valid AES key size (16, 24 or 32 bytes), otherwise init
            // fails and the error is rethrown unchecked.
            byte raw[] = Base64.decode(StringUtils.toBytes(keyString), Base64.DEFAULT);
            
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            encryptCipher = Cipher.getInstance("AES");
            // Modes 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE, both using the same
            // key.
            encryptCipher.init(1, skeySpec);
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(2, skeySpec);
        }
        catch(GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String text)
    {
        try
        {            
            byte plainText[] = text.getBytes("UTF8");
            byte encryptedText[] = encryptCipher.doFinal(plainText);
            return StringUtils.fromBytes(Base64.encode(encryptedText, Base64.DEFAULT));            
        }
        catch(GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String text)
    {
        try
        {
            byte encryptedText[] = Base64.decode(StringUtils.toBytes(text), Base64.DEFAULT); 
            // Altered or truncated input can make doFinal fail, which surfaces as a
            // RuntimeException.
            byte decryptedText[] = decryptCipher.doFinal(encryptedText);
            return StringUtils.fromBytes(decryptedText);
        }
        catch(GeneralSecurityException e)
        {
            throw new RuntimeException(e);
        }
    }

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

}
