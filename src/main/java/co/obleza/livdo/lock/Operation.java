package co.obleza.livdo.lock;

/**
 * What to do once a lock connects. UNLOCK is the resting value: nothing is pending.
 */
public enum Operation {
    CLICK_UNLOCK,
    UNLOCK
}
