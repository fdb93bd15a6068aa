package co.obleza.livdo.lock;

/**
 * The operation pending on a connect and the MAC it is for. The lock API's callbacks read these
 * off the main thread, so the fields are volatile.
 */
public class BleSession {
    private volatile Operation operation = Operation.UNLOCK;
    private volatile String lockmac;

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public String getLockmac() {
        return lockmac;
    }

    public void setLockmac(String lockmac) {
        this.lockmac = lockmac;
    }
}
