/*
 * Gson-mapped holder for the getAppConfigs reply: a success flag, a not_verified flag and the
 * AppConfigs payload, each filled from the JSON key of the same spelling. Keys missing from the
 * reply leave both flags false and data null.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.AppConfigs;

public class AppConfigsResponse {

    private boolean success;
    private boolean not_verified;
    private AppConfigs data;

    public boolean isNot_verified() {
        return not_verified;
    }

    public void setNot_verified(boolean not_verified) {
        this.not_verified = not_verified;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(AppConfigs data) {
        this.data = data;
    }

    public AppConfigs getData() {
        return data;
    }
}
