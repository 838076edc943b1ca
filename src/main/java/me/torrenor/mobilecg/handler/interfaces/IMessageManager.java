package me.torrenor.mobilecg.handler.interfaces;

import com.solrofen.im.MessageListener;
import com.solrofen.im.generic.MessageHead;

import me.torrenor.mobilecg.IMService;

/**
 * Receives IM messages; needs the service set before responses can be routed.
 */
public interface IMessageManager extends MessageListener {

	
	 void setIMService(IMService imService);
	
	/**
	 * 表统一处理收到未处理返回包的逻辑
	 * @param header
	 * @param body 
	 */
	 void onOverTimeResponse(MessageHead header,byte[] body);

    /**
     * 获取处理返回包的对象
     * @param type 处理的类型
     * @return
     */
    String getResponseServer(String type);
}
