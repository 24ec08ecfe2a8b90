package com.evmeren.rxjh;

/**
 * One entry of the server list: a game server, or the verify server.
 */
public class Server {
    String m_name = null;
    String m_ip = null;
    String m_port = null;
    int m_id = 0;
    int m_group = 0;
    int m_state = 0;
}
