// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api), whose served form (11.11.1) belongs to
// another share API: a share's text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
