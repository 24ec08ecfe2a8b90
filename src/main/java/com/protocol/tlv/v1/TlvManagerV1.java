package com.protocol.tlv.v1;

import com.protocol.tlv.TlvCodec;

import java.nio.ByteBuffer;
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
        for (Class<? extends TlvSignal> type : classes) {
            types.put(TlvCodec.meta(type).value(), type);
        }
    }

    public byte[] encodeData(TlvSignal signal) {
        TlvHeader header = signal.getHeader();
        return TlvCodec.encode(header.getMsgType(), header.getMsgCode(), header.getMessageId(), signal);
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
