/*
 * Installs a process-wide RxJava error handler that logs each error and silently drops I/O and
 * interruption failures, including those found deeper in the cause chain. Every other error goes
 * to the current thread's uncaught-exception handler. The handler first unwraps one
 * UndeliverableException level. It then returns early if any inner error of a CompositeException
 * matches, and always forwards IllegalStateException before the I/O check.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.util.Log;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

public class RxJavaErrorHandler {


    /**
     * 解决RxJava全局异常处理
     *
     * @param TAG             log中的tag
     */
    public void configureRxJavaErrorHandler(final String TAG) {
        // RxJavaPlugins keeps a single handler, so each call replaces any previously installed
        // one.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "RxJavaPlugins.ErrorHandler called with -> : throwable = [" + throwable.getClass().getName() + "]");
                if (throwable instanceof UndeliverableException) {
                    throwable = throwable.getCause();
                }
                if (throwable instanceof CompositeException) {
                    // If any inner exception matches, the whole composite is dropped. If none
                    // match, execution falls through and the composite's own cause chain is
                    // checked below.
                    for (Throwable throwa : ((CompositeException) throwable).getExceptions()) {
                        if (checkThrowable(throwa)) {
                            return;
                        }
                    }
                }
                // Placed before checkThrowable, so an IllegalStateException is forwarded even when
                // an IOException is its cause.
                if (throwable instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                    return;
                }

                if (checkThrowable(throwable)) {
                    return;
                }
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            }


            private boolean checkThrowable(Throwable throwable) {
                // SocketException and InterruptedIOException are already subclasses of
                // IOException. InterruptedException is the only type here that the IOException
                // check does not cover.
                return hasAssignableCauseThrowable(throwable, IOException.class, SocketException.class, InterruptedException.class, InterruptedIOException.class);
            }
        });
    }



    /**
     * 判断异常本身或其原因链中是否有属于给定类型的异常
     */
    private static boolean hasAssignableCauseThrowable(Throwable throwable, Class<?>... expTypes) {
        // The throwable's own class is checked before any of its causes.
        Class<? extends Throwable> aClass = throwable.getClass();
        for (Class<?> expType : expTypes) {
            if (expType.isAssignableFrom(aClass)) {
                return true;
            }
        }
        Throwable lastThrowable = throwable;
        while (true) {
            Throwable cause = lastThrowable.getCause();
            // The walk ends at a null cause or at a throwable that is its own cause. For a
            // RuntimeException wrapping a SocketTimeoutException, the first cause matches
            // IOException and the method returns true.
            if (cause == null || lastThrowable == cause) {
                break;
            }
            Class<? extends Throwable> aClass1 = cause.getClass();
            for (Class<?> expType : expTypes) {
                if (expType.isAssignableFrom(aClass1)) {
                    return true;
                }
            }
            lastThrowable = cause;
        }
        return false;
    }
}
