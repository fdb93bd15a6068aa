/*
 * Adds a nested data object to success and message, whose getters hand out the lock cloud's
 * tokens. The whole data object is null when the key is missing; openid is a primitive, so a
 * missing openid reads as 0.
 */
package co.obleza.livdo.model.responses;

/**
 * The lock service's login answer: the lock cloud's access_token, refresh_token and openid.
 */
public class LoginUserLockResponse extends APIResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String access_token;
        private String refresh_token;
        private int openid;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public int getOpenid() {
            return openid;
        }
    }
}
