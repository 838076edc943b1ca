/*
 * RelativeLayout base that gives views lifecycle hooks and status-bar color access through their
 * hosting Context. At construction the context is wrapped in two proxies: the real interface when
 * the context implements ILifeCycleManager or IStatusbarColorSetter, otherwise null. Each proxied
 * call then either forwards or logs a warning, so callers never need a null check. The five
 * lifecycle callbacks are empty; a view receives them only after registerLifeCycle adds it to the
 * manager, and unregisterLifeCycle removes it.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import me.torrenor.mobilecg.activity.view.interfaces.ILifeCycle;
import me.torrenor.mobilecg.activity.view.interfaces.ILifeCycleManager;
import me.torrenor.mobilecg.activity.view.interfaces.IStatusbarColorSetter;

public class BaseRelativeLayout extends RelativeLayout implements ILifeCycle{


    private LifeCycleManagerProxy lifeCycleManagerProxy;
    private StatusbarColorSetterProxy statusbarColorSetterProxy;

    public BaseRelativeLayout(Context context) {
        super(context);
        _init(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    private void _init(Context context){
        // Evaluated only once: if the context is a wrapper rather than the implementing object
        // itself, the instanceof tests fail and both proxies hold null for the view's whole
        // lifetime.
        lifeCycleManagerProxy = new LifeCycleManagerProxy((context instanceof ILifeCycleManager) ? (ILifeCycleManager) context : null);
        statusbarColorSetterProxy = new StatusbarColorSetterProxy((context instanceof IStatusbarColorSetter) ? (IStatusbarColorSetter) context : null);
    }

    /**
     * Returns the proxy rather than the context, so the result is never null even when the context
     * manages no lifecycles.
     */
    public ILifeCycleManager getLifeCycleManager(){
        return lifeCycleManagerProxy;
    }

    public IStatusbarColorSetter getStatusbarColorSetter(){
        return statusbarColorSetterProxy;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public void registerLifeCycle() {
        // With no manager this only logs a warning, and the view receives no lifecycle callbacks.
        lifeCycleManagerProxy.registerLifeCycle(this);
    }

    public void unregisterLifeCycle() {
        lifeCycleManagerProxy.unregisterLifeCycle(this);
    }


    /**
     * An inner (non-static) class, so its warnings can name the enclosing layout through
     * BaseRelativeLayout.this.
     */
    class LifeCycleManagerProxy implements ILifeCycleManager {

        private ILifeCycleManager managerIns;

        public LifeCycleManagerProxy(ILifeCycleManager manager){
            this.managerIns = manager;
            // Warns once here at construction and again on every later call.
            if(null == managerIns) {
                Log.w("TorreNor", "LifeCycleManager is null in " + BaseRelativeLayout.this);
            }
        }

        @Override
        public void registerLifeCycle(ILifeCycle object) {
            if(managerIns != null) {
                managerIns.registerLifeCycle(object);
            } else {
                Log.w("TorreNor", "LifeCycleManager is null in " + BaseRelativeLayout.this);
            }
        }

        @Override
        public void unregisterLifeCycle(ILifeCycle object) {
            if(managerIns != null) {
                managerIns.unregisterLifeCycle(object);
            } else {
                Log.w("TorreNor", "LifeCycleManager is null in " + BaseRelativeLayout.this);
            }
        }

        @Override
        public void clearAllLifeCycleObjs() {
            if(managerIns != null) {
                managerIns.clearAllLifeCycleObjs();
            } else {
                Log.w("TorreNor", "LifeCycleManager is null in " + BaseRelativeLayout.this);
            }
        }
    }

    /**
     * Unlike the lifecycle proxy, this one does not warn at construction, only when a setter is
     * called.
     */
    class StatusbarColorSetterProxy implements IStatusbarColorSetter {

        private IStatusbarColorSetter statusbarColorSetter;

        public StatusbarColorSetterProxy(IStatusbarColorSetter setter){
            this.statusbarColorSetter = setter;
        }


        @Override
        public void setStatusBarColor(int strId) {
            if(statusbarColorSetter != null) {
                statusbarColorSetter.setStatusBarColor(strId);
            } else {
                Log.w("TorreNor", "StatusbarColorSetter is null in " + BaseRelativeLayout.this);
            }
        }

        @Override
        public void setStatusBarBackgroundColor(int strId) {
            if(statusbarColorSetter != null) {
                statusbarColorSetter.setStatusBarBackgroundColor(strId);
            } else {
                Log.w("TorreNor", "StatusbarColorSetter is null in " + BaseRelativeLayout.this);
            }
        }

        @Override
        public void setDefaultStatusBarColor() {
            if(statusbarColorSetter != null) {
                statusbarColorSetter.setDefaultStatusBarColor();
            } else {
                Log.w("TorreNor", "StatusbarColorSetter is null in " + BaseRelativeLayout.this);
            }
        }
    }

}
