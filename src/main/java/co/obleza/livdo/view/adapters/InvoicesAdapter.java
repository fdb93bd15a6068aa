/*
 * Shows invoices with a colored status label and, for payable ones, two actions: pay now opens a
 * payment screen, and mark as paid asks for confirmation and then sends an update to the server.
 * Tapping an invoice number downloads its PDF into the app's external files folder and offers apps
 * that can open it through a FileProvider URI. Network calls go through RetrofitRestRepository
 * with RxJava; they run on the io scheduler and their results are handled on the main thread. The
 * handlers read fields set before each call: serialNo for the download, and updateInvoicesRequest
 * and dialog_context for the update.
 */
package co.obleza.livdo.view.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.classmodels.AppConfigs;
import co.obleza.livdo.model.classmodels.Invoices;
import co.obleza.livdo.model.requests.UpdateInvoicesRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;
import co.obleza.livdo.view.activities.ConfirmPaymentActivity;
import co.obleza.livdo.view.activities.InvoicesActivity;
import co.obleza.livdo.view.activities.MainActivity;
import co.obleza.livdo.view.activities.PaymentWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.MyViewHolder> {

    private ArrayList<Invoices> invoices;
    /**
     * Context given by the caller; used for the FileProvider URI, for starting the PDF chooser and
     * for the update toasts.
     */
    Context context;
    /**
     * Context of the RecyclerView's parent, saved when a row is created; used for colors, the
     * payment screens and the download toasts.
     */
    Context mcontext;
    CompositeSubscription compositeSubscription;
    /**
     * Shared by every row; the PDF file is named from its value when the response arrives, not
     * from the serial the request was made with.
     */
    String serialNo;
    /**
     * A single request object shared by all rows; its paid status is set just before each update
     * call.
     */
    UpdateInvoicesRequest updateInvoicesRequest = new UpdateInvoicesRequest();
    /**
     * Context of the most recently opened confirmation dialog; the update success handler starts
     * the invoice list screen from it.
     */
    Context dialog_context;

    public InvoicesAdapter(ArrayList<Invoices> invoices, Context context) {
        this.invoices = invoices;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_invoices, parent, false);
        mcontext=parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Invoices invoice = invoices.get(position);

        AppConfigs appConfigs = MainActivity.appConfigs;
        boolean is_payable = false;
        // A whitelabel value of 1 qualifies any invoice, and 0 qualifies only an invoice with a
        // payment URL; any other value never does. The invoice must also have paid status 2, and
        // invoice payment must be enabled (1). For example, whitelabel 0 with no URL is never
        // payable.
        if (appConfigs.isAppWhitelabled() == 1 || (appConfigs.isAppWhitelabled() == 0 && invoice.getPaymentUrl() != null)) {
            if (invoice.getPaidStatus() == 2) {
                if (appConfigs.isInvoicePaymentEnabled() == 1) {
                    is_payable = true;
                }
            }
        }

        // With status 1, the label shows the paid status name on a color chosen by paid status: 1
        // is green, 2 named exactly "Overdue" is accent, 3 is light green, and anything else is
        // red. Any other status shows "Cancelled" on red.
        if (invoice.getStatus() == 1) {
            if (invoice.getPaidStatus() == 1) {
                holder.invoice_type_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.green_text));
            } else if (invoice.getPaidStatus() == 2 && invoice.getPaidStatusName().matches("Overdue")) {
                holder.invoice_type_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.colorAccent));
            } else if (invoice.getPaidStatus() == 3) {
                holder.invoice_type_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.light_green));
            } else {
                holder.invoice_type_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.red));
            }
            holder.invoice_type_TV.setText(invoice.getPaidStatusName());
        } else {
            holder.invoice_type_TV.setText("Cancelled");
            holder.invoice_type_TV.setBackgroundColor(mcontext.getResources().getColor(R.color.red));
        }

        if (is_payable) {
            holder.pay_now_TV.setVisibility(View.VISIBLE);
            holder.mark_as_paid_tv.setVisibility(View.VISIBLE);
            // The URL is passed as it stands; payAmount opens a web view when the URL is present
            // and the confirm screen when it is not.
            holder.pay_now_TV.setOnClickListener(v -> payAmount(invoice.getSNo(),  invoice.getTotalAmount(), invoice.getPaymentUrl(), invoice.getId()));
            holder.mark_as_paid_tv.setOnClickListener(v -> {
                final Dialog dialog = new Dialog(v.getContext());
                dialog.setContentView(R.layout.dialog_box_confirm_booking);
                dialog.show();

                // Saved when the dialog opens, before the user answers, so the success handler of
                // updateInvoice has a context for starting the next screen.
                dialog_context = dialog.getContext();
                final TextView confirm_message = (TextView) dialog.findViewById(R.id.confirm_message);
                TextView credits_deducted_message = (TextView) dialog.findViewById(R.id.credits_deducted_message);
                TextView confirm_yes = (TextView) dialog.findViewById(R.id.yes);
                TextView confirm_no = (TextView) dialog.findViewById(R.id.no);
                ImageView close_dialog = (ImageView) dialog.findViewById(R.id.close_button);

                credits_deducted_message.setVisibility(View.INVISIBLE);
                confirm_message.setText("Are you sure you want to mark this invoice as paid?");
                confirm_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                close_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                confirm_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Paid status 3 is the value the status coloring above shows in light
                        // green.
                        updateInvoicesRequest.setPaid_status(3);
                        updateInvoice(invoice.getId());
                        dialog.dismiss();

                    }
                });
            });
        } else {
            // GONE frees the space the actions would take; this runs on every bind because rows
            // are recycled.
            holder.pay_now_TV.setVisibility(View.GONE);
            holder.mark_as_paid_tv.setVisibility(View.GONE);
        }
        holder.invoice_number_TV.setText(invoice.getSNo());
        holder.invoice_number_TV.setOnClickListener(v->{
            downloadPDF(invoice.getSNo());
        });
        holder.issue_date_data_TV.setText(invoice.getIssueDate());
        holder.due_date_data_TV.setText(invoice.getDueDate());
        holder.amount_data_TV.setText("\u20b9 " + invoice.getTotalAmount());

    }

    /**
     * The token is sent both to build the Retrofit client and as an argument of the request
     * itself.
     */
    protected void downloadPDF(String sno) {
        serialNo = sno;
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .downloadPDF(Constants.token, sno)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleDownloadPDFResponse, this::handleErrorDownloadPDFResponse));
    }

    protected void handleDownloadPDFResponse(ResponseBody responseBody) {
        File file = null;
        try {
            Toast.makeText(mcontext,"Downloading...",Toast.LENGTH_SHORT).show();
            // The path is the external files folder plus serialNo and ".pdf", so serial A12 gives
            // A12.pdf; FileOutputStream overwrites any existing file with that name.
            file = new File(mcontext.getExternalFilesDir(null) + File.separator + serialNo + ".pdf");
            byte[] fileReader = new byte[4096];
            long fileSize = responseBody.contentLength();
            InputStream inputStream = responseBody.byteStream();
            OutputStream outputStream = new FileOutputStream(file);
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            if (inputStream != null) {
                inputStream.close();
            }
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mcontext, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
            return;
        }

        // getUriForFile throws IllegalArgumentException unless a FileProvider with the authority
        // package name plus ".provider" covers this path. The read-URI flag lets the chosen viewer
        // open the file.
        Uri path = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Toast.makeText(mcontext,"File Downloaded",Toast.LENGTH_LONG).show();
        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
        pdfOpenIntent.setDataAndType(path, "application/pdf");
        pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(Intent.createChooser(pdfOpenIntent, "Open with "));
    }

    protected void handleErrorDownloadPDFResponse(Throwable throwable) {
        Log.e("asdf err", String.valueOf(throwable.getLocalizedMessage()));
        Toast.makeText(mcontext, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * msg carries the invoice serial number. When a URL is present, only the URL goes to
     * PaymentWebView. Otherwise ConfirmPaymentActivity gets the serial, the amount and the invoice
     * id, plus the fixed extras intent_id 1 and type 1.
     */
    protected void payAmount(String msg, Double amount, String paymentUrl, int invoiceId) {
        if (paymentUrl != null) {
            Intent intent = new Intent(mcontext, PaymentWebView.class);
            intent.putExtra("payment_url", paymentUrl);
            mcontext.startActivity(intent);
        } else {
            Intent intent = new Intent(mcontext, ConfirmPaymentActivity.class);
            intent.putExtra("msg", msg);
            intent.putExtra("amount", amount);
            intent.putExtra("intent_id", 1);
            intent.putExtra("id", invoiceId);
            intent.putExtra("type", 1);
            mcontext.startActivity(intent);
        }
    }
    /**
     * Sends whatever paid status updateInvoicesRequest holds at this moment, which the confirm
     * button sets just before calling this method.
     */
    protected void updateInvoice(int invoiceId) {
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(Constants.token + "")
                .updateInvoices(Constants.token, invoiceId, updateInvoicesRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateInvoicesResponse, this::handleErrorUpdateInvoicesResponse));
    }

    /**
     * On success the invoice list screen is started with CLEAR_TOP from the dialog's context;
     * otherwise the not-found message is shown.
     */
    protected void handleUpdateInvoicesResponse(APIResponse apiResponse) {
        if (apiResponse.isSuccess()) {
            final Intent invoicesIntent = new Intent(dialog_context, InvoicesActivity.class);
            invoicesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dialog_context.startActivity(invoicesIntent);
        } else {
            Toast.makeText(context, Constants.data_not_found_message, Toast.LENGTH_LONG).show();
        }
    }

    protected void handleErrorUpdateInvoicesResponse(Throwable throwable) {
        Toast.makeText(context, Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView invoice_number_TV, invoice_type_TV, amount_data_TV, due_date_data_TV, issue_date_data_TV, pay_now_TV, mark_as_paid_tv;
        public MyViewHolder(View view) {
            super(view);
            invoice_number_TV = view.findViewById(R.id.invoice_number);
            invoice_type_TV = view.findViewById(R.id.invoice_type);
            amount_data_TV = view.findViewById(R.id.amount_data);
            due_date_data_TV = view.findViewById(R.id.due_date_data);
            issue_date_data_TV = view.findViewById(R.id.issue_date_data);
            pay_now_TV = view.findViewById(R.id.pay_now);
            mark_as_paid_tv = view.findViewById(R.id.mark_as_paid);
        }

    }
}
