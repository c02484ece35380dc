/*
 * Single callback to remove a tag, given the tag text and its position.
 */
package com.renrerel.common.ui.listeners;

public interface KapsuleTagsListener {
  void removeTag(String tag,int position);
}
