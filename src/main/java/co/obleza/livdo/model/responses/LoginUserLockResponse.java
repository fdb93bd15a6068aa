package co.obleza.livdo.model.responses;

/**
 * The lock service's login answer: the lock cloud's access_token, refresh_token and openid.
 */
public class LoginUserLockResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNot_verified() {
        return not_verified;
    }

    public void setNot_verified(boolean not_verified) {
        this.not_verified = not_verified;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String access_token;
        private String refresh_token;
        private int openid;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public int getOpenid() {
            return openid;
        }

        public void setOpenid(int openid) {
            this.openid = openid;
        }
    }
}
