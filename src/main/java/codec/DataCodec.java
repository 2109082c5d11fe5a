package codec;

import com.galtator.analysis.code.IDataDecoder;
import com.galtator.analysis.code.IDataEncoder;

import java.util.Collections;
import java.util.Set;

/**
 * The default codec: the bytes are stored as they are. Its data version 2 marks rows whose
 * byte_data holds the plain encoded params (the gzip+AES codec uses 4).
 */
public class DataCodec implements IDataEncoder, IDataDecoder {
    public static final int DATA_VERSION = 2;

    @Override
    public byte[] encode(byte[] data) {
        return data;
    }

    @Override
    public int generateDataVersion() {
        return DATA_VERSION;
    }

    @Override
    public byte[] decode(byte[] data) {
        return data;
    }

    @Override
    public Set<Integer> dataVersions() {
        return Collections.singleton(DATA_VERSION);
    }
}
