/*
 * Holds the stored key of one lock as private fields behind setters and getters.
 * MainLockApplication reads a key found by DbService.getKeyByLockmac and, through isAdmin, picks
 * an admin unlock (lockVersion, adminPwd, lockKey, lockFlagPos, aesKeyStr, timezoneRawOffset) or a
 * user unlock (lockVersion, startDate, endDate, lockKey, lockFlagPos, aesKeyStr,
 * timezoneRawOffset). So the fields those calls read must be filled before a key is saved with
 * DbService.saveKeyList.
 */
package co.obleza.livdo.lock;

/**
 * The stored key of one lock. lockVersion holds the cloud's lockVersion object as JSON text.
 */
public class Lock {
    /**
     * Read only by isAdmin; a null or any other value sends the user unlock.
     */
    private String userType;
    private String keyStatus;
    private int lockId;
    private int keyId;
    /**
     * Passed unchanged as the version argument of both unlock calls, so it must keep the text form
     * the lock API expects.
     */
    private String lockVersion;
    private String lockName;
    private String lockAlias;
    /**
     * DbService.getKeyByLockmac compares this with the connected device's address using equals, so
     * the case and separators must match exactly; a key with a null MAC is never found.
     */
    private String lockMac;
    private int electricQuantity;
    private int lockFlagPos;
    /**
     * Read only on the admin path, by unlockByAdministrator.
     */
    private String adminPwd;
    private String lockKey;
    private String noKeyPwd;
    private String deletePwd;
    private String pwdInfo;
    private long timestamp;
    private String aesKeyStr;
    /**
     * startDate and endDate are read only on the user path, where unlockByUser gets both.
     */
    private long startDate;
    private long endDate;
    private int specialValue;
    /**
     * Passed to both unlock calls.
     */
    private long timezoneRawOffset;
    private int keyRight;
    private int keyboardPwdVersion;
    private int remoteEnable;
    private String remarks;

    /**
     * User type "110301" is the lock's administrator; "110302" is a plain eKey.
     */
    public boolean isAdmin() {
        // equals is called on the literal, so a null userType returns false rather than throwing.
        return "110301".equals(userType);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setKeyStatus(String keyStatus) {
        this.keyStatus = keyStatus;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getLockVersion() {
        return lockVersion;
    }

    public void setLockVersion(String lockVersion) {
        this.lockVersion = lockVersion;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getLockAlias() {
        return lockAlias;
    }

    public void setLockAlias(String lockAlias) {
        this.lockAlias = lockAlias;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public int getElectricQuantity() {
        return electricQuantity;
    }

    public void setElectricQuantity(int electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    public int getLockFlagPos() {
        return lockFlagPos;
    }

    public void setLockFlagPos(int lockFlagPos) {
        this.lockFlagPos = lockFlagPos;
    }

    public String getAdminPwd() {
        return adminPwd;
    }

    public void setAdminPwd(String adminPwd) {
        this.adminPwd = adminPwd;
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public void setNoKeyPwd(String noKeyPwd) {
        this.noKeyPwd = noKeyPwd;
    }

    public void setDeletePwd(String deletePwd) {
        this.deletePwd = deletePwd;
    }

    public void setPwdInfo(String pwdInfo) {
        this.pwdInfo = pwdInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAesKeyStr() {
        return aesKeyStr;
    }

    public void setAesKeyStr(String aesKeyStr) {
        this.aesKeyStr = aesKeyStr;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setSpecialValue(int specialValue) {
        this.specialValue = specialValue;
    }

    public long getTimezoneRawOffset() {
        return timezoneRawOffset;
    }

    public void setTimezoneRawOffset(long timezoneRawOffset) {
        this.timezoneRawOffset = timezoneRawOffset;
    }

    public void setKeyRight(int keyRight) {
        this.keyRight = keyRight;
    }

    public void setKeyboardPwdVersion(int keyboardPwdVersion) {
        this.keyboardPwdVersion = keyboardPwdVersion;
    }

    public void setRemoteEnable(int remoteEnable) {
        this.remoteEnable = remoteEnable;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
