package cn.v5.peiwan.bug;

import java.util.List;

/**
 *  日志上传业务接口
 */
public interface ILogUpLoadHandler {
	/**
	 * 上传日志文件
	 */
	public boolean uploadLogFiles(String desc, List<ImageAttach> attachs, boolean uploadSystemLog);

	/**
	 * 设置当前操作用户
	 */
	public void setAccount(String account);
}
