package me.dranefen.chatmessageview.f;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out sequential ints from 1 up to 0x00FFFFFF, wrapping back to 1 after the top.
 */
public final class a_2 {

    private static final AtomicInteger nextId = new AtomicInteger(0x01);

    /*
     * This method is thread safe
     */
    public static int a() {
        for (;;) {
            final int currentValue = nextId.get();
            final int next = (currentValue + 1) > 0x00FFFFFF ? 0x01 : currentValue + 1;
            // The loop retries when another thread moved the counter between get and set. At
            // 0x00FFFFFF the call returns that value and stores 1.
            if (nextId.compareAndSet(currentValue, next)) {
                return currentValue;
            }
        }
    }
}
