package me.torrenor.mobilecg.events;

/**
 * 点对点接通事件
 */
public class LivingStartEvent {
}
