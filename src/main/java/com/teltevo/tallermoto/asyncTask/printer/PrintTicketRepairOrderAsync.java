/*
 * Builds a repair-order ticket and sends it to a printer on a background thread, then tells a
 * listener whether it worked. The constructor picks the paper layout, wraps the given stream and
 * sockets in a PrintUtility, and reads labels from resources. doInBackground then writes the
 * company header from the GlobalContext singleton, the order and vehicle details, the item table,
 * opening hours and terms, and cuts the paper. The socket is closed in every case, and
 * onPostExecute turns the Boolean result into onPrintSuccess or onPrintFail.
 */
package com.teltevo.tallermoto.asyncTask.printer;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallermoto.R;
import com.teltevo.tallermoto.application.GlobalContext;
import com.teltevo.tallermoto.callback.printer.OnPrintAsync;
import com.teltevo.tallermoto.config.ApiConstant;
import com.teltevo.tallermoto.model.company.Company;
import com.teltevo.tallermoto.model.company.TermsConditions;
import com.teltevo.tallermoto.model.order.RepairOrder;
import com.teltevo.tallermoto.model.product.Product;
import com.teltevo.tallermoto.model.service.ServiceItem;
import com.teltevo.tallermoto.utility.PatternFormatUtility;
import com.teltevo.tallermoto.utility.Utility;
import com.teltevo.tallermoto.utility.printer.PrintUtility;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The execute parameters are never read; the Boolean result only says whether the whole ticket was
 * written without an exception.
 */
public class PrintTicketRepairOrderAsync extends AsyncTask<Boolean, Boolean, Boolean> {

    /**
     * Lines of the order; when the list is not empty, its first element also supplies the mechanic
     * name.
     */
    ArrayList<ServiceItem> serviceItems;

    private Context context;
    private RepairOrder order;

    private OnPrintAsync listener;
    private PrintUtility print;

    /**
     * Separator row whose width matches the paper size; it is also given to PrintUtility.
     */
    private String linePrint;
    /**
     * timeSleep is the pause in milliseconds between writes; size_paper 1 selects the narrow
     * three-column layout, and any other value selects the wide four-column one.
     */
    private int timeSleep,
            size_paper;

    /**
     * Each holds only the amount of the row being printed, quantity times price, not a running
     * sum.
     */
    Double total_price, total_Product;

    /**
     * printPhone starts as the phones label and becomes the prefix of the joined phone list.
     */
    String vehicularReception,
            printPhone;

    /**
     * The logo is printed only when this flag is set and the company has a photo path.
     */
    private boolean printLogoCompany;
    Socket clientSocket;

