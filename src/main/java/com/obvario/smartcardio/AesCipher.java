/*
 * Performs AES-CBC encryption and decryption with no padding through the standard javax.crypto
 * Cipher. Each call builds a new key spec, cipher instance and 16-byte IV, so calls share no
 * cipher state. The padded encrypt method zero-fills its input up to a whole number of 16-byte
 * blocks and then passes that buffer to the block encrypt method. Decrypting such output therefore
 * gives back the padding as trailing zero bytes.
 */
package com.obvario.smartcardio;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher {

    /**
     * Decrypts length bytes of data from offset into output at outputOffset and returns the number
     * of bytes written. With NoPadding, length must be a multiple of 16 or doFinal throws
     * IllegalBlockSizeException, and output needs room for length bytes or ShortBufferException
     * follows.
     */
    public static int aesDecryptBlocks(byte[] key, byte[] data, int offset,
            int length, byte[] output, int outputOffset)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        return cipher.doFinal(data, offset, length, output, outputOffset);
    }

    public static byte[] aesEncryptPadded(byte[] key, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {
        // Empty input returns null rather than an empty array, so callers must test for null.
        if (data.length == 0) {
            return null;
        }

        // Rounds up to whole blocks: 20 bytes gives (20 + 15) / 16 = 2 blocks, or 32 bytes, while
        // exactly 32 bytes stays at 2 blocks with no extra block added.
        int blockCount = (data.length + 15) / 16;
        int length = blockCount * 16;
        byte[] temp = new byte[length];
        byte[] output = new byte[length];

        // temp starts zero-filled, so the bytes after data.length become the padding, and the
        // caller's array is left unchanged.
        System.arraycopy(data, 0, temp, 0, data.length);
        aesEncryptBlocks(key, temp, 0, length, output, 0);

        return output;
    }

    /**
     * Encrypts length bytes in place of the decrypt call above, with the same block-multiple and
     * output-size rules, and returns the bytes written.
     */
    public static int aesEncryptBlocks(byte[] key, byte[] data, int offset,
            int length, byte[] output, int outputOffset)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            ShortBufferException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        return cipher.doFinal(data, offset, length, output, outputOffset);
    }
}
