/*
 * Wraps UserAgentProxy for message-server login and logout, connection checks, HTTP requests and
 * network settings. It also keeps a three-state login flag guarded by a ReentrantLock. An attempt
 * moves the flag to lOGIN, a failed proxy login puts it back to INIT, and logout sets LOGOUT,
 * after which checkLoginToMessageServer stops trying while a direct loginToMessageServer can still
 * proceed. The lock is held only around reads and writes of the flag, never across a proxy call.
 */
package com.solrofen.im;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectService {
	private UserAgentProxy proxy;
	private ConnectListener connectListener;
	/**
	 * lOGIN marks that a login was started or accepted, not that the connection is currently up.
	 */
	private LoginStatus login_status;
	private Lock lock;
	
	enum LoginStatus {
        INIT,lOGIN,LOGOUT
    }
	
	protected ConnectService(UserAgentProxy proxy){
		this.proxy = proxy;
		this.login_status = LoginStatus.INIT;
		this.lock = new ReentrantLock();
	}
	
	public synchronized void setConnectListener(ConnectListener connectListener){
		this.connectListener = connectListener; 
		this.proxy.registerConnectListener(this.proxy.getUserAgentPtr(), this.connectListener);
	}
	
	/**
	 * Reconnect path: after a logout it returns false without trying. If the flag says lOGIN but
	 * the proxy reports no login, it resets to INIT so the login below really calls the proxy.
	 * Example: the flag is lOGIN and the link has dropped, so connected is false, the flag becomes
	 * INIT and the proxy is asked to log in again. With the link still up, the flag stays lOGIN
	 * and the login returns true at once.
	 */
	public boolean checkLoginToMessageServer(String userId, String sessionId, String hostname, String language, String region_code){
		boolean res = false;
		// Asked before taking the lock so that the lock is not held during a proxy call.
		boolean connected = this.messageServerIsLogined();
		this.lock.lock();
		if(this.login_status == LoginStatus.LOGOUT){
			this.lock.unlock();
		}
		else{
			if(this.login_status == LoginStatus.lOGIN && !connected){
				this.login_status = LoginStatus.INIT;
			}
			this.lock.unlock();
			res = this.loginToMessageServer(userId, sessionId, hostname, language, region_code);
		}

		return res;
	}
	
	/**
	 * Any null or empty argument makes it return false without touching the flag or the proxy.
	 */
	public boolean loginToMessageServer(String userId, String sessionId, String hostname, final String language, final String region_code){
		boolean res = false;
		if (userId == null || userId.length() <= 0 || sessionId == null || sessionId.length() <= 0 || hostname == null || hostname.length() <= 0 || language == null || language.length() <= 0 || region_code == null || region_code.length() <= 0) {
			return res;
		}
		
		this.lock.lock();
		// A second login while the flag is lOGIN returns true with no proxy call, so repeated
		// calls cost nothing.
		if(this.login_status == LoginStatus.lOGIN){
			this.lock.unlock();
			res = true;
		}
		else{
			// The state is set before the proxy call and reset to INIT if that call returns false, so
			// a later login can try again.
			this.login_status = LoginStatus.lOGIN;
			this.lock.unlock();
			res = this.proxy.loginToTCPServer(this.proxy.getUserAgentPtr(), userId, sessionId, hostname, language, region_code);
			if(!res){
				this.lock.lock();
				// Resets only if the flag is still lOGIN, so a logout made while the proxy call
				// ran keeps LOGOUT.
				if(this.login_status == LoginStatus.lOGIN){
					this.login_status = LoginStatus.INIT;
				}
				this.lock.unlock();
			}
		}
		return res;
	}
	
	/**
	 * The flag becomes LOGOUT before the proxy is asked, and stays so even if the proxy returns
	 * false.
	 */
	public boolean logoutFromMessageServer(){
		this.lock.lock();
		this.login_status = LoginStatus.LOGOUT;
		this.lock.unlock();	
		return this.proxy.logoutFromTcpServer(this.proxy.getUserAgentPtr());
	}
	
	public boolean messageServerIsLogined(){
		return this.proxy.messageServerIsLogined(this.proxy.getUserAgentPtr());
	}
	
	public boolean udpServerIsConnected(){
		return this.proxy.udpServerIsConnected(this.proxy.getUserAgentPtr());
	}
	
	public boolean httpGet(String url, Map kvs, boolean needSessonId, HttpListener respond, int[] local_id){
		return this.proxy.sendHttpRequest(this.proxy.getUserAgentPtr(),url,kvs, needSessonId,respond, 0, local_id); //0:get, 1:post
	}

	public boolean httpPost(String url, Map kvs, boolean needSessonId, HttpListener respond, int[] local_id){
		return this.proxy.sendHttpRequest(this.proxy.getUserAgentPtr(),url,kvs, needSessonId,respond, 1, local_id); //0:get, 1:post
	}

	public boolean httpUpload(String url, String file, String fieldName, Map kvs, boolean needSessonId,HttpUploadListener respond, int[] local_id){
		return this.proxy.uploadHttpRequest(this.proxy.getUserAgentPtr(), url, file, fieldName, kvs, needSessonId, respond, local_id);
	}

	public boolean httpUploadResume(String headUrl, String url, String file, String fileName, String fieldName, Map header, Map kvs,HttpUploadListener respond, int[] local_id){
		return this.proxy.resumeUploadHttpRequest(this.proxy.getUserAgentPtr(), headUrl, url, file, fileName, fieldName, header, kvs, respond, local_id);
	}

	public boolean httpDownload(String url, String file, Map kvs, boolean needSessonId, HttpDownloadListener respond, int[] local_id){
		return this.proxy.downloadHttpRequest(this.proxy.getUserAgentPtr(),url,file,kvs, needSessonId,respond, local_id);
	}

	public boolean httpCancel(final int request_id){
		return this.proxy.cancelHttpRequest(this.proxy.getUserAgentPtr(),request_id);
	}

	public boolean setLocalIp(String ip){
		return this.proxy.setLocalIp(this.proxy.getUserAgentPtr(),ip);
	}

	public boolean enableUpnp(boolean enable){
		return this.proxy.enableUpnp(this.proxy.getUserAgentPtr(),enable);
	}

	/**
	 * The enum's ordinal is what gets sent, so reordering NetworkType constants changes the value
	 * the proxy receives.
	 */
	public boolean setNetwork(boolean enable, NetworkType network_type){
		return this.proxy.setNetwork(this.proxy.getUserAgentPtr(), enable, network_type.ordinal());
	}

	public boolean updateFrontServer(String hostname){
		return this.proxy.updateFrontServer(this.proxy.getUserAgentPtr(),hostname);
	}


}
