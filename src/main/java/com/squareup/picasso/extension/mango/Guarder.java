package com.squareup.picasso.extension.mango;

import java.util.HashSet;
import java.util.Set;

/**
 * A lock per cache key: request(key) waits until no other thread holds the key, then holds it;
 * release(key) frees it. Not re-entrant.
 */
class Guarder {
    private final Set<String> held = new HashSet<String>();

    synchronized void request(String key) {
        boolean interrupted = false;
        while (held.contains(key)) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        held.add(key);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized void release(String key) {
        held.remove(key);
        notifyAll();
    }
}
