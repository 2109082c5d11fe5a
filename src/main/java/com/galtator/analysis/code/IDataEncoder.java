package com.galtator.analysis.code;

/**
 * Encodes event bytes; generateDataVersion is stored with each row so a decoder can be chosen later.
 */
public interface IDataEncoder {
    byte[] encode(byte[] data);

    int generateDataVersion();
}
