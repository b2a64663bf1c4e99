/*
 * Single-method callback that hands a license plate string to its listener when a dialog's
 * positive button is clicked.
 */
package me.mapit.honda.adapters;

public interface LicenseDialogCallback {
    void onDialogPositiveClick(String licensePlate);
}
