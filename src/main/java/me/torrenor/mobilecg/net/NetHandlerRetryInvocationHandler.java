/*
 * Wraps a NetHandler in a dynamic proxy for INetHandler, so every interface call goes through
 * invoke. Each call runs once on the real handler. On an exception, or a null result from a
 * non-void method, the handler switches host, rebuilds Retrofit and runs the call a second and
 * last time.
 */
package me.torrenor.mobilecg.net;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Proxy around NetHandler: a call that throws, or returns null where it should return a value, is
 * made once more against the other host (IHost.switchHost, then a fresh Retrofit).
 */
public class NetHandlerRetryInvocationHandler implements InvocationHandler {

    private final NetHandler netHandler;

    private NetHandlerRetryInvocationHandler(NetHandler netHandler) {
        this.netHandler = netHandler;
    }

    /**
     * The cast means only a NetHandler may be passed even though the parameter is the interface;
     * any other implementation throws ClassCastException here.
     */
    public static Object newInstance(INetHandler netHandler) {
        return Proxy.newProxyInstance(INetHandler.class.getClassLoader(), new Class<?>[]{INetHandler.class},
                new NetHandlerRetryInvocationHandler((NetHandler) netHandler));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Object result = method.invoke(netHandler, args);
            // void methods always give null, so only a missing value counts as a failure.
            if (result != null || method.getReturnType() == void.class) {
                return result;
            }
        } catch (InvocationTargetException e) {
            // The first failure is only printed, not rethrown, so control falls through to the
            // retry.
            e.getCause().printStackTrace();
        }
        // switchHost runs before initRetrofit, so the fresh Retrofit is built after the host has
        // changed.
        netHandler.hostAction.switchHost();
        netHandler.initRetrofit();
        try {
            return method.invoke(netHandler, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so the caller sees the handler's own exception instead of the reflection
            // wrapper; a null from the retry is returned as it is.
            throw e.getCause();
        }
    }
}
