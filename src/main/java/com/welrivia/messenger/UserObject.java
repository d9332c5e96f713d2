/*
 * Returns the formatted first and last name, or the username when that name is empty and the
 * username is non-null. A null user gives an empty string.
 */
package com.welrivia.messenger;

import com.welrivia.tgnet.TLRPC;

public class UserObject {

    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ContactsController.formatName(user.first_name, user.last_name);
        return name.length() != 0 || user.username == null ? name : user.username;
    }
}
