/*
 * Plain bean holding host, port, troopsId and token. It does not extend TlvSignal, has no @TlvMsg
 * code and is not in MessageBuilderV1's class list. port is a boxed Integer, so a null port throws
 * NullPointerException if it is unboxed to int.
 */
package com.quadatra.voice.lib.tlv.protocolv1.info;

/**
 * The troops server of a login, as the index answers it over HTTP.
 */
public class GetTroopsInfoResp {
    private String host;
    private Integer port;
    private String troopsId;
    private String token;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
