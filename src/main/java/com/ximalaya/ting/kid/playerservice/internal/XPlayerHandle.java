/*
 * Joins the public player handle with the extra controls from XPlayerHandleSupport.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;

public interface XPlayerHandle extends PlayerHandle, XPlayerHandleSupport {
}
