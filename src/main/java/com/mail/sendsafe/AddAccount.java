package com.mail.sendsafe;

/**
 * Registers another account from the add-account screen, with the registration form.
 */
public class AddAccount extends WebRegister {
}
