/*
 * Holds the three settings of one dialog button in plain getter and setter pairs. Nothing is
 * checked, so an unset listener stays null, and whatever reads the button decides what a missing
 * one means.
 */
package com.fenvira.util;

import android.content.DialogInterface;

/**
 * One button of a dialog: its text, its click listener, or the dialog's cancel listener.
 */
public class NBotton {
    private String name;
    private DialogInterface.OnClickListener clicklistener;
    private DialogInterface.OnCancelListener cancelListener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DialogInterface.OnClickListener getClicklistener() {
        return clicklistener;
    }

    public void setClicklistener(DialogInterface.OnClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    public DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
