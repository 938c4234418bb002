/*
 * Pairs the font for queued messages with the list that GameWorld.render reads them from.
 */
package com.taltavik.engine;

import com.taltavik.engine2.ItemList;

public final class MessageQueue {

    public SpriteFont font;
    public ItemList messages;

    public MessageQueue() {
        this.messages = new ItemList();
    }
}
