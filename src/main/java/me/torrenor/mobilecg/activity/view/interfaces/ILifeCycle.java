package me.torrenor.mobilecg.activity.view.interfaces;

/**
 * Callbacks sent by ILifeCycleManager to the objects registered with it.
 */
public interface ILifeCycle {
    /**
     * when it is the right moment to clear and destroy all resource and the
     * init data
     */
    public void onDestroy();
    
    /**
     * when it is the right time that resource can be initialized again
     */
    public void onStart();
    
    /**
     * when it is the right time that resource should be suspended
     */
    public void onStop();
    
    /** 
     * when it is the right time that resource should be suspended
     */
    public void onPause();
    
    /**
     * when it is the right time that resource should be resumed
     */
    public void onResume();
}
