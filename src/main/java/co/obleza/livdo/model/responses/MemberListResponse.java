/*
 * Adds the directory's members to success and message; data is null without a data key.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Member;

import java.util.ArrayList;

/**
 * The members of the directory.
 */
public class MemberListResponse extends APIResponse {
    private ArrayList<Member> data;

    public ArrayList<Member> getData() {
        return data;
    }
}
