package com.solrofen.im;

/**
 * Client details returned by the native UserAgentProxy.getDetailInfo.
 */
public class ClientDetailInfo {
}
