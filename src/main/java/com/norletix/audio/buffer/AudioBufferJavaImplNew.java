package com.norletix.audio.buffer;

/**
 * Java 音频缓冲 (QuadaTraLib version 1)：v1 的数据包不带时间戳，AudioParam 保持
 * audioBufferSortFlag 为 false，按到达顺序输出。
 */
public class AudioBufferJavaImplNew extends AudioJitterBufferJavaImpl {
}
