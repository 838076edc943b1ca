/*
 * Callbacks for the native agent's connection lifecycle: the UDP server link, the peer-to-peer
 * link, the TCP heartbeat, and the message server's connect, login, disconnect and kick-off
 * events. Most stages report start, success and error separately. Every call hands over the native
 * side's status code and message text, so an implementation can log or branch on them without
 * asking the agent again.
 */
package com.solrofen.im;

/**
 * Connection and login events of the native agent, registered through
 * ConnectService.setConnectListener. Every event carries a status code and a message.
 */
public interface ConnectListener {
    void udpServerConnectSuccess(int status, String message);

    void udpServerConnectError(int status, String message);

    void udpServerDisconnectSuccess(int status, String message);

    void udpServerDisconnectError(int status, String message);

    void p2pConnectSuccess(int status, String message);

    void p2pConnectError(int status, String message);

    void p2pDisconnectSuccess(int status, String message);

    void tcpServerHeartbeatSuccess(int status, String message);

    void tcpServerHeartbeatError(int status, String message);

    void tcpServerHeartbeating(int status, String message);

    void messageServerLoginStart(int status, String message);

    void messageServerLoginSuccess(int status, String message);

    void messageServerLoginError(int status, String message);

    void messageServerConnectStart(int status, String message);

    void messageServerConnectTimeout(int status, String message);

    void messageServerConnectSuccess(int status, String message);

    void messageServerConnectError(int status, String message);

    void messageServerDisconnectStart(int status, String message);

    void messageServerDisconnectSuccess(int status, String message);

    void messageServerDisconnectError(int status, String message);

    void messageServerKickoff(int status, String message);
}
