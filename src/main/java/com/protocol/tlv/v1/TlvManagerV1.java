package com.protocol.tlv.v1;

import com.protocol.tlv.TlvCodec;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The v1 twin of TlvManager: encodes and decodes v1 signals in the format of TlvCodec.
 */
public class TlvManagerV1 {
    private static final TlvManagerV1 instance = new TlvManagerV1();
    private final Map<Integer, Class<? extends TlvSignal>> types = new ConcurrentHashMap<>();

    public static TlvManagerV1 getInstance() {
        return instance;
    }

    public void addTypeMetaCache(List<Class<? extends TlvSignal>> classes) {
        TlvCodec.register(types, classes);
    }

    public byte[] encodeData(TlvSignal signal) {
        TlvHeader header = signal.getHeader();
        return TlvCodec.encode(header.getMsgType(), header.getMsgCode(), header.getMessageId(), signal);
    }

    /**
     * Null for bytes that are no whole frame or carry an unregistered code.
     */
    public TlvSignal decode(byte[] data) {
        long[] header = new long[3];
        TlvSignal signal = TlvCodec.decode(data, types, header);
        if (signal != null) {
            signal.setHeader(new TlvHeader((byte) header[0], (int) header[1], header[2]));
        }
        return signal;
    }
}
