/*
 * Notification under v1 code 0x1009 (4105 in decimal) with text, richText, expand and a yunvaId.
 * These are TextMessageReq's fields without troopsId, and all start null.
 */
package com.quadatra.voice.lib.tlv.protocolv1.message;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(0x1009)
public class TextMessageNotify extends TlvSignal {
    private String text;
    private String richText;
    private String expand;
    private Long yunvaId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }
}
