package me.torrenor.mobilecg.activity.view.interfaces;

/**
 * Keeps the objects that receive lifecycle events.
 */
public interface ILifeCycleManager {

	/**
	 * register life cycle obj which implements {@link ILifeCycle}
	 * 
	 * @param obj
	 */
	public void registerLifeCycle(ILifeCycle obj);

	/**
	 * unregister life cycle obj which implements {@link ILifeCycle}, and whose
	 * resources will be cleared when you lock navigationActivity
	 * 
	 * @param obj
	 */
	public void unregisterLifeCycle(ILifeCycle obj);
	
	public void clearAllLifeCycleObjs();

}
