package com.quadatra.voice.lib.model.msgv1;

/**
 * The v1 logout answer, the same as the v2 one.
 */
public class LogoutRes extends com.quadatra.voice.lib.model.msg.LogoutRes {
}
