/*
 * Adds the invoices to success and message; data is null when the key is absent.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Invoices;

import java.util.ArrayList;

/**
 * The user's invoices.
 */
public class InvoicesResponse extends APIResponse {
    private ArrayList<Invoices> data;

    public ArrayList<Invoices> getData() {
        return data;
    }
}
