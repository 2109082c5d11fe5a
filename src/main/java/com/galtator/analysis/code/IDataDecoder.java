package com.galtator.analysis.code;

import java.util.Set;

/**
 * Decodes the bytes of rows whose data version is one of dataVersions.
 */
public interface IDataDecoder {
    byte[] decode(byte[] data);

    Set<Integer> dataVersions();
}
