package me.torrenor.mobilecg.events;

/**
 * 从服务器刷新好友列表
 */
public class ContactRefreshAllEvent {
}
