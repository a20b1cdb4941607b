/*
 * Base type for events that display something when show is called.
 */
package com.elrovo.event;

public abstract class ShowUIEvent {
    public abstract void show();
}
