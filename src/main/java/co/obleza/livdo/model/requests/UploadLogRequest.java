/*
 * Holds an access token, a lock id and log records kept as one String. lock_id stays 0 and the two
 * Strings stay null until their setters run.
 */
package co.obleza.livdo.model.requests;

public class UploadLogRequest {
    private String access_token;
    private int lock_id;
    private String records;

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getAccessToken() {
        return access_token;
    }

    public int getLockId() {
        return lock_id;
    }

    public void setLockId(int lock_id) {
        this.lock_id = lock_id;
    }

    public String getRecords() {
        return records;
    }

    public void setRecords(String records) {
        this.records = records;
    }
}
