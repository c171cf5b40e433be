package com.brirevan.tdprinter.common;

/**
 * Callback that hands back the text of one message.
 */
public interface MessageListener {
    /**
     * 返回消息内容
     *
     * @param text 消息内容
     */
    void onText(String text);

}
