package co.obleza.livdo.lock;

/**
 * One key of the lock cloud's key list, as Gson reads it. The fields are public and named as the
 * cloud's keys. lockVersion is a JSON object there, so it is an object here too.
 */
public class KeyObj {
    public String userType;
    public String keyStatus;
    public int lockId;
    public int keyId;
    public LockVersion lockVersion;
    public String lockName;
    public String lockAlias;
    public String lockMac;
    public int electricQuantity;
    public int lockFlagPos;
    public String adminPwd;
    public String lockKey;
    public String noKeyPwd;
    public String deletePwd;
    public String pwdInfo;
    public long timestamp;
    public String aesKeyStr;
    public long startDate;
    public long endDate;
    public int specialValue;
    public long timezoneRawOffset;
    public int keyRight;
    public int keyboardPwdVersion;
    public int remoteEnable;
    public String remarks;

    public static class LockVersion {
        public int protocolType;
        public int protocolVersion;
        public int scene;
        public int groupId;
        public int orgId;
    }
}
