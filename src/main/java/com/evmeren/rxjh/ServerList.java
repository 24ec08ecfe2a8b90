/*
 * Holds a server list: a channel name, a three-part version, a verification server and the game
 * servers. parse feeds the XML to a SAX parser whose XMLHandler is given this instance to fill in.
 * merge and add only append, so servers can repeat.
 */
package com.evmeren.rxjh;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ServerList {
	String channelName = null;
	// server list version
	String versionMajor = null;
	String versionMinor = null;
	String versionInner = null;

	Server verifyServer = new Server();
	Vector<Server> serverList = new Vector<Server>();

	public boolean parse(String xml) {
		try {
			// 得到SAX解析工厂
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// refuse external entities where the parser supports it
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// 创建解析器
			SAXParser sp = spf.newSAXParser();
			// 得到输入源
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			// 开始解析数据
			XMLHandler handler = new XMLHandler(this);
			sp.parse(is, handler);
			// serverList is never cleared, so servers from an earlier parse, merge or add also
			// count toward success.
			if (serverList.size() == 0) { // 空服务器列表
				return false;
			}

			return true;
		} catch (Exception e) {
			// Any parser error returns false. Fields filled before the error stay set.
			e.printStackTrace();
			Log.i(GameView.TAG, e.toString());
		}

		return false;
	}

	public void dump() {
		Log.i(GameView.TAG, "ServerList:");
		Log.i(GameView.TAG, "    Version: major=" + versionMajor + ", minor=" + versionMinor + ", inner=" + versionInner);
		Log.i(GameView.TAG, "    VerifyServer: ip=" + verifyServer.m_ip + ", port=" + verifyServer.m_port);
		for (Server server : serverList) {
			Log.i(GameView.TAG, "    GameServer: name=" + server.m_name + ", ip=" + server.m_ip + ", port=" + server.m_port);
		}
	}

	public void merge(ServerList list) {
		// Only the game servers are copied; version, channel and verification server stay as they
		// were.
		serverList.addAll(list.serverList);
	}

	public void add(Server s) {
		serverList.add(s);
	}
}
