/*
 * Request under v1 code 0x1005 (4101 in decimal) holding text, richText and expand strings with a
 * troopsId and a yunvaId. TextMessageResp uses 0x1006 and TextMessageNotify uses 0x1009, so the
 * message codes sit in a hex range apart from the small decimal codes. buildTextMessageReq returns
 * every field null.
 */
package com.quadatra.voice.lib.tlv.protocolv1.message;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(0x1005)
public class TextMessageReq extends TlvSignal {
    private String text;
    private String expand;
    private String troopsId;
    private Long yunvaId;
    private String richText;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }
}
