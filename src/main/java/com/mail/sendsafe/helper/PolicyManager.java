package com.mail.sendsafe.helper;

/**
 * The device-policy helper that the splash screen keeps a field of; the app calls none of its
 * members.
 */
public class PolicyManager {
}
