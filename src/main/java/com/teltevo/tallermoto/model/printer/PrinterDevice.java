/*
 * Printer settings as plain data: type and size ids, a Bluetooth address, brand and logo ints, and
 * an ethernet IP. Both address fields are kept whatever the type, so callers pick one by
 * printer_type_id. It is not Serializable.
 */
package com.teltevo.tallermoto.model.printer;

/** The ticket printer set for the user: type 1 Bluetooth, 2 ethernet. */
public class PrinterDevice {
    private int printer_type_id;
    private int printer_size_id;
    private String bluetooth_printer_address;
    private int bluetooth_printer_brand;
    /**
     * An int switch, not a boolean. The class does not interpret its values.
     */
    private int bluetooth_printer_logo;
    /**
     * Kept as a string with no format check. It may be null or empty when the printer is
     * Bluetooth.
     */
    private String ethernet_printer_ip;

    public int getPrinter_type_id() {
        return printer_type_id;
    }

    public int getPrinter_size_id() {
        return printer_size_id;
    }

    public String getBluetooth_printer_address() {
        return bluetooth_printer_address;
    }

    public int getBluetooth_printer_brand() {
        return bluetooth_printer_brand;
    }

    public int getBluetooth_printer_logo() {
        return bluetooth_printer_logo;
    }

    public String getEthernet_printer_ip() {
        return ethernet_printer_ip;
    }
}
