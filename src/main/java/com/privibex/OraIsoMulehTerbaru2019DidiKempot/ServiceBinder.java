/*
 * Wraps a service in a binder that a client in the same process reads through serviceRef.get(),
 * which returns null once the service has been collected.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client its service in the same process. The reference is weak, so a binder kept
 * by a client does not keep a destroyed service alive.
 */
public class ServiceBinder<T> extends Binder {

    /**
     * Clients should check get() for null before each use.
     */
    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}
