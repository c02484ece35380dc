package com.renrerel.android.kapsule.view.ui.util;

import android.util.SparseArray;
import android.view.MenuItem;

import com.renrerel.android.kapsule.view.ui.R;

public final class KapsuleViewUIUtil {

    /**
     * The items of the kapsule view menu, by menu item id.
     */
    public static enum KapsuleViewMenuItemElement {
        ACTION_NONE(-1),
        ACTION_HOME(android.R.id.home),
        ACTION_SEARCH(R.id.kpoint_kap_view_action_search),
        ACTION_RELATED(R.id.kpoint_kap_view_action_related),
        ACTION_ADD_BOOKMARK(R.id.kpoint_kap_view_action_add_bookmark),
        ACTION_ADD_QUESTION(R.id.kpoint_kap_view_action_add_question),
        ACTION_SHARE(R.id.kpoint_kap_view_action_share),
        ACTION_ABOUT(R.id.kpoint_kap_view_action_about),
        ACTION_DOWNLOAD(R.id.kpoint_kap_view_action_download)
        ;

        KapsuleViewMenuItemElement(int id) {
            Elements.byItemId.put(id, this);
        }

        public static KapsuleViewMenuItemElement from(MenuItem menuItem) {
            return Elements.byItemId.get(menuItem.getItemId(), ACTION_NONE);
        }

        private static class Elements {
            static SparseArray<KapsuleViewMenuItemElement> byItemId = new SparseArray<>();
        }
    }
}
