/*
 * Call start before the work and waitRemaining after it.
 */
package com.rentario.util;

/*保证一段工作至少持续 span 毫秒*/
public class Stopwatch {

    private final long span;
    private long startTime;

    public Stopwatch(long span) {
        this.span = span;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /*睡眠剩余的时间*/
    public void waitRemaining() {
        // With span 1500 and 400 ms already spent, this sleeps 1100 ms. If more than span has
        // already passed, it returns at once.
        long remaining = span - (System.currentTimeMillis() - startTime);
        if (remaining > 0) {
            try {
                Thread.sleep(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
