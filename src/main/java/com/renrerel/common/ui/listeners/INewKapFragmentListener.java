/*
 * Callbacks for dismissing the new-kap fragment and for a sign-out choice.
 */
package com.renrerel.common.ui.listeners;

public interface INewKapFragmentListener {
  void onDismissNewKapFragment();

  void onSignoutSelected();
}
