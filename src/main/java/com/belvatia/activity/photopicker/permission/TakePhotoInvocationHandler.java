/*
 * Wraps a PhotoPicker in a dynamic proxy. Each call through the proxy first asks the listener
 * which permission type applies, then reports that type to the proxy unless it is NOT_NEED, and
 * finally forwards the call to the wrapped picker. bind must run before any call through the
 * proxy, because it sets the delegate that invoke forwards to.
 */
package com.belvatia.activity.photopicker.permission;

import com.belvatia.activity.photopicker.app.PhotoPicker;
import com.belvatia.activity.photopicker.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TakePhotoInvocationHandler implements InvocationHandler {
    private PhotoPicker delegate;
    private InvokeListener listener;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener param) {
        return new TakePhotoInvocationHandler(param);
    }

    public Object bind(PhotoPicker photoPicker) {
        this.delegate = photoPicker;
        // The proxy implements only the interfaces declared directly by the picker's runtime
        // class, so the result must be cast to one of those interfaces.
        return Proxy
                .newProxyInstance(photoPicker.getClass().getClassLoader(),
                        photoPicker.getClass().getInterfaces(),
                        this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
        // A proxy is an instance of PhotoPicker only when PhotoPicker is one of the interfaces
        // passed to newProxyInstance in bind.
        if (proxy instanceof PhotoPicker){
            if(!PermissionManager.TPermissionType.NOT_NEED.equals(type)){
                ((PhotoPicker) proxy).permissionNotify(type);
            }
        }
        // Forwards with the original arguments to the picker set in bind, whatever type the
        // listener returned.
        return method.invoke(this.delegate, args);
    }
}
