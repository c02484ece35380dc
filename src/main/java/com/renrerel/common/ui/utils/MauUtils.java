/*
 * Static screen helpers: end an activity with an OK result, map a list name to a list type, and
 * map menu item ids to actions through a table the enum fills as it is built.
 */
package com.renrerel.common.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.MenuItem;

import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.common.ui.R;

public final class MauUtils {
  /**
   * RESULT_OK is set either way; only a true result adds show_offline, so the receiver must test
   * the extra, not the result code.
   */
  public static void finishActivityWithIntent(Activity activity, boolean result) {
    Intent data = new Intent();
    if (result) {
      data.putExtra("show_offline", true);
    }
    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
  }

  /**
   * Matching ignores case, e.g. OFFLINE gives Downloaded and both My kapsules and My videos give
   * My; an unmatched name returns null, and a null name throws.
   */
  public static BaseKLibUtil.KapsuleListType getKapsuleListType(String kapsulesToFetch) {
    BaseKLibUtil.KapsuleListType kapsuleListType = null;
    if (kapsulesToFetch.equalsIgnoreCase("recent")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.Recent;
    } else if (kapsulesToFetch.equalsIgnoreCase("popular")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.Popular;
    } else if (kapsulesToFetch.equalsIgnoreCase("recommended")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.Recommended;
    } else if (kapsulesToFetch.equalsIgnoreCase("featured")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.Featured;
    } else if (kapsulesToFetch.equalsIgnoreCase("trending")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.Trending;
    } else if (kapsulesToFetch.equalsIgnoreCase("My kapsules") || kapsulesToFetch.equalsIgnoreCase("My videos")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.My;
    } else if (kapsulesToFetch.equalsIgnoreCase("offline")) {
      kapsuleListType = BaseKLibUtil.KapsuleListType.Downloaded;
    }
    return kapsuleListType;
  }

  public static enum MenuItemElement {
    ACTION_NONE(-1),
    ACTION_HOME(android.R.id.home),
    ACTION_SHOW_HIGHLIGHTS_KAPSULE(R.id.kpoint_action_show_highlights),
    ACTION_SHARE_KAPSULE(R.id.kpoint_action_share_kapsule),
    ACTION_DELETE_KAPSULE(R.id.kpoint_action_delete),
    ACTION_DOWNLOAD_KAPSULE(R.id.kpoint_action_download)
    ;

    /**
     * Enum constants are built before the enum's own static fields, so the table sits in a nested
     * class initialized on first use here; ACTION_NONE is stored under -1.
     */
    MenuItemElement(int id) {
      Elements.byItemId.put(id, this);
    }

    /**
     * An id no constant registered falls back to ACTION_NONE.
     */
    public static MenuItemElement from(MenuItem menuItem) {
      return Elements.byItemId.get(menuItem.getItemId(), ACTION_NONE);
    }

    private static class Elements {
      static SparseArray<MenuItemElement> byItemId = new SparseArray<>();
    }
  }
}
