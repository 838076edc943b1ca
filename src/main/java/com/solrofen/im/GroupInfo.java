package com.solrofen.im;

/**
 * A group in the contact list the native agent delivers through UserListener.contactsGetSuccess.
 */
public class GroupInfo {
}
