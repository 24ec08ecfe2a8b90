package com.protocol.tlv;

import com.protocol.tlv.signal.TlvHeader;
import com.protocol.tlv.signal.TlvSignal;

import java.nio.ByteBuffer;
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
        for (Class<? extends TlvSignal> type : classes) {
            types.put(TlvCodec.meta(type).value(), type);
        }
    }

    public byte[] encodeData(TlvSignal signal) {
        TlvHeader header = signal.getHeader();
        return TlvCodec.encode(header.getMsgType(), header.getMsgCode(), header.getMsgId(), signal);
    }

    /**
     * Null for bytes that are no whole frame or carry an unregistered code.
     */
    public TlvSignal decode(byte[] data) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            in.limit(in.getInt());
            byte msgType = in.get();
            int msgCode = in.getInt();
            long msgId = in.getLong();
            Class<? extends TlvSignal> type = types.get(msgCode);
            if (type == null) {
                return null;
            }
            TlvSignal signal = type.newInstance();
            signal.setHeader(new TlvHeader(msgType, msgCode, msgId));
            TlvCodec.decodeFields(in, signal);
            return signal;
        } catch (Exception e) {
            return null;
        }
    }
}
