/*
 * Offers call, game, group and live-call operations by delegating each one to UserAgentProxy. Each
 * operation passes proxy.getUserAgentPtr() as the first argument and returns the proxy's result
 * unchanged, so success and failure are decided entirely by the proxy. Beyond the proxy, the only
 * state kept is the last listener set. The constructor is protected, so instances come from this
 * package or from subclasses.
 */
package com.solrofen.im;

public class CallService{
	private UserAgentProxy proxy;
	private CallListener callListener;
	
	protected CallService(UserAgentProxy proxy){
		this.proxy = proxy; 
	}
	
	/**
	 * Synchronized so that storing the listener and registering it with the proxy happen as one
	 * step, and two concurrent callers cannot leave the field and the registration pointing at
	 * different listeners.
	 */
	public synchronized void setCallListener(CallListener callListener){
		this.callListener = callListener;  
		this.proxy.registerCallListener(this.proxy.getUserAgentPtr(), this.callListener);
	}
	
	/**
	 * Takes the peer id, a room id and an opaque payload, all passed to the proxy as given.
	 */
	public boolean videoCall(String peerDid, String roomId, byte[]body){
		return this.proxy.videoCall(this.proxy.getUserAgentPtr(), peerDid, roomId, body);
	}
	
	public boolean audioCall(String peerDid, String roomId,byte[]body){
		return this.proxy.audioCall(this.proxy.getUserAgentPtr(), peerDid, roomId, body);
	}
	
	/**
	 * No peer id is passed here or in acceptAudio, reject, hangup and busyCall, so which call they
	 * act on is left to the proxy.
	 */
	public boolean acceptVideo(byte[]body){
		return this.proxy.acceptVideo(this.proxy.getUserAgentPtr(), body);
	}
	
	public boolean acceptAudio(byte[]body){
		return this.proxy.acceptAudio(this.proxy.getUserAgentPtr(), body);
	}
	
	public boolean reject(){
		return this.proxy.reject(this.proxy.getUserAgentPtr());
	}
	
	public boolean hangup(){
		return this.proxy.hangup(this.proxy.getUserAgentPtr());
	}
	
	public boolean busyCall(){
		return this.proxy.busyCall(this.proxy.getUserAgentPtr());
	}
	
	/**
	 * The two long arrays are handed to the proxy so it can return byte counts through the
	 * caller's arrays, and the boolean only reports the proxy's result.
	 */
	public boolean getTransferFlow(long[] tx_byte, long[] rx_byte){
		return this.proxy.getTransferFlow(this.proxy.getUserAgentPtr(), tx_byte, rx_byte);
	}
	
	public String getRoomId(){
		return this.proxy.getRoomId(this.proxy.getUserAgentPtr());
	}
	
	public boolean inviteGame(String peerDid, String roomid, int gameId, int gameMode, byte[] body){
		return this.proxy.inviteGame(this.proxy.getUserAgentPtr(), peerDid, roomid, gameId, gameMode, body);
	}
	
	public boolean acceptGame(String peerDid, int gameId, int gameMode, byte[]body){
		return this.proxy.acceptGame(this.proxy.getUserAgentPtr(), peerDid, gameId, gameMode, body);
	}
	
	public boolean rejectGame(String peerDid, int gameId, int gameMode){
		return this.proxy.rejectGame(this.proxy.getUserAgentPtr(), peerDid, gameId, gameMode);
	}
	
	public boolean hangupGame(String peerDid, int gameId, int gameMode, byte[] body){
		return this.proxy.hangupGame(this.proxy.getUserAgentPtr(), peerDid, gameId, gameMode, body);
	}
	
	public boolean pushCallIncoming(String peerDid, String roomId, int gameId, int mediaType){
		return this.proxy.pushCallIncoming(this.proxy.getUserAgentPtr(), peerDid, roomId, gameId, mediaType);
	}
	
	public boolean setSDP(String body){
		return this.proxy.setSDP(this.proxy.getUserAgentPtr(), body);
	}
	
	/**
	 * Group calls pass ssrc, csrc and a relay server string along with the group and room ids.
	 */
	public boolean groupCall(String groupId, String roomId, int ssrc, int csrc , String relayServer, byte[]info){
		return this.proxy.groupCall(this.proxy.getUserAgentPtr(), groupId, roomId, ssrc, csrc, relayServer, info);
	}

	public boolean groupHangup(String groupId, byte[]body){
		return this.proxy.groupHangup(this.proxy.getUserAgentPtr(), groupId, body);
	}

	public boolean getRelayServer(String roomId, int timeout){
		return this.proxy.getRelayServer(this.proxy.getUserAgentPtr(), roomId, timeout);
	}

	/**
	 * The method and role ints are forwarded untouched, so their meaning rests with the proxy.
	 */
	public boolean liveCall(String liveRoom, int csrc, int method, int role, String param, byte[]body){
		return this.proxy.liveCall(this.proxy.getUserAgentPtr(), liveRoom, csrc, method, role, param, body);
	}

	public boolean liveHangup(String liveRoom, byte[]body){
		return this.proxy.liveHangup(this.proxy.getUserAgentPtr(), liveRoom, body);
	}
		
}
