/*
 * Adds the company's member rows to success and message; data stays null when no data arrives.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.CompanyMembers;

import java.util.ArrayList;

/**
 * The members of one company.
 */
public class CompanyMembersResponse extends APIResponse {
    private ArrayList<CompanyMembers> data;

    public ArrayList<CompanyMembers> getData() {
        return data;
    }
}
