/*
 * Holds a presenter's view through a weak reference, so the presenter does not keep the view
 * alive. When that view is gone, it hands back a no-op dynamic proxy instead. setView records both
 * the view and its class. getView returns the live view if it still exists. Otherwise it builds,
 * once, a proxy over one interface of the recorded class. That proxy answers every call with
 * false, zero or null according to the method's return type.
 */
package me.torrenor.mobilecg.framework.presenters;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import me.torrenor.mobilecg.framework.IPresenter;
import me.torrenor.mobilecg.framework.IView;
import me.torrenor.mobilecg.util.Utils;

public class BasePresenter<V extends IView> implements IPresenter<V> {

    /**
     * Weak, so that a view dropped by its owner can be collected while the presenter still exists.
     */
    private WeakReference<V>				viewRef;
    /**
     * Kept strongly, so that a proxy can still be built after the view itself has been collected.
     */
    private Class<? extends IView>	viewClass;
    /**
     * Built on first need and reused by every later getView call that finds no live view.
     */
    private V								proxy;

    @Override
    public void setView(V view) {
        viewRef = new WeakReference<>(view);
        viewClass = view.getClass();
    }

    @Override
    public V getView() {
        V view = null;
        if (viewRef != null && (view = viewRef.get()) != null) {
            return view;
        } else if (proxy == null){
            proxy = ViewProxy.newInstance(viewClass);
        }
        view = proxy;
        return view;
    }

    static class ViewProxy implements InvocationHandler {
        static <VIEW extends IView> VIEW newInstance(Class<? extends IView> viewClass) {
            // getInterfaces lists only the interfaces the class declares directly, not those
            // inherited from superclasses; a class declaring none yields a null proxy.
            Class<?>[] inters = viewClass.getInterfaces();
            VIEW ret = null;
            if (inters != null) {
                // Tries the interfaces in declaration order and keeps the first one that a proxy
                // can be built for; the proxy implements that single interface only.
                for (Class<?> cls : inters) {
                    Utils.debugFormat("ViewProxy - interface: %s", cls);

                    try {
                        ret = (VIEW) Proxy.newProxyInstance(
                                cls.getClassLoader(),
                                new Class<?>[] {cls},
                                new ViewProxy());
                    } catch (Exception e) {
                        Utils.debug(e.getMessage());
                    }
                    if (ret != null) {
                        break;
                    }
                }
            }
            return ret;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Utils.debugFormat("ViewProxy - invoke %s", method);
            // Every call, including toString, equals and hashCode, gets the default for its return
            // type, so the proxy has no side effects.
            return defaultValueByType(method.getReturnType());
        }

        /**
         * Gives primitive return types their zero value, for example Integer 0 for an int method
         * or Float 0.0f for a float method; void and reference types get null.
         */
        private Object defaultValueByType(Class<?> returnType) {
            if (returnType == Boolean.TYPE) {
                return false;
            } else if (returnType == Integer.TYPE
                    || returnType == Short.TYPE
                    || returnType == Long.TYPE
                    || returnType == Byte.TYPE
                    || returnType == Character.TYPE) {
                // The zero is boxed in the wrapper matching the primitive return type.
                return Array.get(Array.newInstance(returnType, 1), 0);
            } else if (returnType == Float.TYPE
                    || returnType == Double.TYPE) {
                // The zero is boxed as a Float or a Double to match the return type.
                return Array.get(Array.newInstance(returnType, 1), 0);
            }
            return null;
        }
    }
}
