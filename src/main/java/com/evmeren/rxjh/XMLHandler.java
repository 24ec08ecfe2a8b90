/*
 * SAX calls startElement for each opening tag, and the tag is matched by its qualified name. The
 * serverlist, version and verifyserver tags overwrite fields, so if one repeats, the last wins.
 * Each server tag adds a new entry, and other tags are ignored.
 */
package com.evmeren.rxjh;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server list XML into a ServerList:
 * <pre>
 * &lt;serverlist channel="1_1"&gt;
 *     &lt;version major="1" minor="0" inner="1"/&gt;
 *     &lt;verifyserver ip="127.0.0.1" port="1106"/&gt;
 *     &lt;server id="1" name="Server 1" ip="127.0.0.1" port="1106" group="1" state="1"/&gt;
 * &lt;/serverlist&gt;
 * </pre>
 */
public class XMLHandler extends DefaultHandler {
    ServerList mList;

    public XMLHandler(ServerList list) {
        mList = list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        if (qName.equals("serverlist")) {
            mList.channelName = attrs.getValue("channel");
        } else if (qName.equals("version")) {
            mList.versionMajor = attrs.getValue("major");
            mList.versionMinor = attrs.getValue("minor");
            mList.versionInner = attrs.getValue("inner");
        } else if (qName.equals("verifyserver")) {
            // verifyServer is not created here, so ServerList has to supply the object before
            // parsing.
            mList.verifyServer.m_ip = attrs.getValue("ip");
            mList.verifyServer.m_port = attrs.getValue("port");
        } else if (qName.equals("server")) {
            Server server = new Server();
            // A missing or non-numeric id, group or state makes parseInt throw
            // NumberFormatException out of startElement. Missing name, ip or port are just stored
            // as null.
            server.m_id = Integer.parseInt(attrs.getValue("id"));
            server.m_name = attrs.getValue("name");
            server.m_ip = attrs.getValue("ip");
            server.m_port = attrs.getValue("port");
            server.m_group = Integer.parseInt(attrs.getValue("group"));
            server.m_state = Integer.parseInt(attrs.getValue("state"));
            mList.add(server);
        }
    }
}
