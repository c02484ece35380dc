/*
 * Callbacks for removing or selecting a user from a list, each passing the user's position.
 */
package com.renrerel.common.ui.listeners;

import com.renrerel.android.baseklib.pojos.UserList;

public interface OnUserSelect {
    void removeUser(UserList user,int position);

    void onUserSelected(UserList user, int position);
}
