/*
 * Shows a bottom sheet of actions for one repair order and runs whichever action the user taps.
 * onCreate reads the order, its list position and the caller's view id from the arguments.
 * setupDialog then builds the grid of OrderMenuItem entries through loadOrderItems. Each tap goes
 * to orderAction, which starts an activity, calls the server through ApiAdapter, reports to the
 * OnOrderOptionsListener, or swaps the grid for the observations editor. Printing a ticket is a
 * chain of server calls and asynchronous task callbacks, and the printer stored in GlobalContext
 * picks the Bluetooth or network path; the fields menu_item, itemsSer, pd_dialog and the socket
 * fields carry state between those steps.
 */
package com.teltevo.tallermoto.bottomsheet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.activity.AttachedFileActivity;
import com.teltevo.tallermoto.activity.CarCareActivity;
import com.teltevo.tallermoto.activity.CarRepairActivity;
import com.teltevo.tallermoto.activity.HistoryActivity;
import com.teltevo.tallermoto.activity.MechanicActivity;
import com.teltevo.tallermoto.activity.OrderDetailActivity;
import com.teltevo.tallermoto.activity.ViewPdfActivity;
import com.teltevo.tallermoto.api.api.ApiAdapter;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.asyncTask.printer.BluetoothAsync;
import com.teltevo.tallermoto.asyncTask.printer.ClientSocketAsync;
import com.teltevo.tallermoto.asyncTask.printer.PrintTicketRepairOrderAsync;
import com.teltevo.tallermoto.callback.printer.OnBluetoothAync;
import com.teltevo.tallermoto.callback.printer.OnClientSocketAsync;
import com.teltevo.tallermoto.callback.printer.OnPrintAsync;
import com.teltevo.tallermoto.config.Config;
import com.teltevo.tallermoto.dialog.DialogPhones;
import com.teltevo.tallermoto.model.client.Phone;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.printer.PrinterDevice;
import com.teltevo.tallermoto.model.review.Review;
import com.teltevo.tallermoto.model.service.ServiceItem;
import com.teltevo.tallermoto.utility.PermissionUser;
import com.teltevo.tallermoto.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomSheetOrderOptions extends BottomSheetDialogFragment implements View.OnClickListener, OnBluetoothAync, OnClientSocketAsync, OnPrintAsync {

    /**
     * Fragment tag for the child phones dialog; showDialogPhones looks it up to remove an earlier
     * dialog before it shows a new one.
     */
    private static final String DIALOG_PHONES = "dialog_phones";
    /**
     * Receives cancel, activate and observation edits. Every call site checks it for null, so
     * without a listener those actions only close the sheet.
     */
    private OnOrderOptionsListener listener;
    private int brand;
    /**
     * The entry chosen most recently in orderAction; onLoadOrder reads it when the server reply
     * arrives, to decide which screen to open.
     */
    private OrderMenuItem menu_item;
    /**
     * Menu entries built by loadOrderItems. The adapter is given this same list, so the order of
     * the list is the order shown in the grid.
     */
    private ArrayList<OrderMenuItem> items;
    /**
     * Service items fetched by loadService for the ticket. They are kept so the print callbacks
     * and the retry in onBluetoothFailConnection can reuse them.
     */
    private ArrayList<ServiceItem> itemsSer;
    private RepairOrder order;
    /**
     * Position of the order in the caller's list; it is only handed back through the listener,
     * next to the order.
     */
    private int position;
    private EditText txt_observations;
    /**
     * View id the sheet was opened from. The cancel and activate entries appear only when it
     * equals R.id.img_list.
     */
    private int optionView;
    /**
     * Fixed RFCOMM service UUID passed to createRfcommSocketToServiceRecord when the printer
     * socket is opened.
     */
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Printer socket, created in printBluetooth and opened for writing in the Bluetooth success
     * callbacks; the ticket task also receives it.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Set again by isDevicePaired each time a Bluetooth print is tried.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    /**
     * Stream the ticket task writes to on the Bluetooth path. printEthernet clears it because that
     * path writes to the stream from ClientSocketAsync.
     */
    private OutputStream os;
    /**
     * Handle to the running BluetoothAsync connection task.
     */
    private AsyncTask<Boolean, Boolean, Boolean> printBluetooth;
    private LinearLayout lay_edit_order_observations;
    private ImageButton btn_save;
    /**
     * Value handed unchanged to PrintTicketRepairOrderAsync: 250 on the Bluetooth path and 0 on
     * the network path.
     */
    private int timeSleep;
    private int size_paper;
    /**
     * Logo flag of the Bluetooth printer, saved together with brand and passed to BluetoothAsync.
     */
    private int showLogo;
    /**
     * One progress dialog field is shared by order loading and printing. Each new dialog replaces
     * the reference, and dialogDismiss closes whichever dialog it holds.
     */
    private ProgressDialog pd_dialog;
    private RecyclerView.Adapter adapter;
    /**
     * Kept as a field because orderAction hides the grid when the damages editor is shown.
     */
    private RecyclerView rv_list;

    public BottomSheetOrderOptions() {
    }

    /**
     * Packs the arguments that onCreate reads; the keys "item", "position" and "OPTION" must match
     * the ones used there. setupDialog and loadOrderItems use the order directly, so the fragment
     * needs these arguments.
     */
    public static BottomSheetOrderOptions newInstance(RepairOrder order, int position, int optionView) {
        BottomSheetOrderOptions fragment = new BottomSheetOrderOptions();
        Bundle arg = new Bundle();
        arg.putSerializable("item", order);
        arg.putInt("position", position);
        arg.putInt("OPTION", optionView);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and order stays null.
        if (getArguments() != null) {
            order = (RepairOrder) getArguments().getSerializable("item");
            position = getArguments().getInt("position");
            optionView = getArguments().getInt("OPTION");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The content is built here instead of in onCreateView: it is inflated without a parent
        // and set as the dialog's content.
        View view = View.inflate(getContext(), R.layout.bottom_sheet_order_options, null);
        dialog.setContentView(view);
        // Relies on the content's parent being laid out in a CoordinatorLayout; the parent's
        // layout params carry the sheet behavior, and any other layout would fail this cast.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Peek height can only be taken from the real content height after the first layout
            // pass. This one-shot listener measures the view and sets the peek height to that
            // height, so the sheet opens at full content height instead of partly collapsed.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so that later relayouts, such as showing the observations
                    // editor, do not change the peek height again.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int height = view.getMeasuredHeight();
                    mBottomSheetBehavior.setPeekHeight(height);
                }
            });
        }


        // Items must exist before the adapter is created, because MenuItemAdapter keeps a
        // reference to this list.
        loadOrderItems();
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        // Five columns: ten entries fill two rows, and eleven entries give two full rows and a
        // third row with one entry.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 5);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.setHasFixedSize(true);

        adapter = new MenuItemAdapter(items);
        rv_list.setAdapter(adapter);

        lay_edit_order_observations = (LinearLayout) view.findViewById(R.id.lay_edit_order_observations);
        txt_observations = (EditText) view.findViewById(R.id.txt_observations);
        btn_save = (ImageButton) view.findViewById(R.id.ibtn_ok);

        // The editor is prefilled with the current damages, or left empty when there are none, and
        // stays hidden until UPDATE_ORDER_DAMAGES is chosen.
        txt_observations.setText(order.getDamages() != null ? order.getDamages() : "");

        btn_save.setOnClickListener(this);
    }

    /**
     * Builds the menu from the order's total orders, status, step, car-wash flag and review ids,
     * the user's permissions and the build's service type. Entries are appended in a fixed order,
     * which is also the grid order. For example, an order at step 7 with status 1, not a car wash,
     * with no earlier orders, no review ids, no permissions and SERVICE_TYPE 1 gets ten entries:
     * client history, call client, mechanics, summary, update damages, edit services, edit
     * information, order products, share order PDF and print ticket.
     */
    private void loadOrderItems() {
        items = new ArrayList<>();
        // Vehicle history is offered only when the vehicle has earlier orders; a SERVICE_TYPE
        // outside 1 to 6 adds no entry.
        if (order.getTotal_orders() > 0) {
            // vehicle type of this build: 1, 3 car; 2, 4 bicycle; 5, 6 motorcycle
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    items.add(new OrderMenuItem(OrderMenuItem.CAR_HISTORY, getResources().getString(R.string.prompt_car_history), R.drawable.ic_car_care_gray));
                    break;
                case 2:
                case 4:
                    items.add(new OrderMenuItem(OrderMenuItem.CAR_HISTORY, getResources().getString(R.string.bike_of_the_history), R.drawable.ic_bicycle_gray));
                    break;
                case 5:
                case 6:
                    items.add(new OrderMenuItem(OrderMenuItem.CAR_HISTORY, getResources().getString(R.string.motorcycle_of_the_history), R.drawable.ic_moto_gray));
                    break;
            }
        }
        items.add(new OrderMenuItem(OrderMenuItem.CLIENT_HISTORY, getResources().getString(R.string.client_history), R.drawable.ic_client_gray));

        // Cancel is offered for status 1 or 2, and reactivation for status 3; both appear only
        // when the sheet was opened from R.id.img_list. Cancel also needs the cancelworkshoporder
        // permission.
        if (order.getStatus_id() == 1 || order.getStatus_id() == 2) {
            if (PermissionUser.isPermission("cancelworkshoporder") && optionView == R.id.img_list)
                items.add(new OrderMenuItem(OrderMenuItem.CANCEL_ORDER, getResources().getString(R.string.cancel_order), R.drawable.ic_delete_gray));
        } else if (order.getStatus_id() == 3 && optionView == R.id.img_list) {
            if (order.getStatus_id() != 4)
                items.add(new OrderMenuItem(OrderMenuItem.ACTIVATE_ORDER, getResources().getString(R.string.activate_order), R.drawable.ic_change_gray));
        }

        items.add(new OrderMenuItem(OrderMenuItem.CALL_CLIENT, getResources().getString(R.string.call_client), R.drawable.ic_phone_gray));

        // Any step above 2 adds mechanics and summary. Status 2 adds the document, attachment and
        // editing entries, and status 1 outside car wash adds the damages editor.
        if (order.getStep_id() > 2) {
            items.add(new OrderMenuItem(OrderMenuItem.MECHANICS, getResources().getString(R.string.mechanics), R.drawable.ic_mechanic_gray));
            items.add(new OrderMenuItem(OrderMenuItem.SUMMARY, getResources().getString(R.string.summary), R.drawable.ic_order_history_gray));
            if (order.getStatus_id() == 2) {
                items.add(new OrderMenuItem(OrderMenuItem.SHARE_INVOICE_PDF, getResources().getString(R.string.share_invoice_pdf), R.drawable.ic_share_gray));
                items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PDF, getResources().getString(R.string.share_order_pdf), R.drawable.ic_share_gray));
                items.add(new OrderMenuItem(OrderMenuItem.PRINT_TICKET_PDF, getResources().getString(R.string.share_ticket_pdf), R.drawable.ic_printer_gray));
                // Proforma and pre-invoice need the seeproform permission, both here and in the
                // block below.
                if (PermissionUser.isPermission("seeproform")) {
                    items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PROFORMA_PDF, getResources().getString(R.string.share_proforma), R.drawable.ic_share_gray));
                    items.add(new OrderMenuItem(OrderMenuItem.SHARE_PREINVOICE_PDF, getResources().getString(R.string.share_preinvoice), R.drawable.ic_share_gray));
                }
                // The review entry needs one of the two review ids to be non-zero, and review()
                // relies on the same ids to build its Review.
                if (!order.is_carwash()) {
                    if (order.getFrom_review_order_id() != 0 || order.getAuthorized_review_id() != 0)
                        items.add(new OrderMenuItem(OrderMenuItem.REVIEW, getResources().getString(R.string.share_review), R.drawable.ic_share_gray));
                }

                // Attachments need the addimagesdoc permission, both here and in the block below.
                if (PermissionUser.isPermission("addimagesdoc"))
                    items.add(new OrderMenuItem(OrderMenuItem.ATTACHED_FILE, getResources().getString(R.string.attach_document_images_short), R.drawable.ic_camera_gray));

                items.add(new OrderMenuItem(OrderMenuItem.ORDER_PRODUCTS, getResources().getString(R.string.order_products), R.drawable.ic_wrench_gray));
                items.add(new OrderMenuItem(OrderMenuItem.EDIT_SERVICES, getResources().getString(R.string.edit_services), R.drawable.ic_edit_gray));
            }

            if (order.getStatus_id() == 1 && !order.is_carwash())
                items.add(new OrderMenuItem(OrderMenuItem.UPDATE_ORDER_DAMAGES, getResources().getString(R.string.update_damages), R.drawable.ic_edit_gray));
        }

        // Steps 2, 7, 8, 12 and 13 with status 1 add the editing and sharing set. This block needs
        // status 1 and the status-2 block above needs status 2, so no entry is added twice for one
        // order. At step 2 only this block applies, because the block above needs a step above 2.
        if ((order.getStep_id() == 7 || order.getStep_id() == 12 || order.getStep_id() == 2 || order.getStep_id() == 8 || order.getStep_id() == 13) && order.getStatus_id() == 1) {
            items.add(new OrderMenuItem(OrderMenuItem.EDIT_SERVICES, getResources().getString(R.string.edit_services), R.drawable.ic_edit_gray));
            switch (Config.SERVICE_TYPE) {
                case 1:
                case 3:
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_INFORMATION, getResources().getString(R.string.edit_order), R.drawable.ic_car_repair_gray));
                    break;
                case 2:
                case 4:
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_INFORMATION, getResources().getString(R.string.details_bicycle), R.drawable.ic_bicycle_gray));
                    break;
                case 5:
                case 6:
                    items.add(new OrderMenuItem(OrderMenuItem.EDIT_INFORMATION, getResources().getString(R.string.details_motorcycle), R.drawable.ic_moto_gray));
                    break;
            }
            items.add(new OrderMenuItem(OrderMenuItem.ORDER_PRODUCTS, getResources().getString(R.string.order_products), R.drawable.ic_wrench_gray));
            items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PDF, getResources().getString(R.string.share_order_pdf), R.drawable.ic_share_gray));
            items.add(new OrderMenuItem(OrderMenuItem.PRINT_TICKET_PDF, getResources().getString(R.string.share_ticket_pdf), R.drawable.ic_printer_gray));
            if (PermissionUser.isPermission("seeproform")) {
                items.add(new OrderMenuItem(OrderMenuItem.SHARE_ORDER_PROFORMA_PDF, getResources().getString(R.string.share_proforma), R.drawable.ic_share_gray));
                items.add(new OrderMenuItem(OrderMenuItem.SHARE_PREINVOICE_PDF, getResources().getString(R.string.share_preinvoice), R.drawable.ic_share_gray));
            }
            if (!order.is_carwash()) {
                if (order.getFrom_review_order_id() != 0 || order.getAuthorized_review_id() != 0)
                    items.add(new OrderMenuItem(OrderMenuItem.REVIEW, getResources().getString(R.string.share_review), R.drawable.ic_share_gray));
            }

            if (PermissionUser.isPermission("addimagesdoc"))
                items.add(new OrderMenuItem(OrderMenuItem.ATTACHED_FILE, getResources().getString(R.string.attach_document_images_short), R.drawable.ic_camera_gray));
        }
    }

    /**
     * Server callback of getPhonesByClient; it passes the list straight to the phones dialog.
     */
    public void onPhonesLoaded(ArrayList<Phone> phones) {
        showDialogPhones(phones);
    }

    /**
     * Called with the order fetched by LoadOrderDataTask. It first closes the loading dialog that
     * orderAction opened.
     */
    public void onLoadOrder(RepairOrder order) {
        if (pd_dialog != null)
            if (pd_dialog.isShowing())
                pd_dialog.dismiss();
        // menu_item is the item last chosen in orderAction, so this reply opens the screen for
        // whichever of EDIT_SERVICES, ORDER_PRODUCTS or EDIT_INFORMATION started the load. Any
        // other id only closes the progress dialog.
        if (menu_item != null)
            switch (menu_item.id) {
                case OrderMenuItem.EDIT_SERVICES:
                case OrderMenuItem.ORDER_PRODUCTS:
                    Intent intent = new Intent(getActivity(), CarRepairActivity.class);
                    // CarRepairActivity gets only the step and the status here. LoadOrderDataTask
                    // stored the full order in GlobalContext just before this call.
                    intent.putExtra("step", order.getCurrent_step());
                    intent.putExtra("status", order.getStatus_id());
                    startActivity(intent);
                    break;
                case OrderMenuItem.EDIT_INFORMATION:
                    editOrder();
                    break;
            }
    }


    @Override
    public void onClick(View view) {
        // Only the save button of the observations editor is registered with this listener.
        if (view.getId() == R.id.ibtn_ok) {
            hideKeyboard();
            // A blank entry marks the field with an error and leaves the sheet open, and nothing
            // is saved.
            if (txt_observations.getText().toString().trim().equals("")) {
                txt_observations.setError(getResources().getString(R.string.error_field_required));
            } else {
                // The trimmed text is written into the order before the listener is told, so the
                // listener gets the updated order with its list position. Without a listener the
                // text is dropped and the sheet still closes.
                if (listener != null) {
                    order.setDamages(txt_observations.getText().toString().trim());
                    listener.onEditObservations(order, position);
                }
                dismiss();
            }
        }
    }

    /**
     * Dispatches a tapped entry by id. Entries that open screens or fetch data keep the sheet
     * open, while cancel and activate close it first and then notify the listener. menu_item is
     * saved before anything else, because the load started for ORDER_PRODUCTS, EDIT_SERVICES and
     * EDIT_INFORMATION ends later in onLoadOrder, which reads it.
     */
    public void orderAction(OrderMenuItem menu_item) {
        this.menu_item = menu_item;
        Intent intent;
        switch (menu_item.id) {
            case OrderMenuItem.CAR_HISTORY:
                intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("id", order.getId());
                // HistoryActivity is started with action_type 1 and the order id here, and with
                // action_type 5 and the client id in the next case.
                intent.putExtra("action_type", 1);
                startActivity(intent);
                break;

            case OrderMenuItem.CLIENT_HISTORY:
                intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("id", order.getClient_id());
                intent.putExtra("action_type", 5);
                startActivity(intent);
                break;

            case OrderMenuItem.MECHANICS:
                intent = new Intent(getActivity(), MechanicActivity.class);
                intent.putExtra("order_id", order.getId());
                intent.putExtra("status", order.getStatus_id());
                intent.putExtra("task_type", 1);
                startActivity(intent);
                break;

            case OrderMenuItem.ORDER_PRODUCTS:
            case OrderMenuItem.EDIT_SERVICES:
            case OrderMenuItem.EDIT_INFORMATION:
                //obtener datos de la orden
                pd_dialog = new ProgressDialog(getActivity());
                pd_dialog.setTitle(R.string.title_loading_order);
                pd_dialog.setMessage(getResources().getString(R.string.message_loading_order));
                pd_dialog.show();
                // onLoadOrder closes the dialog shown above when the order arrives.
                LoadOrderDataTask();
                break;

            case OrderMenuItem.CANCEL_ORDER:
                dismiss();
                if (listener != null)
                    listener.onCancelOrder(order, position);
                break;

            case OrderMenuItem.ACTIVATE_ORDER:
                dismiss();
                if (listener != null) {
                    // Status 1 is written into the local order only when a listener exists, and
                    // before that listener is called.
                    order.setStatus_id(1);
                    listener.onActivateOrder(order, position);
                }
                break;
            case OrderMenuItem.CALL_CLIENT:
                getPhonesByClient();
                break;
            case OrderMenuItem.SHARE_ORDER_PDF:
                intent = new Intent(getActivity(), ViewPdfActivity.class);
                intent.putExtra("order_id", order.getId());
                // Each share action starts ViewPdfActivity with its own OPTION byte: 2 here, 1 for
                // the invoice, 6 for the proforma, 8 for the review and 9 for the pre-invoice.
                intent.putExtra("OPTION", (byte) 2);
                startActivity(intent);
                break;
            case OrderMenuItem.SHARE_PREINVOICE_PDF:
                sharePreInvoice();
                break;
            case OrderMenuItem.UPDATE_ORDER_DAMAGES:
                // The editor replaces the grid in the same sheet; its save button then runs
                // onClick.
                lay_edit_order_observations.setVisibility(View.VISIBLE);
                rv_list.setVisibility(View.GONE);
                break;
            case OrderMenuItem.SHARE_INVOICE_PDF:
                shareInvoicePDF();
                break;
            case OrderMenuItem.SHARE_ORDER_PROFORMA_PDF:
                shareProforma();
                break;
            case OrderMenuItem.SUMMARY:
                sumarry();
                break;
            case OrderMenuItem.REVIEW:
                review();
                break;
            case OrderMenuItem.ATTACHED_FILE:
                attachedFile();
                break;
            case OrderMenuItem.PRINT_TICKET_PDF:
                // Starts the print chain: loadOrderDataForPDF, then loadService, then
                // printTicketOrder, then a Bluetooth or network task.
                loadOrderDataForPDF(order.getId());
                break;
        }
    }


    private void shareInvoicePDF() {
        Intent intent = new Intent(getActivity(), ViewPdfActivity.class);
        intent.putExtra("order_id", order.getId());
        // Unlike the other PDF actions, the invoice view also gets the sale id of the order.
        intent.putExtra("sale_id", order.getSale_id());
        intent.putExtra("OPTION", (byte) 1);
        startActivity(intent);
    }

    /**
     * Fetches the client's phone numbers. On success they are shown in DialogPhones; on an error
     * status or network failure the error is only logged and nothing is shown.
     */
    private void getPhonesByClient() {
        ApiAdapter.getApi().getPhonesByClient(Config.getToken(), order.getClient_id()).enqueue(new Callback<ArrayList<Phone>>() {
            @Override
            public void onResponse(Call<ArrayList<Phone>> call, Response<ArrayList<Phone>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onPhonesLoaded(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getPhonesByClient");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Phone>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getPhonesByClient");
            }
        });
    }

    /**
     * Cargar datos de la orden
     */
    private void LoadOrderDataTask() {
        // Fetches the full order. On success the order is stored as the current order in
        // GlobalContext before onLoadOrder runs, so it is set before the activities started there
        // open.
        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrder(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
            }
        });
    }

    private void attachedFile() {
        Intent intent = new Intent(getContext(), AttachedFileActivity.class);
        // AttachedFileActivity gets OPTION 7 and the whole order as an extra.
        intent.putExtra("OPTION", (byte) 7);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void review() {
        Intent intent = new Intent(getContext(), ViewPdfActivity.class);
        intent.putExtra("OPTION", (byte) 8);
        // Uses from_review_order_id when it is non-zero and authorized_review_id otherwise; with 0
        // and 42 the Review is built from 42.
        intent.putExtra("review_order", new Review(order.getFrom_review_order_id() != 0 ? order.getFrom_review_order_id() : order.getAuthorized_review_id()));
        startActivity(intent);
    }

    private void sumarry() {
        // OrderDetailActivity gets the whole order as an extra.
        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void shareProforma() {
        Intent intent = new Intent(getContext(), ViewPdfActivity.class);
        intent.putExtra("OPTION", (byte) 6);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    private void sharePreInvoice() {
        Intent intent = new Intent(getContext(), ViewPdfActivity.class);
        intent.putExtra("OPTION", (byte) 9);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    /**
     * Reached only from onLoadOrder for EDIT_INFORMATION. It passes no order extra, only step 2
     * with isUpdateCurrentStep set to false.
     */
    private void editOrder() {
        Intent intent = new Intent(getContext(), CarCareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdateCurrentStep", false);
        bundle.putInt("step", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Uses the child fragment manager, so the phones dialog belongs to this sheet. An earlier
     * dialog with the same tag is removed in the same transaction, and the back stack entry lets
     * the back key pop it. Any exception is printed, and the dialog is then not shown.
     */
    private void showDialogPhones(ArrayList<Phone> phones) {

        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_PHONES);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogPhones dialogPhones = DialogPhones.newInstance(phones);
            dialogPhones.show(ft, DIALOG_PHONES);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is held only in this field and not in the arguments, so the caller sets it
     * after newInstance.
     */
    public void setOnOrderOptionsListener(OnOrderOptionsListener listener) {
        this.listener = listener;
    }

    /**
     * Each method gets the order together with the position that was passed to newInstance.
     */
    public interface OnOrderOptionsListener {
        void onCancelOrder(RepairOrder order, int position);

        void onEditObservations(RepairOrder order, int position);

        void onActivateOrder(RepairOrder order, int position);
    }

    /**
     * Hides the soft keyboard for the observations field and clears its focus. Any failure, for
     * example when getActivity returns null, is printed and ignored.
     */
    private void hideKeyboard() {
        InputMethodManager input;
        try {
            input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(txt_observations.getWindowToken(), 0);
            txt_observations.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the print path from the printer stored in GlobalContext, which must be set before
     * printing. Type 1 prints over Bluetooth with that printer's address, paper size, brand and
     * logo flag. Type 2 prints over the network to its IP on port 9100. Any other type does
     * nothing.
     */
    private void printTicketOrder(ArrayList<ServiceItem> itemsSer) {
        PrinterDevice printerDevice = GlobalContext.getInstance().getPrinterDevice();
        switch (printerDevice.getPrinter_type_id()) {
            // bluetooth printer
            case 1:
                printBluetooth(printerDevice.getBluetooth_printer_address(), itemsSer, printerDevice.getPrinter_size_id(), printerDevice.getBluetooth_printer_brand(), printerDevice.getBluetooth_printer_logo());
                break;
            // ethernet printer
            case 2:
                printEthernet(printerDevice.getEthernet_printer_ip(), 9100, printerDevice.getPrinter_size_id(), itemsSer);
                break;
        }
    }

    /**
     * Saves the printer settings into fields, because BluetoothAsync reports back through the
     * onBluetooth callbacks and those read size_paper, timeSleep and itemsSer from here. If the
     * adapter check fails, nothing is printed. A SecurityException closes the progress dialog; an
     * IOException is rethrown as an unchecked RuntimeException.
     */
    private void printBluetooth(String aDress, ArrayList<ServiceItem> itemsSer, int paperSize, int brand, int showLogo) {
        this.brand = brand;
        this.showLogo = showLogo;
        this.size_paper = paperSize;
        timeSleep = 250;
        this.itemsSer = itemsSer;
        if (isDevicePaired()) {
            // The device comes from the stored address, and the progress dialog is shown before
            // the connection task starts.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(aDress);
            try {
                progressDialog(R.string.printing, getResources().getString(R.string.a_moment_while_printing));
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                // Runs on the thread-pool executor, so the task does not wait behind other
                // AsyncTasks in the serial queue.
                printBluetooth = new BluetoothAsync(this, bluetoothSocket, bluetoothAdapter, this.showLogo, this.brand).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (SecurityException e) {
                dialogDismiss();
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * No progress dialog is shown on this path. ClientSocketAsync connects and reports to
     * onClientSocketSuccess or onClientSocketFail.
     */
    private void printEthernet(String ethernetPrinterIp, int ETHERNET_PRINTER_PORT, int paperSize, ArrayList<ServiceItem> itemsSer) {
        this.itemsSer = itemsSer;
        this.size_paper = paperSize;
        timeSleep = 0;
        os = null;
        new ClientSocketAsync(ethernetPrinterIp, ETHERNET_PRINTER_PORT, this).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checks only that a Bluetooth adapter exists and is enabled. With no adapter it shows a
     * toast; with the adapter off it asks the user to enable it, using request code 400. In both
     * cases it returns false, and the print does not go on from here.
     */
    private boolean isDevicePaired() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_bluetooth_adapter_available), Toast.LENGTH_LONG).show();
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, 400);
            return false;
        }
        return true;
    }

    /**
     * Shows nothing when the activity window has no focus, and pd_dialog then keeps its previous
     * reference. The dialog cannot be cancelled by the user, so it stays until dialogDismiss or
     * onLoadOrder closes it.
     */
    private void progressDialog(int tittle, String message) {
        if (!getActivity().hasWindowFocus())
            return;

        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(tittle);
        pd_dialog.setMessage(message);
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    /**
     * Does nothing when no dialog was ever created or when it is already closed.
     */
    private void dialogDismiss() {
        if (pd_dialog != null)
            if (pd_dialog.isShowing())
                pd_dialog.dismiss();
    }


    /**
     * BluetoothAsync reports a connection through one of several success methods. Each one opens
     * the socket's output stream and starts PrintTicketRepairOrderAsync with the fragment's order,
     * the service items, the paper size and timeSleep. Only this method passes true as the last
     * argument. If the stream cannot be opened, the progress dialog is closed.
     */
    @Override
    public void onBluetoothLogoSuccess() {
        try {
            os = bluetoothSocket.getOutputStream();
            new PrintTicketRepairOrderAsync(order, itemsSer, size_paper, os, null, bluetoothSocket, getContext(), this, timeSleep, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException e) {
            dialogDismiss();
            e.printStackTrace();
        }
    }

    /**
     * Same as onBluetoothLogoSuccess but with false as the last argument; the other three success
     * callbacks below start the same task.
     */
    @Override
    public void onBluetoothGenericSuccess() {
        try {
            os = bluetoothSocket.getOutputStream();
            new PrintTicketRepairOrderAsync(order, itemsSer, size_paper, os, null, bluetoothSocket, getContext(), this, timeSleep, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException e) {
            dialogDismiss();
            e.printStackTrace();
        }
    }

    /**
     * Starts the same task as onBluetoothGenericSuccess.
     */
    @Override
    public void onBluetoothTSCSuccess() {
        try {
            os = bluetoothSocket.getOutputStream();
            new PrintTicketRepairOrderAsync(order, itemsSer, size_paper, os, null, bluetoothSocket, getContext(), this, timeSleep, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException e) {
            dialogDismiss();
            e.printStackTrace();
        }
    }

    /**
     * Starts the same task as onBluetoothGenericSuccess.
     */
    @Override
    public void onBluetoothZebraSuccess() {
        try {
            os = bluetoothSocket.getOutputStream();
            new PrintTicketRepairOrderAsync(order, itemsSer, size_paper, os, null, bluetoothSocket, getContext(), this, timeSleep, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException e) {
            dialogDismiss();
            e.printStackTrace();
        }
    }

    /**
     * Ends the Bluetooth attempt: the dialog is closed, a toast is shown and nothing is printed.
     */
    @Override
    public void onBluetoothIncompatible() {
        dialogDismiss();
        Toast.makeText(getContext(), getResources().getString(R.string.incompatible_bluetooth), Toast.LENGTH_LONG).show();
    }

    /**
     * Offers a retry. The positive button runs printTicketOrder again with the cached service
     * items, so the printer is read again from GlobalContext, but the order and items are not
     * fetched again. Cancel only closes the dialog.
     */
    @Override
    public void onBluetoothFailConnection() {
        dialogDismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.connection_error);
        builder.setMessage(R.string.bluetooth_fail_connection).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        printTicketOrder(itemsSer);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Starts the same task as onBluetoothGenericSuccess.
     */
    @Override
    public void onBluetoothZebraMZ320Success() {
        try {
            os = bluetoothSocket.getOutputStream();
            new PrintTicketRepairOrderAsync(order, itemsSer, size_paper, os, null, bluetoothSocket, getContext(), this, timeSleep, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException e) {
            dialogDismiss();
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes of PrintTicketRepairOrderAsync close the progress dialog, and a failure also
     * shows a toast.
     */
    @Override
    public void onPrintSuccess() {
        dialogDismiss();
    }

    @Override
    public void onPrintFail() {
        dialogDismiss();
        Toast.makeText(getContext(), getResources().getString(R.string.print_fail), Toast.LENGTH_LONG).show();
    }

    /**
     * Network path: the task writes to the stream and socket from ClientSocketAsync, and uses the
     * timeSleep of 0 set by printEthernet.
     */
    @Override
    public void onClientSocketSuccess(DataOutputStream dos, Socket socket) {
        new PrintTicketRepairOrderAsync(order, itemsSer, size_paper, dos, socket, bluetoothSocket, getContext(), this, timeSleep, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A connection failure closes any open progress dialog and shows a toast.
     */
    @Override
    public void onClientSocketFail() {
        dialogDismiss();
        Toast.makeText(getContext(), getResources().getString(R.string.ethernet_fail), Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches the order's service items, stores them in itemsSer and starts printing. An error
     * status is only logged; a network failure also closes any open progress dialog.
     */
    private void loadService(RepairOrder order) {
        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0, 0, "").enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemsSer = response.body();
                    printTicketOrder(itemsSer);
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadSubServices");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                dialogDismiss();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadSubServices");
            }
        });
    }


    /**
     * First server call of printing. loadService then uses the id of the returned order, while the
     * ticket itself is printed from the order held in this fragment. Errors are logged under the
     * activity's class name.
     */
    private void loadOrderDataForPDF(int orderID) {
        ApiAdapter.getApi().loadOrderDataForPDF(Config.getToken(), orderID, 500, Config.getCompanyType()).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    loadService(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadOrderDataForPDF");
                }
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                dialogDismiss();
                Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadOrderDataForPDF");
            }
        });
    }

    /**
     * Adapter over the menu list. It binds the icon and the name of each entry and sends taps back
     * to orderAction of the enclosing fragment, which is why it is an inner class.
     */
    public class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<OrderMenuItem> items;

        public MenuItemAdapter(List<OrderMenuItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_menu_item, parent, false);
            return new MenuItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder itemViewHolder = (MenuItemViewHolder) holder;
            // Icons are drawable resource ids, loaded through Glide into the image view.
            itemViewHolder.setIcon(items.get(position).icon_id);
            itemViewHolder.setName(items.get(position).name);
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return items != null ? items.size() : 0;
        }

        public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView img_icon;
            private final TextView tv_name;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                img_icon = itemView.findViewById(R.id.img_icon);
                tv_name = itemView.findViewById(R.id.tv_title_step);

                itemView.setOnClickListener(this);
            }

            public void setIcon(int resource) {
                Glide.with(getActivity()).load(resource).into(img_icon);
            }

            public void setName(String name) {
                tv_name.setText(name != null ? name : "");
            }

            @Override
            public void onClick(View v) {
                // A tap can arrive while the holder has no adapter position, such as during a
                // layout change. It is ignored so that items is never read at index -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                orderAction(items.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Menu entry with an id, a label and an icon. orderAction and onLoadOrder switch on the id, so
     * each constant must stay distinct.
     */
    private class OrderMenuItem {

        /**
         * <b>Historial de auto</b>
         */
        public static final int CAR_HISTORY = 1;
        /**
         * <b>Historial de cliente</b>
         */
        public static final int CLIENT_HISTORY = 2;
        /**
         * <b>Revisión Mecánica</b>
         */
        public static final int MECHANICS = 3;
        /**
         * <b>Cancelar Orden</b>
         */
        public static final int CANCEL_ORDER = 4;
        /**
         * <b>Llamar cliente</b>
         */
        public static final int CALL_CLIENT = 5;
        /**
         * <b>Productos de la orden</b>
         */
        public static final int ORDER_PRODUCTS = 6;
        /**
         * <b>Editar servicios</b>
         */
        public static final int EDIT_SERVICES = 7;
        /**
         * <b>Compartir PDF</b>
         */
        public static final int SHARE_ORDER_PDF = 8;
        /**
         * <b>Editar Daños/Observaciones</b>
         */
        public static final int UPDATE_ORDER_DAMAGES = 9;
        /**
         * <b>Reabrir orden cancelada</b>
         */
        public static final int ACTIVATE_ORDER = 10;
        /**
         * <b>Compartir PDF Factura</b>
         */
        public static final int SHARE_INVOICE_PDF = 11;
        /**
         * <b>Compartir PDF Proforma</b>
         */
        public static final int SHARE_ORDER_PROFORMA_PDF = 12;
        /**
         * <b>Resumen de la orden</b>
         */
        public static final int SUMMARY = 13;
        /**
         * <b>Compartir PDF Reseña</b>
         */
        public static final int REVIEW = 14;
        /**
         * <b>Files ó adjuntos</b>
         */
        public static final int ATTACHED_FILE = 15;
        /**
         * <b>Editar Información</b>
         */
        public static final int EDIT_INFORMATION = 16;
        /**
         * Preinvoice PDF
         */
        public static final int SHARE_PREINVOICE_PDF = 18;
        /**
         * Ticket PDF
         */
        public static final int PRINT_TICKET_PDF = 19;

        String name;
        int icon_id;
        int id;

        /**
         * The drawable id is stored as icon_id and loaded later by setIcon.
         */
        public OrderMenuItem(int id, String name, int idDrawable) {
            this.id = id;
            this.name = name;
            icon_id = idDrawable;
        }
    }


}
