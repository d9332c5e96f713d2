/*
 * Shows the account's contacts as a plain list of formatted names and opens a chat with whichever
 * one is tapped. The contacts list and the adapter are filled in the same order, so a row position
 * indexes straight into contacts to find the user id. Loading starts from createView, after the
 * adapter exists. A successful reply replaces both lists, while an error leaves them as they were.
 */
package com.welrivia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrivia.messenger.ContactsController;
import com.welrivia.messenger.LocaleController;
import com.welrivia.messenger.MessagesController;
import com.welrivia.messenger.R;
import com.welrivia.tgnet.ConnectionsManager;
import com.welrivia.tgnet.TLRPC;
import com.welrivia.ui.ActionBar.ActionBar;
import com.welrivia.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

/**
 * Lists the account's contacts; a tap opens the chat with one, and with destroyAfterSelect the list
 * closes.
 */
public class ContactsActivity extends BaseFragment {

    private final ArrayList<TLRPC.User> contacts = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled. Any other item id does nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle args = new Bundle();
            args.putInt("user_id", contacts.get(position).id);
            presentFragment(new ChatActivity(args));
            // The chat is presented before this fragment finishes, so the stack is never empty in
            // between and the hosting activity does not close.
            if (arguments != null && arguments.getBoolean("destroyAfterSelect", false)) {
                finishFragment();
            }
        });
        fragmentView = listView;
        loadContacts();
        return fragmentView;
    }

    private void loadContacts() {
        ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_contacts_getContacts(), (response, error) -> {
            if (error == null) {
                ArrayList<TLRPC.User> users = ((TLRPC.TL_contacts_contacts) response).users;
                MessagesController.getInstance().putUsers(users);
                // Both lists are cleared and refilled together from the same users list, so
                // adapter row i is always the name of contacts.get(i). A repeated load replaces
                // the rows rather than appending to them.
                contacts.clear();
                contacts.addAll(users);
                listAdapter.clear();
                for (TLRPC.User user : users) {
                    listAdapter.add(ContactsController.formatName(user.first_name, user.last_name));
                }
            }
        });
    }
}
