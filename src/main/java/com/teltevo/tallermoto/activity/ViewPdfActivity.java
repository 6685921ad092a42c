/*
 * Reads the byte OPTION extra and picks a source: server data fetched through load, or
 * serializable extras. It then starts an async PDF task with this activity as its listener. Every
 * task success callback calls done, which opens the file FileUtility.newFile gives for fileName in
 * a PDF viewer and closes this screen. Every failure calls fail, which stops the progress bar and
 * shows a message. fileName is the state the branches share with done, so it must be set before a
 * success callback can arrive. Option 2 sets it only after both of its loads return.
 */
package com.teltevo.tallermoto.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.asyncTask.pdf.CreateInvoice_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.RenderProforma_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.credit.CreditPaymentAll_pdf_task;
import com.teltevo.tallermoto.asyncTask.pdf.credit.CreditPayment_pdf_task;
import com.teltevo.tallermoto.asyncTask.pdf.order.CreateOrderProformaMX_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.order.CreateOrderProforma_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.order.CreateOrderTemplateControlReview_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.order.CreateOrderTemplateDefaul_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.order.CreateOrderTemplateMX_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.order.CreateOrderTemplateRD_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.review.CreateReviewHO_PDF_Task;
import com.teltevo.tallermoto.asyncTask.pdf.review.CreateReview_PDF_Task;
import com.teltevo.tallermoto.callback.OnCreateOrderProforma;
import com.teltevo.tallermoto.callback.credit.OnCreditAll_pdf;
import com.teltevo.tallermoto.callback.credit.OnCredit_pdf;
import com.teltevo.tallermoto.callback.pdf.OnCreateOrderTemplateB;
import com.teltevo.tallermoto.callback.review.OnCreateReviewPDF;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.model.company.TermsConditions;
import com.teltevo.tallermoto.model.credit.Credit;
import com.teltevo.tallermoto.model.credit.CreditDetail;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.proforma.Proforma;
import com.teltevo.tallermoto.model.review.Review;
import com.teltevo.tallermoto.model.service.Service;
import com.teltevo.tallermoto.model.service.ServiceItem;
import com.teltevo.tallermoto.utility.FileUtility;
import com.teltevo.tallermoto.utility.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Builds the PDF that its OPTION extra names and opens it. */
public class ViewPdfActivity extends AppCompatActivity implements CreateInvoice_PDF_Task.OnCreateInvoice_PDF_Listener,
        CreateOrderTemplateDefaul_PDF_Task.GetOrderListener, CreateOrderTemplateMX_PDF_Task.GetOrderListener, OnCreateOrderTemplateB,
        CreateOrderTemplateControlReview_PDF_Task.OnOrdeReview, OnCredit_pdf, OnCreditAll_pdf,
        RenderProforma_PDF_Task.RenderProforma_PDF_TaskListenr, OnCreateOrderProforma, OnCreateReviewPDF {
    /** Setting country ids that pick a PDF variant; any other id gets the default one. 38: the invoice is a sale, venta.pdf. */
    public static final int COUNTRY_SALE = 38;
    /**
     * Orders of this country use the RD template.
     */
    public static final int COUNTRY_DOMINICAN_REPUBLIC = 61;
    /**
     * Reviews of this country use the HO review task.
     */
    public static final int COUNTRY_HONDURAS = 79;
    /**
     * Orders and order proformas of this country use the MX tasks.
     */
    public static final int COUNTRY_MEXICO = 142;

    /**
     * Set by the chosen branch and read by done; it stays null for an unknown option.
     */
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        Intent intent = getIntent();
        String token = Config.getToken();
        // OPTION must be put as a byte. Any other type, or no extra, gives 0, which falls to the
        // default error.
        byte option = intent.getByteExtra("OPTION", (byte) 0);
        switch (option) {
            case 1:
                // With country 38 the file is venta.pdf; every other country gets factura.pdf.
                fileName = country() == COUNTRY_SALE ? "venta.pdf" : "factura.pdf";
                load(ApiAdapter.getApi().getInvoice(token, intent.getIntExtra("sale_id", 0)),
                        invoice -> new CreateInvoice_PDF_Task(this, invoice, this).execute());
                break;
            case 2:
                int orderId = intent.getIntExtra("order_id", 0);
                // Two calls run in sequence: the order data first, then its service items, the
                // second starting only after the first succeeds. Either failing ends in
                // pdf_load_error.
                load(ApiAdapter.getApi().loadOrderDataForPDF(token, orderId, 500, Config.getCompanyType()),
                        order -> load(ApiAdapter.getApi().getServiceItemsByServiceAndOrder(token, Config.getCompanyId(), orderId, 0, 0, ""),
                                items -> createOrderPdf(order, items)));
                break;
            case 3:
                fileName = "credito.pdf";
                // The credit extra is cast as it comes; a missing one is passed on as null.
                new CreditPayment_pdf_task((Credit) intent.getSerializableExtra("credit"), this, this).execute();
                break;
            case 4:
                fileName = "creditoglobal.pdf";
                // Option 4 needs three extras: the credit, the list of credits and the credit
                // detail.
                new CreditPaymentAll_pdf_task((Credit) intent.getSerializableExtra("credit"), (ArrayList<Credit>) intent.getSerializableExtra("credits"),
                        (CreditDetail) intent.getSerializableExtra("credit_detail"), this, this).execute();
                break;
            case 5:
                fileName = "proforma.pdf";
                Proforma proforma = (Proforma) intent.getSerializableExtra("proforma");
                ArrayList<TermsConditions> terms = Config.getCompany().getTerms_conditions();
                // Takes only the company's first terms entry, or an empty TermsConditions when
                // there are none; missing photos become an empty list.
                new RenderProforma_PDF_Task(proforma, terms == null || terms.isEmpty() ? new TermsConditions() : terms.get(0),
                        proforma.getPhotos() == null ? new ArrayList<>() : proforma.getPhotos(), this,
                        GlobalContext.getInstance().getUserSignature(), this).execute();
                break;
            case 6:
            case 9:
                // Options 6 and 9 share this code and differ in file name and in the option passed
                // on to the task. Option 9 gives prefactura.pdf.
                fileName = option == 9 ? "prefactura.pdf" : "orden_proforma.pdf";
                RepairOrder order = (RepairOrder) intent.getSerializableExtra("order");
                // False when the order has no client, so such an order is never exempt.
                boolean exonerated = order.getClient() != null && order.getClient().isExempt();
                load(ApiAdapter.getApi().getInvoiceItemsByOrder(token, order.getId()), items -> {
                    // Mexico gets the MX task; every other country gets the generic one, whose
                    // arguments come in a different order.
                    if (country() == COUNTRY_MEXICO)
                        new CreateOrderProformaMX_PDF_Task(order, Config.getCompany(), items, this, GlobalContext.getInstance().getUserSignature(),
                                exonerated, this, option).execute();
                    else
                        new CreateOrderProforma_PDF_Task(order, Config.getCompany(), items, option, this, GlobalContext.getInstance().getUserSignature(),
                                exonerated, this).execute();
                });
                break;
            case 8:
                fileName = "review.pdf";
                // The review extra is used only for its id; the full review is fetched from the
                // server.
                load(ApiAdapter.getApi().getReview(token, ((Review) intent.getSerializableExtra("review_order")).getId()), review -> {
                    if (country() == COUNTRY_HONDURAS) new CreateReviewHO_PDF_Task(review, this, this).execute();
                    else new CreateReview_PDF_Task(review, this, this).execute();
                });
                break;
            default:
                // Options 7, 0 and any other value are not handled: the screen stays open and
                // shows the error.
                fail(R.string.pdf_error);
        }
    }

    private static int country() {
        // Read from GlobalContext on every call rather than cached.
        return GlobalContext.getInstance().getSetting().getCountry_id();
    }

    /** The order's template: the control review for an order made from a review, else by country. */
    private void createOrderPdf(RepairOrder order, ArrayList<ServiceItem> items) {
        // A nonzero from_review_order_id wins over the country, so such an order always gets
        // review.pdf and the control review template.
        fileName = order.getFrom_review_order_id() != 0 ? "review.pdf" : "orden.pdf";
        if (order.getFrom_review_order_id() != 0) {
            // The services are the order's service items grouped by their service.
            LinkedHashMap<Integer, Service> services = new LinkedHashMap<>();
            for (ServiceItem item : items)
                services.computeIfAbsent(item.getService_id(), id -> new Service(id, item.getService_name())).getItems().add(item);
            new CreateOrderTemplateControlReview_PDF_Task(order, Config.getCompany(), GlobalContext.getInstance().getUserSignature(),
                    new ArrayList<>(services.values()), this, this).execute();
        } else if (country() == COUNTRY_MEXICO) {
            new CreateOrderTemplateMX_PDF_Task(order, Config.getCompany(), items, GlobalContext.getInstance().getUserSignature(), this, this).execute();
        } else if (country() == COUNTRY_DOMINICAN_REPUBLIC) {
            // The workshop's reception checklist, each part ticked when the order has it.
            new CreateOrderTemplateRD_PDF_Task(order, items, GlobalContext.getInstance().getUserSignature(), Config.getCompany().getAssets(), this, this).execute();
        } else {
            new CreateOrderTemplateDefaul_PDF_Task(order, Config.getCompany(), items, GlobalContext.getInstance().getUserSignature(), this, this).execute();
        }
    }

    /** Runs the call; a reply with a body goes to onLoaded, anything else is reported. */
    private <T> void load(Call<T> call, Consumer<T> onLoaded) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                Utility.LOG(call, response.body());
                // A successful reply with no body is treated like an error, so onLoaded never gets
                // null.
                if (response.isSuccessful() && response.body() != null) {
                    onLoaded.accept(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "load");
                    // On a failed load the activity stays open and shows the message; nothing is
                    // retried.
                    fail(R.string.pdf_load_error);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "load");
                fail(R.string.pdf_load_error);
            }
        });
    }

    private void done() {
        // runOnUiThread lets a task call done from any thread; on the main thread it runs at once.
        runOnUiThread(() -> {
            // getUriForFile gives a content URI only for a file under the paths set for this
            // provider authority.
            Uri uri = FileProvider.getUriForFile(this, "com.teltevo.tallermoto.fileprovider", FileUtility.newFile(fileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets the viewer app open the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
                // The screen closes only once a viewer has started. With no PDF app installed, the
                // exception below keeps it open with a message.
                finish();
            } catch (ActivityNotFoundException e) {
                fail(R.string.pdf_no_viewer);
            }
        });
    }

    private void fail(int message) {
        // Like done, safe to call from any thread; it stops the progress bar and shows the message
        // both in place and as a toast.
        runOnUiThread(() -> {
            findViewById(R.id.pb_pdf).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_pdf_message)).setText(message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * The listener methods below only pass success to done and failure to fail; their arguments
     * are ignored.
     */
    @Override
    public void onCreatePdf() {
        done();
    }

    @Override
    public void onCreatePdfError(String message) {
        // The task's own message is dropped in favour of the generic PDF error.
        fail(R.string.pdf_error);
    }

    @Override
    public void getOrderListener(RepairOrder order) {
        done();
    }

    @Override
    public void getOrderListenerFail() {
        fail(R.string.pdf_error);
    }

    @Override
    public void getOrderListenerPermissionDenied() {
        // Denied permissions get their own message, apart from the general PDF error.
        fail(R.string.pdf_permission_denied);
    }

    @Override
    public void OnCreateOrderTemplateBSuccess(RepairOrder order) {
        done();
    }

    @Override
    public void OnCreateOrderTemplateFail() {
        fail(R.string.pdf_error);
    }

    @Override
    public void getReviewSuccess(RepairOrder order) {
        done();
    }

    @Override
    public void getReviewFail() {
        fail(R.string.pdf_error);
    }

    @Override
    public void onSussesCredit_PDF() {
        done();
    }

    @Override
    public void onFailCredit_PDF() {
        fail(R.string.pdf_error);
    }

    @Override
    public void onSussesCreditAll_PDF() {
        done();
    }

    @Override
    public void onFailCrediAll_PDF() {
        fail(R.string.pdf_error);
    }

    /** Runs on the UI thread after the work, only when it succeeded. */
    @Override
    public void onCreateProformaPdfSuccess(String client_phone, String client_email, String client_name) {
        // The client's phone, email and name are not used here; only the file is opened.
        done();
    }

    @Override
    public void onCreateProformaPdfFail() {
        fail(R.string.pdf_error);
    }

    @Override
    public void onOrderProformaSuccess() {
        done();
    }

    @Override
    public void onOrderProformaFail() {
        fail(R.string.pdf_error);
    }

    @Override
    public void onReviewSuccess(Review review) {
        done();
    }

    @Override
    public void onOrderListenerPermissionDenied() {
        fail(R.string.pdf_permission_denied);
    }

    @Override
    public void onReviewFail() {
        fail(R.string.pdf_error);
    }
}
