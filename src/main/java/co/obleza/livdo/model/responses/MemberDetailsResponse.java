/*
 * Adds one member's profile to success and message; null when data is absent.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.MemberDetails;

/**
 * One member's profile.
 */
public class MemberDetailsResponse extends APIResponse {
    private MemberDetails data;

    public MemberDetails getData() {
        return data;
    }
}
