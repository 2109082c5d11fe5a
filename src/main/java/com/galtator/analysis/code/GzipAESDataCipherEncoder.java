/*
 * Compresses payloads with gzip and then passes them through AesCipher in encrypt mode with the
 * stored key. Decoding reverses that order: AesCipher in decrypt mode, then gzip inflation. Both
 * sides need the same key, and this format is tagged as data version 4.
 */
package com.galtator.analysis.code;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import app.uuid.AesCipher;
import app.uuid.StreamUtil;

public class GzipAESDataCipherEncoder implements IDataEncoder, IDataDecoder {
    public final HashSet<Integer> versions = new HashSet<>();
    public final byte[] key;

    @Override
    public byte[] decode(byte[] data) {
        // Decryption has to come first because encode compressed before encrypting, so the
        // ciphertext itself is not gzip data.
        byte[] decrypted = AesCipher.crypt(Cipher.DECRYPT_MODE, data, this.key);

        try {
            // An IOException, such as one from a plaintext that is not valid gzip, is rethrown as
            // an unchecked RuntimeException.
            return StreamUtil.readBytes(new GZIPInputStream(new ByteArrayInputStream(decrypted)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] encode(byte[] data) {
        byte[] compressed;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);

            try {
                gzip.write(data);
                gzip.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    // Closing finishes the gzip stream and writes its trailer, so toByteArray is
                    // called only after this finally block.
                    gzip.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

            }

            compressed = out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return AesCipher.crypt(Cipher.ENCRYPT_MODE, compressed, this.key);
    }

    public GzipAESDataCipherEncoder(byte[] key) {
        this.key = key;
        // Only version 4 is registered, which matches generateDataVersion.
        this.versions.add(4);
    }

    @Override
    public Set<Integer> dataVersions() {
        // Returns the live set rather than a copy, so anything added to versions also appears
        // here.
        return this.versions;
    }

    @Override
    public int generateDataVersion() {
        return 4;
    }
}
