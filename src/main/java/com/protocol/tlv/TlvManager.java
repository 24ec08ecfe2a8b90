package com.protocol.tlv;

import com.protocol.tlv.signal.TlvHeader;
import com.protocol.tlv.signal.TlvSignal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encodes and decodes signals in the format of TlvCodec; decode knows the classes registered
 * through addTypeMetaCache, by their msgCode.
 */
public class TlvManager {
    private static final TlvManager instance = new TlvManager();
    private final Map<Integer, Class<? extends TlvSignal>> types = new ConcurrentHashMap<>();

    public static TlvManager getInstance() {
        return instance;
    }

    public void addTypeMetaCache(List<Class<? extends TlvSignal>> classes) {
        TlvCodec.register(types, classes);
    }

    public byte[] encodeData(TlvSignal signal) {
        TlvHeader header = signal.getHeader();
        return TlvCodec.encode(header.getMsgType(), header.getMsgCode(), header.getMsgId(), signal);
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
