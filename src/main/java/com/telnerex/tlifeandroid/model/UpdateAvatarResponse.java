/*
 * Avatar update reply: an ok value kept as text and the avatar url.
 */
package com.telnerex.tlifeandroid.model;

public class UpdateAvatarResponse {
    public String ok;
    public String url;
}
