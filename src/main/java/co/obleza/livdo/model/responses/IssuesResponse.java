package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.HelpdeskIssues;

import java.util.ArrayList;

/**
 * Open or resolved helpdesk issues, by the type asked for.
 */
public class IssuesResponse extends APIResponse {
    private ArrayList<HelpdeskIssues> data;

    public ArrayList<HelpdeskIssues> getData() {
        return data;
    }
}
