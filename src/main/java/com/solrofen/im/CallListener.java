/*
 * Callback interface through which the user agent reports call events: one-to-one video and audio
 * calls, game invitations, group and live calls, relay servers and media setup. Almost every
 * method carries a status code first and the peer's id, many carry an opaque byte payload, game
 * events add a game id and mode, and missed-call events add a room id. An implementation is handed
 * to the user agent through CallService.setCallListener.
 */
package com.solrofen.im;

public interface CallListener {
	public abstract void videoIncoming(final int status, final String peer_did, byte[] body);
	public abstract void videoAccept(final int status, final String peer_did, byte[] body);	
	public abstract void audioIncoming(final int status, final String peer_did, byte[] body);
	public abstract void audioAccept(final int status, final String peer_did, byte[] body);
	/**
	 * The missed-call callbacks are the only video and audio events that also report the room id.
	 */
	public abstract void missVideoCall(final int status, final String peer_did, final byte[] body, final String roomid);
	public abstract void missAudioCall(final int status, final String peer_did, final byte[] body, final String roomid);
	/**
	 * The game callbacks carry the game id and mode next to the peer, so one listener can tell
	 * several games apart.
	 */
	public abstract void gameIncoming(final int status, final String peer_did, final int game_id, final int game_mode, byte[] body);
	public abstract void gameAccept(final int status, final String peer_did, final int game_id, final int game_mode, byte[] body);
	public abstract void gameAcceptTogether(final int status, final String peer_did, final int game_id, final int game_mode, byte[] body);
	public abstract void missGameCall(final int status, final String peer_did, final int game_id, final int game_mode, byte[] body, final String roomid);	
	public abstract void peerOffline(final int status, final String peer_did);
	public abstract void gameHangup(final int status, final String peer_did, final int game_id, final int game_mode);
	public abstract void peerAckCall(final int status, final String peer_did);
	public abstract void serverAckCall(final int status, final String peer_did);
	public abstract void reject(final int status, final String peer_did);
	public abstract void busy(final int status, final String peer_did);
	public abstract void hangup(final int status, final String peer_did);
	public abstract void callAcceptTogether(final int status, final String peer_did, byte[] body);
	public abstract void gameStart(final int status, final String peer_did, final int game_id, final int game_mode, final String roomid);
	/**
	 * Reports call and network types as enums, ssrc and csrc as ints, the address as ip and port
	 * strings plus a host, and a channel count.
	 */
	public abstract void sendMediaDataStart(final int status, final String peer_did, final CallType call_type, final NetworkType network_type, final int ssrc, final int csrc, final String ip, final String port, final String host, final int channel_count);
	/**
	 * This is the only callback with neither a status nor a peer, just a single string parameter.
	 */
	public abstract void setQosParameter(final String qos_parameter);
	public abstract void recoverData(final int status, final String peer_did);
	public abstract void waitingData(final int status, final String peer_did, final int waiting_time);
	public abstract void groupHangup(final int status, final String peer_did, byte[] body);
	public abstract void groupAccept(final int status, final String peer_did, byte[] body);
	public abstract void groupReject(final int status, final String peer_did, byte[] body);
	/**
	 * This event names no peer, only an ip and a port.
	 */
	public abstract void gotRelayServer(final int status, final String ip, final String port);
	public abstract void liveAccept(final int status, final String peer_did, byte[] body);
	public abstract void liveHangup(final int status, final String peer_did, byte[] body);
}
