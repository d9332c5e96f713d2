/*
 * Joins the trimmed first and last names with one space only when both are non-empty. For example,
 * " Ann " and "Lee " give "Ann Lee", and null with "Lee" gives "Lee".
 */
package com.welrivia.messenger;

public class ContactsController {

    public static String formatName(String firstName, String lastName) {
        StringBuilder result = new StringBuilder();
        if (firstName != null) {
            result.append(firstName.trim());
        }
        if (lastName != null && lastName.trim().length() != 0) {
            if (result.length() != 0) {
                result.append(' ');
            }
            result.append(lastName.trim());
        }
        return result.toString();
    }
}
