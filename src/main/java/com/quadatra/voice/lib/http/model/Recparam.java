package com.quadatra.voice.lib.http.model;

/**
 * Extra request data of an upload; none is sent yet.
 */
public class Recparam {
}
