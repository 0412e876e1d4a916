/*
 * start runs onPrepare on the caller's thread, then runs doInBackground on a new thread named
 * after the subclass, and posts the result back to the main looper. Each call to start spawns a
 * fresh thread.
 */
package com.rentario.base;

import android.os.Handler;
import android.os.Looper;

/**
 * onPrepare 在调用线程(主线程)执行, doInBackground 在工作线程执行, 结果交给主线程的 onPostExecute
 */
public abstract class AsyncTaskBase<T> {

    public abstract void onPrepare();

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);

    public void start() {
        onPrepare();
        // The handler is bound to the main looper, so onPostExecute runs on the main thread
        // whichever thread called start.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }
}