    public PrintTicketRepairOrderAsync(RepairOrder order, ArrayList<ServiceItem> serviceItems, int size_paper, OutputStream outputStream,
                                       Socket clientSocket, BluetoothSocket bluetoothSocket, Context context,
                                       OnPrintAsync listener, int timeSleep, boolean printLogoCompany) {

        this.order = order;
        this.serviceItems = serviceItems;

        this.timeSleep = timeSleep;
        this.size_paper = size_paper;

        this.listener = listener;
        this.context = context;

        this.clientSocket = clientSocket;

        this.printLogoCompany = printLogoCompany;

        // The narrow paper gets a 41-dash separator, and every other size gets a 63-dash one.
        if (size_paper == 1) {
            this.linePrint = "-----------------------------------------";
        } else {
            this.linePrint = "---------------------------------------------------------------";
        }

        this.print = new PrintUtility(size_paper, outputStream, "", this.linePrint, bluetoothSocket, clientSocket, this.context);

        // Labels are read once here, so doInBackground only needs the context for the rest of the
        // strings.
        vehicularReception = this.context.getResources().getString(R.string.title_activity_car_care_main);
        printPhone = this.context.getResources().getString(R.string.phones);

        // Both totals start at zero so they are never null before the first row is printed.
        total_price = 0D;
        total_Product = 0D;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {

        try {
            // The reset is sent first so that earlier printer state does not affect the ticket.
            print.printResetCommand();

            // Only non-empty company numbers are kept, in the order main, second, cell, which sets
            // how many there are and how they are printed.
            ArrayList<String> phones = new ArrayList<>();

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getMain_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getMain_phone());
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getSecond_phone());
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getCell_phone());
            }

            print.printCustom(linePrint, (byte) 0, (byte) 0);

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getPhoto_url()) && printLogoCompany) {

                // The company's photo path is appended to the logo URL constant before it is
                // decoded and printed.
                print.printPhoto(print.decodeLogo(ApiConstant.URL_COMPANY_LOGO_150 + GlobalContext.getInstance().getCompany().getPhoto_url()));
            }

            print.printCustom(GlobalContext.getInstance().getCompany().getName(), (byte) 2, (byte) 1);
            // Pauses for timeSleep milliseconds after each block, spacing the writes to the
            // printer.
            Thread.sleep(timeSleep);

            print.printNewLine();

            print.printCustom(String.format("%s %s",
                    GlobalContext.getInstance().getSetting().getLbl_ced_juridical(),
                    GlobalContext.getInstance().getCompany().getCed_juridical()), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            // With one number the singular phone label is used; with none, nothing is printed.
            if (phones.size() == 1) {

                print.printCustom(String.format("%s: %s",
                        this.context.getResources().getString(R.string.phone),
                        phones.get(0)), (byte) 0, (byte) 1);

            } else if (phones.size() > 1) {

                // Each number is followed by " / ", so with numbers A and B the text becomes
                // "label A /  B / ".
                for (String s : phones) {
                    printPhone = printPhone + " " + s + " / ";
                }

                // Removing the last two characters drops the trailing "/ ", leaving "label A /  B
                // ".
                printPhone = printPhone.substring(0, printPhone.length() - 2);

                print.printCustom(printPhone, (byte) 0, (byte) 1);
                Thread.sleep(timeSleep);
            }

            print.printCustom(vehicularReception, (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            print.printCustom(String.valueOf(order.getOrder_number()), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            // A missing creator or client name prints an empty value after the label.
            print.printCustom(String.format("%s: %s", this.context.getResources().getString(R.string.made_by),
                    Utility.IS_EMPTY_OR_NULL(order.getCreate_by_name()) ? "" : order.getCreate_by_name()), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            print.printCustom(String.format("%s: %s", this.context.getResources().getString(R.string.prompt_client),
                    !Utility.IS_EMPTY_OR_NULL(order.getClient_name()) ? order.getClient_name() : ""), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            // Plaque, model and brand are joined with " / "; a null vehicle throws, and the catch
            // turns that into a false result.
            print.printCustom(String.format("%s %s", this.context.getResources().getString(R.string.plaque),
                    order.getVehicle().getPlaque() + " / " + order.getVehicle().getModel_name() + " / " + order.getVehicle().getBrand_name()), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            // The creation timestamp is printed as a date followed by a 12-hour time.
            print.printCustom(String.format("%s: %s", this.context.getResources().getString(R.string.date),
                    PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at())
                            + " " + PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at())), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);

            print.printCustom(linePrint, (byte) 0, (byte) 0);

            // The table header, the rows and the mechanic block are written only when there are
            // items, which also keeps serviceItems.get(0) in range.
            if (serviceItems.size() > 0) {

                // Narrow paper gets quantity, description and total columns; wide paper adds a
                // unit price column.
                if (this.size_paper == 1) {
                    print.colunm(this.context.getResources().getString(R.string.quantity_short).toUpperCase(),
                            this.context.getResources().getString(R.string.description).toUpperCase(),
                            this.context.getResources().getString(R.string.prompt_total).toUpperCase());
                } else {
                    print.colunm(this.context.getResources().getString(R.string.quantity_short).toUpperCase(),
                            this.context.getResources().getString(R.string.description).toUpperCase(),
                            this.context.getResources().getString(R.string.price).toUpperCase(),
                            this.context.getResources().getString(R.string.prompt_total).toUpperCase());
                }

                Thread.sleep(timeSleep);

                print.printCustom(linePrint, (byte) 0, (byte) 0);

                printInvoiceServicesItem();
                Thread.sleep(timeSleep);

                // Only the first mechanic of the first service item is printed.
                if (serviceItems.get(0).getMechanics().size() > 0) {

                    print.printCustom(linePrint, (byte) 0, (byte) 0);
                    print.printCustom(this.context.getResources().getString(R.string.mechanic), (byte) 0, (byte) 1);
                    print.printCustom(serviceItems.get(0).getMechanics().get(0).getName(), (byte) 0, (byte) 1);
                    print.printCustom(linePrint, (byte) 0, (byte) 0);

                    Thread.sleep(timeSleep);
                }
            }

            // Opening hours are printed on every ticket, with or without items.
            print.printCustom(this.context.getResources().getString(R.string.opening_hours), (byte) 0, (byte) 1);
            print.printCustom(this.context.getResources().getString(R.string.opening_hours_carbox), (byte) 0, (byte) 1);

            Thread.sleep(timeSleep);

            // Terms are printed after the hours; their own errors are handled inside, so they
            // cannot make the result false.
            printTermsAndConditions();

            print.printNewLine();
            Thread.sleep(timeSleep);

            print.printNewLine();
            Thread.sleep(timeSleep);

            // The final new lines feed the ticket past the cutter before the cut.
            print.printNewLineAndCut();

        } catch (Exception e) {
            // Any failure, including an interrupted sleep or a null model value, ends printing and
            // returns false.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and the failure path, so the socket is closed before the
            // result is returned.
            print.closeSocket();
        }

        // True only when the whole ticket was sent; onPostExecute reports a failure otherwise.
        return true;
    }

    /**
     * Gets each row amount by multiplying quantity by price and prints the service followed by its
     * products.
     */
    private void printInvoiceServicesItem() throws InterruptedException {

        int size = 0;

        for (ServiceItem item : serviceItems) {
            // Counts items marked as repair whose service type id is 1, 3 or 4.
            if (item.is_repair() && (item.getService_type_id() == 1 || item.getService_type_id() == 3 || item.getService_type_id() == 4)) {
                size++;
            }
        }

        // The count only decides whether the loop runs; when it is non-zero, every item in the
        // list is printed.
        if (size > 0) {

            for (ServiceItem serviceItem : serviceItems) {

                // For example, quantity 2 at price 15.5 gives 31.0, printed after the company's
                // local currency.
                total_price = serviceItem.getQuantity() * serviceItem.getPrice();

                if (this.size_paper == 1) {

                    print.colunm(PatternFormatUtility.NUMBER_FORMAT(serviceItem.getQuantity()),
                            serviceItem.getName().toUpperCase(),
                            String.format("%s  %s", GlobalContext.getInstance().getCompany().getLocal_currency(),
                                    PatternFormatUtility.NUMBER_FORMAT(total_price)));

                    // Each product is printed on its own row under its service, with its own
                    // quantity times price.
                    if (serviceItem.getProducts().size() > 0) {
                        for (Product product : serviceItem.getProducts()) {

                            total_Product = product.getQuantity() * product.getPrice();

                            print.colunm(PatternFormatUtility.NUMBER_FORMAT(product.getQuantity()),
                                    product.getName().toUpperCase(),
                                    String.format("%s  %s", GlobalContext.getInstance().getCompany().getLocal_currency(),
                                            PatternFormatUtility.NUMBER_FORMAT(total_Product)));

                        }
                    }

                } else {

                    // The wide layout repeats the narrow one with the unit price as an extra third
                    // column.
                    print.colunm(PatternFormatUtility.NUMBER_FORMAT(serviceItem.getQuantity()),
                            serviceItem.getName().toUpperCase(),
                            PatternFormatUtility.NUMBER_FORMAT(serviceItem.getPrice()),
                            String.format("%s  %s", GlobalContext.getInstance().getCompany().getLocal_currency(),
                                    PatternFormatUtility.NUMBER_FORMAT(total_price)));

                    if (serviceItem.getProducts().size() > 0) {
                        for (Product product : serviceItem.getProducts()) {

                            total_Product = product.getQuantity() * product.getPrice();

                            print.colunm(PatternFormatUtility.NUMBER_FORMAT(product.getQuantity()),
                                    product.getName().toUpperCase(),
                                    PatternFormatUtility.NUMBER_FORMAT(product.getPrice()),
                                    String.format("%s  %s", GlobalContext.getInstance().getCompany().getLocal_currency(),
                                            PatternFormatUtility.NUMBER_FORMAT(total_Product)));
                        }
                    }
                }

                // One pause after each service and its products, not after each product row.
                Thread.sleep(timeSleep);
            }
        }
    }

    /**
     * Prints each terms entry's description after filling in client and date placeholders,
     * handling title tags and line breaks.
     */
    private void printTermsAndConditions() {

        Company company_tem = GlobalContext.getInstance().getCompany();

        // Exceptions are caught here, so a problem in one entry stops the rest of the terms but
        // still lets the ticket finish and be cut.
        try {

            if(company_tem.getTerms_conditions() != null) {
                for (TermsConditions termsConditions : company_tem.getTerms_conditions()) {

                    if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTerms_title())) {
                    }

                    if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getDescription())) {

                        // Fifteen spaces of padding let the scan below read seven characters ahead
                        // at every position without running past the end.
                        String transmitFormat = termsConditions.getDescription() + "               ";

                        // Placeholders are replaced before scanning, so substituted values are
                        // printed like the rest of the text. A client field not stored prints empty.
                        transmitFormat = transmitFormat.replace("<name>", order.getClient().getName() == null ? "" : order.getClient().getName().toUpperCase());
                        // Address and civil status are upper-cased like the name, while the
                        // identification below is inserted as stored.
                        transmitFormat = transmitFormat.replace("<address>", order.getClient().getAddress() == null ? "" : order.getClient().getAddress().toUpperCase());
                        transmitFormat = transmitFormat.replace("<civil_status>", order.getClient().getCivil_status() == null ? "" : order.getClient().getCivil_status().toUpperCase());
                        transmitFormat = transmitFormat.replace("<id>", order.getClient().getIdentification() == null ? "" : order.getClient().getIdentification());
                        // Day, month and year come from the order's creation timestamp.
                        transmitFormat = transmitFormat.replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()));
                        transmitFormat = transmitFormat.replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()));
                        transmitFormat = transmitFormat.replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                        // concatToDisplay gathers plain text for the current line;
                        // concatAttReplace gathers the text inside a title tag.
                        String concatToDisplay = "";

                        String concatAttReplace = "";

                        // The bound equals the length before padding, so every original character
                        // is visited and substring(i, i + 7) always fits.
                        for (int i = 0; i < transmitFormat.length() - 15; i++) {

                            // text between <title> and </title> is printed on its own line
                            int t = i + 7;

                            // When a title tag starts here, its own characters are not added to
                            // the body text.
                            if (transmitFormat.substring(i, t).equals("<title>")) {

                                // The scan starts right after "<title>" and stops at length minus
                                // 8, so substring(t, t + 8) stays in range.
                                for (; t <= transmitFormat.length() - 8; t++) {

                                    int p = t + 8;

                                    if (transmitFormat.substring(t, p).equals("</title>")) {

                                        // Pending body text is printed before the title text so
                                        // the printed order follows the description.
                                        print.printCustom(concatToDisplay, (byte) 0, (byte) 1);
                                        print.printCustom(concatAttReplace, (byte) 0, (byte) 1);

                                        Thread.sleep(timeSleep);

                                        concatToDisplay = "";
                                        concatAttReplace = "";

                                        // Jumps the outer index to the last char of the closing tag;
                                        // the loop's own increment moves it to the char after it.
                                        i = p - 1;

                                        break;
                                    }

                                    // Characters before the closing tag form the title; without a
                                    // closing tag the loop runs out, nothing is printed for it,
                                    // and scanning resumes at the next character.
                                    concatAttReplace = concatAttReplace + transmitFormat.charAt(t);
                                }

                            } else {

                                int n = i + 1;

                                // A newline character ends the current printed line.
                                if (transmitFormat.substring(i, n).equals("\n")) {

                                    // The line began with the previous newline character, added
                                    // below, so it is removed before printing.
                                    concatToDisplay = concatToDisplay.replace("\n", "");

                                    print.printCustom(concatToDisplay, (byte) 0, (byte) 1);

                                    concatToDisplay = "";
                                }

                                // The current character is added after the check, so a newline
                                // becomes the first character of the next line.
                                concatToDisplay = concatToDisplay + transmitFormat.charAt(i);
                            }
                        }

                        // Prints whatever follows the last newline or closing title tag.
                        print.printCustom(concatToDisplay, (byte) 0, (byte) 1);
                    }

                    // An entry that has a title is followed by a blank line.
                    if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTerms_title())) {
                        print.printNewLine();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Reports the result of doInBackground to the listener whenever it is set.
        super.onPostExecute(aBoolean);

        // A null listener means the result is not reported at all.
        if (listener != null) {
            if (aBoolean) {
                listener.onPrintSuccess();
            } else {
                listener.onPrintFail();
            }
        }
    }
}
